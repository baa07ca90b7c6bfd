package cn.valririo.www.android_phone_pos.activity.product;

import cn.valririo.www.android_phone_pos.activity.comm.CashierAuthDialog;
import cn.valririo.www.vo.SdkCashier;

/**
 * Cashier-auth callback for the barcode-not-found product-add flow.
 */
class CashierAuthCallback implements CashierAuthDialog.AuthCallback {
    final BarcodeNotFoundCallback owner;

    CashierAuthCallback(BarcodeNotFoundCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onCashierVerified(SdkCashier cashier) {
        // The verified cashier is not used; only the stored barcode is passed on.
        owner.activity.openProductCreate(owner.barcode);
    }

    @Override
    public void onCancel() {}
}
