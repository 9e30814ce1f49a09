/*
 * Request for a verification code, pairing the account with the purpose string, both set by the
 * constructor.
 */
package com.dalvizo.copd.params;

/**
 * 获取验证码参数
 */
public class SendCodeParams extends BaseParams {

    /**
     * 账号（目前只支持手机）
     */
    public String account;

    /**
     * 验证码类型（register:注册 retrieve:找回 bind:绑定
     */
    public String checkType;

    public SendCodeParams(String account, String checkType) {
        this.account = account;
        this.checkType = checkType;
    }
}
