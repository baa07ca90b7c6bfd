/*
 * Binds the activity's views by id: it finds and casts four of them into the target's fields,
 * forwards clicks on sync_tv to the target's onclick, and clears those four fields again in
 * unbind.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class FlowSyncListActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.product.FlowSyncListActivity>
implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is absent from the layout, and the description string
        // names the field in that error.
        view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
        view = finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
        target.titleBar = finder.castView(view, R.id.title_bar, "field 'titleBar'");
        view = finder.findRequiredView(source, R.id.order_ls, "field 'orderLs'");
        target.orderLs = finder.castView(view, R.id.order_ls, "field 'orderLs'");
        view = finder.findRequiredView(source, R.id.null_ll, "field 'nullLl'");
        target.nullLl = finder.castView(view, R.id.null_ll, "field 'nullLl'");
        // sync_tv is only given a listener and is not stored in a field, so unbind has nothing to
        // clear for it.
        view = finder.findRequiredView(source, R.id.sync_tv, "method 'onclick'");
        // DebouncingOnClickListener lets a burst of quick taps reach onclick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onclick(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Nulling the fields drops the target's references to the views; the click listener set in
        // bind stays on its view.
        target.leftIv = null;
        target.titleBar = null;
        target.orderLs = null;
        target.nullLl = null;
    }
}
