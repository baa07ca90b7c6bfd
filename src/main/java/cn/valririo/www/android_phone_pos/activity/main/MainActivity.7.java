package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cart.SettingsStore;
import app.checkout.sale.SellingManager;
import app.sale.guard.WeightingHandler;
import app.common.util.ActivityNavigator;
import app.common.util.ViewUtil;
import app.download.ApkDownloader;
import app.download.DownloadFinishedEvent;
import app.log.Logger;
import app.takeout.verify.OrderVerificationDispatcher;
import app.takeout.verify.WebOrderExecutor;
import app.util.DeviceUtil;
import app.util.ListUtils;
import app.util.NumberUtils;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import com.squareup.otto.Subscribe;
import cn.valririo.www.android_phone_pos.activity.chineseFood.ChineseFoodMainView;
import cn.valririo.www.android_phone_pos.activity.checkout.PopHysPayQrcodeActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.ShoppingCarActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.ShoppingCarFunActivity;
import cn.valririo.www.android_phone_pos.activity.comm.CashierAuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.ProductActionChain;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog2;
import cn.valririo.www.android_phone_pos.activity.main.h.MainMode;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.FlowProductCursorAdapter;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.service.TakeOutPollingService;
import cn.valririo.www.service.sync.polling.PollingManager;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategoryOption;

import java.math.BigDecimal;
import java.util.List;
import java.util.TimerTask;

public class MainActivity extends ShoppingCarFunActivity {
    private CategoryAdapter categoryAdapter;
    private SpecialProductAdapter baseAdapter;
    private MainProductCursorAdapter cursorAdapter;
    private CheckProductCursorAdapter checkProductAdapter;
    private FlowProductCursorAdapter flowProductAdapter;
    private MainProductAdapter baseListAdapter;
    MainMode currentHandler;
    private DefaultMode defaultHandler;
    private CheckMode categoryMode;
    private FunHysMode checkoutState;
    private CheckZeroMode checkZeroMode;
    private DiscardMode checkoutMode;
    private DiscardModeBase flowOutState;
    private FlowInMode checkoutHandler;
    private ProductActionChain cartManager;
    private TimerTask refreshTask;
    private long lastClickTime = 0L;
    long selectedCategoryUid = -999L;
    protected int requestCode = 4396;

    @Bind(R.id.ctg_ls)
    ListView ctgLs;
    @Bind(R.id.product_ls)
    ListView productLs;

    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.car_rl)
    RelativeLayout carRl;
    @Bind(R.id.amount_symbol_tv)
    TextView amountSymbolTv;
    @Bind(R.id.amount_tv)
    TextView amountTv;
    @Bind(R.id.quick_amount_tv)
    TextView quickAmountTv;
    @Bind(R.id.quick_currency_tv)
    TextView quickCurrencyTv;
    @Bind(R.id.quick_qty_tv)
    TextView quickQtyTv;
    private View emptyView;
    private TextView footerTextView;
    private ChineseFoodMainView chineseFoodHelper;

    @Bind(R.id.product_ls_header_tv)
    TextView productLsHeaderTv;

    // ntf
    @Bind(R.id.ntf_ll)
    LinearLayout ntfLl;

    // self order ntf
    @Bind(R.id.self_order_ntf_ll)
    LinearLayout selfOrderNtfLl;

    // takeout ntf
    @Bind(R.id.takeout_ntf_ll)
    LinearLayout takeoutNtfLl;

    boolean pendingAddOne;
    private Cursor productCursor;
    private ApkDownloader apkDownloader = null;
    private boolean isFlowInShown = false;
    private boolean handoverPending = false;

    /**
     * Sets the "+1" toast apart from other adds: it shows only when pendingAddOne was set
     * beforehand, and the flag is reset so later adds stay silent.
     */
    private class AddOneProductListener extends WeightingHandler {

        @Override
        public void finish2(Product p) {
            super.finish2(p);

            if (pendingAddOne) {
                showToastText(p.getSdkProduct().getName() + " +1");
                pendingAddOne = false;
            }
        }
    }

    /**
     * Installs the downloaded APK at once unless isFlowInShown is set. If it is set, a resumed
     * activity shows the install dialog; otherwise handoverPending records that the dialog is
     * still owed.
     */
    @Subscribe
    public void onApkDownloadCompleteEvent(DownloadFinishedEvent event) {
        if (!isFlowInShown) {
            apkDownloader.installApk();
        } else {
            if (resumed) {
                showInstallAppDialog();
            } else {
                handoverPending = true;
            }
        }
    }

    /**
     * Platform mode hands the whole event to chineseFoodHelper and skips everything below.
     * saleMode 3 reloads the product cursor. Modes 4, 5 and 9 only redraw the flow list and the
     * discard summary. Every other mode copies the recalculated cart.
     */
    @Subscribe
    public void onCaculateEvent(final CaculateEvent event) {
        Logger.printChunked("MainActivity onCaculateEvent");

        if (RamState.isPlatformMode()) {
            chineseFoodHelper.onCaculateEvent(event);

            return;
        }

        switch (RamState.sessionData.saleMode) {
            case 3: {
                loadProductCursor();
                checkProductAdapter.changeCursor(productCursor);

                categoryAdapter.notifyDataSetChanged();

                break;
            }

            case 4:
            case 5:
            case 9: {
                flowProductAdapter.notifyDataSetChanged();
                categoryAdapter.notifyDataSetChanged();

                refreshDiscardSummary();

                break;
            }

            default: {
                // The event may be null. Then the cart and totals stay as they are, but the
                // pass-product dialog and the hang-checkout steps below still run.
                List resultPlus = null;
                if (event != null) {
                    resultPlus = event.getResultPlus();
                }

                Logger.printChunked("resultPlus = " + resultPlus);

                if (resultPlus != null) {
                    // products and productList are both refilled from the same result, so after
                    // this they hold the same items in the same order.
                    RamState.sessionData.saleData.products.clear();
                    RamState.sessionData.saleData.products.addAll(resultPlus);

                    RamState.sessionData.saleData.productList.clear();
                    RamState.sessionData.saleData.productList.addAll(resultPlus);

                    amountTv.setText(NumberUtils.formatDefault(RamState.sessionData.saleData.totalAmount));
                    quickAmountTv.setText(NumberUtils.formatDefault(RamState.sessionData.saleData.totalAmount));
                    // The quantity badge and the selected cart state appear only for a total above
                    // zero. A zero or negative total hides the badge.
                    if (RamState.sessionData.saleData.totalQty.compareTo(BigDecimal.ZERO) > 0) {
                        quickQtyTv.setText(NumberUtils.formatDefault(RamState.sessionData.saleData.totalQty));
                        quickQtyTv.setVisibility(View.VISIBLE);

                        carRl.setSelected(true);
                    } else {
                        quickQtyTv.setVisibility(View.GONE);

                        carRl.setSelected(false);
                    }

                    // Posts requestCode (4396 unless changed) to uiHandler 500 ms later, after the
                    // totals above are already on screen.
                    uiHandler.sendEmptyMessageDelayed(requestCode, 500L);
                    RefreshEvent refreshEvent = new RefreshEvent();
                    refreshEvent.setType(19);
                    BusProvider.getInstance().post(refreshEvent);

                    categoryAdapter.notifyDataSetChanged();
                    // Only categoryAdapter is used without a check here; each of the other product
                    // adapters may be unset.
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                    if (cursorAdapter != null) {
                        cursorAdapter.notifyDataSetChanged();
                    }
                    if (baseListAdapter != null) {
                        baseListAdapter.notifyDataSetChanged();
                    }
                }

                showPassProductUseDialog();

                // Opens hang checkout only when the activity is in front and selling is locked.
                // The loading indicator is dismissed first, and the step is skipped when
                // checkCustomerSet returns true.
                if (resumed) {
                    if (RamState.sessionData.sellingLocked) {
                        dismissLoading();

                        if (!checkCustomerSet()) {
                            Intent intent = new Intent(MainActivity.this, ShoppingCarActivity.class);
                            intent.putExtra("hangCheckout", true);
                            ActivityNavigator.startShoppingCar(MainActivity.this, intent);
                        }
                    }
                }

                // In saleMode 1, emptying the cart also ends hang-receipt state.
                if (RamState.sessionData.saleMode == 1 && RamState.sessionData.isHangReceipt && ListUtils.isEmpty(RamState.sessionData.saleData.products)) {
                    RamState.sessionData.isHangReceipt = false;
                }
            }
        }
    }

    @OnClick({R.id.checkout_tv, R.id.car_rl, R.id.right_tv, R.id.search_iv, R.id.net_status_iv, R.id.hys_setting,
            R.id.right_tv_clear, R.id.hang_tv, R.id.scanner_iv, R.id.hang_get_iv, R.id.rl_bottom,
            R.id.shopping_card_ll, R.id.no_code_iv,
            R.id.ll_checkout_btn, R.id.serving_ll, R.id.discard_list_btn,
            R.id.ntf_ll, R.id.ntf_close_iv, R.id.self_order_ntf_ll, R.id.takeout_ntf_ll,
            R.id.self_order_ntf_close_iv, R.id.takeout_ntf_close_iv})
    public void onClick(View view) {
        // Drops every click while the sale is recalculating or a click came too soon after the
        // last one.
        if (SellingManager.recalculating || DeviceUtil.isFastClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.checkout_tv: {
                // A self-service order with items goes to the hang confirmation instead of
                // checkout.
                if (RamState.sessionData.saleData.selfServiceOrder != null && ListUtils.isNotEmpty(RamState.sessionData.saleData.productList)) {
                    showSelfOrderHangConfirm();
                } else {
                    // A serial-numbered product with a quantity over one blocks checkout and names
                    // that product in a warning.
                    Product sn = SellingManager.findSnProductOverOne();
                    if (sn == null) {
                        if (!checkCustomerSet()) {
                            checkoutIfNotEmpty();
                        }
                    } else {
                        String warning = getString(R.string.product_sn_qty_error, sn.getSdkProduct().getName());
                        WarningDialog2.newInstanceByMsg(warning).show(MainActivity.this);
                    }
                }
            }
            break;

            case R.id.car_rl:
            case R.id.shopping_card_ll:
            case R.id.right_tv: {
                currentHandler.onCarClick();
            }
            break;

            case R.id.right_tv_clear: {
                if (ListUtils.isNotEmpty(RamState.sessionData.saleData.productList)) {
                    clearShoppingCar();
                }

                break;
            }

            case R.id.rl_bottom: {
                if (ListUtils.isNotEmpty(RamState.sessionData.saleData.productList)) {
                    ActivityNavigator.toSettle(MainActivity.this);
                } else {
                    showToastRes(R.string.car_empty);
                }
            }
            break;

            case R.id.search_iv: {
                // Category and check-zero modes limit the search to the selected category, with
                // request 1003. Other modes pass -999L, the same value selectedCategoryUid starts
                // with, with request 1000.
                if (currentHandler != categoryMode && currentHandler != checkZeroMode) {
                    ActivityNavigator.toSearch(MainActivity.this, -999L, 1000);
                } else {
                    ActivityNavigator.toSearch(MainActivity.this, selectedCategoryUid, 1003);
                }
            }
            break;

            case R.id.net_status_iv: {
                ActivityNavigator.toNetStatus(MainActivity.this);
            }
            break;

            case R.id.no_code_iv: {
                if (RamState.sessionData.checkManagerCannotSell()) {
                    return;
                }

                // When hasCashierAuth reports this permission, the no-code page opens only after
                // the dialog authorizes a cashier. Cancelling does nothing.
                if (RamState.hasCashierAuth(1369635735297559806L)) {
                    CashierAuthDialog authDialog = CashierAuthDialog.newInstance(1369635735297559806L);
                    authDialog.setCallback(new CashierAuthDialog.AuthCallback() {
                        @Override
                        public void onAuthorized(SdkCashier cashier) {
                            ActivityNavigator.toNoCodeProduct(MainActivity.this);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    authDialog.show(MainActivity.this);
                } else {
                    ActivityNavigator.toNoCodeProduct(MainActivity.this);
                }
            }
            break;

            case R.id.discard_list_btn: {
                if (RamState.sessionData.saleMode == 7) {
                    ActivityNavigator.toDiscardHistory(MainActivity.this);
                } else if (RamState.sessionData.saleMode == 4 || RamState.sessionData.saleMode == 9) {
                    ActivityNavigator.toFlowHistory(MainActivity.this);
                }
            }
            break;

            case R.id.ll_checkout_btn: {
                if (ListUtils.isNotEmpty(RamState.sessionData.saleData.productList)) {
                    // Refuses pay-QR checkout when there is no normal or client-scan pay method
                    // and the seller lock is off.
                    if (RamState.normalPayMethods.size() == 0 && !AppSettings.sellerLockEnabled && RamState.clientScanMethods.size() == 0) {
                        showToastRes(R.string.hys_no_payments);
                        return;
                    }
                    if (DeviceUtil.isFastClick()) {
                        return;
                    }
                    // Each attempt gets a fresh external order id before the pay activity starts,
                    // so a retry never reuses the last id.
                    RamState.sessionData.externalOrderId = NumberUtils.generateTimestampId();

                    Intent intent = new Intent(this, PopHysPayQrcodeActivity.class);
                    startActivityForResult(intent, 1065);
                } else {
                    showToastRes(R.string.car_empty);
                }
            }
            break;

            case R.id.hys_setting:
                advanceState();
                break;
            case R.id.hang_tv: {
                // 自助挂单
                if (RamState.sessionData.saleData.selfServiceOrder != null) {
                    showSelfOrderHangConfirm();
                } else {
                    ActivityNavigator.hangOrder(MainActivity.this, null);
                }
            }
            break;

            case R.id.hang_get_iv: {
                // Fetching a hung order is refused while the cart has items. Shops with restaurant
                // areas pick from tables, others from the hang list.
                if (RamState.sessionData.saleData.productList.size() > 0) {
                    showToastRes(R.string.selling_warning);
                } else {
                    if (ListUtils.isNotEmpty(RamState.restaurantAreas)) {
                        ActivityNavigator.toHangTables(MainActivity.this);
                    } else {
                        ActivityNavigator.toHangList(MainActivity.this);
                    }
                }
            }
            break;

            case R.id.scanner_iv: {
                ActivityNavigator.toScanner(MainActivity.this);
            }
            break;

            case R.id.ntf_ll:
            case R.id.serving_ll: {
                ActivityNavigator.toNotification(MainActivity.this);
                ntfLl.setVisibility(View.GONE);

                break;
            }

            case R.id.ntf_close_iv: {
                ntfLl.setVisibility(View.GONE);
                break;
            }

            case R.id.self_order_ntf_ll: {
                // The banner is hidden even when the self-order window is already open and no page
                // is opened.
                selfOrderNtfLl.setVisibility(View.GONE);
                if (SettingsStore.isSelfOrderShowing()) {
                    // 已弹出自助订单窗口, 不需要跳转到自助订单页面
                    return;
                }

                ActivityNavigator.toSelfOrder(activeInstance, false);
                break;
            }

            case R.id.takeout_ntf_ll: {
                ActivityNavigator.toTakeout(MainActivity.this);
                takeoutNtfLl.setVisibility(View.GONE);

                break;
            }

            case R.id.self_order_ntf_close_iv: {
                selfOrderNtfLl.setVisibility(View.GONE);
                break;
            }

            case R.id.takeout_ntf_close_iv: {
                takeoutNtfLl.setVisibility(View.GONE);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restore from saved state returns before any views are bound or session data is reset.
        // Nothing below may be assumed set in that case.
        if (fromSavedState) {
            return;
        }

        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        registerBus();
        barcodeMode = true;
        focusValue = 1;
        // Each fresh create replaces the whole session with a new SellingManager.
        RamState.sessionData = new SellingManager();

        cartManager = ProductActionChain.create(this);
        cartManager.addListener(new AddOneProductListener());

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against productLs but not attached, so it gets list layout params and can be
        // added as a footer later.
        emptyView = inflater.inflate(R.layout.list_footer, productLs, false);
        footerTextView = (TextView) emptyView.findViewById(R.id.tv);
        amountSymbolTv.setText(AppConstants.currencySymbol);
        quickCurrencyTv.setText(AppConstants.currencySymbol);

        ctgLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.printChunked("ctgLs position = " + position);
                // 套餐分类在盘点和标签打印模式下不可选
                if (position == 0 && RamState.categoryOptions.get(0).getSdkCategory().getUid() == -998L) {
                    if (RamState.sessionData.saleMode == 3) {
                        if (RamState.sessionData.checkZero) {
                            showToastRes(R.string.combo_can_not_check_zero);
                        } else {
                            showToastRes(R.string.combo_can_not_check);
                        }

                        return;
                    } else if (RamState.sessionData.saleMode == 8) {
                        showToastRes(R.string.combo_can_not_label_print);

                        return;
                    }
                }

                SdkCategoryOption categoryOption = RamState.categoryOptions.get(position);
                long categoryUid = categoryOption.getSdkCategory().getUid();

                List<SdkCategoryOption> subCategoryOptions = RamState.categoryOptionMap.get(categoryUid);
                // A category with subcategories opens their popup. Otherwise the product header is
                // hidden.
                if (ListUtils.isNotEmpty(subCategoryOptions)) {
                    Logger.printChunked("showSubcategoryPop");
                    // 到这里时,已经有二级分类了,所以直接显示二级相应一级分类的弹出框就ok了
                    categoryClickListener.showPopup(MainActivity.this, view, categoryOption, subCategoryOptions);
                } else {
                    productLsHeaderTv.setVisibility(View.GONE);
                }

                // The selection must be loaded before the footer logic below, because the footer
                // text depends on the adapter count after loading.
                categoryAdapter.setSelectedPosition(position);
                loadCategory(position);

                // 处理footer的显示与隐藏
                if (productLs.getVisibility() == View.VISIBLE) {
                    // The footer is removed first so repeated category taps never stack two
                    // copies. An empty category gets the "no product" text instead of "list end".
                    productLs.removeFooterView(emptyView);
                    if (productLs.getAdapter().getCount() == 0) {
                        footerTextView.setText(R.string.category_no_product);
                        ViewUtil.addEndFooterView(productLs, 60, emptyView, false);
                    } else {
                        footerTextView.setText(R.string.list_end);
                        ViewUtil.addEndFooterView(productLs, 60, emptyView, true);
                    }
                }
            }
        });

        productLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.printChunked("productLs onItemClick = " + position);

                // Ticket function 4 disables tap-to-add. The same value makes checkoutState the
                // starting mode below.
                if (AppSettings.ticketFunction != 4) {
                    clickAddProduct(id, null, null);
                }
            }
        });

        // Listeners and states must exist before a mode is picked, since the chosen handler's init
        // runs right away.
        initListeners();
        initStates();

        if (AppSettings.ticketFunction == 4) {
            currentHandler = checkoutState;
            currentHandler.init();
        } else {
            currentHandler = defaultHandler;
            currentHandler.init();
        }

        setUiVisibilityListener();
        RamState.initialized = true;
        initTitleBar();
        prepareSyncSound();

        int ticketFunction = AppSettings.ticketFunction;
        // Takeout polling starts only for ticket functions 0 and 4. Web orders take precedence:
        // when they are enabled, order verification is not started.
        if (ticketFunction == 0 || ticketFunction == 4) {
            TakeOutPollingService.start(this);
        }
        if (SettingsStore.isWebOrderEnabled()) {
            WebOrderExecutor.getInstance().start();
        } else if (SettingsStore.isOrderVerificationEnabled()) {
            OrderVerificationDispatcher.getInstance().start();
        }

        PollingManager.getInstance().start();

        checkLatestVersion();
    }

    @Subscribe
    public void onCustomerEvent(CustomerEvent event) {
        // Type 7 marks the customer icon as selected, types 1 and 9 clear it, and type 15 reloads
        // the customer. Any other type is ignored.
        switch (event.getType()) {
            case 7:
                leftIv.setSelected(true);
                break;

            case 15:
                refreshCustomer();
                break;

            case 1:
            case 9:
                leftIv.setSelected(false);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Lists, sync work and polling are stopped before super.onDestroy. chineseFoodHelper is
        // checked because it may never have been set.
        clearProductList();
        stopSyncTask();
        stopCheckSyncSound();
        PollingManager.getInstance().stop();
        if (chineseFoodHelper != null) {
            chineseFoodHelper.destroy();
        }
        super.onDestroy();
    }
}
