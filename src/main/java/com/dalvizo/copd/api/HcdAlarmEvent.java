/*
 * Six public final ints set once by the constructor, so subscribers read them directly; hours and
 * minutes are passed on as given, with no range check here.
 */
package com.dalvizo.copd.api;

/**
 * Posted by EventPoster.setAlarmTimes when the alarm guide is confirmed: the BLE service sets the device's alarms
 * to these times (on: 1, off: 0).
 */
public class HcdAlarmEvent {
    public final int amHour, amMinute, amOn, pmHour, pmMinute, pmOn;

    public HcdAlarmEvent(int amHour, int amMinute, int amOn, int pmHour, int pmMinute, int pmOn) {
        this.amHour = amHour;
        this.amMinute = amMinute;
        this.amOn = amOn;
        this.pmHour = pmHour;
        this.pmMinute = pmMinute;
        this.pmOn = pmOn;
    }
}
