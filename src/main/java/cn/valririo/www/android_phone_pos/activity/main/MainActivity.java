/*
 * Runs the main point-of-sale screen: a category list on the left, a product list or grid filled
 * from a database cursor for the chosen category, a cart summary bar and notification banners.
 * Behaviour changes by replacing currentHandler with one of the inner mode objects (selling,
 * refund, hang-add, stock check, zero check, discard, flow out, flow in and the quick-checkout
 * variant); a switch usually calls onExit on the old mode, assigns the field, then calls onEnter,
 * which sets RamState.sessionData.saleMode and reconfigures the views. Most other methods read
 * that shared saleMode to choose adapters, queries and texts, so it must be set before categories
 * are reloaded or clicked. Results of launched screens come back through onActivityResult by
 * request code, while bus subscribers and timers handle recalculation, device status, HTTP
 * replies, web orders, idle reloads, the idle ad screen and alert sounds.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.database.Cursor;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import cn.valririo.www.database.ProductStockDao;
import app.data.dao.OrderCache;
import cn.valririo.www.database.ProductDao;
import app.download.ApkDownloader;
import app.cart.HangOrderManager;
import app.cart.HangReceiptHelper;
import app.log.Logger;
import app.takeout.verify.WebOrderExecutor;
import app.checkout.sale.SaleState;
import app.common.util.ActivityNavigator;
import app.common.util.NlscanResultRegistry;
import app.common.util.ScaleBarcodeParser;
import app.common.util.ScanResultRegistry;
import app.common.util.ScannerReceiverHolder;
import app.common.util.ViewUtil;
import app.util.DateUtil;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;
import app.customer.WebOrderHelper;

import butterknife.Bind;
import cn.valririo.www.android_phone_pos.activity.chineseFood.ChineseFoodMainView;
import cn.valririo.www.android_phone_pos.activity.checkout.ShoppingCarFunActivity;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.ProductActionChain;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog2;
import cn.valririo.www.android_phone_pos.activity.main.mode.MainMode;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.FlowProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.PopProductCheckActivity;
import cn.valririo.www.android_phone_pos.activity.weborder.DeliverPackageFragment;
import cn.valririo.www.android_phone_pos.activity.weborder.PackageDialog;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newHys.adapter.ProductCursorAdapter;
import cn.valririo.www.android_phone_pos.newHys.adapter.ComboGroupAdapter;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.view.WholesaleSubcategoryPopup;
import cn.valririo.www.android_phone_pos.activity.webOrder.WebOrderCounter;
import cn.valririo.www.hangorder.PosSettings;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductCheckHistory;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkCashierAuth;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantTable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.grantland.widget.AutofitTextView;

import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import app.cart.SettingsStore;
import app.data.dao.CategoryCheckCounter;
import app.data.dao.CheckHistoryDao;
import app.data.dao.DatabaseHelper;
import cn.valririo.www.http.ApiUrls;
import app.http.queue.RequestHelper;
import app.http.queue.ResponseListener;
import app.util.CryptoUtil;
import app.util.DeviceUtil;
import app.json.JsonHelper;
import cn.valririo.www.android_phone_pos.activity.comm.HysADActivity;
import cn.valririo.www.android_phone_pos.activity.product.ChooseProductCategoryActivity;
import cn.valririo.www.android_phone_pos.view.UpdateProgressDialog;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.MessageUpdateEvent;
import cn.valririo.www.vo.SdkUpgrade;
import java.util.HashMap;
import java.util.Map;
import android.view.ViewStub;
import cn.valririo.www.database.ProductStockDao;
import app.checkout.sale.SellingManager;
import app.core.base.util.CartAnimationUtil;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew;
import cn.valririo.www.android_phone_pos.activity.loginout.CashierLoginActivity;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.vo.SdkCustomerCategory;
import androidx.recyclerview.widget.LinearLayoutManager;
import app.customer.StockTakingApi;
import cn.valririo.www.android_phone_pos.activity.comm.NetworkErrorHandler;
import cn.valririo.www.android_phone_pos.activity.weborder.SingleItemSelectDialog;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.vo.DeliverGoodsType;
import cn.valririo.www.vo.Productorder;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SingleItemSelectBean;
import android.media.AudioManager;
import android.view.MotionEvent;
import app.data.dao.PromotionComboDao;
import app.customer.CashierHandover;
import app.checkout.sale.SellingManager;
import app.sale.guard.WeightingHandler;
import app.util.ProductFactory;
import tracker.touch.TouchTracker;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.otto.data.CDCustomer;
import cn.valririo.www.service.hang.ClientDisplaySocketClient;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import android.app.Activity;
import app.print.receipt.PrintJob;
import app.print.receipt.ProductLabelReceipt;
import cn.valririo.www.android_phone_pos.activity.comm.CashierAuthDialog;
import cn.valririo.www.android_phone_pos.activity.hang.HangTableActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity;
import cn.valririo.www.android_phone_pos.activity.product.FlowOutPriceHelper;
import cn.valririo.www.otto.PrintEvent;
import cn.valririo.www.service.hang.BusService;
import cn.valririo.www.service.push.GeTuiPushService;
import cn.valririo.www.vo.SdkCurrentPrice;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import app.download.DownloadFinishedEvent;
import app.takeout.verify.OrderVerificationDispatcher;
import butterknife.ButterKnife;
import butterknife.OnClick;
import com.squareup.otto.Subscribe;
import cn.valririo.www.android_phone_pos.activity.checkout.PopHysPayQrcodeActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.ShoppingCarActivity;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.service.ServiceWarning;
import cn.valririo.www.service.TakeOutPollingService;
import cn.valririo.www.service.sync.polling.PollingManager;
import android.view.KeyEvent;
import app.data.dao.SelfServiceOrderTable;
import app.net.ThreadPools;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder;
import cn.valririo.www.android_phone_pos.activity.check.StockTakingManager;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.mo.SdkKitchenProductItem;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.otto.HangEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.NotifyEvent;
import cn.valririo.www.otto.OrderRingEvent;
import cn.valririo.www.service.hang.EventBusHolder;
import java.util.Iterator;
import android.util.LongSparseArray;
import cn.valririo.www.database.ProductStockDao;
import cn.valririo.www.android_phone_pos.activity.weborder.TakeOutActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.otto.TakeOutOrderEvent;
import cn.valririo.www.otto.ToastEvent;
import cn.valririo.www.otto.WebOrderEvent;
import cn.valririo.www.vo.DeliverBean;
import hardware.my_printer.PrinterHelper;
import android.os.Build;
import app.cart.PendingOrderManager;
import cn.valririo.www.android_phone_pos.activity.comm.CaseStockHelper;

/**
 * Holds the ButterKnife-bound views, the cursor adapters and listeners, and one instance of each
 * mode class; RamState.sessionData is replaced with a fresh SellingManager in onCreate, so any
 * sale held before this screen was created is dropped.
 */
public class MainActivity extends ShoppingCarFunActivity {

    /**
     * Time of the last accepted product tap; clickAddProduct and the check-mode image listener
     * drop a second tap that comes less than 30 ms after it.
     */
    private long lastClickTime = 0L;
    /**
     * Period in milliseconds of the takeout-notify timer; applySyncInterval overwrites it from the
     * stored timer type, and -1 means the timer is not scheduled. Starts at three minutes (180000
     * ms).
     */
    private int idleTimeout = 3 * 60 * 1000;
    /**
     * Receives the delayed message that onCaculateEvent sends 500 ms after a recalculation, so the
     * badge shows the new totals after the cart has settled.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only messages whose what equals the requestCode field (4396) are handled; any other
            // message is ignored.
            if (msg.what == requestCode) {
                // The amount label takes totalDiscount and the quantity badge takes dueAmount;
                // handleHangReceipts fills these two fields with the summed receipt amounts and
                // the summed product quantities.
                qtyAmountTv.setText(AppConstants.currencySymbol + NumberUtils.formatDefault(
                        RamState.sessionData.saleData.totalDiscount));
                qtyTv.setText(NumberUtils.formatDefault(RamState.sessionData.saleData.dueAmount));
                qtyTv.setVisibility(View.VISIBLE);
                // Shrinks the badge from 1.5 times to normal size about its own centre over 500
                // ms; fillAfter false leaves the view at its normal size once the animation ends.
                ScaleAnimation anim = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(500);
                anim.setRepeatMode(Animation.RESTART);
                anim.setFillAfter(false);
                qtyTv.startAnimation(anim);
            }
        }
    };
    /**
     * Category shown in the product list; loadCategory, switchCategory and the request-21 result
     * set it together with selectCategoryOption. flowHelper compares it by reference with the
     * first category option to decide whether the combo list is on screen.
     */
    private SdkCategoryOption selectedCategory;
    /**
     * Loading dialog shown while a handover request runs; it is created in goToHandover or the
     * request-94 result with the handover request tag.
     */
    private LoadingDialog commHelper;
    /**
     * Timer type last applied; starting at -1 makes the first applySyncInterval call go ahead for
     * any stored type other than -1, and later calls return early when the stored type has not
     * changed.
     */
    private int lastSyncMode = -1;
    /**
     * Time the dingdong sample was last played; playSyncSound skips a play that comes within 3000
     * ms of it, and 0 means it has never played.
     */
    private long lastCheckTime = 0L;
    /**
     * Time the new-order sample was last played, with the same 3000 ms throttle in playSyncSound.
     */
    private long lastOrderPlayTime = 0L;
    /**
     * Stock table used by zero check: CheckZeroMode clears it before downloading, and
     * onHttpRespond saves each downloaded page into it.
     */
    ProductStockDao dataManager = ProductStockDao.getInstance();
    /**
     * Message code for uiHandler. Inside onActivityResult the parameter of the same name hides
     * this field, so the request codes compared there are the parameter's.
     */
    protected int requestCode = 4396;
    /**
     * Product table used by the check-mode image listener and by onInputEvent to look up scanned
     * barcodes.
     */
    ProductDao cacheHelper = ProductDao.getInstance();
    /**
     * Rebuilt each time a mode is entered or categories are reloaded, because
     * RamState.sessionData.loadCategory replaces the category options it reads.
     */
    private CategoryAdapter categoryAdapter;
    /**
     * Only one of these product adapters is attached to productLs or productGv at a time;
     * loadCategory and switchCategory choose which by saleMode, and the others keep their last
     * instance so later notifyDataSetChanged calls still refer to something.
     */
    private FlowProductCursorAdapter flowProductAdapter;
    private DiscardProductCursorAdapter discardProductAdapter;
    private MainProductCursorAdapter cursorAdapter;
    private MainProductAdapter baseListAdapter;
    private CheckProductCursorAdapter checkProductAdapter;
    private ComboGroupAdapter baseAdapter;
    /**
     * Active mode; clicks, back presses and many activity results delegate to it. The identity
     * checks in advanceState and onKeyDown compare it with the mode fields below.
     */
    MainMode currentHandler;
    /**
     * Mode objects created once in initStates and reused on every switch, so any state a mode
     * keeps lasts across visits.
     */
    private DefaultMode defaultHandler;
    private RefundMode cashierMode;
    private HangAddMode hangAddMode;
    private CheckMode categoryMode;
    private FunHysMode checkoutState;
    private CheckZeroMode checkZeroMode;
    private DiscardMode simpleMode;
    private FlowOutMode flowOutState;
    private FlowInMode checkoutHandler;
    /**
     * Listeners created in initListeners and handed to the adapters under other names; see the
     * note near the end of initListeners.
     */
    private MenuItemListener flowHelper;
    private MenuItemListener bulkCallback;
    private ProductImageListener addProductListener;
    private ProductImageListener categoryListener;
    /**
     * Chain built in onCreate with an AddOneProductListener; process(product) is how scanned,
     * picked or edited products reach the cart.
     */
    private ProductActionChain cartManager;
    private ProductCursorAdapter hysAdapter;
    /**
     * Cursor behind the current product adapter; clearProductList closes it before each reload and
     * in onDestroy, so only one cursor stays open at a time.
     */
    private Cursor productCursor;
    /**
     * Parsed scale barcode kept from searchByBarcode when several products match; the request-8
     * result then builds the picked product with the barcode's weight and quantity and clears this
     * field.
     */
    private ScaleBarcodeParser.ParsedBarcode categoryCallback;
    /**
     * Daemon timer and its task from applySyncInterval; stopSyncTask cancels both, and a cancelled
     * Timer cannot be rescheduled, so a new one is created each time.
     */
    private Timer syncTimer;
    private TimerTask refreshTask;
    /**
     * Pool holding the dingdong and new-order samples loaded in prepareSyncSound and released in
     * stopCheckSyncSound.
     */
    private SoundPool soundPool;
    @Bind(R.id.rl_main)
    RelativeLayout rlMain;
    /**
     * Sample id of the dingdong sound returned by SoundPool.load in prepareSyncSound;
     * playSyncSound compares the id it is given against this value to choose the dingdong
     * throttle.
     */
    private int pendingCount;
    private int loadedCount;
    private int categoryPosition;
    @Bind(R.id.search_iv)
    ImageView searchIv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.hang_get_iv)
    ImageView hangGetIv;
    @Bind(R.id.right_tv_clear)
    TextView rightTvClear;
    @Bind(R.id.serving_iv)
    ImageView servingIv;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.hang_tv)
    TextView hangTv;
    @Bind(R.id.no_code_iv)
    ImageView noCodeIv;
    @Bind(R.id.car_iv)
    ImageView carIv;
    @Bind(R.id.title_bar)
    LinearLayout titleBar;
    @Bind(R.id.opera_ll)
    LinearLayout operaLl;
    @Bind(R.id.quick_bottom_rl)
    RelativeLayout quickBottomRl;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.hys_setting)
    ImageView hysSetting;
    @Bind(R.id.hys_title_bar)
    LinearLayout hysTitleBar;
    @Bind(R.id.hys_title_bar_rv)
    RecyclerView hysTitleBarRv;
    @Bind(R.id.title_bar_left_dv)
    View titleBarLeftDv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.rl_bottom)
    RelativeLayout rlBottom;
    @Bind(R.id.product_ls)
    ListView productLs;
    @Bind(R.id.scanner_iv)
    ImageView scannerIv;
    @Bind(R.id.serving_ll)
    RelativeLayout servingLl;
    @Bind(R.id.car_rl)
    RelativeLayout carRl;
    @Bind(R.id.main_car_iv)
    ImageView mainCarIv;
    @Bind(R.id.car_info_rl)
    RelativeLayout carInfoRl;
    @Bind(R.id.shopping_card_ll)
    LinearLayout shoppingCardLl;
    @Bind(R.id.all_qty_tv)
    TextView qtyTv;
    @Bind(R.id.ctg_ll)
    LinearLayout ctgLl;
    @Bind(R.id.ctg_ls)
    ListView ctgLs;
    @Bind(R.id.product_gv)
    GridView productGv;
    @Bind(R.id.product_ls_header_tv)
    TextView productLsHeaderTv;
    @Bind(R.id.amount_tv)
    TextView amountTv;
    @Bind(R.id.amount_symbol_tv)
    TextView amountSymbolTv;
    @Bind(R.id.serving_qty_tv)
    TextView servingQtyTv;
    @Bind(R.id.ll_checkout_btn)
    LinearLayout llCheckoutBtn;
    @Bind(R.id.checkout_btn)
    TextView checkoutBtn;
    @Bind(R.id.net_status_iv)
    ImageView netStatusIv;
    @Bind(R.id.checkout_tv)
    TextView checkoutTv;
    @Bind(R.id.quick_checkout_rl)
    RelativeLayout quickCheckoutRl;
    @Bind(R.id.quick_qty_tv)
    TextView quickQtyTv;
    @Bind(R.id.quick_currency_tv)
    TextView quickCurrencyTv;
    @Bind(R.id.quick_amount_tv)
    TextView quickAmountTv;
    @Bind(R.id.qty_amount_tv)
    TextView qtyAmountTv;
    @Bind(R.id.takeout_ntf_ll)
    LinearLayout takeoutNtfLl;
    @Bind(R.id.takeout_ntf_msg_tv)
    AutofitTextView takeoutNtfMsgTv;
    @Bind(R.id.self_order_ntf_ll)
    LinearLayout selfOrderNtfLl;
    @Bind(R.id.self_order_ntf_msg_tv)
    AutofitTextView selfOrderNtfMsgTv;
    @Bind(R.id.ntf_ll)
    LinearLayout ntfLl;
    @Bind(R.id.ntf_msg_tv)
    AutofitTextView ntfMsgTv;
    @Bind(R.id.ntf_close_iv)
    ImageView ntfCloseIv;
    @Bind(R.id.discard_amount_tv)
    TextView discardAmountTv;
    @Bind(R.id.discard_quantity_tv)
    TextView discardQuantityTv;
    @Bind(R.id.discard_type_quantity_tv)
    TextView discardTypeQuantityTv;
    @Bind(R.id.discard_list_btn)
    TextView discardListBtn;
    @Bind(R.id.discard_bottom_ll)
    LinearLayout discardBottomLl;
    /**
     * Footer inflated once in onCreate; after each category change it is removed and added back
     * with a text that depends on whether the list is empty.
     */
    private View emptyView;
    private TextView footerTextView;
    private ChineseFoodMainView chineseFoodView;
    private PopupWindow popupWindow;
    boolean paused;
    private long lastScanTime;
    /**
     * Category uid chosen in the category picker (request 21); -999 stands for all categories. It
     * limits product search and barcode lookup, and CheckMode.onBack resets it to -999.
     */
    long selectedCategoryUid = -999;
    /**
     * Popup for second-level categories; choosing one shows a "parent > child" header above the
     * list and loads that subcategory's products.
     */
    WholesaleSubcategoryPopup categoryClickListener = new WholesaleSubcategoryPopup() {
        @Override
        protected void onSubcategorySelected(String productHeader, SdkCategoryOption subSelectedCategory) {
            String currentCategoryHeader = null;
            String eShopDisplayName = subSelectedCategory.geteShopDisplayName();
            // The header prefers the category's eShop display name and falls back to the
            // category's own name when the display name is null or empty.
            if (StringUtil.isNullOrEmpty(eShopDisplayName)) {
                currentCategoryHeader = subSelectedCategory.getSdkCategory().getName();
            } else {
                currentCategoryHeader = eShopDisplayName;
            }

            productLsHeaderTv.setText(productHeader + " > " + currentCategoryHeader);
            productLsHeaderTv.setVisibility(View.VISIBLE);

            // Loads the subcategory and refreshes the footer; the footer is only touched when the
            // list, not the grid, is on screen.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switchCategory(subSelectedCategory);
                    // only the product list gets its end footer refreshed
                    if (productLs.getVisibility() == View.VISIBLE) {
                        // The footer is removed first so repeated selections never stack two
                        // copies; an empty adapter gets the no-product text, otherwise the
                        // end-of-list text.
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
        }
    };

    /**
     * Loads the cached web order by number (at most one row) and does nothing if it is missing.
     * The package dialog starts from the order's total quantity and the deliverer name for the
     * platform id; on confirm the order is queued for upload with the entered quantity, weight and
     * packaging choice.
     */
    private void showWebOrderPackageDialog(final int plantformId, final String orderNo) {
        List<ProductOrderAndItems> productOrderAndItemsList = OrderCache.getInstance()
                .query("orderNo=?", new String[]{orderNo}, 1);
        if (ListUtils.isEmpty(productOrderAndItemsList)) {
            return;
        }
        final ProductOrderAndItems productOrderAndItems = productOrderAndItemsList.get(0);
        PackageDialog.show(this, productOrderAndItems.getTotalQuantity(),
                WebOrderHelper.getDeliverNameByType(plantformId), new DeliverPackageFragment.QuantityListener() {
                    @Override
                    public void onConfirm(BigDecimal quantity, BigDecimal weight, boolean isNeedPackage) {

                        // The upload only happens when the entered quantity compares greater than
                        // NumberUtils.MINUS_ONE; otherwise the confirm is ignored and nothing is
                        // queued.
                        if (quantity.compareTo(NumberUtils.MINUS_ONE) > 0) {
                            Logger.d("打包信息：数量=", quantity, "，重量=", weight, "，平台打包=", isNeedPackage);
                            // Marks the order with state 102, clears any cargo type, stores
                            // quantity and weight, and turns the packaging flag into 1 or 0 before
                            // WebOrderExecutor takes it.
                            productOrderAndItems.setState(102);
                            productOrderAndItems.setCargoType(null);
                            productOrderAndItems.setCargoNum(quantity);
                            productOrderAndItems.setCargoWeight(weight);
                            productOrderAndItems.setIsNeedPackage(isNeedPackage ? 1 : 0);
                            ArrayList<ProductOrderAndItems> cargoUploadProductOrders = new ArrayList<>(1);
                            cargoUploadProductOrders.add(productOrderAndItems);
                            WebOrderExecutor.getInstance().enqueue(cargoUploadProductOrders);
                        }
                    }
                });
    }

    /**
     * Inserts a fresh history row with state 0 and the current time, then mirrors it in
     * RamState.productCheckHistories: an entry equal to it is replaced in place, otherwise the new
     * one is appended, so the list never gets a duplicate by equals.
     */
    private void saveCheckHistory(long discardCategoryId) {
        SdkProductCheckHistory history = new SdkProductCheckHistory();
        history.setCategoryUid(discardCategoryId);
        history.setDatetime(DateUtil.getDateTimeStr());
        history.setState(0);
        CheckHistoryDao.getInstance().insert(history);
        int index = RamState.productCheckHistories.indexOf(history);
        if (index == -1) {
            RamState.productCheckHistories.add(history);
        } else {
            RamState.productCheckHistories.set(index, history);
        }
    }

    /**
     * When funProducts already holds a line for the same SdkProduct, that line is opened instead
     * of the new one, so the check dialog starts from the quantity already entered. The dialog
     * reports back through the request-22 branch of onActivityResult.
     */
    private void openProductCheck(Product product) {
        Intent intent = new Intent(this, PopProductCheckActivity.class);
        List<Product> products = RamState.sessionData.funProducts;
        for (Product tempProduct : products) {
            if (tempProduct.getSdkProduct().equals(product.getSdkProduct())) {
                product = tempProduct;
                break;
            }
        }
        // Tags the launch as coming from flow-out and passes the chosen product.
        intent.putExtra("tag_from", "FlowOut");
        intent.putExtra("product", product);
        ActivityNavigator.startIntentRequest22(MainActivity.this, intent);
    }

    /**
     * Uses the product's quantity step from RamState as the starting quantity and lets the active
     * mode add it.
     */
    private void addProductToCart(SdkProduct sdkProduct) {
        BigDecimal quantity = RamState.getQuantityStep(sdkProduct);
        Product product = new Product(sdkProduct, quantity);
        currentHandler.addProduct(product);
    }

    /**
     * Idle time before the ad screen opens, copied from refreshInterval in updateRefreshInterval;
     * 0 disables the ad timer because onResume only schedules it when this is positive.
     */
    private int idleTimeoutMs = 0;
    private int currentIndex = 0;

    /**
     * Moves a self-service order onto its restaurant table as a hang order. It reads the first
     * table in restaurantTables and the selfServiceOrder of the current sale, so both must be
     * present; the label is "area.table", for example "Hall.A3".
     */
    private void showSelfOrderHangConfirm() {
        final SdkRestaurantTable mainTable = RamState.sessionData.saleData.restaurantTables.get(0);
        String tableName = mainTable.getRestaurantAreaName().concat(".").concat(mainTable.getName());

        BaseDialogFragment dialogFragment = WarningDialog2
                .newInstance(getString(R.string.self_order_hang_confirm),
                        getString(R.string.self_order_hang_table, tableName));
        dialogFragment.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onOpened() {

            }

            @Override
            public void onResult(Intent data) {
                // The table's show state picks the path: 0 sends a new hang order, 3 is refused
                // because merged tables cannot be split, 1 or 2 merges into the table's existing
                // hang receipt, and any other value does nothing.
                final int tableState = mainTable.getShowState();
                // The people count is read before any branch so it is still available when the
                // sale is cleared later.
                int peopleNum = RamState.sessionData.saleData.selfServiceOrder.getPeopleNum();
                if (tableState == 0) {
                    SaleState saleState = RamState.sessionData.saleData;
                    List<SdkRestaurantTable> sdkRestaurantTables = saleState.restaurantTables;
                    // Sends a new hang order with mark "0" for the sale's tables, then deletes the
                    // self-service order and marks its hang receipt status 2. restartSale must
                    // come last, because it clears the sale data these calls read.
                    HangOrderManager.sendHangOrderWithMark("0", saleState, peopleNum, sdkRestaurantTables);
                    WebOrderHelper.deleteSelfServiceOrder(RamState.sessionData.saleData.selfServiceOrder);
                    HangReceiptHelper.updateStatus(RamState.sessionData.saleData.selfServiceOrder.getOrderNo(), 2);
                    restartSale();
                    showToastRes(R.string.hang_myself_success);
                } else if (tableState == 3) {
                    showToastRes(R.string.combined_can_not_split);
                } else if (tableState == 1 || tableState == 2) {
                    // Only the first hang receipt for the table is updated; if none is found the
                    // order is left in place, yet the sale is still restarted and the success
                    // toast still shows.
                    List<HangReceipt> hangReceipts = HangReceiptHelper.getByTable(mainTable);
                    if (ListUtils.isNotEmpty(hangReceipts)) {
                        HangReceipt hangReceipt = hangReceipts.get(0);
                        HangOrderManager.updateHangOrder(hangReceipt, RamState.sessionData.saleData, true);
                        WebOrderHelper.deleteSelfServiceOrder(RamState.sessionData.saleData.selfServiceOrder);
                        HangReceiptHelper.updateStatus(RamState.sessionData.saleData.selfServiceOrder.getOrderNo(), 2);
                    }
                    restartSale();
                    showToastRes(R.string.hang_myself_success);
                    // RefreshEvent type 33 is posted only on the merge path.
                    RefreshEvent event = new RefreshEvent();
                    event.setType(33);
                    BusProvider.getInstance().post(event);
                }
            }

            @Override
            public void onCancelled() {

            }
        });
        dialogFragment.showFromActivity(MainActivity.this);
    }

    /**
     * Mode used while adding dishes to a hung table; it is entered from the request-50/51 result
     * with code 440.
     */
    class HangAddMode extends DefaultMode {

        @Override
        public void onEnter() {
            // DefaultMode.onEnter sets saleMode to 1 first; this override then sets 6 afterwards,
            // so the order of these lines matters. DefaultMode.onEnter also skips the wholesale
            // product list when currentHandler is already this mode, which is why the caller
            // assigns currentHandler before calling onEnter.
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
     * Flow-in mode; shares the flow screen setup in BaseMode and uses saleMode 9.
     */
    class FlowInMode extends BaseMode {
        @Override
        public void onEnter() {
            // saleMode is set before super.onEnter because BaseMode.onEnter reloads categories and
            // clicks one, and loadCategory picks the flow adapter from saleMode.
            RamState.sessionData.saleMode = 9;
            super.onEnter();
            titleTv.setText(R.string.flow_in_btn);
            discardListBtn.setText(getString(R.string.flow_in_list));
            // Runs after super.onEnter, which zeroed the summary, so any lines already in
            // funProducts are shown again.
            refreshDiscardSummary();
        }
    }

    /**
     * Set in onResume when isPaused was set; it makes onResume reset StockTakingManager and,
     * unless a data refresh is also due, return to selling mode and reload categories.
     */
    private boolean fragmentResetPending = false;

    private boolean scanPending = false;

    /**
     * Scanner result registries, registered in onCreate and unregistered in onDestroy.
     */
    private final ScanResultRegistry scanResultRegistry = new ScanResultRegistry();
    private final NlscanResultRegistry nlscanResultRegistry = new NlscanResultRegistry();
    private final ScannerReceiverHolder scannerReceiverHolder = new ScannerReceiverHolder();

    private boolean keyboardMode = false;

    private boolean orderLoaded = false;

    /**
     * Network icon state last drawn: 1 hides the icon, 3 shows the offline icon, 5 shows the
     * inner-network icon. onDeviceEvent only redraws when the computed state differs from this
     * value.
     */
    private int networkState = 1;

    /**
     * Created in checkLatestVersion only when a newer edition is offered; the download and install
     * calls all go through it.
     */
    private ApkDownloader apkDownloader = null;

    private boolean tableLoaded = false;

    /**
     * Set when a download finishes while this screen is not active, so the next onResume shows the
     * install dialog.
     */
    private boolean handoverPending = false;
    /**
     * The DiscardMode instance that menu choice 11 switches to and that advanceState and onKeyDown
     * compare against.
     */
    private DiscardMode checkoutMode;
    /**
     * Sample id of the new-order sound returned by SoundPool.load; playSyncSound compares against
     * it to choose the order-sound rules.
     */
    private int bindStep;
    /**
     * Counts completed sample loads; checkSyncAndPlaySound only plays once it reaches 2, meaning
     * both samples are ready, and stopCheckSyncSound resets it to 0.
     */
    private int loadedSoundCount;
    /**
     * Time of the last user interaction or resume; the idle ad launcher and the idle reload
     * compare the current time against it.
     */
    private long lastActionTime;
    /**
     * True only when a quiet update was downloaded without asking; onApkDownloadCompleteEvent then
     * asks before installing, while a download the user already agreed to is installed at once.
     */
    private boolean isFlowInShown = false;

    /**
     * Sums the funProducts lines for the bottom summary: the line count, the total quantity and a
     * total price. Mode 4 and any mode other than 9 use buy price times quantity; mode 9 uses buy
     * price when the cashier may see it, otherwise sell price times base-unit quantity. Example in
     * mode 4: 2 units at 3.00 and 1 unit at 5.00 give 2 lines, quantity 3 and price 11.00.
     */
    private void refreshDiscardSummary() {
        if (RamState.sessionData.funProducts.size() > 0) {
            BigDecimal bigDecimal = BigDecimal.ZERO;
            int size = RamState.sessionData.funProducts.size();
            BigDecimal totalPrice = BigDecimal.ZERO;
            for (Product product : RamState.sessionData.funProducts) {
                bigDecimal = bigDecimal.add(product.getQty());
                SdkProduct sdkProduct = product.getSdkProduct();


                if (RamState.sessionData.saleMode == 4) {
                    totalPrice = totalPrice.add(sdkProduct.getBuyPrice().multiply(product.getQty()));
                } else if (RamState.sessionData.saleMode == 9) {
                    if (RamState.hasCashierAuth(SdkCashierAuth.AUTHID_SHOW_PRODUCT_BUYPRICE)) {
                        //看进货价
                        totalPrice = totalPrice.add(sdkProduct.getBuyPrice().multiply(product.getQty()));
                    } else {
                        totalPrice = totalPrice.add(sdkProduct.getSellPrice().multiply(product.getBaseUnitQty()));
                    }
                } else {
                    totalPrice = totalPrice.add(sdkProduct.getBuyPrice().multiply(product.getQty()));
                }


            }

            updateDiscardViews(size, bigDecimal, totalPrice);
        } else {
            // An empty list shows zero lines, zero quantity and zero amount, which also disables
            // the list button.
            BigDecimal zero = BigDecimal.ZERO;
            updateDiscardViews(0, zero, zero);
        }
    }

    /**
     * Downloads the upgrade package into the APK directory under the edition number and shows a
     * progress dialog that closes itself at 100 percent.
     */
    private void startUpgradeDownload(SdkUpgrade sdkUpgrade) {
        apkDownloader.startDownload(sdkUpgrade.getUrl(),
                String.valueOf(sdkUpgrade.getEdition()),
                DeviceUtil.getApkDirectory() + sdkUpgrade.getEdition(),
                DeviceUtil.getApkDirectory());
        final UpdateProgressDialog upgradeDlg = UpdateProgressDialog.newInstance();
        upgradeDlg.showFromActivity(MainActivity.this.activeInstance);
        apkDownloader.setProgressListener(new ApkDownloader.ProgressListener() {
            @Override
            public void onProgress(int downloadedSize, int totalSize) {
                // The product is taken as a long so large sizes do not overflow int before the
                // division; for example 3,000,000 of 12,000,000 bytes gives 300,000,000 /
                // 12,000,000 = 25.
                long percent = downloadedSize * 100L / totalSize;
                Logger.printChunked("下载进度>>>>>" + percent + "%");
                upgradeDlg.updateProgress((int) percent);
                if (percent == 100) {
                    upgradeDlg.dismissAllowingStateLoss();
                }
            }
        });
    }

    /**
     * Opens the ad screen after idleTimeoutMs without interaction. Each run either launches the
     * ad, when the idle time has reached the timeout less 500 ms, or posts itself again for the
     * remaining time; the chain ends when the screen is inactive or the ad opens, and onResume
     * starts it again.
     */
    private void scheduleAdAutoLaunch(int delayMs) {
        operaLl.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isActive) {
                    return;
                }

                long current = System.currentTimeMillis();
                // The 500 ms margin lets a run that fires slightly early still count. Example:
                // timeout 60000 ms and last action 40000 ms ago gives a new post in 20000 ms.
                if (current - lastActionTime > idleTimeoutMs - 500) {
                    Intent intent = new Intent(MainActivity.this, HysADActivity.class);
                    startActivity(intent);
                } else {
                    int delay = (int) (idleTimeoutMs - (current - lastActionTime));
                    scheduleAdAutoLaunch(delay);
                }
            }
        }, delayMs);
    }

    /**
     * Counts cached web orders whose state is neither 4 nor 3 and updates the takeout banner on
     * the UI thread, since the timer task calls this from its own thread.
     */
    private void refreshTakeoutNotify() {
        String selection = "state!=? and state!=?";
        String[] selectionArgs = {"4", "3"};
        final int webOrderCnt = OrderCache.getInstance().countByWhere(selection, selectionArgs);
        Logger.error("chl", "webOrderCnt >>> " + webOrderCnt);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With pending orders, the banner shows only if takeout notification is enabled,
                // is hidden in the wholesale industry, and replaces the kitchen banner;
                // MessageUpdateEvent is posted whenever the count is positive, even with the
                // banner off.
                if (webOrderCnt > 0) {
                    if (SettingsStore.isTakeoutNotifyEnabled()) {
                        takeoutNtfMsgTv.setText(getString(R.string.takeout_notify, webOrderCnt));
                        takeoutNtfLl.setVisibility(RamState.isWholesaleIndustry() ? View.GONE : View.VISIBLE);
                        ntfLl.setVisibility(View.GONE);
                    } else {
                        takeoutNtfLl.setVisibility(View.GONE);
                    }
                    BusProvider.getInstance().post(new MessageUpdateEvent());
                } else {
                    takeoutNtfLl.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Stops and releases the pool and clears the load count; afterwards checkSyncAndPlaySound
     * skips playback because the pool is null, until prepareSyncSound builds a new one.
     */
    private void stopCheckSyncSound() {
        Logger.printChunked("stopCheckSyncSound");
        if (soundPool != null) {
            soundPool.stop(pendingCount);
            soundPool.stop(bindStep);
            soundPool.release();
            soundPool = null;
        }
        loadedSoundCount = 0;
    }

    /**
     * Reloads base data after two minutes (120000 ms) without interaction. Each run either
     * reloads, when the idle time has reached two minutes less 500 ms, or posts itself again for
     * the rest; for example 90 s idle gives a new check in 30 s.
     */
    private void scheduleIdleSync(int delayMs) {
        operaLl.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isActive) {
                    return;
                }

                long current = System.currentTimeMillis();
                long idleMs = 2000 * 60;
                if (current - lastActionTime > idleMs - 500) {
                    //闲置2分钟后，刷新一次基础资料
                    flushSync();
                } else {
                    int delay = (int) (idleMs - (current - lastActionTime));
                    scheduleIdleSync(delay);
                }
            }
        }, delayMs);
    }

    // Plays the sync sound and, if enabled, the web order sound once both sounds are loaded.
    private void checkSyncAndPlaySound() {
        // Refreshes the stored web-order count first so the counts read below are current.
        WebOrderCounter.updateWebOrderCount();
        int msgWebOrderCount = RamState.valririoMessageData.getMsgWebOrderCount();
        Logger.error("chl", "timerTask run + web count " + msgWebOrderCount);
        int msgFlowSyncCount = RamState.valririoMessageData.getMsgFlowSyncCount();
        Logger.error("chl", "timerTask run + flow  count " + msgFlowSyncCount);
        int selfServiceOrderCount = RamState.valririoMessageData.getmMsgSelfServiceOrderCount();
        // The dingdong plays only for pending flow-sync items and only when the pool exists and
        // both samples have loaded; the play time is recorded for the throttle in playSyncSound.
        if (msgFlowSyncCount > 0) {
            SoundPool pool = this.soundPool;
            if (pool != null && loadedSoundCount == 2) {
                pool.play(pendingCount, 1.0F, 1.0F, 0, 0, 1.0F);
                Logger.printChunked("checkSyncTask play");
                lastCheckTime = System.currentTimeMillis();
            }
        }
        if (msgWebOrderCount > 0 || selfServiceOrderCount > 0) {
            if (!SettingsStore.isOrderSoundEnabled()) {
                return;
            }
            // Leave time for the sync sound to finish first.
            if (msgFlowSyncCount > 0) {
                // SystemClock.sleep blocks the calling thread for these 3 seconds.
                SystemClock.sleep(3000L);
            }
            SoundPool pool = this.soundPool;
            if (pool != null && loadedSoundCount == 2) {
                pool.play(bindStep, 1.0F, 1.0F, 0, 0, 1.0F);
                lastOrderPlayTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Selects the first real category: when option 0 is the combo pseudo-category (uid -998) it
     * clicks index 1 if the adapter has more than one row, otherwise index 0. With no categories
     * at all it attaches an empty check adapter on the current cursor so the list does not keep
     * the previous mode's adapter.
     */
    private void selectDefaultCategory() {
        if (RamState.categoryOptions.size() > 0) {
            if (RamState.categoryOptions.get(0).getSdkCategory().getUid() == -998L) {
                if (categoryAdapter.getCount() > 1) {
                    ctgLs.performItemClick(null, 1, 0L);
                }
            } else {
                ctgLs.performItemClick(null, 0, 0L);
            }
        } else {
            checkProductAdapter = new CheckProductCursorAdapter(this, productCursor, false);
            checkProductAdapter.setProductImageListener(categoryListener);
            productLs.setAdapter(checkProductAdapter);
        }
    }

    /**
     * Shows the update toast and reloads categories on the UI thread, so posted runnables and
     * timer callbacks can call it.
     */
    private void flushSync() {
        Logger.printChunked("syncFlusher");
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToastRes(R.string.main_update_warning);
                refreshCategories();
            }
        });
    }

    /**
     * Runs the back step of the active mode, then decides where to go. A false from onBack (the
     * selling mode with products in the cart) stops here; selling and quick-checkout modes open
     * the menu, check mode reopens the category picker, and zero-check, discard and flow modes do
     * nothing more because their onBack already showed an exit dialog.
     */
    private void advanceState() {
        if (!currentHandler.onBack()) {
            return;
        }

        if (currentHandler == defaultHandler) {
            ActivityNavigator.openMenu(this);
        } else if (currentHandler == categoryMode) {
            ActivityNavigator.startIntentRequest21(this, new Intent(this, ChooseProductCategoryActivity.class));
        } else if (currentHandler == checkZeroMode || currentHandler == checkoutMode) {
            // 已在顶层。

        } else if (currentHandler == checkoutState) {
            ActivityNavigator.openMenu(this);
        } else if (currentHandler == flowOutState || currentHandler == checkoutHandler) {
            // Nothing to do in these modes.

        } else {
            // Refund and hang-add modes fall through to here and return to selling mode; onExit is
            // not called for them.
            currentHandler = defaultHandler;
            currentHandler.onEnter();
        }
    }

    /**
     * Asks the server for the newest edition for this account. The parameters are signed with the
     * account password, and clientType becomes "ANDROID_PHONE_POS_NEWWHOLESALE".
     */
    private void checkLatestVersion() {
        Map<String, Object> params = new HashMap<>(3);
        params.put("account", RamState.account.getAccount());
        params.put("clientType", "ANDROID_PHONE_POS_" + "newWholesale".toUpperCase());

        String serverSign = CryptoUtil.sign(JsonHelper.getGson().toJson(params), RamState.account.getPassword());


        RequestHelper.postRequestWithKey(ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/version/queryLatestUserUpdateVersion"),
                MainActivity.this,
                params,
                SdkUpgrade.class,
                null,
                serverSign,
                new ResponseListener() {
                    @Override
                    public void error(ApiRespondData response) {
                        showToastText(MainActivity.this.getString(R.string.query_new_version_error));
                    }

                    @Override
                    public void success(ApiRespondData response) {
                        if (response.isSuccess()) {
                            final SdkUpgrade sdkUpgrade = (SdkUpgrade) response.getResult();
                            if (sdkUpgrade != null) {
                                // An update applies only when its edition is above the installed
                                // version code and its expiry string sorts after the current
                                // date-time string; that string comparison works as a date
                                // comparison only when both use the same zero-padded format.
                                if (sdkUpgrade.getEdition() > DeviceUtil.getVersionCode()
                                        && sdkUpgrade.getExpiredDateTime().compareTo(DeviceUtil.getDateTimeStr()) > 0) {
                                    apkDownloader = new ApkDownloader("cn.valririo.www.android_phone_pos.newWholesale");
                                    // Quiet updates on Wi-Fi download at once and set
                                    // isFlowInShown so the install is confirmed later; off Wi-Fi
                                    // the user is asked first.
                                    if (sdkUpgrade.getQuiet() != null
                                            && sdkUpgrade.getQuiet() == 1) {
                                        //标识静默更新
                                        //先判断当前环境是否是WIFI
                                        if (DeviceUtil.isWifiConnected(activeInstance)) {
                                            //直接进行更新即可
                                            isFlowInShown = true;
                                            apkDownloader.startDownload(sdkUpgrade.getUrl(),
                                                    String.valueOf(sdkUpgrade.getEdition()),
                                                    DeviceUtil.getApkDirectory() + sdkUpgrade.getEdition(),
                                                    DeviceUtil.getApkDirectory());
                                        } else {
                                            //提示使用WIFI更新
                                            final WarningDialog2 dialog = WarningDialog2.newInstance(getString(R.string.title_new_vsesion),
                                                    getString(R.string.tips_no_wifi_update));
                                            dialog.setOkText(getString(R.string.update_now));
                                            dialog.showFromActivity(activeInstance);
                                            dialog.setListener(new BaseDialogFragment.DialogListener() {
                                                @Override
                                                public void onResult(Intent data) {
                                                    startUpgradeDownload(sdkUpgrade);
                                                }

                                                @Override
                                                public void onOpened() {
                                                }

                                                @Override
                                                public void onCancelled() {
                                                }
                                            });
                                        }
                                    } else {
                                        // Without release notes from the server, a default text
                                        // naming the APK directory is shown.
                                        String news = sdkUpgrade.getNews();
                                        if (TextUtils.isEmpty(news)) {
                                            news = MainActivity.this.getString(R.string.app_upgrade, DeviceUtil.getApkDirectory());
                                        }

                                        final WarningDialog2 dialog = WarningDialog2.newInstance(getString(R.string.title_new_vsesion),
                                                news);
                                        dialog.setOkText(getString(R.string.update_now));
                                        dialog.showFromActivity(activeInstance);
                                        dialog.setListener(new BaseDialogFragment.DialogListener() {
                                            @Override
                                            public void onResult(Intent data) {
                                                startUpgradeDownload(sdkUpgrade);
                                            }

                                            @Override
                                            public void onOpened() {
                                            }

                                            @Override
                                            public void onCancelled() {
                                            }
                                        });


                                    }

                                } else {
                                    Logger.printChunked("已经是最新版本了");
                                }
                            } else {
                                Logger.printChunked("云端未配置该账号UserUpdateVersion或该更新已过期");
                            }
                        } else {
                            showToastText(MainActivity.this.getString(R.string.query_new_version_error));
                        }

                    }
                });
    }

    /**
     * Shared by requests 15 and 176.
     */
    private void handleResultCode(int resultCode) {
        // 1 and RESULT_OK both end by clicking leftIv unless the mode is 1. 998 triggers the
        // right title click, and any other code refreshes the customer.
        if (resultCode != 1 && resultCode != RESULT_OK) {
            if (resultCode == 998) {
                onTitleRightClick(rightIv);
            } else {
                refreshCustomer();
            }
        } else {
            if (resultCode == 1) {
                // Code 1 resets the cart-cleared flag and the shown totals without clearing the
                // sale, keeping the customer icon highlighted; RESULT_OK clears the whole sale.
                RamState.sessionData.setCartCleared(false);
                onCheckoutResult(false);
            } else {
                restartSale();
            }
            // In any mode other than selling, the left title button is clicked to leave that mode.
            if (RamState.sessionData.saleMode != 1) {
                leftIv.performClick();
            }
        }
    }

    /**
     * Highlights the customer icon exactly when the current sale has a customer.
     */
    private void updateRightIconSelected() {
        if (RamState.sessionData.saleData.customer != null) {
            rightIv.setSelected(true);
        } else {
            rightIv.setSelected(false);
        }
    }

    /**
     * Clears saved check counts in one of three ways. In zero-check mode it deletes the rows with
     * plan and participant -1; for a single category it deletes that category's plain rows; for
     * -999 it deletes every plain row, drops the checkHistory table and clears its DAO.
     */
    private void deleteCheckHistory(long categoryUid) {
        CategoryCheckCounter.getInstance();
        if (currentHandler == checkZeroMode) {
            CategoryCheckCounter.getInstance().deleteWhere("planUid=-1 AND participantUid=-1", new String[0]);
        } else if (categoryUid != -999L) {

            CategoryCheckCounter.getInstance().deleteWhere("syncUid=? AND planUid ISNULL AND participantUid ISNULL",
                    new String[]{"" + categoryUid});

            // Only the first history entry for the category is looked at; a state of 1 there means
            // the category was already finished, so no new history row is written.
            boolean find = false;
            for (SdkProductCheckHistory history : RamState.productCheckHistories) {
                if (history.getCategoryUid() == categoryUid) {
                    if (history.getState() == 1) {
                        find = true;
                    }
                    break;
                }
            }

            if (!find) {
                // Otherwise a new history row for the category is inserted and any equal entry is
                // removed from the in-memory list.
                SdkProductCheckHistory checkHistory = new SdkProductCheckHistory();
                checkHistory.setCategoryUid(categoryUid);
                CheckHistoryDao.getInstance().insert(checkHistory);
                RamState.productCheckHistories.remove(checkHistory);
            }

        } else {
            CategoryCheckCounter.getInstance().deleteWhere("planUid ISNULL AND participantUid ISNULL", new String[0]);
            DatabaseHelper.getDatabase().execSQL("DROP TABLE IF EXISTS checkHistory");
            CheckHistoryDao.getInstance().deleteAll();
        }
    }

    /**
     * Fills the discard and flow summary bar; type is the number of distinct lines and enables the
     * list button only when positive.
     */
    private void updateDiscardViews(int type, BigDecimal discardQuantity, BigDecimal discardAmount) {
        if (type > 0) {
            discardListBtn.setEnabled(true);
        } else {
            discardListBtn.setEnabled(false);
        }

        String discardAmountStr = "";

        // Discard mode (7) shows the amount only to a cashier with the buy-price right, otherwise
        // "***"; flow-out (4) needs the out-price right, otherwise "**"; flow-in (9) always shows
        // the amount, labelled as buy amount or as sell amount depending on the buy-price right.
        // Any other mode leaves the amount text empty.
        if (RamState.sessionData.saleMode == 7) {
            if (RamState.cashierData.getLoginCashier().hasAuth(SdkCashierAuth.AUTHID_SHOW_PRODUCT_BUYPRICE)) {
                discardAmountStr = getString(R.string.discard_text, NumberUtils.formatDefault(discardAmount), getString(R.string.discard_amount));
            } else {
                discardAmountStr = "***";
            }
        } else if (RamState.sessionData.saleMode == 4) {
            if (RamState.hasCashierAuth(SdkCashierAuth.AUTHID_SHOW_OUT_PRICE)) {
                discardAmountStr = getString(R.string.discard_text, NumberUtils.formatDefault(discardAmount), getString(R.string.flow_out_amount));
            } else {
                discardAmountStr = getString(R.string.discard_text, "**", getString(R.string.flow_out_amount));
            }

        } else if (RamState.sessionData.saleMode == 9) {
            if (RamState.hasCashierAuth(SdkCashierAuth.AUTHID_SHOW_PRODUCT_BUYPRICE)) {
                //看进货价
                discardAmountStr = getString(R.string.discard_text, NumberUtils.formatDefault(discardAmount), getString(R.string.flow_in_amount));
            } else {
                discardAmountStr = getString(R.string.discard_text, NumberUtils.formatDefault(discardAmount), getString(R.string.flow_sell_amount));
            }
        }
        String discardTypeQuantityStr = getString(R.string.discard_text, type + "", getString(R.string.cnt_kuan));
        String discardQuantityStr = getString(R.string.discard_text, NumberUtils.formatDefault(discardQuantity), getString(R.string.cnt_jian));
        // The texts are built from a resource format and rendered through Html.fromHtml.
        discardTypeQuantityTv.setText(Html.fromHtml(discardTypeQuantityStr));
        discardQuantityTv.setText(Html.fromHtml(discardQuantityStr));
        discardAmountTv.setText(Html.fromHtml(discardAmountStr));
    }
    private MenuItemListener specialProductListener;
    private ProductImageListener productItemListener;
    private ProductImageListener checkItemListener;
    private ComboItemListener mainProductListener;
    private ChineseFoodMainView chineseFoodHelper;
    private long lastRefreshTime;
    private LoadingDialog loadingDialog;
    private SdkCategoryOption selectCategoryOption;
    /**
     * Idle interval in milliseconds for the ad screen, set in updateRefreshInterval.
     */
    private int refreshInterval = 0;
    /**
     * Id of the last stock row received; the next stock page request starts after it.
     */
    private int requestIndex = 0;
    ProductStockDao auxTable = ProductStockDao.getInstance();
    ProductDao productDao = ProductDao.getInstance();

    /**
     * Adds a tapped product. Outside selling, refund and hang-add (modes 1, 2, 6) the mode's
     * addProduct handles it directly; in those three modes products sharing the barcode are looked
     * up first, so a barcode with several products opens a picker instead of adding.
     */
    private void clickAddProduct(long productUid, ImageView startIv, ImageView endIv) {
        // ignore clicks that follow each other too quickly
        if (System.currentTimeMillis() - lastClickTime < 30L) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        SdkProduct sdkProduct = productDao.findByUid(productUid);
        if (sdkProduct == null) {
            System.out.println("clickAddProduct product not found: " + productUid);
            showToastRes(R.string.product_not_found);
            return;
        }
        String firstPartBarcode = sdkProduct.getFirstPartBarcode();
        Product product = new Product(sdkProduct, RamState.getQuantityStep(sdkProduct));
        product.setShowBarcode(firstPartBarcode);
        int saleMode = RamState.sessionData.saleMode;
        if (saleMode != 1 && saleMode != 6 && saleMode != 2) {
            currentHandler.addProduct(product);
        } else {
            int searchType;
            Cursor cursor;
            // A product with attribute5 is searched by that value (search type 5); otherwise a
            // first-part barcode containing "-" uses type 1 and one without uses type 4, so
            // "1234-" searches as type 1 and "1234" as type 4.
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
            if (cursor != null) {
                // More than one match opens the picker; weighed products with the scale on are
                // marked target 1 so the picked product goes to the detail screen for a weight.
                if (cursor.getCount() > 1) {
                    // several products share the barcode: let the user pick one
                    Intent intent = new Intent(this, PopProductSelectActivity.class);
                    intent.putExtra("preBarcode", firstPartBarcode);
                    intent.putExtra("attribute5", sdkProduct.getAttribute5());
                    intent.putExtra("searchType", searchType);
                    if (sdkProduct.isWeighting() && AppSettings.scaleEnabled) {
                        intent.putExtra("target", 1);
                    }
                    ActivityNavigator.launchProductSelectIfAllowed(this, intent);
                } else if (cursor.getCount() == 1) {
                    // A single weighed product with the scale on goes to the detail screen for its
                    // weight; any other single match is added straight away. With no match nothing
                    // is added, and the cursor is closed in every case.
                    if (sdkProduct.isWeighting() && AppSettings.scaleEnabled) {
                        Intent intent = new Intent();
                        intent.setClass(this, ProductDetailActivity.class);
                        intent.putExtra("product", product);
                        ActivityNavigator.startIntentRequest9(this, intent);
                    } else {
                        currentHandler.addProduct(product);
                    }
                    // The fly-to-cart animation runs only in screen mode 4 and not for products
                    // whose tags need a second selection.
                    if (AppSettings.screenMode == 4 && !product.tagHas2Select()) {
                        CartAnimationUtil.startAddToCartAnimation(startIv, endIv, this, rlMain, carIv);
                    }
                }
                cursor.close();
            }
        }
    }

    /**
     * Rebuilds funProducts from saved check rows, using each row's updated stock as the quantity
     * and keeping its unit; checkProductAdapter must already exist.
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
     * Recomputes the sale after the customer changes: the recalculation flag is set and the
     * discount follows the customer.
     */
    private void refreshCustomer() {
        SaleState saleData = RamState.sessionData.saleData;
        saleData.needRecalculate = true;

        if (saleData.customer != null) {
            rightIv.setSelected(true);
            // Offers any points-exchange products in the cart before the discount is applied.
            checkExProductConfirm();

            SdkCustomerCategory sdkCustomerCategory = RamState.sessionData.saleData.customer.getSdkCustomerCategory();
            // A customer in a real category (uid not 0) takes the category's discount, otherwise
            // the customer's own; with no customer the value is 0. The minimumAmount field
            // receives this discount.
            if (sdkCustomerCategory != null && sdkCustomerCategory.getUid() != 0L) {
                RamState.sessionData.saleData.minimumAmount = sdkCustomerCategory.getDiscount();
            } else {
                SaleState currentSaleData = RamState.sessionData.saleData;
                currentSaleData.minimumAmount = currentSaleData.customer.getDiscount();
            }
        } else {
            rightIv.setSelected(false);
            RamState.sessionData.saleData.minimumAmount = BigDecimal.ZERO;
        }

        RamState.sessionData.recalculateDiscount();
    }

    /**
     * Leaves zero check for selling. deleteCheckHistory runs while currentHandler is still the
     * zero-check mode, so it takes the zero-check branch and removes only rows with plan and
     * participant -1; moving it after the handler switch would take the -999 branch instead.
     */
    private void exitCheckZero() {
        deleteCheckHistory(-999L);
        SellingManager sessionData = RamState.sessionData;
        sessionData.saleMode = 1;
        sessionData.stockCheckEnabled = false;
        sessionData.funProducts.clear();
        RamState.sessionData.clearSelling(true);
        categoryAdapter = new CategoryAdapter(this);
        ctgLs.setAdapter(categoryAdapter);
        currentHandler = defaultHandler;
        currentHandler.onEnter();
    }

    private void showCheckZeroExitDialog() {
        BaseDialogFragment dialog = WarningDialog2.newInstanceByMsgRes(R.string.check_zero_exit);
        dialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onResult(Intent intent) {
                exitCheckZero();
            }

            @Override
            public void onCancelled() {}

            @Override
            public void onOpened() {}
        });
        dialog.showFromActivity(this);
    }

    /**
     * Leaves discard mode; the long-click listener DiscardMode installed is removed so long
     * presses do nothing in selling.
     */
    private void exitDiscard() {
        SellingManager sessionData = RamState.sessionData;
        sessionData.saleMode = 1;
        sessionData.funProducts.clear();
        discardBottomLl.setVisibility(View.GONE);
        RamState.sessionData.clearSelling(true);
        categoryAdapter = new CategoryAdapter(this);
        ctgLs.setAdapter(categoryAdapter);
        productLs.setOnItemLongClickListener(null);
        currentHandler = defaultHandler;
        currentHandler.onEnter();
    }

    /**
     * Leaves either flow mode; the previous mode is read before it is overwritten so the flow-out
     * discount map is dropped only when leaving flow-out (4).
     */
    private void exitFlow() {
        scannerIv.setVisibility(View.GONE);
        discardBottomLl.setVisibility(View.GONE);
        SellingManager sessionData = RamState.sessionData;
        int previousMode = sessionData.saleMode;
        sessionData.saleMode = 1;
        sessionData.funProducts.clear();
        RamState.sessionData.clearSelling(true);
        categoryAdapter = new CategoryAdapter(this);
        ctgLs.setAdapter(categoryAdapter);
        if (previousMode == 4) {
            RamState.productDiscounts = null;
        }
        currentHandler = defaultHandler;
        currentHandler.onEnter();
    }

    /**
     * The exit message depends on the mode and on whether any lines were entered; for any mode
     * other than 4 or 9 the message is empty.
     */
    private void showFlowExitDialog() {
        SellingManager sessionData = RamState.sessionData;
        int saleMode = sessionData.saleMode;
        BaseDialogFragment dialog = WarningDialog2.newInstanceByMsg(saleMode == 4
                ? getString(sessionData.funProducts.size() > 0 ? R.string.flow_out_exit2
                : R.string.flow_out_exit)
                : saleMode == 9
                ? getString(sessionData.funProducts.size() > 0 ? R.string.flow_in_exit2
                : R.string.flow_in_exit) : "");
        dialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onResult(Intent intent) {
                exitFlow();
            }

            @Override
            public void onCancelled() {}

            @Override
            public void onOpened() {}
        });
        dialog.showFromActivity(this);
    }

    private void updateRefreshInterval() {
        // interval in milliseconds for the stored refresh option
        switch (SettingsStore.getIntervalIndex()) {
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
        idleTimeoutMs = refreshInterval;
    }

    /**
     * Shows the products of the category at this position. Two pseudo-categories short-circuit:
     * uid -998 lists combo groups and uid -997 lists pass products, neither from a cursor.
     */
    private void loadCategory(int position) {
        selectedCategory = selectCategoryOption = RamState.categoryOptions.get(position);
        if (selectCategoryOption.getSdkCategory().getUid() == -998L) {
            baseAdapter = new ComboGroupAdapter(this, RamState.sessionData.comboGroups, specialProductListener);
            productLs.setAdapter(baseAdapter);
            return;
        }
        if (selectCategoryOption.getSdkCategory().getUid() == -997L) {
            baseListAdapter = new MainProductAdapter(this, RamState.sessionData.passProducts, mainProductListener);
            productLs.setAdapter(baseListAdapter);
            return;
        }
        // The old adapter is detached and its cursor closed before the new cursor is queried.
        clearProductList();
        loadProductCursor();
        int saleMode = RamState.sessionData.saleMode;
        // The adapter follows saleMode: 3 check, 7 discard, 4, 5 and 9 flow, and any other mode
        // the selling adapter, which is a grid in screen mode 4 and a list otherwise.
        if (saleMode == 3) {
            checkProductAdapter = new CheckProductCursorAdapter(this, productCursor, false);
            checkProductAdapter.setItemListener(checkItemListener);
            productLs.setAdapter(checkProductAdapter);
        } else if (saleMode == 7) {
            discardProductAdapter = new DiscardProductCursorAdapter(this, productCursor, false);
            discardProductAdapter.setItemListener(productItemListener);
            productLs.setAdapter(discardProductAdapter);
        } else if (saleMode != 4 && saleMode != 5 && saleMode != 9) {
            if (AppSettings.screenMode == 4) {
                hysAdapter = new ProductCursorAdapter(this, productCursor, false);
                hysAdapter.setProductListener(productItemListener);
                productGv.setAdapter(hysAdapter);
                productGv.setVisibility(View.VISIBLE);
                productLs.setVisibility(View.GONE);
            } else {
                cursorAdapter = new MainProductCursorAdapter(this, productCursor, false);
                cursorAdapter.setListener(productItemListener);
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
     * Builds the uid list from the selected category, adding child uids when its parentUid is not
     * 0, and queries products for the mode.
     */
    private void loadProductCursor() {
        List<Long> categoryUids = new ArrayList<>();
        categoryUids.add(Long.valueOf(selectCategoryOption.getSdkCategory().getUid()));
        if (selectCategoryOption.getSdkCategory().getParentUid() != 0L) {
            categoryUids.addAll(productDao.getChildCategoryUids(categoryUids.get(0).longValue()));
        }
        int saleMode = RamState.sessionData.saleMode;
        // Modes 1, 2 and 6 use the plain product query. Mode 3 queries check products with null
        // plan and participant in check mode and with -1 and -1 in zero check; every other mode
        // uses the flow query.
        if (saleMode != 1 && saleMode != 2) {
            if (saleMode == 3) {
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
     * Looks for saved check rows for the category (uid -999 or 0 means all categories) and, if any
     * exist, asks whether to continue them or start over. The dialog cannot be dismissed by back
     * or outside touch, so one of the two buttons must be chosen.
     */
    private void getLastCheck(long categoryUid) {
        Logger.debug("getLastCheck categoryUid = " + categoryUid);
        CategoryCheckCounter historyTable = CategoryCheckCounter.getInstance();
        List<SdkProductCK> lastChecks;
        if (categoryUid != -999L && categoryUid != 0L) {
            lastChecks = historyTable.query("syncUid=? AND planUid ISNULL AND participantUid ISNULL", new String[]{"" + categoryUid});
        } else {
            lastChecks = historyTable.query("planUid ISNULL AND participantUid ISNULL", null);
        }
        Logger.debug("getLastCheck funPLUs = " + RamState.sessionData.funProducts);
        if (lastChecks.size() > 0) {
            WarningDialog2 dialog = WarningDialog2.newInstanceByMsgRes(R.string.has_check_history);
            dialog.setCancelable(false);
            dialog.setConfirmText(getString(R.string.continue_last_check));
            dialog.setBackCancelable(false);
            dialog.setCloseVisible(false);
            dialog.setCancelText(getString(R.string.reset_last_check));
            dialog.setListener(new BaseDialogFragment.DialogListener() {
                @Override
                public void onOpened() {
                }

                @Override
                public void onResult(Intent intent) {
                    // Continuing loads the saved rows into funProducts.
                    refreshCheckedProducts(lastChecks);
                }

                // Resetting (the cancel button) also reloads the cursor into checkProductAdapter,
                // which must already exist.
                @Override
                public void onCancelled() {
                    deleteCheckHistory(categoryUid);
                    loadProductCursor();
                    checkProductAdapter.changeCursor(productCursor);
                    categoryAdapter.notifyDataSetChanged();
                }
            });
            dialog.showFromActivity(this);
        }
    }

    /**
     * Requests the next page of stock after requestIndex and registers the tag with "update-stock"
     * added, which onHttpRespond matches to continue paging.
     */
    private void requestUpdateStock() {
        StockTakingApi.queryProductStock(tag, requestIndex);
        String requestTag = tag + "update-stock";
        addRequestTag(requestTag);
        Logger.debug("onHttpRespond 00 data = " + requestTag);
    }

    /**
     * Without a customer the search screen opens; with one, the customer detail screen opens with
     * that customer.
     */
    private void openCustomer() {
        if (RamState.sessionData.saleData.customer == null) {
            ActivityNavigator.openCustomerSearch(this);
        } else {
            Intent intent = new Intent(this, CustomerDetailActivityNew.class);
            intent.putExtra("sdkCustomer", RamState.sessionData.saleData.customer);
            ActivityNavigator.startIntentRequest28(this, intent);
        }
    }

    /**
     * Opens the check dialog with the saved count of the first matching check row as the quantity,
     * or null when nothing has been counted yet.
     */
    private void showProductCheck(Product product, List<SdkProductCK> sdkProductCKS) {
        Intent intent = new Intent(this, PopProductCheckActivity.class);
        if (ListUtils.isNotEmpty(sdkProductCKS)) {
            product.setQty(sdkProductCKS.get(0).getUpdateStock());
        } else {
            product.setQty(null);
        }
        intent.putExtra("product", product);
        ActivityNavigator.startIntentRequest22(this, intent);
    }

    final void handleInputEvent(InputEvent event) {
        ActivityNavigator.openPresetProductSelect(this, event.getData());
    }

    /**
     * Logs the cashier out, using the blind-handover right to pick how, then opens the login
     * screen with from=1 and closes this one.
     */
    private void logout() {
        CashierHandover.logoutCashier(RamState.cashierData.getLoginCashier().hasAuth(SdkCashierAuth.AUTHID_BLIND_HANDOVER));
        Intent intent = new Intent(this, CashierLoginActivity.class);
        intent.putExtra("from", 1);
        startActivity(intent);
        finish();
        RamState.cashierLoggedIn = false;
    }

    /**
     * A ViewStub can be inflated only once, so callers create the helper only while
     * chineseFoodHelper is null.
     */
    private void inflateChineseFood() {
        View view = ((ViewStub) findViewById(R.id.vs)).inflate();
        chineseFoodHelper = new ChineseFoodMainView(this, view);
        chineseFoodHelper.init();
    }

    /**
     * Must run after initListeners and before onCreate picks the starting mode.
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

    /**
     * Creates the list callbacks; they read adapters and fields at call time, so they may be built
     * before those adapters exist.
     */
    private void initListeners() {
        flowHelper = new MenuItemListener() {

            @Override
            public void onItemClick(int position) {

            }

            // A long press on a combo row removes that combo from the cart.
            @Override
            public void onItemLongClick(int position) {
                deleteComboGroup(position);
            }

            @Override
            public void bindImages(int position, ImageView addIv, ImageView removeIv) {
                // The add action opens the combo picker only while combo groups exist and the
                // combo pseudo-category is the selected one.
                if (RamState.sessionData.comboGroups.size() > 0 && selectedCategory == RamState.categoryOptions.get(0)) {
                    onComboItemClick(position);
                }
            }

            // Removes the first group product that has no main product and whose group uid matches
            // the combo rule's uid, then stops.
            private void deleteComboGroup(int groupPosition) {
                SdkPromotionComboGroup comboGroup = RamState.sessionData.comboGroups.get(groupPosition);
                int len = RamState.sessionData.groupProducts.size();
                for (int i = 0; i < len; i++) {
                    GroupProduct groupProduct = RamState.sessionData.groupProducts.get(i);
                    if (groupProduct.getMainProduct() != null) {
                        continue;
                    }

                    Long groupUid = groupProduct.getGroupUid();
                    if (groupUid != null && groupUid == comboGroup.getSdkPromotionRule().getUid()) {
                        RamState.sessionData.deleteGroup(i, true);
                        return;
                    }
                }
            }
        };

        categoryListener = new ProductImageListener() {
            @Override
            public void onSelect(long uid) {
                // The remove action subtracts one of the product from the cart.
                selectProductByUid(uid);
            }

            @Override
            public void bindImages(long id, ImageView addIv, ImageView removeIv) {
                // The add action goes through clickAddProduct with the two images for the cart
                // animation.
                clickAddProduct(id, addIv, removeIv);
            }

            @Override
            public void onImageClick(long productUid) {
                ProductDao productDao = ProductDao.getInstance();
                SdkProduct queryProduct = productDao.queryProductByUid(productUid);
                if (queryProduct == null) {
                    showToastText(getString(R.string.product_not_exist));
                    return;
                }

                String barcode = queryProduct.getFirstPartBarcode();
                Product product = new Product(queryProduct, RamState.getQuantityStep(queryProduct));
                product.setShowBarcode(barcode);

                // A barcode containing "-" can be shared by several products, so it is searched
                // first: no match shows a toast, several open the picker with target 1, and one
                // opens the detail screen in modes 1, 2 and 6 or the check dialog in mode 3.
                if (barcode.contains("-")) {
                    Cursor productCursor = productDao.queryCategoryProductCursor(barcode, 1, RamState.sessionData.saleMode);
                    if (productCursor != null) {
                        if (productCursor.getCount() == 0) {
                            showToastText(getString(R.string.product_not_exist));
                        } else if (productCursor.getCount() > 1) {
                            Intent intent = new Intent(MainActivity.this, PopProductSelectActivity.class);
                            intent.putExtra("preBarcode", barcode);
                            intent.putExtra("searchType", 1);
                            intent.putExtra("target", 1);
                            ActivityNavigator.launchProductSelectIfAllowed(MainActivity.this, intent);
                        } else {
                            switch (RamState.sessionData.saleMode) {
                                case 1:
                                case 2:
                                case 6:
                                    Intent intent = new Intent();
                                    intent.setClass(MainActivity.this, ProductDetailActivity.class);
                                    intent.putExtra("product", product);
                                    ActivityNavigator.startIntentRequest9(MainActivity.this, intent);
                                    break;
                                case 3:
                                    List<SdkProductCK> sdkProductCKs = CategoryCheckCounter.getInstance().queryCheckProducts("syncUid=? AND uid=? AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) ",
                                            new String[]{queryProduct.getSdkCategory().getUid() + "", queryProduct.getUid() + ""});
                                    showProductCheck(product, sdkProductCKs);
                                    break;
                                default:
                                    break;
                            }
                        }

                        productCursor.close();
                    }
                } else {
                    // Otherwise the cart line for this uid, if any, is found so the detail screen
                    // starts from its quantity; position -1 tells the request-9 result that the
                    // product is new.
                    int barcodeIndex = -1;
                    long lineCount = RamState.sessionData.saleData.products.size();
                    for (int i = 0; i < lineCount; i++) {
                        if (RamState.sessionData.saleData.products.get(i).getSdkProduct().getUid() == productUid) {
                            barcodeIndex = i;
                            product.setQty(RamState.sessionData.saleData.products.get(i).getQty());
                            break;
                        }
                    }

                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, ProductDetailActivity.class);
                    intent.putExtra("product", product);
                    intent.putExtra("position", barcodeIndex);
                    ActivityNavigator.startIntentRequest9(MainActivity.this, intent);
                }
            }

            @Override
            public void onRemove(long id) {

            }
        };

        addProductListener = new ProductImageListener() {
            @Override
            public void onSelect(long id) {

            }

            @Override
            public void bindImages(long id, ImageView addIv, ImageView removeIv) {

            }

            @Override
            public void onRemove(long id) {

            }

            // Image tap in check mode: case products open the case screen; others open the check
            // dialog with the saved count.
            @Override
            public void onImageClick(long productUid) {
                if (System.currentTimeMillis() - lastClickTime < 30) {
                    return;
                }

                lastClickTime = System.currentTimeMillis();

                SdkProduct sdkProduct = cacheHelper.queryProductByUid(productUid);
                if (sdkProduct == null) {
                    System.out.println("clickAddProduct product not found: " + productUid);
                    showToastRes(R.string.product_not_found);
                    return;
                }

                String barcode = sdkProduct.getFirstPartBarcode();
                Product product = new Product(sdkProduct, RamState.getQuantityStep(sdkProduct));
                product.setShowBarcode(barcode);
                if (sdkProduct.getIsCaseProduct() == 1) {
                    ActivityNavigator.openIsCaseProduct(MainActivity.this, product);
                    return;
                }

                List<SdkProductCK> sdkProductCKs = CategoryCheckCounter.getInstance().
                        queryCheckProducts("syncUid=? AND uid=? AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) ", new String[]{sdkProduct.getSdkCategory().getUid() + "", sdkProduct.getUid() + ""});
                showProductCheck(product, sdkProductCKs);
            }
        };

        // Callbacks for the pass-product list; each reads the product at the given position of
        // passProducts.
        bulkCallback = new MenuItemListener() {
            @Override
            public void onItemClick(int position) {
                Product product = RamState.sessionData.passProducts.get(position);
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, ProductDetailActivity.class);
                intent.putExtra("product", product);
                ActivityNavigator.startIntentRequest9(MainActivity.this, intent);
            }

            @Override
            public void onItemLongClick(int position) {
                // Fast repeated taps are ignored before the product is subtracted from the cart.
                if (DeviceUtil.isFastClick()) {
                    return;
                }

                Product product = RamState.sessionData.passProducts.get(position);
                RamState.sessionData.subtractProduct(product.getSdkProduct());
            }

            @Override
            public void bindImages(int position, ImageView addIv, ImageView removeIv) {
                if (DeviceUtil.isFastClick()) {
                    return;
                }

                // Adding goes through the active mode, which checks stock in selling.
                Product product = RamState.sessionData.passProducts.get(position);
                currentHandler.onProductClick(product);
            }
        };

        // The list adapters take these listeners under the names below: the combo list uses the
        // combo menu listener, the pass-product list the pass-product callbacks, and the cursor
        // lists the product listeners.
        specialProductListener = flowHelper;
        productItemListener = categoryListener;
        checkItemListener = addProductListener;
        // Adapts the combo-item callbacks of the pass-product adapter to bulkCallback: subtract,
        // add and count taps map to long click, add and click.
        mainProductListener = new ComboItemListener() {
            @Override
            public void onSubtract(int position) {
                bulkCallback.onItemLongClick(position);
            }

            @Override
            public void onAdd(int position, ImageView productIv, ImageView detailIv) {
                bulkCallback.bindImages(position, productIv, detailIv);
            }

            @Override
            public void onCountClick(int position) {
                bulkCallback.onItemClick(position);
            }
        };
    }

    /**
     * The adapter is detached before the cursor is closed so the list never reads a closed cursor;
     * the cursor is only closed if still open.
     */
    private void clearProductList() {
        productLs.setAdapter(null);
        if (productCursor != null && !productCursor.isClosed()) {
            productCursor.close();
            productCursor = null;
        }
    }

    /**
     * Counts the category's plain check rows; with none the history is cleared, otherwise the user
     * is asked whether to continue them.
     */
    private void loadCategoryProducts(long categoryUid) {
        long count = DatabaseHelper.countRows("product_check", "syncUid=? AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) ", new String[]{categoryUid + ""});
        if (count == 0) {
            deleteCheckHistory(categoryUid);
        } else {
            getLastCheck(categoryUid);
        }
    }

    /**
     * Runs on the UI thread after the stock download; stamping lastId stops CheckZeroMode from
     * downloading again on its next entry, since it only downloads while lastId is 0.
     */
    private void onStockSynced() {
        runOnUiThread(new Runnable() {
            public void run() {
                selectDefaultCategory();
                if (isActive) {
                    dismissLoading();
                }

                showToastRes(R.string.get_stock_ok);
                StockTakingApi.lastId = System.currentTimeMillis();
            }
        });
    }

    /**
     * For -999 every top-level category and each of its children is processed, so a prompt can
     * appear for each category that has saved rows.
     */
    private void loadProductsForCategory(long categoryUid) {
        if (categoryUid == -999) {
            for (SdkCategoryOption categoryOption : RamState.categoryOptions) {
                long uid = categoryOption.getSdkCategory().getUid();
                loadCategoryProducts(uid);
                List<SdkCategoryOption> options = RamState.categoryOptionMap.get(uid);
                if (ListUtils.isNotEmpty(options)) {
                    for (SdkCategoryOption childOption : options) {
                        loadCategoryProducts(childOption.getSdkCategory().getUid());
                    }
                }
            }

        } else {
            loadCategoryProducts(categoryUid);
        }
    }

    /**
     * The value goes to setVisibility; callers pass View.VISIBLE (0) or View.GONE (8).
     */
    private void notifyChineseFoodItem(int position) {
        if (chineseFoodHelper != null) {
            chineseFoodHelper.setVisibility(position);
        }
    }

    /**
     * Builds the horizontal category bar of the quick-checkout layout; its adapter works through
     * ctgLs.
     */
    private void initTitleBar() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        hysTitleBarRv.setLayoutManager(manager);

        TitleCategoryAdapter adapter = new TitleCategoryAdapter(this, ctgLs);
        hysTitleBarRv.setAdapter(adapter);
    }

    /**
     * Loads a category chosen from the subcategory popup. Uid 0 clicks the first category instead;
     * otherwise the adapter is chosen like loadCategory, except that the grid is used when
     * ticketFunction is 4 and the pseudo-categories are not handled.
     */
    private void switchCategory(SdkCategoryOption category) {
        if (category.getCategoryUid() == 0) {
            SdkCategoryOption option = RamState.categoryOptions.get(0);
            ctgLs.performItemClick(null, 0, 0);
        } else {
            selectedCategory = selectCategoryOption = category;
            clearProductList();
            loadProductCursor();

            switch (RamState.sessionData.saleMode) {
                case 3:
                    checkProductAdapter = new CheckProductCursorAdapter(this, productCursor, false);
                    checkProductAdapter.setProductListener(addProductListener);
                    productLs.setAdapter(checkProductAdapter);
                    break;
                case 7:
                    discardProductAdapter = new DiscardProductCursorAdapter(this, productCursor, false);
                    discardProductAdapter.setProductListener(categoryListener);
                    productLs.setAdapter(discardProductAdapter);
                    break;
                default:
                    if (RamState.sessionData.saleMode == 4 || RamState.sessionData.saleMode == 5 || RamState.sessionData.saleMode == 9) {
                        flowProductAdapter = new FlowProductCursorAdapter(this, productCursor, false);
                        flowProductAdapter.setProductListener(categoryListener);
                        productLs.setAdapter(flowProductAdapter);
                    } else {
                        if (AppSettings.ticketFunction == 4) {
                            hysAdapter = new ProductCursorAdapter(this, productCursor, false);
                            hysAdapter.setProductListener(categoryListener);
                            productGv.setAdapter(hysAdapter);

                            productGv.setVisibility(View.VISIBLE);
                            productLs.setVisibility(View.GONE);
                        } else {
                            cursorAdapter = new MainProductCursorAdapter(this, productCursor, false);
                            cursorAdapter.setListener(categoryListener);
                            productLs.setAdapter(cursorAdapter);
                            productGv.setVisibility(View.GONE);
                            productLs.setVisibility(View.VISIBLE);
                        }
                    }

                    break;
            }
        }
    }

    /**
     * Asks before installing the downloaded package; only the confirm button installs.
     */
    private void showInstallAppDialog() {
        BaseDialogFragment warningDialog = WarningDialog2.newInstance(getString(R.string.hint_apk_install_now), ViewUtil.getString2(R.string.message_install_app_hint));
        warningDialog.showFromActivity(activeInstance);
        warningDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onOpened() {
            }

            @Override
            public void onResult(Intent data) {
                apkDownloader.installApk();
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    /**
     * A reply without a network error shows the server's messages; a network error goes to the
     * shared handler while active, or a short toast otherwise.
     */
    private void handleRequestError(ApiRespondData respondData) {
        if (respondData.getVolleyError() == null) {
            showToastText(respondData.getAllErrorMessage());
        } else {
            if (isActive) {
                NetworkErrorHandler.getInstance().handleNetError(this);
            } else {
                showToastRes(R.string.net_error_warning);
            }
        }
    }


    /**
     * 检查是否有使用积分兑换的商品
     *
     * @return 若有返回true，否则返回false
     */
    public boolean checkExProductConfirm() {
        // Only acts while pointMode is 0 (not decided yet). The first eligible product shows the
        // dialog and the method returns at once; each dialog button sets pointMode to 1 or -1 and
        // calls this again, which then finds no undecided state and returns false. Opening the
        // dialog already sets -1, so only the confirm button turns exchange on.
        for (Product p : RamState.sessionData.saleData.products) {
            SdkProduct sdkProduct = p.getSdkProduct();
            if (RamState.sessionData.saleData.pointMode == 0 && RamState.sessionData.canUsePointsExchange(sdkProduct)) {
                final BaseDialogFragment dialog = WarningDialog2.newInstanceByTitleMsgRes(R.string.warning, R.string.confirm_use_ex_product);
                dialog.setListener(new BaseDialogFragment.DialogListener() {

                    @Override
                    public void onOpened() {
                        RamState.sessionData.saleData.pointMode = -1;
                        RamState.sessionData.delayRecalculateDiscount();
                        checkExProductConfirm();
                    }

                    @Override
                    public void onResult(Intent data) {
                        RamState.sessionData.saleData.pointMode = 1;
                        RamState.sessionData.delayRecalculateDiscount();
                        checkExProductConfirm();
                    }

                    @Override
                    public void onCancelled() {
                        RamState.sessionData.saleData.pointMode = -1;
                        RamState.sessionData.delayRecalculateDiscount();
                        checkExProductConfirm();
                    }
                });
                dialog.showFromActivity(MainActivity.this);

                return true;
            }
        }

        return false;
    }

    /**
     * Cancels the task and the timer; applySyncInterval creates a new Timer because a cancelled
     * one cannot be reused.
     */
    public void stopSyncTask() {
        Logger.printChunked("stopCheckSyncTask");
        if (refreshTask != null) {
            refreshTask.cancel();
        }

        if (syncTimer != null) {
            syncTimer.cancel();
        }
    }

    /**
     * Removes one unit of the product whose minus button was tapped. The barcode prefix runs up to
     * and including the first "-", so "1001-2" gives "1001-", and cart lines whose barcode
     * contains the prefix or that hold the same product are collected.
     */
    public void selectProductByUid(long uid) {
        if (DeviceUtil.isFastClick()) {
            return;
        }

        SdkProduct sdkProduct = RamState.sessionData.findSdkProductByUid(uid);
        if (sdkProduct == null) {
            showToastRes(R.string.product_has_changed);
        } else {
            String barcode = sdkProduct.getBarcode();
            int i = barcode.indexOf("-");
            if (i > -1) {
                barcode = barcode.substring(0, i + 1);
            }

            ArrayList<Product> products = new ArrayList<>(4);
            for (Product p : RamState.sessionData.saleData.products) {
                if (p.getSdkProduct().getBarcode().contains(barcode) || sdkProduct.equals(p.getSdkProduct())) {
                    products.add(p);
                }
            }

            // One matching line is reduced directly; several are stored in pendingProducts and the
            // picker opens, whose choice comes back as request 170; no matching line does nothing.
            if (products.size() == 1) {
                RamState.sessionData.subtractProduct(products.get(0).getSdkProduct());
            } else if (products.size() > 1) {
                RamState.sessionData.saleData.pendingProducts = products;
                ActivityNavigator.openPresetProductSelect(this, barcode);
            }
        }
    }

    /**
     * Resets the shown totals after a sale ends or is cleared; clear decides whether the customer
     * icon goes off. Clicking the first category reloads the list, and in wholesale the menu opens
     * unless hang-add or refund is active.
     */
    protected void onCheckoutResult(boolean clear) {
        rightIv.setSelected(!clear);
        amountTv.setText("0.00");
        qtyAmountTv.setText(AppConstants.currencySymbol + "0.00");
        qtyTv.setVisibility(View.GONE);
        quickAmountTv.setText("0.00");
        quickQtyTv.setVisibility(View.GONE);
        carRl.setSelected(false);
        categoryAdapter.notifyDataSetChanged();

        if (RamState.categoryOptions.size() > 0) {
            ctgLs.performItemClick(null, 0, 0);
        }
        if (RamState.isWholesaleIndustry()) {
            if (currentHandler != hangAddMode && currentHandler != cashierMode) {
                ActivityNavigator.openMenu(this);
            }
        }
    }

    //初始化定时器
    public void applySyncInterval() {
        // Only a change of the stored timer type reschedules. Types 1 to 5 give 1, 2, 3, 5 and 10
        // minutes, so type 4 gives 300000 ms; 0 sets -1 and no timer is scheduled; an unknown type
        // keeps the previous period.
        int checkSynTimerType = SettingsStore.getCheckSyncTimerType();
        if (checkSynTimerType == lastSyncMode) {
            return;
        }
        lastSyncMode = checkSynTimerType;
        switch (checkSynTimerType) {
            case 1:
                idleTimeout = 1 * 60 * 1000;
                break;
            case 2:
                idleTimeout = 2 * 60 * 1000;
                break;
            case 3:
                idleTimeout = 3 * 60 * 1000;
                break;
            case 4:
                idleTimeout = 5 * 60 * 1000;
                break;
            case 5:
                idleTimeout = 10 * 60 * 1000;
                break;
            case 0:
                idleTimeout = -1;
                break;
            default:
                break;
        }

        if (idleTimeout != -1) {
            stopSyncTask();

            // The daemon timer first runs after 1 s, then every idleTimeout ms, and refreshes the
            // takeout banner only when ticketFunction is 0, or 4 without cloud print.
            syncTimer = new Timer("check-sync", true);
            refreshTask = new TimerTask() {
                public void run() {
                    int type = AppSettings.ticketFunction;
                    if (type == 0 ||
                            (type == 4 && !AppSettings.cloudPrintEnabled)) {
                        MainActivity.this.refreshTakeoutNotify();
                    }
                }
            };
            syncTimer.schedule(refreshTask, 1000, idleTimeout);
        }
    }

    /**
     * A cashier with the detailed-handover right goes to the handover screen, one with the blind
     * right to the blind screen, and anyone else is asked to confirm a direct handover.
     */
    public void goToHandover(SdkCashier cashier) {
        Logger.printChunked("go2Handover");
        if (cashier.hasAuth(SdkCashierAuth.AUTHID_HANDOVER_DEATIL))
            ActivityNavigator.openHandover(this);
        else if (cashier.hasAuth(SdkCashierAuth.AUTHID_BLIND_HANDOVER)) {
            ActivityNavigator.openBlindHandover(this);
        } else {
            WarningDialog2 warningDialog = WarningDialog2.newInstanceByMsgRes(R.string.handover_warning);
            warningDialog.setListener(new BaseDialogFragment.DialogListener() {
                @Override
                public void onOpened() {

                }

                @Override
                public void onCancelled() {

                }

                @Override
                public void onResult(Intent data) {

                    // The handover request is tagged so onLoadingEvent can recognise its result
                    // and log out.
                    String tag = logTag + "handover";
                    addRequestTag(tag);

                    commHelper = LoadingDialog.newInstance(tag, ViewUtil.getString2(R.string.handover_ing));
                    commHelper.showFromActivity(MainActivity.this);

                    CashierHandover.handover(MainActivity.this, null, tag);
                }
            });
            warningDialog.showFromActivity(this);
        }
    }

    @Override
    public void onHangCompleted() {
        // Clears the sale after a hang order, then leaves any mode other than selling through the
        // left title button.
        restartSale();
        if (RamState.sessionData.saleMode != 1) {
            leftIv.performClick();
        }
    }

    /**
     * Starts a new sale: clears the selling data (the customer too) and resets the totals shown.
     */
    private void restartSale() {
        RamState.sessionData.clearSelling(true);
        onCheckoutResult(true);
    }

    /** Empties the cart but keeps the customer, and resets the totals shown. */
    private void clearShoppingCar() {
        RamState.sessionData.clearSellingNoCustomer();
        onCheckoutResult(RamState.sessionData.saleData.customer == null);
    }

    /** Goes to checkout (with the cashier's front-desk auth check) when the cart has lines. */
    private void checkoutIfNotEmpty() {
        if (ListUtils.isNotEmpty(RamState.sessionData.saleData.productList)) {
            ActivityNavigator.checkCashierAuthThenCheckout(this);
        } else {
            showToastRes(R.string.car_empty);
        }
    }

    /** Leaves the current mode for category check mode. */
    private void resetToCategoryMode() {
        currentHandler.onExit();
        currentHandler = categoryMode;
        currentHandler.onEnter();
    }

    /** Enables or disables the checkout button (e.g. again once the customer is set). */
    @Override
    protected void setCheckoutEnabled(boolean enabled) {
        llCheckoutBtn.setEnabled(enabled);
    }

    /**
     * Reloads categories on the UI thread after a data change; an open subcategory popup is closed
     * first because it holds the old options.
     */
    public void refreshCategories() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

                RamState.sessionData.loadCategory();
                categoryAdapter = new CategoryAdapter(MainActivity.this);
                // In check mode zero check keeps going on the new categories, while plain check is
                // left; in label-print mode (8) the mode is always left. These two paths only act
                // while the screen is active, and then the new adapter is attached only in the
                // zero-check case.
                if (RamState.sessionData.saleMode == 3) {
                    if (isActive) {
                        if (RamState.sessionData.stockCheckEnabled) {
                            showToastRes(R.string.check_zero_ctg_or_product_is_updated);
                            ctgLs.setAdapter(categoryAdapter);
                            selectDefaultCategory();
                        } else {
                            showToastRes(R.string.check_ctg_or_product_is_updated);
                            MainActivity.this.onTitleLeftClick(null);
                        }
                    }
                } else if (RamState.sessionData.saleMode == 8) {
                    if (isActive) {
                        showToastRes(RamState.sessionData.stockCheckEnabled ? R.string.check_zero_ctg_or_product_is_updated :
                                R.string.check_ctg_or_product_is_updated);
                        MainActivity.this.onTitleLeftClick(null);
                    }
                } else {
                    ctgLs.setAdapter(categoryAdapter);
                    if (categoryAdapter.getCount() > 0) {
                        ctgLs.performItemClick(null, 0, 0);
                    }
                    initTitleBar();
                }
            }
        });
    }

    /**
     * 处理挂单结果
     */
    public void handleHangReceipts() {
        if (RamState.sessionData.hangReceipts == null
                || RamState.sessionData.hangReceipts.size() == 0) {
            return;
        }

        showLoadingRes(R.string.handle_hang_order);

        Logger.printChunked("XXXXXX handleHangReceipts");

        RamState.sessionData.sellingLocked = true;

        List<Product> tmpProducts = new ArrayList<>();
        List<SdkRestaurantTable> tmpTables = new ArrayList<>();
        boolean customerNoDiffFlag = false;
        SdkCustomer sdkCustomer = null;
        BigDecimal amount = BigDecimal.ZERO;
        String hangDatetime = null;
        BigDecimal totalDiscount = BigDecimal.ZERO;
        int level = 0;

        // Combo groups start empty and are filled again from the receipts' expected promotions.
        RamState.sessionData.saleData.comboGroups = new ArrayList<>(8);

        for (HangReceipt receipt : RamState.sessionData.hangReceipts) {

            //商品
            List<Product> receiptProducts = receipt.getProducts();
            for (Product product : receiptProducts) {
                // dueAmount becomes the total quantity of all receipts' products; for example
                // receipts with 2 and 3 items give 5.
                amount = amount.add(product.getQty());
            }
            tmpProducts.addAll(receiptProducts);

            //餐桌
            if (receipt.getSdkRestaurantTables() != null) {
                tmpTables.addAll(receipt.getSdkRestaurantTables());
            }

            //sdkCustomer
            if (!customerNoDiffFlag && receipt.getSdkCustomer() != null & customerNoDiffFlag == false) {
                if (sdkCustomer == null) {
                    sdkCustomer = receipt.getSdkCustomer();
                    if (hangDatetime == null) {
                        hangDatetime = receipt.getDatetime();
                    }
                } else {
                    if (!sdkCustomer.equals(receipt.getSdkCustomer())) {
                        sdkCustomer = null;
                        customerNoDiffFlag = true;
                        hangDatetime = null;
                    } else {
                        // For a shared customer the latest hang time wins, comparing the date-time
                        // strings.
                        if (hangDatetime.compareTo(receipt.getDatetime()) < 0) {
                            hangDatetime = receipt.getDatetime();
                        }
                    }
                }
            }

            // type receives the sum of the receipts' counts and totalDiscount the sum of their
            // amounts.
            level += receipt.getCnt();

            //总金额
            totalDiscount = totalDiscount.add(receipt.getAmount());

            HangOrderManager.addExpectPromotions(receipt);

            //处理挂单中的指导员
            SdkGuider hangGuider = receipt.getSdkGuider();
            // The last receipt with a guider sets the sale's guider.
            if (hangGuider != null) {
                RamState.sessionData.saleData.guider = hangGuider;
            }
        }


        // One receipt with one table uses that table's number, one without tables uses its mark
        // number, and one receipt with several tables or several receipts uses a fixed label.
        if (RamState.sessionData.hangReceipts.size() == 1) {
            if (ListUtils.isNotEmpty(tmpTables)) {
                if (tmpTables.size() == 1) {
                    RamState.sessionData.saleData.salesMode = tmpTables.get(0).getNumber();
                } else {
                    //并
                    RamState.sessionData.saleData.salesMode = "\u5e76\u684c";
                }
            } else {
                RamState.sessionData.saleData.salesMode = RamState.sessionData.hangReceipts.get(0).getMarkNO();
            }
        } else if (RamState.sessionData.hangReceipts.size() > 1) {
            RamState.sessionData.saleData.salesMode = "\u5e76\u684c";
        }

        RamState.sessionData.saleData.dueAmount = amount;
        RamState.sessionData.saleData.totalDiscount = totalDiscount;

        RamState.sessionData.saleData.products.clear();
        RamState.sessionData.saleData.products.addAll(tmpProducts);
        RamState.sessionData.saleData.productList.clear();
        RamState.sessionData.saleData.productList.addAll(tmpProducts);

        if (sdkCustomer != null) {
            RamState.sessionData.saleData.customer = sdkCustomer;
        }
        RamState.sessionData.saleData.type = level;

        RamState.sessionData.saleData.restaurantTables = tmpTables;

        // The customer display is only updated when the customer was hung within the last three
        // hours (10800 s); for example a receipt hung 2 hours ago is shown, one hung 4 hours ago
        // is not.
        if (sdkCustomer != null && hangDatetime != null) {
            long hangTime = DateUtil.parseDateTime(hangDatetime).getTime() / 1000;
            long currentTime = System.currentTimeMillis() / 1000;

            if ((currentTime - hangTime) <= 3 * 60 * 60) {
                ClientDisplayEvent clientDisplayEvent = new ClientDisplayEvent(1);
                CDCustomer cdCustomer = new CDCustomer();
                cdCustomer.setId(sdkCustomer.getUid());
                cdCustomer.setName(sdkCustomer.getName());
                cdCustomer.setMoney(sdkCustomer.getMoney());
                cdCustomer.setPoint(sdkCustomer.getPoint());
                cdCustomer.setNumber(sdkCustomer.getNumber());
                cdCustomer.setPhotoPath(sdkCustomer.getPhotoPath());

                if (sdkCustomer.getSdkCustomerCategory() != null) {
                    cdCustomer.setCustomerCategoryName(sdkCustomer.getSdkCustomerCategory().getName());
                }

                clientDisplayEvent.setCDCustomer(cdCustomer);
                BusProvider.getInstance().post(clientDisplayEvent);

                ClientDisplaySocketClient.offerClientDisplayEvent(clientDisplayEvent);
            }
        }

        RamState.sessionData.delayRecalculateDiscount();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is recorded before normal dispatch, which still decides whether it is
        // consumed.
        TouchTracker.getInstance().record(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Set before a scanned product is processed so AddOneProductListener shows one "+1" toast and
     * clears the flag.
     */
    boolean pendingAddOne = false;

    private class AddOneProductListener extends WeightingHandler {

        @Override
        public void processProduct(Product product) {
            super.processProduct(product);
            if (pendingAddOne) {
                MainActivity.this.showToastText(product.getSdkProduct().getName() + " +1");
                pendingAddOne = false;
            }
        }
    }

    /**
     * Handles a scale or plain barcode in sale modes and returns true when it was handled. A
     * single match is built with the barcode's weight and quantity and sent to the mode; several
     * matches open the picker and keep categoryCallback for the request-8 result.
     */
    public boolean searchByBarcode(String barcode) {
        if (SellingManager.isSaleMode()) {
            categoryCallback = ScaleBarcodeParser.parseBarcode(barcode, this);

            if (categoryCallback != null && categoryCallback.cursor != null) {

                if (categoryCallback.cursor.getCount() == 1) {
                    pendingAddOne = true;
                    categoryCallback.cursor.moveToFirst();
                    SdkProduct sdkProduct = ProductDao.getInstance().cursorToSdkProduct(categoryCallback.cursor);
                    categoryCallback.cursor.close();

                    Product product = ProductFactory.createProduct(sdkProduct, categoryCallback.weight,
                            categoryCallback.quantity);
                    categoryCallback = null;

                    // A product that cannot be built from the barcode makes the method return
                    // false, so the caller can try other handling.
                    if (product == null) {
                        return false;
                    } else {
                        currentHandler.onProductClick(product);
                    }
                } else {
                    pendingAddOne = true;

                    Intent intent = new Intent(this, PopProductSelectActivity.class);
                    intent.putExtra("preBarcode", categoryCallback.realBarcode);
                    intent.putExtra("searchType", 1);
                    ActivityNavigator.launchProductSelectIfAllowed(this, intent);
                    categoryCallback.cursor.close();
                }

                return true;
            }
        }

        return false;
    }

    /**
     * On first focus (not after a restore) the first category is selected, or a single-button
     * warning appears when there are no categories.
     */
    @Override
    protected boolean onFirstFocus() {
        super.onFirstFocus();
        if (fromSavedState) {
            return false;
        }
        if (categoryAdapter.getCount() > 0) {
            ctgLs.performItemClick(null, 0, 0);
        } else {
            WarningDialog2 warningDialog = WarningDialog2.newInstanceByMsgRes(R.string.product_empty_hint);
            warningDialog.setSingleButtonMode(true);
            warningDialog.showFromActivity(this);
        }

        return true;
    }


    /**
     * Combos are refused in check, flow-in, flow-out and discard modes with a toast; otherwise the
     * combos of the group are loaded and the picker opens with the group's price range.
     */
    public void onComboItemClick(int position) {
        Logger.printChunked("comboItemClickListener position = " + position);
        int saleMode = RamState.sessionData.saleMode;
        Logger.printChunked("RamStatic.sellingMrg = " + RamState.sessionData);
        Logger.printChunked("RamStatic.sellingMrg.showComboGroups = " + RamState.sessionData.comboGroups);
        if (RamState.sessionData.comboGroups.size() > 0) {
            if (saleMode == 3) {
                showToastRes(RamState.sessionData.stockCheckEnabled ? R.string.combo_can_not_check_zero : R.string.combo_can_not_check);
            } else if (saleMode == 9) {
                showToastRes(R.string.combo_can_not_flow_in);
            } else if (saleMode == 4) {
                showToastRes(R.string.combo_can_not_flow_out);
            } else if (saleMode == 7) {
                showToastRes(R.string.combo_can_not_discard);
            } else {
                // Returns without a message when checkManagerCannotSell reports true.
                if (RamState.sessionData.checkManagerCannotSell()) {
                    return;
                }
                SdkPromotionComboGroup sdkPromotionComboGroup = RamState.sessionData.comboGroups.get(position);
                List sdkPromotionCombos = PromotionComboDao.getInstance().query("promotionComboGroupUid=?", new String[]{"" + sdkPromotionComboGroup.getUid()});
                Logger.printChunked("combos.size = " + sdkPromotionCombos.size());
                if (sdkPromotionCombos.size() == 0) {
                    showToastRes(R.string.combo_product_not_exist);
                } else {
                    RamState.sessionData.saleData.promotionCombos = sdkPromotionCombos;
                    ActivityNavigator.openComboSelect(this, sdkPromotionComboGroup.getComboName(), sdkPromotionCombos, sdkPromotionComboGroup.getComboPrice(), sdkPromotionComboGroup.getComboPriceMax(), -1);
                }
            }
        }
    }

    public void playDingdongSound() {
        playSyncSound(pendingCount);
    }

    /**
     * Plays a sample only when ticketFunction is 0, or 4 without cloud print, and at most once per
     * 3000 ms for each sample. Example: played at t=10000, a call at 12000 is skipped and one at
     * 13500 plays.
     */
    public void playSyncSound(int soundId) {
        int ticketFunction = AppSettings.ticketFunction;
        if (ticketFunction == 0 ||
                (ticketFunction == 4 && !AppSettings.cloudPrintEnabled)) {
            long timeMillis = System.currentTimeMillis();
            Logger.printChunked("playSyncTaskCurrent notifyIntervalTime = " + idleTimeout);
            Logger.printChunked("playSyncTaskCurrent timeMillis = " + timeMillis);
            if (soundId == pendingCount) {
                Logger.printChunked("playSyncTaskCurrent lastPlayTime = " + lastCheckTime);
                if (lastCheckTime == 0 || timeMillis - lastCheckTime > 3000) {
                    soundPool.play(soundId, 1, 1, 0, 0, 1);
                    lastCheckTime = timeMillis;
                }
            } else if (soundId == bindStep) {
                // The new-order sample also needs the order-sound setting.
                if (!SettingsStore.isOrderSoundEnabled()) {
                    return;
                }
                Logger.printChunked("playSyncTaskCurrent lastOrderPlayTime = " + lastOrderPlayTime);
                if (lastOrderPlayTime == 0 || timeMillis - lastOrderPlayTime > 3000) {
                    soundPool.play(soundId, 1, 1, 0, 0, 1);
                    lastOrderPlayTime = timeMillis;
                }

            }
        }
    }

    /**
     * Creates a pool for up to three streams on the notification stream and loads both samples;
     * the listener counts each completion.
     */
    public void prepareSyncSound() {
        Logger.printChunked("prepareCheckSyncSound");
        soundPool = new SoundPool(3, AudioManager.STREAM_NOTIFICATION, 0);
        pendingCount = soundPool.load(this, R.raw.dingdong, 0);
        bindStep = soundPool.load(this, R.raw.new_order, 0);
        Logger.printChunked("prepareCheckSyncSound soundIdDingdong = " + pendingCount);
        Logger.printChunked("prepareCheckSyncSound soundIdNewOrder = " + bindStep);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                Logger.printConcatenated("soundPool onLoadComplete sampleId = ", sampleId, ", status = ", status);
                loadedSoundCount++;
            }
        });
    }

    private DefaultMode standardMode;
    private CheckMode customMode;
    private FunHysMode customSubMode;
    private CheckZeroMode extraMode;
    private DiscardMode specialMode;
    /**
     * Set when request 194 returns OK; onResume turns it into fragmentResetPending.
     */
    private boolean isPaused = false;
    private ProductInputHandler inputHandler;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // In platform mode the embedded view is shown again and gets every result first.
        if (RamState.isPlatformMode()) {
            notifyChineseFoodItem(0);
            if (chineseFoodHelper != null) chineseFoodHelper.onActivityResult(requestCode, resultCode, data);
        }

        Logger.printChunked("requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);
        // Request 8 is the product picker. Check and label-print modes (3 and 8) take the product
        // with quantity 1; selling first applies a pending scale barcode, then target 0 hands the
        // product to the mode and any other target opens the detail screen.
        if (requestCode == 8) {
            if (resultCode == Activity.RESULT_OK) {
                SdkProduct sdkProduct = (SdkProduct) data.getSerializableExtra("chooseProduct");
                int saleMode = RamState.sessionData.saleMode;
                if (saleMode == 3 || saleMode == 8) {
                    Product product = new Product(sdkProduct, BigDecimal.ONE);
                    currentHandler.onProductSelected(product);
                } else {
                    Product product = new Product(sdkProduct, RamState.getQuantityStep(sdkProduct));
                    if (categoryCallback != null) {
                        SdkProduct innerProduct = product.getSdkProduct();
                        Product prd = ProductFactory.createProduct(innerProduct,
                                categoryCallback.weight, categoryCallback.quantity);
                        categoryCallback = null;
                        if (prd != null) {
                            cartManager.process(prd);
                        }
                        return;
                    }

                    int target = data.getIntExtra("target", 0);
                    if (target == 0) {
                        currentHandler.onProductSelected(product);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(this, ProductDetailActivity.class);
                        intent.putExtra("product", product);
                        ActivityNavigator.startIntentRequest9(this, intent);
                    }
                }
            }

        } else if (requestCode == 7) {    // 获取菜单项
            if (resultCode == Activity.RESULT_OK) {
                // Request 7 returns the menu choice; a negative value means nothing was chosen.
                // The embedded view is hidden while the chosen screen opens.
                int menu = data.getIntExtra("menu", -1);
                if (menu > -1) {
                    notifyChineseFoodItem(8);

                    switch (menu) {
                        case 0:
                            goToHandover(RamState.cashierData.getLoginCashier());
                            break;
                        // Mode changes (2 refund, 7 zero check, 11 discard, 9 flow out, 8 flow in)
                        // call onExit on the old mode before switching.
                        case 2:
                            currentHandler.onExit();
                            currentHandler = cashierMode;
                            currentHandler.onEnter();
                            break;
                        case 18:
                            ActivityNavigator.openLabelPrintMain(MainActivity.this);
                            break;
                        case 19:
                            ActivityNavigator.openOrderGoods(MainActivity.this);
                            break;
                        case 5:
                            ActivityNavigator.openProductAdd(MainActivity.this, null);
                            break;
                        // Stock-check data opens directly with the right, or after another cashier
                        // authorises.
                        case 6:
                            if (RamState.hasCashierAuth(SdkCashierAuth.AUTHID_STOCK_CHECK)) {
                                ActivityNavigator.openCheckData(MainActivity.this);
                            } else {
                                final CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(SdkCashierAuth.AUTHID_STOCK_CHECK);
                                cashierAuthDialog.setCallback(new CashierAuthDialog.AuthCallback() {
                                    @Override
                                    public void onCancel() {

                                    }

                                    @Override
                                    public void onAuthSuccess(SdkCashier cashier) {
                                        ActivityNavigator.openCheckData(MainActivity.this);
                                    }
                                });
                                cashierAuthDialog.show(this);
                            }
                            break;
                        case 7:
                            currentHandler.onExit();
                            currentHandler = checkZeroMode;
                            currentHandler.onEnter();
                            break;
                        case 11:
                            currentHandler.onExit();
                            currentHandler = checkoutMode;
                            currentHandler.onEnter();
                            break;
                        case 10:
                            ActivityNavigator.openProduceMain(activeInstance);
                            break;
                        case 9:
                            currentHandler.onExit();
                            currentHandler = flowOutState;
                            currentHandler.onEnter();
                            break;
                        case 8:
                            currentHandler.onExit();
                            currentHandler = checkoutHandler;
                            currentHandler.onEnter();
                            break;
                        // Settings open directly when the cashier's backend authority is 1,
                        // otherwise after authorisation.
                        case 12:
                            if (RamState.cashierData.getLoginCashier().getAuthBackend() == 1) {
                                ActivityNavigator.openSettings(this);
                            } else {
                                final CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(SdkCashierAuth.AUTHID_SYSTEM_SETTING);
                                cashierAuthDialog.setCallback(new CashierAuthDialog.AuthCallback() {
                                    @Override
                                    public void onCancel() {

                                    }

                                    @Override
                                    public void onAuthSuccess(SdkCashier cashier) {
                                        ActivityNavigator.openSettings(MainActivity.this);
                                    }
                                });
                                cashierAuthDialog.show(this);
                            }
                            break;
                        case 22:
                            ActivityNavigator.openCashIncomeExpense(MainActivity.this);
                            break;
                        case 14:
                            ActivityNavigator.openTakeOut(this);
                            break;
                        case 16:
                            Intent intent = new Intent(MainActivity.this, HangTableActivity.class);
                            ActivityNavigator.startIntentRequest47(MainActivity.this, intent);
                            break;
                        case 27:
                            ActivityNavigator.openWholeSaleStockSearch(MainActivity.this);
                            break;
                        case 4:
                            ActivityNavigator.openHistoryOrderList(MainActivity.this);
                            break;
                        case 17:
                            ActivityNavigator.openServing(this);
                            break;
                        case 20:
                            ActivityNavigator.openFlowSupplierSetting(MainActivity.this, 1);
                            break;
                        case 13:
                            ActivityNavigator.openFlowSyncList(MainActivity.this);
                            break;
                        case 25:
                            ActivityNavigator.openBilling(this, false);
                            break;
                        case 15:
                            ActivityNavigator.openWebOrderH5(MainActivity.this, null);
                            break;
                        case 26:
                            ActivityNavigator.openWholesaleOrders(this);
                            break;
                        case 28:
                            ActivityNavigator.openBilling(this, true);
                            break;
                        // Opens the category picker with target 2 under request 10086, whose
                        // result puts the sale back in mode 1.
                        case 29:
                            Intent requestIntent = new Intent(this, ChooseProductCategoryActivity.class);
                            requestIntent.putExtra("target", 2);
                            startActivityForResult(requestIntent, 10086);
                            break;
                    }
                }
            }
        } else if (requestCode == 59) {
            // On return from request 59 the starting mode is chosen again from ticketFunction,
            // calling onExit only when the mode actually changes; serving is hidden for
            // ticketFunction 0 and shown for 1.
            if (resultCode == Activity.RESULT_OK) {
                if (AppSettings.ticketFunction == 4) {
                    if (currentHandler != checkoutState) currentHandler.onExit();
                    currentHandler = checkoutState;
                } else {
                    if (currentHandler != defaultHandler) currentHandler.onExit();
                    currentHandler = defaultHandler;
                }

                currentHandler.onEnter();
                if (AppSettings.ticketFunction == 0) {
                    servingLl.setVisibility(View.GONE);
                } else if (AppSettings.ticketFunction == 1) {
                    servingLl.setVisibility(View.VISIBLE);
                }
            } else if (resultCode == 1) {
                if (syncTimer != null) syncTimer.cancel();
                ManagerApp.initHelper.clear();
                finish();

                Intent intent = new Intent(MainActivity.this, WelcomeActivity.class);
                intent.putExtra("relogin", true);
                startActivity(intent);
            }

        } else if (requestCode == 27) {
            if (resultCode == RESULT_OK) {
                refreshCustomer();
            }
        } else if (requestCode == CustomerDetailActivityNew.Companion.getRequestCode()) {
            if (resultCode == RESULT_OK) {
                refreshCustomer();
            }
        } else if (requestCode == 15) {
            handleResultCode(resultCode);
        } else if (requestCode == 91 && (resultCode == 1 || resultCode == RESULT_OK)) {
            restartSale();
        } else if (requestCode == 1065) {
            // 顾客支付
            if (resultCode == RESULT_OK) {
                showToastRes(R.string.customer_pay_success);
                restartSale();
            } else if (resultCode == RESULT_CANCELED) {
                showToastRes(R.string.pay_fail);
            }
        } else if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                SdkProduct sdkProduct = (SdkProduct) data.getSerializableExtra("sdkProduct");
                BigDecimal currentPrice = (BigDecimal) data.getSerializableExtra("currentPrice");

                Logger.printChunked("XXXXXXXX currentPrice = " + currentPrice);

                BigDecimal oldPrice = sdkProduct.getSellPrice();
                sdkProduct.setSellPrice(currentPrice);

                ProductDao db = ProductDao.getInstance();
                db.updateProduct(sdkProduct, 0);

                SdkCurrentPrice sdkCurrentPrice = new SdkCurrentPrice();
                sdkCurrentPrice.setProductUid(sdkProduct.getUid());
                sdkCurrentPrice.setProductBarcode(sdkProduct.getBarcode());
                sdkCurrentPrice.setOldPrice(oldPrice);
                sdkCurrentPrice.setCurrentPrice(currentPrice);
                RamState.sessionData.currentPrices.add(sdkCurrentPrice);

                Product product = new Product(sdkProduct, BigDecimal.ONE);
                cartManager.process(product);
            }
        } else if (requestCode == 6) {   // 注销
            // Returning from logout: OK opens the login screen; 1 restarts from the welcome screen
            // with relogin; anything else reopens the menu in wholesale.
            if (resultCode == RESULT_OK) {
                // 注销回到主界面，即登录界面
                Intent intent = new Intent(MainActivity.this, CashierLoginActivity.class);
                intent.putExtra("from", 1);
                startActivity(intent);
                finish();
                RamState.cashierLoggedIn = false;
            } else if (resultCode == 1) {
                ManagerApp.initHelper.clear();
                finish();

                Intent intent = new Intent(MainActivity.this, WelcomeActivity.class);
                intent.putExtra("relogin", true);
                startActivity(intent);
            } else if (RamState.isWholesaleIndustry()) {
                ActivityNavigator.openMenu(MainActivity.this);
            }
        } else if (requestCode == 9) {
            if (resultCode == RESULT_OK) {
                // Detail screen result. The cart line is found again by isAllSameProduct rather
                // than by position, since the cart may have changed; a missing line is added, a
                // positive quantity replaces the line, and zero or less removes it.
                int position = data.getIntExtra("position", -1);
                Product product = (Product) data.getSerializableExtra("product");
                if (position != -1) {
                    int pos = -1;
                    for (int i = 0; i < RamState.sessionData.saleData.products.size(); i++) {
                        Product item = RamState.sessionData.saleData.products.get(i);
                        if (item.isAllSameProduct(product)) {
                            pos = i;
                            break;
                        }
                    }

                    if (pos == -1) {
                        // 原来购物车中没有这种商品，那么还是需要添加进来
                        cartManager.process(product);
                    } else {
                        if (product.getQty().compareTo(BigDecimal.ZERO) > 0) {
                            // 修改后的购物车中商品数量大于0，那么会覆盖原项
                            RamState.sessionData.setProductAt(product, pos);
                        } else {
                            RamState.sessionData.removeProductAt(pos);
                        }
                    }
                } else {
                    cartManager.process(product);
                }
            }
        } else if (requestCode == 14 || requestCode == 253) {
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                cartManager.process(product);
            }
        } else if (requestCode == 21) {
            if (resultCode == RESULT_OK) {
                // Category picker result. With target 0 check mode is entered; any other target
                // re-enters the current mode.
                SdkCategoryOption SdkCategoryOption = (SdkCategoryOption) data.getSerializableExtra("category");
                selectedCategoryUid = SdkCategoryOption.getSdkCategory().getUid();
                Logger.printChunked("categoryUid = " + selectedCategoryUid);

                int target = data.getIntExtra("target", 0);
                if (target == 0) {
                    currentHandler = categoryMode;
                }

                currentHandler.onEnter();
                // Uid -999 shows the full category list; any other uid hides the list and shows
                // only that category, titled with its display name, attaching the check adapter
                // only in mode 3.
                if (selectedCategoryUid == -999L) {
                    ctgLl.setVisibility(View.VISIBLE);
                    selectDefaultCategory();
                } else {
                    ctgLl.setVisibility(View.GONE);
                    selectedCategory = selectCategoryOption = SdkCategoryOption;
                    titleTv.setText(SdkCategoryOption.geteShopDisplayName());
                    clearProductList();
                    loadProductCursor();

                    if (RamState.sessionData.saleMode == 3) {
                        checkProductAdapter = new CheckProductCursorAdapter(this, productCursor, false);
                        checkProductAdapter.setListener(addProductListener);
                        productLs.setAdapter(checkProductAdapter);
                    }
                }

                // In check mode the user is asked about saved counts for the chosen category.
                if (currentHandler == categoryMode) {
                    getLastCheck(selectedCategoryUid);
                }
            } else {
                // Cancelling the picker leaves check mode for selling, or reopens the menu in
                // wholesale.
                if (currentHandler == categoryMode) {
                    currentHandler.onExit();
                    currentHandler = defaultHandler;
                    currentHandler.onEnter();
                } else if (RamState.isWholesaleIndustry()) {
                    ActivityNavigator.openMenu(MainActivity.this);
                }
            }
        } else if (requestCode == 22) {
            if (resultCode == RESULT_OK) {
                // Check dialog result. In flow modes (4, 9) the line equal to the product is
                // replaced or added when its quantity is positive and removed otherwise; other
                // modes save it, without stock in zero check.
                final Product product = (Product) data.getSerializableExtra("product");
                SellingManager mgr = RamState.sessionData;
                int mode = mgr.saleMode;
                if (mode == 4 || mode == 9) {
                    BigDecimal qty = product.getQty();
                    int index = mgr.funProducts.indexOf(product);
                    if (qty.compareTo(BigDecimal.ZERO) > 0) {
                        if (index > -1) {
                            mgr.funProducts.set(index, product);
                        } else {
                            mgr.funProducts.add(product);
                        }
                        showToastRes(R.string.flow_out_add_success);
                    } else {
                        if (index > -1) {
                            mgr.funProducts.remove(index);
                        }
                    }

                    onCaculateEvent(null);
                } else {
                    if (currentHandler == checkZeroMode) {
                        mgr.saveFunProductNoStock(product);
                    } else {
                        mgr.saveFunProduct(product);
                    }
                    onCaculateEvent(null);
                }
            }
        } else if (requestCode == 23) {
            // The check list was submitted: saved counts are cleared for all categories or the
            // shown one, then selling resumes.
            if (resultCode == RESULT_OK) {
                if (ctgLl.getVisibility() == View.VISIBLE) {
                    deleteCheckHistory(-999L);
                } else {
                    deleteCheckHistory(selectedCategory.getSdkCategory().getUid());
                }
                currentHandler.onExit();
                currentHandler = defaultHandler;
                currentHandler.onEnter();
            }
        } else if (requestCode == 92) {
            // OK returns to check mode; result 1 clears all saved counts and re-enters the current
            // mode.
            if (resultCode == Activity.RESULT_OK) {
                resetToCategoryMode();
            } else if (resultCode == 1) {
                deleteCheckHistory(-999L);
                currentHandler.onEnter();
            }
        } else if (requestCode == 18 || requestCode == 19) {
            // Result 1 resets the mode; OK carries a product from search. Discard opens the
            // discard screen with any line already entered, selling modes add it, and flow modes
            // open the check dialog.
            if (resultCode == 1) {
                currentHandler.onReset();
            } else if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                SellingManager sellingManager = RamState.sessionData;
                int outerSaleMode = sellingManager.saleMode;
                if (outerSaleMode == 7) {
                    if (product != null) {
                        for (Product tmpProduct : sellingManager.funProducts) {
                            if (tmpProduct.getSdkProduct().equals(product.getSdkProduct())) {
                                product = tmpProduct;
                                break;
                            }
                        }
                        ActivityNavigator.openProductDiscard(MainActivity.this, product);
                    }
                } else if (outerSaleMode != 4 && outerSaleMode != 5 && outerSaleMode != 9) {
                    addProductToCart(product.getSdkProduct());
                } else {
                    // loadFlowOutPrice returns true when it will call back with the price, so the
                    // method returns to avoid opening the dialog twice.
                    if (RamState.sessionData.saleMode == 4
                            && FlowOutPriceHelper.loadFlowOutPrice(this, product, new FlowOutPriceHelper.PriceReadyListener() {
                        @Override
                        public void onPriceReady(Product product) {
                            openProductCheck(product);
                        }
                    }))
                        return;

                    openProductCheck(product);
                }
            }
        } else if (requestCode == 50 || requestCode == 51) {
            // 440 switches to hang-add before restartSale, so onCheckoutResult already sees
            // hangAddMode and does not open the wholesale menu; the hang receipt and its customer
            // are then attached.
            if (resultCode == 440) {
                currentHandler = hangAddMode;
                restartSale();
                RamState.sessionData.currentHangReceipt = (HangReceipt) data.getSerializableExtra("hangTable");
                if (RamState.sessionData.currentHangReceipt.getSdkCustomer() != null) {
                    RamState.sessionData.saleData.customer = RamState.sessionData.currentHangReceipt.getSdkCustomer();
                }
                currentHandler.onEnter();
            } else if (resultCode == 443) {
                restartSale();
            } else if (resultCode == RESULT_CANCELED) {
                restartSale();
            } else if (resultCode == 9875) {
                SdkCustomer sdkCustomer = (SdkCustomer) data.getSerializableExtra("args_customer");
                if (sdkCustomer != null) {
                    RamState.sessionData.saleData.customer = sdkCustomer;
                    refreshCustomer();
                    handleHangReceipts();
                }
            }
        } else if (requestCode == 244) {
            if (resultCode == RESULT_OK) {
                SdkCustomer sdkCustomer = (SdkCustomer) data.getSerializableExtra("args_customer");
                if (sdkCustomer != null) {
                    RamState.sessionData.saleData.customer = sdkCustomer;
                    refreshCustomer();
                    handleHangReceipts();
                }
            }
        } else if (requestCode == 12) {
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                RamState.sessionData.addProduct(product);
            }
        } else if (requestCode == 55) {
            if (resultCode == RESULT_OK) {
                // Shows the count of pending push messages on the serving badge, hiding it at 0.
                int amount = GeTuiPushService.messages.size();
                if (amount == 0) {
                    servingQtyTv.setVisibility(View.GONE);
                } else {
                    servingQtyTv.setText("" + amount);
                    servingQtyTv.setVisibility(View.VISIBLE);
                }
            }
        } else if (requestCode == 84) {
            if (resultCode == RESULT_OK) {
                // Prints labels for the returned product; the label count is the integer part of
                // its quantity, and a PrintEvent with status 0 is posted for the job.
                Product product = (Product) data.getSerializableExtra("product");
                List<Product> products = new ArrayList<>(1);
                products.add(product);
                PrintJob receipt = new ProductLabelReceipt(products, AppSettings.printerCapabilities.clone(), new String(AppSettings.currencySymbol));
                receipt.setHaveToTrace(true);
                BusService.getInstance().addJob(receipt);

                PrintEvent event = new PrintEvent();
                event.setUid(product.getSdkProduct().getUid());
                event.setClazz(ProductLabelReceipt.class);
                event.setQty(product.getQty().intValue());
                event.setIndex(0);
                event.setStatus(0);
                BusProvider.getInstance().post(event);
            }
        } else if (requestCode == 94) {
            if (resultCode == RESULT_OK) {
                // Blind handover with the counted amount, tagged like the normal handover so its
                // result logs out.
                BigDecimal amount = (BigDecimal) data.getSerializableExtra("amount");
                Logger.error("chl", "amount == " + amount);

                String tag = logTag + "handover";
                addRequestTag(tag);
                commHelper = LoadingDialog.newInstance(tag, ViewUtil.getString2(R.string.handover_ing));
                commHelper.show(this);

                CashierHandover.handover(this, String.valueOf(amount), tag);
            }
        } else if (requestCode == 108) {
            if (resultCode == RESULT_OK) {
                // Discard dialog result: the line is replaced or added when its quantity is
                // positive and removed otherwise, then both lists and the summary refresh.
                Product product = (Product) data.getSerializableExtra("product");
                BigDecimal qty = product.getQty();
                int index = RamState.sessionData.funProducts.indexOf(product);
                if (qty.compareTo(BigDecimal.ZERO) > 0) {
                    if (index > -1) {
                        RamState.sessionData.funProducts.set(index, product);
                    } else {
                        RamState.sessionData.funProducts.add(product);
                    }
                } else {
                    if (index > -1) {
                        RamState.sessionData.funProducts.remove(index);
                    }
                }
                categoryAdapter.notifyDataSetChanged();
                discardProductAdapter.notifyDataSetChanged();
                refreshDiscardSummary();
            }
        } else if (requestCode == 109) {
            // The discard list was closed: cancel refreshes the views; OK means it was submitted,
            // so discard mode is left.
            if (resultCode == RESULT_CANCELED) {
                categoryAdapter.notifyDataSetChanged();
                discardProductAdapter.notifyDataSetChanged();
                refreshDiscardSummary();
            } else if (resultCode == RESULT_OK) {
                RamState.sessionData.funProducts.clear();
                exitDiscard();
            }
        } else if (requestCode == 110) {
            // Same for the flow list: cancel refreshes, OK leaves the flow mode.
            if (resultCode == RESULT_CANCELED) {
                onCaculateEvent(null);
                refreshDiscardSummary();
            } else if (resultCode == RESULT_OK) {
                exitFlow();
            }
        } else if (requestCode == 194) {
            if (resultCode == RESULT_OK) {
                isPaused = true;
            } else {
                SellingManager mgr = RamState.sessionData;
                mgr.saleMode = 1;
                mgr.loadCategory();
            }
        } else if (requestCode == 29 || requestCode == 56 || requestCode == 20 || requestCode == 118
                || requestCode == 228 || requestCode == 93 || requestCode == 87 || requestCode == 105
                || requestCode == 147 || requestCode == 157 || requestCode == 158 || requestCode == 163) {
            if (RamState.isWholesaleIndustry()) {
                ActivityNavigator.openMenu(MainActivity.this);
            }
        } else if (requestCode == 142) {
            restartSale();
        } else if (requestCode == 170) {
            if (resultCode == RESULT_OK) {
                // The picker from selectProductByUid returns the index into pendingProducts; the
                // list is cleared after reading it.
                int choosePosition = data.getIntExtra("choosePosition", -1);
                if (choosePosition > -1) {
                    Product product = RamState.sessionData.saleData.pendingProducts.get(choosePosition);
                    RamState.sessionData.saleData.pendingProducts.clear();
                    RamState.sessionData.addProduct(product);
                }
            }
        } else if (requestCode == 176) {
            handleResultCode(resultCode);
        } else if (requestCode == 10086) {
            SellingManager mgr = RamState.sessionData;
            mgr.saleMode = 1;
            mgr.loadCategory();
        } else if (requestCode == 206) {
            onCaculateEvent(null);
        }
    }

    /**
     * A download the user already accepted installs at once; a quiet download asks first, or waits
     * for the next onResume when this screen is not active.
     */
    @Subscribe
    public void onApkDownloadCompleteEvent(DownloadFinishedEvent event) {
        if (!isFlowInShown) {
            apkDownloader.installApk();
        } else {
            if (isActive) {
                showInstallAppDialog();
            } else {
                handoverPending = true;
            }
        }
    }

    /**
     * Refreshes views after the sale is recalculated; internal callers pass null to refresh
     * without new products. In platform mode the embedded view handles it instead.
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
                // The check list is this screen's own check mode's; the stock-taking count screen
                // (CheckingModeActivity) sets saleMode 3 too while this screen sells beneath it.
                if (!(currentHandler instanceof CheckMode)) {
                    break;
                }
                loadProductCursor();
                checkProductAdapter.changeCursor(productCursor);

                categoryAdapter.notifyDataSetChanged();

                break;
            }

            // Flow modes refresh the flow list, the category counts and the summary bar.
            case 4:
            case 5:
            case 9: {
                flowProductAdapter.notifyDataSetChanged();
                categoryAdapter.notifyDataSetChanged();

                refreshDiscardSummary();

                break;
            }

            default: {
                List resultPlus = null;
                if (event != null) {
                    resultPlus = event.getResultPlus();
                }

                Logger.printChunked("resultPlus = " + resultPlus);

                // New products replace both the products and productList of the sale; the
                // quick-checkout badge shows only for a positive quantity.
                if (resultPlus != null) {
                    RamState.sessionData.saleData.products.clear();
                    RamState.sessionData.saleData.products.addAll(resultPlus);

                    RamState.sessionData.saleData.productList.clear();
                    RamState.sessionData.saleData.productList.addAll(resultPlus);

                    amountTv.setText(NumberUtils.formatDefault(RamState.sessionData.saleData.totalDiscount));
                    quickAmountTv.setText(NumberUtils.formatDefault(RamState.sessionData.saleData.totalDiscount));
                    if (RamState.sessionData.saleData.dueAmount.compareTo(BigDecimal.ZERO) > 0) {
                        quickQtyTv.setText(NumberUtils.formatDefault(RamState.sessionData.saleData.dueAmount));
                        quickQtyTv.setVisibility(View.VISIBLE);

                        carRl.setSelected(true);
                    } else {
                        quickQtyTv.setVisibility(View.GONE);

                        carRl.setSelected(false);
                    }

                    // The badge animation runs 500 ms later through uiHandler; RefreshEvent type
                    // 19 is posted for other listeners.
                    uiHandler.sendEmptyMessageDelayed(requestCode, 500L);
                    RefreshEvent refreshEvent = new RefreshEvent();
                    refreshEvent.setType(19);
                    BusProvider.getInstance().post(refreshEvent);

                    categoryAdapter.notifyDataSetChanged();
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

                // sellingLocked set by handleHangReceipts means merged receipts are ready: loading
                // ends and the cart opens for hang checkout, unless the pass-product customer
                // check takes over.
                if (isActive) {
                    if (RamState.sessionData.sellingLocked) {
                        dismissLoading();

                        if (!checkPassProductCustomer()) {
                            Intent intent = new Intent(MainActivity.this, ShoppingCarActivity.class);
                            intent.putExtra("hangCheckout", true);
                            ActivityNavigator.startIntentRequest15(MainActivity.this, intent);
                        }
                    }
                }

                // Once a hung sale's products are all gone in selling mode, it stops counting as a
                // hang receipt.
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
        // All buttons are ignored while the sale is recalculating or on a fast repeated tap.
        if (SellingManager.recalculating || DeviceUtil.isFastClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.checkout_tv: {
                // A self-service order with products is hung on its table; otherwise a
                // serial-number product whose quantity is over one blocks checkout with a warning.
                if (RamState.sessionData.saleData.selfServiceOrder != null && ListUtils.isNotEmpty(RamState.sessionData.saleData.productList)) {
                    showSelfOrderHangConfirm();
                } else {
                    Product sn = SellingManager.findSnProductOverOne();
                    if (sn == null) {
                        if (!checkPassProductCustomer()) {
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
                    ActivityNavigator.checkCashierAuthThenCheckout(MainActivity.this);
                } else {
                    showToastRes(R.string.car_empty);
                }
            }
            break;

            case R.id.search_iv: {
                // Check and zero-check modes search within the chosen category with code 1003;
                // other modes search everything with code 1000.
                if (currentHandler != categoryMode && currentHandler != checkZeroMode) {
                    ActivityNavigator.openProductSearch(MainActivity.this, -999L, 1000);
                } else {
                    ActivityNavigator.openProductSearch(MainActivity.this, selectedCategoryUid, 1003);
                }
            }
            break;

            case R.id.net_status_iv: {
                ActivityNavigator.openNetWarning(MainActivity.this);
            }
            break;

            case R.id.no_code_iv: {
                if (RamState.sessionData.checkManagerCannotSell()) {
                    return;
                }

                // A cashier holding the forbid-no-code right needs another cashier's authorisation
                // before the no-code screen opens.
                if (RamState.hasCashierAuth(SdkCashierAuth.AUTHID_FORBID_NO_CODE)) {
                    CashierAuthDialog authDialog = CashierAuthDialog.newInstance(SdkCashierAuth.AUTHID_FORBID_NO_CODE);
                    authDialog.setCallback(new CashierAuthDialog.AuthCallback() {
                        @Override
                        public void onAuthorized(SdkCashier cashier) {
                            ActivityNavigator.openNoCodeProduct(MainActivity.this);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    authDialog.show(MainActivity.this);
                } else {
                    ActivityNavigator.openNoCodeProduct(MainActivity.this);
                }
            }
            break;

            case R.id.discard_list_btn: {
                if (RamState.sessionData.saleMode == 7) {
                    ActivityNavigator.openDiscardProductList(MainActivity.this);
                } else if (RamState.sessionData.saleMode == 4 || RamState.sessionData.saleMode == 9) {
                    ActivityNavigator.openFlowList(MainActivity.this);
                }
            }
            break;

            case R.id.ll_checkout_btn: {
                if (ListUtils.isNotEmpty(RamState.sessionData.saleData.productList)) {
                    // Payment needs at least one normal pay method, seller lock or a client scan
                    // method; a new external order id is made for each payment attempt.
                    if (RamState.normalPayMethods.size() == 0 && !AppSettings.sellerLockEnabled && RamState.clientScanMethods.size() == 0) {
                        showToastRes(R.string.hys_no_payments);
                        return;
                    }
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
                    ActivityNavigator.openHangTableOrMarkNo(MainActivity.this, null);
                }
            }
            break;

            case R.id.hang_get_iv: {
                // Hung orders can only be fetched into an empty cart; with restaurant areas the
                // table view opens.
                if (RamState.sessionData.saleData.productList.size() > 0) {
                    showToastRes(R.string.selling_warning);
                } else {
                    if (ListUtils.isNotEmpty(RamState.restaurantAreas)) {
                        ActivityNavigator.openHangTableGet(MainActivity.this);
                    } else {
                        ActivityNavigator.openHangGet(MainActivity.this);
                    }
                }
            }
            break;

            case R.id.scanner_iv: {
                ActivityNavigator.openScanBuy(MainActivity.this, true);
            }
            break;

            case R.id.ntf_ll:
            case R.id.serving_ll: {
                ActivityNavigator.openServing(MainActivity.this);
                ntfLl.setVisibility(View.GONE);

                break;
            }

            case R.id.ntf_close_iv: {
                ntfLl.setVisibility(View.GONE);
                break;
            }

            case R.id.self_order_ntf_ll: {
                selfOrderNtfLl.setVisibility(View.GONE);
                if (SettingsStore.isSelfOrderShowing()) {
                    // 已弹出自助订单窗口, 不需要跳转到自助订单页面
                    return;
                }

                ActivityNavigator.openSelfOrderGet(activeInstance, false);
                break;
            }

            case R.id.takeout_ntf_ll: {
                ActivityNavigator.openTakeOut(MainActivity.this);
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

        if (fromSavedState) {
            return;
        }

        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        registerBus();
        hardwareFocusEnabled = true;
        focusValue = 1;
        RamState.sessionData = new SellingManager();

        cartManager = ProductActionChain.create(this);
        cartManager.addListener(new AddOneProductListener());

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        emptyView = inflater.inflate(R.layout.list_footer, productLs, false);
        footerTextView = (TextView) emptyView.findViewById(R.id.tv);
        amountSymbolTv.setText(AppConstants.currencySymbol);
        quickCurrencyTv.setText(AppConstants.currencySymbol);

        // Category taps: the combo pseudo-category at position 0 is refused in check and
        // label-print modes; a category with children also shows the subcategory popup, otherwise
        // the header is hidden.
        ctgLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.printChunked("ctgLs position = " + position);
                // 套餐分类在盘点和标签打印模式下不可选
                if (position == 0 && RamState.categoryOptions.get(0).getSdkCategory().getUid() == -998L) {
                    if (RamState.sessionData.saleMode == 3) {
                        if (RamState.sessionData.stockCheckEnabled) {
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
                if (ListUtils.isNotEmpty(subCategoryOptions)) {
                    Logger.printChunked("showSubcategoryPop");
                    // 到这里时,已经有二级分类了,所以直接显示二级相应一级分类的弹出框就ok了
                    categoryClickListener.showPopup(MainActivity.this, view, categoryOption, subCategoryOptions);
                } else {
                    productLsHeaderTv.setVisibility(View.GONE);
                }

                categoryAdapter.setSelectedPosition(position);
                loadCategory(position);

                // 处理footer的显示与隐藏
                if (productLs.getVisibility() == View.VISIBLE) {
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

                // With ticketFunction 4 the grid handles taps itself, so list taps are ignored;
                // otherwise the row id is the product uid.
                if (AppSettings.ticketFunction != 4) {
                    clickAddProduct(id, null, null);
                }
            }
        });

        // Listeners must exist before the modes, and the starting mode uses init rather than
        // onEnter.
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
        // The takeout poller starts for ticketFunction 0 or 4; the web order executor takes
        // precedence over the verification worker.
        if (ticketFunction == 0 || ticketFunction == 4) {
            TakeOutPollingService.start(this);
        }
        if (SettingsStore.isWebOrderExecutorEnabled()) {
            WebOrderExecutor.getInstance().start();
        } else if (SettingsStore.isOrderVerificationEnabled()) {
            OrderVerificationDispatcher.getInstance().startWorker();
        }

        PollingManager.getInstance().start();
        scanResultRegistry.register();
        nlscanResultRegistry.register();
        scannerReceiverHolder.register();

        checkLatestVersion();
    }

    @Subscribe
    public void onCustomerEvent(CustomerEvent event) {
        // Type 7 highlights the left button, 15 recomputes for the customer, 1 and 9 clear the
        // highlight; other types are ignored.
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

    /**
     * Closes the cursor and stops timers, sounds, polling and scanner receivers before the base
     * class tears down.
     */
    @Override
    protected void onDestroy() {
        clearProductList();
        stopSyncTask();
        stopCheckSyncSound();
        PollingManager.getInstance().stop();
        scanResultRegistry.unregister();
        nlscanResultRegistry.unregister();
        scannerReceiverHolder.unregister();
        if (chineseFoodHelper != null) {
            chineseFoodHelper.destroy();
        }
        super.onDestroy();
    }
    private CheckZeroMode checkZeroHandler;
    private boolean hasLoaded = false;
    /**
     * Set by data-sync refresh events; the next onResume reloads categories and clears it.
     */
    private boolean isPrinting = false;

    /**
     * Keeps one event per device, replacing a stored one when its type changes, then derives the
     * icon: device 5 with type 3 gives offline (3) and stops the scan, device 5 with type 5 or
     * device 0 with type 4 gives 5, and otherwise 1.
     */
    @Subscribe
    public void onDeviceEvent(DeviceEvent event) {
        Logger.printChunked("onDeviceEvent = " + event.getDevice() + ", type = " + event.getType());
        int i = RamState.deviceEvents.indexOf(event);
        if (i > -1) {
            DeviceEvent deviceEvent = RamState.deviceEvents.get(i);
            if (event.getType() != deviceEvent.getType()) {
                RamState.deviceEvents.set(i, event);
            }
        } else {
            RamState.deviceEvents.add(event);
        }

        int iconState = 1;
        for (DeviceEvent deviceEvent : RamState.deviceEvents) {
            if (deviceEvent != null) {
                if (deviceEvent.getDevice() == 5) {
                    if (deviceEvent.getType() == 3) {
                        iconState = 3;
                        break;
                    } else if (deviceEvent.getType() == 5) {
                        iconState = 5;
                    }
                }
                if (deviceEvent.getDevice() == 0) {
                    if (deviceEvent.getType() == 4) {
                        iconState = 5;
                    }
                }
            }
        }
        // Views are updated only when the icon state changes, on the UI thread, and not while
        // finishing.
        if (networkState == iconState) {
            return;
        }
        networkState = iconState;

        if (isFinishing()) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (networkState == 1) {
                    netStatusIv.clearAnimation();
                    netStatusIv.setVisibility(View.GONE);
                } else if (networkState == 5) {
                    netStatusIv.clearAnimation();
                    netStatusIv.setImageResource(R.drawable.net_state_inner);
                    netStatusIv.setVisibility(View.VISIBLE);
                } else if (networkState == 3) {
                    netStatusIv.clearAnimation();
                    netStatusIv.setImageResource(R.drawable.net_state_offline);
                    netStatusIv.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    @Subscribe
    public void onHangEvent(final HangEvent hangEvent) {
        super.onHangEvent(hangEvent);
    }

    @Subscribe
    public void onHttpRespond(final ApiRespondData respond) {
        String tag = respond.getTag();
        Logger.printChunked("respondTag = " + tag + ", isSuccess = " + respond.isSuccess());
        // Only replies to requests this screen tagged are handled.
        if (!requestTags.contains(tag)) {
            return;
        }
        hasLoaded = false;
        // Stock pages are saved on a background thread. A full page of 1000 means more may follow,
        // so the next page starts after its last id; 2350 rows arrive as 1000, 1000 and 350.
        if (tag.contains("update-stock")) {
            if (respond.isSuccess()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ProductStock[] productStocks = (ProductStock[]) respond.getResult();
                        Logger.printChunked("productStocks.size = " + productStocks.length);

                        dataManager.saveStocks(productStocks);
                        if (productStocks.length == 1000) {
                            requestIndex = productStocks[productStocks.length - 1].getId();
                            requestUpdateStock();
                        } else {
                            // After the last page, products still missing are requested under the
                            // queryProductsByUids tag; if none are missing the cache is cleared
                            // and the download ends.
                            dataManager.finishStockUpdate();
                            boolean needSync = StockTakingApi.syncProductStocks(logTag);
                            if (needSync) {
                                addRequestTag(logTag + "queryProductsByUids");
                            } else {
                                StockTakingApi.clearStockCache();
                                onStockSynced();
                            }
                        }
                    }
                }).start();
            } else {
                handleRequestError(respond);
            }
        } else {
            if (respond.isSuccess()) {
                // Saved products may reveal more missing ones, so the sync check repeats until
                // none remain.
                if (tag.endsWith("queryProductsByUids")) {
                    SdkProduct[] sdkProducts = (SdkProduct[]) respond.getResult();
                    ProductDao.getInstance().saveProducts(sdkProducts, 0, false);
                    boolean needSync = StockTakingApi.syncProductStocks(logTag);
                    if (!needSync) {
                        StockTakingApi.clearStockCache();
                        onStockSynced();
                    }
                }
            } else {
                // Any failure ends the loading dialog; only the product request also clears the
                // stock cache and reports the error.
                dismissLoading();
                if (tag.endsWith("queryProductsByUids")) {
                    StockTakingApi.clearStockCache();
                    handleRequestError(respond);
                }
            }
        }
    }

    @Subscribe
    public void onInputEvent(final InputEvent inputEvent) {
        // Only scanner input is handled, only while resumed, and only if the text passes isBarcode.
        if (inputEvent.getType() != InputEvent.TYPE_SCANNER) {
            return;
        }

        if (!isActive) {
            return;
        }
        String barcode = inputEvent.getData();
        if (!StringUtil.isBarcode(barcode)) {
            return;
        }

        /**
         * 搜索条码
         */
        Cursor searchCursor = cacheHelper.queryByBarcode(StringUtil.prepareBarcode(barcode), 1, selectedCategoryUid, RamState.sessionData.saleMode);

        runOnUiThread(new BarcodeSearchRunnable(this, searchCursor, barcode, inputEvent));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isFinishing()) {
                CashierData cashierData = RamState.cashierData;
                if (cashierData == null ||
                        cashierData.getLoginCashier() == null) {
                    return true;
                }
                if (currentHandler == defaultHandler) {
                    if (RamState.isWholesaleIndustry()) {
                        advanceState();
                    } else {
                        if (currentHandler.onBack()) {
                            goToHandover(RamState.cashierData.getLoginCashier());
                        }
                    }
                } else if (currentHandler == categoryMode) {
                    // Check mode reloads its saved counts on back, then reopens the category
                    // picker.
                    currentHandler.onBack();
                    ActivityNavigator.startIntentRequest21(this, new Intent(this, ChooseProductCategoryActivity.class));
                } else if (currentHandler == checkZeroMode
                        || currentHandler == checkoutMode) {
                    currentHandler.onBack();
                } else if (currentHandler == flowOutState
                        || currentHandler == checkoutHandler) {
                    currentHandler.onBack();
                } else {
                    if (currentHandler.onBack()) {
                        currentHandler = defaultHandler;
                        currentHandler.onEnter();
                    }
                }
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    @Subscribe
    public void onLoadingEvent(final LoadingEvent event) {
        // The base class handles the event first; then a finished handover request with callback 1
        // or 4 logs the cashier out.
        super.onLoadingEvent(event);
        Logger.printChunked(event);
        String tag = event.getTag();
        if (!requestTags.contains(tag)) {
            return;
        }

        int loadingType = event.getCallBackCode();
        if (tag.contains("handover")) {
            if (loadingType == 1
                    || loadingType == 4) {
                logout();
            }
        }
    }

    @Subscribe
    public void onNotifyEvent(NotifyEvent event) {
        // Kitchen-served notices: one item shows its number and name, several show a count; the
        // banner replaces the takeout banner and the serving badge shows the count.
        if (event.getType() == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int len = GeTuiPushService.kitchenItems.size();
                    if (len == 1) {
                        SdkKitchenProductItem item = GeTuiPushService.kitchenItems.get(0);
                        String msg = item.getNumberName() + "  " + getString(R.string.kitchenServed) + "\n" + item.getName();
                        ntfMsgTv.setText(msg);
                    } else if (len > 1) {
                        ntfMsgTv.setText(getString(R.string.ntf_kitchen_serve, len));
                    }
                    if (len > 0) {
                        ntfLl.setVisibility(View.VISIBLE);
                        takeoutNtfLl.setVisibility(View.GONE);
                    } else {
                        ntfLl.setVisibility(View.GONE);
                    }
                    if (len == 0) {
                        servingQtyTv.setVisibility(View.GONE);
                    } else {
                        servingQtyTv.setText(len + "");
                        servingQtyTv.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Subscribe
    public void onOrderRingEvent(OrderRingEvent orderRingEvent) {
        playSyncSound(bindStep);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Tells the shared init helper this screen is paused.
        ManagerApp.initHelper.onActivityPaused();
    }

    @Subscribe
    public void onRefreshEvent(RefreshEvent refreshEvent) {
        int type = refreshEvent.getType();
        Logger.printChunked("onRefreshEvent type = " + type);
        if (isFinishing()) {
            return;
        }
        // Data-sync events mark a reload for the next resume; while active, categories reload at
        // once after two idle minutes or later for the remaining time, for example 45 s idle gives
        // 75000 ms.
        if (type == 12
                || type == 10
                || type == 11
                || type == 16
                || type == 17
                || type == 22) {
            Logger.printChunked("onRefreshEvent currentFragment = " + currentFragment + ", isActive = " + isActive);
            isPrinting = true;

            if (isActive) {
                long now = System.currentTimeMillis();
                long IDLE_TIMEOUT_MS = 120 * 1000;
                if (now - lastActionTime > IDLE_TIMEOUT_MS) {
                    flushSync();
                } else {
                    scheduleIdleSync((int) (IDLE_TIMEOUT_MS - (now - lastActionTime)));
                }
            }
        } else if (type == 37) {
            // Delivery cancelled: dingdong plus the takeout banner, which stays hidden in
            // wholesale.
            playDingdongSound();
            takeoutNtfMsgTv.setText(getString(R.string.order_cancel_deliver));
            takeoutNtfLl.setVisibility(RamState.isWholesaleIndustry()?View.GONE:View.VISIBLE);
            ntfLl.setVisibility(View.GONE);
        } else if (type == 38) {
            // The order found by logistics uid is set to state 2 and queued for upload.
            String logisticsUid = refreshEvent.getContent();
            List<ProductOrderAndItems> orders = OrderCache.getInstance().query("logisticsOrderUid=?", new String[]{logisticsUid + ""}, 1);
            if (ListUtils.isNotEmpty(orders)) {
                ProductOrderAndItems order = orders.get(0);
                order.setState(2);
                ArrayList<ProductOrderAndItems> list = new ArrayList<>();
                list.add(order);
                WebOrderExecutor.getInstance().enqueue(list);
            }
        } else if (type == 39) {
            if (isActive) {
                String uid = refreshEvent.getContent();
                chooseDeliverGoodsType(uid);
            }
        } else if (type == 40) {
            if (isActive) {
                String uid = refreshEvent.getContent();
                deliverOrder(uid);
            }
        } else if (type == 43) {
            Intent data = refreshEvent.getData();
            // The platform id defaults to 2 when the event has no data or no id.
            int id = 2;
            if (data != null) {
                id = data.getIntExtra("id", 2);
            }
            showWebOrderPackageDialog(id, refreshEvent.getContent());
        } else if (type == 32) {
            // Self-service orders are only handled in the consumer industry; entries without a
            // table name are removed from the event's own list, so later reads of it see the
            // filtered list.
            if (!RamState.isConsumerIndustry()) {
                return;
            }
            List<SyncSelfServiceOrder> selfServiceOrders = refreshEvent.getSyncSelfServiceOrders();
            Iterator<SyncSelfServiceOrder> ite = selfServiceOrders.iterator();
            while (ite.hasNext()) {
                SyncSelfServiceOrder item = ite.next();
                if (item.getRestaurantTableName() == null) {
                    ite.remove();
                }
            }

            if (ListUtils.isNotEmpty(selfServiceOrders)) {
                playSyncSound(bindStep);
                if (chineseFoodHelper != null) {
                    chineseFoodHelper.onSelfServiceOrders(selfServiceOrders);
                    return;
                }

                // With auto-hang on, the orders are hung on a background pool and only a banner is
                // shown; otherwise the banner counts stored orders that have a table name.
                if (PosSettings.isSelfOrderAutoHang()) {
                    ThreadPools.getCpuPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            WebOrderHelper.syncSelfServiceOrders(refreshEvent.getSyncSelfServiceOrders());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    selfOrderNtfMsgTv.setText(getString(R.string.self_order_new_auto_hang));
                                    selfOrderNtfLl.setVisibility(RamState.isWholesaleIndustry() ? View.GONE : View.VISIBLE);
                                }
                            });
                        }
                    });
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<SyncSelfServiceOrder> syncSelfServiceOrderList = SelfServiceOrderTable.getInstance().queryOrders("restaurantTableName IS NOT NULL", null);
                        selfOrderNtfMsgTv.setText(getString(R.string.self_order_count_un_handler, syncSelfServiceOrderList.size()));
                        selfOrderNtfLl.setVisibility(RamState.isWholesaleIndustry() ? View.GONE : View.VISIBLE);
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Quick-checkout layout: the ad timer starts with a fresh idle time when its interval is
        // positive, and a user with a company hides the title and shows the cart info bar.
        if (AppSettings.ticketFunction == 4) {
            applyImmersiveMode();
            hysTitleBar.setVisibility(View.VISIBLE);
            ctgLl.setVisibility(View.GONE);
            updateRefreshInterval();
            if (idleTimeoutMs > 0) {
                lastActionTime = System.currentTimeMillis();
                scheduleAdAutoLaunch(idleTimeoutMs);
            }

            if (RamState.user != null
                    && RamState.user.getCompany() != null) {
                titleTv.setVisibility(View.INVISIBLE);
                leftIv.setVisibility(View.GONE);
                titleBarLeftDv.setVisibility(View.GONE);
                carInfoRl.setVisibility(View.VISIBLE);
                quickCheckoutRl.setVisibility(View.GONE);
            }

        } else {
            hysTitleBar.setVisibility(View.GONE);
            rightTvClear.setVisibility(View.GONE);
            titleTv.setVisibility(View.VISIBLE);
            if (RamState.isWholesaleIndustry()) {
                leftIv.setImageResource(R.drawable.white_back);
                titleBarLeftDv.setVisibility(View.GONE);
            }else{
                titleBarLeftDv.setVisibility(View.VISIBLE);
            }
            carInfoRl.setVisibility(View.GONE);
            productGv.setVisibility(View.GONE);
        }
        // The timer is only rescheduled when its stored type changed.
        applySyncInterval();
        if (hasLoaded) {
            if (EventBusHolder.getState() == 1) {
                hasLoaded = false;
            } else {
                NetworkErrorHandler.getInstance().show(this);
            }
        }

        // A pending reset after request 194 resets stock taking; when a data-sync reload is also
        // due, categories reload through flushSync, otherwise the sale returns to mode 1 and
        // categories reload.
        if (isPaused) {
            isPaused = false;
            fragmentResetPending = true;
        }
        if (isPrinting) {
            isPrinting = false;
            flushSync();
            if (fragmentResetPending) {
                fragmentResetPending = false;
                StockTakingManager.reset();
            }
        } else if (fragmentResetPending) {
            fragmentResetPending = false;
            StockTakingManager.reset();
            RamState.sessionData.saleMode = 1;
            refreshCategories();
        }

        ManagerApp.initHelper.onActivityResumed(this);
        lastActionTime = System.currentTimeMillis();

        // Merged hang receipts left waiting while another screen was on top are applied now.
        if (RamState.sessionData.sellingLocked
                && ListUtils.isNotEmpty(RamState.sessionData.hangReceipts)) {
            handleHangReceipts();
        }
        if (handoverPending) {
            handoverPending = false;
            showInstallAppDialog();
        }
        updateRightIconSelected();
    }

    private int stateIndex;

    private RechargeMode rechargeMode;

    ProductStockDao dataTable = ProductStockDao.getInstance();


    @SuppressWarnings("unused")
    @Subscribe
    public void onSericeInitedOK(InitEvent event) {
        Logger.printChunked("DDDDDDDDD onSericeInitedOK");
        int type = event.getType();

        // Type 0 reloads printers once the service is ready.
        if (type == 0) {
            PrinterHelper.loadPrinters();
        }

        if (type == 1) {
            event.getStatus();
        }
    }

    /**
     * 收到外卖订单事件，不在外卖界面时在主界面处理并提示
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onTakeOutOrderEvent(TakeOutOrderEvent event) {
        // The first entry of the activity stack is checked; when it is the takeout screen that
        // screen handles the orders itself.
        Activity activeActivity = BaseActivity.activityStack.get(0);
        Logger.error("dev", "MainActivity onTakeOutOrderEvent >>> " + activeActivity);
        List<ProductOrderAndItems> productOrderAndItemses = event.getProductOrderAndItemsList();

        // 在外卖界面时由外卖界面自己处理
        if (!(activeActivity.getClass() == TakeOutActivity.class)) {
            List<ProductOrderAndItems> cancelledProductOrders = new ArrayList<>();
            Logger.error("dev", "TakeOut productOrderAndItemses size == " + productOrderAndItemses.size());
            // Automatic processing returns the remaining orders and collects cancelled ones;
            // remaining orders are hung with a sound and the banner, and if only cancelled ones
            // exist the cancel banner shows.
            productOrderAndItemses = WebOrderHelper.autoProcessOrders(productOrderAndItemses, cancelledProductOrders);
            if (ListUtils.isNotEmpty(productOrderAndItemses)) {
                WebOrderHelper.hangWebOrders(productOrderAndItemses);

                playSyncSound(bindStep);
                refreshTakeoutNotify();
            } else if (cancelledProductOrders.size() > 0) {
                takeoutNtfMsgTv.setText(getString(R.string.deal_with_web_order_canceled));
                takeoutNtfLl.setVisibility(RamState.isWholesaleIndustry() ? View.GONE : View.VISIBLE);
                ntfLl.setVisibility(View.GONE);
            }
        }
    }




    @Override
    public void onTitleLeftClick(View v) {
        advanceState();
    }

    @Override
    public void onTitleRightClick(View v) {
        openCustomer();
    }

    //业务事件反馈
    @Subscribe
    public void onToastEvent(final ToastEvent event) {

        // Type 1 reports a label that could not be printed; posted to the UI thread because the
        // event may arrive off it.
        if (event.getType() == 1) {  // 标签打印失败提示
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToastText(getString(R.string.img_can_not_print, event.getData2(), event.getData1()));
                }
            });
        }
    }

    /**
     * 记录用户最后操作时间
     */
    @Override
    public void onUserInteraction() {
        Logger.printChunked("ActivityMain onUserInteraction");
        // Feeds the idle checks of the ad launcher and the idle reload.
        lastActionTime = System.currentTimeMillis();
        super.onUserInteraction();
    }

    /**
     * 网络订单接收处理
     *
     * @param event 网络订单事件
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onWebOrderEvent(WebOrderEvent event) {
        // New web orders (type 0) play the order sound and start the warning service; the banner
        // refreshes unless the takeout screen is first in the stack.
        if (event.getType() == 0) {
            playSyncSound(bindStep);
            startService(new Intent(this, ServiceWarning.class));
            Activity activeActivity = BaseActivity.activityStack.get(0);
            Logger.error("dev", "MainActivity onWebOrderEvent >>> " + activeActivity);
            if (!(activeActivity.getClass() == TakeOutActivity.class)) {
                // 不在外卖界面时刷新外卖提示
                refreshTakeoutNotify();
            }
        }
    }


    @Override
    protected void redirectToWelcome() {
        super.redirectToWelcome();
        Intent startInt = new Intent(this, WelcomeActivity.class);
        ActivityNavigator.startIntentDirect(this, startInt);
    }

    /**
     * 选择配送方式
     */
    public void chooseDeliverGoodsType(final String orderNo) {
        List<DeliverBean> deliverBeans = RamState.deliverBeans;
        String title = ViewUtil.getString2(R.string.title_deliver_goods_type);
        String sureTxt = ViewUtil.getString2(R.string.deliver);
        final ArrayList<SingleItemSelectBean> singleItemSelectBeans = new ArrayList<>();
        for (DeliverBean deliverBean : deliverBeans) {
            String deliverType = deliverBean.getType();
            int imgRes = ViewUtil.getLogoRes(deliverBean.getTypeId());
            SingleItemSelectBean singleItemSelectBean = new SingleItemSelectBean(imgRes, deliverType);
            singleItemSelectBeans.add(singleItemSelectBean);
        }

        BaseDialogFragment dialogFragment = SingleItemSelectDialog.newInstance(title, sureTxt, singleItemSelectBeans, -1);
        dialogFragment.showFromActivity(activeInstance);
        dialogFragment.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onResult(Intent data) {
                int defaultPosition = data.getIntExtra("defaultPosition", -1);
                int deliverId = RamState.deliverBeans.get(defaultPosition).getTypeId();
                // Types 2 and 5 ask for package details, type 0 queues the order with state 103,
                // type 4 asks for a cargo type, and any other type queues it with state 102.
                switch (deliverId) {
                    case 2:
                    case 5:
                        showWebOrderPackageDialog(deliverId, orderNo);
                        break;
                    case 0:
                        List<ProductOrderAndItems> webOrderAndItemses = OrderCache.getInstance().query("orderNo=?", new String[]{orderNo}, 1);
                        if (ListUtils.isNotEmpty(webOrderAndItemses)) {
                            ProductOrderAndItems order = webOrderAndItemses.get(0);
                            order.setState(103);
                            order.setCargoType(null);
                            List<ProductOrderAndItems> orders = new ArrayList<>();
                            orders.add(order);
                            WebOrderExecutor.getInstance().enqueue(orders);
                        }
                        break;
                    case 4:
                        deliverOrder(orderNo);
                        break;
                    default:
                        List<ProductOrderAndItems> webOrderAndItemses2 = OrderCache.getInstance().query("orderNo=?", new String[]{orderNo}, 1);
                        if (ListUtils.isNotEmpty(webOrderAndItemses2)) {
                            ProductOrderAndItems order = webOrderAndItemses2.get(0);
                            order.setState(102);
                            order.setCargoType(null);
                            List<ProductOrderAndItems> orders = new ArrayList<>();
                            orders.add(order);
                            WebOrderExecutor.getInstance().enqueue(orders);
                        }
                        break;
                }

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onOpened() {

            }
        });


    }


    /**
     * SF (ShunFeng, deliver type 4) delivery: asks for the cargo type of the order, then enqueues
     * the order with state 102 and that cargo type.
     */
    private void deliverOrder(final String orderNo) {
        WebOrderHelper.queryDeliverGoodsTypes("ShunFeng", 104, new ResponseListener() {
            @Override
            public void success(ApiRespondData apiRespondData) {
                // A failed reply shows its first message, if any.
                if (!apiRespondData.isSuccess()) {
                    String[] messages = apiRespondData.getMessages();
                    Logger.error("chl", " error message : " + messages);
                    if (messages != null && messages.length > 0) {
                        ManagerApp.getInstance().showMessage(messages[0]);
                    }
                } else {
                    final DeliverGoodsType deliverGoodsType = (DeliverGoodsType) apiRespondData.getResult();

                    // Each cargo type becomes a row; the chosen row's type is stored on the order
                    // before it is queued, and no cargo types gives a toast.
                    if (deliverGoodsType != null && !ListUtils.isEmpty(deliverGoodsType.getCargoTypes())) {
                        final List<DeliverGoodsType.CargoTypesBean> cargoTypes = deliverGoodsType.getCargoTypes();

                        ArrayList<SingleItemSelectBean> list = new ArrayList<>();
                        for (int i = 0; i < cargoTypes.size(); i++) {
                            SingleItemSelectBean bean = new SingleItemSelectBean(0, cargoTypes.get(i).getTypeName());
                            list.add(bean);
                        }

                        BaseDialogFragment baseDialogFragment = SingleItemSelectDialog.newInstance(ViewUtil.getString2(R.string.title_deliver_goods_type), ViewUtil.getString2(R.string.deliver), list, -1);
                        baseDialogFragment.showFromActivity(activeInstance);
                        baseDialogFragment.setListener(new BaseDialogFragment.DialogListener() {
                            @Override
                            public void onOpened() {

                            }

                            @Override
                            public void onResult(Intent data) {
                                int position = data.getIntExtra("defaultPosition", -1);
                                int cargoType = cargoTypes.get(position).getType();

                                List<ProductOrderAndItems> orderAndItemList = OrderCache.getInstance().queryOrderItems("orderNo=?", new String[]{orderNo}, 1);
                                if (ListUtils.isNotEmpty(orderAndItemList)) {
                                    ProductOrderAndItems productorder = orderAndItemList.get(0);
                                    productorder.setState(102);
                                    productorder.setCargoType(cargoType);
                                    List<ProductOrderAndItems> productorders = new ArrayList<>();
                                    productorders.add(productorder);
                                    WebOrderExecutor.getInstance().enqueue(productorders);
                                }
                            }

                            @Override
                            public void onCancelled() {

                            }
                        });
                    } else {
                        showToastRes(R.string.can_not_get_message);
                    }

                }
            }

            @Override
            public void error(ApiRespondData apiRespondData) {
                String message = apiRespondData.getAllErrorMessage();
                if (message != null) {
                    ManagerApp.getInstance().showMessage(message);
                }
            }
        });
    }

    // 监听系统UI可见性变化
    public void setUiVisibilityListener() {
        // Installs a system UI visibility listener whose callback has no body.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
            }
        });
    }

    /**
     * 流出模式
     */
    class FlowOutMode extends BaseMode {
        @Override
        public void onEnter() {
            // Mode 4 and a new external order id are set before super.onEnter, whose category
            // click picks the flow adapter by mode.
            RamState.sessionData.saleMode = 4;
            RamState.sessionData.externalOrderId = NumberUtils.generateTimestampId();

            super.onEnter();

            titleTv.setText(R.string.flow_out);
            discardListBtn.setText(getString(R.string.flow_out_list));

            // After the config is loaded, a null value gives a fresh per-product discount map
            // sized for 256 entries; any value clears it.
            AppSettings.loadConfig197();
            if (AppSettings.userConfig197Value == null) {
                RamState.productDiscounts = new LongSparseArray<>(256);
            } else {
                RamState.productDiscounts = null;
            }
        }

        @Override
        public void onProductClick(Product prod) {
            // Opens the check dialog once the flow-out price is known: in the callback when
            // loading is asynchronous, otherwise at once.
            boolean isAsync = FlowOutPriceHelper.loadFlowOutPrice(MainActivity.this, prod, new FlowOutPriceHelper.PriceReadyListener() {
                @Override
                public void onPriceReady(Product product) {
                    openProductCheck(product);
                }
            });

            if (!isAsync) {
                openProductCheck(prod);
            }
        }
    }

    /**
     * Shared setup of the flow modes. onBack shows the exit dialog and returns true, so
     * advanceState and onKeyDown do nothing more.
     */
    class BaseMode implements MainMode {

        @Override
        public boolean onBack() {
            showFlowExitDialog();
            return true;
        }

        /**
         * Hides selling controls, shows the scanner and a zeroed summary bar with the list button
         * off, then reloads categories.
         */
        @Override
        public void onEnter() {
            leftIv.setImageResource(R.drawable.white_back);
            rightIv.setVisibility(View.GONE);
            titleBarLeftDv.setVisibility(View.GONE);
            quickCheckoutRl.setVisibility(View.GONE);
            hangGetIv.setVisibility(View.GONE);
            noCodeIv.setVisibility(View.GONE);
            servingLl.setVisibility(View.GONE);
            scannerIv.setVisibility(View.VISIBLE);

            discardBottomLl.setVisibility(View.VISIBLE);
            updateDiscardViews(0, BigDecimal.ZERO, BigDecimal.ZERO);
            discardListBtn.setEnabled(false);

            RamState.sessionData.loadCategory();
            categoryAdapter = new CategoryAdapter(MainActivity.this);
            ctgLs.setAdapter(categoryAdapter);

            // 选中第一个非无分类的分类
            if (RamState.categoryOptions.size() > 0) {
                if (RamState.categoryOptions.get(0).getSdkCategory().getUid() == -998L) {
                    if (categoryAdapter.getCount() > 1) {
                        ctgLs.performItemClick(null, 1, 0L);
                    }
                } else {
                    ctgLs.performItemClick(null, 0, 0L);
                }
            } else {
                flowProductAdapter = new FlowProductCursorAdapter(MainActivity.this, productCursor, false);
                flowProductAdapter.setItemListener(categoryListener);
                productLs.setAdapter(flowProductAdapter);
            }
        }

        @Override
        public void onProductClick(Product prod) {
            openProductCheck(prod);
        }

        @Override
        public void onListClick() {
            // The flow list opens only when lines have been entered.
            if (!ListUtils.isNotEmpty(RamState.sessionData.funProducts)) {
                showToastRes(R.string.flow_out_car_empty);
            } else {
                ActivityNavigator.openFlowList(MainActivity.this);
            }
        }
    }

    /**
     * 损耗模式
     */
    class DiscardMode implements MainMode {
        /**
         * Asks before leaving discard; confirming exits, and returning true keeps callers from
         * acting further.
         */
        @Override
        public boolean onBack() {
            WarningDialog2 warningDialog = WarningDialog2.newInstanceByMsgRes(R.string.check_discard_exit);
            warningDialog.setListener(new BaseDialogFragment.DialogListener() {
                @Override
                public void onResult(Intent data) {
                    exitDiscard();
                }

                @Override
                public void onCancelled() {
                }

                @Override
                public void onOpened() {
                }
            });

            warningDialog.showFromActivity(MainActivity.this);

            return true;
        }

        @Override
        public void onEnter() {
            // Mode 7 is set before categories reload so the discard adapter is chosen.
            RamState.sessionData.saleMode = 7;

            leftIv.setImageResource(R.drawable.white_back);
            titleTv.setText(R.string.menu_discard);
            hangGetIv.setVisibility(View.GONE);
            servingLl.setVisibility(View.GONE);
            noCodeIv.setVisibility(View.GONE);
            rightIv.setVisibility(View.GONE);
            quickCheckoutRl.setVisibility(View.GONE);

            discardBottomLl.setVisibility(View.VISIBLE);
            updateDiscardViews(0, BigDecimal.ZERO, BigDecimal.ZERO);
            discardListBtn.setEnabled(false);

            discardListBtn.setText(getString(R.string.discard_list));

            RamState.sessionData.loadCategory();
            categoryAdapter = new CategoryAdapter(MainActivity.this);
            ctgLs.setAdapter(categoryAdapter);

            // 选中第一个非无分类的分类
            if (RamState.categoryOptions.size() > 0) {
                if (RamState.categoryOptions.get(0).getSdkCategory().getUid() == -998L) {
                    if (categoryAdapter.getCount() > 1) {
                        ctgLs.performItemClick(null, 1, 0L);
                    }
                } else {
                    ctgLs.performItemClick(null, 0, 0L);
                }
            } else {
                discardProductAdapter = new DiscardProductCursorAdapter(MainActivity.this, productCursor, false);
                discardProductAdapter.setItemListener(categoryListener);
                productLs.setAdapter(discardProductAdapter);
            }

            // 长按删除已加入损耗的商品
            productLs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row id is the product uid; only products already in the discard list can
                    // be removed, after a confirmation.
                    SdkProduct sdkProduct = ProductDao.getInstance().findByUid(id);
                    if (sdkProduct == null) {
                        System.out.println("long click product not found: " + id);
                        showToastRes(R.string.product_not_found);
                        return true;
                    }

                    int existInSessionIndex = -1;
                    for (int i = 0; i < RamState.sessionData.funProducts.size(); i++) {
                        if (RamState.sessionData.funProducts.get(i).getSdkProduct().equals(sdkProduct)) {
                            existInSessionIndex = i;
                            break;
                        }
                    }

                    if (existInSessionIndex > -1) {
                        WarningDialog2 warningDialog = WarningDialog2.newInstanceByMsgRes(R.string.discard_delete_warning);
                        // A final copy is needed for use inside the listener.
                        final int finalExistInSessionIndex = existInSessionIndex;
                        warningDialog.setListener(new BaseDialogFragment.DialogListener() {
                            @Override
                            public void onResult(Intent data) {
                                RamState.sessionData.funProducts.remove(finalExistInSessionIndex);
                                categoryAdapter.notifyDataSetChanged();
                                discardProductAdapter.notifyDataSetChanged();

                                refreshDiscardSummary();
                            }

                            @Override
                            public void onCancelled() {
                            }

                            @Override
                            public void onOpened() {
                            }
                        });

                        warningDialog.showFromActivity(MainActivity.this);
                    }

                    return true;
                }
            });
        }

        @Override
        public void onProductClick(Product prod) {
            // An existing discard line is opened so the dialog starts from its quantity.
            Product p = null;
            for (Product product : RamState.sessionData.funProducts) {
                if (product.getSdkProduct().equals(prod.getSdkProduct())) {
                    p = product;
                    break;
                }
            }
            if (p == null) {
                p = prod;
            }

            ActivityNavigator.openProductDiscard(MainActivity.this, p);

        }

        @Override
        public void onListClick() {
        }
    }


    //default
    class DefaultMode implements MainMode {
        /**
         * Selling cannot be left while the cart has products.
         */
        @Override
        public boolean onBack() {
            if (RamState.sessionData.saleData.products.size() > 0) {
                showToastRes(R.string.selling_warning);
                return false;
            }
            return true;
        }


        @Override
        public void onEnter() {
            RamState.sessionData.saleMode = 1;
            titleBar.setBackgroundColor(ViewUtil.getColor2(deadline.statebutton.R.color.colorPrimary));
            // Status and navigation bar colours exist from API 21 onwards.
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(ViewUtil.getColor2(deadline.statebutton.R.color.colorPrimaryDark));
                getWindow().setNavigationBarColor(ViewUtil.getColor2(deadline.statebutton.R.color.colorPrimaryDark));
            }
            titleTv.setText("");

            leftIv.setImageResource(R.drawable.main_menu);
            mainCarIv.setImageResource(R.drawable.main_car);
            hangGetIv.setVisibility(View.VISIBLE);
            // With a ticket function and no retail discount, serving shows and the button hangs;
            // otherwise quick checkout with a separate hang button.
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


            // Ticket function 6 uses the embedded restaurant view, built once and re-initialised
            // later; any other function destroys it if present.
            if (AppSettings.ticketFunction == 6) {
                if (chineseFoodHelper == null) {
                    PendingOrderManager.refreshRestaurantTables();
                    inflateChineseFood();
                } else {
                    chineseFoodHelper.init();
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
            // Products that pass the stock check go to the cart; otherwise an error beep and a
            // case-stock request that may open a case; false means no stock.
            if (RamState.sessionData.checkStock(product)) {
                cartManager.process(product);
            } else {
                DeviceUtil.playErrorBeep();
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
            if (carRl.isEnabled()) {
                if (ListUtils.isNotEmpty(RamState.sessionData.saleData.products)) {
                    ActivityNavigator.openShoppingCarList(MainActivity.this);
                } else {
                    showToastRes(R.string.car_empty);
                }
            }
        }

        /**
         * The first-category click is posted so it runs after the list takes the new adapter.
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

    /**
     * Refund mode (2) with refund colours. It sets up the categories itself instead of calling
     * DefaultMode.onEnter, so the wholesale product list and embedded view are untouched.
     */
    class RefundMode extends DefaultMode {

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
        @Override
        public boolean onBack() {
            // The title bar height is reset even when leaving is refused.
            RelativeLayout.LayoutParams titleBarLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            titleBarLayoutParams.height = ViewUtil.getDimenPixelSize(R.dimen.hye_title_bar_height);
            titleBar.setLayoutParams(titleBarLayoutParams);
            if (RamState.sessionData.saleData.products.size() > 0) {
                showToastRes(R.string.selling_warning);
                return false;
            } else {
                return true;
            }
        }

        @Override
        public void onEnter() {
            // The default setup runs first; saleMode is 1 again and the quick-checkout controls
            // replace the selling ones.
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

            // The height is then replaced by the fixed title bar dimension.
            RelativeLayout.LayoutParams titleBarLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            titleBarLayoutParams.height = ViewUtil.getDimenPixelSize(R.dimen.hye_title_bar_height);
            titleBar.setLayoutParams(titleBarLayoutParams);

        }
    }

    /**
     * Zero check: mode 3 with stockCheckEnabled, using check rows whose plan and participant are
     * -1.
     */
    class CheckZeroMode extends CheckMode {
        @Override
        public boolean onBack() {
            showCheckZeroExitDialog();
            return true;
        }

        @Override
        public void onEnter() {
            RamState.sessionData.saleMode = 3;
            RamState.sessionData.stockCheckEnabled = true;
            // Stock is downloaded only while lastId is 0; the loading dialog is posted so it shows
            // after the current frame, and stock state is cleared before the first page request.
            if (StockTakingApi.lastId == 0L) {
                ctgLs.post(new Runnable() {
                    @Override
                    public void run() {
                        showLoadingDefault();
                    }
                });
                StockTakingApi.clearCursor();
                dataManager.clear();
                requestUpdateStock();
            }
            // Categories are loaded before CheckMode.onEnter, which sets mode 3 again and selects
            // a category.
            RamState.sessionData.loadCategory();
            super.onEnter();
            titleTv.setText(R.string.menu_product_check_zero);
        }

        @Override
        public void onProductClick(Product product) {
            SdkProduct sdkProduct = product.getSdkProduct();
            if (sdkProduct.getIsCaseProduct() == 1) {
                ActivityNavigator.openIsCaseProduct(MainActivity.this, product);
            } else {
                String categoryUid = "" + sdkProduct.getSdkCategory().getUid();
                String productUid = "" + sdkProduct.getUid();
                List<SdkProductCK> list = CategoryCheckCounter.getInstance().queryCheckProducts("syncUid=? AND uid=? AND planUid=-1 AND participantUid=-1 ", new String[]{categoryUid, productUid});
                showProductCheck(product, list);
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
            // The list opens only when at least one counted item exists for the shown category, or
            // all with -999.
            long count = CategoryCheckCounter.getInstance().countCheckedItems(categoryUid, -1L, -1L, 2);
            if (count > 0) {
                ActivityNavigator.openCheckZeroProductList(MainActivity.this);
            } else {
                showToastRes(R.string.check_zero_car_empty);
            }
        }
    }

    class CheckMode implements MainMode {

        /**
         * Leaving clears the chosen uid, checks saved counts for all or the shown category, and
         * empties funProducts.
         */
        @Override
        public boolean onBack() {
            selectedCategoryUid = -999L;
            if (ctgLl.getVisibility() == View.VISIBLE) {
                loadProductsForCategory(-999L);
            } else {
                loadProductsForCategory(selectedCategory.getSdkCategory().getUid());
            }
            RamState.sessionData.funProducts.clear();
            return true;
        }

        /**
         * Sets mode 3 and check colours, shows the right text button, and selects the first real
         * category.
         */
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
            selectDefaultCategory();
        }

        @Override
        public void onProductClick(Product product) {
            SdkProduct sdkProduct = product.getSdkProduct();
            if (sdkProduct.getIsCaseProduct() == 1) {
                ActivityNavigator.openIsCaseProduct(MainActivity.this, product);
            } else {
                String categoryUid = "" + sdkProduct.getSdkCategory().getUid();
                String productUid = "" + sdkProduct.getUid();
                List<SdkProductCK> list = CategoryCheckCounter.getInstance().queryCheckProducts("syncUid=? " +
                        "AND uid=? AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) ", new String[]{categoryUid, productUid});
                int checkMode = AppSettings.checkMode;
                // Check mode 0 opens the count dialog; mode 1 adds one to the saved count, so a
                // saved 4 becomes 5 and a product never counted becomes 1.
                if (checkMode == 0) {
                    showProductCheck(product, list);
                } else if (checkMode == 1) {
                    showToastText(product.getSdkProduct().getName() + " +1");
                    if (ListUtils.isNotEmpty(list)) {
                        product.setQty(list.get(0).getUpdateStock().add(BigDecimal.ONE));
                    } else {
                        product.setQty(BigDecimal.ONE);
                    }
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
            // Opens the check list for the shown category, or all with -999, when at least one
            // item was counted.
            long count = CategoryCheckCounter.getInstance().countCheckedItems(categoryUid, null, null, 2);
            if (count > 0) {
                ActivityNavigator.openCheckProductList(MainActivity.this, categoryUid);
            } else {
                showToastRes(R.string.check_car_empty);
            }
        }
    }
}
