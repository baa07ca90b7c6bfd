/*
 * Binds one row of the label printing list by looking up the image, name, count and state views
 * inside the row view and storing them in the holder. Binding fails at once if the row layout
 * lacks any of them, and unbind nulls the four fields.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class LabelPrintingActivity$ProductAdapter$ViewHolder$$ViewBinder<T extends LabelPrintingActivity.ProductAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.img, "field 'img'");
        // castView casts to the field's declared type, so a layout view of another type fails here
        // rather than later.
        target.img = finder.castView(view, R.id.img, "field 'img'");
        view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
        view = finder.findRequiredView(source, R.id.cnt_tv, "field 'cntTv'");
        target.cntTv = finder.castView(view, R.id.cnt_tv, "field 'cntTv'");
        view = finder.findRequiredView(source, R.id.state_tv, "field 'stateTv'");
        target.stateTv = finder.castView(view, R.id.state_tv, "field 'stateTv'");
    }

    @Override
    public void unbind(T target) {
        target.img = null;
        target.nameTv = null;
        target.cntTv = null;
        target.stateTv = null;
    }
}
