/*
 * Lets the user choose a scan mode, stored as 0 for the manual row and 1 for the add row. On open,
 * the current value in WholesaleState decides which row is marked activated. A tap on a row saves
 * its mode through SettingsStore, loads it back into WholesaleState and sets the activated state
 * of both rows. The left icon leaves through finishWithCancel.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cart.SettingsStore;
import app.common.util.WholesaleState;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import java.util.HashMap;

public final class WholesaleScanModeSettingActivity extends BaseActivity implements View.OnClickListener {
    private HashMap viewCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.wholesale_activity_scan_mode_setting);
        TextView titleTv1 = (TextView) _$_findCachedViewById(R.id.titleTv);
        titleTv1.setText(this.getString(R.string.wholesale_scan_mode));
        ((ImageView) _$_findCachedViewById(R.id.leftIv)).setOnClickListener((View.OnClickListener) this);
        ImageView rightIv1 = (ImageView) _$_findCachedViewById(R.id.rightIv);
        rightIv1.setVisibility(View.GONE);
        ((LinearLayout) _$_findCachedViewById(R.id.manualModeLl)).setOnClickListener((View.OnClickListener) this);
        ((LinearLayout) _$_findCachedViewById(R.id.addModeLl)).setOnClickListener((View.OnClickListener) this);
        LinearLayout manualModeLl = (LinearLayout) _$_findCachedViewById(R.id.manualModeLl);
        // Each row is activated only for its exact value, so a stored mode other than 0 or 1 (for
        // example 2) leaves both rows unmarked.
        manualModeLl.setActivated(WholesaleState.Companion.getScanMode() == 0);
        LinearLayout addModeLl = (LinearLayout) _$_findCachedViewById(R.id.addModeLl);
        addModeLl.setActivated(WholesaleState.Companion.getScanMode() == 1);
    }

    @Override
    public void onClick(View v) {
        // A null view or an unknown id matches no branch, and the click is ignored.
        Integer viewId = v != null ? v.getId() : null;
        if (viewId != null && viewId == R.id.leftIv) {
            this.finishWithCancel();
        } else {
            if (viewId != null && viewId == R.id.manualModeLl) {
                SettingsStore.saveScanMode(0);
                // The in-memory mode is set from what SettingsStore loads back after the save, not
                // from the literal 0, so both hold the same value.
                WholesaleState.Companion.setScanMode(SettingsStore.loadScanMode());
                LinearLayout manualModeLl = (LinearLayout) _$_findCachedViewById(R.id.manualModeLl);
                // Both rows are set explicitly, so after any tap exactly one row shows as
                // activated, whatever the earlier state was.
                manualModeLl.setActivated(true);
                LinearLayout addModeLl = (LinearLayout) _$_findCachedViewById(R.id.addModeLl);
                addModeLl.setActivated(false);
            } else if (viewId != null && viewId == R.id.addModeLl) {
                SettingsStore.saveScanMode(1);
                // Same save-then-reload order as the manual branch, here for mode 1.
                WholesaleState.Companion.setScanMode(SettingsStore.loadScanMode());
                LinearLayout manualModeLl = (LinearLayout) _$_findCachedViewById(R.id.manualModeLl);
                manualModeLl.setActivated(false);
                LinearLayout addModeLl = (LinearLayout) _$_findCachedViewById(R.id.addModeLl);
                addModeLl.setActivated(true);
            }

        }
    }

    /**
     * Lazy id-to-view cache; a null result from findViewById is stored but still counts as a miss
     * and is searched again.
     */
    public View _$_findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        HashMap hashMap = this.viewCache;
        Object result = hashMap.get(id);
        if (result == null) {
            result = this.findViewById(id);
            hashMap.put(id, result);
        }
        return (View) result;
    }
}
