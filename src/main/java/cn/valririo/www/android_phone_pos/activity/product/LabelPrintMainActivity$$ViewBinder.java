/*
 * Binds the label-print menu screen by finding each view by resource id in the source. It stores
 * the title bar views, the stock-flow, modify-date and collect-product rows, and the
 * collect-product divider in the activity's fields. Taps on those three rows and on the
 * product-print row go to the activity's single onClick through ButterKnife's debouncing listener.
 * The product-print row is wired only for clicks and kept in no field, and a layout missing any of
 * these ids fails when binding.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class LabelPrintMainActivity$$ViewBinder<T extends LabelPrintMainActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.leftIv = finder.castView((View) finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'"), R.id.left_iv, "field 'leftIv'");
        target.titleTv = finder.castView((View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        target.rightIv = finder.castView((View) finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'"), R.id.right_iv, "field 'rightIv'");
        // One lookup serves both the field and the click listener, and the description string
        // names both uses for the error message.
        View view = (View) finder.findRequiredView(source, R.id.stock_flow_print_ll, "field 'stockFlowPrintLl' and method 'onClick'");
        target.stockFlowPrintLl = finder.castView(view, R.id.stock_flow_print_ll, "field 'stockFlowPrintLl'");
        ((View) view).setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.modify_date_print_ll, "field 'modifyDatePrintLl' and method 'onClick'");
        target.modifyDatePrintLl = finder.castView(view, R.id.modify_date_print_ll, "field 'modifyDatePrintLl'");
        ((View) view).setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.collect_product_ll, "field 'collectProductLl' and method 'onClick'");
        target.collectProductLl = finder.castView(view, R.id.collect_product_ll, "field 'collectProductLl'");
        ((View) view).setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The divider is stored as a plain View with no cast, since the activity only changes its
        // visibility.
        target.collectProductDv = (View) finder.findRequiredView(source, R.id.collect_product_dv, "field 'collectProductDv'");
        ((View) finder.findRequiredView(source, R.id.product_print_ll, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Clears the seven view fields; the click listeners set in bind stay on their views.
     */
    @Override
    public void unbind(T target) {
        target.leftIv = null;
        target.titleTv = null;
        target.rightIv = null;
        target.stockFlowPrintLl = null;
        target.modifyDatePrintLl = null;
        target.collectProductLl = null;
        target.collectProductDv = null;
    }
}
