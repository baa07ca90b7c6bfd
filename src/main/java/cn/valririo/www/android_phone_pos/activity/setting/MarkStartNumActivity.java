/*
 * Pop-up for the starting number of manual mark numbers, passed in and returned as a string under
 * one extra key. A cancelled result carrying the original value is set when the screen is created.
 * Clear returns an empty string, and OK returns the trimmed input after checking that it is empty
 * or all digits.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * 牌号起始号：手工牌号从哪个号开始（空：不使用）。The value always comes back as
 * "markno_start_num_value" (RESULT_OK, or RESULT_CANCELED with the value unchanged).
 */
public class MarkStartNumActivity extends PopBaseActivity {

    /**
     * Used for both the input value and the returned value.
     */
    public static final String EXTRA_VALUE = "markno_start_num_value";

    /**
     * Builds the launch intent with the current value. A null or empty value leaves the field
     * blank.
     */
    public static Intent createIntent(Context context, String markNo) {
        Intent intent = new Intent(context, MarkStartNumActivity.class);
        intent.putExtra(EXTRA_VALUE, markNo);
        return intent;
    }

    private String original;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_mark_start_num);

        original = getIntent().getStringExtra(EXTRA_VALUE);
        final EditText numEt = findViewById(R.id.num_et);
        if (!TextUtils.isEmpty(original)) {
            numEt.setText(original);
            numEt.setSelection(original.length());
        }
        // This default result stays in place if the pop-up is closed with the close button or by
        // going back, so the caller still gets the original value.
        returnValue(RESULT_CANCELED, original);

        findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.clear_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty value with RESULT_OK means mark numbers are not used.
                returnValue(RESULT_OK, "");
                finish();
            }
        });
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = numEt.getText().toString().trim();
                // Either empty or digits only: 12 and an empty field pass, while 1a or -3 are
                // refused. The digit count is not limited because the value is returned as a
                // string and never parsed here.
                if (!value.isEmpty() && !value.matches("\\d+")) {
                    showShortMessage(R.string.input_number_warning);
                    return;
                }
                returnValue(RESULT_OK, value);
                finish();
            }
        });
    }

    /**
     * Each call replaces the previous result, so the last call before finish decides what the
     * caller receives.
     */
    private void returnValue(int resultCode, String value) {
        Intent data = new Intent();
        data.putExtra(EXTRA_VALUE, value);
        setResult(resultCode, data);
    }
}
