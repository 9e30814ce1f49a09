/*
 * A mutable holder with no constructor arguments: the poster fills it through the setters and
 * subscribers read it back; the strings are neither parsed nor checked here.
 */
package com.dalvizo.copd.api;

/**
 * Posted when a wiki article was liked: id 0, the article id and the new like count.
 */
public class ChannelEvent {
    private int id;
    private String wikiId;
    private String likeCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWikiId() {
        return wikiId;
    }

    public void setWikiId(String wikiId) {
        this.wikiId = wikiId;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }
}
