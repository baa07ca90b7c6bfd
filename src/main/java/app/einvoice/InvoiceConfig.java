/*
 * Keeps the e-invoice settings in KeyValueStore under one fixed string key per setting, with a
 * static getter and a matching setter for each key. All values are plain strings, and callers such
 * as uploadBookeInvNumber test them with TextUtils.isEmpty, so an empty string counts as unset
 * there.
 */
package app.einvoice;

import app.cart.KeyValueStore;

public class InvoiceConfig {

    public static String getBookInvoiceNumbers() {
        return KeyValueStore.get("BookInvoiceNumbers");
    }

    public static String getInvoiceBranchNo() {
        return KeyValueStore.get("InvoiceBranchNo");
    }

    public static String getInvoiceBusinessId() {
        return KeyValueStore.get("InvoiceBusinessId");
    }

    public static String getInvoicePName() {
        return KeyValueStore.get("InvoicePName");
    }

    public static String getInvoicePid() {
        return KeyValueStore.get("InvoicePid");
    }

    public static String getInvoicePosNo() {
        return KeyValueStore.get("InvoicePosNo");
    }

    public static String getInvoiceRid() {
        return KeyValueStore.get("InvoiceRid");
    }

    /**
     * This is the only getter here with a default, so an unset sequence number reads as "0".
     */
    public static String getInvoiceSequenceNumber() {
        return KeyValueStore.getOrDefault("InvoiceSequenceNumber", "0");
    }

    /**
     * Covers every setting in this class: the seven text settings become empty strings and the
     * sequence number goes back to "0", its getter's default. After this, uploadBookeInvNumber
     * stops at its first check because the RID is empty.
     */
    public static void clearAll() {
        setInvoiceRid("");
        setInvoicePName("");
        setInvoiceBusinessId("");
        setInvoiceBranchNo("");
        setInvoicePosNo("");
        setInvoicePid("");
        setBookInvoiceNumbers("");
        setInvoiceSequenceNumber("0");
    }

    public static void setBookInvoiceNumbers(String value) {
        KeyValueStore.put("BookInvoiceNumbers", value);
    }

    public static void setInvoiceBranchNo(String value) {
        KeyValueStore.put("InvoiceBranchNo", value);
    }

    public static void setInvoiceBusinessId(String value) {
        KeyValueStore.put("InvoiceBusinessId", value);
    }

    public static void setInvoicePName(String value) {
        KeyValueStore.put("InvoicePName", value);
    }

    public static void setInvoicePid(String value) {
        KeyValueStore.put("InvoicePid", value);
    }

    public static void setInvoicePosNo(String value) {
        KeyValueStore.put("InvoicePosNo", value);
    }

    public static void setInvoiceRid(String value) {
        KeyValueStore.put("InvoiceRid", value);
    }

    public static void setInvoiceSequenceNumber(String value) {
        KeyValueStore.put("InvoiceSequenceNumber", value);
    }
}
