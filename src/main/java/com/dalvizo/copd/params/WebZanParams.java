/*
 * Carries only a wiki id on top of the shared request fields.
 */
package com.dalvizo.copd.params;

public class WebZanParams extends BaseParams {
  public String wikiId;

  public WebZanParams(String wikiId) {
    this.wikiId = wikiId;
  }
}
