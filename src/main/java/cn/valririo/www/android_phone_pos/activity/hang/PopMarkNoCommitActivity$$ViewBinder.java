/*
 * Binds the popup's twelve views onto the activity's fields by resource id and sends the taps on
 * four of them (cancel button, guider row, remark row, prepare row) to the activity's one onClick
 * method. ButterKnife.bind on the activity drives this binder. bind looks up each view, casts it
 * to the field's type and stores it. unbind clears those same fields again.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import me.grantland.widget.AutofitTextView;

/**
 * The type parameter lets the binder write straight into the package-visible fields of
 * PopMarkNoCommitActivity or a subclass of it, so those fields must stay non-private and keep
 * these exact types.
 */
public class PopMarkNoCommitActivity$$ViewBinder<T extends PopMarkNoCommitActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails the bind when the layout has no view with this id, and castView
        // fails when the view is not of the field's type. A layout change that drops or retypes a
        // view therefore breaks onCreate at once, not later with a null field.
        view = (View) finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = (AutofitTextView) finder.castView(view, R.id.name_tv, "field 'nameTv'");
        view = (View) finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = (TextView) finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        // The debouncing listener drops rapid repeat taps, so a double tap on cancel cannot finish
        // the activity twice. Each handler passes the tapped view, and onClick tells the four
        // apart by its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View view) {
                target.onClick(view);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.mark_no_tv, "field 'markNoTv'");
        target.markNoTv = (TextView) finder.castView(view, R.id.mark_no_tv, "field 'markNoTv'");
        view = (View) finder.findRequiredView(source, R.id.mark_no_ll, "field 'markNoLl'");
        target.markNoLl = (LinearLayout) finder.castView(view, R.id.mark_no_ll, "field 'markNoLl'");
        view = (View) finder.findRequiredView(source, R.id.guider_tv, "field 'guiderTv'");
        target.guiderTv = (TextView) finder.castView(view, R.id.guider_tv, "field 'guiderTv'");
        view = (View) finder.findRequiredView(source, R.id.guider_ll, "field 'guiderLl' and method 'onClick'");
        target.guiderLl = (LinearLayout) finder.castView(view, R.id.guider_ll, "field 'guiderLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View view) {
                target.onClick(view);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv'");
        target.remarkTv = (TextView) finder.castView(view, R.id.remark_tv, "field 'remarkTv'");
        view = (View) finder.findRequiredView(source, R.id.remark_ll, "field 'remarkLl' and method 'onClick'");
        target.remarkLl = (LinearLayout) finder.castView(view, R.id.remark_ll, "field 'remarkLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View view) {
                target.onClick(view);
            }
        });
        // Only the checkbox is bound here, with no listener. Its state changes through the prepare
        // row's click, which calls performClick on it.
        view = (View) finder.findRequiredView(source, R.id.prepare_cb, "field 'prepareCb'");
        target.prepareCb = (CheckBox) finder.castView(view, R.id.prepare_cb, "field 'prepareCb'");
        view = (View) finder.findRequiredView(source, R.id.prepare_ll, "field 'prepareLl' and method 'onClick'");
        target.prepareLl = (LinearLayout) finder.castView(view, R.id.prepare_ll, "field 'prepareLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View view) {
                target.onClick(view);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'");
        target.keyboardFl = (FrameLayout) finder.castView(view, R.id.keyboard_fl, "field 'keyboardFl'");
        // The root view is cast to LinearLayout, so the layout's root_rl element must be a
        // LinearLayout or a subclass of it.
        view = (View) finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'");
        target.rootRl = (LinearLayout) finder.castView(view, R.id.root_rl, "field 'rootRl'");
    }

    @Override
    public void unbind(T target) {
        // Nulls every field set in bind so the activity no longer holds its views. The click
        // listeners stay set on the views themselves.
        target.nameTv = null;
        target.cancelBtn = null;
        target.markNoTv = null;
        target.markNoLl = null;
        target.guiderTv = null;
        target.guiderLl = null;
        target.remarkTv = null;
        target.remarkLl = null;
        target.prepareCb = null;
        target.prepareLl = null;
        target.keyboardFl = null;
        target.rootRl = null;
    }
}
