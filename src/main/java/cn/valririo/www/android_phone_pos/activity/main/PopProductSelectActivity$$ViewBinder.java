/*
 * Binds three views from the activity's layout onto its fields and wires the cancel button to the
 * activity's onClick; unbind clears those fields again. Each lookup uses findRequiredView, so a
 * missing view id fails binding and the quoted field name appears in that error.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class PopProductSelectActivity$$ViewBinder<T extends PopProductSelectActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.barcode_tv, "field 'barcodeTv'");
        target.barcodeTv = finder.castView(view, R.id.barcode_tv, "field 'barcodeTv'");
        view = finder.findRequiredView(source, R.id.data_ls, "field 'ls'");
        target.ls = finder.castView(view, R.id.data_ls, "field 'ls'");
        view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        // The debouncing listener drops extra taps that arrive in the same frame, so the cancel
        // handler runs once per burst of clicks.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View clicked
            ) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Nulling the fields lets the views be released once the activity is gone.
        target.barcodeTv = null;
        target.ls = null;
        target.cancelBtn = null;
    }
}
