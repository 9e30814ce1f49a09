/*
 * One wiki entry of a list reply; every field, the counts included, arrives as text.
 */
package com.dalvizo.copd.data;

public class WikiDataList {
    public String wikiId;
    public String title;
    public String simpleDesc;
    public String preImg;
    public String zanNum;
    public String shareTimes;
    public String viewedTimes;
    public String wikiTypeName;
    public String showType;
}
