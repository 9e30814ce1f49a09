/*
 * Adds a list of BindProvinceList entries to BaseData's error fields.
 */
package com.dalvizo.copd.data;

import java.util.ArrayList;

public class BindProvinceFromData extends BaseData{
    public ArrayList<BindProvinceList> provinceList;
}
