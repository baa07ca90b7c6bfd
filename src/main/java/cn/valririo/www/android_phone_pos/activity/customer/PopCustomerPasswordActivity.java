/*
 * Checks a typed password against the one stored on the customer passed in. The screen stays open
 * until the input matches or the cashier closes it.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.SdkCustomer;

/**
 * 会员密码验证："sdkCustomer" 要验证的顾客。
 * RESULT_OK only when the entered password equals the customer's; the callers then clear their
 * password check (checkout) or refresh the pass products. Close returns RESULT_CANCELED.
 */
public class PopCustomerPasswordActivity extends PopBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_customer_password);

        final SdkCustomer sdkCustomer = (SdkCustomer) getIntent().getSerializableExtra("sdkCustomer");
        // Without a customer there is no password to compare, so the screen cancels before
        // building its views.
        if (sdkCustomer == null) {
            finishWithCancel();
            return;
        }
        ((TextView) findViewById(R.id.name_tv)).setText(sdkCustomer.getName());
        final EditText passwordEt = findViewById(R.id.password_et);

        findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is not trimmed, so spaces count as part of the password.
                String input = passwordEt.getText().toString();
                if (TextUtils.isEmpty(input)) {
                    showShortMessage(R.string.input_password);
                    return;
                }
                // The comparison is exact and case-sensitive. If the customer has no password,
                // equals returns false and every input is rejected. On a mismatch the field is
                // cleared so the next try starts empty.
                if (!input.equals(sdkCustomer.getPassword())) {
                    passwordEt.setText("");
                    showShortMessage(R.string.password_error);
                    return;
                }
                // No data is attached; callers read only the result code.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
