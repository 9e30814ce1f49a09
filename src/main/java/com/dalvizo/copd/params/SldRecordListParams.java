/*
 * Adds only a year-month string to the shared request fields.
 */
package com.dalvizo.copd.params;

public class SldRecordListParams extends BaseParams {
    public String yearMonth;//检测时间:yyyyMM
}
