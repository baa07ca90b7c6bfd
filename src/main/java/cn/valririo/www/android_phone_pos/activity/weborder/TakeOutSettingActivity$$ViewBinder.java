/*
 * Binds TakeOutSettingActivity's views for ButterKnife. bind looks up 17 views in the layout,
 * casts each one to its field's type and stores it on the activity. For twelve of them it also
 * installs a debounced click listener that forwards to the activity's single onClick, which tells
 * the views apart by id. unbind clears the same 17 fields. The widget types here must match both
 * the layout and the activity's field declarations, because a missing view or a wrong type makes
 * bind fail.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * The type parameter lets the binder serve TakeOutSettingActivity or any subclass. It writes the
 * activity's package-private fields directly, so it has to sit in the same package.
 */
public class TakeOutSettingActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.weborder.TakeOutSettingActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup. The listeners capture target, not view, so
        // reassigning view does not change what they call.
        View view;
        // findRequiredView throws when the id is absent from the layout and puts the quoted
        // description in its message. castView does the same when the view is not of the field's
        // type.
        view = (View) finder.findRequiredView(source, R.id.setting_auto_cb, "field 'settingAntuCb' and method 'onClick'");
        target.settingAntuCb = (android.widget.CheckBox) finder.castView(view, R.id.setting_auto_cb, "field 'settingAntuCb'");
        // DebouncingOnClickListener drops a click that arrives right after another before handing
        // it to doClick, so a fast double tap does not toggle a box twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View clickedView
            ) {
                // The clicked view is passed on, not the field, and onClick switches on its id.
                target.onClick(clickedView);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.receive_checkbox, "field 'receiveCb' and method 'onClick'");
        // receiveCb, kdsCb, deliveryCb and checkoutCb are SmoothCheckBoxes, unlike settingAntuCb,
        // so the layout must declare that library widget for these ids.
        target.receiveCb = (cn.refactor.library.SmoothCheckBox) finder.castView(view, R.id.receive_checkbox, "field 'receiveCb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View clickedView
            ) {
                target.onClick(clickedView);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.kds_checkbox, "field 'kdsCb' and method 'onClick'");
        target.kdsCb = (cn.refactor.library.SmoothCheckBox) finder.castView(view, R.id.kds_checkbox, "field 'kdsCb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View clickedView
            ) {
                target.onClick(clickedView);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.delivery_checkbox, "field 'deliveryCb' and method 'onClick'");
        target.deliveryCb = (cn.refactor.library.SmoothCheckBox) finder.castView(view, R.id.delivery_checkbox, "field 'deliveryCb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View clickedView
            ) {
                target.onClick(clickedView);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.checkout_checkbox, "field 'checkoutCb' and method 'onClick'");
        target.checkoutCb = (cn.refactor.library.SmoothCheckBox) finder.castView(view, R.id.checkout_checkbox, "field 'checkoutCb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View clickedView
            ) {
                target.onClick(clickedView);
            }
        });
        // This listener is bound like the others, but onClick toggles this box without recomputing
        // any master switch.
        view = (View) finder.findRequiredView(source, R.id.appointment_manual_cb, "field 'appointment_manual_cb' and method 'onClick'");
        target.appointment_manual_cb = (cn.refactor.library.SmoothCheckBox) finder.castView(view, R.id.appointment_manual_cb, "field 'appointment_manual_cb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View clickedView
            ) {
                target.onClick(clickedView);
            }
        });
        // takeoutSettingCb is a plain CheckBox like settingAntuCb and acts as the master over the
        // four order-source boxes bound below.
        view = (View) finder.findRequiredView(source, R.id.takeout_setting_cb, "field 'takeoutSettingCb' and method 'onClick'");
        target.takeoutSettingCb = (android.widget.CheckBox) finder.castView(view, R.id.takeout_setting_cb, "field 'takeoutSettingCb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View clickedView
            ) {
                target.onClick(clickedView);
            }
        });
        // orderPromptCb and printReceiptCb get no listener: they toggle on their own, and the
        // activity only reads them when it saves.
        view = (View) finder.findRequiredView(source, R.id.order_prompt_cb, "field 'orderPromptCb'");
        target.orderPromptCb = (android.widget.CheckBox) finder.castView(view, R.id.order_prompt_cb, "field 'orderPromptCb'");
        view = (View) finder.findRequiredView(source, R.id.print_receipt_cb, "field 'printReceiptCb'");
        target.printReceiptCb = (android.widget.CheckBox) finder.castView(view, R.id.print_receipt_cb, "field 'printReceiptCb'");
        // The four order-source boxes share this pattern; onClick flips each one and then
        // recomputes takeoutSettingCb.
        view = (View) finder.findRequiredView(source, R.id.receive_ele_cb, "field 'receiveEleCb' and method 'onClick'");
        target.receiveEleCb = (cn.refactor.library.SmoothCheckBox) finder.castView(view, R.id.receive_ele_cb, "field 'receiveEleCb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View clickedView
            ) {
                target.onClick(clickedView);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.receive_meituan_cb, "field 'receiveMeituanCb' and method 'onClick'");
        target.receiveMeituanCb = (cn.refactor.library.SmoothCheckBox) finder.castView(view, R.id.receive_meituan_cb, "field 'receiveMeituanCb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View clickedView
            ) {
                target.onClick(clickedView);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.receive_koubei_cb, "field 'receiveKoubeiCb' and method 'onClick'");
        target.receiveKoubeiCb = (cn.refactor.library.SmoothCheckBox) finder.castView(view, R.id.receive_koubei_cb, "field 'receiveKoubeiCb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View clickedView
            ) {
                target.onClick(clickedView);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.receive_ziying_cb, "field 'receiveZiyingCb' and method 'onClick'");
        target.receiveZiyingCb = (cn.refactor.library.SmoothCheckBox) finder.castView(view, R.id.receive_ziying_cb, "field 'receiveZiyingCb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View clickedView
            ) {
                target.onClick(clickedView);
            }
        });
        // The activity only shows or hides fn_weight_ll. Like the prompt boxes, fn_weight_cb and
        // instore_print_receipt_cb get no listener.
        view = (View) finder.findRequiredView(source, R.id.fn_weight_ll, "field 'fn_weight_ll'");
        target.fn_weight_ll = (android.widget.LinearLayout) finder.castView(view, R.id.fn_weight_ll, "field 'fn_weight_ll'");
        view = (View) finder.findRequiredView(source, R.id.fn_weight_cb, "field 'fn_weight_cb'");
        target.fn_weight_cb = (android.widget.CheckBox) finder.castView(view, R.id.fn_weight_cb, "field 'fn_weight_cb'");
        view = (View) finder.findRequiredView(source, R.id.instore_print_receipt_cb, "field 'instore_print_receipt_cb'");
        target.instore_print_receipt_cb = (android.widget.CheckBox) finder.castView(view, R.id.instore_print_receipt_cb, "field 'instore_print_receipt_cb'");
        // This is the only Button bound, and its click starts the history-order query in the
        // activity.
        view = (View) finder.findRequiredView(source, R.id.sync_web_order_btn, "field 'sync_web_order_btn' and method 'onClick'");
        target.sync_web_order_btn = (android.widget.Button) finder.castView(view, R.id.sync_web_order_btn, "field 'sync_web_order_btn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View clickedView
            ) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.settingAntuCb = null;
        target.receiveCb = null;
        target.kdsCb = null;
        target.deliveryCb = null;
        target.checkoutCb = null;
        target.appointment_manual_cb = null;
        target.takeoutSettingCb = null;
        target.orderPromptCb = null;
        target.printReceiptCb = null;
        target.receiveEleCb = null;
        target.receiveMeituanCb = null;
        target.receiveKoubeiCb = null;
        target.receiveZiyingCb = null;
        target.fn_weight_ll = null;
        target.fn_weight_cb = null;
        target.instore_print_receipt_cb = null;
        target.sync_web_order_btn = null;
    }
}
