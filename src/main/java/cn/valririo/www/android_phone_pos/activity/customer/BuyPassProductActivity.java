/*
 * Loads every pass product from PassProductDao and lists their names; a tap remembers the rule and
 * opens the pay-type chooser with the rule's discount amount. onActivityResult finishes the flow.
 * Only an OK result for request 40 after a tap builds the result Intent with the customer, the
 * rule and the pay type. Any other result leaves the screen open so another product can be tapped.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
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
import app.data.dao.PassProductDao;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * 购买次卡："sdkCustomer" 购买的顾客。The shop's pass products are listed; after one is tapped
 * the pay method is chosen (request 40) and the screen returns RESULT_OK with "sdkCustomer",
 * "passProduct" (PromotionRule) and "payType" for the caller to settle.
 */
public class BuyPassProductActivity extends BaseActivity {

    /**
     * May be null when the caller passed no customer; the customer label then stays unset and null
     * is returned.
     */
    private SdkCustomer sdkCustomer;
    private List<PromotionRule> passProducts;
    /**
     * Set only by a tap and null until then, so a result for request 40 that arrives before any
     * tap is ignored.
     */
    private PromotionRule selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_pass_product);

        sdkCustomer = (SdkCustomer) getIntent().getSerializableExtra("sdkCustomer");
        passProducts = PassProductDao.getInstance().queryAll();
        List<String> names = new ArrayList<>(passProducts.size());
        for (PromotionRule rule : passProducts) {
            names.add(rule.getName());
        }

        if (sdkCustomer != null) {
            ((TextView) findViewById(R.id.customer_tv)).setText(sdkCustomer.getName());
        }
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        ListView listView = findViewById(R.id.pass_product_ls);
        // With no pass products, the empty view is shown in place of the list.
        listView.setEmptyView(findViewById(R.id.empty_tv));
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected = passProducts.get(position);
                // names was built in passProducts' order, so the tapped position indexes the rule
                // directly.
                ActivityNavigator.openPayTypeChoose(BuyPassProductActivity.this, selected.getDiscountAmount(), null, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 40 && resultCode == RESULT_OK && selected != null) {
            // The pay type is passed on as the chooser returned it; settling the purchase is left
            // to the caller.
            SdkCustomerPayMethod payType = (SdkCustomerPayMethod) data.getSerializableExtra("payType");
            Intent result = new Intent();
            result.putExtra("sdkCustomer", sdkCustomer);
            result.putExtra("passProduct", selected);
            result.putExtra("payType", payType);
            setResult(RESULT_OK, result);
            finish();
        }
    }
}
