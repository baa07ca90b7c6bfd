/*
 * Wires the create-plan screen's views to the activity: bind finds each view by id in the source,
 * checks its type and stores it in the target's matching field, and unbind clears those same five
 * fields.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class ProjectCreateActivity$$ViewBinder<T extends ProjectCreateActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // A missing id, or a view whose class does not fit the field, fails binding with the
        // quoted description, so the layout and the field types must stay in step.
        view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.right_tv, "field 'rightTv'");
        target.rightTv = finder.castView(view, R.id.right_tv, "field 'rightTv'");
        view = finder.findRequiredView(source, R.id.name_et, "field 'nameEt'");
        target.nameEt = finder.castView(view, R.id.name_et, "field 'nameEt'");
        view = finder.findRequiredView(source, R.id.next_btn, "field 'nextBtn' and method 'onViewClicked'");
        target.nextBtn = finder.castView(view, R.id.next_btn, "field 'nextBtn'");
        // Taps on the next button reach the target's onViewClicked through a debouncing listener,
        // which ignores rapid repeat taps so a double tap does not send two create requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.leftIv = null;
        target.titleTv = null;
        target.rightTv = null;
        target.nameEt = null;
        target.nextBtn = null;
    }
}
