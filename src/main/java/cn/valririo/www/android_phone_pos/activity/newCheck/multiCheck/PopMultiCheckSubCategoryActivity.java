/*
 * Shows a pop-up list of sub-categories during stock taking and returns the chosen row's position
 * to the caller. onCreate reads the category list and a mode value named from out of the launching
 * intent. computeCounts then fills a map from category uid to count according to that mode, and
 * the map goes to CheckCategoryAdapter for display. A tap on a row whose entry in
 * StockTakingManager.categoryCounts is zero shows a toast and keeps the pop-up open. Any other tap
 * returns RESULT_OK with the position, and the close button returns RESULT_CANCELED.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.www.database.ProductBatchDao;
import app.data.dao.CategoryCheckCounter;
import cn.valririo.www.database.ProductDao;
import app.log.Logger;
import app.util.ListUtils;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.check.StockTakingManager;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.SdkCategoryOption;

import java.util.HashMap;
import java.util.List;

/**
 * 盘点模式 选择子类
 */
public class PopMultiCheckSubCategoryActivity extends PopBaseActivity {
    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.keyword_et)
    EditText keywordEt;
    @Bind(R.id.search_ll)
    LinearLayout searchLl;
    @Bind(R.id.dv)
    View divider;
    @Bind(R.id.item_ls)
    ListView itemLs;
    /**
     * Categories passed in by the caller under the categories extra; row positions index this
     * list.
     */
    private List<SdkCategoryOption> categories;
    /**
     * Count per category uid, built by computeCounts before the adapter is created; a value is
     * null when from matches no case.
     */
    private HashMap<Long, Integer> countMap;
    /**
     * Selects the count source in computeCounts and is also passed to the adapter; it is 0 when
     * the intent has no from extra.
     */
    private int from = 0;

    @OnClick(R.id.close_ib)
    public void onClick() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_single_item_select);
        ButterKnife.bind(this);

        from = getIntent().getIntExtra("from", 0);
        // The list must be present in the intent, because computeCounts and the adapter iterate it
        // directly.
        categories = (List<SdkCategoryOption>) getIntent().getSerializableExtra("categories");
        getIntent().getIntExtra("defaultPosition", 0);

        titleTv.setText(R.string.choose_sub_category);

        // Counts must be ready first, because the adapter receives countMap when it is
        // constructed.
        computeCounts();

        CheckCategoryAdapter checkCategoryAdapter = new CheckCategoryAdapter(this, categories, countMap, false, from);
        itemLs.setAdapter(checkCategoryAdapter);

        itemLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.printChunked("list setOnItemClickListener");
                // The empty check reads StockTakingManager.categoryCounts keyed by getCategoryUid,
                // not the countMap shown in the list.
                if (StockTakingManager.categoryCounts.get(categories.get(position).getCategoryUid()).longValue() == 0L) {
                    showToastRes(R.string.ctg_has_no_product);
                    return;
                }

                Intent intent = new Intent();
                // The caller gets a row position, not a category uid, so it has to index the same
                // list it passed in.
                intent.putExtra("defaultPosition", position);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * For each category, takes its own count from the source chosen by from. If its parent uid is
     * not 0, it adds the counts of every child uid returned by findChildCategoryUids. Example: own
     * count 3 and children counting 2 and 5 store 10; the same category with parent uid 0 stores
     * just 3.
     */
    private void computeCounts() {
        countMap = new HashMap<>(categories.size());
        for (SdkCategoryOption category : categories) {
            long uid = category.getSdkCategory().getUid();
            Long count = null;
            // Modes 1 to 3 count products, mode 0 counts through CategoryCheckCounter for the
            // current plan and participant, and mode 5 counts product batches; any other value
            // leaves count null.
            switch (from) {
                case 1:
                case 2:
                case 3:
                    count = ProductDao.getInstance().countByCategory(uid);

                    if (category.getSdkCategory().getParentUid() != 0) {
                        List<Long> categoryUids = ProductDao.getInstance().findChildCategoryUids(uid);
                        if (ListUtils.isNotEmpty(categoryUids)) {
                            for (long ctgUid : categoryUids) {
                                count += ProductDao.getInstance().countByCategory(ctgUid);
                            }
                        }
                    }
                    break;
                case 0:
                    // This branch needs StockTakingManager.currentPlan and currentParticipant to
                    // be set before the pop-up opens.
                    count = CategoryCheckCounter.getInstance().countByCategory(uid, StockTakingManager.currentPlan.getUid(), StockTakingManager.currentParticipant.getUid(), 2);

                    if (category.getSdkCategory().getParentUid() != 0) {
                        List<Long> categoryUids = ProductDao.getInstance().findChildCategoryUids(uid);
                        if (ListUtils.isNotEmpty(categoryUids)) {
                            for (long ctgUid : categoryUids) {
                                count += CategoryCheckCounter.getInstance().countByCategory(ctgUid, StockTakingManager.currentPlan.getUid(), StockTakingManager.currentParticipant.getUid(), 2);
                            }
                        }
                    }
                    break;
                case 5:
                    count = ProductBatchDao.getInstance().countByCategory(uid);

                    if (category.getSdkCategory().getParentUid() != 0) {
                        List<Long> categoryUids = ProductDao.getInstance().findChildCategoryUids(uid);
                        if (ListUtils.isNotEmpty(categoryUids)) {
                            for (long ctgUid : categoryUids) {
                                count += ProductBatchDao.getInstance().countByCategory(ctgUid);
                            }
                        }
                    }
                    break;
            }
            // Counts are narrowed to int for the adapter, and a null count is stored as null
            // rather than 0.
            countMap.put(uid, count == null ? null : count.intValue());
        }
    }
}
