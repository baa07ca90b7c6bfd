/*
 * Collects the account, password and mobile number for a new registration, checks them and passes
 * them to the shop step. Whatever that step returns with RESULT_OK goes straight back to this
 * screen's caller.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import app.common.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * 注册第一步：账号、密码（两次）、手机号。Checked here, then the shop step opens (request 4);
 * its RESULT_OK ("account", "password") is passed back to the login screen (request 3).
 */
public class Regist1Activity extends BaseActivity {

    private EditText accountEt;
    private EditText passwordEt;
    private EditText password2Et;
    private EditText telEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist1);

        accountEt = findViewById(R.id.account_et);
        passwordEt = findViewById(R.id.password_et);
        password2Et = findViewById(R.id.password2_et);
        telEt = findViewById(R.id.tel_et);
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
    }

    /**
     * Checks run in order, and the first failure shows its message and stops, so only one warning
     * appears at a time. The account is trimmed but the passwords are not, so spaces count: "abc
     * " is 5 characters and fails the 6-character minimum.
     */
    private void next() {
        String account = accountEt.getText().toString().trim();
        String password = passwordEt.getText().toString();
        String tel = telEt.getText().toString().trim();
        if (account.length() < 4) {
            showShortMessage(R.string.regist_account_warning);
            return;
        }
        if (password.length() < 6) {
            showShortMessage(R.string.regist_password_warning);
            return;
        }
        if (!password.equals(password2Et.getText().toString())) {
            showShortMessage(R.string.regist_password_not_same);
            return;
        }
        // The whole text must be 1 followed by exactly ten digits, eleven in all; "+8612345678901"
        // or a ten-digit number is refused.
        if (TextUtils.isEmpty(tel) || !tel.matches("1\\d{10}")) {
            showShortMessage(R.string.input_mobile_warning);
            return;
        }
        ActivityNavigator.openRegist2(this, account, password, tel);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the shop step is forwarded; cancelling there returns here
        // with the fields still filled.
        if (requestCode == 4 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
