/*
 * Wires the views of the label print popup into its fields and sends their clicks to its onClick.
 * bind looks up each id as a required view, casts it to the field's type and assigns it. The count
 * row, the content row and the close button each get a DebouncingOnClickListener that passes the
 * clicked view to target.onClick. unbind only nulls the fields, so the listeners stay on the
 * views.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class PopProductLabelPrintActivity$$ViewBinder<T extends PopProductLabelPrintActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.nameTv = finder.castView(finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
        target.cntTv = finder.castView(finder.findRequiredView(source, R.id.cnt_tv, "field 'cntTv'"), R.id.cnt_tv, "field 'cntTv'");
        // One lookup serves both the cntLl field and its click listener, so the view is found once
        // and reused.
        View view = finder.findRequiredView(source, R.id.cnt_ll, "field 'cntLl' and method 'onClick'");
        target.cntLl = finder.castView(view, R.id.cnt_ll, "field 'cntLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.contentTv = finder.castView(finder.findRequiredView(source, R.id.content_tv, "field 'contentTv'"), R.id.content_tv, "field 'contentTv'");
        view = finder.findRequiredView(source, R.id.content_ll, "field 'contentLl' and method 'onClick'");
        target.contentLl = finder.castView(view, R.id.content_ll, "field 'contentLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.dv = finder.findRequiredView(source, R.id.dv, "field 'dv'");
        // The close button has no field; it is looked up only so its listener can be attached.
        view = finder.findRequiredView(source, R.id.close_ib, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.nameTv = null;
        target.cntTv = null;
        target.cntLl = null;
        target.contentTv = null;
        target.contentLl = null;
        target.dv = null;
    }
}
