package com.dalvizo.copd.api;

/**
 * Posted on login, before the user row; the time is the login screen's enter type.
 */
public class TimeEvent {
    private int time;

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
