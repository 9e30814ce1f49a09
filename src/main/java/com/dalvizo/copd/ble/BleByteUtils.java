/*
 * Static helpers only; the class holds no state.
 */
package com.dalvizo.copd.ble;

/**
 * Byte helpers for BLE frames.
 */
public class BleByteUtils {

    /** Bytes as upper-case hex pairs separated by spaces, e.g. "A5 04 15 03"; null gives "". */
    public static String toHexString(byte[] data) {
        if (data == null) return "";
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            if (hex.length() > 0) hex.append(' ');
            // A negative byte is formatted as its unsigned value, e.g. -1 gives FF.
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
