/*
 * Extends BaseData with a doctor's introduction, title, department, organization, picture, name,
 * device flag and apply status.
 */
package com.dalvizo.copd.data;

public class DocInfoData extends BaseData {
    public String docIntroduction;
    public String hasDevice;
    public String doctorTitle;
    public String department;
    public String orgName;
    public String applyStatus;//申请状态
    public String doctorPic;
    public String doctorName;
}
