/*
 * Shows a customer's shopping cards as one text row each and lets the user pick one. onCreate
 * copies the card extra into a local list. Both the row builder and the click listener read that
 * list, so row n always belongs to cards.get(n). The customer extra only fills the name label. The
 * back button cancels instead of returning a card.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.util.NumberUtils;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkShoppingCard;

/**
 * 顾客的购物卡："shoppingCards" 卡列表，"sdkCustomer" 顾客。Each row shows the balance and the
 * validity; a tap returns RESULT_OK with the card under "sdkShoppingCard".
 */
public class ShoppingCardActivity extends BaseActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_card);

        // A fresh list keeps a null extra away from the adapter, so that case shows the empty
        // view. It also gives the click listener a final list to index.
        final List<SdkShoppingCard> cards = new ArrayList<>();
        List<SdkShoppingCard> extra = (List<SdkShoppingCard>) getIntent().getSerializableExtra("shoppingCards");
        if (extra != null) {
            cards.addAll(extra);
        }
        SdkCustomer customer = (SdkCustomer) getIntent().getSerializableExtra("sdkCustomer");
        if (customer != null) {
            ((TextView) findViewById(R.id.customer_tv)).setText(customer.getName());
        }

        List<String> rows = new ArrayList<>(cards.size());
        for (SdkShoppingCard card : cards) {
            // Each row is the currency symbol and the formatted balance, then two spaces and a
            // tilde before the expiry when one is set. An empty or null expiry adds nothing, so
            // that row is just the balance.
            String validity = TextUtils.isEmpty(card.getExpireDateTime()) ? "" : "  ~" + card.getExpireDateTime();
            rows.add(AppConstants.currencySymbol + NumberUtils.formatMoney(card.getBalance()) + validity);
        }

        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        ListView listView = findViewById(R.id.card_ls);
        listView.setEmptyView(findViewById(R.id.empty_tv));
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The position comes from rows built in the same order as cards, so it indexes
                // cards directly.
                data.putExtra("sdkShoppingCard", cards.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
