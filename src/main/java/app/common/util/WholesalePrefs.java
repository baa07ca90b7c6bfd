/*
 * Reads and writes wholesale settings as strings in KeyValueStore through the single INSTANCE.
 * getSetting and putSetting both add the "wholesale" prefix to every key, so the getter and setter
 * of one setting use the same stored key. Flags are stored as "1" or "0" and numbers as their
 * decimal text, and each read parses them again.
 */
package app.common.util;

import app.cart.KeyValueStore;

public final class WholesalePrefs {

    /**
     * These are assigned in the static block at the end, which runs after INSTANCE is built, so
     * the constructor must not read these two constants.
     */
    private static final String TRUE_VALUE;
    private static final String FALSE_VALUE;
    public static final WholesalePrefs INSTANCE = new WholesalePrefs();

    private WholesalePrefs() {
    }

    /**
     * The value is parsed on every call and defaults to 10.0; a stored value that is not a number
     * makes Float.parseFloat throw NumberFormatException.
     */
    public final float getCloudPrintOffset() {
        String value = this.getSetting("CloudPrintOffset", "10");
        return Float.parseFloat(value);
    }

    public final String getTrueValue() {
        return TRUE_VALUE;
    }

    public final int getMultiSpecies() {
        String value = this.getSetting("isMultiSpecies", "0");
        return Integer.parseInt(value);
    }

    /**
     * The default is TRUE_VALUE, so the flag reads true until setPrintReceipt(false) stores "0";
     * any stored text other than "1" reads as false.
     */
    public final boolean isPrintReceipt() {
        return TRUE_VALUE.equals(this.getSetting("isPrintReceipt", TRUE_VALUE));
    }

    public final float getPrinterWidthAdjustValue() {
        String value = this.getSetting("PrinterWidthAdjustValue", "0");
        return Float.parseFloat(value);
    }

    public final int getPurchasePriceUpdateMode() {
        String value = this.getSetting("purchasePriceUpdateProductBuyPrice", "1");
        return Integer.parseInt(value);
    }

    public final boolean isRememberPrice() {
        return TRUE_VALUE.equals(this.getSetting("isRememberPrice", TRUE_VALUE));
    }

    public final boolean isWebOrderReminder() {
        return TRUE_VALUE.equals(this.getSetting("webOrderReminder", TRUE_VALUE));
    }

    /**
     * For example, the key "isRememberPrice" is stored as "wholesaleisRememberPrice", and
     * putSetting writes to that same stored key.
     */
    public final String getSetting(String key, String defaultValue) {
        return KeyValueStore.getString("wholesale" + key, defaultValue);
    }

    public final void setCloudPrintOffset(float offset) {
        putSetting("CloudPrintOffset", String.valueOf(offset));
    }

    public final void setMultiSpecies(int multiSpecies) {
        putSetting("isMultiSpecies", String.valueOf(multiSpecies));
    }

    public final void setPrintReceipt(boolean enabled) {
        putSetting("isPrintReceipt", enabled ? TRUE_VALUE : FALSE_VALUE);
    }

    public final void setPrinterWidthAdjustValue(float adjustValue) {
        putSetting("PrinterWidthAdjustValue", String.valueOf(adjustValue));
    }

    public final void setPurchasePriceUpdateMode(int mode) {
        putSetting("purchasePriceUpdateProductBuyPrice", String.valueOf(mode));
    }

    public final void setRememberPrice(boolean enabled) {
        putSetting("isRememberPrice", enabled ? TRUE_VALUE : FALSE_VALUE);
    }

    public final void putSetting(String key, String value) {
        KeyValueStore.putString("wholesale" + key, value);
    }

    public final void setWebOrderReminder(boolean enabled) {
        putSetting("webOrderReminder", enabled ? TRUE_VALUE : FALSE_VALUE);
    }

    static {
        TRUE_VALUE = "1";
        FALSE_VALUE = "0";
    }
}
