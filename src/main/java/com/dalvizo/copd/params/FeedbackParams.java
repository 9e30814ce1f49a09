/*
 * Wraps the feedback text in a request with the shared BaseParams fields.
 */
package com.dalvizo.copd.params;

public class FeedbackParams extends BaseParams {
    //反馈内容
    public String content;

    public FeedbackParams(String content) {
        this.content = content;
    }
}
