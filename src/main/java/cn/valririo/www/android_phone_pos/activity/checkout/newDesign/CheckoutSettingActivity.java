/*
 * Loads checkout options from AppSettings into checkboxes in onCreate, and in saveSettings copies
 * the checkbox states back into AppSettings and persists them through SettingsStore. Each box maps
 * to one flag, for example guider_cb to quickCashEnabled, so the pairings in onCreate and
 * saveSettings must match, including the inverted cash drawer box. Some boxes gate dependent rows:
 * guider_cb controls the guider notice box, and remark_cb controls the quick-input row. The title
 * bar's right action blurs the screen and opens the guide, and onActivityResult removes that blur.
 */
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

public final class CheckoutSettingActivity extends BaseSettingActivity {
    /**
     * Per-id cache of findViewById results used by findCachedView.
     */
    private HashMap viewCache;

    /**
     * Copies every checkbox into its AppSettings flag first and only then persists the flags, so
     * SettingsStore receives the values just read from the screen.
     */
    @Override
    protected void saveSettings() {
        CheckBox printReceiptCb = (CheckBox) this.findCachedView(R.id.print_receipt_cb);
        AppSettings.ticketPreviewEnabled = printReceiptCb.isChecked();
        CheckBox printReceiptQrcodeCb = (CheckBox) this.findCachedView(R.id.print_receipt_qrcode_cb);
        AppSettings.memberPriceEnabled = printReceiptQrcodeCb.isChecked();
        CheckBox guiderCb = (CheckBox) this.findCachedView(R.id.guider_cb);
        AppSettings.quickCashEnabled = guiderCb.isChecked();
        CheckBox guiderNoticeCb = (CheckBox) this.findCachedView(R.id.guider_notice_cb);
        AppSettings.shiftLockEnabled = guiderNoticeCb.isChecked();
        CheckBox remarkCb = (CheckBox) this.findCachedView(R.id.remark_cb);
        AppSettings.netPrintEnabled = remarkCb.isChecked();
        CheckBox alipayWithWxpayCb = (CheckBox) this.findCachedView(R.id.alipay_with_wxpay_cb);
        AppSettings.tableModeEnabled = alipayWithWxpayCb.isChecked();
        CheckBox customerBalanceNotEnoughWarningCb = (CheckBox) this.findCachedView(R.id.customer_balance_not_enough_warning_cb);
        // the check box shows the inverse of the stored flag
        AppSettings.cashDrawerEnabled = !customerBalanceNotEnoughWarningCb.isChecked();
        CheckBox inputOnlinePayCodeCb = (CheckBox) this.findCachedView(R.id.input_online_pay_code_cb);
        AppSettings.customerDisplayEnabled = inputOnlinePayCodeCb.isChecked();
        SettingsStore.saveTicketPreviewEnabled(AppSettings.ticketPreviewEnabled);
        SettingsStore.saveMemberPriceEnabled(AppSettings.memberPriceEnabled);
        SettingsStore.saveQuickCashEnabled(AppSettings.quickCashEnabled);
        SettingsStore.saveShiftLockEnabled(AppSettings.shiftLockEnabled);
        SettingsStore.saveNetPrintEnabled(AppSettings.netPrintEnabled);
        // isPhoneLoginOnly has no checkbox on this screen, so its current in-memory value is
        // persisted unchanged.
        SettingsStore.savePhoneLoginOnly(AppSettings.isPhoneLoginOnly);
        SettingsStore.saveTableModeEnabled(AppSettings.tableModeEnabled);
        SettingsStore.saveCashDrawerEnabled(AppSettings.cashDrawerEnabled);
        SettingsStore.saveCustomerDisplayEnabled(AppSettings.customerDisplayEnabled);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 226: returning from the guide opened by the title bar, remove the blur
        if (requestCode == 226) {
            Blurry.delete((RelativeLayout) this.findCachedView(R.id.root_rl));
        } else {
            // Any other request code goes to the base class handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_setting);
        View titleBar = this.findCachedView(R.id.title_bar);
        // The title and right label sit inside the title bar view, so they are looked up on
        // titleBar rather than through the cache.
        TextView titleTv = (AutofitTextView) titleBar.findViewById(R.id.title_tv);
        titleTv.setText(getString(R.string.settings));
        ((TextView) titleBar.findViewById(R.id.right_tv)).setText(R.string.about_hep);
        CheckBox printReceiptCb = (CheckBox) this.findCachedView(R.id.print_receipt_cb);
        printReceiptCb.setChecked(AppSettings.ticketPreviewEnabled);
        CheckBox printReceiptQrcodeCb = (CheckBox) this.findCachedView(R.id.print_receipt_qrcode_cb);
        printReceiptQrcodeCb.setChecked(AppSettings.memberPriceEnabled);
        ((CheckBox) this.findCachedView(R.id.guider_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // the guider notice option is only available while the guider is on
                if (isChecked) {
                    RelativeLayout guiderNoticeLl = (RelativeLayout) CheckoutSettingActivity.this.findCachedView(R.id.guider_notice_ll);
                    guiderNoticeLl.setEnabled(true);
                    CheckBox guiderNoticeCb = (CheckBox) CheckoutSettingActivity.this.findCachedView(R.id.guider_notice_cb);
                    guiderNoticeCb.setEnabled(true);
                } else {
                    RelativeLayout guiderNoticeLl = (RelativeLayout) CheckoutSettingActivity.this.findCachedView(R.id.guider_notice_ll);
                    guiderNoticeLl.setEnabled(false);
                    CheckBox guiderNoticeCb = (CheckBox) CheckoutSettingActivity.this.findCachedView(R.id.guider_notice_cb);
                    // Clearing the notice box before disabling it means saveSettings stores false
                    // for shiftLockEnabled whenever the guider box is unchecked.
                    guiderNoticeCb.setChecked(false);
                    guiderNoticeCb.setEnabled(false);
                }
            }
        });
        CheckBox guiderCb = (CheckBox) this.findCachedView(R.id.guider_cb);
        guiderCb.setChecked(AppSettings.quickCashEnabled);
        CheckBox guiderNoticeCb = (CheckBox) this.findCachedView(R.id.guider_notice_cb);
        // Loaded after guider_cb, so the stored notice value is applied after any clearing the
        // listener did while guider_cb was being loaded.
        guiderNoticeCb.setChecked(AppSettings.shiftLockEnabled);
        ((CheckBox) this.findCachedView(R.id.remark_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                RelativeLayout remarkQuickInputLl = (RelativeLayout) CheckoutSettingActivity.this.findCachedView(R.id.remark_quick_input_ll);
                remarkQuickInputLl.setEnabled(isChecked);
            }
        });
        ((RelativeLayout) this.findCachedView(R.id.remark_quick_input_ll)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ActivityNavigator.openRemarkQuickInput(CheckoutSettingActivity.this);
            }
        });
        CheckBox remarkCb = (CheckBox) this.findCachedView(R.id.remark_cb);
        remarkCb.setChecked(AppSettings.netPrintEnabled);
        CheckBox alipayWithWxpayCb = (CheckBox) this.findCachedView(R.id.alipay_with_wxpay_cb);
        alipayWithWxpayCb.setChecked(AppSettings.tableModeEnabled);
        ((TextView) this.findCachedView(R.id.back_to_old_version_tv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Returns result code 1 to the caller before closing.
                CheckoutSettingActivity.this.setResult(1);
                CheckoutSettingActivity.this.finish();
            }
        });
        CheckBox customerBalanceNotEnoughWarningCb = (CheckBox) this.findCachedView(R.id.customer_balance_not_enough_warning_cb);
        // Inverted to match saveSettings, which writes back the negation; changing one side
        // without the other would flip the stored value on every save.
        customerBalanceNotEnoughWarningCb.setChecked(!AppSettings.cashDrawerEnabled);
        // The invoice row and its divider become visible only when invoice upload is enabled;
        // otherwise they keep their layout visibility.
        if (InvoiceUploader.isInvoiceEnabled()) {
            LinearLayout uploadInvoiceLl = (LinearLayout) this.findCachedView(R.id.upload_invoice_ll);
            uploadInvoiceLl.setVisibility(View.VISIBLE);
            View uploadInvoiceDv = this.findCachedView(R.id.upload_invoice_dv);
            uploadInvoiceDv.setVisibility(View.VISIBLE);
        }
        ((CheckBox) this.findCachedView(R.id.upload_invoice_cb)).setOnCheckedChangeListener(UploadInvoiceListener.instance);
        CheckBox inputOnlinePayCodeCb = (CheckBox) this.findCachedView(R.id.input_online_pay_code_cb);
        inputOnlinePayCodeCb.setChecked(AppSettings.customerDisplayEnabled);
    }

    @Override
    public void onTitleRightClick(View it) {
        // Blurs the root layout at radius 25 on a half-size sample (sampling 2) and fades it in
        // over 500 ms, computing it in the background; the overlay stays until onActivityResult
        // deletes it.
        Blurry.with(this).radius(25).sampling(2).animate(500).async().onto((RelativeLayout) this.findCachedView(R.id.root_rl));
        ActivityNavigator.openCheckoutGuide(this);
    }

    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // Null results are stored too, so an id with no view is searched again on the next call.
        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
        if (view == null) {
            view = findViewById(viewId);
            this.viewCache.put(Integer.valueOf(viewId), view);
        }
        return view;
    }
}
