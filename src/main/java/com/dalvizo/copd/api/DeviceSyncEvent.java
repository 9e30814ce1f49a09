package com.dalvizo.copd.api;

import com.dalvizo.copd.ble.BleDeviceStatus;

/**
 * Posted by EventPoster.postDeviceSync: a device's sync state, the count of records synced (status) and
 * the device type (rssi).
 */
public class DeviceSyncEvent {
    private BleDeviceStatus.SyncState device;
    private int status;
    private int rssi;

    public DeviceSyncEvent(BleDeviceStatus.SyncState device, int status, int rssi) {
        this.device = device;
        this.status = status;
        this.rssi = rssi;
    }

    public BleDeviceStatus.SyncState getDevice() {
        return device;
    }

    public int getStatus() {
        return status;
    }

    public int getRssi() {
        return rssi;
    }
}
