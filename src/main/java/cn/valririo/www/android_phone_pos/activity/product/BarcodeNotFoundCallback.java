/*
 * Reacts to the barcode-not-found dialog by opening product creation for the scanned barcode, or
 * shows a cashier authorization dialog first when the logged-in cashier lacks the permission.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;

import cn.valririo.www.android_phone_pos.activity.comm.CashierAuthDialog;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.app.RamState;

/**
 * Barcode-not-found warning dialog callback: opens product creation for the barcode,
 * asking for cashier authorization first when the logged-in cashier lacks it.
 */
class BarcodeNotFoundCallback implements BaseDialogFragment.DialogListener {
    /**
     * Kept package-visible so CashierAuthCallback can read the activity and barcode after
     * authorization.
     */
    final FlowListNewActivity activity;
    final String barcode;

    BarcodeNotFoundCallback(FlowListNewActivity activity, String barcode) {
        this.activity = activity;
        this.barcode = barcode;
    }

    @Override
    public void onResult(Intent data) {
        if (RamState.cashierData.getLoginCashier().hasAuth(1393235727077015344L)) {
            activity.openProductCreate(barcode);
        } else {
            // The dialog checks the same permission id tested above.
            CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(1393235727077015344L);
            // Passing this routes a verified cashier to the same product creation call.
            cashierAuthDialog.setAuthCallback(new CashierAuthCallback(this));
            cashierAuthDialog.showFromActivity(activity);
        }
    }

    @Override
    public void onOpened() {}

    @Override
    public void onCancelled() {}
}
