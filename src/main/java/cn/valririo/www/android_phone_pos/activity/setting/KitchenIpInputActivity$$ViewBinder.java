/*
 * Wires the kitchen IP screen's views into fields of the activity and sends clicks on the test
 * button and the device-type row to the activity's onClick. unbind clears those fields again. bind
 * must run before the activity reads any bound field. Every lookup is required, so an id missing
 * from the layout fails the bind instead of leaving a field null.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

public class KitchenIpInputActivity$$ViewBinder<T extends KitchenIpInputActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.ipEt = finder.castView((View) finder.findRequiredView(source, R.id.ip_et, "field 'ipEt'"), R.id.ip_et, "field 'ipEt'");
        View view = (View) finder.findRequiredView(source, R.id.test_btn, "field 'testBtn' and method 'onClick'");
        target.testBtn = finder.castView(view, R.id.test_btn, "field 'testBtn'");
        // The debouncing listener suppresses rapid repeat taps, so a double tap does not call
        // onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.leftIv = finder.castView((View) finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'"), R.id.left_iv, "field 'leftIv'");
        target.titleTv = finder.castView((View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        target.rightIv = finder.castView((View) finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'"), R.id.right_iv, "field 'rightIv'");
        target.device_type_tv = finder.castView((View) finder.findRequiredView(source, R.id.device_type_tv, "field 'device_type_tv'"), R.id.device_type_tv, "field 'device_type_tv'");
        ((View) finder.findRequiredView(source, R.id.device_type_ll, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // unbind nulls the six view fields, but the listeners stay attached to the views
        // themselves.
        target.ipEt = null;
        target.testBtn = null;
        target.leftIv = null;
        target.titleTv = null;
        target.rightIv = null;
        target.device_type_tv = null;
    }
}
