package com.dalvizo.copd.params;

/**
 * 获取开屏广告请求参数
 */
public class AdPicParams extends BaseParams {
    /**
     * 屏幕高度
     */
    public String screenHeight;
    /**
     * 屏幕宽度
     */
    public String screenWidth;
}
