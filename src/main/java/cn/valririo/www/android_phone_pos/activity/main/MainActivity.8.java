package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.util.ActivityNavigator;
import app.customer.WebOrderHelper;
import app.data.dao.OrderCache;
import cn.valririo.www.database.ProductDao;
import app.data.dao.SelfServiceOrderTable;
import app.data.dao.StockCache;
import app.net.ThreadPools;
import app.util.ListUtils;
import app.util.StringUtil;
import app.customer.StockTakingApi;
import app.log.Logger;
import app.cart.SettingsStore;
import app.takeout.verify.WebOrderExecutor;

import butterknife.Bind;

import c.h.b.h_2;

import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder;
import cn.valririo.www.android_phone_pos.activity.checkout.ShoppingCarFunActivity;
import cn.valririo.www.android_phone_pos.activity.comm.NetworkErrorHandler;
import cn.valririo.www.android_phone_pos.activity.chineseFood.ChineseFoodMainView;
import cn.valririo.www.android_phone_pos.activity.check.StockTakingManager;
import cn.valririo.www.android_phone_pos.activity.main.h.MainMode;
import cn.valririo.www.android_phone_pos.activity.product.ChooseProductCategoryActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.mo.SdkKitchenProductItem;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.otto.HangEvent;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.NotifyEvent;
import cn.valririo.www.otto.OrderRingEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.service.hang.EventBusHolder;
import cn.valririo.www.service.push.GeTuiPushService;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.Productorder;
import cn.valririo.www.vo.SdkProduct;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

import me.grantland.widget.AutofitTextView;

public class MainActivity extends ShoppingCarFunActivity {


    @Bind(R.id.self_order_ntf_ll)
    LinearLayout selfOrderNtfLl;
    @Bind(R.id.self_order_ntf_msg_tv)
    AutofitTextView selfOrderNtfMsgTv;
    @Bind(R.id.quick_checkout_rl)
    RelativeLayout quickCheckoutRl;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    private DiscardModeBase flowOutState;
    private DiscardMode checkoutMode;
    @Bind(R.id.car_info_rl)
    RelativeLayout carInfoRl;
    @Bind(R.id.title_bar_left_dv)
    View titleBarLeftDv;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.ntf_msg_tv)
    AutofitTextView ntfMsgTv;
    @Bind(R.id.hys_title_bar)
    LinearLayout hysTitleBar;
    @Bind(R.id.product_gv)
    GridView productGv;
    @Bind(R.id.ctg_ll)
    LinearLayout ctgLl;
    MainMode currentHandler;
    private DefaultMode defaultHandler;
    private FlowInMode checkoutHandler;
    private CheckMode categoryMode;
    private CheckZeroMode checkZeroHandler;
    @Bind(R.id.ntf_ll)
    LinearLayout ntfLl;
    @Bind(R.id.takeout_ntf_ll)
    LinearLayout takeoutNtfLl;
    @Bind(R.id.takeout_ntf_msg_tv)
    AutofitTextView takeoutNtfMsgTv;
    @Bind(R.id.serving_qty_tv)
    TextView servingQtyTv;
    @Bind(R.id.right_tv_clear)
    TextView rightTvClear;
    @Bind(R.id.net_status_iv)
    ImageView netStatusIv;

    private long lastActionTime;
    long selectedCategoryUid = -999;
    private TimerTask refreshTask;
    private int pendingCount;
    private ChineseFoodMainView chineseFoodHelper;
    private int idleTimeoutMs = 0;
    private int bindStep;
    private int currentIndex = 0;
    private boolean hasLoaded = false;
    StockCache dataManager = StockCache.getInstance();
    protected int requestCode = 4396;
    private boolean isPrinting = false;
    private boolean isPaused = false;
    private boolean fragmentResetPending = false;

    ProductDao cacheHelper = ProductDao.getInstance();
    private ProductImageListener categoryListener;
    private int networkState = 1;

    private boolean handoverPending = false;

    class FlowInMode extends BaseMode {
        FlowInMode() {
            super();
        }

        @Override
        public void onEnter() {
            // The sale mode is set first so that anything super.onEnter() reads already sees mode
            // 9.
            RamState.sessionData.saleMode = 9;
            super.onEnter();
            titleTv.setText(R.string.flow_in_btn);
            discardListBtn.setText(getString(R.string.flow_in_list));
            refreshDiscardSummary();
        }
    }

    @h_2
    public void onDeviceEvent(DeviceEvent event) {
        Logger.printChunked("onDeviceEvent = " + event.getDevice() + ", type = " + event.getType());
        // Lookup relies on DeviceEvent equality. A known device is replaced only when its type
        // changed. An unknown one is appended, so the list keeps one entry per equal event.
        int i = RamState.deviceEvents.indexOf(event);
        if (i > -1) {
            DeviceEvent deviceEvent = RamState.deviceEvents.get(i);
            if (event.getType() != deviceEvent.getType()) {
                RamState.deviceEvents.set(i, event);
            }
        } else {
            RamState.deviceEvents.add(event);
        }

        // The icon state starts at 1. Device 5 with type 3 gives 3 and stops the scan, so it beats
        // every other entry. Device 5 with type 5, or device 0 with type 4, gives 5 unless a later
        // device 5 entry has type 3.
        int iconState = 1;
        for (DeviceEvent de : RamState.deviceEvents) {
            if (de != null) {
                if (de.getDevice() == 5) {
                    if (de.getType() == 3) {
                        iconState = 3;
                        break;
                    } else if (de.getType() == 5) {
                        iconState = 5;
                    }
                }
                if (de.getDevice() == 0) {
                    if (de.getType() == 4) {
                        iconState = 5;
                    }
                }
            }
        }
        // The view is left alone when the state is unchanged. networkState is stored before the
        // finishing check, so it stays current even when nothing is drawn.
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
                // Checked again because the runnable may run after the activity started finishing.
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
    @h_2
    public void onHangEvent(final HangEvent hangEvent) {
        super.onHangEvent(hangEvent);
    }

    @h_2
    public void onHttpRespond(final ApiRespondData respond) {
        String tag = respond.getTag();
        Logger.printChunked("respondTag = " + tag + ", isSuccess = " + respond.isSuccess());
        // Only responses whose tag this activity registered are handled. Any handled response,
        // successful or not, clears hasLoaded.
        if (!requestTags.contains(tag)) {
            return;
        }
        hasLoaded = false;
        if (tag.contains("update-stock")) {
            if (respond.isSuccess()) {
                // Stocks are saved and paged on a new thread, so currentIndex and the follow-up
                // requests are changed off the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ProductStock[] productStocks = (ProductStock[]) respond.getResult();
                        Logger.printChunked("productStocks.size = " + productStocks.length);

                        dataManager.saveStocks(productStocks);
                        // A page of exactly 1000 rows means more may follow, so the next request
                        // starts after the last id in this page. For example, pages of 1000, 1000
                        // and 340 rows take three requests. A total that is an exact multiple of
                        // 1000 ends with one extra request that returns fewer rows, possibly none.
                        if (productStocks.length == 1000) {
                            currentIndex = productStocks[productStocks.length - 1].getId();
                            sendStockUpdate();
                        } else {
                            dataManager.finishStockUpdate();
                            boolean needSync = StockTakingApi.syncProductStocks(logTag);
                            if (needSync) {
                                // The tag is registered so the product response gets past the
                                // requestTags filter in this method.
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
                // On any failed response, loading is dismissed. The cache is cleared and the error
                // shown only for the product query.
                dismissLoading();
                if (tag.endsWith("queryProductsByUids")) {
                    StockTakingApi.clearStockCache();
                    handleRequestError(respond);
                }
            }
        }
    }

    @h_2
    public void onInputEvent(final InputEvent inputEvent) {
        // Only type 0 input is handled, only while resumed, and only if the text passes isBarcode.
        if (inputEvent.getType() != 0) {
            return;
        }

        if (!resumed) {
            return;
        }
        String barcode = inputEvent.getData();
        if (!StringUtil.isBarcode(barcode)) {
            return;
        }

        /**
         * 搜索条码
         */
        Cursor searchCursor = cacheHelper.searchByBarcode(StringUtil.formatBarcode(barcode), 1, selectedCategoryUid, RamState.sessionData.saleMode);

        runOnUiThread(new BarcodeSearchRunnable(this, searchCursor, barcode, inputEvent));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isFinishing()) {
                CashierData cashierData = RamState.cashierData;
                // Back is swallowed while no cashier is logged in.
                if (cashierData == null ||
                        cashierData.getLoginCashier() == null) {
                    return true;
                }
                // In the default mode, wholesale advances state. Otherwise handover starts only
                // when onBack() returns true.
                if (currentHandler == defaultHandler) {
                    if (RamState.isWholesaleIndustry()) {
                        advanceState();
                    } else {
                        if (currentHandler.onBack()) {
                            goToHandover(RamState.cashierData.getLoginCashier());
                        }
                    }
                } else if (currentHandler == categoryMode) {
                    currentHandler.onBack();
                    ActivityNavigator.startIntentRequest21(this, new Intent(this, ChooseProductCategoryActivity.class));
                } else if (currentHandler == checkZeroHandler
                        || currentHandler == checkoutMode) {
                    currentHandler.onBack();
                } else if (currentHandler == flowOutState
                        || currentHandler == checkoutHandler) {
                    currentHandler.onBack();
                } else {
                    // For any other mode, the default mode is entered only if onBack() accepts the
                    // back press.
                    if (currentHandler.onBack()) {
                        currentHandler = defaultHandler;
                        currentHandler.onEnter();
                    }
                }
            }
            // Back is always consumed, so the activity is never closed by the key itself.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    @h_2
    public void onLoadingEvent(final LoadingEvent event) {
        super.onLoadingEvent(event);
        Logger.printChunked(event);
        String tag = event.getTag();
        if (!requestTags.contains(tag)) {
            return;
        }

        int loadingType = event.getCallBackCode();
        if (tag.contains("handover")) {
            // For handover requests, callback codes 1 and 4 both log out.
            if (loadingType == 1
                    || loadingType == 4) {
                logoutToLogin();
            }
        }
    }

    @h_2
    public void onNotifyEvent(NotifyEvent event) {
        if (event.getType() == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int len = GeTuiPushService.kitchenItems.size();
                    // One item shows its number and name, several show the count, and zero hides
                    // the notice and badge. A kitchen notice hides the takeout notice.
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

    @h_2
    public void onOrderRingEvent(OrderRingEvent orderRingEvent) {
        playSyncSound(bindStep);
    }

    @Override
    protected void onPause() {
        super.onPause();

        ManagerApp.initHelper.onActivityPaused();
    }

    @h_2
    public void onRefreshEvent(RefreshEvent refreshEvent) {
        int type = refreshEvent.getType();
        Logger.printChunked("onRefreshEvent type = " + type);
        if (isFinishing()) {
            return;
        }
        if (type == 12
                || type == 10
                || type == 11
                || type == 16
                || type == 17
                || type == 22) {
            Logger.printChunked("onRefreshEvent currentFragment = " + currentFragment + ", isActive = " + resumed);
            // Set even when not resumed, so onResume flushes the sync once the screen returns.
            isPrinting = true;

            if (resumed) {
                long now = System.currentTimeMillis();
                // Idle window is 120 s. Once it has passed, sync runs now. Otherwise the rest is
                // scheduled: with the last action 50 s ago, the delay is 70000 ms.
                long IDLE_TIMEOUT_MS = 120 * 1000;
                if (now - lastActionTime > IDLE_TIMEOUT_MS) {
                    flushSync();
                } else {
                    scheduleIdleSync((int) (IDLE_TIMEOUT_MS - (now - lastActionTime)));
                }
            }
        } else if (type == 37) {
            playDingdongSound();
            takeoutNtfMsgTv.setText(getString(R.string.order_cancel_deliver));
            takeoutNtfLl.setVisibility(RamState.isWholesaleIndustry()?View.GONE:View.VISIBLE);
            ntfLl.setVisibility(View.GONE);
        } else if (type == 38) {
            String logisticsUid = refreshEvent.getContent();
            // The query is limited to one row. Only the first matching order is set to state 2 and
            // enqueued; no match does nothing.
            List<ProductOrderAndItems> orders = OrderCache.getInstance().query("logisticsOrderUid=?", new String[]{logisticsUid + ""}, 1);
            if (ListUtils.isNotEmpty(orders)) {
                Productorder order = orders.get(0);
                order.setState(2);
                ArrayList<Productorder> list = new ArrayList<>();
                list.add(order);
                WebOrderExecutor.getInstance().enqueue(list);
            }
        } else if (type == 39) {
            if (resumed) {
                String uid = refreshEvent.getContent();
                chooseDeliverGoodsType(uid);
            }
        } else if (type == 40) {
            if (resumed) {
                String uid = refreshEvent.getContent();
                showDeliverGoodsDialog(uid);
            }
        } else if (type == 43) {
            Intent data = refreshEvent.getData();
            // Falls back to 2 when the event has no intent data or no "id" extra.
            int id = 2;
            if (data != null) {
                id = data.getIntExtra("id", 2);
            }
            showWebOrderPackageDialog(id, refreshEvent.getContent());
        } else if (type == 32) {
            if (!RamState.isConsumerIndustry()) {
                return;
            }
            List<SyncSelfServiceOrder> selfServiceOrders = refreshEvent.getSyncSelfServiceOrders();
            // Orders without a table name are removed first. If none remain, no sound and no
            // banner.
            Iterator<SyncSelfServiceOrder> ite = selfServiceOrders.iterator();
            while (ite.hasNext()) {
                SyncSelfServiceOrder item = ite.next();
                if (item.getRestaurantTableName() == null) {
                    ite.remove();
                }
            }

            if (ListUtils.isNotEmpty(selfServiceOrders)) {
                playSyncSound(bindStep);
                // When the food view helper exists, it takes the orders and no banner is shown
                // here.
                if (chineseFoodHelper != null) {
                    chineseFoodHelper.onSelfOrdersReceived(selfServiceOrders);
                    return;
                }

                // With auto hang on, the sync runs on the CPU pool and the banner is set
                // afterwards on the UI thread.
                if (SettingsStore.isSelfOrderAutoHang()) {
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
                        // The count comes from the stored table, not the event, so the banner
                        // shows every stored order that has a table name.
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
        // Function 4 shows the full title bar with categories hidden. Every other value shows the
        // plain title and hides the product grid.
        if (AppSettings.ticketFunction == 4) {
            applyImmersiveMode();
            hysTitleBar.setVisibility(View.VISIBLE);
            ctgLl.setVisibility(View.GONE);
            updateRefreshInterval();
            // The ad timer starts only for a positive timeout, counting from now.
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
        applySyncInterval();
        // A pending load is cleared when EventBusHolder reports state 1. Otherwise the network
        // error view is shown, and the flag stays set.
        if (hasLoaded) {
            if (EventBusHolder.getState() == 1) {
                hasLoaded = false;
            } else {
                NetworkErrorHandler.getInstance().show(this);
            }
        }

        // Returning from a pause queues one StockTakingManager reset.
        if (isPaused) {
            isPaused = false;
            fragmentResetPending = true;
        }
        // A pending print-triggered sync is flushed first. In that case the reset keeps the
        // current sale mode. Without it, the reset also returns the sale mode to 1 and reloads
        // categories.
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
        // Resuming counts as user activity, so the idle countdown restarts.
        lastActionTime = System.currentTimeMillis();

        // Held receipts are handled only when selling is locked and items are pending.
        if (RamState.sessionData.sellingLocked
                && ListUtils.isNotEmpty(RamState.sessionData.pendingItems)) {
            handleHangReceipts();
        }
        // One-shot flag: cleared before the dialog, so it shows once per request.
        if (handoverPending) {
            handoverPending = false;
            showInstallAppDialog();
        }
        updateRightIconSelected();
    }
}
