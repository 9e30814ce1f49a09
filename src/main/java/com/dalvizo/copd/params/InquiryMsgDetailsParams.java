/*
 * Request for one conversation's details, identified by question id plus a timestamp string.
 */
package com.dalvizo.copd.params;

/**
 * 交谈详情请求参数
 */
public class InquiryMsgDetailsParams extends BaseParams {
    /**
     * 问题ID
     */
    public String id;
    /**
     * 版本更新时间戳(默认0)
     */
    public String appVersion;

    public InquiryMsgDetailsParams(String id, String appVersion) {
        this.id = id;
        this.appVersion = appVersion;
    }

}
