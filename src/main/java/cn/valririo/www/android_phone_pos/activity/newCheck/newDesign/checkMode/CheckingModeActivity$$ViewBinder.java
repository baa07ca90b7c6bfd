/*
 * Binds the eight view fields of CheckingModeActivity from its layout and clears them again. bind
 * looks up each id through the finder as a required view, casts it to the field's declared type
 * and assigns it straight to the target. The quoted field name travels with each lookup so a
 * missing or wrongly typed view can be reported by name. unbind sets the same eight fields back to
 * null, so any field added to bind needs a matching line there.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.view.ScrollControlViewPager;

import me.grantland.widget.AutofitTextView;

public class CheckingModeActivity$$ViewBinder<T extends CheckingModeActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each pair is one field: findRequiredView resolves the id within source, then castView
     * narrows it. The fields are written directly from this class, so they must stay non-private
     * in the activity, which shares this package.
     */
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        target.leftIv = (ImageView) finder.castView(view, R.id.left_iv, "field 'leftIv'");
        view = (View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = (AutofitTextView) finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = (View) finder.findRequiredView(source, R.id.commit_tv, "field 'commitTv'");
        target.commitTv = (TextView) finder.castView(view, R.id.commit_tv, "field 'commitTv'");
        view = (View) finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
        target.rightIv = (ImageView) finder.castView(view, R.id.right_iv, "field 'rightIv'");
        view = (View) finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
        target.titleBar = (RelativeLayout) finder.castView(view, R.id.title_bar, "field 'titleBar'");
        view = (View) finder.findRequiredView(source, R.id.summary_tv, "field 'summaryTv'");
        target.summaryTv = (TextView) finder.castView(view, R.id.summary_tv, "field 'summaryTv'");
        view = (View) finder.findRequiredView(source, R.id.svp, "field 'svp'");
        target.svp = (ScrollControlViewPager) finder.castView(view, R.id.svp, "field 'svp'");
        view = (View) finder.findRequiredView(source, R.id.light_iv, "field 'lightIv'");
        target.lightIv = (ImageView) finder.castView(view, R.id.light_iv, "field 'lightIv'");
    }

    /**
     * Only the activity's references are cleared; the views themselves are not touched, and the
     * order matches bind only for readability.
     */
    public void unbind(T target) {
        target.leftIv = null;
        target.titleTv = null;
        target.commitTv = null;
        target.rightIv = null;
        target.titleBar = null;
        target.summaryTv = null;
        target.svp = null;
        target.lightIv = null;
    }
}
