/*
 * Groups the SldRecordListItemChildData records that share one recordDate.
 */
package com.dalvizo.copd.data;

import java.util.ArrayList;

public class SldRecordListItemData {
    public String recordDate;
    public ArrayList<SldRecordListItemChildData> recordList;
}
