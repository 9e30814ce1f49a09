package com.dalvizo.copd.api;

/**
 * Posted when a wiki article was liked: id 0, the article id as content, the new like count as title.
 */
public class ChannelEvent {
    private int id;
    private String content;
    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
