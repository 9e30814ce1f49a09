/*
 * Immutable: the constructor sets all three values and subscribers only read them, so one posted
 * instance can reach several subscribers unchanged.
 */
package com.dalvizo.copd.api;

/**
 * Posted by EventPoster.postConfig: how the BLE service is to run the device (controlType -1 off, 0 auto,
 * 1 manual, 2 alarm page), the device type and whether it syncs automatically.
 */
public class ConfigEvent {
    /**
     * Values run from -1 to 2 as listed above; no range is checked here.
     */
    private int controlType;
    private int deviceType;
    private boolean autoSync;

    public ConfigEvent(int controlType, int deviceType, boolean autoSync) {
        this.controlType = controlType;
        this.deviceType = deviceType;
        this.autoSync = autoSync;
    }

    public int getControlType() {
        return controlType;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public boolean isAutoSync() {
        return autoSync;
    }
}
