/*
 * Turns two date pickers into a text range running from the start day's first second to the end
 * day's last second. It checks the order by comparing strings, then opens the label-print product
 * selection for that range.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import java.util.Locale;

import app.common.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * 按修改日期打价签：选开始和结束日期，然后选这段时间修改过的商品打价签
 * (LabelPrintProductSelectActivity, source "time").
 */
public class SelectDateTimeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_date_time);

        final DatePicker startDp = findViewById(R.id.start_dp);
        final DatePicker endDp = findViewById(R.id.end_dp);
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start is padded to the first second of its day and end to the last, so picking
                // the same day on both pickers yields that whole day.
                String start = format(startDp) + " 00:00:00";
                String end = format(endDp) + " 23:59:59";
                // Plain string comparison orders these correctly only because format zero-pads
                // year, month and day to fixed widths. An end day before the start shows
                // date_range_error and nothing is opened.
                if (start.compareTo(end) > 0) {
                    showShortMessage(R.string.date_range_error);
                    return;
                }
                // FROM_TIME tells the selection screen that its products come from a modification
                // time range, passed as the two strings built above.
                ActivityNavigator.openLabelPrintProductByTime(SelectDateTimeActivity.this,
                    LabelPrintProductSelectActivity.FROM_TIME, start, end);
            }
        });
    }

    private static String format(DatePicker picker) {
        // DatePicker months are zero-based, hence the +1. Locale.US keeps the digits ASCII
        // whatever the device language.
        return String.format(Locale.US, "%04d-%02d-%02d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
    }
}
