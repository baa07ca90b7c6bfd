package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for com.umeng.analytics.MobclickAgent (Umeng usage statistics, a vendor SDK that
 * reports to Umeng's servers). It keeps the signed-in account and counts page resumes/pauses
 * locally; nothing is sent.
 */
public class MobclickAgent {

    private static String profileId;

    private static boolean catchUncaughtExceptions = true;

    private static int resumed;

    public static void onProfileSignIn(String id) {
        profileId = id;
    }

    public static void onProfileSignOff() {
        profileId = null;
    }

    public static void setCatchUncaughtExceptions(boolean enabled) {
        catchUncaughtExceptions = enabled;
    }

    public static void onResume(Context context) {
        resumed++;
    }

    public static void onPause(Context context) {
        resumed = Math.max(0, resumed - 1);
    }

    public static String getProfileId() {
        return profileId;
    }

    public static boolean isCatchUncaughtExceptions() {
        return catchUncaughtExceptions;
    }

    public static int getResumedCount() {
        return resumed;
    }
}
