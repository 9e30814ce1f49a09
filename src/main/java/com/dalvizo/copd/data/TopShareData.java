/*
 * Serializable share payload of title, image URL, description and URL; the fields are private with
 * getters only, so nothing in this class sets them.
 */
package com.dalvizo.copd.data;

import java.io.Serializable;

public class TopShareData implements Serializable{
    private String title;
    private String imgUrl;
    private String desc;

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    private String url;

}
