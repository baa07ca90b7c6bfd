/*
 * Finishes a registration. It takes the account, password and mobile from its extras, asks for
 * shop name, contact and industry, and sends all six to the server. The industry spinner starts at
 * the choice made before registration, if there was one. On a successful reply it returns the
 * account and password with RESULT_OK; on a failure it shows the server's messages and stays open
 * so the user can try again.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.http.ApiUrls;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.request.ApiClient;
import cn.valririo.www.http.vo.ApiRespondData;

/**
 * 注册第二步：店铺名称、行业、联系人。Extras "account", "password", "tel" from the first step.
 * The registration is sent to the server; on success RESULT_OK carries "account" and "password"
 * back so the login screen can sign in with them.
 */
public class Regist2Activity extends BaseActivity {

    /** Path of the registration request under the api2 root. */
    static final String REGISTER_PATH = "pos/v1/account/register";

    /**
     * Extras from the first step, passed unchanged into the request and, after success, into the
     * result.
     */
    private String account;
    private String password;
    private String tel;
    private EditText shopNameEt;
    private EditText contactEt;
    private Spinner industrySp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist2);

        account = getIntent().getStringExtra("account");
        password = getIntent().getStringExtra("password");
        tel = getIntent().getStringExtra("tel");

        shopNameEt = findViewById(R.id.shop_name_et);
        contactEt = findViewById(R.id.contact_et);
        industrySp = findViewById(R.id.industry_sp);
        industrySp.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, IndustryActivity.INDUSTRIES));
        // indexOf gives -1 when the stored name is not in the list, and the spinner then keeps its
        // first entry.
        if (IndustryActivity.chosenIndustry != null) {
            int index = Arrays.asList(IndustryActivity.INDUSTRIES).indexOf(IndustryActivity.chosenIndustry);
            if (index >= 0) {
                industrySp.setSelection(index);
            }
        }

        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        findViewById(R.id.regist_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    private void register() {
        String shopName = shopNameEt.getText().toString().trim();
        // Only the shop name is required here; an empty contact is sent as an empty string.
        if (TextUtils.isEmpty(shopName)) {
            showShortMessage(R.string.input_shop_name);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        params.put("tel", tel);
        params.put("company", shopName);
        params.put("contact", contactEt.getText().toString().trim());
        // The selected spinner item is one of the INDUSTRIES strings, so the server gets the name
        // itself, not a position.
        params.put("industry", industrySp.getSelectedItem());

        // Loading is shown before the request and dismissed first thing in each callback.
        showLoadingDefault();
        ApiClient.sendRequest(ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, REGISTER_PATH), this, params, null, null,
            new ApiCallback() {
                @Override
                public void success(ApiRespondData respondData) {
                    dismissLoading();
                    // A reply can reach success and still carry status "error", in any letter
                    // case. It is then handled like a failure, and the screen stays open.
                    if ("error".equalsIgnoreCase(respondData.getStatus())) {
                        showShortMessage(respondData.getAllErrorMessage());
                        return;
                    }
                    Intent data = new Intent();
                    data.putExtra("account", account);
                    data.putExtra("password", password);
                    setResult(RESULT_OK, data);
                    finish();
                }

                @Override
                public void error(ApiRespondData respondData) {
                    dismissLoading();
                    showShortMessage(respondData.getAllErrorMessage());
                }
            });
    }
}
