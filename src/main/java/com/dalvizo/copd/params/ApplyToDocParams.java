/*
 * Request body for applying to join a doctor, filled in one step by its constructor; the shared
 * fields inherited from BaseParams, such as the token and signature, are not set here.
 */
package com.dalvizo.copd.params;

/**
 * 请求申请加入专家参数
 *
 */
public class ApplyToDocParams extends BaseParams {

    /**
     * 医生ID
     */
    public String doctorId;
    /**
     * 申请来源(0:广场 1:智能家居)
     */
    public String applySource;
    /**
     * 用户名称
     */
    public String fullname;
    /**
     * 性别(0:女 1:男)
     */
    public String gender;
    /**
     * 年龄
     */
    public String age;
    /**
     * 体重(KG)
     */
    public String weight;
    /**
     * 身高(CM)
     */
    public String height;
    /**
     * 申请备注
     */
    public String userReMark;

    /**
     * Assigns each argument to the like-named field; all are strings, so numeric values such as
     * age, weight and height must be formatted by the caller.
     */
    public ApplyToDocParams(String doctorId, String applySource, String fullname, String gender, String age, String weight, String height, String userReMark) {
        this.doctorId = doctorId;
        this.applySource = applySource;
        this.fullname = fullname;
        this.gender = gender;
        this.age = age;
        this.weight = weight;
        this.height = height;
        this.userReMark = userReMark;
    }
}
