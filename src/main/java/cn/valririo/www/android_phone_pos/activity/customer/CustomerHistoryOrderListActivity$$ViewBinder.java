/*
 * Copies the five views that CustomerHistoryOrderListActivity marks with @Bind into its fields,
 * and clears them again. bind looks up each id in the given source and casts it to the field's
 * type. unbind sets the same fields back to null.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class CustomerHistoryOrderListActivity$$ViewBinder<T extends CustomerHistoryOrderListActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView fails when the id is missing from the layout, and the quoted field name
        // goes into that error.
        target.titleTv = finder.castView(finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        target.titleBar = finder.castView(finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'"), R.id.title_bar, "field 'titleBar'");
        target.orderLs = finder.castView(finder.findRequiredView(source, R.id.order_ls, "field 'orderLs'"), R.id.order_ls, "field 'orderLs'");
        target.nullLl = finder.castView(finder.findRequiredView(source, R.id.null_ll, "field 'nullLl'"), R.id.null_ll, "field 'nullLl'");
        target.swipePfl = finder.castView(finder.findRequiredView(source, R.id.swipe_pfl, "field 'swipePfl'"), R.id.swipe_pfl, "field 'swipePfl'");
    }

    @Override
    public void unbind(T target) {
        // Nulling the fields drops the activity's references to the views once the layout is gone.
        target.titleTv = null;
        target.titleBar = null;
        target.orderLs = null;
        target.nullLl = null;
        target.swipePfl = null;
    }
}
