/*
 * Shows, in a popup, a product that was already counted and lets the user confirm it. onCreate
 * reads the serialized product extra, fills barcode, name and category, starts jumping dots on the
 * stock text and disables OK. On first focus, refreshStock shows the adjusted stock from
 * CategoryCheckCounter or else the counted stock from StockQueryManager, then enables OK. Bus
 * responses whose tag is in requestTags update the stored stock and refresh, or show an error and
 * turn OK into a quit button. On OK, a found stock is recorded in the static checkedStocks map and
 * the product goes back as RESULT_OK; without a refresh the popup is cancelled.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.lackCheck;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import androidx.collection.LongSparseArray;

import app.common.util.ActivityNavigator;
import app.common.util.ViewUtil;
import app.data.dao.CategoryCheckCounter;
import app.data.dao.DatabaseHelper;
import cn.valririo.www.database.ProductDao;
import app.data.dao.StockQueryManager;
import app.log.Logger;
import app.util.ListUtils;
import app.util.NumberUtils;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cn.garravan.valririo.sync.entity.SyncStockTakingItem;
import cn.valririo.www.android_phone_pos.activity.check.StockTakingManager;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.ColoredSuffixHelper;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;

import deadline.statebutton.StateButton;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.frakbot.jumpingbeans.JumpingBeans;

/**
 * The screen relies on PopBaseActivity for registerBus, requestTags and the onFirstFocus hook.
 */
public class PopProductHasChecked extends PopBaseActivity {

    @Bind(R.id.barcode_tv)
    TextView barcodeTv;
    @Bind(R.id.name_tv)
    TextView nameTv;
    @Bind(R.id.category_tv)
    TextView categoryTv;
    @Bind(R.id.stock_tv)
    TextView stockTv;
    @Bind(R.id.ok_btn)
    StateButton okBtn;
    @Bind(R.id.stock_str_tv)
    TextView stockStrTv;
    @Bind(R.id.batch_no_tv)
    TextView batch_no_tv;

    private Product product;
    private SdkProduct sdkProduct;

    // Stock confirmed in this popup, keyed by product uid
    public static LongSparseArray<BigDecimal> checkedStocks = new LongSparseArray<>(512);

    /**
     * Animates dots after stockTv's text while the stock is loading. It is stopped by refreshStock
     * or by a failed response.
     */
    private JumpingBeans jumpingBeans;
    /**
     * Stays null until refreshStock finds either an adjustment record or a counted item. When it
     * is null, OK does not write to checkedStocks.
     */
    private BigDecimal checkedStock = null;

    /**
     * Decides what OK returns. It is set only by refreshStock, and the local of the same name in
     * onCreate does not affect it.
     */
    private boolean hasChecked = false;

    /**
     * 刷新下盘点结果的缓存
     */
    private void refreshStock() {
        // The animation is stopped and OK enabled before the queries, so OK is usable even if
        // neither query finds a row.
        jumpingBeans.stopJumping();
        okBtn.setEnabled(true);

        String condition = "planUid=? AND participantUid=? AND uid=?";
        String[] whereArgs = {
                "" + StockTakingManager.currentPlan.getUid(),
                "" + StockTakingManager.getParticipantUid(),
                "" + sdkProduct.getUid()
        };


        List<SdkProductCK> ckList = CategoryCheckCounter.getInstance().query(condition, whereArgs);

        // Falls back to an empty unit when the product has no base unit or its sync unit is
        // missing.
        SdkProductUnit sdkProductUnit = sdkProduct.getBaseUnit();
        String unitName = "";
        if (sdkProductUnit != null && sdkProductUnit.getSyncProductUnit() != null) {
            unitName = sdkProductUnit.getSyncProductUnit().getName();
        }

        // An adjustment record for this plan and participant takes priority over the counted
        // stock.
        if (ListUtils.isNotEmpty(ckList)) {
            //已经调整过的库存

            stockStrTv.setText(R.string.check_adjust_stock_str);
            stockTv.setText(NumberUtils.formatDefault(ckList.get(0).getUpdateStock()) + unitName);
            checkedStock = ckList.get(0).getUpdateStock();
        } else {
            //已经盘点过的库存
            stockStrTv.setText(R.string.checked_stock);

            // If no counted item exists, stockTv keeps its current text and checkedStock keeps its
            // previous value.
            ArrayList<SyncStockTakingItem> stockTakingItems = StockQueryManager.getInstance().query("productUid=?", new String[]{"" + product.getSdkProduct().getUid()});
            if (ListUtils.isNotEmpty(stockTakingItems)) {
                stockTv.setText(NumberUtils.formatDefault(stockTakingItems.get(0).getNewStock()) + unitName);
                checkedStock = stockTakingItems.get(0).getNewStock();
            }
        }

        // Set even when neither query found anything, so OK can then return RESULT_OK without a
        // stock in checkedStocks.
        hasChecked = true;
    }

    /**
     * Prepares the popup before its views are filled: registers for the bus so the stock responses
     * reach onHttpRespond (BaseActivity unregisters in onDestroy).
     */
    private void setupPopup() {
        registerBus();
    }

    /**
     * Called when no stock arrives. It recolours OK and relabels it as quit, but the result of a
     * click still depends on hasChecked.
     */
    protected void resetOkButton() {
        okBtn.setNormalBackgroundColor(ViewUtil.getColor2(R.color.themeRed));
        okBtn.setText(R.string.quit);
        okBtn.setEnabled(true);
    }

    @Override
    protected boolean onFirstFocus() {
        // Runs at first focus, after onCreate has bound the views and set sdkProduct and
        // jumpingBeans, which refreshStock needs.
        refreshStock();

        return super.onFirstFocus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pop_ctg_check_product_has_checked);
        // Views must be bound before setupPopup and before any of the fields below are used.
        ButterKnife.bind(this);
        setupPopup();

        // The "product" extra is required. A missing extra fails at getSdkProduct.
        product = (Product) getIntent().getSerializableExtra("product");
        sdkProduct = product.getSdkProduct();


        barcodeTv.setText(sdkProduct.getBarcode());

        String condition = "productUid=?";
        String[] args = new String[]{"" + sdkProduct.getUid()};
        // Counts this product's batch items across all plans, because the condition uses only
        // productUid.
        long count = DatabaseHelper.countRows("StockTakingProductBatchItem", condition, args);

        // This local shadows the field. It only drives the name suffix and the visibility of the
        // batch entry, not the OK result.
        boolean hasChecked = count > 0;
        SpannableStringBuilder productName = ColoredSuffixHelper.buildSuffixSpannable(sdkProduct.getName(), hasChecked);

        nameTv.setText(productName);
        // The product must have a category, or this line fails.
        categoryTv.setText(sdkProduct.getSdkCategory().getName());

        // The batch entry is made visible only when batch rows exist. Otherwise it keeps its
        // layout visibility.
        if (hasChecked) {
            batch_no_tv.setVisibility(View.VISIBLE);
        }

        JumpingBeans.Builder builder = JumpingBeans.with(stockTv);
        builder.appendJumpingDots();
        jumpingBeans = builder.build();

        // OK stays disabled until refreshStock or a response handler enables it again.
        okBtn.setEnabled(false);
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        // Responses that arrive while the popup is closing are ignored, so finished views are not
        // updated.
        if (isFinishing()) {
            return;
        }

        String respondTag = apiRespondData.getTag();
        Logger.printConcatenated("respondTag = " + respondTag + ", isSuccess = " + apiRespondData.isSuccess());
        // Only responses to requests whose tags this screen recorded are handled. Responses meant
        // for other listeners are skipped.
        if (!requestTags.contains(respondTag)) {
            return;
        }

        if (apiRespondData.isSuccess()) {
            // Only the first ProductStock is used. It updates the local product table, then the
            // in-memory product, and only then refreshes the display.
            ProductStock[] productStocks = (ProductStock[]) apiRespondData.getResult();
            if (productStocks != null && productStocks.length > 0) {
                ProductDao.getInstance().updateStock(productStocks[0].getProductUid(), productStocks[0].getStock());

                sdkProduct.setStock(productStocks[0].getStock());
                refreshStock();
            } else {
                resetOkButton();
            }

        } else {
            jumpingBeans.stopJumping();

            // 显示错误信息
            if (apiRespondData.getVolleyError() == null) {
                stockTv.setText(apiRespondData.getAllErrorMessage());
            } else {
                stockTv.setText(R.string.net_error);
            }

            resetOkButton();
        }

    }

    @OnClick({R.id.ok_btn, R.id.batch_no_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.batch_no_tv:
                // Opens the batch list for this product and leaves the popup open.
                ActivityNavigator.openCheckBatchProduct(this, sdkProduct.getUid(), 1);
                break;
            case R.id.ok_btn:
                if (hasChecked) {
                    if (checkedStock != null) {
                        // Entries stay in the static map across popups, so a later popup
                        // overwrites the stock for the same product uid.
                        checkedStocks.put(sdkProduct.getUid(), checkedStock);
                    }

                    Intent intent = new Intent();
                    // The product is sent back unchanged so the caller can tell which product was
                    // confirmed.
                    intent.putExtra("product", product);

                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    // Reached only if OK is pressed before any refresh has run.
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }

                break;
        }
    }

}
