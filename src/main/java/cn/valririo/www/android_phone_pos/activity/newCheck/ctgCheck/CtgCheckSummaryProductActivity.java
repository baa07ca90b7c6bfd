/*
 * Shows one stock-take summary list, chosen by the "summaryType" intent extra. The list is backed
 * by a database cursor from one of three DAOs, picked by the current plan type in
 * StockTakingPlanState. refreshList closes the previous cursor, runs the query, attaches a cursor
 * adapter and writes the row count into the title. It runs on create, after a product update, and
 * when the zero-stock toggle in the popup menu changes. Tapping a row either re-checks the product
 * in place or opens the batch product screen. The activity owns the cursor and closes it through
 * clearCursor.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingPlanState;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.BaseCheckActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.PlanAddedProductDao;
import cn.valririo.www.database.PlanProductDao;
import cn.valririo.www.database.ProductCheckDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.mo.Product;
import app.util.StringUtil;
import cn.valririo.www.vo.SdkProduct;

import me.grantland.widget.AutofitTextView;

public class CtgCheckSummaryProductActivity extends BaseCheckActivity {
    /**
     * These are package-visible so the binder can assign them. They are set in ButterKnife.bind
     * before any other code in onCreate uses them.
     */
    ImageView leftIv;
    AutofitTextView titleTv;
    ImageView rightIv;
    ListView lv;

    private PlanProductDao planProductDao = PlanProductDao.getInstance();
    private PlanAddedProductDao planAddedProductDao = PlanAddedProductDao.getInstance();
    private ProductCheckDao summaryDao = ProductCheckDao.getInstance();
    /**
     * adapter and cursor always come from the same query. clearCursor closes the cursor but only
     * detaches the adapter, so adapter stays non-null after the first query.
     */
    private CursorAdapter adapter;
    private Cursor cursor;
    /**
     * Read once from the intent. The values 0 to 6 each select a case in refreshList; any other
     * value leaves the list with no adapter.
     */
    private int summaryType;
    /**
     * Passed to every query except the lack list, and chosen once in onCreate from the plan type.
     */
    private long[] scopeUids;
    /**
     * Toggled from the popup menu, and read only by the lack list query.
     */
    private boolean hideZeroStock = false;
    private PopupWindow checkMenuPopup;


    /**
     * The adapter is detached before the cursor is closed, so the list never draws from a closed
     * cursor. Called before each new query and in onDestroy.
     */
    private void clearCursor() {
        lv.setAdapter(null);
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
            cursor = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ButterKnife.bind(this);

        RamState.setFunctionId(1369619075620456481L);
        summaryType = getIntent().getIntExtra("summaryType", 0);

        // This uses the same three-way plan type split as loadSummaryByType. -9998 uses the scope
        // entity keys, -9999 the category uid array with false, and any other type the array with
        // true.
        if (StockTakingPlanState.plan.getPlanType() == -9998) {
            scopeUids = StockTakingPlanState.getScopeEntityKeys();
        } else if (StockTakingPlanState.plan.getPlanType() == -9999) {
            scopeUids = StockTakingPlanState.getPlanCategoryUidArray(false);
        } else {
            scopeUids = StockTakingPlanState.getPlanCategoryUidArray(true);
        }

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (StringUtil.isNullOrEmpty((String) view.getTag(R.id.batch_no))) {
                    app.common.util.ActivityNavigator.openCheckBatchProduct(CtgCheckSummaryProductActivity.this, id, 1);
                }
            }
        });

        // Runs after the binding and after scopeUids is set, because both the queries and the
        // title need them.
        refreshList();
    }

    private void refreshList() {
        // Closes the old cursor before the switch assigns a new one.
        clearCursor();

        // Mapping to the summary type passed on: summaryType 0 loads 0, 1 loads 3, 2 loads 4, and
        // 5 and 6 load 2. Case 6 leaves the title unchanged. For example, summaryType 2 queries
        // type 4, and the title becomes the stock_check_less label plus the row count.
        switch (summaryType) {
            case 0:  //盘点一致的商品
                loadSummaryByType(0);
                // The count comes from the cursor that loadSummaryByType just assigned, so this
                // must follow that call.
                titleTv.setText(getString(R.string.stock_check_equals) + getString(R.string.desc_count, cursor.getCount()));
                break;
            case 1:  //盘点多货
                loadSummaryByType(3);
                titleTv.setText(getString(R.string.stock_check_more) + getString(R.string.desc_count, cursor.getCount()));
                break;
            case 2:  //盘点少货
                loadSummaryByType(4);
                titleTv.setText(getString(R.string.stock_check_less) + getString(R.string.desc_count, cursor.getCount()));
                break;
            case 3:  //缺货的商品
                // Only this list honours hideZeroStock. It re-reads the scope arrays on each
                // refresh instead of using scopeUids.
                int planType = StockTakingPlanState.plan.getPlanType();

                if (planType == -9999) {
                    cursor = summaryDao.queryLackProductsOfAll(hideZeroStock, false, StockTakingPlanState.getPlanCategoryUidArray(false));
                    adapter = new SummaryProductCursorAdapter(CtgCheckSummaryProductActivity.this, cursor, false);
                    lv.setAdapter(adapter);
                } else if (planType == -9998) {
                    cursor = summaryDao.queryLackProductsOfBrands(hideZeroStock, false, StockTakingPlanState.getScopeEntityKeys());
                    adapter = new SummaryProductCursorAdapter(CtgCheckSummaryProductActivity.this, cursor, false);
                    lv.setAdapter(adapter);
                } else {
                    cursor = planProductDao.queryLackProducts(StockTakingPlanState.getPlanCategoryUids(true), hideZeroStock);
                    adapter = new SummaryProductCursorAdapter(CtgCheckSummaryProductActivity.this, cursor, false);
                    lv.setAdapter(adapter);
                }

                titleTv.setText(getString(R.string.stock_check_lack) + getString(R.string.desc_count, cursor.getCount()));

                // The menu icon is set only in this case, so only the lack list offers the
                // zero-stock toggle.
                rightIv.setImageResource(R.drawable.check_pop_menu_icon);
                rightIv.setVisibility(View.VISIBLE);
                rightIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCheckMenu();
                    }
                });
                break;
            case 4:  //计划外的商品
                cursor = planAddedProductDao.queryAddedProducts(scopeUids);
                adapter = new ProductAddDuringPlanCursorAdapter(CtgCheckSummaryProductActivity.this, cursor, false);
                lv.setAdapter(adapter);
                titleTv.setText(getString(R.string.stock_check_add) + getString(R.string.desc_count, cursor.getCount()));
                break;
            case 5:  //本次盘点
                loadSummaryByType(2);
                titleTv.setText(getString(R.string.this_check) + getString(R.string.desc_count, cursor.getCount()));
                break;
            case 6:
                loadSummaryByType(2);
                break;
        }

        // Set again on each refresh. The listener reads the cursor field when clicked, so it
        // always sees the latest query.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With checkFromSummary set, a tap looks up the row's product by its product.uid
                // column and passes it to onProductUpdated, which rebuilds the list. Otherwise, a
                // row whose batch_no tag is null or empty opens the batch product screen with its
                // row id.
                if (StockTakingPlanState.checkFromSummary) {
                    // moveToPosition returns false for a position outside the cursor, and then
                    // nothing happens.
                    if (cursor.moveToPosition(position)) {
                        selectMode = 1;
                        long productUid = cursor.getLong(cursor.getColumnIndex("product.uid"));
                        SdkProduct sdkProduct = ProductDao.getInstance().getEnabledProductByUid(productUid);

                        onProductUpdated(sdkProduct, true);
                    }

                } else if (StringUtil.isNullOrEmpty((String) view.getTag(R.id.batch_no))) {
                    app.common.util.ActivityNavigator.openCheckBatchProduct(CtgCheckSummaryProductActivity.this, id, 1);
                }
            }
        });
    }

    /**
     * Loads one summary type into cursor and adapter. The DAO is chosen by plan type in the same
     * way as scopeUids.
     */
    private void loadSummaryByType(int type) {
        int planType = StockTakingPlanState.plan.getPlanType();
        if (planType == -9999) {
            cursor = summaryDao.querySummaryOfAll(type, scopeUids);
            adapter = new SummaryProductCursorAdapter(CtgCheckSummaryProductActivity.this, cursor, false);
            lv.setAdapter(adapter);
        } else if (planType == -9998) {
            cursor = summaryDao.querySummaryOfBrands(type, scopeUids);
            adapter = new SummaryProductCursorAdapter(CtgCheckSummaryProductActivity.this, cursor, false);
            lv.setAdapter(adapter);
        } else {
            // The plan product DAO takes the same type and scope keys as the two summary queries.
            cursor = planProductDao.querySummary(type, scopeUids);
            adapter = new SummaryProductCursorAdapter(CtgCheckSummaryProductActivity.this, cursor, false);
            lv.setAdapter(adapter);
        }
    }

    @Override
    protected void onProductUpdated(Product product, boolean alreadyCheck) {
        // adapter stays null when no case of refreshList has assigned one, and updates are then
        // ignored.
        if (adapter != null) {
            refreshList();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the cursor before the base class tears down.
        clearCursor();
        super.onDestroy();
    }

    /**
     * Builds a new popup on every call and replaces checkMenuPopup, which the toggle listener then
     * dismisses.
     */
    private void showCheckMenu() {
        //新建一个显示的弹出菜单
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The decor view is passed only so the root's layout params resolve. attachToRoot false
        // keeps the menu out of the window until the popup shows it.
        View menu = inflater.inflate(R.layout.pop_check_menu_sub, (ViewGroup) getWindow().getDecorView(), false);
        TextView hideZeroStockTv = (TextView) menu.findViewById(R.id.hide_zero_stock_tv);

        hideZeroStockTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏或显示0库存的商品
                hideZeroStock = !hideZeroStock;
                // Re-queries with the new flag before dismissing, so the list and the title count
                // reflect it at once.
                refreshList();
                checkMenuPopup.dismiss();
                showShortMessage(hideZeroStock ? getString(R.string.check_hide_zero_stock_product_hide) : getString(R.string.check_hide_zero_stock_product_show));
            }
        });

        // The activated state shows the current flag when the menu opens.
        hideZeroStockTv.setActivated(hideZeroStock);

        checkMenuPopup = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background together with setOutsideTouchable lets a touch outside close
        // the popup. setFocusable lets the popup take key input such as back.
        checkMenuPopup.setBackgroundDrawable(new ColorDrawable(0));
        checkMenuPopup.setOutsideTouchable(true);
        checkMenuPopup.setFocusable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            checkMenuPopup.setElevation(10f);
        }

        checkMenuPopup.showAsDropDown(rightIv, -10, -25);

        // The window is dimmed while the popup shows. The dismiss listener restores it however the
        // popup closes.
        setWindowAlpha(0.7f);

        checkMenuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });

    }
}
