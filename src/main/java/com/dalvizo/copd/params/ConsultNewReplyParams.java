/*
 * Adds one string value to the shared BaseParams request fields.
 */
package com.dalvizo.copd.params;

public class ConsultNewReplyParams extends BaseParams {
    /**
     * 时间戳，上次请求数据的后台返回，首次加载为0
     */
    public String appVersion;
}
