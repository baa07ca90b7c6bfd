/*
 * Edits one customer-display switch. It loads the switch from SettingsStore and writes it back
 * through the base class's save-on-exit path.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import app.cart.SettingsStore;
import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * 显示设置（客显）：是否在副屏 / 客显上显示购物车和金额。Saved when the screen is left.
 */
public class AdActivity extends BaseSettingActivity {

    private CheckBox customerDisplayCb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);

        customerDisplayCb = findViewById(R.id.customer_display_cb);
        // Shows the stored value. Changes live only in the checkbox until saveSettings runs on
        // leaving.
        customerDisplayCb.setChecked(SettingsStore.isCustomerDisplayEnabled());
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title's back goes through exit so the switch is saved, the same as the back
                // key in the base class.
                exit();
            }
        });
    }

    @Override
    protected void saveSettings() {
        SettingsStore.saveCustomerDisplayEnabled(customerDisplayCb.isChecked());
    }
}
