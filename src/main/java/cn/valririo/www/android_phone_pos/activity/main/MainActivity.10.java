package cn.valririo.www.android_phone_pos.activity.main;

import android.database.Cursor;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cart.PendingOrderManager;
import app.common.util.ActivityNavigator;
import app.common.util.ViewUtil;
import app.customer.StockTakingApi;
import app.data.dao.CategoryCheckCounter;
import shared.base.core.dao.DataManager;
import app.sale.guard.WeightingHandler;
import app.util.DeviceUtil;
import app.util.ListUtils;

import butterknife.Bind;
import cn.valririo.www.android_phone_pos.activity.checkout.ShoppingCarFunActivity;
import cn.valririo.www.android_phone_pos.activity.chineseFood.ChineseFoodMainView;
import cn.valririo.www.android_phone_pos.activity.comm.CaseStockHelper;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.ProductActionChain;
import cn.valririo.www.android_phone_pos.activity.main.mode.MainMode;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.util.List;

import me.grantland.widget.AutofitTextView;

// The inner mode classes decide how product taps, the car button and the category list
// behave in each screen state.
public class MainActivity extends ShoppingCarFunActivity {
    @Bind(R.id.title_bar)
    LinearLayout titleBar;
    @Bind(R.id.left_iv)
    ImageView leftIv; //左
    @Bind(R.id.hang_tv)
    TextView hangTv;//挂单
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.right_tv_clear)
    TextView rightTvClear;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.serving_ll)
    RelativeLayout servingLl; //叫号
    @Bind(R.id.main_car_iv)
    ImageView mainCarIv;
    @Bind(R.id.car_rl)
    RelativeLayout carRl;
    @Bind(R.id.quick_checkout_rl)
    RelativeLayout quickCheckoutRl; //结账v
    @Bind(R.id.checkout_tv)
    TextView checkoutTv;//结账
    @Bind(R.id.all_qty_tv)
    TextView qtyTv;
    @Bind(R.id.qty_amount_tv)
    TextView qtyAmountTv;
    @Bind(R.id.ctg_ll)
    LinearLayout ctgLl;
    @Bind(R.id.ctg_ls)
    ListView ctgLs;
    private View emptyView;

    private ChineseFoodMainView chineseFoodHelper;

    private int pendingCount;
    @Bind(R.id.title_bar_left_dv)
    View titleBarLeftDv;
    @Bind(R.id.search_iv)
    ImageView searchIv;
    @Bind(R.id.hang_get_iv)
    ImageView hangGetIv;
    @Bind(R.id.no_code_iv)
    ImageView noCodeIv;

    private CategoryAdapter categoryAdapter;
    private MainProductCursorAdapter cursorAdapter;

    MainMode currentHandler;
    private DefaultMode defaultHandler;
    private HangAddMode hangAddMode;
    private CheckMode categoryMode;
    private CheckZeroMode checkZeroMode;


    private SdkCategoryOption selectedCategory;
    private Cursor productCursor;
    private long lastClickTime = 0L;
    // -999 stands for no single selected category
    long selectedCategoryUid = -999L;
    private long lastActionTime;
    private int idleTimeoutMs = 0;
    private LoadingDialog commHelper;
    DataManager dataManager = DataManager.getInstance();
    private ProductActionChain cartManager;
    protected int requestCode = 4396;
    private boolean fragmentResetPending = false;
    private boolean handoverPending = false;

    boolean pendingAddOne;

    /**
     * Shows a "+1" toast once for the next finished product when requested.
     */
    private class AddOneProductListener extends WeightingHandler {
        @Override
        public void finish2(Product product) {
            super.finish2(product);
            // The flag is cleared after the first finished product, so one request gives one "+1"
            // toast and later finishes stay silent until the flag is set again.
            if (pendingAddOne) {
                showToastText(product.getSdkProduct().getName() + " +1");
                pendingAddOne = false;
            }
        }
    }


    //default
    class DefaultMode implements MainMode {
        @Override
        public boolean onBack() {
            if (RamState.sessionData.saleData.items.size() > 0) {
                showToastRes(R.string.selling_warning);
                return false;
            }
            return true;
        }


        @Override
        public void onEnter() {
            RamState.sessionData.saleMode = 1;
            titleBar.setBackgroundColor(ViewUtil.getColor2(deadline.statebutton.R.color.colorPrimary));
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(ViewUtil.getColor2(deadline.statebutton.R.color.colorPrimaryDark));
                getWindow().setNavigationBarColor(ViewUtil.getColor2(deadline.statebutton.R.color.colorPrimaryDark));
            }
            titleTv.setText("");

            leftIv.setImageResource(R.drawable.main_menu);
            mainCarIv.setImageResource(R.drawable.main_car);
            hangGetIv.setVisibility(View.VISIBLE);
            if (AppSettings.ticketFunction != 0 && !AppSettings.retailDiscountEnabled) {
                servingLl.setVisibility(View.VISIBLE);
                hangTv.setVisibility(View.GONE);
                checkoutTv.setText(R.string.hang);
            } else {

                servingLl.setVisibility(View.GONE);
                hangTv.setVisibility(View.VISIBLE);
                checkoutTv.setText(R.string.quick_checkout);
            }

            /**
             * 批发行业启动进商品列表界面
             */

            if (RamState.isWholesaleIndustry() && currentHandler != hangAddMode) {
                ActivityNavigator.goWholesaleProductList(MainActivity.this);
            }
            refreshCategoryList();


            // With ticket function 6 the restaurant view is inflated once, after refreshing the
            // tables, and only resumed on later entries. Any other value tears down an existing
            // view and hides its item.
            if (AppSettings.ticketFunction == 6) {
                if (chineseFoodHelper == null) {
                    PendingOrderManager.refreshRestaurantTables();
                    inflateChineseFood();
                } else {
                    chineseFoodHelper.onResume();
                    notifyChineseFoodItem(View.VISIBLE);
                }
            } else {
                if (chineseFoodHelper != null) {
                    chineseFoodHelper.destroy();
                    notifyChineseFoodItem(View.GONE);
                }
            }


        }

        @Override
        public void onProductClick(Product product) {
            // When the stock check fails, the product is not added at once. A case-stock request
            // for a quantity of one is made instead, and the listener adds the product only when
            // that request delivers it. A false result means no case stock could cover it.
            if (RamState.sessionData.checkStock(product)) {
                cartManager.process(product);
            } else {
                DeviceUtil.beep();
                CaseStockHelper caseStockHelper = new CaseStockHelper(MainActivity.this, new CaseStockHelper.ProductReadyListener() {

                    @Override
                    public void onProductReady(Product product) {
                        cartManager.process(product);
                    }
                });
                boolean result = caseStockHelper.requestCaseStock(product, BigDecimal.ONE);
                if (!result) {
                    showToastRes(R.string.stock_not_enough);
                }
            }
        }

        @Override
        public void onCarClick() {
            if (carClickEnabled) {
                if (ListUtils.isNotEmpty(RamState.sessionData.saleData.items)) {
                    ActivityNavigator.goShoppingCar(MainActivity.this);
                } else {
                    showToastRes(R.string.car_empty);
                }
            }
        }

        /**
         * The categories are loaded before the adapter is built and attached to the list.
         */
        protected void refreshCategoryList() {
            titleBarLeftDv.setVisibility(View.VISIBLE);
            rightTv.setVisibility(View.GONE);
            rightIv.setVisibility(View.VISIBLE);
            quickCheckoutRl.setVisibility(View.VISIBLE);
            noCodeIv.setVisibility(View.VISIBLE);
            searchIv.setVisibility(View.VISIBLE);
            rightIv.setVisibility(View.VISIBLE);
            leftIv.setVisibility(View.VISIBLE);
            carRl.setEnabled(true);
            RamState.sessionData.loadCategory();
            categoryAdapter = new CategoryAdapter(MainActivity.this);
            ctgLs.setAdapter(categoryAdapter);
            if (ctgLl.getVisibility() == View.GONE) {
                ctgLl.setVisibility(View.VISIBLE);
            }
            // The click on row 0 is posted so that it runs after the new adapter is attached,
            // which selects the first category. With no category options, nothing is selected.
            if (RamState.categoryOptions.size() > 0) {
                ctgLs.post(new Runnable() {
                    @Override
                    public void run() {
                        ctgLs.performItemClick(null, 0, 0L);
                    }
                });
            }
        }
    }

    class HangAddMode extends DefaultMode {

        /**
         * super.onEnter must run first, because it sets saleMode to 1 and the default title bar.
         * The lines after it then replace those with the hang-add values (mode 6).
         */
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

    class RefundMode extends DefaultMode {

        /**
         * This does not call super.onEnter, so the wholesale jump and the restaurant-view handling
         * never run in refund mode. Only saleMode 2, the refund colours and the category list are
         * applied.
         */
        @Override
        public void onEnter() {
            RamState.sessionData.saleMode = 2;
            titleBar.setBackgroundColor(ViewUtil.getColor2(R.color.colorRefund));
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(ViewUtil.getColor2(R.color.colorRefund));
                getWindow().setNavigationBarColor(ViewUtil.getColor2(R.color.colorRefund));
            }

            titleTv.setText(R.string.menu_product_back);
            checkoutTv.setText(R.string.back_product_btn);

            leftIv.setImageResource(R.drawable.white_back);
            mainCarIv.setImageResource(R.drawable.main_car_refund);

            hangGetIv.setVisibility(View.GONE);
            servingLl.setVisibility(View.GONE);
            refreshCategoryList();
            hangTv.setVisibility(View.GONE);
        }
    }

    class FunHysMode extends DefaultMode {
        /**
         * The title bar height is set again before the cart check, so it is applied even when
         * leaving is refused because the cart still has items.
         */
        @Override
        public boolean onBack() {
            RelativeLayout.LayoutParams titleBarLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
            titleBarLayoutParams.height = ViewUtil.getDimenPixelSize(R.dimen.hye_title_bar_height);
            titleBar.setLayoutParams(titleBarLayoutParams);
            if (RamState.sessionData.saleData.items.size() > 0) {
                showToastRes(R.string.selling_warning);
                return false;
            } else {
                return true;
            }
        }

        @Override
        public void onEnter() {
            super.onEnter();
            RamState.sessionData.saleMode = 1;
            titleTv.setText(R.string.fun_hys);

            servingLl.setVisibility(View.GONE);
            hangGetIv.setVisibility(View.GONE);
            noCodeIv.setVisibility(View.GONE);
            searchIv.setVisibility(View.GONE);
            rightIv.setVisibility(View.INVISIBLE);
            rightTvClear.setVisibility(View.VISIBLE);
            qtyAmountTv.setText(AppConstants.currencySymbol + "0.00");
            qtyTv.setVisibility(View.GONE);

            // The -1 values are MATCH_PARENT. The height is then replaced by the fixed title bar
            // dimension.
            RelativeLayout.LayoutParams titleBarLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
            titleBarLayoutParams.height = ViewUtil.getDimenPixelSize(R.dimen.hye_title_bar_height);
            titleBar.setLayoutParams(titleBarLayoutParams);

        }
    }

    class CheckZeroMode extends CheckMode {
        @Override
        public boolean onBack() {
            // Back always reports success here. What happens on exit is left to confirmZeroExit.
            confirmZeroExit();
            return true;
        }

        @Override
        public void onEnter() {
            RamState.sessionData.saleMode = 3;
            RamState.sessionData.stockCheckEnabled = true;
            // A lastId of 0 starts a full reload: the cursor is cleared, data is refreshed and a
            // stock update is sent. The loading dialog is posted so it shows after the current UI
            // work.
            if (StockTakingApi.lastId == 0L) {
                ctgLs.post(new Runnable() {
                    @Override
                    public void run() {
                        showLoading();
                    }
                });
                StockTakingApi.clearCursor();
                dataManager.refresh();
                sendStockUpdate();
            }
            // Categories are loaded before super.onEnter, which builds the category adapter. The
            // title set after it replaces the one from CheckMode.
            RamState.sessionData.loadCategory();
            super.onEnter();
            titleTv.setText(R.string.menu_product_check_zero);
        }

        @Override
        public void onProductClick(Product product) {
            SdkProduct sdkProduct = product.getSdkProduct();
            if (sdkProduct.getIsCaseProduct() == 1) {
                ActivityNavigator.goCaseProductCheck(MainActivity.this, product);
            } else {
                String categoryUid = "" + sdkProduct.getSdkCategory().getUid();
                String productUid = "" + sdkProduct.getUid();
                // Zero-check records are those with planUid and participantUid of -1. CheckMode
                // uses null or 0 for the same columns, so the two modes read separate records by
                // product and category.
                List<SdkProductCK> list = CategoryCheckCounter.getInstance().queryCheckProducts("syncUid=? AND uid=? AND planUid=-1 AND participantUid=-1 ", new String[]{categoryUid, productUid});
                openProductCheck(product, list);
            }
        }

        @Override
        public void onCarClick() {
            long categoryUid;
            // A visible category list means all categories, marked -999. Otherwise
            // selectedCategory must be set, because its uid is read without a null check.
            if (ctgLl.getVisibility() == View.VISIBLE) {
                categoryUid = -999L;
            } else {
                categoryUid = selectedCategory.getSdkCategory().getUid();
            }
            // The -1 arguments match the markers used by the zero-check query above.
            long count = CategoryCheckCounter.getInstance().countCheckedItems(categoryUid, -1L, -1L, 2);
            if (count > 0) {
                ActivityNavigator.goCheckZeroCar(MainActivity.this);
            } else {
                showToastRes(R.string.check_zero_car_empty);
            }
        }
    }

    class CheckMode implements MainMode {

        @Override
        public boolean onBack() {
            // Back always resets the selection to -999 and clears the collected fun products. The
            // product list is reloaded for all categories, or for the selected one when the
            // category list is hidden.
            selectedCategoryUid = -999L;
            if (ctgLl.getVisibility() == View.VISIBLE) {
                loadProductsForCategory(-999L);
            } else {
                loadProductsForCategory(selectedCategory.getSdkCategory().getUid());
            }
            RamState.sessionData.funProducts.clear();
            return true;
        }

        @Override
        public void onEnter() {
            RamState.sessionData.saleMode = 3;
            titleBar.setBackgroundColor(ViewUtil.getColor2(R.color.colorCheckProduct));
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(ViewUtil.getColor2(R.color.colorCheckProduct));
                getWindow().setNavigationBarColor(ViewUtil.getColor2(R.color.colorCheckProduct));
            }

            titleTv.setText(R.string.menu_product_check);
            leftIv.setImageResource(R.drawable.white_back);
            rightIv.setVisibility(View.GONE);
            titleBarLeftDv.setVisibility(View.GONE);
            rightTv.setVisibility(View.VISIBLE);
            rightTv.setClickable(true);

            quickCheckoutRl.setVisibility(View.GONE);
            hangGetIv.setVisibility(View.GONE);
            noCodeIv.setVisibility(View.GONE);
            searchIv.setVisibility(View.VISIBLE);
            servingLl.setVisibility(View.GONE);
            categoryAdapter = new CategoryAdapter(MainActivity.this);
            ctgLs.setAdapter(categoryAdapter);
            initProductList();
        }

        @Override
        public void onProductClick(Product product) {
            SdkProduct sdkProduct = product.getSdkProduct();
            // Case products always go to their own check screen, whatever the check mode is.
            if (sdkProduct.getIsCaseProduct() == 1) {
                ActivityNavigator.goCaseProductCheck(MainActivity.this, product);
            } else {
                String categoryUid = "" + sdkProduct.getSdkCategory().getUid();
                String productUid = "" + sdkProduct.getUid();
                List<SdkProductCK> list = CategoryCheckCounter.getInstance().queryCheckProducts("syncUid=? " +
                        "AND uid=? AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) ", new String[]{categoryUid, productUid});
                // Mode 0 opens the check screen with any existing record. Mode 1 counts up in
                // place: an existing updated stock of 5 becomes 6, and a product with no record
                // starts at 1. Any other value does nothing.
                int checkMode = AppSettings.checkMode;
                if (checkMode == 0) {
                    openProductCheck(product, list);
                } else if (checkMode == 1) {
                    showToastText(product.getSdkProduct().getName() + " +1");
                    if (ListUtils.isNotEmpty(list)) {
                        product.setQty(list.get(0).getUpdateStock().add(BigDecimal.ONE));
                    } else {
                        product.setQty(BigDecimal.ONE);
                    }
                    // The product is saved before the recalculation, so the totals include the new
                    // quantity.
                    RamState.sessionData.saveFunProduct(product);
                    onCaculateEvent(null);
                }
            }
        }


        @Override
        public void onCarClick() {
            long categoryUid;
            if (ctgLl.getVisibility() == View.VISIBLE) {
                categoryUid = -999L;
            } else {
                categoryUid = selectedCategory.getSdkCategory().getUid();
            }
            // Passing null here matches the null-or-0 plan and participant columns used by this
            // mode's query.
            long count = CategoryCheckCounter.getInstance().countCheckedItems(categoryUid, null, null, 2);
            if (count > 0) {
                ActivityNavigator.goCheckCar(MainActivity.this, categoryUid);
            } else {
                showToastRes(R.string.check_car_empty);
            }
        }
    }
}
