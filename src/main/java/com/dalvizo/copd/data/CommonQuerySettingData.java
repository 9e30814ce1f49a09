/*
 * Adds smoothUrl and newSldVersion strings to BaseData's error fields.
 */
package com.dalvizo.copd.data;

/**
 * 通用查询设置bean (示例：查询加速器地址)
 */

public class CommonQuerySettingData extends BaseData {

    public String smoothUrl;
    public String newSldVersion;

}
