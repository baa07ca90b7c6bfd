/*
 * ButterKnife binder for SwipingCardActivity: bind looks up the three required views in source,
 * casts them into the activity's fields and sends camera button clicks to target.onClick. unbind
 * clears the same fields.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class SwipingCardActivity$$ViewBinder<T extends SwipingCardActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.editCardNo = finder.castView((View) finder.findRequiredView(source, R.id.edit_card_no, "field 'editCardNo'"), R.id.edit_card_no, "field 'editCardNo'");
        View view2 = (View) finder.findRequiredView(source, R.id.camera_ib, "field 'cameraIb' and method 'onClick'");
        target.cameraIb = finder.castView(view2, R.id.camera_ib, "field 'cameraIb'");
        // DebouncingOnClickListener drops rapid repeat taps, so the scanner is not launched twice.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.keyboardFl = finder.castView((View) finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'"), R.id.keyboard_fl, "field 'keyboardFl'");
    }

    @Override
    public void unbind(T target) {
        target.editCardNo = null;
        target.cameraIb = null;
        target.keyboardFl = null;
    }
}
