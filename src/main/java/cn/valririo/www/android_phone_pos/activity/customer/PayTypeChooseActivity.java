/*
 * Shows pay methods from session state as a single-choice list, pre-checks the method whose code
 * matches the one passed in, and shows the amount when one is given. Tapping a method returns it
 * at once, and close cancels.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.util.NumberUtils;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.RamState;
import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * 选择支付方式（会员充值、购卡等）："amount" 应付金额，"payType" 当前方式，"type" 调用场景。
 * The list is the shop's normal pay methods (all pay methods when that list is empty); a tap
 * returns RESULT_OK with the chosen method under "payType".
 */
public class PayTypeChooseActivity extends PopBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_pay_type_choose);

        BigDecimal amount = (BigDecimal) getIntent().getSerializableExtra("amount");
        SdkCustomerPayMethod current = (SdkCustomerPayMethod) getIntent().getSerializableExtra("payType");

        // A copy, so the click handler indexes the same order that names was built from.
        final List<SdkCustomerPayMethod> methods = new ArrayList<>(
            RamState.normalPayMethods.isEmpty() ? RamState.payMethods : RamState.normalPayMethods);
        List<String> names = new ArrayList<>(methods.size());
        int checked = -1;
        for (int i = 0; i < methods.size(); i++) {
            SdkCustomerPayMethod method = methods.get(i);
            names.add(method.getDisplayName());
            // Matching is by code, not by object. Example: with methods A, B, C and a passed
            // method whose code equals B's, checked becomes 1. A null current method or null code
            // leaves nothing checked, and if several methods share the code the last one wins.
            if (current != null && current.getCode() != null && current.getCode().equals(method.getCode())) {
                checked = i;
            }
        }

        // Without an amount extra, the amount label keeps its layout text.
        if (amount != null) {
            ((TextView) findViewById(R.id.amount_tv)).setText(AppConstants.currencySymbol + NumberUtils.formatMoney(amount));
        }
        findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        ListView listView = findViewById(R.id.pay_type_ls);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        // checked stays -1 when nothing matched, so no row starts checked.
        if (checked >= 0) {
            listView.setItemChecked(checked, true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The returned object is the listed method, not the one passed in.
                data.putExtra("payType", methods.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
