/*
 * Connects the activity's test button through ButterKnife. bind finds the required view, casts it
 * into testBtn and attaches a debouncing click listener that calls target.onClick(). unbind only
 * clears the field, and the listener stays on the view.
 */
package cn.valririo.www.android_phone_pos.activity.buglyTest;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class TestLoginActivity$$ViewBinder<T extends TestLoginActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.test_btn, "field 'testBtn' and method 'onClick'");
        target.testBtn = finder.castView(view, R.id.test_btn, "field 'testBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.testBtn = null;
    }
}
