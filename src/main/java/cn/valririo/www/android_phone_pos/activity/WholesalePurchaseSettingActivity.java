/*
 * Settings screen with one checkbox for the buy price preference. onCreate shows the stored
 * WholesalePrefs value as checked when it equals 1, and only then attaches the shared
 * CheckedChangeListener, so setting the initial state does not write the preference back.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.util.AndroidUtil;
import app.common.util.WholesalePrefs;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import java.util.HashMap;

public final class WholesalePurchaseSettingActivity extends BaseActivity {
    private HashMap _$_findViewCache;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_wholesale_purchase_setting);
        ImageView rightIv = (ImageView) _$_findCachedViewById(R.id.rightIv);
        // 8 is View.GONE, so the hidden icon also takes no layout space.
        rightIv.setVisibility(8);
        TextView titleTv = (TextView) _$_findCachedViewById(R.id.titleTv);
        titleTv.setText(AndroidUtil.getString(R.string.wholesale_purchase_setting));
        int buyPricePreference = WholesalePrefs.INSTANCE.getBuyPricePreference();
        CheckBox statusCb = (CheckBox) _$_findCachedViewById(R.id.statusCb);
        statusCb.setChecked(buyPricePreference == 1);
        ((CheckBox) _$_findCachedViewById(R.id.statusCb)).setOnCheckedChangeListener(CheckedChangeListener.INSTANCE);
    }

    /**
     * Caches each looked-up view by id in a lazily made map; a missing view is stored as null and
     * looked up again on the next call.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            View findViewById = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), findViewById);
            return findViewById;
        }
        return view;
    }
}
