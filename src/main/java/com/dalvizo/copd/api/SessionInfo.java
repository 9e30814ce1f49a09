package com.dalvizo.copd.api;

/**
 * Posted when a CAT assessment was saved: the token carries the score, the userId the answers.
 */
public class SessionInfo {
    private String token;
    private String userId;

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
