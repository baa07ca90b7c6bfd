/*
 * Two-button confirmation dialog that reports the choice only through the result code: OK sets
 * RESULT_OK, and cancel goes through finishWithCancel.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.os.Bundle;
import android.view.View;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * 盘点调整确认（request 245）：提醒调整会覆盖已提交的盘点数量。OK returns RESULT_OK, cancel
 * RESULT_CANCELED.
 */
public class PopCheckAdjustAffirm extends PopBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_check_adjust_affirm);

        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No data intent is attached; the caller reads the result code alone.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
