/*
 * LitePal settings row. VersionStore writes updateVerCode directly, and a new row reads 0.
 */
package com.dalvizo.copd.db;

import org.litepal.crud.DataSupport;

/**
 * Other settings: the version code of the newest app version seen.
 */
public class OtherDbModel extends DataSupport {
    int updateVerCode;

    public int getUpdateVerCode() {
        return updateVerCode;
    }
}
