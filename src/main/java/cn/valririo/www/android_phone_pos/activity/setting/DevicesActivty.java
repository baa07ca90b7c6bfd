/*
 * Hardware settings hub in which four rows only open the sub-screens for the scale, label printer,
 * card reading and kitchen printer. The one value held on this screen, the cash drawer switch, is
 * saved through the base class's exit path when the screen is left.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import app.cart.SettingsStore;
import app.common.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * 硬件设置：电子秤、标签打印机、读卡方式、厨房打印机，以及钱箱开关（离开时保存）。
 */
public class DevicesActivty extends BaseSettingActivity {

    private CheckBox cashDrawerCb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices);

        cashDrawerCb = findViewById(R.id.cash_drawer_cb);
        // Only the cash drawer switch lives on this screen. The other devices are edited on their
        // own screens, so saveSettings writes just this value.
        cashDrawerCb.setChecked(SettingsStore.isCashDrawerEnabled());
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // exit validates, saves and returns RESULT_OK, the same path the back key takes.
                exit();
            }
        });
        // Each row only navigates; this screen reads nothing back from the screens it opens.
        findViewById(R.id.scale_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openScaleSetting(DevicesActivty.this);
            }
        });
        findViewById(R.id.label_printer_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openLabelPrinter(DevicesActivty.this);
            }
        });
        findViewById(R.id.card_read_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openCardReadType(DevicesActivty.this);
            }
        });
        findViewById(R.id.kitchen_printer_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openKitchenPrinter(DevicesActivty.this);
            }
        });
    }

    @Override
    protected void saveSettings() {
        // Writes the checkbox state as it is when leaving, so toggling several times stores only
        // the last state.
        SettingsStore.saveCashDrawerEnabled(cashDrawerCb.isChecked());
    }
}
