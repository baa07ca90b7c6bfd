/*
 * Collects a refund amount and, when a limit is given, a refund count. Both are checked before
 * they are returned with the print flag, and close cancels.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.math.BigDecimal;

import app.util.NumberUtils;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * 部分退次卡：输入退款金额和退的次数。"refundTimes" 为可退的最多次数；-1 表示只能全部退，
 * 次数输入隐藏。OK returns RESULT_OK with "refundMoney" (String), "refundTimes" (int, -1 kept
 * for "all") and "needPrint".
 */
public class PopPassProductInputActivity extends PopBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_pass_product_input);

        // An absent extra also yields -1, so a caller that passes no limit gets the whole-refund
        // form.
        final int maxTimes = getIntent().getIntExtra("refundTimes", -1);
        final EditText moneyEt = findViewById(R.id.money_et);
        final EditText timesEt = findViewById(R.id.times_et);
        final CheckBox printCb = findViewById(R.id.print_cb);
        printCb.setChecked(true);
        if (maxTimes == -1) {
            findViewById(R.id.times_ll).setVisibility(View.GONE);
        } else {
            // The hint shows the limit as a guide; the field itself starts empty.
            timesEt.setHint(String.valueOf(maxTimes));
        }

        findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String money = moneyEt.getText().toString().trim();
                BigDecimal amount = NumberUtils.parseDecimal(money);
                // Empty, unparsable and negative amounts are rejected; zero is accepted.
                if (TextUtils.isEmpty(money) || amount == null || amount.signum() < 0) {
                    showShortMessage(R.string.input_refund_money);
                    return;
                }
                // Stays -1 when the count row is hidden.
                int times = -1;
                if (maxTimes != -1) {
                    times = NumberUtils.parseIntSafe(timesEt.getText().toString().trim());
                    // The accepted range is 1 to maxTimes. Example with maxTimes 3: 0 and 4 are
                    // rejected, and 2 is returned.
                    if (times <= 0 || times > maxTimes) {
                        showShortMessage(getString(R.string.refund_times_range, maxTimes));
                        return;
                    }
                }
                Intent data = new Intent();
                // Sent as the trimmed text, not the parsed BigDecimal, so the caller parses it
                // again.
                data.putExtra("refundMoney", money);
                data.putExtra("refundTimes", times);
                data.putExtra("needPrint", printCb.isChecked());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
