/*
 * Wires HangGetActivity's four view fields to their layout views by id and routes taps on the
 * clear icon into the activity's onClick, while unbind drops the same four references.
 * findRequiredView fails when an id is missing from the inflated layout, so the layout and these
 * ids must change together.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class HangGetActivity$$ViewBinder<T extends HangGetActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'");
        target.keywordEt = finder.castView(view, R.id.keyword_et, "field 'keywordEt'");
        view = finder.findRequiredView(source, R.id.clear_iv, "field 'clearIv' and method 'onClick'");
        target.clearIv = finder.castView(view, R.id.clear_iv, "field 'clearIv'");
        // DebouncingOnClickListener drops a click that comes too soon after another, so rapid taps
        // on the clear icon reach onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.mark_no_gv, "field 'markNoGv'");
        target.markNoGv = finder.castView(view, R.id.mark_no_gv, "field 'markNoGv'");
        view = finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'");
        target.keyboardFl = finder.castView(view, R.id.keyboard_fl, "field 'keyboardFl'");
    }

    @Override
    public void unbind(T target) {
        target.keywordEt = null;
        target.clearIv = null;
        target.markNoGv = null;
        target.keyboardFl = null;
    }
}
