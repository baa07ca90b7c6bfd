/*
 * Continues the add-product path once a cashier passes the authorization dialog: on verification
 * it opens the product-add screen for the barcode held by ProductNotFoundCallback, and cancelling
 * does nothing.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import cn.valririo.www.android_phone_pos.activity.comm.CashierAuthDialog;
import cn.valririo.www.vo.SdkCashier;

class CashierCallback implements CashierAuthDialog.AuthCallback {
    final ProductNotFoundCallback authCallback;

    CashierCallback(ProductNotFoundCallback authCallback) {
        this.authCallback = authCallback;
    }

    @Override
    public void onCashierVerified(SdkCashier sdkCashier) {
        authCallback.keyboardInput.activity.openProductAdd(authCallback.barcode);
    }

    @Override
    public void onCancel() {

    }
}
