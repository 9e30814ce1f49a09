/*
 * Holds one picture URL, filled by PicUrlParser and loaded by ImageGridUtils.
 */
package com.dalvizo.copd.view;

/**
 * One picture of a post.
 */
public class PicItem {
    public String url;

    public PicItem(String url) {
        this.url = url;
    }
}
