/*
 * Settings screen with one checkbox that switches the web-order reminder on or off. The box starts
 * from WholesalePrefs, and each change is saved back, passed to WholesaleState's setOffline, and
 * starts or stops WholesaleWebOrderService. Unlike the supplier screens it registers no bus and
 * does not check fromSavedState, so the layout is built on every creation, including a restore.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.util.ViewUtil;
import app.common.util.WholesalePrefs;
import app.common.util.WholesaleState;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.service.WholesaleWebOrderService;

import java.util.HashMap;

public final class WholesaleWebOrderReminderActivity extends BaseActivity {
    private HashMap _$_findViewCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_wholesale_web_order_reminder);

        ((ImageView)this._$_findCachedViewById(R.id.rightIv)).setVisibility(View.GONE);
        ((TextView)this._$_findCachedViewById(R.id.titleTv)).setText(ViewUtil.getString2(R.string.wholesale_purchase_setting));

        // The saved state is applied before the listener is attached, so setChecked here does not
        // fire it and does not start or stop the service on opening.
        boolean checked = WholesalePrefs.INSTANCE.isWebOrderReminder();
        ((CheckBox)this._$_findCachedViewById(R.id.statusCb)).setChecked(checked);
        ((CheckBox)this._$_findCachedViewById(R.id.statusCb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
                WholesalePrefs.INSTANCE.setWebOrderReminder(isChecked);
                // The same flag drives both the stored setting and setOffline, e.g. checking the
                // box saves true and passes true.
                WholesaleState.Companion.setOffline(isChecked);
                if (isChecked) {
                    WholesaleWebOrderService.start(WholesaleWebOrderReminderActivity.this);
                } else {
                    WholesaleWebOrderService.stop(WholesaleWebOrderReminderActivity.this);
                }

            }
        });
    }

    /**
     * Views are cached by id; a null lookup is stored and retried on the next call.
     */
    public View _$_findCachedViewById(int i) {
        if (_$_findViewCache == null)
            _$_findViewCache = new HashMap();

        View view = (View) _$_findViewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            _$_findViewCache.put(i, view);
        }

        return view;
    }
}
