/*
 * Pairs a name with its nested list of BindHospitalList city entries.
 */
package com.dalvizo.copd.data;

import java.util.ArrayList;

public class BindProvinceList {
    public String name;
    public ArrayList<BindHospitalList> cityList;
}
