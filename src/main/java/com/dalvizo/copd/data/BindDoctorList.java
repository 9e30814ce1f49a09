/*
 * One doctor entry: department, title, picture, name and id as strings.
 */
package com.dalvizo.copd.data;

public class BindDoctorList {
    public String department;//科室名
    public String doctorTitle;
    public String doctorPic;//医生头像
    public String doctorName;//医生昵称
    public String doctorId;//医生id
}
