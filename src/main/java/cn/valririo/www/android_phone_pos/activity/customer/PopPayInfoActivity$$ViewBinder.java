/*
 * Connects PopPayInfoActivity's annotated view fields and its click handler to the inflated layout
 * through ButterKnife. bind looks up each required view by id in the given source, casts it to the
 * field's declared type and stores it on the target. For the clickable views it also installs a
 * debouncing listener that forwards to target.onClick, so one handler switches on the view id.
 * unbind clears every stored field so the activity stops holding view references. bind must run
 * after the content view is set, because every lookup here is required.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class PopPayInfoActivity$$ViewBinder<T extends PopPayInfoActivity>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder,
                     final T target,
                     Object source) {

        // One local is reused for each lookup; each view is cast and stored before the next lookup
        // overwrites the variable.
        View view;
        // findRequiredView fails with an error naming this description if the id is absent from
        // the layout, so a wrong layout shows up at bind time rather than as a null field later.
        view = finder.findRequiredView(
                source,
                R.id.close_ib,
                "field 'closeIb' and method 'onClick'"
        );

        target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
        // DebouncingOnClickListener drops rapid repeat taps, so a quick double tap on a row is
        // handled once rather than opening its screen twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        view = finder.findRequiredView(
                source,
                R.id.pay_type_ll,
                "field 'payTypeLl' and method 'onClick'"
        );

        target.payTypeLl = finder.castView(view, R.id.pay_type_ll, "field 'payTypeLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        view = finder.findRequiredView(
                source,
                R.id.guider_ll,
                "field 'guiderLl' and method 'onClick'"
        );

        target.guiderLl = finder.castView(view, R.id.guider_ll, "field 'guiderLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        // The checkbox gets no listener here; the print row's click handler also toggles it.
        view = finder.findRequiredView(
                source,
                R.id.print_cb,
                "field 'printCb'"
        );

        target.printCb = finder.castView(view, R.id.print_cb, "field 'printCb'");

        view = finder.findRequiredView(
                source,
                R.id.ok_tv,
                "field 'okTv' and method 'onClick'"
        );

        target.okTv = finder.castView(view, R.id.ok_tv, "field 'okTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        view = finder.findRequiredView(
                source,
                R.id.pay_type_tv,
                "field 'payTypeTv'"
        );

        target.payTypeTv = finder.castView(view, R.id.pay_type_tv, "field 'payTypeTv'");

        view = finder.findRequiredView(
                source,
                R.id.guider_tv,
                "field 'guiderTv'"
        );

        target.guiderTv = finder.castView(view, R.id.guider_tv, "field 'guiderTv'");

        view = finder.findRequiredView(
                source,
                R.id.print_ll,
                "field 'printLl' and method 'onClick'"
        );

        target.printLl = finder.castView(view, R.id.print_ll, "field 'printLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        view = finder.findRequiredView(
                source,
                R.id.current_symbol_tv,
                "field 'current_symbol_tv'"
        );

        target.current_symbol_tv = finder.castView(view, R.id.current_symbol_tv, "field 'current_symbol_tv'");

        view = finder.findRequiredView(
                source,
                R.id.amount_tv,
                "field 'amount_tv'"
        );

        target.amount_tv = finder.castView(view, R.id.amount_tv, "field 'amount_tv'");
    }

    /**
     * Only the fields are cleared; the click listeners set in bind stay attached to the views.
     */
    @Override
    public void unbind(T target) {
        target.closeIb = null;
        target.payTypeLl = null;
        target.guiderLl = null;
        target.printCb = null;
        target.okTv = null;
        target.payTypeTv = null;
        target.guiderTv = null;
        target.printLl = null;
        target.current_symbol_tv = null;
        target.amount_tv = null;
    }
}
