/*
 * Carries a recording's file path, its duration as text and an optional post id between screens.
 * Being Serializable, it can travel as an Intent extra. All three fields stay null until set.
 */
package com.dalvizo.copd.data;

import java.io.Serializable;

/**
 * A recorded video handed from the recorder to the upload screen: the file, its length in seconds
 * and the consult post it answers (empty or null for none).
 */
public class MediaIntent implements Serializable {
    private String path;
    private String time;
    private String postId;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }
}
