/*
 * Holds three int settings; the constructor sets two and leaves syncStatus at zero.
 */
package com.dalvizo.copd.data;

public class AutoSyncDevice {
    public int autoSync;
    public int deviceType;
    public int syncStatus;

    public AutoSyncDevice(int autoSync, int deviceType) {
        this.autoSync = autoSync;
        this.deviceType = deviceType;
    }
}
