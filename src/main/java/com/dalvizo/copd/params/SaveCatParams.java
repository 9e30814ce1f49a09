/*
 * Result payload for a CAT assessment, filled through the constructor.
 */
package com.dalvizo.copd.params;

/**
 * cat请求参数
 *
 */
public class SaveCatParams extends BaseParams {

    //问题Id
    public String postId;
    //步骤组值
    public String scores;
    //评估用时
    public String useTime;
    // 开始步骤值
    public String stepValue;
    //评估类型
    public String contentType;

    /**
     * Arguments run postId, contentType, scores, useTime, stepValue, which differs from the field
     * order, so callers must match this signature rather than the declarations.
     */
    public SaveCatParams(String postId, String contentType, String scores, String useTime, String stepValue) {
        this.postId = postId;
        this.scores = scores;
        this.useTime = useTime;
        this.stepValue = stepValue;
        this.contentType = contentType;
    }
}
