/*
 * Builds paths under the external storage directory; callers add names after the trailing slash.
 */
package com.dalvizo.copd.util;

import android.os.Environment;

/**
 * The root folder of the shared storage, ending in "/".
 */
public class StorageUtil {

    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }
}
