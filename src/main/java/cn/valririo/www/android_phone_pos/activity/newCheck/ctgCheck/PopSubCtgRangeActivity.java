/*
 * Lists the sub-categories of one category by name and opens the product screen for the tapped
 * one. The uid of the category statistics from the intent is looked up in the shared
 * StockTakingPlanState.childCategoryOptions map. The plan and the from value are passed on
 * unchanged to ActivityNavigator.openCheckCtgProduct. The children list and the names list are
 * built in the same order, so a list position indexes both.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.common.util.ActivityNavigator;
import cn.garravan.valririo.sync.entity.SyncCategoryStockTakingStatistics;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingPlanState;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.SdkCategoryOption;

/**
 * 子分类范围（request 130）："stockTakingStatistics" 一个分类的盘点统计（uid 为分类 uid），"plan"，
 * "from"。The sub-categories of that category are listed; a tap shows their products (request 98).
 */
public class PopSubCtgRangeActivity extends PopBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_sub_ctg_range);

        SyncCategoryStockTakingStatistics statistics = (SyncCategoryStockTakingStatistics) getIntent().getSerializableExtra("stockTakingStatistics");
        final SyncStockTakingPlan plan = (SyncStockTakingPlan) getIntent().getSerializableExtra("plan");
        final int from = getIntent().getIntExtra("from", 0);
        // children stays empty, never null, when the statistics extra or its map entry is missing,
        // so the adapter and the click listener share one list and the empty view shows.
        final List<SdkCategoryOption> children = new ArrayList<>();
        if (statistics != null) {
            List<SdkCategoryOption> found = StockTakingPlanState.childCategoryOptions.get(statistics.getUid());
            if (found != null) {
                // The options are copied into a new list, so later additions to or removals from
                // the list in the shared map do not change the rows shown here.
                children.addAll(found);
            }
        }
        List<String> names = new ArrayList<>(children.size());
        for (SdkCategoryOption option : children) {
            // One name per child, in order, so row positions match indexes in children.
            names.add(option.getSdkCategory().getName());
        }

        findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView ctgLs = findViewById(R.id.ctg_ls);
        ctgLs.setEmptyView(findViewById(R.id.empty_tv));
        ctgLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        ctgLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes children directly: tapping the third row passes
                // children.get(2). A plan absent from the intent is forwarded as null.
                ActivityNavigator.openCheckCtgProduct(PopSubCtgRangeActivity.this, from, children.get(position), plan);
            }
        });
    }
}
