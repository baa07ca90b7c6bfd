/*
 * After authorization, stores the authorizing cashier's price limit on the activity and closes it
 * with RESULT_OK, without re-running the keyboard check. Cancelling does nothing, so the discount
 * screen stays open.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.app.Activity;

import cn.valririo.www.android_phone_pos.activity.comm.CashierAuthDialog;
import cn.valririo.www.vo.SdkCashier;

class ManagerPriceCallback implements CashierAuthDialog.AuthCallback {
    DiscountKeyboardListener listener;

    public ManagerPriceCallback(DiscountKeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAuthorized(SdkCashier cashier) {
        listener.activity.lowestPrice = cashier.getLowestPrice();
        listener.activity.setResult(Activity.RESULT_OK);
        listener.activity.finish();
    }

    @Override
    public void onCancel() {

    }

}
