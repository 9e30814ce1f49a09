/*
 * One reply summary: post id, sender name and picture, doctor title, audio URL and length, simple
 * content, time, type and pay flag.
 */
package com.dalvizo.copd.data;

public class NewReplyList1 {
    public String postId       ;
    public String doctorTitle;
    public String audioUrl     ;
    public String audioLength  ;
    public String isPayPostMsg ;
    public String senderName   ;
    public String senderPic    ;
    public String simpleContent;
    public String createTime   ;
    public String contentType;
}
