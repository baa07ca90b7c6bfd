package cn.valririo.www.fiscal;

import app.cart.KeyValueStore;

/**
 * Fiscal invoice printing settings (stored in KeyValueStore, flag "1"/"0").
 */
public final class FiscalConfig {

    private static final String KEY_FISCAL_LAYOUT = "useFiscalLayout";

    private FiscalConfig() {
    }

    /**
     * Fiscal layout: the QR code of a fiscal invoice is printed inside the invoice block, before its
     * end marker, instead of above the invoice text.
     */
    public static boolean useFiscalLayout() {
        return "1".equals(KeyValueStore.get(KEY_FISCAL_LAYOUT));
    }

    public static void setUseFiscalLayout(boolean value) {
        KeyValueStore.put(KEY_FISCAL_LAYOUT, value ? "1" : "0");
    }
}
