/*
 * Lists the current sale's checked pass products, taken from shared session state, as text rows.
 * Tapping a row opens the use-pass-product screen for that product together with the sale's
 * customer. The rows and the click lookup are built from the same list, so row positions match
 * list indexes.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.checkout.promotion.PromotionRule;
import app.common.util.ActivityNavigator;
import app.util.ListUtils;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.vo.SdkCustomer;

/**
 * 顾客的次卡列表（当前销售的顾客）。A tap opens the pass product for use, as the checkout's own
 * pass product entry does; the combo picker opened from there marks itself as a pass product
 * choice when started from this screen.
 */
public class PassProductActivity extends BaseActivity {

    /**
     * A snapshot copied in onCreate; later changes to the session list do not show here while the
     * screen stays open.
     */
    private final List<CheckedPassProduct> passProducts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass_product);

        // Read once; the click listener uses this value even if the session customer changes while
        // the screen is open.
        final SdkCustomer customer = RamState.sessionData.saleData.customer;
        // A null or empty session list leaves the copy empty, and the list then shows its empty
        // view.
        if (ListUtils.isNotEmpty(RamState.sessionData.saleData.checkedPassProducts)) {
            passProducts.addAll(RamState.sessionData.saleData.checkedPassProducts);
        }
        List<String> rows = new ArrayList<>(passProducts.size());
        for (CheckedPassProduct checked : passProducts) {
            PromotionRule rule = checked.getPassProduct();
            // Each row fills the pass_product_row string with the product name and its quantity
            // limit.
            rows.add(getString(R.string.pass_product_row, rule.getName(), rule.getQuantityLimit()));
        }

        ((TextView) findViewById(R.id.title_tv)).setText(R.string.pass_product);
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        ListView listView = findViewById(R.id.pass_product_ls);
        listView.setEmptyView(findViewById(R.id.empty_tv));
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes passProducts directly because the rows were built from it in
                // the same order.
                ActivityNavigator.openUsePassProduct(PassProductActivity.this, passProducts.get(position), customer);
            }
        });
    }
}
