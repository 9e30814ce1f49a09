package com.dalvizo.copd.api;

/**
 * Posted by EventPoster.setAlarmTimes when the alarm guide is confirmed: the BLE service sets the device's alarms.
 */
public class HcdAlarmEvent {
}
