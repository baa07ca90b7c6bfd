package com.tencent.bugly.crashreport;

import android.content.Context;

/**
 * Stand-in for com.tencent.bugly.crashreport.CrashReport (Tencent Bugly crash reporting: its init
 * starts upload threads and loads libBugly_Native.so, built for Android devices only). It keeps
 * the settings the app makes and reports nothing.
 */
public class CrashReport {

    private static boolean enabled = true;

    private static boolean initialized;

    private static String userId;

    public static void initCrashReport(Context context) {
        initialized = true;
    }

    public static void enableBugly(boolean enable) {
        enabled = enable;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static String getUserId() {
        return userId;
    }

    public static boolean isInitialized() {
        return initialized && enabled;
    }
}
