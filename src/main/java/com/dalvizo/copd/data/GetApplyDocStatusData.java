/*
 * Adds apply status, doctor id, and both current and default doctor names and pictures.
 */
package com.dalvizo.copd.data;

public class GetApplyDocStatusData extends BaseData {
    public String applyStatus;
    public String doctorName;
    public String doctorId;
    public String defaultDoctorName;
    public String doctorPic;
    public String defaultDoctorPic;
}
