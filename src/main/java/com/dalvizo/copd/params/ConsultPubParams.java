package com.dalvizo.copd.params;

/**
 * 咨询发布
 */
public class ConsultPubParams extends BaseParams {
    /**
     * 咨询内容
     */
    public String content;
    /**
     * 文本类型 (0:文本 1:语音 2:图片)
     */
    public String contentType;
    /**
     * 上传图片文件 (多文件用;隔开)
     */
    public String imgUrls;
}
