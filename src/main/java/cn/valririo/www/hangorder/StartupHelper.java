package cn.valririo.www.hangorder;

import android.content.Context;
import android.content.SharedPreferences;

import cn.valririo.www.app.ManagerApp;

/**
 * Small key/value store of start-up and edition settings (SharedPreferences "startup"). The
 * wholesale settings keep their "wholesale…" keys here.
 */
public final class StartupHelper {

    private static final String PREFS_NAME = "startup";
    private static SharedPreferences prefs;

    private StartupHelper() {
    }

    /** Opens the store; other calls open it on first use when init was not called. */
    public static synchronized void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static synchronized SharedPreferences prefs() {
        if (prefs == null) {
            init(ManagerApp.getInstance());
        }
        return prefs;
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }
}
