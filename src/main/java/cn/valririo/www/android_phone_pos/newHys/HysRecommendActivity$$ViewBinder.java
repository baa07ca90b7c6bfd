/*
 * Binds the views of HysRecommendActivity to its fields and routes clicks on close_tv and
 * choose_tv to target.onClick. bind must run after the activity's layout is set, because every
 * lookup is made on the source view tree. unbind clears the same fourteen fields that bind sets.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * Implements ButterKnife's ViewBinder for any HysRecommendActivity subtype; ButterKnife.bind(this)
 * in the activity's onCreate reaches bind.
 */
public class HysRecommendActivity$$ViewBinder<T extends HysRecommendActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws, with the description string in its message, when the id is not
        // in the layout. Every id below must therefore exist in the layout inflated before
        // binding.
        view = finder.findRequiredView(source, R.id.close_tv, "field 'close_tv' and method 'onClick'");
        target.close_tv = finder.castView(view, R.id.close_tv, "field 'close_tv'");
        // DebouncingOnClickListener drops clicks that arrive right after one it has just passed
        // on, so a quick double tap on close or choose triggers onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The views from here on are only assigned to fields; any click or check handling for them
        // is attached later by the activity itself.
        target.amountTv = finder.castView(finder.findRequiredView(source, R.id.tv_total_amount, "field 'amountTv'"), R.id.tv_total_amount, "field 'amountTv'");
        view = finder.findRequiredView(source, R.id.choose_tv, "field 'chooseTv' and method 'onClick'");
        target.chooseTv = finder.castView(view, R.id.choose_tv, "field 'chooseTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tvDelivery = finder.castView(finder.findRequiredView(source, R.id.tv_delivery, "field 'tvDelivery'"), R.id.tv_delivery, "field 'tvDelivery'");
        target.llDelivery = finder.castView(finder.findRequiredView(source, R.id.ll_delivery, "field 'llDelivery'"), R.id.ll_delivery, "field 'llDelivery'");
        target.deliveryTypeCb = finder.castView(finder.findRequiredView(source, R.id.cb_delivery_type, "field 'deliveryTypeCb'"), R.id.cb_delivery_type, "field 'deliveryTypeCb'");
        target.recommendRv = finder.castView(finder.findRequiredView(source, R.id.recommend_rv, "field 'recommendRv'"), R.id.recommend_rv, "field 'recommendRv'");
        target.deliveryLeftTv = finder.castView(finder.findRequiredView(source, R.id.tv_delivery_type_left, "field 'deliveryLeftTv'"), R.id.tv_delivery_type_left, "field 'deliveryLeftTv'");
        target.deliveryRightTv = finder.castView(finder.findRequiredView(source, R.id.tv_delivery_type_right, "field 'deliveryRightTv'"), R.id.tv_delivery_type_right, "field 'deliveryRightTv'");
        target.recommendTv = finder.castView(finder.findRequiredView(source, R.id.tv_recommend, "field 'recommendTv'"), R.id.tv_recommend, "field 'recommendTv'");
        target.takeOutCost = finder.castView(finder.findRequiredView(source, R.id.tv_takeout_cost, "field 'takeOutCost'"), R.id.tv_takeout_cost, "field 'takeOutCost'");
        target.llRecommend = finder.castView(finder.findRequiredView(source, R.id.ll_recommend, "field 'llRecommend'"), R.id.ll_recommend, "field 'llRecommend'");
        target.llDinner = finder.castView(finder.findRequiredView(source, R.id.ll_dinner, "field 'llDinner'"), R.id.ll_dinner, "field 'llDinner'");
        target.deliveryFl = finder.castView(finder.findRequiredView(source, R.id.delivery_fl, "field 'deliveryFl'"), R.id.delivery_fl, "field 'deliveryFl'");
    }

    @Override
    public void unbind(T target) {
        // Only the field references are nulled; the click listeners set in bind stay attached to
        // the views.
        target.close_tv = null;
        target.amountTv = null;
        target.chooseTv = null;
        target.tvDelivery = null;
        target.llDelivery = null;
        target.deliveryTypeCb = null;
        target.recommendRv = null;
        target.deliveryLeftTv = null;
        target.deliveryRightTv = null;
        target.recommendTv = null;
        target.takeOutCost = null;
        target.llRecommend = null;
        target.llDinner = null;
        target.deliveryFl = null;
    }
}
