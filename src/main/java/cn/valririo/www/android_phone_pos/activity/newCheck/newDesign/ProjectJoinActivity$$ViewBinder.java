/*
 * Connects the join-plan screen's fourteen views to the activity's fields by id and routes
 * join-button taps to onViewClicked; unbind nulls all fourteen fields again.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class ProjectJoinActivity$$ViewBinder<T extends ProjectJoinActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each lookup fails with the quoted description when the id is missing from the layout,
        // and castView fails the same way when the view's class does not fit the field, so both
        // the id and the field type must match the layout.
        view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
        target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
        view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
        view = finder.findRequiredView(source, R.id.creator_tv, "field 'creatorTv'");
        target.creatorTv = finder.castView(view, R.id.creator_tv, "field 'creatorTv'");
        view = finder.findRequiredView(source, R.id.create_time_tv, "field 'createTimeTv'");
        target.createTimeTv = finder.castView(view, R.id.create_time_tv, "field 'createTimeTv'");
        // productRangeDv and checkProgressDv are declared as View, so the found view is stored
        // with no cast.
        view = finder.findRequiredView(source, R.id.product_range_dv, "field 'productRangeDv'");
        target.productRangeDv = view;
        view = finder.findRequiredView(source, R.id.range_tv, "field 'rangeTv'");
        target.rangeTv = finder.castView(view, R.id.range_tv, "field 'rangeTv'");
        view = finder.findRequiredView(source, R.id.rang_ll, "field 'rangLl'");
        target.rangLl = finder.castView(view, R.id.rang_ll, "field 'rangLl'");
        view = finder.findRequiredView(source, R.id.check_progress_dv, "field 'checkProgressDv'");
        target.checkProgressDv = view;
        view = finder.findRequiredView(source, R.id.progress_tv, "field 'progressTv'");
        target.progressTv = finder.castView(view, R.id.progress_tv, "field 'progressTv'");
        view = finder.findRequiredView(source, R.id.check_progress_ll, "field 'checkProgressLl'");
        target.checkProgressLl = finder.castView(view, R.id.check_progress_ll, "field 'checkProgressLl'");
        view = finder.findRequiredView(source, R.id.join_btn, "field 'joinBtn' and method 'onViewClicked'");
        target.joinBtn = finder.castView(view, R.id.join_btn, "field 'joinBtn'");
        // The listener is attached right after the join button is found, before view is reused for
        // disable_tv; moving it below that lookup would put it on the wrong view. The debouncing
        // wrapper drops rapid repeat taps, so one tap sends one join request.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.disable_tv, "field 'disableTv'");
        target.disableTv = finder.castView(view, R.id.disable_tv, "field 'disableTv'");
    }

    /**
     * Clearing the fields releases the activity's hold on the views; after this call the fields
     * are null until the next bind.
     */
    @Override
    public void unbind(T target) {
        target.leftIv = null;
        target.titleTv = null;
        target.rightIv = null;
        target.nameTv = null;
        target.creatorTv = null;
        target.createTimeTv = null;
        target.productRangeDv = null;
        target.rangeTv = null;
        target.rangLl = null;
        target.checkProgressDv = null;
        target.progressTv = null;
        target.checkProgressLl = null;
        target.joinBtn = null;
        target.disableTv = null;
    }
}
