/*
 * Immutable: the constructor takes the slot first, then the hour and the minute;
 * EventPoster.postAlarmTime reorders its own hour, minute and type arguments to match.
 */
package com.dalvizo.copd.api;

/**
 * Posted by EventPoster.postAlarmTime when an alarm time was picked: the alarm type is the slot (100
 * morning, 101 evening), then the hour and the minute.
 */
public class MeasureEvent {
    private int alarmType;
    private int hour;
    private int minute;

    public MeasureEvent(int alarmType, int hour, int minute) {
        this.alarmType = alarmType;
        this.hour = hour;
        this.minute = minute;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }
}
