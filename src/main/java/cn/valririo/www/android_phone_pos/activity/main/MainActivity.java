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

import pos.lib.core.db.DataHelper;
import app.data.dao.OrderCache;
import pos.lib.core.db.ProductCheckHistoryDao;
import cn.valririo.www.database.ProductDao;
import app.download.ApkDownloader;
import app.cart.HangOrderManager;
import app.cart.HangReceiptHelper;
import app.log.Logger;
import app.takeout.verify.WebOrderExecutor;
import app.checkout.sale.SaleState;
import app.common.util.ActivityNavigator;
import app.common.util.ScaleBarcodeParser;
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
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.view.SubcategoryPopup;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductCheckHistory;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantTable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.grantland.widget.AutofitTextView;

public class MainActivity extends ShoppingCarFunActivity {

    private long lastClickTime = 0L;
    /**
     * Three minutes in milliseconds: 3 * 60 * 1000 = 180000.
     */
    private int idleTimeout = 3 * 60 * 1000;
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only messages whose what equals requestCode are handled; any other message is
            // ignored. The totals are refreshed from the current sale state, then the quantity
            // badge pulses.
            if (msg.what == requestCode) {
                qtyAmountTv.setText(AppConstants.currencySymbol + NumberUtils.formatDefault(
                        RamState.sessionData.saleData.totalAmount));
                qtyTv.setText(NumberUtils.formatDefault(RamState.sessionData.saleData.dueAmount));
                qtyTv.setVisibility(View.VISIBLE);
                // Shrinks from 1.5x to normal size around the view's centre over 500 ms. With
                // fillAfter false, the badge ends at its normal size rather than keeping a
                // transformed state.
                ScaleAnimation anim = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(500);
                anim.setRepeatMode(Animation.RESTART);
                anim.setFillAfter(false);
                qtyTv.startAnimation(anim);
            }
        }
    };
    private SdkCategoryOption selectedCategory;
    private LoadingDialog commHelper;
    private int lastSyncMode = -1;
    private long lastCheckTime = 0L;
    private long lastOrderPlayTime = 0L;
    DataHelper dataManager = DataHelper.getInstance();
    /**
     * The message id that uiHandler matches on.
     */
    protected int requestCode = 4396;
    ProductDao cacheHelper = ProductDao.getInstance();
    private CategoryAdapter categoryAdapter;
    private FlowProductCursorAdapter flowProductAdapter;
    private DiscardProductCursorAdapter discardProductAdapter;
    private MainProductCursorAdapter cursorAdapter;
    private MainProductAdapter baseListAdapter;
    private CheckProductCursorAdapter checkProductAdapter;
    private SpecialProductAdapter baseAdapter;
    MainMode currentHandler;
    private DefaultMode defaultHandler;
    private RefundMode cashierMode;
    private HangAddMode hangAddMode;
    private CheckMode categoryMode;
    private FunHysMode checkoutState;
    private CheckZeroMode checkZeroMode;
    private SimpleMode simpleMode;
    private FlowOutMode flowOutState;
    private FlowInMode checkoutHandler;
    private MenuItemListener flowHelper;
    private MenuItemListener bulkCallback;
    private ProductImageListener addProductListener;
    private ProductImageListener categoryListener;
    private ProductActionChain cartManager;
    private ProductCursorAdapter hysAdapter;
    private Cursor productCursor;
    private ScaleBarcodeParser.ParsedBarcode categoryCallback;
    private Timer syncTimer;
    private TimerTask refreshTask;
    private SoundPool soundPool;
    @Bind(R.id.rl_main)
    RelativeLayout rlMain;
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
    private View emptyView;
    private TextView footerTextView;
    private ChineseFoodMainView chineseFoodView;
    private PopupWindow popupWindow;
    boolean paused;
    private long lastScanTime;
    long selectedCategoryUid = -999;
    SubcategoryPopup categoryClickListener = new SubcategoryPopup() {
        @Override
        protected void onSubcategorySelected(String productHeader, SdkCategoryOption subSelectedCategory) {
            String currentCategoryHeader = null;
            String eShopDisplayName = subSelectedCategory.geteShopDisplayName();
            // The e-shop display name is preferred. The category's own name is used only when that
            // name is null or empty.
            if (StringUtil.isNullOrEmpty(eShopDisplayName)) {
                currentCategoryHeader = subSelectedCategory.getSdkCategory().getName();
            } else {
                currentCategoryHeader = eShopDisplayName;
            }

            // The header reads "parent > subcategory".
            productLsHeaderTv.setText(productHeader + " > " + currentCategoryHeader);
            productLsHeaderTv.setVisibility(View.VISIBLE);

            // switchCategory and the footer changes run on the UI thread because they touch list
            // views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switchCategory(subSelectedCategory);
                    // only the product list gets its end footer refreshed
                    if (productLs.getVisibility() == View.VISIBLE) {
                        // The old footer is removed first, so the list never ends up with two end
                        // footers.
                        productLs.removeFooterView(emptyView);
                        // An empty category gets the "no product" text, and a non-empty one gets
                        // the list-end text.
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
     * Looks up the web order by its number, using only the first match. If nothing is found, the
     * method returns without showing any dialog.
     */
    private void showWebOrderPackageDialog(final int plantformId, final String orderNo) {
        List<ProductOrderAndItems> productOrderAndItemsList = OrderCache.getInstance()
                .query("orderNo=?", new String[]{orderNo}, 1);
        if (ListUtils.isEmpty(productOrderAndItemsList)) {
            return;
        }
        final ProductOrderAndItems productOrderAndItems = productOrderAndItemsList.get(0);
        PackageDialog.show(this, productOrderAndItems.getTotalQuantity(),
                WebOrderHelper.getPlatformName(plantformId), new DeliverPackageFragment.QuantityListener() {
                    @Override
                    public void onConfirm(BigDecimal quantity, BigDecimal weight, boolean isNeedPackage) {

                        // Only quantities greater than MINUS_ONE lead to an upload, so -1 or less
                        // changes nothing and 0 still goes through. The order object from the
                        // cache is changed in place before it is enqueued.
                        if (quantity.compareTo(NumberUtils.MINUS_ONE) > 0) {
                            Logger.d("打包信息：数量=", quantity, "，重量=", weight, "，平台打包=", isNeedPackage);
                            productOrderAndItems.setState(102);
                            productOrderAndItems.setCargoType(null);
                            productOrderAndItems.setCargoNum(quantity);
                            productOrderAndItems.setCargoWeight(weight);
                            // The boolean is stored as 1 or 0.
                            productOrderAndItems.setIsNeedPackage(isNeedPackage ? 1 : 0);
                            // The executor takes a list, so the single order is wrapped in a list
                            // of one.
                            ArrayList<ProductOrderAndItems> cargoUploadProductOrders = new ArrayList<>(1);
                            cargoUploadProductOrders.add(productOrderAndItems);
                            WebOrderExecutor.getInstance().enqueue(cargoUploadProductOrders);
                        }
                    }
                });
    }

    /**
     * The row is saved to the DAO before the in-memory list is touched. indexOf relies on
     * SdkProductCheckHistory.equals. A match is replaced in place and anything else is appended,
     * so equal entries are never added twice.
     */
    private void saveCheckHistory(long discardCategoryId) {
        SdkProductCheckHistory history = new SdkProductCheckHistory();
        history.setCategoryUid(discardCategoryId);
        history.setDatetime(DateUtil.getDateTimeStr());
        history.setState(0);
        ProductCheckHistoryDao.getInstance().save(history);
        int index = RamState.productCheckHistories.indexOf(history);
        if (index == -1) {
            RamState.productCheckHistories.add(history);
        } else {
            RamState.productCheckHistories.set(index, history);
        }
    }

    /**
     * Uses the instance already held in flowProducts when one has an equal SdkProduct, so the
     * check screen works on that entry. If none matches, the product passed in is sent unchanged.
     */
    private void openProductCheck(Product product) {
        Intent intent = new Intent(this, PopProductCheckActivity.class);
        List<Product> products = RamState.sessionData.saleData.products;
        for (Product tempProduct : products) {
            if (tempProduct.getSdkProduct().equals(product.getSdkProduct())) {
                product = tempProduct;
                break;
            }
        }
        intent.putExtra("tag_from", "FlowOut");
        intent.putExtra("product", product);
        ActivityNavigator.startIntentRequest22(MainActivity.this, intent);
    }

    /**
     * The added quantity is the product's own quantity step. What adding means depends on the mode
     * in currentHandler, which must be set before this is called.
     */
    private void addProductToCart(SdkProduct sdkProduct) {
        BigDecimal quantity = RamState.getQuantityStep(sdkProduct);
        Product product = new Product(sdkProduct, quantity);
        currentHandler.addProduct(product);
    }

    private int idleTimeoutMs = 0;
    private int currentIndex = 0;

    /**
     * Needs at least one table in the sale state; the first one is treated as the main table. The
     * table name shown is "area.name".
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
                final int tableState = mainTable.getShowState();
                int peopleNum = RamState.sessionData.saleData.selfServiceOrder.getPeopleNum();
                // Table state 0 sends a new hang order, and state 3 is refused. States 1 and 2
                // merge into the table's first hang receipt when one exists. Any other state does
                // nothing and leaves the sale as it is.
                if (tableState == 0) {
                    SaleState saleState = RamState.sessionData.saleData;
                    List<SdkRestaurantTable> sdkRestaurantTables = saleState.restaurantTables;
                    HangOrderManager.sendHangOrderWithMark("0", saleState, peopleNum, sdkRestaurantTables);
                    // The self-service order is deleted first. Its order number is then read from
                    // the same object to mark the receipt status 2.
                    WebOrderHelper.deleteSelfServiceOrder(RamState.sessionData.saleData.selfServiceOrder);
                    HangReceiptHelper.updateStatus(RamState.sessionData.saleData.selfServiceOrder.getOrderNo(), 2);
                    restartSale();
                    showToastRes(R.string.hang_myself_success);
                } else if (tableState == 3) {
                    showToastRes(R.string.combined_can_not_split);
                } else if (tableState == 1 || tableState == 2) {
                    List<HangReceipt> hangReceipts = HangReceiptHelper.getByTable(mainTable);
                    if (ListUtils.isNotEmpty(hangReceipts)) {
                        HangReceipt hangReceipt = hangReceipts.get(0);
                        HangOrderManager.updateHangOrder(hangReceipt, RamState.sessionData.saleData, true);
                        WebOrderHelper.deleteSelfServiceOrder(RamState.sessionData.saleData.selfServiceOrder);
                        HangReceiptHelper.updateStatus(RamState.sessionData.saleData.selfServiceOrder.getOrderNo(), 2);
                    }
                    // The sale restarts and success is shown even when the table had no hang
                    // receipt to merge into.
                    restartSale();
                    showToastRes(R.string.hang_myself_success);
                    // Only this branch posts the type 33 refresh event.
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
     * Reuses DefaultMode's setup, then swaps the title, back icon and checkout label for adding to
     * a hang order. The hang and serving controls are hidden in this mode.
     */
    class HangAddMode extends DefaultMode {

        @Override
        public void onEnter() {
            // Runs first so the changes below override the default layout.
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
     * Unlike HangAddMode, the status is set before super.onEnter(), so the parent's setup runs
     * with status 9 already in place.
     */
    class FlowInMode extends DiscardMode {
        @Override
        public void onEnter() {
            RamState.sessionData.saleMode = 9;
            super.onEnter();
            // The title and list button text are set after super.onEnter(), so they replace
            // whatever the parent set.
            titleTv.setText(R.string.flow_in_btn);
            discardListBtn.setText(getString(R.string.flow_in_list));
            // Runs last so the summary is shown once the mode's labels are in place.
            refreshDiscardSummary();
        }
    }

    private boolean fragmentResetPending = false;

    private boolean scanPending = false;

    private boolean keyboardMode = false;

    private boolean orderLoaded = false;

    private int networkState = 1;

    private ApkDownloader apkDownloader = null;

    private boolean tableLoaded = false;

    private boolean handoverPending = false;

}
