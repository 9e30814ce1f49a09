package com.dalvizo.copd.api;

import com.dalvizo.copd.ble.BleDeviceStatus;

/**
 * Posted by EventPoster.postBleData: a device's connection state; the signal is the device type.
 */
public class BleDataEvent {
    private BleDeviceStatus.ConnectionState bleDevice;
    private int signal;

    public BleDataEvent(BleDeviceStatus.ConnectionState bleDevice, int signal) {
        this.bleDevice = bleDevice;
        this.signal = signal;
    }

    public BleDeviceStatus.ConnectionState getBleDevice() {
        return bleDevice;
    }

    public int getSignal() {
        return signal;
    }
}
