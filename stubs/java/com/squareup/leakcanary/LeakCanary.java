package com.squareup.leakcanary;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for com.squareup.leakcanary.LeakCanary 1.x (memory-leak detection for debug builds;
 * it runs its analysis in a separate ":leakcanary" process). The app runs in one process here, so
 * it is never the analyzer process, and install only records that it was called.
 */
public final class LeakCanary {

    private static boolean installed;

    private LeakCanary() {
    }

    /** True in LeakCanary's own analysis process, where the app must not initialise itself. */
    public static boolean isInAnalyzerProcess(Context context) {
        return false;
    }

    public static void install(Application application) {
        installed = true;
    }

    public static boolean isInstalled() {
        return installed;
    }
}
