/*
 * Shows the order settings screen. Its back arrow closes the screen without a result, and its scan
 * mode row opens the scan mode settings screen.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import java.util.HashMap;

/**
 * 订单设置.
 */
public final class WholesaleOrderSettingActivity extends BaseActivity implements View.OnClickListener {


    @Override
    public void onClick(View v) {
        Integer id = v != null ? v.getId() : null;
        // Clicks from any other view are ignored.
        if (id != null && id == R.id.leftIv) {
            this.finishWithCancel();
        } else if (id != null && id == R.id.scan_mode_ll) {
            Intent intent = new Intent(this, WholesaleScanModeSettingActivity.class);
            this.startActivity(intent);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.wholesale_activity_order_setting);
        ImageView rightIv = (ImageView) this.findCachedView(R.id.rightIv);
        // 8 is View.GONE, which hides the right icon.
        rightIv.setVisibility(8);
        TextView titleTv = (TextView) this.findCachedView(R.id.titleTv);
        titleTv.setText(this.getString(R.string.wholesale_order_setting));
        ((ImageView) this.findCachedView(R.id.leftIv)).setOnClickListener(this);
        ((LinearLayout) this.findCachedView(R.id.scan_mode_ll)).setOnClickListener(this);
    }

    private HashMap viewCache;

    /**
     * Finds each view by id on first use and returns the stored view afterwards; a null lookup is
     * retried on later calls.
     */
    public View findCachedView(int id) {
        if (viewCache == null)
            viewCache = new HashMap();
        View viewById = (View) viewCache.get(id);
        if (viewById == null) {
            viewById = findViewById(id);
            viewCache.put(id, viewById);
        }
        return viewById;
    }

}
