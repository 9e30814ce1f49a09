/*
 * Adds a showSmooth flag and a list of SLD5ListData records.
 */
package com.dalvizo.copd.data;

import java.util.ArrayList;

public class SLD5Data extends BaseData{
    public String showSmooth;

    public ArrayList<SLD5ListData> dataList;
}
