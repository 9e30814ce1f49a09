/*
 * An immutable pair that BleHelper builds for each result; getRssi returns the signal strength the
 * platform reported, in dBm, unchanged.
 */
package com.dalvizo.copd.ble.scanner;

import android.bluetooth.BluetoothDevice;

/**
 * One advertisement seen by a scan: the device and its signal strength.
 */
public class ScanResult {
    private final BluetoothDevice device;
    private final int rssi;

    public ScanResult(BluetoothDevice device, int rssi) {
        this.device = device;
        this.rssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getRssi() {
        return rssi;
    }
}
