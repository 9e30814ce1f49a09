/*
 * Adds device state as strings: day and night clocks with their statuses, power, time, version,
 * sync, sensor and alarm flags.
 */
package com.dalvizo.copd.data;

public class GetDeviceStatusData extends BaseData{
    public String dayClock;
    public String power;
    public String nightClock;
    public String deviceTime;
    public String deviceVersion;
    public String autoSync;
    public String sensorStatus;
    public String nightClockStatus;
    public String dayClockStatus;
    public String alarmSoundFlag;
}
