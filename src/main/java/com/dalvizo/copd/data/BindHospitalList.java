/*
 * Holds one city's id and name, both as strings.
 */
package com.dalvizo.copd.data;

public class BindHospitalList {
    public String cityId;
    public String cityName;
}
