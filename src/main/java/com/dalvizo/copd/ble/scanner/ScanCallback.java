/*
 * BleHelper calls onScanResult and onScanFailed; every method does nothing until a subclass
 * overrides it.
 */
package com.dalvizo.copd.ble.scanner;

import java.util.List;

/**
 * Receives the results of a BleHelper scan on the main thread.
 */
public abstract class ScanCallback {

    public void onScanResult(int callbackType, ScanResult result) {
    }

    public void onBatchScanResults(List<ScanResult> results) {
    }

    public void onScanFailed(int errorCode) {
    }
}
