/*
 * Runs once per process before any screen opens: onCreate first stores the application context in
 * a static field, then sets up the database, push and the image pipeline, and getContext hands
 * that context to code that has none.
 */
package com.dalvizo.copd;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.litepal.LitePal;

/**
 * The app's Application: opens the LitePal database, starts push and the image pipeline, and
 * keeps the application context for code that has no other.
 */
public class MyApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        LitePal.initialize(this);
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        Fresco.initialize(this);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return context;
    }
}
