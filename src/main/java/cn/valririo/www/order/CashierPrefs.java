package cn.valririo.www.order;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.NumberUtils;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;

/**
 * Small per-cashier choices kept between screens: the last remark entered for a stock flow, and
 * the check of a quantity typed on the stock screens.
 */
public final class CashierPrefs {

    private static final String PREFS = "cashier_prefs";
    private static final String KEY_LAST_REMARK = "lastRemark";

    private CashierPrefs() {
    }

    private static SharedPreferences prefs() {
        return ManagerApp.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The last stock-flow remark saved with setLastRemark, or null when none was saved. */
    public static String getLastRemark() {
        return prefs().getString(KEY_LAST_REMARK, null);
    }

    public static void setLastRemark(String remark) {
        prefs().edit().putString(KEY_LAST_REMARK, remark).apply();
    }

    /**
     * True when qty can be taken for product: it is given, not negative and below
     * NumberUtils.MAX_SALE_QTY. Otherwise the cashier is told the quantity is wrong and false
     * comes back.
     */
    public static boolean checkQty(BigDecimal qty, SdkProduct product) {
        boolean ok = qty != null
                && qty.signum() >= 0
                && qty.compareTo(NumberUtils.MAX_SALE_QTY) < 0;
        if (!ok) {
            ManagerApp.getInstance().showToastRes(R.string.input_qty_error);
        }
        return ok;
    }
}
