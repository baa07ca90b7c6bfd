package cn.valririo.www.android_phone_pos.activity.checkout;

/**
 * 购物车列表弹窗（主界面的“购物车”入口，request 91）。It is the same cart popup as the quick
 * variant — group products, clear, hang and checkout — reached from the sale screen; the caller
 * restarts the sale when it comes back with RESULT_OK or 1.
 */
public class PopShoppingCarListActivity extends PopQuickShoppingCarListActivity {
}
