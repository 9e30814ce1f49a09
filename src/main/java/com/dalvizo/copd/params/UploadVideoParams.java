/*
 * Video upload request whose seven fields are all set through one constructor, alongside the
 * inherited BaseParams fields.
 */
package com.dalvizo.copd.params;

/**
 * 上传视频参数
 *
 */
public class UploadVideoParams extends BaseParams {

    /**
     * 总秒数
     */
    public String seconds;
    /**
     * 视频类型
     */
    public String videoType;
    /**
     * 视频预览图 url(路径;拼接)
     */
    public String preImg;
    /**
     * 视频链接 url (路径;拼接/传字节)
     */
    public String url;
    /**
     * 视频描述
     */
    public String videoDesc;
    /**
     * 视频字节
     */
    public String videoBytes;
    /**
     * 回答Id
     */
    public String postId;

    /**
     * Argument order is videoDesc, videoType, videoBytes, url, seconds, preImg, postId, not the
     * field order; every value is a string, so seconds is passed as text such as "15".
     */
    public UploadVideoParams(String videoDesc, String videoType, String videoBytes, String url, String seconds, String preImg, String postId) {
        this.videoDesc=videoDesc;
        this.videoType = videoType;
        this.videoBytes = videoBytes;
        this.url=url;
        this.seconds = seconds;
        this.preImg = preImg;
        this.postId = postId;
    }
}
