/*
 * Connects the pay success screen's three view fields to views in the layout and clears them
 * again. bind looks up each view by id in the source as a required view, so a missing id fails
 * with the quoted field name, then casts it to the field's type and assigns it. unbind sets the
 * same three fields back to null.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class HysPaySuccessActivity$$ViewBinder<T extends HysPaySuccessActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.end_immediately_tv, "field 'endImmediatelyTv'");
        target.endImmediatelyTv = (TextView) finder.castView(view, R.id.end_immediately_tv, "field 'endImmediatelyTv'");
        view = (View) finder.findRequiredView(source, R.id.coupon_content_ll, "field 'llContent'");
        target.llContent = (LinearLayout) finder.castView(view, R.id.coupon_content_ll, "field 'llContent'");
        view = (View) finder.findRequiredView(source, R.id.total_amount_tv, "field 'totalAmountTv'");
        target.totalAmountTv = (TextView) finder.castView(view, R.id.total_amount_tv, "field 'totalAmountTv'");
    }

    @Override
    public void unbind(T target) {
        target.endImmediatelyTv = null;
        target.llContent = null;
        target.totalAmountTv = null;
    }
}
