package com.logging.log;

import android.util.Log;

/**
 * Stand-in for the logging library the app was built with, which is not served: every call
 * writes to android.util.Log under one tag.
 */
public class Logger {
    private static final String TAG = "copd";

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void log(String message) {
        debug(message);
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
