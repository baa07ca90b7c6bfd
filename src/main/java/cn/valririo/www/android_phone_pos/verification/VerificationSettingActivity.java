/*
 * Shows two verification checkboxes, auto verification and kitchen printing. Their checked state
 * is loaded from SettingsStore in onCreate and written back in onDestroy, so changes are saved
 * only when the screen is destroyed. All view lookups go through findCachedView.
 */
package cn.valririo.www.android_phone_pos.verification;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.cart.SettingsStore;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import java.util.HashMap;

import me.grantland.widget.AutofitTextView;

/**
 * 核销设置界面
 */
public final class VerificationSettingActivity extends BaseActivity {
    /**
     * Lazily created map from view id to view, filled by findCachedView.
     */
    private HashMap _$_findViewCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_setting);

        // The cast requires title_tv in this layout to be an AutofitTextView.
        TextView titleTv = (AutofitTextView) this.findCachedView(R.id.title_tv);
        titleTv.setText(this.getString(R.string.verification_setting));
        CheckBox autoVerificationCb = (CheckBox) this.findCachedView(R.id.weborderAutoVerificationCb);
        autoVerificationCb.setChecked(SettingsStore.isAutoVerificationEnabled());
        CheckBox kitchenPrintCb = (CheckBox) this.findCachedView(R.id.weborderVerificationKitchenprintCb);
        kitchenPrintCb.setChecked(SettingsStore.isKitchenPrintEnabled());
    }

    /**
     * Reads the checkboxes after super.onDestroy; findCachedView returns the views cached in
     * onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        CheckBox autoVerificationCb = (CheckBox) this.findCachedView(R.id.weborderAutoVerificationCb);
        SettingsStore.setAutoVerificationEnabled(autoVerificationCb.isChecked());
        CheckBox kitchenPrintCb = (CheckBox) this.findCachedView(R.id.weborderVerificationKitchenprintCb);
        SettingsStore.setKitchenPrintEnabled(kitchenPrintCb.isChecked());
    }

    /**
     * Returns the cached view for id, or looks it up with findViewById and caches the result. A
     * missing view is stored as null, so it is looked up again on the next call.
     */
    public View findCachedView(int id) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View view = (View) _$_findViewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            _$_findViewCache.put(id, view);
        }
        return view;
    }
}
