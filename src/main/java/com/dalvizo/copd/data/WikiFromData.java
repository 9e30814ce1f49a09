/*
 * Server reply that holds one page of wiki list entries.
 */
package com.dalvizo.copd.data;

import java.util.List;

public class WikiFromData extends BaseData {
    public List<WikiDataList> dataList;
}
