package cn.valririo.www.android_phone_pos.activity.product;

import cn.valririo.www.android_phone_pos.activity.comm.CashierAuthDialog;
import cn.valririo.www.vo.SdkCashier;

/**
 * 收银员权限验证回调
 */
class CashierAuthCallback implements CashierAuthDialog.AuthCallback {
    final BarcodeNotFoundHandler handler;

    CashierAuthCallback(BarcodeNotFoundHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onAuthorized(SdkCashier authCashier) {
        handler.activity.showText(handler.barcode);
    }

    @Override
    public void onCancel() {

    }
}
