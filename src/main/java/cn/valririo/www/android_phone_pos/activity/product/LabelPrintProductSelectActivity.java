package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.common.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkStockFlowDetail;
import cn.valririo.www.vo.SdkStockFlowItemExtVariance;

/**
 * 选择要打价签的商品（request 161）。"intentType" tells the source: {@link #FROM_CATEGORY}
 * ("productCategory"), {@link #FROM_FLOW} ("stockFlowDetail", one label per unit received) or
 * {@link #FROM_TIME} ("startTime" / "endTime", products changed in that time). The checked
 * products are added to the shared label list (RamState.appSettings.labelPrintProducts) and the
 * label template screen (request 162) prints them; once it answers OK, so does this screen.
 */
public class LabelPrintProductSelectActivity extends BaseActivity {

    public static final int FROM_CATEGORY = 1;
    public static final int FROM_FLOW = 2;
    public static final int FROM_TIME = 3;

    private final List<SdkProduct> products = new ArrayList<>();
    private final List<BigDecimal> quantities = new ArrayList<>();
    private ListView productLs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_print_product_select);

        load();
        List<String> names = new ArrayList<>(products.size());
        for (SdkProduct product : products) {
            names.add(product.getName() + "  " + product.getBarcode());
        }
        productLs = findViewById(R.id.product_ls);
        productLs.setEmptyView(findViewById(R.id.empty_tv));
        productLs.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        productLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < products.size(); i++) {
            productLs.setItemChecked(i, true);
        }

        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int added = 0;
                for (int i = 0; i < products.size(); i++) {
                    if (productLs.isItemChecked(i)) {
                        RamState.appSettings.labelPrintProducts.add(new Product(products.get(i), quantities.get(i)));
                        added++;
                    }
                }
                if (added == 0) {
                    showShortMessage(R.string.select_product_first);
                    return;
                }
                ActivityNavigator.openLabelPrintTemplateSelect(LabelPrintProductSelectActivity.this, false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 162 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void load() {
        int type = getIntent().getIntExtra("intentType", FROM_CATEGORY);
        ProductDao productDao = ProductDao.getInstance();
        if (type == FROM_FLOW) {
            SdkStockFlowDetail detail = (SdkStockFlowDetail) getIntent().getSerializableExtra("stockFlowDetail");
            if (detail != null && detail.getItems() != null) {
                for (SdkStockFlowItemExtVariance item : detail.getItems()) {
                    SdkProduct product = productDao.queryByBarcode(item.getBarcode());
                    if (product != null) {
                        products.add(product);
                        BigDecimal qty = item.getUpdateStock();
                        quantities.add(qty == null || qty.signum() <= 0 ? BigDecimal.ONE : qty);
                    }
                }
            }
        } else if (type == FROM_TIME) {
            String start = getIntent().getStringExtra("startTime");
            String end = getIntent().getStringExtra("endTime");
            addAll(productDao.query("updatedDatetime>=? AND updatedDatetime<=?", new String[]{start, end}));
        } else {
            SdkCategoryOption option = (SdkCategoryOption) getIntent().getSerializableExtra("productCategory");
            if (option != null) {
                long uid = option.getSdkCategory().getUid();
                addAll(uid == ChooseProductCategoryActivity.ALL_CATEGORY_UID ? productDao.query("enable=?", new String[]{"1"})
                    : productDao.queryByCategory(0, false, uid));
            }
        }
    }

    private void addAll(List<SdkProduct> list) {
        if (list == null) {
            return;
        }
        for (SdkProduct product : list) {
            products.add(product);
            quantities.add(BigDecimal.ONE);
        }
    }
}
