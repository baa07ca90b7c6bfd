package cn.valririo.www.android_phone_pos.activity.weborder;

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
 * Settings for the two auto-hang switches. Check boxes are filled from SettingsStore on create and
 * written back only in onDestroy, so stored values change only once the screen closes.
 */
public final class SelfOrderSettingActivity extends BaseActivity {

    private HashMap viewCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_order_setting);
        TextView textView = (AutofitTextView) findCachedViewById(R.id.title_tv);
        textView.setText(getString(R.string.settings));
        initCheckBoxes();
    }

    @Override
    protected void onDestroy() {
        // Saving happens here rather than in click handlers, so toggles made while the screen is
        // open are persisted together.
        saveCheckBoxes();
        super.onDestroy();
    }

    private final void initCheckBoxes() {
        CheckBox checkBox = (CheckBox) findCachedViewById(R.id.cb_auto_hang);
        checkBox.setChecked(SettingsStore.isAutoHangEnabled());
        CheckBox checkBox2 = (CheckBox) findCachedViewById(R.id.cb_auto_hang_add);
        checkBox2.setChecked(SettingsStore.isAutoHangAddEnabled());
        ((CheckBox) findCachedViewById(R.id.cb_auto_hang_add)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                CheckBox checkBox3 = (CheckBox) findCachedViewById(R.id.cb_auto_hang_add);
                checkBox3.setChecked(((CheckBox) findCachedViewById(R.id.cb_auto_hang_add)).isChecked());
                CheckBox checkBox4 = (CheckBox) findCachedViewById(R.id.cb_auto_hang_add);
                // Enabling auto hang for added items also enables auto hang
                if (checkBox4.isChecked()) {
                    CheckBox checkBox5 = (CheckBox) findCachedViewById(R.id.cb_auto_hang);
                    checkBox5.setChecked(true);
                }
            }
        });
    }

    private final void saveCheckBoxes() {
        CheckBox checkBox = (CheckBox) findCachedViewById(R.id.cb_auto_hang);
        SettingsStore.setAutoHangEnabled(checkBox.isChecked());
        CheckBox checkBox2 = (CheckBox) findCachedViewById(R.id.cb_auto_hang_add);
        SettingsStore.setAutoHangAddEnabled(checkBox2.isChecked());
    }

    /**
     * Caches findViewById results by id. A null result is stored too, but get then returns null,
     * so a missing view is searched again on every call.
     */
    public View findCachedViewById(int viewId) {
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
