/*
 * Fields for creating a thank-you order, all plain strings with no constructor, so callers assign
 * each one, the price included, directly.
 */
package com.dalvizo.copd.params;

public class CreateThankOrderPamas extends BaseParams {
    /**
     * 问题ID
     */
    public String id;
    /**
     * 目标人
     */
    public String targetUserId;
    /**
     * 内容ID(帖子ID或资述ID)
     */
    public String  postId;
    /**
     * 楼层ID或留言ID
     */
    public String  channel;
    /**
     * 感谢费用
     */
    public String thankPrice;
    /**
     * 感谢描述
     */
    public String thankDesc;

}
