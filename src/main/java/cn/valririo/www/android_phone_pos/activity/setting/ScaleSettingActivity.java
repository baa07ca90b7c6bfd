/*
 * Lets the user edit the scale settings: the barcode type, continue mode, unit exchange, the scale
 * unit and the displayed scale unit, plus a Bluetooth scale entry. The constructor seeds working
 * fields from stored settings, onCreate shows them, and checkbox listeners and picker results
 * change only those fields until saveSettings writes them back. Both unit pickers share one
 * request code, so onClick records in pickerMode which picker it opened and onActivityResult uses
 * that to pick the field to update. onResume refreshes the Bluetooth row from the stored device
 * address.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.util.ActivityNavigator;
import cn.valririo.www.hangorder.PosSettings;
import app.util.ProductFactory;
import app.cart.SettingsStore;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.BluetoothDevice.BluetoothDeviceEnum;

import java.util.HashMap;

import me.grantland.widget.AutofitTextView;

public final class ScaleSettingActivity extends BaseSettingActivity implements View.OnClickListener {
    /**
     * Option labels indexed by selectedBarcodeIndex, fixed once the activity is constructed.
     */
    private final String[] barcodeTypes;
    /**
     * Loaded from resources in onCreate and indexed by scaleUnitIndex, so it is null before
     * onCreate runs.
     */
    private String[] scaleUnits;
    private String[] showScaleUnits;
    /**
     * Mirrors the continue mode checkbox and is only persisted when saveSettings runs.
     */
    private boolean continueMode;
    // 0: picking the scale unit, 1: picking the displayed scale unit
    private int pickerMode;
    /**
     * Besides being saved, it decides whether the two unit rows are visible.
     */
    private boolean unitExchange;
    private int scaleUnitIndex;
    private int selectedBarcodeIndex;
    private int showScaleUnitIndex;
    /**
     * Created lazily on the first lookup and keyed by view id.
     */
    private HashMap<Integer, View> _$_findViewCache;

    @Override
    protected void saveSettings() {
        // The barcode index goes only to PosSettings, while the other four values go both to the
        // in-memory AppSettings fields and to PosSettings; super runs last, after every value is
        // stored.
        PosSettings.setScaleBarcodeIndex(this.selectedBarcodeIndex);
        AppSettings.printerAutoConnect = this.continueMode;
        AppSettings.pwdResetEnabled = this.unitExchange;
        AppSettings.printTimes = this.scaleUnitIndex;
        AppSettings.printMargin = this.showScaleUnitIndex;
        PosSettings.setScaleContinueMode(this.continueMode);
        PosSettings.setScaleUnitExchange(this.unitExchange);
        PosSettings.setScaleUnitIndex(this.scaleUnitIndex);
        PosSettings.setShowScaleUnitIndex(this.showScaleUnitIndex);
        super.saveSettings();
    }

    /**
     * Seeds the working copies before any view exists; onCreate later uses these indexes directly
     * as array positions.
     */
    public ScaleSettingActivity() {
        this.selectedBarcodeIndex = PosSettings.getScaleBarcodeIndex();
        this.barcodeTypes = ProductFactory.getScaleBarcodeOptions();
        this.unitExchange = AppSettings.pwdResetEnabled;
        this.continueMode = AppSettings.printerAutoConnect;
        this.scaleUnitIndex = AppSettings.printTimes;
        this.showScaleUnitIndex = AppSettings.printMargin;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 155: barcode type selection, 82: unit selection
        if (requestCode == 155) {
            // A cancelled picker or missing data leaves every field and label unchanged.
            if (resultCode == RESULT_OK && data != null) {
                // Keeps the current index if the result has no "selectedPosition" extra.
                this.selectedBarcodeIndex = data.getIntExtra("selectedPosition", this.selectedBarcodeIndex);
                TextView barcodeView = (TextView) this._$_findCachedViewById(R.id.scale_barcode_tv);
                barcodeView.setText(this.barcodeTypes[this.selectedBarcodeIndex]);
            }
        } else if (requestCode == 82) {
            if (resultCode == RESULT_OK && data != null) {
                // pickerMode must have been set by onClick before the picker opened; otherwise a
                // unit result would land in the wrong field.
                switch (this.pickerMode) {
                    case 0:
                        this.scaleUnitIndex = data.getIntExtra("defaultPosition", this.scaleUnitIndex);
                        TextView scaleUnitView = (TextView) this._$_findCachedViewById(R.id.scale_unit_tv);
                        scaleUnitView.setText(this.scaleUnits[this.scaleUnitIndex]);
                        break;
                    case 1:
                        this.showScaleUnitIndex = data.getIntExtra("defaultPosition", this.showScaleUnitIndex);
                        TextView showScaleUnitView = (TextView) this._$_findCachedViewById(R.id.show_scale_unit_tv);
                        showScaleUnitView.setText(this.showScaleUnits[this.showScaleUnitIndex]);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The id is boxed so that a null view becomes null and matches none of the branches below.
        // The chain sends the barcode row to the barcode type screen, the add row to the Bluetooth
        // finder, and the two unit rows to value pickers; it ignores any other id.
        Integer viewId = v != null ? v.getId() : null;
        if (viewId == null || viewId != R.id.scale_barcode_set_ll) {
            if (viewId == null || viewId != R.id.bluetooth_scale_add_ll) {
                if (viewId == null || viewId != R.id.scale_unit_ll) {
                    if (viewId != null && viewId == R.id.show_scale_unit_ll) {
                        // Set before launching, so that the shared result code is routed to
                        // showScaleUnitIndex.
                        this.pickerMode = 1;
                        ActivityNavigator.startIntentRequest82(this, ValueSelectActivity.createIntent(this, getString(R.string.scale_show_unit), this.showScaleUnits, this.showScaleUnitIndex));
                    }
                } else {
                    this.pickerMode = 0;
                    ActivityNavigator.startIntentRequest82(this, ValueSelectActivity.createIntent(this, getString(R.string.scale_unit), this.scaleUnits, this.scaleUnitIndex));
                }
            } else {
                // Started without a result request; the row label is refreshed by onResume once
                // this screen returns.
                startActivity(new Intent(this, BluetoothFinderActivity.class).putExtra("bluetooth_Device_Enum", BluetoothDeviceEnum.ELE_SCALE));
            }
        } else {
            ActivityNavigator.openScaleBarcodeType(this, this.selectedBarcodeIndex);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before any lookup, since the lookups search this layout.
        setContentView(R.layout.activity_scale_setting);
        AutofitTextView titleTv = (AutofitTextView) this._$_findCachedViewById(R.id.title_tv);
        titleTv.setText(R.string.menu_scale_setting);
        // Resources are read here rather than in the constructor, because the activity has no
        // attached context during construction.
        String[] units = getResources().getStringArray(R.array.scale_units);
        this.scaleUnits = units;
        units = getResources().getStringArray(R.array.show_scale_units);
        this.showScaleUnits = units;
        TextView barcodeView = (TextView) this._$_findCachedViewById(R.id.scale_barcode_tv);
        // A stored index outside the array bounds throws ArrayIndexOutOfBoundsException here, and
        // the same applies to the two unit labels below.
        barcodeView.setText(this.barcodeTypes[this.selectedBarcodeIndex]);
        CheckBox checkBox = (CheckBox) this._$_findCachedViewById(R.id.scale_continue_mode_cb);
        checkBox.setChecked(this.continueMode);
        checkBox = (CheckBox) this._$_findCachedViewById(R.id.scale_unit_exchange_cb);
        checkBox.setChecked(this.unitExchange);
        TextView scaleUnitView = (TextView) this._$_findCachedViewById(R.id.scale_unit_tv);
        scaleUnitView.setText(this.scaleUnits[this.scaleUnitIndex]);
        TextView showScaleUnitView = (TextView) this._$_findCachedViewById(R.id.show_scale_unit_tv);
        showScaleUnitView.setText(this.showScaleUnits[this.showScaleUnitIndex]);
        LinearLayout layout;
        // For the fresh industry, the exchange and continue rows are shown and the unit rows
        // follow unitExchange. For example, with unitExchange false, the exchange and continue
        // rows are visible and both unit rows are gone. Outside the fresh industry, all four rows
        // are hidden.
        if (RamState.isFreshIndustry()) {
            layout = (LinearLayout) this._$_findCachedViewById(R.id.scale_unit_exchange_ll);
            layout.setVisibility(View.VISIBLE);
            layout = (LinearLayout) this._$_findCachedViewById(R.id.scale_continue_mode_ll);
            layout.setVisibility(View.VISIBLE);
            if (this.unitExchange) {
                LinearLayout unitLayout = (LinearLayout) this._$_findCachedViewById(R.id.scale_unit_ll);
                unitLayout.setVisibility(View.VISIBLE);
                unitLayout = (LinearLayout) this._$_findCachedViewById(R.id.show_scale_unit_ll);
                unitLayout.setVisibility(View.VISIBLE);
            } else {
                LinearLayout unitLayout = (LinearLayout) this._$_findCachedViewById(R.id.scale_unit_ll);
                unitLayout.setVisibility(View.GONE);
                unitLayout = (LinearLayout) this._$_findCachedViewById(R.id.show_scale_unit_ll);
                unitLayout.setVisibility(View.GONE);
            }
        } else {
            layout = (LinearLayout) this._$_findCachedViewById(R.id.scale_unit_exchange_ll);
            layout.setVisibility(View.GONE);
            layout = (LinearLayout) this._$_findCachedViewById(R.id.scale_continue_mode_ll);
            layout.setVisibility(View.GONE);
            layout = (LinearLayout) this._$_findCachedViewById(R.id.scale_unit_ll);
            layout.setVisibility(View.GONE);
            layout = (LinearLayout) this._$_findCachedViewById(R.id.show_scale_unit_ll);
            layout.setVisibility(View.GONE);
        }
        ((CheckBox) this._$_findCachedViewById(R.id.scale_continue_mode_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
                ScaleSettingActivity.this.continueMode = isChecked;
            }
        });
        ((CheckBox) this._$_findCachedViewById(R.id.scale_unit_exchange_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // Visibility changes at once, so the unit rows appear or disappear as the box is
                // toggled.
                ScaleSettingActivity.this.unitExchange = isChecked;
                if (ScaleSettingActivity.this.unitExchange) {
                    LinearLayout unitLayout = (LinearLayout) ScaleSettingActivity.this._$_findCachedViewById(R.id.scale_unit_ll);
                    unitLayout.setVisibility(View.VISIBLE);
                    LinearLayout showUnitLayout = (LinearLayout) ScaleSettingActivity.this._$_findCachedViewById(R.id.show_scale_unit_ll);
                    showUnitLayout.setVisibility(View.VISIBLE);
                } else {
                    LinearLayout unitLayout = (LinearLayout) ScaleSettingActivity.this._$_findCachedViewById(R.id.scale_unit_ll);
                    unitLayout.setVisibility(View.GONE);
                    LinearLayout showUnitLayout = (LinearLayout) ScaleSettingActivity.this._$_findCachedViewById(R.id.show_scale_unit_ll);
                    showUnitLayout.setVisibility(View.GONE);
                }
            }
        });
        ((LinearLayout) this._$_findCachedViewById(R.id.scale_barcode_set_ll)).setOnClickListener(this);
        ((LinearLayout) this._$_findCachedViewById(R.id.scale_unit_ll)).setOnClickListener(this);
        ((LinearLayout) this._$_findCachedViewById(R.id.show_scale_unit_ll)).setOnClickListener(this);
        ((LinearLayout) this._$_findCachedViewById(R.id.bluetooth_scale_add_ll)).setOnClickListener(this);
    }

    /**
     * On a cache miss it calls findViewById and stores the result. A null result is stored too,
     * but it reads back as a miss, so the next call searches again.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap<>();
        }
        View view = this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            View foundView = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), foundView);
            return foundView;
        }
        return view;
    }

    /**
     * Only for the fresh industry does it show the add row with its default label, and it swaps
     * that label for the remote device name when an address is stored and Bluetooth is present and
     * enabled. Otherwise it changes nothing.
     */
    private void updateBluetoothScaleView() {
        LinearLayout addLayout;
        TextView addView;
        if (RamState.isFreshIndustry()) {
            addLayout = (LinearLayout) this._$_findCachedViewById(R.id.bluetooth_scale_add_ll);
            addLayout.setVisibility(View.VISIBLE);
            addView = (TextView) this._$_findCachedViewById(R.id.bluetooth_scale_add_tv);
            addView.setText(R.string.bluetooth_scale_add);
            String address = SettingsStore.getScaleBtAddress();
            if (!TextUtils.isEmpty(address)) {
                // getDefaultAdapter returns null on devices without Bluetooth, so the name lookup
                // is skipped there.
                BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                if (defaultAdapter != null && defaultAdapter.isEnabled()) {
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    // getRemoteDevice throws IllegalArgumentException if the stored string is not
                    // a valid Bluetooth hardware address.
                    BluetoothDevice remoteDevice = adapter.getRemoteDevice(address);
                    if (remoteDevice != null) {
                        addView = (TextView) this._$_findCachedViewById(R.id.bluetooth_scale_add_tv);
                        addView.setText(remoteDevice.getName());
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the foreground, for example after the Bluetooth finder closes, so
        // the label reflects the address stored at that moment.
        this.updateBluetoothScaleView();
    }
}
