/*
 * Handles the confirm button of the barcode-not-found warning. If the logged-in cashier holds the
 * checked permission, it opens the product-add screen for that barcode. Otherwise it shows a
 * cashier authorization dialog, and that dialog's callback receives this handler. Opening and
 * cancelling do nothing.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;

import cn.valririo.www.android_phone_pos.activity.comm.CashierAuthDialog;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.app.RamState;
import cn.valririo.www.vo.SdkCashier;

/**
 * 提示商品找不到Dialog的事件回调
 */
class BarcodeNotFoundHandler implements BaseDialogFragment.DialogListener {
    final FlowTransferScanSearchActivity activity;
    final String barcode;

    BarcodeNotFoundHandler(FlowTransferScanSearchActivity activity, String barcode) {
        this.activity = activity;
        this.barcode = barcode;
    }

    @Override
    public void onResult(Intent data) {
        SdkCashier loginCashier = RamState.cashierData.getLoginCashier();
        // The same permission id is checked here and requested from the authorization dialog.
        if (loginCashier.hasAuth(1393235727077015344L)) {
            activity.openProductAdd(barcode);
        } else {
            CashierAuthDialog authDialog = CashierAuthDialog.newInstanceWithAuth(1393235727077015344L);
            authDialog.setCallback(new CashierAuthCallback(this));
            authDialog.showFromActivity(activity);
        }
    }

    @Override
    public void onOpened() {

    }

    @Override
    public void onCancelled() {

    }
}
