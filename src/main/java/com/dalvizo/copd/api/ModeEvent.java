/*
 * Immutable: the constructor fixes the mode, so subscribers can only read it.
 */
package com.dalvizo.copd.api;

/**
 * Posted by EventPoster.postMode when the balance guide is confirmed: the BLE service sets the device's
 * not-held-level reminder (on: 1, off: 0).
 */
public class ModeEvent {
    private int mode;

    public ModeEvent(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
