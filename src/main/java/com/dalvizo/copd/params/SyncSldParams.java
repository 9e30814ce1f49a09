package com.dalvizo.copd.params;

/**
 * 同步咳声仪记录参数
 */
public class SyncSldParams extends BaseParams {
    /**
     * 记录时间
     */
    public String recordTimestamp;
    /**
     * 咳嗽时间区间(在此区间内类似的咳嗽要合并起来)
     */
    public String totalTimestamp;
    /**
     * 硬件状态
     */
    public String power;
    /**
     * 机器传感器状态
     */
    public String sensorStatus;
    /**
     * 机器打开计数器
     */
    public String openSensor;
    /**
     * 镜头角度的索引值
     */
    public String lens;
    /**
     * 咳嗽图形走势，相邻为同一次咳嗽
     */
    public String times;
    /**
     * 咳嗽分数
     */
    public String num;
    /**
     * 咳嗽是否流畅 0:不流畅，1:流畅
     */
    public String isSmooth;
    /**
     * 设备蓝牙mac地址
     */
    public String deviceMac;
    /**
     * 固件版本
     */
    public String deviceVersion;

}
