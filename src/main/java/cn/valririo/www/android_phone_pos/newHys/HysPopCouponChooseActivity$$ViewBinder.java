/*
 * Connects the activity's view fields to views in its layout and wires the close and manual-input
 * buttons to onViewClicked, and unbind clears those same fields. bind looks up each view by
 * resource id as a required view and casts it to the field's type. The quoted string passed with
 * each lookup names the field, and the method where there is one, for error messages.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * The type parameter lets the same binder serve the activity or any subclass of it.
 */
public class HysPopCouponChooseActivity$$ViewBinder<T extends HysPopCouponChooseActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.couponQrLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.coupon_qr_ll, "field 'couponQrLl'"), R.id.coupon_qr_ll, "field 'couponQrLl'");
        // Kept in a local because the same view both fills closeIv and receives the click
        // listener.
        View view1 = (View) finder.findRequiredView(source, R.id.close_iv, "field 'closeIv' and method 'onViewClicked'");
        target.closeIv = (ImageView) finder.castView(view1, R.id.close_iv, "field 'closeIv'");
        // DebouncingOnClickListener filters rapid repeat clicks before doClick forwards the view
        // to the activity, which tells the two buttons apart by view id.
        view1.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.titleTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        target.couponRv = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.coupon_rv, "field 'couponRv'"), R.id.coupon_rv, "field 'couponRv'");
        target.includeLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.include_ll, "field 'includeLl'"), R.id.include_ll, "field 'includeLl'");
        target.edCoupon = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.ed_coupon, "field 'edCoupon'"), R.id.ed_coupon, "field 'edCoupon'");
        View view2 = (View) finder.findRequiredView(source, R.id.hand_input_tv, "field 'handInputTv' and method 'onViewClicked'");
        target.handInputTv = (TextView) finder.castView(view2, R.id.hand_input_tv, "field 'handInputTv'");
        view2.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    /**
     * Nulls each bound field, but the click listeners set in bind stay on their views.
     */
    public void unbind(T target) {
        target.couponQrLl = null;
        target.closeIv = null;
        target.titleTv = null;
        target.couponRv = null;
        target.includeLl = null;
        target.edCoupon = null;
        target.handInputTv = null;
    }
}
