/*
 * One organization entry: id, name and an enable flag, all strings.
 */
package com.dalvizo.copd.data;

public class HosListData {

    public String orgId          ;   // 规医id
    public String orgName          ; //规医机构名称
    public String enable;
}
