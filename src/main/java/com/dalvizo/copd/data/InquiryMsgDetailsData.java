package com.dalvizo.copd.data;

import java.util.List;

/**
 * Declares errorCode and errorMsg itself instead of extending BaseData. Counts, scores and flags
 * are all strings, so parse them before use. dataList and thankList may each be null.
 */
public class InquiryMsgDetailsData {
    public String errorMsg;
    public String errorCode;
    public String imgUrls;           //本人提问图片url
    public String content;           //本人提问内容
    public String audioUrl;           //本人提问语音url
    public String audioLength;           //本人提问语音时长
    public String createTime;           //创建时间
    public String remarkName ;           //备注名称
    public String senderPic;           //发送头像
    public String senderName;           //发送名称
    public String isComplete;           //是否已评价
    public String id      ;         //相关id
    public String actScore;//评分
    public String totalReply;//总回复数
    public String tipButton;//底部输入框的提示
    public String assessSummary;//测试结果
    public String thankTargetId;//感谢的目标id
    public String videoPic;        //视频首帧url
    public String lessionPreImg;  //健康课堂封面图url
    public String lessionVideoDesc;  //健康课堂视频描述
    public String lessionVideoTitle;//健康课堂标题
    public String lessionUrl;  //健康课堂地址
    public String wikiSimpleDesc;  //健康百科描述
    public String wikiPreImg; //健康百科封面图url
    public String wikiTitle; //健康百科标题
    public String wikiUrl;  //健康百科地址
    public String videoUrl; //视频文件url
    public List<InquiryDetailDataList>  dataList;
    public List<ThankListData> thankList;
    public String contentType;
}
