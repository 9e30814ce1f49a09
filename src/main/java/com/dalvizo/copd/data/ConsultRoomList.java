package com.dalvizo.copd.data;

/**
 * 问诊室bean
 */

public class ConsultRoomList {
    /**
     * Every field is a String, including counts, lengths, scores and flags such as totalReply,
     * audioLength, actScore and isComplete. Parse each one and handle null before doing arithmetic
     * or comparison.
     */
    public String content;//本人提问内容
    public String picUrls      ;       //本人提问图片url
    public String audioUrl      ;      //本人提问语音url
    public String audioLength    ;     //本人提问语音时长
    public String createTime      ;    //创建时间
    public String assessSummary  ;     //测试结果
    public String totalReply       ;   //总回复数
    public String newReplyPersonName;//最新回复者名称
    public String id             ;     //相关id
    public String isComplete      ;    //是否已评价
    public String actScore       ;     //评分
    public String senderName      ;    //名字
    public String senderPic       ;    //头像
    public String doctorTitle;
    public String videoPic  ;        //视频首帧url
    public String lessionPreImg   ;  //健康课堂封面图url
    public String lessionVideoDesc;  //健康课堂视频描述
    public String lessionVideoTitle ;//健康课堂标题
    public String lessionUrl      ;  //健康课堂地址
    public String wikiSimpleDesc  ;  //健康百科描述
    public String wikiPreImg       ; //健康百科封面图url
    public String wikiTitle        ; //健康百科标题
    public String wikiUrl         ;  //健康百科地址
    public String videoUrl        ; //视频文件url
    public String contentType;//类型
    public String notifyType; //消息类型

    public String senderType     ; //角色
    public String isPayPostMsg  ;   //回复是否付费

}
