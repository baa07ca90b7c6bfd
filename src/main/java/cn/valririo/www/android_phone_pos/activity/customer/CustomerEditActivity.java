/*
 * Loads a customer from the intent into three editable fields and a read-only number label, and
 * hands the same edited object back through the result. A missing customer ends the screen at once
 * with a cancel, and back also cancels.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.SdkCustomer;

/**
 * 编辑顾客资料："sdkCustomer" 要编辑的顾客（会员号只读）。
 * Save returns RESULT_OK with the edited customer under "sdkCustomer"; a name and a phone number
 * are required.
 */
public class CustomerEditActivity extends BaseActivity {

    private SdkCustomer sdkCustomer;
    private EditText nameEt;
    private EditText telEt;
    private EditText addressEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_info_edit);

        // Without a customer there is nothing to show or save, so the screen cancels and returns
        // before any view lookup.
        sdkCustomer = (SdkCustomer) getIntent().getSerializableExtra("sdkCustomer");
        if (sdkCustomer == null) {
            finishWithCancel();
            return;
        }
        nameEt = findViewById(R.id.name_et);
        telEt = findViewById(R.id.tel_et);
        addressEt = findViewById(R.id.address_et);
        ((TextView) findViewById(R.id.number_tv)).setText(sdkCustomer.getNumber());
        nameEt.setText(sdkCustomer.getName());
        telEt.setText(sdkCustomer.getTel());
        addressEt.setText(sdkCustomer.getAddress());

        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Values are trimmed before checking, so input that is only whitespace counts as empty. The
     * name is checked first, so with both fields blank only the name message shows.
     */
    private void save() {
        String name = nameEt.getText().toString().trim();
        String tel = telEt.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showShortMessage(R.string.input_customer_name);
            return;
        }
        if (TextUtils.isEmpty(tel)) {
            showShortMessage(R.string.input_customer_tel);
            return;
        }
        // The setters run only after both checks pass, so a rejected save leaves the customer
        // unchanged. The address is optional and may be saved as an empty string.
        sdkCustomer.setName(name);
        sdkCustomer.setTel(tel);
        sdkCustomer.setAddress(addressEt.getText().toString().trim());
        Intent data = new Intent();
        data.putExtra("sdkCustomer", sdkCustomer);
        setResult(RESULT_OK, data);
        finish();
    }
}
