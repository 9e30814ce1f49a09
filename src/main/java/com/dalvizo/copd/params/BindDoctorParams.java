/*
 * Carries only an organization id over the shared BaseParams fields.
 */
package com.dalvizo.copd.params;

/**
 * 首次绑定专家/自己转换为专家请求参数BindDoctorParams
 */
public class BindDoctorParams extends BaseParams {
    //机构编号
    public String orgId;

    public BindDoctorParams(String orgId) {
        this.orgId = orgId;
    }
}
