/*
 * A mutable holder: the login screen sets the enter type before posting, and it is 0 until then.
 */
package com.dalvizo.copd.api;

/**
 * Posted on login, before the user row, with the login screen's enter type.
 */
public class TimeEvent {
    private int enterType;

    public int getEnterType() {
        return enterType;
    }

    public void setEnterType(int enterType) {
        this.enterType = enterType;
    }
}
