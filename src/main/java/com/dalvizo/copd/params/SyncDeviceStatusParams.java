package com.dalvizo.copd.params;

/**
 * 同步设备数据参数
 */
public class SyncDeviceStatusParams extends BaseParams {

    /**
     * 设备类型 1:咳声仪
     */
    public String deviceType;
    /**
     * 设备时间拼接（时:分）
     */
    public String deviceTime;
    /**
     * 电量单位伏
     */
    public String power;
    /**
     * 设备版本号
     */
    public String deviceVersion;
    /**
     * 提醒时间上
     */
    public String dayClock;
    /**
     * 提醒时间下
     */
    public String nightClock;
    /**
     * 提醒上状态
     */
    public String dayClockStatus;
    /**
     * 提醒下状态
     */
    public String nightClockStatus;
    /**
     * 自动传送设置
     */
    public String autoSync;
    /**
     * 声音状态
     */
    public String alarmSoundFlag;
    /**
     * 传感器状态
     */
    public String sensorStatus;
}
