package cn.valririo.www.android_phone_pos.activity.checkout;

import android.os.Bundle;

/**
 * 购物车 / 结算页（零售主界面的“结算”，request 15 / 28）。It is the cart of
 * {@link PopQuickShoppingCarListActivity} — group products, clear, hang, checkout — with one
 * addition: started with "hangCheckout" (a hung receipt being settled, or a locked sale), it goes
 * straight on to the checkout target. RESULT_OK or 1 tells the sale screen to reset.
 */
public class ShoppingCarActivity extends PopQuickShoppingCarListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null && getIntent().getBooleanExtra("hangCheckout", false)) {
            openHangIfNotEmpty();
        }
    }
}
