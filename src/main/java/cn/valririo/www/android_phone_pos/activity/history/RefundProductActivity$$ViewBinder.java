/*
 * Binds the refund screen's views to the fields of a RefundProductActivity. bind looks up each
 * required view by resource id, casts it to the field's type and stores it in the target. It also
 * gives the checkout view a debounced click handler that calls target.onClick(). unbind clears the
 * same eight fields, so the activity stops holding the views. bind must run before any code reads
 * these fields, and unbind undoes it.
 */
package cn.valririo.www.android_phone_pos.activity.history;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import me.grantland.widget.AutofitTextView;

public class RefundProductActivity$$ViewBinder<T extends RefundProductActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup. Each findRequiredView call gets a description
        // naming the field, so a missing view can be reported against that field.
        View view;
        view = (View) finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        target.leftIv = (ImageView) finder.castView(view, R.id.left_iv, "field 'leftIv'");
        view = (View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = (AutofitTextView) finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = (View) finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
        target.rightIv = (ImageView) finder.castView(view, R.id.right_iv, "field 'rightIv'");
        view = (View) finder.findRequiredView(source, R.id.product_ls, "field 'productLs'");
        target.productLs = (ListView) finder.castView(view, R.id.product_ls, "field 'productLs'");
        view = (View) finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'");
        target.amountTv = (TextView) finder.castView(view, R.id.amount_tv, "field 'amountTv'");
        view = (View) finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'");
        target.qtyTv = (TextView) finder.castView(view, R.id.qty_tv, "field 'qtyTv'");
        // The checkout view is both stored and given the click handler, which is why its
        // description names the field and the method.
        view = (View) finder.findRequiredView(source, R.id.checkout_btn, "field 'checkoutBtn' and method 'onClick'");
        target.checkoutBtn = (TextView) finder.castView(view, R.id.checkout_btn, "field 'checkoutBtn'");
        // DebouncingOnClickListener drops clicks that follow too quickly, so a fast double tap on
        // checkout reaches target.onClick() once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.car_info_ll, "field 'carInfoLl'");
        target.carInfoLl = (LinearLayout) finder.castView(view, R.id.car_info_ll, "field 'carInfoLl'");
    }

    @Override
    public void unbind(T target) {
        // Every field set in bind is nulled here. A field added to bind needs a matching line
        // here.
        target.leftIv = null;
        target.titleTv = null;
        target.rightIv = null;
        target.productLs = null;
        target.amountTv = null;
        target.qtyTv = null;
        target.checkoutBtn = null;
        target.carInfoLl = null;
    }
}
