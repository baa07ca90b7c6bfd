/*
 * Wires PopRemarkInputActivity's annotated fields to the layout with ButterKnife. bind finds each
 * required view by id, casts and stores it, and gives the commit button a debouncing listener that
 * calls target.onClick. unbind nulls the three fields.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class PopRemarkInputActivity$$ViewBinder<T extends PopRemarkInputActivity>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder,
                     final T target,
                     Object source) {

        View view;
        view = finder.findRequiredView(
                source,
                R.id.remark_et,
                "field 'remarkEt'"
        );

        target.remarkEt = finder.castView(view, R.id.remark_et, "field 'remarkEt'");

        view = finder.findRequiredView(
                source,
                R.id.commit_tv,
                "field 'commitTv' and method 'onClick'"
        );

        target.commitTv = finder.castView(view, R.id.commit_tv, "field 'commitTv'");
        // Rapid repeat taps are dropped, so a quick double tap submits once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        view = finder.findRequiredView(
                source,
                R.id.title_desc_tv,
                "field 'titleDescTv'"
        );

        target.titleDescTv = finder.castView(view, R.id.title_desc_tv, "field 'titleDescTv'");
    }

    @Override
    public void unbind(T target) {
        target.remarkEt = null;
        target.commitTv = null;
        target.titleDescTv = null;
    }
}
