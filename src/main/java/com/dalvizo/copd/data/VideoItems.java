/*
 * One video entry: TopShareData share payload, two URLs, preview image, title, description, zanNum
 * and shareNum.
 */
package com.dalvizo.copd.data;

public class VideoItems {
    public TopShareData shareExtra;
    public String url;
    public String preImg;
    public String videoTitle;
    public String videoDesc;
    public String videoUrl;
    public String zanNum;

    public String shareNum;
}
