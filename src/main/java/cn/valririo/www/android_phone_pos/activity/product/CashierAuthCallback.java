package cn.valririo.www.android_phone_pos.activity.product;

import cn.valririo.www.android_phone_pos.activity.comm.CashierAuthDialog;
import cn.valririo.www.vo.SdkCashier;

/**
 * Cashier-auth callback for the barcode-not-found product-add flow.
 * 收银员权限验证回调
 * <p>
 * One class serves both barcode-not-found callers: the flow list screen (owner, opens product
 * creation) and the transfer scan search (handler, shows the barcode). The dialog calls every
 * success method, so each acts only for the caller it was built with.
 */
class CashierAuthCallback implements CashierAuthDialog.AuthCallback {
    final BarcodeNotFoundCallback owner;
    final BarcodeNotFoundHandler handler;

    CashierAuthCallback(BarcodeNotFoundCallback owner) {
        this.owner = owner;
        this.handler = null;
    }

    CashierAuthCallback(BarcodeNotFoundHandler handler) {
        this.owner = null;
        this.handler = handler;
    }

    @Override
    public void onCashierVerified(SdkCashier cashier) {
        if (owner == null) {
            return;
        }
        // The verified cashier is not used; only the stored barcode is passed on.
        owner.activity.openProductCreate(owner.barcode);
    }

    @Override
    public void onAuthorized(SdkCashier authCashier) {
        if (handler == null) {
            return;
        }
        handler.activity.openProductAdd(handler.barcode);
    }

    @Override
    public void onCancel() {}
}
