/*
 * Lists the products of one category and of its child categories, with what this participant has
 * counted in the plan, in a list backed by a database cursor. The category comes from the intent.
 * The plan comes from the intent or, failing that, from the shared StockTakingPlanState.plan. The
 * cursor is opened in onCreate, handed to ProductCheckCursorAdapter, and closed in onDestroy after
 * the adapter is detached.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingPlanState;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.vo.SdkCategoryOption;

/**
 * 分类下的盘点商品（request 98）："ctgOption" 分类（含子分类），"plan" 盘点计划，"from" 来源页。
 * The products of the category are listed with what this device has counted so far, from the
 * same plan cursor the checking screen uses.
 */
public class CheckCtgProductActivity extends BaseActivity {

    private ListView productLs;
    private Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_ctg_product);

        SdkCategoryOption option = (SdkCategoryOption) getIntent().getSerializableExtra("ctgOption");
        SyncStockTakingPlan plan = (SyncStockTakingPlan) getIntent().getSerializableExtra("plan");
        // Fallback to the plan held in the shared state.
        if (plan == null) {
            plan = StockTakingPlanState.plan;
        }
        productLs = findViewById(R.id.product_ls);
        productLs.setEmptyView(findViewById(R.id.empty_tv));
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Without a category or a plan the screen keeps only the back button and the empty view,
        // and cursor stays null, which onDestroy checks for.
        if (option == null || plan == null) {
            return;
        }
        ((TextView) findViewById(R.id.title_tv)).setText(option.getSdkCategory().getName());

        // The category's own uid comes first, followed by the child uids from ProductDao, so
        // products filed directly under the chosen category are included too.
        List<Long> ctgUids = new ArrayList<>();
        ctgUids.add(option.getSdkCategory().getUid());
        ctgUids.addAll(ProductDao.getInstance().getChildCategoryUids(option.getSdkCategory().getUid()));
        cursor = ProductDao.getInstance().queryCheckProducts(plan.getUid(), StockTakingPlanState.getParticipantUid(), false, ctgUids);
        productLs.setAdapter(new ProductCheckCursorAdapter(this, cursor, false));
    }

    @Override
    protected void onDestroy() {
        // Detaching the adapter before closing the cursor keeps the list from reading a closed
        // cursor during teardown.
        productLs.setAdapter(null);
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        super.onDestroy();
    }
}
