package com.dalvizo.copd.api;

/**
 * Posted by EventPoster.postConfig: how the BLE service is to run the device (sysValue -1 off, 0 auto,
 * 1 manual, 2 alarm page), the device type (diaValue) and whether it syncs automatically (flag).
 */
public class ConfigEvent {
    private int sysValue;
    private int diaValue;
    private boolean flag;

    public ConfigEvent(int sysValue, int diaValue, boolean flag) {
        this.sysValue = sysValue;
        this.diaValue = diaValue;
        this.flag = flag;
    }

    public int getSysValue() {
        return sysValue;
    }

    public int getDiaValue() {
        return diaValue;
    }

    public boolean isFlag() {
        return flag;
    }
}
