/*
 * An immutable carrier of one sync step: the constructor sets the state, the record count and the
 * device type, and subscribers read them through the getters.
 */
package com.dalvizo.copd.api;

import com.dalvizo.copd.ble.BleDeviceStatus;

/**
 * Posted by EventPoster.postDeviceSync: a device's sync state, the count of records synced and the
 * device type.
 */
public class DeviceSyncEvent {
    private BleDeviceStatus.SyncState state;
    /**
     * Number of records synced as the poster counted them; 0 is a valid count.
     */
    private int count;
    private int deviceType;

    public DeviceSyncEvent(BleDeviceStatus.SyncState state, int count, int deviceType) {
        this.state = state;
        this.count = count;
        this.deviceType = deviceType;
    }

    public BleDeviceStatus.SyncState getState() {
        return state;
    }

    public int getCount() {
        return count;
    }

    public int getDeviceType() {
        return deviceType;
    }
}
