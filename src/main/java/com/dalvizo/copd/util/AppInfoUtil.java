/*
 * Reads device and package facts, turning every missing value into "" or 0 so callers can put them
 * straight into request fields without null checks.
 */
package com.dalvizo.copd.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

/**
 * The device model, the Android release and this app's version, as the request fields carry them.
 */
public class AppInfoUtil {
    /** Empty bytes for an upload that has no content of its own yet. */
    public static final byte[] placeholder = new byte[0];

    public static String getModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    /**
     * Looks up this app's own package; the not-found case becomes null, which the getters below
     * map to "" or 0.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Returns a new random UUID on every call and stores nothing, so two calls give different ids.
     */
    public static String createAppId(Context context) {
        return UUID.randomUUID().toString();
    }
}
