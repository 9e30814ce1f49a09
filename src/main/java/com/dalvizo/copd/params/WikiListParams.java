/*
 * Paged wiki list request: page number, page size and first-level type, all strings set by the
 * constructor.
 */
package com.dalvizo.copd.params;

public class WikiListParams extends BaseParams {
    //	页码
    public String pageNo;
    //	每页编号
    public String pageSize;
    //    一级分类ID
    public String wikiType;

    public WikiListParams(String pageNo, String pageSize, String wikiType) {
        this.pageNo = pageNo;
        this.pageSize = pageSize;
        this.wikiType = wikiType;
    }
}
