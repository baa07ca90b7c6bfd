/*
 * Shows the products of one category that can be added to the production order. The title comes
 * from the ctgName extra. On first focus the screen loads the products named by the
 * produceProductUids extra, keeps those whose category uid equals the currentCategoryUid extra,
 * and hands them to ProduceProductSelector. Choices go straight into the shared order list, so OK
 * only returns RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.activity.produce;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.database.ProductManager;
import cn.valririo.www.vo.SdkProduct;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class ProducerCtgProductActivity extends BaseActivity {
    /**
     * Public extra keys, so that callers starting this screen use the same names.
     */
    public static String ctgNameExtra = "ctgName";
    public static String produceProductUidsExtra = "produceProductUids";
    public static String currentCategoryUidExtra = "currentCategoryUid";

    AutofitTextView titleTv;
    ListView productLv;
    TextView okTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_produce_ctg_product);
        ButterKnife.bind(this);
        titleTv.setText(getIntent().getStringExtra(ctgNameExtra));

    }

    /**
     * Loading runs on first focus rather than in onCreate. A missing category extra falls back to
     * 0, which keeps only products whose category uid is 0.
     */
    @Override
    protected boolean onFirstFocus() {
        // 生产单列表商品
        List<Long> produceProductUids = (List<Long>) getIntent().getSerializableExtra(produceProductUidsExtra);

        // 当前分类uid
        long currentCategoryUid = getIntent().getLongExtra(currentCategoryUidExtra, 0);

        // 根据商品id集合获取商品
        List<SdkProduct> products = ProductManager.getInstance().queryProductsByUids(produceProductUids);

        // Products keep the order in which queryProductsByUids returned them.
        List<SdkProduct> categoryProducts = new ArrayList<>();
        // 筛选出当前分类的商品
        for (SdkProduct product : products) {
            if (product.getCategoryUid() == currentCategoryUid) {
                categoryProducts.add(product);
            }
        }
        new ProduceProductSelector(activityRef, productLv, categoryProducts).showProductList();
        return super.onFirstFocus();
    }

    /**
     * No data goes back with the result; the caller reads the selection from RamState.
     */
    public void onViewClicked() {
        setResult(RESULT_OK);
        finish();
    }
}
