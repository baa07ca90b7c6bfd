/*
 * Binds the start fragment's four views by id from its inflated layout and routes start-button
 * taps to onViewClicked; unbind clears the four fields.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class ProjectStartFragment$$ViewBinder<T extends ProjectStartFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // A missing id, or a view whose class does not fit its field, fails binding with the
        // quoted description.
        view = finder.findRequiredView(source, R.id.hint_title_tv, "field 'hintTitleTv'");
        target.hintTitleTv = finder.castView(view, R.id.hint_title_tv, "field 'hintTitleTv'");
        view = finder.findRequiredView(source, R.id.hint_detail_tv, "field 'hintDetailTv'");
        target.hintDetailTv = finder.castView(view, R.id.hint_detail_tv, "field 'hintDetailTv'");
        // The listener is attached while view still holds the start button, before view is reused
        // for check_ll, and the debouncing wrapper ignores rapid repeat taps.
        view = finder.findRequiredView(source, R.id.start_btn, "field 'startBtn' and method 'onViewClicked'");
        target.startBtn = finder.castView(view, R.id.start_btn, "field 'startBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.check_ll, "field 'checkLl'");
        target.checkLl = finder.castView(view, R.id.check_ll, "field 'checkLl'");
    }

    @Override
    public void unbind(T target) {
        target.hintTitleTv = null;
        target.hintDetailTv = null;
        target.startBtn = null;
        target.checkLl = null;
    }
}
