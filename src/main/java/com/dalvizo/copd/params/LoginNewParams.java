/*
 * Login request built from phone, code and the keep-login flag, each stored as given by the
 * constructor.
 */
package com.dalvizo.copd.params;

/**
 * 登陆请求参数
 *
 */
public class LoginNewParams extends BaseParams{
    //手机号码
    public String phone;
    //验证码
    public String validCode;
    //是否保持登陆30天（0/1）
    public String effiMin;

    public LoginNewParams(String phone,String validCode,String effiMin){
        this.phone=phone;
        this.validCode=validCode;
        this.effiMin=effiMin;
    }
}
