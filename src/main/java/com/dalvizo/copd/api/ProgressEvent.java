/*
 * A mutable holder whose int pushId is set before posting and is 0 until then.
 */
package com.dalvizo.copd.api;

/**
 * Posted when a push notification was opened in the foreground, with its pushId.
 */
public class ProgressEvent {
    private int pushId;

    public int getPushId() {
        return pushId;
    }

    public void setPushId(int pushId) {
        this.pushId = pushId;
    }
}
