/*
 * Upserts the single settings row: it loads the first OtherDbModel, creates one when none exists,
 * and overwrites its version code. The context is never used.
 */
package com.dalvizo.copd.db;

import android.content.Context;

import org.litepal.crud.DataSupport;

/**
 * Stores the newest app version seen, which MainActivity reads back from OtherDbModel.
 */
public class VersionStore {

    public VersionStore(Context context) {
    }

    public void saveUpdateVerCode(int verCode) {
        OtherDbModel settings = DataSupport.findFirst(OtherDbModel.class);
        if (settings == null) {
            settings = new OtherDbModel();
        }
        settings.updateVerCode = verCode;
        settings.save();
    }
}
