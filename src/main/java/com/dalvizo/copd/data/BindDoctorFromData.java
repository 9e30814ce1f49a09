/*
 * Adds a doctor count string and a list of BindDoctorList entries.
 */
package com.dalvizo.copd.data;

import java.util.ArrayList;

public class BindDoctorFromData extends BaseData {

    public String doctorSize ;
    public ArrayList<BindDoctorList> doctorList;
}
