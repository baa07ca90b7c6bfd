/*
 * Holds the current wholesale session in static fields: the sale and purchase receipts, the
 * customer and supplier, the last-supplier and last-price arrays, the column count and several
 * status flags. The Accessor held in Companion forwards each call to the matching static method,
 * so code using either route reads and writes the same fields. Nothing here checks or clears a
 * value: each getter returns what the last setter stored. The static block fills emptyCustomer and
 * the starting column count the first time the class is used.
 */
package app.common.util;

import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.WholesaleCustomer;
import cn.valririo.www.vo.WholesaleLastPrice;
import cn.valririo.www.vo.WholesaleLastSupplier;
import cn.valririo.www.vo.WholesalePurchaseReceipt;
import cn.valririo.www.vo.WholesaleReceipt;
import cn.valririo.www.vo.WholesaleSupplier;

import app.cart.SettingsStore;

public final class WholesaleState {

    private static WholesalePurchaseReceipt purchaseReceipt;
    private static WholesaleReceipt receipt;
    private static boolean checked;
    private static boolean printing;
    private static boolean loaded;
    private static boolean needRefresh;
    private static boolean offline;
    private static WholesaleCustomer customer;
    private static WholesaleLastSupplier[] lastSuppliers;
    private static WholesaleSupplier supplier;
    /**
     * lastPrices is read and written directly, with no getter, setter or Accessor method.
     */
    public static WholesaleLastPrice[] lastPrices;
    /**
     * Companion is built before the static block runs; Accessor's constructor needs nothing that
     * block sets.
     */
    public static final Accessor Companion = new Accessor();
    /**
     * This is set once in the static block and never replaced, so getEmptyCustomer returns the
     * same instance on every call.
     */
    private static final WholesaleCustomer emptyCustomer;
    /**
     * Starts from SettingsStore.getColumnCount(); setColumnCount changes only this field and
     * writes nothing back to SettingsStore.
     */
    private static int columnCount;

    /**
     * Gives instance-style access to the same static state; every method only delegates and adds
     * no behaviour of its own.
     */
    public static final class Accessor {

        private Accessor() {
        }

        public final WholesalePurchaseReceipt getPurchaseReceipt() {
            return WholesaleState.getPurchaseReceipt();
        }

        public final WholesaleReceipt getReceipt() {
            return WholesaleState.getReceipt();
        }

        public final WholesaleCustomer getEmptyCustomer() {
            return WholesaleState.getEmptyCustomer();
        }

        public final boolean isOffline() {
            return WholesaleState.isOffline();
        }

        public final WholesaleCustomer getCustomer() {
            return WholesaleState.getCustomer();
        }

        public final WholesaleLastSupplier[] getLastSuppliers() {
            return WholesaleState.getLastSuppliers();
        }

        public final int getColumnCount() {
            return WholesaleState.getColumnCount();
        }

        public final WholesaleSupplier getSupplier() {
            return WholesaleState.getSupplier();
        }

        public final boolean isChecked() {
            return WholesaleState.isChecked();
        }

        public final boolean isPrinting() {
            return WholesaleState.isPrinting();
        }

        public final boolean isLoaded() {
            return WholesaleState.isLoaded();
        }

        public final boolean isNeedRefresh() {
            return WholesaleState.isNeedRefresh();
        }

        public final void setPurchaseReceipt(WholesalePurchaseReceipt receipt) {
            WholesaleState.setPurchaseReceipt(receipt);
        }

        public final void setReceipt(WholesaleReceipt receipt) {
            WholesaleState.setReceipt(receipt);
        }

        public final void setChecked(boolean checked) {
            WholesaleState.setChecked(checked);
        }

        public final void setPrinting(boolean printing) {
            WholesaleState.setPrinting(printing);
        }

        public final void setLoaded(boolean loaded) {
            WholesaleState.setLoaded(loaded);
        }

        public final void setNeedRefresh(boolean needRefresh) {
            WholesaleState.setNeedRefresh(needRefresh);
        }

        public final void setOffline(boolean offline) {
            WholesaleState.setOffline(offline);
        }

        public final void setCustomer(WholesaleCustomer customer) {
            WholesaleState.setCustomer(customer);
        }

        public final void setLastSuppliers(WholesaleLastSupplier[] suppliers) {
            WholesaleState.setLastSuppliers(suppliers);
        }

        public final void setColumnCount(int count) {
            WholesaleState.setColumnCount(count);
        }

        public final void setSupplier(WholesaleSupplier supplier) {
            WholesaleState.setSupplier(supplier);
        }
    }

    public static final WholesalePurchaseReceipt getPurchaseReceipt() {
        return purchaseReceipt;
    }

    public static final void setPurchaseReceipt(WholesalePurchaseReceipt value) {
        purchaseReceipt = value;
    }

    public static final WholesaleReceipt getReceipt() {
        return receipt;
    }

    public static final void setReceipt(WholesaleReceipt value) {
        receipt = value;
    }

    public static final boolean isChecked() {
        return checked;
    }

    public static final void setChecked(boolean value) {
        checked = value;
    }

    public static final boolean isPrinting() {
        return printing;
    }

    public static final void setPrinting(boolean value) {
        printing = value;
    }

    public static final boolean isLoaded() {
        return loaded;
    }

    public static final void setLoaded(boolean value) {
        loaded = value;
    }

    public static final boolean isNeedRefresh() {
        return needRefresh;
    }

    public static final void setNeedRefresh(boolean value) {
        needRefresh = value;
    }

    static {
        // Both resource strings are read when the class is first used. The empty customer carries
        // the no-customer text as its fourth argument and the null text as its sixth, with 0 for
        // the long and int arguments and null for the rest.
        String noCustomer = AndroidUtil.getString(R.string.wholesale_no_customer);
        String nullStr = AndroidUtil.getString(R.string.wholesale_null_str);
        emptyCustomer = new WholesaleCustomer(null, null, null, noCustomer, null, nullStr, 0L, 0, null, null, null);
        columnCount = SettingsStore.getColumnCount();
    }

    public static final boolean isOffline() {
        return offline;
    }

    public static final void setOffline(boolean value) {
        offline = value;
    }

    public static final WholesaleCustomer getCustomer() {
        return customer;
    }

    /**
     * getCustomer never substitutes emptyCustomer for a stored null; callers that need the
     * placeholder must ask getEmptyCustomer.
     */
    public static final void setCustomer(WholesaleCustomer value) {
        customer = value;
    }

    public static final WholesaleCustomer getEmptyCustomer() {
        return emptyCustomer;
    }

    public static final WholesaleLastSupplier[] getLastSuppliers() {
        return lastSuppliers;
    }

    /**
     * The array is stored by reference, so later changes to the caller's array show through
     * getLastSuppliers.
     */
    public static final void setLastSuppliers(WholesaleLastSupplier[] value) {
        lastSuppliers = value;
    }

    public static final int getColumnCount() {
        return columnCount;
    }

    public static final void setColumnCount(int value) {
        columnCount = value;
    }

    public static final WholesaleSupplier getSupplier() {
        return supplier;
    }

    public static final void setSupplier(WholesaleSupplier value) {
        supplier = value;
    }
}
