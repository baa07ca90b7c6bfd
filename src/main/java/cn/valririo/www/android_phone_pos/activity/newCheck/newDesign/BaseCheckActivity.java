package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import java.math.BigDecimal;
import java.util.List;

import app.common.util.ActivityNavigator;
import app.util.DeviceUtil;
import cn.garravan.valririo.sync.entity.SyncProductBatch;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingPlanState;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.database.ProductCheckDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

/**
 * 盘点页面的基类。"from" of the intent is kept as {@link #fromType}; 1 is the shortfall (patch)
 * check, which is also {@link #checkType} / {@link #checkMode} / {@link #mode} for the pages.
 * <p>
 * A product chosen on any page (scanned, tapped, searched) opens the count entry
 * (PopMultiCheckActivity, request {@link #REQUEST_CHECK}); the returned count is saved for the
 * current plan and participant, and the subclass is told through onProductUpdated /
 * refreshSummary / onProductChanged.
 */
public abstract class BaseCheckActivity extends BaseActivity {

    public static final int REQUEST_CHECK = 103;

    protected int fromType;
    protected boolean initialized;
    /** 1 when the product being counted was picked from a summary list. */
    protected int selectMode;
    /** 1: shortfall check (counts against the book stock). */
    public int checkType;
    /** 1: patch mode. */
    public int checkMode;
    public int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromType = getIntent().getIntExtra("from", 0);
        checkType = fromType == 1 ? 1 : 0;
        checkMode = checkType;
        mode = checkType;
    }

    /** Binds the screen's annotated views (ButterKnife); call it right after setContentView. */
    protected void setupBaseViews() {
        butterknife.ButterKnife.bind(this);
    }

    // ------------------------------------------------------------------ choosing a product

    /** Opens the count entry for the product; alreadyCheck tells whether it was counted before. */
    protected void checkProduct(SdkProduct sdkProduct, boolean alreadyCheck) {
        if (sdkProduct == null) {
            return;
        }
        ActivityNavigator.openMultiCheck(this, new Product(sdkProduct, BigDecimal.ONE), -1, (SyncProductBatch) null, fromType);
    }

    public void selectProduct(SdkProduct sdkProduct, boolean alreadyCheck) {
        checkProduct(sdkProduct, alreadyCheck);
    }

    public void onProductSelected(SdkProduct sdkProduct, boolean alreadyCheck) {
        checkProduct(sdkProduct, alreadyCheck);
    }

    public void addProduct(SdkProduct sdkProduct, boolean alreadyCheck) {
        checkProduct(sdkProduct, alreadyCheck);
    }

    public void showProduct(SdkProduct sdkProduct, boolean alreadyCheck) {
        checkProduct(sdkProduct, alreadyCheck);
    }

    /** A product picked from a list of the plan (looked up by uid), counted like a scanned one. */
    protected void onProductUpdated(SdkProduct sdkProduct, boolean alreadyCheck) {
        checkProduct(sdkProduct, alreadyCheck);
    }

    // ------------------------------------------------------------------ searching

    /** A scanned or typed code: looked up in the local products. */
    protected void searchProduct(String keyWord) {
        searchLocalProducts(keyWord);
    }

    /**
     * Looks the code up among the local products: an exact barcode first, then the keyword
     * search. One product of the plan's scope is counted at once (one outside it opens
     * PopProductNotInScope); several open the check search screen; none goes to
     * {@link #showProductNotFound(String)}.
     */
    protected void searchLocalProducts(String barcode) {
        if (barcode == null || barcode.isEmpty()) {
            return;
        }
        ProductDao productDao = ProductDao.getInstance();
        SdkProduct exact = productDao.queryByBarcode(barcode);
        if (exact != null) {
            DeviceUtil.notifySuccess();
            // as CheckingModeActivity.showSingleProduct: a product outside the plan's scope is not counted
            Product product = new Product(exact, BigDecimal.ONE);
            if (StockTakingPlanState.plan != null && !StockTakingPlanState.isProductInPlan(product)) {
                ActivityNavigator.openProductNotInScope(this, product);
                return;
            }
            checkProduct(exact, false);
            return;
        }
        List<SdkProduct> found = productDao.search(barcode, 0, 2, 0);
        if (found != null && found.size() == 1) {
            DeviceUtil.notifySuccess();
            Product foundProduct = new Product(found.get(0), BigDecimal.ONE);
            if (StockTakingPlanState.plan != null && !StockTakingPlanState.isProductInPlan(foundProduct)) {
                ActivityNavigator.openProductNotInScope(this, foundProduct);
                return;
            }
            checkProduct(found.get(0), false);
        } else if (found != null && found.size() > 1) {
            DeviceUtil.notifySuccess();
            ActivityNavigator.openCheckProductSearch(this, fromType);
        } else {
            showProductNotFound(barcode);
        }
    }

    /** The code is not among the products synced to this device. */
    protected void showProductNotFound(String barcode) {
        DeviceUtil.notifyFail();
        showShortMessage(getString(R.string.product_not_exist) + " " + barcode);
    }

    // ------------------------------------------------------------------ after a count

    /** After a count was saved. */
    protected void onProductUpdated(Product product, boolean alreadyCheck) {
    }

    /** After a count was saved: the screen's totals. */
    protected void refreshSummary(Product product, boolean alreadyCheck) {
    }

    /** After a count was saved: lists that show the product. */
    protected void onProductChanged(Product product, boolean added) {
    }

    /** Reloads the plan's categories and the totals (after a commit that keeps the check going). */
    protected void reloadCheckData() {
        if (StockTakingPlanState.plan != null) {
            StockTakingPlanState.loadCategoryOptions(StockTakingPlanState.plan.getPlanType());
        }
        refreshSummary(null, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHECK && resultCode == RESULT_OK && data != null) {
            Product product = (Product) data.getSerializableExtra("product");
            if (product == null || StockTakingPlanState.plan == null) {
                return;
            }
            ProductCheckDao.getInstance().saveProduct(product, StockTakingPlanState.plan.getUid(),
                StockTakingPlanState.getParticipantUid());
            onProductUpdated(product, true);
            refreshSummary(product, true);
            onProductChanged(product, true);
        }
    }

    // ------------------------------------------------------------------ ui helpers

    /** Dims (alpha &lt; 1) or restores the window behind a popup. */
    protected void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }

    public void showTextMessage(String text) {
        showShortMessage(text);
    }
}
