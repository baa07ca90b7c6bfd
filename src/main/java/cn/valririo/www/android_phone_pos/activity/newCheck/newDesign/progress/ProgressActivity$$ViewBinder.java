/*
 * Connects ProgressActivity's eleven annotated view fields to the views of the laid-out screen,
 * and releases them again. bind must run after the layout is set, because every lookup is
 * required: ButterKnife's finder fails when an id is absent, and the quoted field name only labels
 * that error. unbind nulls the same fields so the target no longer refers to those views.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import me.grantland.widget.AutofitTextView;

public class ProgressActivity$$ViewBinder<T extends ProgressActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // One reused local holds each looked-up view before it is cast to the field's type.
        // castView reports a type mismatch under the same field label.
        View view;
        view = (View) finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        target.leftIv = (ImageView) finder.castView(view, R.id.left_iv, "field 'leftIv'");
        view = (View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = (AutofitTextView) finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = (View) finder.findRequiredView(source, R.id.right_tv, "field 'rightTv'");
        target.rightTv = (TextView) finder.castView(view, R.id.right_tv, "field 'rightTv'");
        view = (View) finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
        target.titleBar = (LinearLayout) finder.castView(view, R.id.title_bar, "field 'titleBar'");
        view = (View) finder.findRequiredView(source, R.id.check_tv, "field 'checkTv'");
        target.checkTv = (TextView) finder.castView(view, R.id.check_tv, "field 'checkTv'");
        view = (View) finder.findRequiredView(source, R.id.recheck_tv, "field 'recheckTv'");
        target.recheckTv = (TextView) finder.castView(view, R.id.recheck_tv, "field 'recheckTv'");
        view = (View) finder.findRequiredView(source, R.id.finish_tv, "field 'finishTv'");
        target.finishTv = (TextView) finder.castView(view, R.id.finish_tv, "field 'finishTv'");
        // The divider is stored as a plain View, so it needs no cast step.
        view = (View) finder.findRequiredView(source, R.id.status_dv, "field 'statusDv'");
        target.statusDv = view;
        // The field named contentFl is filled from the content_ll id and cast to FrameLayout, so
        // the element under that id in the layout must be a FrameLayout or the cast fails.
        view = (View) finder.findRequiredView(source, R.id.content_ll, "field 'contentFl'");
        target.contentFl = (FrameLayout) finder.castView(view, R.id.content_ll, "field 'contentFl'");
        view = (View) finder.findRequiredView(source, R.id.title_arrow_iv, "field 'titleArrowIv'");
        target.titleArrowIv = (ImageView) finder.castView(view, R.id.title_arrow_iv, "field 'titleArrowIv'");
        view = (View) finder.findRequiredView(source, R.id.status_ll, "field 'statusLl'");
        target.statusLl = (LinearLayout) finder.castView(view, R.id.status_ll, "field 'statusLl'");
    }

    /**
     * Clears every field set in bind, in the same order. After this, any access to these views on
     * the target yields null.
     */
    @Override
    public void unbind(T target) {

        target.leftIv = null;
        target.titleTv = null;
        target.rightTv = null;
        target.titleBar = null;
        target.checkTv = null;
        target.recheckTv = null;
        target.finishTv = null;
        target.statusDv = null;
        target.contentFl = null;
        target.titleArrowIv = null;
        target.statusLl = null;
    }
}
