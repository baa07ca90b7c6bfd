/*
 * Connects the label printing screen's layout to the activity's fields. Each bind call looks up
 * nine views by id and stores them in the activity. It also hooks five buttons to the activity's
 * single onClick handler, which tells them apart by view id. unbind sets the same nine fields back
 * to null, so the activity must not touch those views after it runs.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class LabelPrintingActivity$$ViewBinder<T extends LabelPrintingActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws an exception naming the field when the id is missing from the
        // layout, so a renamed or removed view breaks binding at once instead of leaving a null
        // field.
        view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.product_ls, "field 'productLs'");
        target.productLs = finder.castView(view, R.id.product_ls, "field 'productLs'");
        view = finder.findRequiredView(source, R.id.product_count_tv, "field 'productCountTv'");
        target.productCountTv = finder.castView(view, R.id.product_count_tv, "field 'productCountTv'");
        // The same view is both stored and given a listener, and the description names both uses
        // so that a lookup failure reports each of them.
        view = finder.findRequiredView(source, R.id.print_btn, "field 'printBtn' and method 'onClick'");
        target.printBtn = finder.castView(view, R.id.print_btn, "field 'printBtn'");
        // DebouncingOnClickListener drops further clicks until the first one has been handled on
        // the main thread, so a fast double tap starts or pauses printing only once.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0
            ) {
                target.onClick(p0);
            }
        });
        // Pause, continue, cancel and complete are wired exactly like the print button, and all of
        // them feed the same onClick, which switches on the view id.
        view = finder.findRequiredView(source, R.id.pause_btn, "field 'pauseBtn' and method 'onClick'");
        target.pauseBtn = finder.castView(view, R.id.pause_btn, "field 'pauseBtn'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0
            ) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.go_on_btn, "field 'goOnBtn' and method 'onClick'");
        target.goOnBtn = finder.castView(view, R.id.go_on_btn, "field 'goOnBtn'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0
            ) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0
            ) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.complete_btn, "field 'completeBtn' and method 'onClick'");
        target.completeBtn = finder.castView(view, R.id.complete_btn, "field 'completeBtn'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0
            ) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the fields are cleared; the click listeners set in bind stay attached to the views.
        target.leftIv = null;
        target.titleTv = null;
        target.productLs = null;
        target.productCountTv = null;
        target.printBtn = null;
        target.pauseBtn = null;
        target.goOnBtn = null;
        target.cancelBtn = null;
        target.completeBtn = null;
    }
}
