/*
 * Holds the byte array by reference, exactly as it was set, without a copy.
 */
package com.dalvizo.copd.api;

/**
 * Posted by the crop screen: the cropped avatar's compressed bytes.
 */
public class RawDataEvent {
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
