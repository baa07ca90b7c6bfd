package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.core.base.data.AuxiliaryTable;
import app.core.base.data.CheckHistoryTable;
import cn.valririo.www.database.ProductDao;
import app.core.base.http.ApiRequests;
import app.core.base.http.CashierRequests;
import app.log.Logger;
import app.checkout.sale.SaleState;
import app.core.base.sale.SellingData;
import app.cart.SettingsStore;
import app.common.util.ActivityNavigator;
import app.core.base.util.CartAnimationUtil;
import app.util.ListUtils;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;

import butterknife.Bind;
import cn.valririo.www.android_phone_pos.activity.checkout.ShoppingCarFunActivity;
import cn.valririo.www.android_phone_pos.activity.chineseFood.ChineseFoodMainView;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog2;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew;
import cn.valririo.www.android_phone_pos.activity.loginout.CashierLoginActivity;
import cn.valririo.www.android_phone_pos.activity.main.h.MainMode;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.FlowProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.PopProductCheckActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newHys.adapter.ProductCursorAdapter;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ShoppingCarFunActivity {

    private CategoryAdapter categoryAdapter;
    private SpecialProductAdapter baseAdapter;
    private MainProductCursorAdapter cursorAdapter;
    private CheckProductCursorAdapter checkProductAdapter;
    private FlowProductCursorAdapter flowProductAdapter;
    private DiscardProductCursorAdapter discardProductAdapter;
    private ProductItemListener specialProductListener;
    private CursorItemListener productItemListener;
    private CursorItemListener checkItemListener;
    private MainProductAdapter baseListAdapter;
    private ProductItemListener mainProductListener;
    MainMode currentHandler;
    private DefaultMode defaultHandler;
    private RefundMode cashierMode;
    private HangAddMode hangAddMode;
    private CheckMode categoryMode;
    private FunHysMode checkoutState;
    private CheckZeroMode checkZeroMode;
    private DiscardMode checkoutMode;
    private FlowOutMode flowOutState;
    private FlowInMode checkoutHandler;
    private ProductCursorAdapter hysAdapter;

    @Bind(R.id.car_iv)
    ImageView carIv;
    @Bind(R.id.ctg_ls)
    ListView ctgLs;
    @Bind(R.id.discard_bottom_ll)
    LinearLayout discardBottomLl;
    private ChineseFoodMainView chineseFoodHelper;
    @Bind(R.id.product_gv)
    GridView productGv;
    @Bind(R.id.product_ls)
    ListView productLs;
    private long lastRefreshTime;
    private LoadingDialog loadingDialog;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.rl_main)
    RelativeLayout rlMain;
    @Bind(R.id.scanner_iv)
    ImageView scannerIv;
    private SdkCategoryOption selectCategoryOption;
    private Cursor productCursor;
    private long lastClickTime = 0L;
    private int refreshInterval = 0;
    private int requestIndex = 0;
    AuxiliaryTable auxTable = AuxiliaryTable.getInstance();
    protected int requestCode = 4396;
    ProductDao productDao = ProductDao.getInstance();

    class FlowInMode extends FlowModeBase {

        @Override
        public void onEnter() {
            RamState.sessionData.saleMode = 9;
            super.onEnter();
            titleTv.setText(R.string.flow_in_btn);
            discardListBtn.setText(getString(R.string.flow_in_list));
            refreshDiscardSummary();
        }
    }

    class HangAddMode extends DefaultMode {

        @Override
        public void onEnter() {
            super.onEnter();
            leftIv.setImageResource(R.drawable.white_back);
            RamState.sessionData.saleMode = 6;
            titleTv.setText(R.string.hang_add);
            hangGetIv.setVisibility(View.GONE);
            servingLl.setVisibility(View.GONE);
            hangTv.setVisibility(View.GONE);
            checkoutTv.setText(R.string.hang_add);
        }
    }

    /**
     * Looks the product up by uid, then adds it to the cart. Modes 1, 2 and 6 first search for
     * other products with the same barcode. Every other mode hands the product straight to
     * currentHandler. An unknown uid shows a toast and adds nothing.
     */
    private void clickAddProduct(long productUid, ImageView view, ImageView view1) {
        // ignore clicks that follow each other too quickly
        if (System.currentTimeMillis() - lastClickTime < 30L) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        SdkProduct sdkProduct = productDao.findByUid(productUid);
        if (sdkProduct == null) {
            System.out.println("clickAddProduct product not found: " + productUid);
            showToast(R.string.product_not_found);
            return;
        }
        String firstPartBarcode = sdkProduct.getFirstPartBarcode();
        Product product = new Product(sdkProduct, RamState.getProductQty(sdkProduct));
        product.setShowBarcode(firstPartBarcode);
        int saleMode = RamState.sessionData.saleMode;
        if (saleMode != 1 && saleMode != 6 && saleMode != 2) {
            currentHandler.addProduct(product);
        } else {
            int searchType;
            Cursor cursor;
            // A non-empty attribute5 takes priority and is searched with type 5. Otherwise a
            // barcode containing "-" uses type 1 and any other uses type 4. firstPartBarcode must
            // not be null here.
            if (!TextUtils.isEmpty(sdkProduct.getAttribute5())) {
                searchType = 5;
                cursor = productDao.searchByBarcode(sdkProduct.getAttribute5(), 5, RamState.sessionData.saleMode);
            } else {
                if (!firstPartBarcode.contains("-")) {
                    searchType = 4;
                } else {
                    searchType = 1;
                }
                cursor = productDao.searchByBarcode(firstPartBarcode, searchType, RamState.sessionData.saleMode);
            }
            // A null cursor or a count of 0 adds nothing; only a count of exactly 1 adds or opens
            // the product here.
            if (cursor != null) {
                if (cursor.getCount() > 1) {
                    // several products share the barcode: let the user pick one
                    Intent intent = new Intent(this, PopProductSelectActivity.class);
                    intent.putExtra("preBarcode", firstPartBarcode);
                    intent.putExtra("attribute5", sdkProduct.getAttribute5());
                    intent.putExtra("searchType", searchType);
                    // target=1 is passed only for weighed products while the scale is enabled.
                    if (sdkProduct.isWeighting() && RamState.isScaleEnabled()) {
                        intent.putExtra("target", 1);
                    }
                    ActivityNavigator.startPopProductSelect(this, intent);
                } else if (cursor.getCount() == 1) {
                    // A weighed product opens the detail screen instead of being added, as long as
                    // the scale is enabled.
                    if (sdkProduct.isWeighting() && RamState.isScaleEnabled()) {
                        Intent intent = new Intent();
                        intent.setClass(this, ProductDetailActivity.class);
                        intent.putExtra("product", product);
                        ActivityNavigator.startProductDetail(this, intent);
                    } else {
                        currentHandler.addProduct(product);
                    }
                    // The animation runs only in layout mode 4 and only when no tag still has to
                    // be chosen. It also runs when the detail screen was opened instead.
                    if (AppSettings.layoutMode == 4 && !product.tagHas2Select()) {
                        CartAnimationUtil.startAddToCartAnimation(view, view1, this, rlMain, carIv);
                    }
                }
                cursor.close();
            }
        }
    }

    /**
     * Replaces the whole funProducts list with the saved entries. Quantity comes from updateStock
     * and the unit from the saved entry.
     */
    private void refreshCheckedProducts(List<SdkProductCK> sdkProductCKS) {
        RamState.sessionData.funProducts.clear();
        for (SdkProductCK sdkProductCK : sdkProductCKS) {
            Product product = new Product(sdkProductCK.getSdkProduct(), sdkProductCK.getUpdateStock());
            product.setProductUnitName(sdkProductCK.getUpdateUnitName());
            product.setProductUnitUid(sdkProductCK.getProductUnitUid());
            RamState.sessionData.funProducts.add(product);
        }

        checkProductAdapter.notifyDataSetChanged();
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * A customer category with a non-zero uid supplies the discount; otherwise the customer's own
     * discount applies. With no customer the discount is zero.
     */
    private void refreshCustomer() {
        SaleState saleData = RamState.sessionData.saleData;
        saleData.needRecalculate = true;

        if (saleData.sdkCustomer != null) {
            rightIv.setSelected(true);
            checkExProductConfirm();

            SdkCustomerCategory sdkCustomerCategory = RamState.sessionData.saleData.sdkCustomer.getSdkCustomerCategory();
            if (sdkCustomerCategory != null && sdkCustomerCategory.getUid() != 0L) {
                RamState.sessionData.saleData.customerDiscount = sdkCustomerCategory.getDiscount();
            } else {
                SaleState currentSaleData = RamState.sessionData.saleData;
                currentSaleData.customerDiscount = currentSaleData.sdkCustomer.getDiscount();
            }
        } else {
            rightIv.setSelected(false);
            RamState.sessionData.saleData.customerDiscount = BigDecimal.ZERO;
        }

        // Recalculation comes last so it uses the discount just set.
        RamState.sessionData.calculate();
    }

    private void exitCheckZero() {
        // -999L is the value getLastCheck treats like 0, i.e. with no syncUid filter.
        startNewCheck(-999L);
        SellingData sessionData = RamState.sessionData;
        sessionData.saleMode = 1;
        sessionData.checkingZero = false;
        sessionData.funProducts.clear();
        RamState.sessionData.resetSale();
        // A new adapter is built only after saleMode and funProducts are reset.
        categoryAdapter = new CategoryAdapter(this);
        ctgLs.setAdapter(categoryAdapter);
        currentHandler = defaultHandler;
        // onEnter runs last, so the default handler starts with saleMode already 1.
        currentHandler.onEnter();
    }

    private void showCheckZeroExitDialog() {
        BaseDialogFragment dialog = WarningDialog2.newInstance(R.string.check_zero_exit);
        dialog.setDialogListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onConfirmed(Intent intent) {
                exitCheckZero();
            }

            @Override
            public void onCancelled() {}

            @Override
            public void onNegativeClicked() {}
        });
        dialog.showDialog(this);
    }

    private void exitDiscard() {
        SellingData sessionData = RamState.sessionData;
        sessionData.saleMode = 1;
        sessionData.funProducts.clear();
        discardBottomLl.setVisibility(View.GONE);
        RamState.sessionData.resetSale();
        categoryAdapter = new CategoryAdapter(this);
        ctgLs.setAdapter(categoryAdapter);
        // Only leaving discard mode removes the long-click listener.
        productLs.setOnItemLongClickListener(null);
        currentHandler = defaultHandler;
        currentHandler.onEnter();
    }

    private void exitFlow() {
        scannerIv.setVisibility(View.GONE);
        discardBottomLl.setVisibility(View.GONE);
        SellingData sessionData = RamState.sessionData;
        // The mode is read before it is overwritten, because productDiscounts is cleared only when
        // leaving mode 4.
        int previousMode = sessionData.saleMode;
        sessionData.saleMode = 1;
        sessionData.funProducts.clear();
        RamState.sessionData.resetSale();
        categoryAdapter = new CategoryAdapter(this);
        ctgLs.setAdapter(categoryAdapter);
        if (previousMode == 4) {
            RamState.productDiscounts = null;
        }
        currentHandler = defaultHandler;
        currentHandler.onEnter();
    }

    private void showFlowExitDialog() {
        SellingData sessionData = RamState.sessionData;
        int saleMode = sessionData.saleMode;
        // Mode 4 uses the flow-out text and mode 9 the flow-in text. Each uses its "2" variant
        // while funProducts is non-empty. Any other mode gets an empty message.
        BaseDialogFragment dialog = WarningDialog2.newInstanceWithMessage(saleMode == 4
                ? getString(sessionData.funProducts.size() > 0 ? R.string.flow_out_exit2
                : R.string.flow_out_exit)
                : saleMode == 9
                ? getString(sessionData.funProducts.size() > 0 ? R.string.flow_in_exit2
                : R.string.flow_in_exit) : "");
        dialog.setDialogListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onConfirmed(Intent intent) {
                exitFlow();
            }

            @Override
            public void onCancelled() {}

            @Override
            public void onNegativeClicked() {}
        });
        dialog.showDialog(this);
    }

    /**
     * Maps the stored option to a refresh interval. For example, option 1 gives 180000 ms (3 min).
     * Options 3 and 4 both give 10 min and option 5 gives 0. Unknown values fall back to 1 min.
     */
    private void updateRefreshInterval() {
        // interval in milliseconds for the stored refresh option
        switch (SettingsStore.getRefreshIntervalOption()) {
            case 0:
                refreshInterval = 60000;
                break;
            case 1:
                refreshInterval = 180000;
                break;
            case 2:
                refreshInterval = 300000;
                break;
            case 3:
            case 4:
                refreshInterval = 600000;
                break;
            case 5:
                refreshInterval = 0;
                break;
            default:
                refreshInterval = 60000;
                break;
        }
    }

    /**
     * position must be a valid index into RamState.categoryOptions. The -998 and -997 categories
     * show in-memory lists and return before the product cursor is touched. They also leave the
     * previous cursor and the grid/list visibility as they were.
     */
    private void loadCategory(int position) {
        selectCategoryOption = RamState.categoryOptions.get(position);
        if (selectCategoryOption.getSdkCategory().getUid() == -998L) {
            baseAdapter = new SpecialProductAdapter(this, RamState.sessionData.specialProducts, specialProductListener);
            productLs.setAdapter(baseAdapter);
            return;
        }
        if (selectCategoryOption.getSdkCategory().getUid() == -997L) {
            baseListAdapter = new MainProductAdapter(this, RamState.sessionData.mainProducts, mainProductListener);
            productLs.setAdapter(baseListAdapter);
            return;
        }
        // Runs before loadProductCursor overwrites productCursor.
        closeCursor();
        loadProductCursor();
        int saleMode = RamState.sessionData.saleMode;
        // Mode 3 uses the check adapter and mode 7 the discard adapter. Modes 4, 5 and 9 use the
        // flow adapter; all other modes use the normal product adapter. Only the normal adapter
        // switches to the grid when layoutMode is 4.
        if (saleMode == 3) {
            checkProductAdapter = new CheckProductCursorAdapter(this, productCursor, false);
            checkProductAdapter.setItemListener(checkItemListener);
            productLs.setAdapter(checkProductAdapter);
        } else if (saleMode == 7) {
            discardProductAdapter = new DiscardProductCursorAdapter(this, productCursor, false);
            discardProductAdapter.setItemListener(productItemListener);
            productLs.setAdapter(discardProductAdapter);
        } else if (saleMode != 4 && saleMode != 5 && saleMode != 9) {
            if (AppSettings.layoutMode == 4) {
                hysAdapter = new ProductCursorAdapter(this, productCursor, false);
                hysAdapter.setItemListener(productItemListener);
                productGv.setAdapter(hysAdapter);
                productGv.setVisibility(View.VISIBLE);
                productLs.setVisibility(View.GONE);
            } else {
                cursorAdapter = new MainProductCursorAdapter(this, productCursor, false);
                cursorAdapter.setItemListener(productItemListener);
                productLs.setAdapter(cursorAdapter);
                productGv.setVisibility(View.GONE);
                productLs.setVisibility(View.VISIBLE);
            }
        } else {
            flowProductAdapter = new FlowProductCursorAdapter(this, productCursor, false);
            flowProductAdapter.setItemListener(productItemListener);
            productLs.setAdapter(flowProductAdapter);
        }
    }

    /**
     * Fills productCursor for the selected category. Modes 1, 2 and 6 use queryProducts. Mode 3
     * uses queryCheckProducts, and every other mode uses queryFlowProducts.
     */
    private void loadProductCursor() {
        List<Long> categoryUids = new ArrayList<>();
        categoryUids.add(Long.valueOf(selectCategoryOption.getSdkCategory().getUid()));
        // Child categories are added only when parentUid is non-zero. A category with parentUid 0
        // queries just its own uid.
        if (selectCategoryOption.getSdkCategory().getParentUid() != 0L) {
            categoryUids.addAll(productDao.getChildCategoryUids(categoryUids.get(0).longValue()));
        }
        int saleMode = RamState.sessionData.saleMode;
        if (saleMode != 1 && saleMode != 2) {
            if (saleMode == 3) {
                // The comparison is by identity, so it depends on initStates having created
                // categoryMode. Check mode passes null filters; other handlers in mode 3 pass -1L.
                if (currentHandler == categoryMode) {
                    productCursor = ProductDao.getInstance().queryCheckProducts(null, null, false, categoryUids);
                    return;
                }
                productCursor = ProductDao.getInstance().queryCheckProducts(-1L, -1L, false, categoryUids);
                return;
            }
            if (saleMode != 6) {
                productCursor = ProductDao.getInstance().queryFlowProducts(categoryUids);
                return;
            }
        }
        productCursor = ProductDao.getInstance().queryProducts(categoryUids);
    }

    /**
     * Offers to continue a saved check for the category; if none is saved, nothing happens. Only
     * rows with no planUid and no participantUid count. -999 and 0 both mean all rows; any other
     * uid filters by syncUid.
     */
    private void getLastCheck(long categoryUid) {
        Logger.debug("getLastCheck categoryUid = " + categoryUid);
        CheckHistoryTable historyTable = CheckHistoryTable.getInstance();
        List<SdkProductCK> lastChecks;
        if (categoryUid != -999L && categoryUid != 0L) {
            lastChecks = historyTable.query("syncUid=? AND planUid ISNULL AND participantUid ISNULL", new String[]{"" + categoryUid});
        } else {
            lastChecks = historyTable.query("planUid ISNULL AND participantUid ISNULL", null);
        }
        Logger.debug("getLastCheck funPLUs = " + RamState.sessionData.funProducts);
        if (lastChecks.size() > 0) {
            WarningDialog2 dialog = WarningDialog2.newInstance(R.string.has_check_history);
            // The dialog cannot be dismissed by touching outside, pressing back or closing it, so
            // the user must pick continue or reset.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setPositiveText(getString(R.string.continue_last_check));
            dialog.setCancelableByBack(false);
            dialog.setCloseVisible(false);
            dialog.setNegativeText(getString(R.string.reset_last_check));
            dialog.setDialogListener(new BaseDialogFragment.DialogListener() {
                @Override
                public void onCancelled() {
                    startNewCheck(categoryUid);
                }

                @Override
                public void onConfirmed(Intent intent) {
                    refreshCheckedProducts(lastChecks);
                }

                // Unlike onCancelled, resetting also reloads the cursor into checkProductAdapter,
                // which must already exist.
                @Override
                public void onNegativeClicked() {
                    startNewCheck(categoryUid);
                    loadProductCursor();
                    checkProductAdapter.changeCursor(productCursor);
                    categoryAdapter.notifyDataSetChanged();
                }
            });
            dialog.showDialog(this);
        }
    }

    /**
     * The tag with "update-stock" appended is registered after the request is sent.
     */
    private void requestUpdateStock() {
        ApiRequests.request(tag, requestIndex);
        String requestTag = tag + "update-stock";
        addRequestTag(requestTag);
        Logger.debug("onHttpRespond 00 data = " + requestTag);
    }

    private void openCustomer() {
        if (RamState.sessionData.saleData.sdkCustomer == null) {
            ActivityNavigator.startCustomerSearch(this);
        } else {
            Intent intent = new Intent(this, CustomerDetailActivityNew.class);
            intent.putExtra("sdkCustomer", RamState.sessionData.saleData.sdkCustomer);
            ActivityNavigator.startCustomerDetail(this, intent);
        }
    }

    /**
     * Prefills the check screen with the first saved count. A null quantity is passed when there
     * is none.
     */
    private void showProductCheck(Product product, List<SdkProductCK> sdkProductCKS) {
        Intent intent = new Intent(this, PopProductCheckActivity.class);
        if (ListUtils.isNotEmpty(sdkProductCKS)) {
            // Only the first entry is used when several are saved.
            product.setQty(sdkProductCKS.get(0).getUpdateStock());
        } else {
            product.setQty(null);
        }
        intent.putExtra("product", product);
        ActivityNavigator.startPopProductCheck(this, intent);
    }

    final void handleInputEvent(InputEvent event) {
        ActivityNavigator.startProductSearch(this, event.getData());
    }

    /**
     * Signs out, opens the login screen with from=1 and finishes this screen. The logged-in flag
     * is cleared last.
     */
    private void logout() {
        CashierRequests.signOut(RamState.cashierData.getLoginCashier().hasAuth(1382324675028873891L));
        Intent intent = new Intent(this, CashierLoginActivity.class);
        intent.putExtra("from", 1);
        startActivity(intent);
        finish();
        RamState.cashierLoggedIn = false;
    }

    /**
     * A ViewStub can be inflated only once; inflate() throws IllegalStateException once the stub
     * has left the layout, so this must run at most once per activity.
     */
    private void inflateChineseFood() {
        View view = ((ViewStub) findViewById(R.id.vs)).inflate();
        chineseFoodHelper = new ChineseFoodMainView(this, view);
        chineseFoodHelper.onResume();
    }

    /**
     * Creates one instance per mode. The handler fields and currentHandler comparisons rely on
     * these exact instances, so this must run before any mode is entered.
     */
    private void initStates() {
        defaultHandler = new DefaultMode();
        cashierMode = new RefundMode();
        hangAddMode = new HangAddMode();
        categoryMode = new CheckMode();
        checkoutState = new FunHysMode();
        checkZeroMode = new CheckZeroMode();
        checkoutMode = new DiscardMode();
        flowOutState = new FlowOutMode();
        checkoutHandler = new FlowInMode();
    }

}
