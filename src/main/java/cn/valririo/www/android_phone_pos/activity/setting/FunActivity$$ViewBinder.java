/*
 * Generated ButterKnife binder that wires FunActivity's layout into the activity's package-private
 * view fields and routes clicks on the setting rows to the activity. bind looks up each id in the
 * source, checks its type, and assigns it to the matching field. Rows that open a dialog or
 * another screen also get a debouncing click listener that forwards to FunActivity.onClick, which
 * tells them apart by view id. unbind clears the same fields so the activity no longer holds the
 * views. bind must run after the content view is set, because every lookup is required and fails
 * if the id is absent.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import me.grantland.widget.AutofitTextView;

/**
 * The type bound T extends FunActivity, so one binder also serves subclasses that keep these
 * fields.
 */
public class FunActivity$$ViewBinder<T extends FunActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Runs once per bind. The finder searches source, here the activity's own view tree. Fields
     * are assigned top to bottom, and a missing or wrongly typed view stops the whole bind at that
     * point, leaving later fields unset.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with the quoted description when the id is missing, rather than
        // returning null. castView then checks the view against the field's type, so a layout
        // change of widget class fails at bind time and not later at first use.
        target.leftIv = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'"), R.id.left_iv, "field 'leftIv'");
        // The title must be an AutofitTextView in the layout, not a plain TextView, or the cast
        // check fails.
        target.titleTv = (AutofitTextView) finder.castView((View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        target.rightIv = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'"), R.id.right_iv, "field 'rightIv'");
        target.ipTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.ip_tv, "field 'ipTv'"), R.id.ip_tv, "field 'ipTv'");
        target.funTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.fun_tv, "field 'funTv'"), R.id.fun_tv, "field 'funTv'");
        // A single local is reused for every row that gets both a field and a click listener, so
        // the listener attaches to the same view that was cast and stored.
        View view;
        // The description names both the field and onClick, so a missing id reports both bindings
        // that depend on it.
        view = (View) finder.findRequiredView(source, R.id.fun_ll, "field 'funLl' and method 'onClick'");
        target.funLl = (LinearLayout) finder.castView(view, R.id.fun_ll, "field 'funLl'");
        // The debouncing listener drops repeat taps that arrive before the previous tap has been
        // handled. This keeps a double tap from opening the mode screen twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // Every click-bound row calls the same onClick with the tapped view. The activity
                // switches on view.getId(), and each id bound with a listener in this method has
                // its own case there.
                target.onClick(view);
            }
        });
        // Checkboxes are bound without listeners here. FunActivity attaches its own checked-change
        // listeners in onCreate, after it has set their initial states.
        target.hostPrintClientCb = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.host_print_client_cb, "field 'hostPrintClientCb'"), R.id.host_print_client_cb, "field 'hostPrintClientCb'");
        target.hostPrintClientTableLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.host_print_client_table_ll, "field 'hostPrintClientTableLl'"), R.id.host_print_client_table_ll, "field 'hostPrintClientTableLl'");
        target.hostIpTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.host_ip_tv, "field 'hostIpTv'"), R.id.host_ip_tv, "field 'hostIpTv'");
        // Tapping this row opens the host address input, prefilled with the current hostIpTv text.
        view = (View) finder.findRequiredView(source, R.id.host_ip_ll, "field 'hostIpLl' and method 'onClick'");
        target.hostIpLl = (LinearLayout) finder.castView(view, R.id.host_ip_ll, "field 'hostIpLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        // Tapping this row opens the start-number dialog with the current startNumValue.
        view = (View) finder.findRequiredView(source, R.id.start_num_ll, "field 'startNumLl' and method 'onClick'");
        target.startNumLl = (LinearLayout) finder.castView(view, R.id.start_num_ll, "field 'startNumLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        // Tapping this row opens a choice dialog over the activity's serialPortOptions array.
        view = (View) finder.findRequiredView(source, R.id.serial_port_ll, "field 'serialPortLl' and method 'onClick'");
        target.serialPortLl = (LinearLayout) finder.castView(view, R.id.serial_port_ll, "field 'serialPortLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        // Tapping this row opens the promotion screen.
        view = (View) finder.findRequiredView(source, R.id.promotion_ll, "field 'promotionLl' and method 'onClick'");
        target.promotionLl = (LinearLayout) finder.castView(view, R.id.promotion_ll, "field 'promotionLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        target.checkoutCb = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.checkout_cb, "field 'checkoutCb'"), R.id.checkout_cb, "field 'checkoutCb'");
        target.checkoutLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.checkout_ll, "field 'checkoutLl'"), R.id.checkout_ll, "field 'checkoutLl'");
        target.clientSettingLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.client_setting_ll, "field 'clientSettingLl'"), R.id.client_setting_ll, "field 'clientSettingLl'");
        target.hysNoDwdhCb = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.hys_no_dwdh_cb, "field 'hysNoDwdhCb'"), R.id.hys_no_dwdh_cb, "field 'hysNoDwdhCb'");
        target.hysNoInputCb = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.hys_no_input_cb, "field 'hysNoInputCb'"), R.id.hys_no_input_cb, "field 'hysNoInputCb'");
        target.startNumTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.start_num_tv, "field 'startNumTv'"), R.id.start_num_tv, "field 'startNumTv'");
        // The field name and the resource id differ from here on (paymentTypeCb is hys_payment_cb,
        // modeCb is hys_mode_cb, deliveryEt is hys_et). A rename on either side must keep this
        // pairing.
        target.paymentTypeCb = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.hys_payment_cb, "field 'paymentTypeCb'"), R.id.hys_payment_cb, "field 'paymentTypeCb'");
        target.modeCb = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.hys_mode_cb, "field 'modeCb'"), R.id.hys_mode_cb, "field 'modeCb'");
        target.ivArrow = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_arrow, "field 'ivArrow'"), R.id.iv_arrow, "field 'ivArrow'");
        target.deliveryEt = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.hys_et, "field 'deliveryEt'"), R.id.hys_et, "field 'deliveryEt'");
        target.deliveryCb = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.hys_delivery_cb, "field 'deliveryCb'"), R.id.hys_delivery_cb, "field 'deliveryCb'");
        target.llTakeout = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_takeout, "field 'llTakeout'"), R.id.ll_takeout, "field 'llTakeout'");
        // The field keeps its spelling rvClolor while the id is rv_color.
        // FunActivity.setupColorList uses the field under this exact name.
        target.rvClolor = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.rv_color, "field 'rvClolor'"), R.id.rv_color, "field 'rvClolor'");
        target.hysCustomerCb = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.hys_customer_cb, "field 'hysCustomerCb'"), R.id.hys_customer_cb, "field 'hysCustomerCb'");
        target.hysPrintBaseCloundCb = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.hys_print_based_clound_cb, "field 'hysPrintBaseCloundCb'"), R.id.hys_print_based_clound_cb, "field 'hysPrintBaseCloundCb'");
        target.hysNetsCb = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.hys_nets_cb, "field 'hysNetsCb'"), R.id.hys_nets_cb, "field 'hysNetsCb'");
        // Tapping this row opens a device picker. FunActivity preselects the entry that matches
        // the saved NETS port, or index 0 when none matches.
        view = (View) finder.findRequiredView(source, R.id.nets_serial_port_ll, "field 'netsSerialPortLl' and method 'onClick'");
        target.netsSerialPortLl = (LinearLayout) finder.castView(view, R.id.nets_serial_port_ll, "field 'netsSerialPortLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        target.netsCreditLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.nets_credit_ll, "field 'netsCreditLl'"), R.id.nets_credit_ll, "field 'netsCreditLl'");
        target.netsSerialPortTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.nets_serial_port_tv, "field 'netsSerialPortTv'"), R.id.nets_serial_port_tv, "field 'netsSerialPortTv'");
        target.hysFoodCardCb = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.hys_food_card_cb, "field 'hysFoodCardCb'"), R.id.hys_food_card_cb, "field 'hysFoodCardCb'");
        target.serialPortTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.serial_port_tv, "field 'serialPortTv'"), R.id.serial_port_tv, "field 'serialPortTv'");
        target.hysNetsCreditCb = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.hys_nets_credit_cb, "field 'hysNetsCreditCb'"), R.id.hys_nets_credit_cb, "field 'hysNetsCreditCb'");
        target.autoLoginEt = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.auto_login_et, "field 'autoLoginEt'"), R.id.auto_login_et, "field 'autoLoginEt'");
        target.bootAutoLoginCb = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.boot_auto_login_cb, "field 'bootAutoLoginCb'"), R.id.boot_auto_login_cb, "field 'bootAutoLoginCb'");
        target.hysScrollview = (ScrollView) finder.castView((View) finder.findRequiredView(source, R.id.hys_scrollview, "field 'hysScrollview'"), R.id.hys_scrollview, "field 'hysScrollview'");
        target.hysOtherLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.hys_other_ll, "field 'hysOtherLl'"), R.id.hys_other_ll, "field 'hysOtherLl'");
        target.hysDiscountCb = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.hys_discount_cb, "field 'hysDiscountCb'"), R.id.hys_discount_cb, "field 'hysDiscountCb'");
        target.hysDiscountLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.hys_discount_ll, "field 'hysDiscountLl'"), R.id.hys_discount_ll, "field 'hysDiscountLl'");
        target.retailVoiceLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.retail_voice_ll, "field 'retailVoiceLl'"), R.id.retail_voice_ll, "field 'retailVoiceLl'");
        target.retailVoiceCb = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.retail_voice_cb, "field 'retailVoiceCb'"), R.id.retail_voice_cb, "field 'retailVoiceCb'");
        // Tapping this row opens a choice over scaleBarcodeOptions. The row is only made visible
        // in mode 4 with hysAdvanced set.
        view = (View) finder.findRequiredView(source, R.id.scale_barcode_set_ll, "field 'scaleBarcodeSetLl' and method 'onClick'");
        target.scaleBarcodeSetLl = (LinearLayout) finder.castView(view, R.id.scale_barcode_set_ll, "field 'scaleBarcodeSetLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        target.scaleBarcodeTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.scale_barcode_tv, "field 'scaleBarcodeTv'"), R.id.scale_barcode_tv, "field 'scaleBarcodeTv'");
        target.xjlWxFaceLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.xjl_wx_face_ll, "field 'xjlWxFaceLl'"), R.id.xjl_wx_face_ll, "field 'xjlWxFaceLl'");
        target.xjlWxFaceCb = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.xjl_wx_face_cb, "field 'xjlWxFaceCb'"), R.id.xjl_wx_face_cb, "field 'xjlWxFaceCb'");
        target.tyroLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.tyro_ll, "field 'tyroLl'"), R.id.tyro_ll, "field 'tyroLl'");
        target.tyroCb = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.tyro_cb, "field 'tyroCb'"), R.id.tyro_cb, "field 'tyroCb'");
        // The pair, logging and report rows below all call ActivityNavigator.openTyro, with 1, 2
        // and 3 respectively.
        view = (View) finder.findRequiredView(source, R.id.tyro_pair_ll, "field 'tyroPairLl' and method 'onClick'");
        target.tyroPairLl = (LinearLayout) finder.castView(view, R.id.tyro_pair_ll, "field 'tyroPairLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        target.tyroSurchargeCb = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.tyro_surcharge_cb, "field 'tyroSurchargeCb'"), R.id.tyro_surcharge_cb, "field 'tyroSurchargeCb'");
        view = (View) finder.findRequiredView(source, R.id.tyro_logging_ll, "field 'tyroLoggingLl' and method 'onClick'");
        target.tyroLoggingLl = (LinearLayout) finder.castView(view, R.id.tyro_logging_ll, "field 'tyroLoggingLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        target.tyroSurchargeLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.tyro_surcharge_ll, "field 'tyroSurchargeLl'"), R.id.tyro_surcharge_ll, "field 'tyroSurchargeLl'");
        // Underscore-style names are assigned as they stand. They must match FunActivity's field
        // declarations exactly for this generated code to compile.
        target.tyro_receipt_ll = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.tyro_receipt_ll, "field 'tyro_receipt_ll'"), R.id.tyro_receipt_ll, "field 'tyro_receipt_ll'");
        target.tyro_receipt_cb = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.tyro_receipt_cb, "field 'tyro_receipt_cb'"), R.id.tyro_receipt_cb, "field 'tyro_receipt_cb'");
        view = (View) finder.findRequiredView(source, R.id.tyro_report_ll, "field 'tyroReportLl' and method 'onClick'");
        target.tyroReportLl = (LinearLayout) finder.castView(view, R.id.tyro_report_ll, "field 'tyroReportLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        target.hysWxfaceloginCb = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.hys_wxfacelogin_cb, "field 'hysWxfaceloginCb'"), R.id.hys_wxfacelogin_cb, "field 'hysWxfaceloginCb'");
        target.hysWeeboPayCb = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.hys_weebopay_cb, "field 'hysWeeboPayCb'"), R.id.hys_weebopay_cb, "field 'hysWeeboPayCb'");
        // Tapping this row opens the weeboPay settings screen. Its visibility follows
        // hysWeeboPayCb.
        view = (View) finder.findRequiredView(source, R.id.hys_weebopay_setting_ll, "field 'hysWeeboPaySettingLl' and method 'onClick'");
        target.hysWeeboPaySettingLl = (LinearLayout) finder.castView(view, R.id.hys_weebopay_setting_ll, "field 'hysWeeboPaySettingLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        target.tyro_customer_pay_ll = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.tyro_customer_pay_ll, "field 'tyro_customer_pay_ll'"), R.id.tyro_customer_pay_ll, "field 'tyro_customer_pay_ll'");
        target.tyro_customer_pay_cb = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.tyro_customer_pay_cb, "field 'tyro_customer_pay_cb'"), R.id.tyro_customer_pay_cb, "field 'tyro_customer_pay_cb'");
    }

    /**
     * Clears exactly the fields that bind assigns, in the same order. Click listeners stay
     * attached to the views themselves; only the activity's references are dropped.
     */
    @Override
    public void unbind(T target) {
        // After this runs, any FunActivity code that touches these fields would hit null.
        // Callbacks such as the host scan's runOnUiThread bodies must not run after unbind.
        target.leftIv = null;
        target.titleTv = null;
        target.rightIv = null;
        target.ipTv = null;
        target.funTv = null;
        target.funLl = null;
        target.hostPrintClientCb = null;
        target.hostPrintClientTableLl = null;
        target.hostIpTv = null;
        target.hostIpLl = null;
        target.startNumLl = null;
        target.serialPortLl = null;
        target.promotionLl = null;
        target.checkoutCb = null;
        target.checkoutLl = null;
        target.clientSettingLl = null;
        target.hysNoDwdhCb = null;
        target.hysNoInputCb = null;
        target.startNumTv = null;
        target.paymentTypeCb = null;
        target.modeCb = null;
        target.ivArrow = null;
        target.deliveryEt = null;
        target.deliveryCb = null;
        target.llTakeout = null;
        target.rvClolor = null;
        target.hysCustomerCb = null;
        target.hysPrintBaseCloundCb = null;
        target.hysNetsCb = null;
        target.netsSerialPortLl = null;
        target.netsCreditLl = null;
        target.netsSerialPortTv = null;
        target.hysFoodCardCb = null;
        target.serialPortTv = null;
        target.hysNetsCreditCb = null;
        target.autoLoginEt = null;
        target.bootAutoLoginCb = null;
        target.hysScrollview = null;
        target.hysOtherLl = null;
        target.hysDiscountCb = null;
        target.hysDiscountLl = null;
        target.retailVoiceLl = null;
        target.retailVoiceCb = null;
        target.scaleBarcodeSetLl = null;
        target.scaleBarcodeTv = null;
        target.xjlWxFaceLl = null;
        target.xjlWxFaceCb = null;
        target.tyroLl = null;
        target.tyroCb = null;
        target.tyroPairLl = null;
        target.tyroSurchargeCb = null;
        target.tyroLoggingLl = null;
        target.tyroSurchargeLl = null;
        target.tyro_receipt_ll = null;
        target.tyro_receipt_cb = null;
        target.tyroReportLl = null;
        target.hysWxfaceloginCb = null;
        target.hysWeeboPayCb = null;
        target.hysWeeboPaySettingLl = null;
        target.tyro_customer_pay_ll = null;
        target.tyro_customer_pay_cb = null;
    }
}
