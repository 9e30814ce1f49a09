/*
 * Reply for one wiki article: its page URL, the zanNum and shareTimes counts, and the share
 * extras.
 */
package com.dalvizo.copd.data;

public class WikiDetailFromData extends BaseData {
    public String wikiUrl;
    public String zanNum;
    public String shareTimes;
    public TopShareData shareExtra;
}
