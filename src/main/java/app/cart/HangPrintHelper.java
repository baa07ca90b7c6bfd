package app.cart;

import cn.valririo.www.app.AppSettings;

/**
 * Printing rules for hang (pending) receipts handled on the host.
 */
public final class HangPrintHelper {

    private HangPrintHelper() {
    }

    /**
     * Whether the host prints the customer receipt of a hang receipt when the printer type is 5
     * (beauty receipts). That printer type prints them only when the "host prints for clients"
     * switch of the function settings is on.
     */
    public static boolean isReceiptPrintEnabled() {
        return AppSettings.savedHostPrintClient;
    }
}
