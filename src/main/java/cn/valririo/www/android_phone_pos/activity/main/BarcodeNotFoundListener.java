package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;

import app.common.util.ActivityNavigator;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;

/**
 * The sale screen's "no product with this barcode" dialog: its OK button ("add product") opens the
 * product-add screen for the scanned barcode; skip or close leaves the sale as it is.
 */
class BarcodeNotFoundListener implements BaseDialogFragment.DialogListener {

    private final BarcodeSearchRunnable search;

    BarcodeNotFoundListener(BarcodeSearchRunnable search) {
        this.search = search;
    }

    @Override
    public void onOpened() {
    }

    @Override
    public void onResult(Intent data) {
        ActivityNavigator.openProductAdd(search.activity, search.barcode);
    }

    @Override
    public void onCancelled() {
    }
}
