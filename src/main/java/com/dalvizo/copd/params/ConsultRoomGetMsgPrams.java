package com.dalvizo.copd.params;

/**
 * 获取私信房间消息
 */
public class ConsultRoomGetMsgPrams extends BaseParams {
    /**
     * 当前页码
     */
    public String currentPage;
    /**
     * 内容类型（0:文本 1:语音 2:图片）
     */
    public String contentType;
}
