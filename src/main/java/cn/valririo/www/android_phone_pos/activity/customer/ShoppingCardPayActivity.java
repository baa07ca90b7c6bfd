/*
 * Collects an amount and a pay method for buying or renewing a shopping card, then returns
 * everything to the caller; the shown code charges nothing itself. onCreate reads the bundle into
 * fields, fills the labels and wires three buttons. The pay-method label opens the chooser, and
 * onActivityResult stores the chosen method in payType. confirm reads the amount field again at
 * the moment of the tap. So the amount sent to the chooser and the amount returned can differ if
 * the text was edited in between.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;

import app.common.util.ActivityNavigator;
import app.util.NumberUtils;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.mo.ShoppingCardData;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkShoppingCard;

/**
 * 购物卡付款（购卡 / 续费）。Extras in the bundle "bundlename": "customer", "name" (the action
 * shown as title), "shoppingCardData" (the card rule) and "sdkShoppingCard" (the card being
 * renewed, or null). The amount is entered and a pay method chosen (request 40); confirm returns
 * RESULT_OK with "amount", "payType", "shoppingCardData", "sdkShoppingCard" and "customer".
 */
public class ShoppingCardPayActivity extends BaseActivity {

    /**
     * These are filled from the bundle and returned unchanged in the result. Each stays null when
     * the bundle or its entry is missing.
     */
    private SdkCustomer customer;
    private ShoppingCardData cardData;
    private SdkShoppingCard oldCard;
    /**
     * This stays null until the chooser returns RESULT_OK, and confirm will not finish while it is
     * null.
     */
    private SdkCustomerPayMethod payType;
    private EditText amountEt;
    private TextView payTypeTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_card_pay);

        Bundle bundle = getIntent().getBundleExtra("bundlename");
        // The action stays null when there is no bundle, and setting null text leaves the title
        // blank.
        String action = null;
        if (bundle != null) {
            customer = (SdkCustomer) bundle.getSerializable("customer");
            action = bundle.getString("name");
            cardData = (ShoppingCardData) bundle.getSerializable("shoppingCardData");
            oldCard = (SdkShoppingCard) bundle.getSerializable("sdkShoppingCard");
        }

        ((TextView) findViewById(R.id.title_tv)).setText(action);
        if (customer != null) {
            ((TextView) findViewById(R.id.customer_tv)).setText(customer.getName());
        }
        if (cardData != null) {
            ((TextView) findViewById(R.id.card_name_tv)).setText(cardData.name);
        }
        amountEt = findViewById(R.id.amount_et);
        payTypeTv = findViewById(R.id.pay_type_tv);

        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        payTypeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser gets the amount as typed so far and the previous choice.
                ActivityNavigator.openPayTypeChoose(ShoppingCardPayActivity.this, currentAmount(), payType, 0);
            }
        });
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    /**
     * Parses the trimmed text of the amount field on every call, both when the chooser opens and
     * when confirm runs.
     */
    private BigDecimal currentAmount() {
        return NumberUtils.parseDecimal(amountEt.getText().toString().trim());
    }

    private void confirm() {
        BigDecimal amount = currentAmount();
        // Zero and negative amounts such as "0" or "-5" are rejected before the pay method is
        // checked, so only one warning shows per tap.
        if (amount.signum() <= 0) {
            showShortMessage(R.string.input_amount_warning);
            return;
        }
        if (payType == null) {
            showShortMessage(R.string.select_pay_type);
            return;
        }
        // oldCard is null for a new card and goes into the result as it is.
        Intent data = new Intent();
        data.putExtra("amount", amount);
        data.putExtra("payType", payType);
        data.putExtra("shoppingCardData", cardData);
        data.putExtra("sdkShoppingCard", oldCard);
        data.putExtra("customer", customer);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 40 && resultCode == RESULT_OK) {
            payType = (SdkCustomerPayMethod) data.getSerializableExtra("payType");
            payTypeTv.setText(payType.getDisplayName());
        }
    }
}
