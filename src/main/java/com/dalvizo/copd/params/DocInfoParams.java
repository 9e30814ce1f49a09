/*
 * Identifies one doctor by id on top of the shared request fields.
 */
package com.dalvizo.copd.params;

/**
 * 专家信息
 */
public class DocInfoParams extends BaseParams {
    public String doctorId;

    public DocInfoParams(String doctorId) {
        this.doctorId = doctorId;
    }
}
