/*
 * After authorization, adopts the authorizing cashier's discount floor and re-runs the keyboard
 * check: it commits if the new floor allows, prompts again if not, and passes on a null floor.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import cn.valririo.www.android_phone_pos.activity.comm.CashierAuthDialog;
import cn.valririo.www.vo.SdkCashier;

class ManagerDiscountCallback implements CashierAuthDialog.AuthCallback {
    DiscountKeyboardListener listener;

    public ManagerDiscountCallback(DiscountKeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAuthorized(SdkCashier cashier) {
        listener.activity.lowestDiscount = cashier.getLowestDiscount();
        listener.onKeyAction("OK");
    }

    @Override
    public void onCancel() {

    }
}
