package cn.valririo.www.android_phone_pos.activity.comm;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.activity.customer.PopRemarkInputActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * 备注输入（出入库、调拨、退回等）：the remark popup ({@link PopRemarkInputActivity}: extra
 * "remark" prefilled, the remark comes back as "remark" with RESULT_OK) under the caller's title
 * (extra "title").
 */
public class CommRemarkInputActivity extends PopRemarkInputActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            TextView titleTv = findViewById(R.id.title_desc_tv);
            if (titleTv != null) {
                titleTv.setText(title);
            }
        }
    }
}
