/*
 * Groups one banner's strings, an untyped appExtra and a TopShareData share payload.
 */
package com.dalvizo.copd.data;

public class Banner {
    public String activityImg;
    public String appActivity;
    public Object appExtra;

    public TopShareData shareExtra;
    public String type;
    public String htmlUrl;
}
