/*
 * Adds a succNum count string to BaseData's error fields.
 */
package com.dalvizo.copd.data;

/**
 * 同步设置
 */

public class SyncDeviceData extends BaseData {

    public String succNum;
}
