/*
 * Hands out one lazily created Gson wrapper; getInstance is synchronized, so concurrent first
 * calls still build only one.
 */
package com.dalvizo.copd.util;

import android.content.Context;

import com.google.gson.Gson;

/**
 * One shared Gson. Null fields are left out of the JSON, as Gson does by default.
 */
public class GsonHelper {
    private static GsonHelper instance;
    /**
     * A single Gson instance can be shared across threads.
     */
    private final Gson gson = new Gson();

    public static synchronized GsonHelper getInstance(Context context) {
        if (instance == null) {
            instance = new GsonHelper();
        }
        return instance;
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
