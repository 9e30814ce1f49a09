/*
 * An immutable carrier set once by its constructor and read through two getters; the device type
 * lets a subscriber tell which device's connection changed.
 */
package com.dalvizo.copd.api;

import com.dalvizo.copd.ble.BleDeviceStatus;

/**
 * Posted by EventPoster.postBleData: a device's connection state and the device type.
 */
public class BleDataEvent {
    private BleDeviceStatus.ConnectionState state;
    private int deviceType;

    public BleDataEvent(BleDeviceStatus.ConnectionState state, int deviceType) {
        this.state = state;
        this.deviceType = deviceType;
    }

    public BleDeviceStatus.ConnectionState getState() {
        return state;
    }

    public int getDeviceType() {
        return deviceType;
    }
}
