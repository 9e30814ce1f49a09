/*
 * Keeps the list reference as given, without a copy, so later changes the poster makes to that
 * list show through.
 */
package com.dalvizo.copd.api;

import com.dalvizo.copd.data.AutoSyncDevice;

import java.util.List;

/**
 * Posted by EventPoster.postDeviceList: the devices the BLE service syncs automatically.
 */
public class DeviceListEvent {
    private List<AutoSyncDevice> devices;

    public DeviceListEvent(List<AutoSyncDevice> devices) {
        this.devices = devices;
    }

    public List<AutoSyncDevice> getDevices() {
        return devices;
    }
}
