/*
 * Shows a popup to enter or clear an outer customer's mobile number. The number passed in under
 * "OUT_CUSTOMER" is prefilled, and the close button finishes with a cancel. OK rejects a number
 * shorter than seven characters; otherwise it returns RESULT_OK with a new OuterCustomer holding
 * the number, or with null when the field was left empty.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.mo.OuterCustomer;

/**
 * 外部顾客（只记手机号）："OUT_CUSTOMER" 当前的外部顾客（可为空）。
 * OK returns RESULT_OK with "OUT_CUSTOMER": the entered customer, or null when the number was
 * cleared (the checkout then drops the outer customer).
 */
public class PopOuterCustomerActivity extends PopBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_outer_customer);

        // The extra may be absent, in which case the field starts empty.
        OuterCustomer current = (OuterCustomer) getIntent().getSerializableExtra("OUT_CUSTOMER");
        final EditText mobileEt = findViewById(R.id.mobile_et);
        if (current != null && current.getMobile() != null) {
            mobileEt.setText(current.getMobile());
            // Puts the cursor after the prefilled number so that typing appends to it.
            mobileEt.setSelection(current.getMobile().length());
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
                String mobile = mobileEt.getText().toString().trim();
                OuterCustomer customer = null;
                // An empty field skips the length check and leaves customer null, which the caller
                // reads as removing the outer customer.
                if (!TextUtils.isEmpty(mobile)) {
                    if (mobile.length() < 7) {
                        showShortMessage(R.string.input_mobile_warning);
                        // The popup stays open so the number can be corrected.
                        return;
                    }
                    customer = new OuterCustomer();
                    customer.setMobile(mobile);
                }
                Intent data = new Intent();
                data.putExtra("OUT_CUSTOMER", customer);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
