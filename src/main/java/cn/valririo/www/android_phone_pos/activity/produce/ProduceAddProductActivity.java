/*
 * Loads the products whose uids arrive in the intent and hands them to ProduceProductPicker, which
 * builds the list and its tap handling. The back arrow and the done button both return RESULT_OK,
 * so leaving by either keeps the changes the picker made.
 */
package cn.valririo.www.android_phone_pos.activity.produce;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.vo.SdkProduct;

/**
 * 生产单添加商品（request 210）："produceProducts" 可生产的半成品商品 uid。
 * A tap toggles a product in or out of the shared production list (ProduceProductPicker); "done"
 * returns RESULT_OK and the production screen shows the list on resume.
 */
public class ProduceAddProductActivity extends BaseActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_produce_add_product);

        List<Long> uids = (List<Long>) getIntent().getSerializableExtra("produceProducts");
        // With no uids in the intent, no query runs and the empty view is shown.
        List<SdkProduct> products = uids == null ? new ArrayList<SdkProduct>() : ProductDao.getInstance().queryByUids(uids);

        ListView productLs = findViewById(R.id.product_ls);
        productLs.setEmptyView(findViewById(R.id.empty_tv));
        new ProduceProductPicker(this, productLs, products).setupList();

        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
