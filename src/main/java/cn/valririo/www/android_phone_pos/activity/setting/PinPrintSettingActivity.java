/*
 * Edits whether the Bluetooth receipt printer is used and its address, both kept in SettingsStore.
 * It overrides validateInput to check the address and saveSettings to store the switch and the
 * trimmed address.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import app.cart.SettingsStore;
import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * 蓝牙 / 针式小票打印机设置（request 140）：是否使用蓝牙打印机及其地址（MAC）。
 * Saved when the screen is left (RESULT_OK).
 */
public class PinPrintSettingActivity extends BaseSettingActivity {

    private CheckBox btCb;
    private EditText btAddressEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_print_setting);

        btCb = findViewById(R.id.bt_cb);
        btAddressEt = findViewById(R.id.bt_address_et);
        // The stored values fill the views, so leaving without edits writes them back unchanged.
        btCb.setChecked(SettingsStore.getPosBtEnable());
        btAddressEt.setText(SettingsStore.getPosBtAddress());
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
    }

    @Override
    protected boolean validateInput() {
        String address = btAddressEt.getText().toString().trim();
        // The address is checked only while Bluetooth is on: six hex pairs joined by colons, so
        // 00:1A:2b:3C:4d:5E passes and 00-1A-2B-3C-4D-5E fails. With Bluetooth off, any text is
        // accepted.
        if (btCb.isChecked() && !address.matches("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}")) {
            showShortMessage(R.string.bt_address_error);
            return false;
        }
        return true;
    }

    @Override
    protected void saveSettings() {
        // The address is saved trimmed even when Bluetooth is off, so it is kept for later.
        SettingsStore.savePosBtEnable(btCb.isChecked());
        SettingsStore.savePosBtAddress(btAddressEt.getText().toString().trim());
    }
}
