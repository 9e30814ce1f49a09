/*
 * Filled through setPushId before posting; the id stays a string.
 */
package com.dalvizo.copd.api;

/**
 * Posted when a push notification arrived in the foreground, with its pushId.
 */
public class NameEvent {
    private String pushId;

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }
}
