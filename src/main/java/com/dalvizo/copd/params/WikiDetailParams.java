/*
 * Requests one wiki entry by id over the BaseParams fields.
 */
package com.dalvizo.copd.params;

public class WikiDetailParams extends BaseParams {
    //百科Id
    public String wikiId;
}
