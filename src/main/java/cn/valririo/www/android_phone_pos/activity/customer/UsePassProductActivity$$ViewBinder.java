/*
 * Connects the pass-product screen's annotated fields and click handler to views found by id in
 * the given source. bind looks each view up as required and casts it into the matching target
 * field. It puts a debouncing click listener on the guider row, the print row and the close
 * button, and all three forward to target.onClick. unbind clears only the eight view fields; the
 * listeners stay on the views.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class UsePassProductActivity$$ViewBinder<T extends UsePassProductActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // findRequiredView throws when the id is absent and uses the quoted description in its
        // message, so a layout missing one of these ids fails at bind time rather than later with
        // a null field.
        view = (View) finder.findRequiredView(source, R.id.use_time_tv, "field 'useTimeTv'");
        target.useTimeTv = finder.castView(view, R.id.use_time_tv, "field 'useTimeTv'");
        view = (View) finder.findRequiredView(source, R.id.guider_tv, "field 'guiderTv'");
        target.guiderTv = finder.castView(view, R.id.guider_tv, "field 'guiderTv'");
        view = (View) finder.findRequiredView(source, R.id.guider_ll, "field 'guiderLl' and method 'onClick'");
        target.guiderLl = finder.castView(view, R.id.guider_ll, "field 'guiderLl'");
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
        // reaches target.onClick once. The tapped view is passed on so onClick can switch on its
        // id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.print_cb, "field 'printCb'");
        target.printCb = finder.castView(view, R.id.print_cb, "field 'printCb'");
        view = (View) finder.findRequiredView(source, R.id.print_ll, "field 'printLl' and method 'onClick'");
        target.printLl = finder.castView(view, R.id.print_ll, "field 'printLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'");
        target.keyboardFl = finder.castView(view, R.id.keyboard_fl, "field 'keyboardFl'");
        view = (View) finder.findRequiredView(source, R.id.root_ll, "field 'rootLl'");
        target.rootLl = finder.castView(view, R.id.root_ll, "field 'rootLl'");
        view = (View) finder.findRequiredView(source, R.id.pass_product_name_tv, "field 'passProductNameTv'");
        target.passProductNameTv = finder.castView(view, R.id.pass_product_name_tv, "field 'passProductNameTv'");
        // The close button gets only a click listener and no field, which is why unbind has
        // nothing to clear for it.
        view = (View) finder.findRequiredView(source, R.id.close_ib, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // After unbind the target holds no views, so the activity must not touch these fields
        // again.
        target.useTimeTv = null;
        target.guiderTv = null;
        target.guiderLl = null;
        target.printCb = null;
        target.printLl = null;
        target.keyboardFl = null;
        target.rootLl = null;
        target.passProductNameTv = null;
    }
}
