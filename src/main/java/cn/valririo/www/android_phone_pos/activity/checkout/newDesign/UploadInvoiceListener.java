/*
 * Shared stateless listener that copies the invoice-upload checkbox state into
 * RamState.syncEnabled on every toggle.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import android.widget.CompoundButton;

import cn.valririo.www.app.RamState;

final class UploadInvoiceListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * One instance serves every registration.
     */
    public static final UploadInvoiceListener instance = new UploadInvoiceListener();

    @Override
    public final void   onCheckedChanged( CompoundButton    compoundButton,  boolean    isChecked) {
        RamState.syncEnabled = isChecked;
    }
}
