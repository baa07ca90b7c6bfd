package app.cart;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide string key/value store over one SharedPreferences file. init runs once (the
 * Application does it; a read before that opens the store from the Application); values written are applied asynchronously but are
 * visible to later reads at once.
 */
public class KeyValueStore {

    private static final String PREFS_NAME = "pos_key_values";
    private static SharedPreferences prefs;

    private KeyValueStore() {
    }

    public static synchronized void init(Context context) {
        if (prefs == null) {
            prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
    }

    private static SharedPreferences prefs() {
        if (prefs == null && cn.valririo.www.app.ManagerApp.getInstance() != null) {
            init(cn.valririo.www.app.ManagerApp.getInstance());
        }
        if (prefs == null) {
            throw new IllegalStateException("KeyValueStore.init(Context) has not been called");
        }
        return prefs;
    }

    /** The stored text, or null when the key was never written. */
    public static String get(String key) {
        return prefs().getString(key, null);
    }

    public static String getOrDefault(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    /** A null value removes the key. */
    public static void put(String key, String value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.apply();
    }

    public static void putString(String key, String value) {
        put(key, value);
    }

    public static boolean contains(String key) {
        return prefs().contains(key);
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    /** A snapshot of the stored keys, safe to iterate while removing. */
    public static List<String> keys() {
        return new ArrayList<>(prefs().getAll().keySet());
    }
}
