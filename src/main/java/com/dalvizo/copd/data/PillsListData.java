/*
 * Pairs a day index with a pill count, both stored as strings.
 */
package com.dalvizo.copd.data;

public class PillsListData {
    public String dayIndex;
    public String pillsCount;
}
