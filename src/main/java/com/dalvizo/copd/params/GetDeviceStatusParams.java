/*
 * Adds a device type, as a string, to the shared request fields.
 */
package com.dalvizo.copd.params;

/**
 * 获取设备状态参数
 *
 */
public class GetDeviceStatusParams extends BaseParams {

    public String deviceType;
}
