package com.dalvizo.copd.params;

/**
 * These are the common fields every request carries. No constructor in these classes sets them.
 */
public class BaseParams {
    /**
     * 全局应用程序ID
     */
    public String appId;
    /**
     * 系统标识: 0:android 1:ios 2:wx
     */
    public String systemTag;
    /**
     * 移动设备识别码\微信openId \ 微信用户编号
     */
    public String clientInfo;
    /**
     * 语言
     */
    public String language;
    /**
     * 全局应用程序版本
     */
    public String globalAppVersion;
    /**
     * 登录返回唯一令牌
     */
    public String reqToken;
    /**
     * 签名 sha1(按参数名进行字母排序, 拼接转换为MD5值)
     */
    public String sign;
}
