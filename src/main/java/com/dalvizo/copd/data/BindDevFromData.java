/*
 * Adds device type and apply status strings to BaseData's error fields.
 */
package com.dalvizo.copd.data;

/**
 * 校验设备绑定
 */

public class BindDevFromData extends BaseData {

    public String deviceType;
    public String applyStatus;

}
