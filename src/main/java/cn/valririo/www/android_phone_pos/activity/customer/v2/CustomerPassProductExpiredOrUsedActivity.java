/*
 * Lists a customer's pass products in one state, read-only. onCreate takes the full list and the
 * type from the intent. CustomerPassProductHelper.filterPassProducts picks the matching entries,
 * and each becomes one text row. The title follows the same type: 0 gives the expired title and
 * any other value the used-up title.
 */
package cn.valririo.www.android_phone_pos.activity.customer.v2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.checkout.promotion.PromotionRule;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.mo.CheckedPassProduct;

/**
 * 已过期（"passProductsType" 0）或已用完（1）的次卡。"passProducts" is the customer's whole list;
 * it is filtered here with the same rules as the pass product page (CustomerPassProductHelper).
 */
public class CustomerPassProductExpiredOrUsedActivity extends BaseActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_pass_product_expired);

        // A missing extra defaults to 0, which shows the expired list.
        int type = getIntent().getIntExtra("passProductsType", 0);
        List<CheckedPassProduct> all = (List<CheckedPassProduct>) getIntent().getSerializableExtra("passProducts");
        List<CheckedPassProduct> shown = CustomerPassProductHelper.filterPassProducts(all, type);

        List<String> rows = new ArrayList<>(shown.size());
        for (CheckedPassProduct checked : shown) {
            PromotionRule rule = checked.getPassProduct();
            // A memo, when present, is added after two spaces. An empty memo leaves the row as the
            // formatted name and quantity limit.
            String end = TextUtils.isEmpty(rule.getMemo()) ? "" : "  " + rule.getMemo();
            rows.add(getString(R.string.pass_product_row, rule.getName(), rule.getQuantityLimit()) + end);
        }

        ((TextView) findViewById(R.id.title_tv)).setText(type == 0 ? R.string.pass_product_expired : R.string.pass_product_used_up);
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain finish gives the caller the default canceled result.
                finish();
            }
        });
        ListView listView = findViewById(R.id.pass_product_ls);
        listView.setEmptyView(findViewById(R.id.empty_tv));
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
