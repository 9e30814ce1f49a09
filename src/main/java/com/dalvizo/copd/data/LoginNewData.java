/*
 * Extends BaseData with a user profile: account, user and patient ids, personal details such as
 * age, height, weight, gender and birthday, three separate auto-sync flags, first-login and
 * welcome-page flags, and bound device types. Every field, numeric ones included, is a String, so
 * callers must parse values such as age or height themselves.
 */
package com.dalvizo.copd.data;

public class LoginNewData extends BaseData{
    public String jyjAutoSync       ;         //自动同步标记
    public String sldAutoSync       ;         //自动同步标记
    public String allergyHis        ;         //过敏史
    public String account           ;         //账号
    public String age               ;         //年龄
    public String whqAutoSync       ;         //自动同步标记
    public String height            ;         //身高
    public String gender            ;         //性别
    public String avatar            ;         //头像
    public String nickname          ;         //别名
    public String weight            ;         //体重
    public String birthday          ;         //生日
    public String isFirst           ;         //是否第一次登陆
    public String userId            ;         //uid
    public String needOpenWelcomePage;        //是否需要打开欢迎页
    public String fullname           ;   //名字
    public String patientId;
    public String bindDeviceTypes;
}
