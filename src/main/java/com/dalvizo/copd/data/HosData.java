/*
 * Adds a list of HosListData organization entries to BaseData's error fields.
 */
package com.dalvizo.copd.data;

import java.util.ArrayList;

public class HosData  extends BaseData{

    public ArrayList<HosListData> orgList;
}
