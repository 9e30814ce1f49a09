/*
 * Carries an error code, error message and URL as public strings.
 */
package com.dalvizo.copd.data;

/**
 * 广告图片的 bean
 * */

public class AdPicFromData {
    public String errorCode;
    public String errorMsg;
    public String url;
}
