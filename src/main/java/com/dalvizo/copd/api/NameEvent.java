package com.dalvizo.copd.api;

/**
 * Posted when a push notification arrived in the foreground; the name is its pushId.
 */
public class NameEvent {
    private String name;

    public void setName(String name) {
        this.name = name;
    }
}
