/*
 * Binds PopHysPayQrcodeActivity's six view fields by layout id through findRequiredView and
 * castView, and sends clicks on the customer-pay and cancel views to the activity's onViewClicked;
 * unbind nulls the same six fields.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import com.journeyapps.barcodescanner.CompoundBarcodeView;

public class PopHysPayQrcodeActivity$$ViewBinder<T extends PopHysPayQrcodeActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each view is looked up as required and then cast to the field's declared type; the
        // description string is used only in the error message when the lookup or cast fails.
        view = finder.findRequiredView(source, R.id.payment_gv, "field 'paymentGv'");
        target.paymentGv = finder.castView(view, R.id.payment_gv, "field 'paymentGv'");
        view = finder.findRequiredView(source, R.id.barcode_v, "field 'barcodeV'");
        target.barcodeV = finder.castView(view, R.id.barcode_v, "field 'barcodeV'");
        view = finder.findRequiredView(source, R.id.hint_tv, "field 'hintTv'");
        target.hintTv = finder.castView(view, R.id.hint_tv, "field 'hintTv'");
        view = finder.findRequiredView(source, R.id.customer_pay_tv, "field 'customerPayTv' and method 'onViewClicked'");
        target.customerPayTv = finder.castView(view, R.id.customer_pay_tv, "field 'customerPayTv'");
        // The debouncing listener ignores further clicks until the current one has been handled,
        // so a double tap cannot open two customer searches or two close dialogs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.cancel_tv, "field 'cancelTv' and method 'onViewClicked'");
        target.cancelTv = finder.castView(view, R.id.cancel_tv, "field 'cancelTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.input_et, "field 'inputEt'");
        target.inputEt = finder.castView(view, R.id.input_et, "field 'inputEt'");
    }

    /**
     * Only the fields are cleared; the click listeners stay attached to the views themselves.
     */
    @Override
    public void unbind(T target) {
        target.paymentGv = null;
        target.barcodeV = null;
        target.hintTv = null;
        target.customerPayTv = null;
        target.cancelTv = null;
        target.inputEt = null;
    }
}
