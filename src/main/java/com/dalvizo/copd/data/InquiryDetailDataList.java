/*
 * One reply entry: doctor and sender names and pictures, reply content and its type, audio URL and
 * length, creation time, and thank price and type, all as strings.
 */
package com.dalvizo.copd.data;

public class InquiryDetailDataList {
    public String doctorName  ;
    public String  doctorPic;
    public String  replyContent;
    public String    replyContentType;
    public String      audioUrl    ;               //语音url
    public String   audioLength    ;               //语音时长
    public String    createTime    ;                //创建时间
    public String    senderName;     //名字
    public String   senderPic ;       //头像
    public String  thankPrice;           //感谢支付价格
    public String  thankType  ;           //感谢支付id

}
