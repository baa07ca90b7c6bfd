/*
 * Shows the general data switches loaded from SettingsStore and writes them back in saveSettings,
 * which the base class runs when the screen is left. It also offers a manual sync. The sync row
 * opens the table selection screen through ActivityNavigator. When that screen answers request 213
 * with RESULT_OK, DatabaseHelper syncs the registered tables on a background thread.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import app.cart.SettingsStore;
import app.common.util.ActivityNavigator;
import app.data.dao.DatabaseHelper;
import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * 通用 / 数据设置：会员价、快速收现、小票预览、交班锁屏，以及手动同步数据入口。
 * The switches are saved when the screen is left.
 */
public class GeneralActivity extends BaseSettingActivity {

    /**
     * Each checkbox mirrors one SettingsStore flag: it is filled in onCreate and read back in
     * saveSettings, so the views must exist before the screen can be left.
     */
    private CheckBox memberPriceCb;
    private CheckBox quickCashCb;
    private CheckBox ticketPreviewCb;
    private CheckBox shiftLockCb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general);

        memberPriceCb = findViewById(R.id.member_price_cb);
        quickCashCb = findViewById(R.id.quick_cash_cb);
        ticketPreviewCb = findViewById(R.id.ticket_preview_cb);
        shiftLockCb = findViewById(R.id.shift_lock_cb);
        // Loading the stored flags first means saveSettings writes the same values back when the
        // user toggles nothing.
        memberPriceCb.setChecked(SettingsStore.isMemberPriceEnabled());
        quickCashCb.setChecked(SettingsStore.isQuickCashEnabled());
        ticketPreviewCb.setChecked(SettingsStore.isTicketPreviewEnabled());
        shiftLockCb.setChecked(SettingsStore.isShiftLockEnabled());

        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        // The choice made there returns through onActivityResult as request 213. Nothing is synced
        // if that screen is cancelled.
        findViewById(R.id.manual_sync_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openManualSync(GeneralActivity.this);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The manual sync screen (request 213) has put the chosen tables into DatabaseHelper.registeredEntities.
        if (requestCode == 213 && resultCode == RESULT_OK) {
            // The sync runs on its own thread so the database work stays off the UI thread.
            // Nothing here waits for it or reports when it ends.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DatabaseHelper.syncRegisteredEntities();
                }
            }).start();
        }
    }

    @Override
    protected void saveSettings() {
        SettingsStore.saveMemberPriceEnabled(memberPriceCb.isChecked());
        SettingsStore.saveQuickCashEnabled(quickCashCb.isChecked());
        SettingsStore.saveTicketPreviewEnabled(ticketPreviewCb.isChecked());
        SettingsStore.saveShiftLockEnabled(shiftLockCb.isChecked());
    }
}
