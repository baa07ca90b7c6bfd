/*
 * Collects the cash counted in the drawer for a blind handover. The amount is checked on OK, and
 * the screen stays open with a message when the field is empty or the value is negative. Zero is
 * accepted, so an empty drawer can be reported.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import java.math.BigDecimal;

import app.util.NumberUtils;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * 盲交班：收银员输入钱箱里实点的现金（看不到应有金额）。OK returns RESULT_OK with the counted cash
 * under "amount" (BigDecimal); the sale screen then sends the handover (request 94).
 */
public class PopBlindHandover extends PopBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_blind_handover);

        // Declared final so the OK listener below can read it.
        final EditText amountEt = findViewById(R.id.amount_et);
        findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are trimmed first, so input made only of spaces counts as
                // empty.
                String text = amountEt.getText().toString().trim();
                // The empty check runs before parsing, so a blank field never reaches
                // parseDecimal.
                if (TextUtils.isEmpty(text)) {
                    showShortMessage(R.string.input_cash_amount);
                    return;
                }
                BigDecimal amount = NumberUtils.parseDecimal(text);
                // Only values below zero are rejected. For example, "0" passes and returns 0, and
                // "-5" shows the same prompt as an empty field.
                if (amount.signum() < 0) {
                    showShortMessage(R.string.input_cash_amount);
                    return;
                }
                Intent data = new Intent();
                // BigDecimal is Serializable, so it goes into the Intent through putExtra(String,
                // Serializable). The caller reads it back with getSerializableExtra("amount").
                data.putExtra("amount", amount);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
