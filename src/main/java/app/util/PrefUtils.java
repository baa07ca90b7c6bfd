package app.util;

import android.content.Context;

import app.cart.KeyValueStore;

/**
 * Small screen preferences kept in the app's key/value store.
 */
public final class PrefUtils {

    /** Promotion uids hidden from the promotion list, comma-separated. */
    public static final String KEY_HIDE_PROMOTIONS = "hidePromotions";
    /** Combo group uids hidden from the self-service screen, comma-separated. */
    public static final String KEY_HIDDEN_COMBO_GROUPS = "hiddenComboGroups";

    private PrefUtils() {
    }

    public static String getString(Context context, String key) {
        KeyValueStore.init(context);
        return KeyValueStore.getOrDefault(key, "");
    }

    public static void putString(Context context, String key, String value) {
        KeyValueStore.init(context);
        KeyValueStore.put(key, value);
    }
}
