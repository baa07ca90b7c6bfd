/*
 * Wires the views of the label setting popup into its fields and sends clicks on the cancel button
 * and the tail row to its onClick. Each id is fetched as a required view and cast to the field's
 * type. Both clickable views get a DebouncingOnClickListener that forwards to target.onClick.
 * unbind nulls every field but leaves the listeners on the views.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class PopProductLabelSettingActivity$$ViewBinder<T extends PopProductLabelSettingActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.nameTv = finder.castView(finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
        // One lookup serves both the cancelBtn field and its listener.
        View view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        // contentGv gets no listener here; the activity sets up its item clicks itself.
        target.contentGv = finder.castView(finder.findRequiredView(source, R.id.content_gv, "field 'contentGv'"), R.id.content_gv, "field 'contentGv'");
        target.tailTv = finder.castView(finder.findRequiredView(source, R.id.tail_tv, "field 'tailTv'"), R.id.tail_tv, "field 'tailTv'");
        view = finder.findRequiredView(source, R.id.tail_ll, "field 'tailLl' and method 'onClick'");
        target.tailLl = finder.castView(view, R.id.tail_ll, "field 'tailLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        // keyboardFl and rootRl are only bound and get no listener.
        target.keyboardFl = finder.castView(finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'"), R.id.keyboard_fl, "field 'keyboardFl'");
        target.rootRl = finder.castView(finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'"), R.id.root_rl, "field 'rootRl'");
    }

    @Override
    public void unbind(T target) {
        target.nameTv = null;
        target.cancelBtn = null;
        target.contentGv = null;
        target.tailTv = null;
        target.tailLl = null;
        target.keyboardFl = null;
        target.rootRl = null;
    }
}
