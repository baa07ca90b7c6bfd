/*
 * Handles the OK button of the barcode-not-found dialog by opening the product-add screen for that
 * barcode. If the logged-in cashier lacks the needed auth, it first shows a CashierAuthDialog for
 * the same auth, and CashierCallback opens the add screen once a cashier is verified. Skip and
 * cancel do nothing here.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;

import cn.valririo.www.android_phone_pos.activity.comm.CashierAuthDialog;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.app.RamState;

class ProductNotFoundCallback implements BaseDialogFragment.DialogListener {
    final KeyboardInputListener keyboardInput;
    final String barcode;

    ProductNotFoundCallback(KeyboardInputListener keyboardInput, String barcode) {
        this.keyboardInput = keyboardInput;
        this.barcode = barcode;
    }

    @Override
    public void onResult(Intent data) {
        // The same auth id is checked here and requested from the dialog, so both paths are gated
        // by one permission.
        if (RamState.cashierData.getLoginCashier().hasAuth(1393235727077015344L)) {
            keyboardInput.activity.openProductAdd(barcode);
        } else {
            CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(1393235727077015344L);
            cashierAuthDialog.setAuthCallback(new CashierCallback(this));
            cashierAuthDialog.showFromActivity(keyboardInput.activity);
        }
    }

    @Override
    public void onOpened() {

    }

    @Override
    public void onCancelled() {

    }
}
