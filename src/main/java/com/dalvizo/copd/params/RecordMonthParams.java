package com.dalvizo.copd.params;

/**
 * 选择日历日期请求参数
 */
public class RecordMonthParams {
    /**
     * 请求首页时间
     */
    public String date;
    /**
     * 请求时间
     */
    public int month;
    /**
     * 请求时间
     */
    public int year;
    /**
     * 请求页面标志
     */
    public int status;
}
