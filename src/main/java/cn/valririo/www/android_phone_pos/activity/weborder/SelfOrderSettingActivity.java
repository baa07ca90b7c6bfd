/*
 * Lets the user switch two auto-hang settings held in SettingsStore. onCreate sets the title and
 * loads both checkboxes from the store. A click on the second box can also tick the first, and
 * onDestroy writes both boxes back, so a change is stored only when the activity is destroyed.
 * Every view lookup in the class goes through findCachedViewById.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import app.cart.SettingsStore;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import java.util.HashMap;

import me.grantland.widget.AutofitTextView;

public final class SelfOrderSettingActivity extends BaseActivity {

    private HashMap viewCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_order_setting);
        ((AutofitTextView) findCachedViewById(R.id.title_tv)).setText(getString(R.string.settings));
        initCheckBoxes();
    }

    @Override
    protected void onDestroy() {
        // Saving here means the settings are written once, when the screen closes, not on each
        // click.
        saveCheckBoxes();
        super.onDestroy();
    }

    private final void initCheckBoxes() {
        ((CheckBox) findCachedViewById(R.id.cb_auto_hang)).setChecked(SettingsStore.isAutoHangEnabled());
        ((CheckBox) findCachedViewById(R.id.cb_auto_hang_add)).setChecked(SettingsStore.isAutoHangAddEnabled());
        ((CheckBox) findCachedViewById(R.id.cb_auto_hang_add)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ((CheckBox) findCachedViewById(R.id.cb_auto_hang_add)).setChecked(((CheckBox) findCachedViewById(R.id.cb_auto_hang_add)).isChecked());
                // Enabling auto hang for added items also enables auto hang
                if (((CheckBox) findCachedViewById(R.id.cb_auto_hang_add)).isChecked()) {
                    ((CheckBox) findCachedViewById(R.id.cb_auto_hang)).setChecked(true);
                }
            }
        });
    }

    private final void saveCheckBoxes() {
        SettingsStore.setAutoHangEnabled(((CheckBox) findCachedViewById(R.id.cb_auto_hang)).isChecked());
        SettingsStore.setAutoHangAddEnabled(((CheckBox) findCachedViewById(R.id.cb_auto_hang_add)).isChecked());
    }

    /**
     * Returns the view for viewId, creating the map on first use and storing each lookup result. A
     * null from findViewById is stored too, but get then returns null again, so the lookup is
     * simply repeated next time.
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
