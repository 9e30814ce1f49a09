package com.dalvizo.copd.api;

/**
 * Posted when a push notification was opened in the foreground; the progress is its pushId.
 */
public class ProgressEvent {
    private int progress;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
