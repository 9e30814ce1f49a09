/*
 * Carries a reply's content, content type, post id and thank type; the single constructor sets all
 * four, adding them to whatever BaseParams holds.
 */
package com.dalvizo.copd.data;

import com.dalvizo.copd.params.BaseParams;

/**
 *  回复聊天 投入需要的实体--（用户 ，医生）
 */

public class ReplyInquiryParams extends BaseParams {
    public String replyContent;
    public String replyContentType;
    public String postId;
    public String thankType;


    public ReplyInquiryParams(String replyContent, String replyContentType, String postId, String thankType) {
        this.replyContent = replyContent;
        this.replyContentType = replyContentType;
        this.postId = postId;
        this. thankType = thankType;
    }
}
