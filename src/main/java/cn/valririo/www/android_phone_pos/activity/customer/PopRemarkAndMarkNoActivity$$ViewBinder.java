/*
 * Wires PopRemarkAndMarkNoActivity's annotated fields to the inflated layout with ButterKnife.
 * bind finds each required view by id, casts it to the field type and stores it on the target. It
 * also attaches a debouncing click listener to the commit button that forwards to target.onClick.
 * unbind nulls each stored field.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class PopRemarkAndMarkNoActivity$$ViewBinder<T extends PopRemarkAndMarkNoActivity>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder,
                     final T target,
                     Object source) {

        View view;
        view = finder.findRequiredView(
                source,
                R.id.root_ll,
                "field 'rootView'"
        );

        target.rootView = finder.castView(view, R.id.root_ll, "field 'rootView'");

        view = finder.findRequiredView(
                source,
                R.id.markno_ll,
                "field 'marknoLl'"
        );

        target.marknoLl = finder.castView(view, R.id.markno_ll, "field 'marknoLl'");

        view = finder.findRequiredView(
                source,
                R.id.remark_dv,
                "field 'remarkDv'"
        );

        // The field is declared as a plain View, so no cast is needed.
        target.remarkDv = view;

        view = finder.findRequiredView(
                source,
                R.id.title_tv,
                "field 'titleTv'"
        );

        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");

        view = finder.findRequiredView(
                source,
                R.id.markno_et,
                "field 'markNoEt'"
        );

        target.markNoEt = finder.castView(view, R.id.markno_et, "field 'markNoEt'");

        view = finder.findRequiredView(
                source,
                R.id.remark_et,
                "field 'remarkEt'"
        );

        target.remarkEt = finder.castView(view, R.id.remark_et, "field 'remarkEt'");

        view = finder.findRequiredView(
                source,
                R.id.markno_header_tv,
                "field 'markNoHeaderTv'"
        );

        target.markNoHeaderTv = finder.castView(view, R.id.markno_header_tv, "field 'markNoHeaderTv'");

        // The commit button is looked up only to attach its listener; it has no field, so unbind
        // has nothing to clear for it.
        view = finder.findRequiredView(
                source,
                R.id.commit_tv,
                "method 'onClick'"
        );

        // The debouncing listener drops rapid repeat taps, so a quick double tap on commit is
        // handled once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.rootView = null;
        target.marknoLl = null;
        target.remarkDv = null;
        target.titleTv = null;
        target.markNoEt = null;
        target.remarkEt = null;
        target.markNoHeaderTv = null;
    }
}
