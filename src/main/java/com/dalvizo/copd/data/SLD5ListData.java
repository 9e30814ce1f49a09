/*
 * One record: date, time and an isSmooth flag, all strings.
 */
package com.dalvizo.copd.data;

public class SLD5ListData {
    public String recordDate;
    public String recordTime;
    public String isSmooth;//是否畅通
}
