/*
 * Shows a confirm popup as its own screen: the intent's title and message fill the layout, and
 * each of the three buttons ends the screen through one helper that hands the caller's position
 * back with the result code, so the caller can tell which question was answered.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * 确认弹窗（页面形式）："title"、"msg"；确定返回 RESULT_OK，取消返回 RESULT_CANCELED，
 * both with the caller's "position" (which question was asked).
 */
public class CommConfirmActivity extends PopBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_comm_confirm);

        String title = getIntent().getStringExtra("title");
        String msg = getIntent().getStringExtra("msg");
        // Defaults to 0 when the caller passed no position, so such answers come back with
        // position 0.
        final int position = getIntent().getIntExtra("position", 0);

        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.title_tv)).setText(title);
        }
        ((TextView) findViewById(R.id.msg_tv)).setText(msg);

        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(RESULT_CANCELED, position);
            }
        });
        findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(RESULT_CANCELED, position);
            }
        });
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(RESULT_OK, position);
            }
        });
    }

    /**
     * Puts the position into new result data for both outcomes and then finishes; the cancel
     * button and the close icon reach it with RESULT_CANCELED, the ok button with RESULT_OK.
     */
    private void answer(int resultCode, int position) {
        Intent data = new Intent();
        data.putExtra("position", position);
        setResult(resultCode, data);
        finish();
    }
}
