/*
 * Shows a remark editor with one or two action buttons as its own screen. The prefilled remark and
 * the button texts come from the intent. Both buttons go through one helper that returns the
 * trimmed text, and the result code tells which button was pressed. The second button yields
 * RESULT_CANCELED just as closing does, but only the buttons attach the remark under "remark".
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * 备注输入 + 两个提交按钮（如报损：提交 / 审核）："funStr"、"funStr2" 两个按钮的文字，"remark" 预填。
 * The first button returns RESULT_OK, the second RESULT_CANCELED, both with the text under
 * "remark"; closing returns RESULT_CANCELED without data (nothing is submitted).
 */
public class CommRemarkInputExtActivity extends PopBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_remark_input_ext);

        final EditText remarkEt = findViewById(R.id.remark_et);
        String remark = getIntent().getStringExtra("remark");
        if (!TextUtils.isEmpty(remark)) {
            remarkEt.setText(remark);
            // Moves the cursor to the end of the prefilled text, so typing continues after it.
            remarkEt.setSelection(remark.length());
        }
        Button funBtn = findViewById(R.id.fun_btn);
        Button fun2Btn = findViewById(R.id.fun2_btn);
        String funStr = getIntent().getStringExtra("funStr");
        String funStr2 = getIntent().getStringExtra("funStr2");
        if (!TextUtils.isEmpty(funStr)) {
            funBtn.setText(funStr);
        }
        // Without a second text the second button is hidden, which leaves a single submit button.
        if (TextUtils.isEmpty(funStr2)) {
            fun2Btn.setVisibility(View.GONE);
        } else {
            fun2Btn.setText(funStr2);
        }

        findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        funBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed first, so a remark of only spaces comes back as an empty
                // string.
                answer(RESULT_OK, remarkEt.getText().toString().trim());
            }
        });
        fun2Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(RESULT_CANCELED, remarkEt.getText().toString().trim());
            }
        });
    }

    private void answer(int resultCode, String remark) {
        Intent data = new Intent();
        data.putExtra("remark", remark);
        setResult(resultCode, data);
        finish();
    }
}
