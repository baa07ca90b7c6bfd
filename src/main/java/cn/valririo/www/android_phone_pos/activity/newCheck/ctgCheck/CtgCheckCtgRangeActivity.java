/*
 * Lists the category names sent in the intent and opens the product page of the tapped category,
 * passing on the plan and the caller's "from" value. The options list and the names list are built
 * in the same order, so a ListView position picks the matching option.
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
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.SdkCategoryOption;

/**
 * 分类盘点的分类范围（request 128）："plan"，"subprojectCategories" 计划的分类，"from" 来源页。
 * A tap shows the products of that category (request 98).
 */
public class CtgCheckCtgRangeActivity extends BaseActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ctg_check_ctg_range);

        final SyncStockTakingPlan plan = (SyncStockTakingPlan) getIntent().getSerializableExtra("plan");
        // A missing "from" becomes 0 and is passed on as is.
        final int from = getIntent().getIntExtra("from", 0);
        final List<SdkCategoryOption> options = new ArrayList<>();
        // Without categories the list stays empty and the empty view shows instead.
        List<SdkCategoryOption> extra = (List<SdkCategoryOption>) getIntent().getSerializableExtra("subprojectCategories");
        if (extra != null) {
            options.addAll(extra);
        }
        List<String> names = new ArrayList<>(options.size());
        for (SdkCategoryOption option : options) {
            names.add(option.getSdkCategory().getName());
        }

        // A missing plan leaves the layout's own title, and null is still handed on to the product
        // page.
        if (plan != null) {
            ((TextView) findViewById(R.id.title_tv)).setText(plan.getPlanName());
        }
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the screen without setting a result.
                finish();
            }
        });
        ListView ctgLs = findViewById(R.id.ctg_ls);
        ctgLs.setEmptyView(findViewById(R.id.empty_tv));
        ctgLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        ctgLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The plan and from reach the product page unchanged; this screen adds only the
                // chosen option.
                ActivityNavigator.openCheckCtgProduct(CtgCheckCtgRangeActivity.this, from, options.get(position), plan);
            }
        });
    }
}
