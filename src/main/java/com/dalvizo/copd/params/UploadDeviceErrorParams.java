package com.dalvizo.copd.params;

/**
 * 上传程序错误参数
 */
public class UploadDeviceErrorParams extends BaseParams {
    /**
     * app版本
     */
    public String appVersion;
    /**
     * mac地址
     */
    public String deviceMac;
    /**
     * 自动同步状态
     */
    public String autoSync;
    /**
     * 电量
     */
    public String power;
    /**
     * 终端类型(android = 0, ios = 1, windowsPhone = 2 )
     */
    public String terminal;
    /**
     * 设备类型
     */
    public String deviceType;
    /**
     * 错误描述
     */
    public String errorDesc;
}
