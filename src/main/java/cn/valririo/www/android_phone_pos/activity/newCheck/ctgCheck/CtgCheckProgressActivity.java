/*
 * Lists the plan's categories from StockTakingPlanState with the number of products counted in
 * each, and opens the tapped category's products. The plan comes from the intent, or from the
 * shared plan state when the intent has none. Each row's text comes from a string resource filled
 * with the category name and count.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.common.util.ActivityNavigator;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingPlanState;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.SdkCategoryOption;

/**
 * 分类盘点进度（request 129）："plan"。Each category of the plan is shown with the number of
 * products counted in it (StockTakingPlanState.categoryCounts); a tap shows its products
 * (request 98).
 */
public class CtgCheckProgressActivity extends BaseActivity {

    /**
     * Passed as "from" to the product page; it is the same number as this screen's request code.
     */
    private static final int FROM_PROGRESS = 129;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ctg_check_progress);

        SyncStockTakingPlan extra = (SyncStockTakingPlan) getIntent().getSerializableExtra("plan");
        final SyncStockTakingPlan plan = extra != null ? extra : StockTakingPlanState.plan;
        final List<SdkCategoryOption> options = new ArrayList<>();
        // Options and rows share the same order, so a position maps to its option.
        if (StockTakingPlanState.planCategoryOptions != null) {
            options.addAll(StockTakingPlanState.planCategoryOptions);
        }
        List<String> rows = new ArrayList<>(options.size());
        for (SdkCategoryOption option : options) {
            // categoryCounts is keyed by category uid. A category with no entry shows 0; for
            // example, a category nobody has counted yet reads its name and 0.
            Long count = StockTakingPlanState.categoryCounts.get(option.getCategoryUid());
            rows.add(getString(R.string.ctg_check_progress_row, option.getSdkCategory().getName(), count == null ? 0L : count));
        }

        if (plan != null) {
            ((TextView) findViewById(R.id.title_tv)).setText(plan.getPlanName());
        }
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView ctgLs = findViewById(R.id.ctg_ls);
        ctgLs.setEmptyView(findViewById(R.id.empty_tv));
        ctgLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        ctgLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The page is opened with this screen's plan, which may be the shared state's plan
                // rather than one from the intent.
                ActivityNavigator.openCheckCtgProduct(CtgCheckProgressActivity.this, FROM_PROGRESS, options.get(position), plan);
            }
        });
    }
}
