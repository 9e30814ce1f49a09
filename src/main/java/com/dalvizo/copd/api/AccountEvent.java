/*
 * An immutable pair: the constructor sets both strings once and subscribers read them through the
 * getters, unparsed.
 */
package com.dalvizo.copd.api;

/**
 * Posted by EventPoster.postAccount when a post was read: the post id and its reply count ("-1" keeps
 * the count shown).
 */
public class AccountEvent {
    private String postId;
    private String replyCount;

    public AccountEvent(String postId, String replyCount) {
        this.postId = postId;
        this.replyCount = replyCount;
    }

    public String getPostId() {
        return postId;
    }

    public String getReplyCount() {
        return replyCount;
    }
}
