// Stand-in for LitePal's ClusterQuery (org.litepal.crud), which is not served: the query that
// DataSupport.where starts. Only the members the app calls.
package org.litepal.crud;

import android.database.Cursor;

import org.litepal.LitePal;

import java.util.Arrays;

public class ClusterQuery {
    private final String where;
    private final String[] args;

    ClusterQuery(String[] conditions) {
        where = conditions.length > 0 ? conditions[0] : null;
        args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
    }

    /** The first matching row in the order saved, or null. */
    public <T> T findFirst(Class<T> modelClass) {
        try (Cursor cursor = LitePal.getDatabase().query(modelClass.getSimpleName(), null, where, args,
                null, null, "id", "1")) {
            return cursor.moveToFirst() ? DataSupport.read(modelClass, cursor) : null;
        }
    }
}
