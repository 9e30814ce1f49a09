/*
 * Wraps one SharedPreferences file per instance and records every file name in an index kept in
 * the default file, so the static clear can empty all of them. A new instance is built on each
 * getInstance. Writes use apply, so they are queued rather than finished when the call returns,
 * and a missing key reads as an empty string.
 */
package com.dalvizo.copd.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file of Strings, used to cache the last answers for offline use.
 */
public class PrefStore {
    private static final String DEFAULT_FILE = "pref_store";
    /** Every file a PrefStore has written, so that clear() can empty them all on logout. */
    private static final String FILES_KEY = "pref_store_files";

    private final Context context;
    private final SharedPreferences preferences;

    private PrefStore(Context context, String file) {
        // Using the application context keeps a stored instance from holding on to an Activity.
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.preferences = this.context.getSharedPreferences(file, Context.MODE_PRIVATE);
        SharedPreferences index = this.context.getSharedPreferences(DEFAULT_FILE, Context.MODE_PRIVATE);
        // Copied because the set returned by getStringSet must not be changed; the index is
        // written only when the name is new.
        java.util.Set<String> files = new java.util.HashSet<>(index.getStringSet(FILES_KEY, new java.util.HashSet<String>()));
        if (files.add(file)) {
            index.edit().putStringSet(FILES_KEY, files).apply();
        }
    }

    public static PrefStore getInstance(Context context, String file) {
        return new PrefStore(context, file);
    }

    public static PrefStore getInstance(Context context) {
        return new PrefStore(context, DEFAULT_FILE);
    }

    public static PrefStore with(Context context, String file) {
        return getInstance(context, file);
    }

    public static PrefStore get(Context context, String file) {
        return getInstance(context, file);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String get(String key) {
        return getString(key);
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    /** Empties every file written through PrefStore. */
    public static void clear(Context context) {
        SharedPreferences index = context.getSharedPreferences(DEFAULT_FILE, Context.MODE_PRIVATE);
        // The names are read before the index itself is cleared. Afterwards a file is recorded
        // again only when a new PrefStore is built for it.
        for (String file : index.getStringSet(FILES_KEY, new java.util.HashSet<String>())) {
            context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().clear().apply();
        }
        index.edit().clear().apply();
    }
}
