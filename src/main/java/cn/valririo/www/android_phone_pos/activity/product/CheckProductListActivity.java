/*
 * Shows the rows counted for one category, or for all categories, and uploads them as a single
 * stock-taking record. onCreate reads the category from the intent, fills the count label once and
 * opens a cursor for ProductCheckCursorAdapter. commit queries the rows again as stock-taking
 * items and posts them. The answer arrives through the event bus at onHttpRespond, which finishes
 * with RESULT_OK on success, and the cursor opened in onCreate is closed in onDestroy.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.data.dao.CategoryCheckCounter;
import cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck.ProductCheckCursorAdapter;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrls;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.vo.SdkStockTaking;
import cn.valririo.www.vo.SdkStockTakingItem;

/**
 * 已盘商品（request 23）："categoryUid" 盘点的分类，-999 为全部分类。Lists the rows counted in
 * the sale screen's check mode (no plan); "commit" uploads them as one stock-taking and returns
 * RESULT_OK, after which the sale screen clears the category's check history.
 */
public class CheckProductListActivity extends BaseActivity {

    private final CategoryCheckCounter stockDao = CategoryCheckCounter.getInstance();
    private long syncUid;
    private ListView productLs;
    private Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_product_list);
        registerBus();

        // syncUid holds the category uid from the "categoryUid" extra; the default -999 selects
        // every category.
        syncUid = getIntent().getLongExtra("categoryUid", -999L);
        productLs = findViewById(R.id.product_ls);
        productLs.setEmptyView(findViewById(R.id.empty_tv));
        ((TextView) findViewById(R.id.count_tv)).setText(String.valueOf(stockDao.countItems(syncUid, null, null, 0)));
        cursor = stockDao.queryCursor(syncUid, null, null, 0);
        productLs.setAdapter(new ProductCheckCursorAdapter(this, cursor, false));

        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        findViewById(R.id.commit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
    }

    private void commit() {
        // For -999 the filter becomes syncUid<>0 and takes rows of any category; otherwise it
        // takes only the chosen category. Both filters keep only rows without a plan.
        String where = syncUid == -999L ? "syncUid<>? AND (planUid ISNULL OR planUid=0)" : "syncUid=? AND (planUid ISNULL OR planUid=0)";
        String[] args = {syncUid == -999L ? "0" : String.valueOf(syncUid)};
        List<SdkStockTakingItem> items = stockDao.queryStockTakingItems(where, args, 5000L, 0L);
        // When nothing has been counted, no request is sent and the screen stays open.
        if (items == null || items.isEmpty()) {
            showShortMessage(R.string.check_no_product);
            return;
        }
        SdkStockTaking stockTaking = new SdkStockTaking();
        stockTaking.setCashierUid(RamState.cashierData.getLoginCashier().getUid());
        stockTaking.setSdkStockTakingItems(items);

        // A copy of CachedValues is made, so adding this request's own key leaves the shared map
        // unchanged.
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("sdkStockTaking", stockTaking);
        // onHttpRespond rebuilds the same tag string to pick this request's answer out of all bus
        // events.
        String requestTag = tag + "product-check";
        ManagerApp.getRequestQueue().add(new ApiRequest(ApiUrls.buildApiUrl("auth/pad/stocktaking/add/"), params, null, requestTag));
        addTag(requestTag);
        showLoadingDefault();
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        if (!(tag + "product-check").equals(respondData.getTag())) {
            return;
        }
        dismissLoading();
        if (respondData.isSuccess()) {
            setResult(RESULT_OK);
            finish();
        } else {
            showShortMessage(respondData.getAllErrorMessage());
        }
    }

    @Override
    protected void onDestroy() {
        // The adapter is detached first, so the list no longer reads from the cursor once it is
        // closed.
        productLs.setAdapter(null);
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        super.onDestroy();
    }
}
