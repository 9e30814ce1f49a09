/*
 * Adds lists of per-date record groups and per-day pill counts.
 */
package com.dalvizo.copd.data;

import java.util.ArrayList;

public class SldRecordListData extends BaseData {
    public ArrayList<SldRecordListItemData> dataList;
    public ArrayList<PillsListData> pillsList;
}
