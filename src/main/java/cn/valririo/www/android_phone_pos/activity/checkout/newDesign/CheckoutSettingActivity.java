package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.util.ActivityNavigator;
import app.cart.SettingsStore;
import app.einvoice.InvoiceUploader;

import cn.valririo.www.android_phone_pos.activity.setting.BaseSettingActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;

import java.util.HashMap;

import jp.wasabeef.blurry.Blurry;

import me.grantland.widget.AutofitTextView;

/**
 * Checkout settings screen. onCreate loads each check box from AppSettings, and saveSettings
 * copies the boxes back into AppSettings and then persists them through SettingsStore.
 */
public final class CheckoutSettingActivity extends BaseSettingActivity {
    private HashMap viewCache;

    @Override
    protected void saveSettings() {
        // Each box must map to the same AppSettings field here as in onCreate, or a value would be
        // shown in one box and saved from another.
        CheckBox print_receipt_cb = (CheckBox) this.findCachedView(R.id.print_receipt_cb);
        AppSettings.ticketPreviewEnabled = print_receipt_cb.isChecked();
        CheckBox print_receipt_qrcode_cb = (CheckBox) this.findCachedView(R.id.print_receipt_qrcode_cb);
        AppSettings.memberPriceEnabled = print_receipt_qrcode_cb.isChecked();
        CheckBox guider_cb = (CheckBox) this.findCachedView(R.id.guider_cb);
        AppSettings.quickCashEnabled = guider_cb.isChecked();
        CheckBox guider_notice_cb = (CheckBox) this.findCachedView(R.id.guider_notice_cb);
        AppSettings.shiftLockEnabled = guider_notice_cb.isChecked();
        CheckBox remark_cb = (CheckBox) this.findCachedView(R.id.remark_cb);
        AppSettings.netPrintEnabled = remark_cb.isChecked();
        CheckBox alipay_with_wxpay_cb = (CheckBox) this.findCachedView(R.id.alipay_with_wxpay_cb);
        AppSettings.tableModeEnabled = alipay_with_wxpay_cb.isChecked();
        CheckBox customer_balance_not_enough_warning_cb = (CheckBox) this.findCachedView(R.id.customer_balance_not_enough_warning_cb);
        // the check box shows the inverse of the stored flag
        AppSettings.cashDrawerEnabled = !customer_balance_not_enough_warning_cb.isChecked();
        CheckBox input_online_pay_code_cb = (CheckBox) this.findCachedView(R.id.input_online_pay_code_cb);
        AppSettings.customerDisplayEnabled = input_online_pay_code_cb.isChecked();
        // Persisting runs after every field is assigned so each store call gets the value just
        // read from the screen. No box here sets isPhoneLoginOnly, so it is stored as it already
        // stands.
        SettingsStore.saveTicketPreviewEnabled(AppSettings.ticketPreviewEnabled);
        SettingsStore.saveMemberPriceEnabled(AppSettings.memberPriceEnabled);
        SettingsStore.saveQuickCashEnabled(AppSettings.quickCashEnabled);
        SettingsStore.saveShiftLockEnabled(AppSettings.shiftLockEnabled);
        SettingsStore.saveNetPrintEnabled(AppSettings.netPrintEnabled);
        SettingsStore.savePhoneLoginOnly(AppSettings.isPhoneLoginOnly);
        SettingsStore.saveTableModeEnabled(AppSettings.tableModeEnabled);
        SettingsStore.saveCashDrawerEnabled(AppSettings.cashDrawerEnabled);
        SettingsStore.saveCustomerDisplayEnabled(AppSettings.customerDisplayEnabled);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 226: returning from the guide opened by the title bar, remove the blur
        if (requestCode == 226) {
            // Removes the blur laid on the root in onTitleRightClick; any other result goes to the
            // base class.
            Blurry.delete((RelativeLayout) this.findCachedView(R.id.root_rl));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_setting);
        View title_bar = this.findCachedView(R.id.title_bar);
        TextView title_tv = (AutofitTextView) title_bar.findViewById(R.id.title_tv);
        title_tv.setText(getString(R.string.settings));
        ((TextView) title_bar.findViewById(R.id.right_tv)).setText(R.string.about_hep);
        CheckBox print_receipt_cb = (CheckBox) this.findCachedView(R.id.print_receipt_cb);
        print_receipt_cb.setChecked(AppSettings.ticketPreviewEnabled);
        CheckBox print_receipt_qrcode_cb = (CheckBox) this.findCachedView(R.id.print_receipt_qrcode_cb);
        print_receipt_qrcode_cb.setChecked(AppSettings.memberPriceEnabled);
        ((CheckBox) this.findCachedView(R.id.guider_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // the guider notice option is only available while the guider is on
                if (isChecked) {
                    RelativeLayout guider_notice_ll = (RelativeLayout) CheckoutSettingActivity.this.findCachedView(R.id.guider_notice_ll);
                    guider_notice_ll.setEnabled(true);
                    CheckBox guider_notice_cb = (CheckBox) CheckoutSettingActivity.this.findCachedView(R.id.guider_notice_cb);
                    guider_notice_cb.setEnabled(true);
                } else {
                    RelativeLayout guider_notice_ll = (RelativeLayout) CheckoutSettingActivity.this.findCachedView(R.id.guider_notice_ll);
                    guider_notice_ll.setEnabled(false);
                    CheckBox guider_notice_cb = (CheckBox) CheckoutSettingActivity.this.findCachedView(R.id.guider_notice_cb);
                    // Turning the guider off also clears the notice box, so saveSettings then
                    // stores that flag as false.
                    guider_notice_cb.setChecked(false);
                    guider_notice_cb.setEnabled(false);
                }
            }
        });
        CheckBox guider_cb = (CheckBox) this.findCachedView(R.id.guider_cb);
        guider_cb.setChecked(AppSettings.quickCashEnabled);
        CheckBox guider_notice_cb = (CheckBox) this.findCachedView(R.id.guider_notice_cb);
        guider_notice_cb.setChecked(AppSettings.shiftLockEnabled);
        ((CheckBox) this.findCachedView(R.id.remark_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                RelativeLayout remark_quick_input_ll = (RelativeLayout) CheckoutSettingActivity.this.findCachedView(R.id.remark_quick_input_ll);
                remark_quick_input_ll.setEnabled(isChecked);
            }
        });
        ((RelativeLayout) this.findCachedView(R.id.remark_quick_input_ll)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ActivityNavigator.openRemarkQuickInput(CheckoutSettingActivity.this);
            }
        });
        CheckBox remark_cb = (CheckBox) this.findCachedView(R.id.remark_cb);
        remark_cb.setChecked(AppSettings.netPrintEnabled);
        CheckBox alipay_with_wxpay_cb = (CheckBox) this.findCachedView(R.id.alipay_with_wxpay_cb);
        alipay_with_wxpay_cb.setChecked(AppSettings.tableModeEnabled);
        ((TextView) this.findCachedView(R.id.back_to_old_version_tv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Result code 1 tells the caller that the back-to-old-version option was chosen.
                CheckoutSettingActivity.this.setResult(1);
                CheckoutSettingActivity.this.finish();
            }
        });
        CheckBox customer_balance_not_enough_warning_cb = (CheckBox) this.findCachedView(R.id.customer_balance_not_enough_warning_cb);
        // Shown inverted, matching the negation in saveSettings.
        customer_balance_not_enough_warning_cb.setChecked(!AppSettings.cashDrawerEnabled);
        // The invoice row and its divider become visible only when invoice upload is enabled;
        // otherwise they keep their layout visibility.
        if (InvoiceUploader.isInvoiceEnabled()) {
            LinearLayout upload_invoice_ll = (LinearLayout) this.findCachedView(R.id.upload_invoice_ll);
            upload_invoice_ll.setVisibility(View.VISIBLE);
            View upload_invoice_dv = this.findCachedView(R.id.upload_invoice_dv);
            upload_invoice_dv.setVisibility(View.VISIBLE);
        }
        ((CheckBox) this.findCachedView(R.id.upload_invoice_cb)).setOnCheckedChangeListener(UploadInvoiceListener.instance);
        CheckBox input_online_pay_code_cb = (CheckBox) this.findCachedView(R.id.input_online_pay_code_cb);
        input_online_pay_code_cb.setChecked(AppSettings.customerDisplayEnabled);
    }

    @Override
    public void onTitleRightClick(View it) {
        // Blurs the root with radius 25 at 2x downsampling, fading in over 500 ms off the main
        // thread. The guide is then opened, and the blur is removed in onActivityResult.
        Blurry.with(this).radius(25).sampling(2).animate(500).async().onto((RelativeLayout) this.findCachedView(R.id.root_rl));
        ActivityNavigator.openCheckoutGuide(this);
    }

    /**
     * Same per-id view cache as the guide screen: a null result is not remembered, so that id is
     * looked up again on every call.
     */
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
        if (view == null) {
            view = findViewById(viewId);
            this.viewCache.put(Integer.valueOf(viewId), view);
        }
        return view;
    }
}
