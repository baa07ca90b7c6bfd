/*
 * Stores and reads colour ints as decimal text in KeyValueStore, initialising the store with the
 * given context before each access.
 */
package cn.valririo.www.util;

import android.content.Context;

import app.cart.KeyValueStore;

/**
 * Theme colours chosen on the settings screen (ARGB ints), kept in the key/value store.
 */
public final class ThemeStore {

    private ThemeStore() {
    }

    public static int getThemeColor(Context context, String key, int defaultColor) {
        KeyValueStore.init(context);
        String v = KeyValueStore.get(key);
        if (v == null || v.isEmpty()) {
            return defaultColor;
        }
        try {
            // Parsing as a long also accepts unsigned text: "4294901760" casts to -65536, the same
            // value saveThemeColor writes as "-65536".
            return (int) Long.parseLong(v);
        } catch (NumberFormatException e) {
            return defaultColor;
        }
    }

    public static void saveThemeColor(Context context, String key, int color) {
        KeyValueStore.init(context);
        KeyValueStore.put(key, String.valueOf(color));
    }
}
