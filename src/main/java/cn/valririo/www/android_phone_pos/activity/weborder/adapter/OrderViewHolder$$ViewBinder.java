/*
 * Connects the nine view fields of OrderViewHolder to the views of an order row and later clears
 * them. bind looks up each view by its resource id in the given source and casts it to the type of
 * the field it fills. unbind sets the same nine fields back to null, so the holder no longer keeps
 * those views.
 */
package cn.valririo.www.android_phone_pos.activity.weborder.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class OrderViewHolder$$ViewBinder<T extends OrderViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Each lookup uses findRequiredView, so a layout missing any of the nine ids fails during
        // bind instead of leaving a field null. The quoted field name is passed only to describe
        // which field failed.
        View view;
        view = (View) finder.findRequiredView(source, R.id.order_item_source_ll, "field 'orderItemSourceLl'");
        target.orderItemSourceLl = finder.castView(view, R.id.order_item_source_ll, "field 'orderItemSourceLl'");
        view = (View) finder.findRequiredView(source, R.id.order_item_source_tv, "field 'orderItemSourceTv'");
        target.orderItemSourceTv = finder.castView(view, R.id.order_item_source_tv, "field 'orderItemSourceTv'");
        view = (View) finder.findRequiredView(source, R.id.order_item_source_num, "field 'orderItemSourceNum'");
        target.orderItemSourceNum = finder.castView(view, R.id.order_item_source_num, "field 'orderItemSourceNum'");
        // The id order_state_tv fills the field orderItemStateTv. The names differ, and the quoted
        // string names the field rather than the id.
        view = (View) finder.findRequiredView(source, R.id.order_state_tv, "field 'orderItemStateTv'");
        target.orderItemStateTv = finder.castView(view, R.id.order_state_tv, "field 'orderItemStateTv'");
        view = (View) finder.findRequiredView(source, R.id.customer_phone_tv, "field 'customerPhoneTv'");
        target.customerPhoneTv = finder.castView(view, R.id.customer_phone_tv, "field 'customerPhoneTv'");
        view = (View) finder.findRequiredView(source, R.id.customer_delivery_time, "field 'customerDeliveryTime'");
        target.customerDeliveryTime = finder.castView(view, R.id.customer_delivery_time, "field 'customerDeliveryTime'");
        view = (View) finder.findRequiredView(source, R.id.order_datetime_tv, "field 'orderDatetimeTv'");
        target.orderDatetimeTv = finder.castView(view, R.id.order_datetime_tv, "field 'orderDatetimeTv'");
        view = (View) finder.findRequiredView(source, R.id.customer_address_tv, "field 'customerAddressTv'");
        target.customerAddressTv = finder.castView(view, R.id.customer_address_tv, "field 'customerAddressTv'");
        view = (View) finder.findRequiredView(source, R.id.order_total_amount_tv, "field 'orderTotalAmountTv'");
        target.orderTotalAmountTv = finder.castView(view, R.id.order_total_amount_tv, "field 'orderTotalAmountTv'");
    }

    /**
     * Clears exactly the fields that bind set. After this call, any use of those views in
     * OrderViewHolder would meet null until bind runs again.
     */
    @Override
    public void unbind(T target) {
        target.orderItemSourceLl = null;
        target.orderItemSourceTv = null;
        target.orderItemSourceNum = null;
        target.orderItemStateTv = null;
        target.customerPhoneTv = null;
        target.customerDeliveryTime = null;
        target.orderDatetimeTv = null;
        target.customerAddressTv = null;
        target.orderTotalAmountTv = null;
    }
}
