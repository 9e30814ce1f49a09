/*
 * LitePal table with one int column, written through the only setter; no getter reads it back.
 */
package com.dalvizo.copd.db;

import org.litepal.crud.DataSupport;

/**
 * A row here means the welcome guide was shown.
 */
public class GuideModel extends DataSupport {
    private int guideModel;

    public void setGuideModel(int guideModel) {
        this.guideModel = guideModel;
    }
}
