/*
 * Extends BaseData's error fields with a list of Banner entries.
 */
package com.dalvizo.copd.data;

import java.util.ArrayList;

public class AllBanner extends BaseData{
    public ArrayList<Banner> activityList;
}
