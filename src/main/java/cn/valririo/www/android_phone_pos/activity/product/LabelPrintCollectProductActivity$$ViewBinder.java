/*
 * Looks up each view the collect-product screen needs in the given source by resource id. It
 * stores the title, search icon, product list and count views in the activity's fields. Taps on
 * the clear and confirm buttons go to the activity's onClick through ButterKnife's debouncing
 * listener. Every lookup is required, so a layout missing any of these ids fails at bind time.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class LabelPrintCollectProductActivity$$ViewBinder<T extends LabelPrintCollectProductActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.titleTv = finder.castView((View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        target.rightIv = finder.castView((View) finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'"), R.id.right_iv, "field 'rightIv'");
        target.productLv = finder.castView((View) finder.findRequiredView(source, R.id.product_lv, "field 'productLv'"), R.id.product_lv, "field 'productLv'");
        target.numberTv = finder.castView((View) finder.findRequiredView(source, R.id.number_tv, "field 'numberTv'"), R.id.number_tv, "field 'numberTv'");
        ((View) finder.findRequiredView(source, R.id.clear_tv, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            // Both buttons share one handler, and the activity tells them apart by view id.
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        ((View) finder.findRequiredView(source, R.id.ok_btn, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Only the four view fields are reset; the two click listeners set in bind stay attached to
     * their views.
     */
    @Override
    public void unbind(T target) {
        target.titleTv = null;
        target.rightIv = null;
        target.productLv = null;
        target.numberTv = null;
    }
}
