/*
 * Binds the take-out order screen's views to its fields and sends its taps to it. bind looks up
 * each required view in the source by id and casts it into the matching field of the target. For
 * the select, scan and setting views, it also installs a debouncing click listener that calls
 * target.onClick. unbind clears the six fields that bind set. The setting view is never stored in
 * a field, so unbind has nothing to clear for it.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class TakeOutActivity$$ViewBinder<T extends TakeOutActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        // findRequiredView fails when the id is missing from the layout, and the description
        // string names the field in that failure. castView then casts the view to the field's
        // declared type.
        target.selectResultLl = finder.castView((View) finder.findRequiredView(source, R.id.select_result_ll, "field 'selectResultLl'"), R.id.select_result_ll, "field 'selectResultLl'");
        target.selectResultTv = finder.castView((View) finder.findRequiredView(source, R.id.select_result_tv, "field 'selectResultTv'"), R.id.select_result_tv, "field 'selectResultTv'");
        target.ordersRecyclerView = finder.castView((View) finder.findRequiredView(source, R.id.orders_recyclerview, "field 'ordersRecyclerView'"), R.id.orders_recyclerview, "field 'ordersRecyclerView'");
        target.orderNullRl = finder.castView((View) finder.findRequiredView(source, R.id.order_null_rl, "field 'orderNullRl'"), R.id.order_null_rl, "field 'orderNullRl'");
        View view;
        // A single lookup serves both the field and the click listener, so the local view variable
        // is reused for each clickable view.
        view = (View) finder.findRequiredView(source, R.id.right_tv_select, "field 'selectIv' and method 'onClick'");
        target.selectIv = finder.castView(view, R.id.right_tv_select, "field 'selectIv'");
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
        // reaches onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.right_iv_scan, "field 'rightIvScan' and method 'onClick'");
        target.rightIvScan = finder.castView(view, R.id.right_iv_scan, "field 'rightIvScan'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        // The setting view is only wired for clicks, and no field of the target holds it.
        view = (View) finder.findRequiredView(source, R.id.right_tv_setting, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only field references are cleared here; the click listeners set in bind stay attached to
        // the views.
        target.selectResultLl = null;
        target.selectResultTv = null;
        target.ordersRecyclerView = null;
        target.orderNullRl = null;
        target.selectIv = null;
        target.rightIvScan = null;
    }
}
