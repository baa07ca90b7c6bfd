package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.www.database.ProductDao;
import app.data.dao.PromotionComboDao;
import app.log.Logger;
import app.customer.CashierHandover;
import app.checkout.sale.SellingManager;
import app.sale.guard.WeightingHandler;
import app.cart.HangOrderManager;
import app.cart.SettingsStore;
import app.common.util.ActivityNavigator;
import app.common.util.ScaleBarcodeParser;
import app.common.util.ViewUtil;
import app.util.DateUtil;
import app.util.DeviceUtil;
import app.util.ListUtils;
import app.util.ProductFactory;

import com.touch.record.core.TouchTracker;

import butterknife.Bind;
import cn.valririo.www.android_phone_pos.activity.checkout.ShoppingCarFunActivity;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog2;
import cn.valririo.www.android_phone_pos.activity.main.mode.MainMode;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.otto.data.CDCustomer;
import cn.valririo.www.service.hang.ClientDisplaySocketClient;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkRestaurantTable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends ShoppingCarFunActivity {

    @Bind(R.id.ctg_ls)
    ListView ctgLs;

    @Bind(R.id.car_rl)
    RelativeLayout carRl;

    @Bind(R.id.all_qty_tv)
    TextView qtyTv;

    @Bind(R.id.qty_amount_tv)
    TextView qtyAmountTv;

    @Bind(R.id.quick_amount_tv)
    TextView quickAmountTv;

    @Bind(R.id.amount_tv)
    TextView amountTv;

    @Bind(R.id.quick_qty_tv)
    TextView quickQtyTv;

    @Bind(R.id.left_iv)
    ImageView leftIv;

    @Bind(R.id.right_iv)
    ImageView rightIv;

    private PopupWindow popupWindow;

    private int loadedSoundCount = 0;

    private CategoryAdapter categoryAdapter;

    private LoadingDialog commHelper;

    @Override
    protected void onCheckoutResult(boolean clear) {
        // Resets every total shown on screen to zero and selects the first category again.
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
        // In the wholesale industry the menu reopens after checkout, except in hang-add or cashier
        // mode.
        if (RamState.isWholesaleIndustry()) {
            if (currentHandler != hangAddMode && currentHandler != cashierMode) {
                ActivityNavigator.openMenu(this);
            }
        }
    }

    private Timer syncTimer;
    private TimerTask refreshTask;
    private int idleTimeout = 3 * 60 * 1000;
    private int lastSyncMode = -1;
    private long lastCheckTime = 0;

    //初始化定时器
    public void applySyncInterval() {
        int checkSynTimerType = SettingsStore.getCheckSyncTimerType();
        // lastSyncMode starts at -1, so the first call always applies. Repeated calls with an
        // unchanged type do not restart the timer.
        if (checkSynTimerType == lastSyncMode) {
            return;
        }
        lastSyncMode = checkSynTimerType;
        // Example: type 4 gives 5 * 60 * 1000 = 300000 ms between ticks. An unknown type keeps the
        // previous interval and still reschedules.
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

        // Type 0 only skips scheduling; a timer that is already running is left as it is.
        if (idleTimeout != -1) {
            // Cancels the old timer before creating a new one, so two timers never tick at once.
            cancelSyncTimer();

            // A daemon timer thread does not keep the process alive.
            syncTimer = new Timer("check-sync", true);
            refreshTask = new TimerTask() {
                // Runs on the timer thread, not the UI thread. The ticket setting is read on every
                // tick, so a change takes effect without rescheduling.
                public void run() {
                    int type = AppSettings.ticketFunction;
                    if (type == 0 ||
                            (type == 4 && !AppSettings.cloudPrintEnabled)) {
                        MainActivity.this.onSyncTimerTick();
                    }
                }
            };
            // The first tick comes after 1 s, then one every idleTimeout ms.
            syncTimer.schedule(refreshTask, 1000, idleTimeout);
        }
    }

    public void goToHandover(SdkCashier cashier) {
        Logger.printChunked("go2Handover");
        // The first permission checked wins; a cashier holding both opens the regular handover
        // screen.
        if (cashier.hasAuth(1369619075620681065L))
            ActivityNavigator.openHandover(this);
        else if (cashier.hasAuth(1382324675028873891L)) {
            ActivityNavigator.openBlindHandover(this);
        } else {
            WarningDialog2 dialog2 = WarningDialog2.newInstanceByMsgRes(R.string.handover_warning);
            dialog2.setListener(new BaseDialogFragment.DialogListener() {
                @Override
                public void onOpened() {

                }

                @Override
                public void onCancelled() {

                }

                @Override
                public void onResult(Intent data) {

                    String tag = logTag + "handover";
                    addRequestTag(tag);

                    commHelper = LoadingDialog.newInstance(tag, ViewUtil.getString2(R.string.handover_ing));
                    commHelper.showFromActivity(MainActivity.this);

                    CashierHandover.handover(MainActivity.this, null, tag);
                }
            });
            dialog2.showFromActivity(this);
        }
    }

    @Override
    public void refreshCart() {
        restartSale();
        // After restarting the sale, any mode other than 1 is switched back by simulating a tap on
        // the left icon.
        if (RamState.sessionData.saleMode != 1) {
            leftIv.performClick();
        }
    }

    public void refreshCategories() {
        // May be called off the UI thread, so all view work is posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The popup is dismissed before the category data is reloaded.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

                RamState.sessionData.loadCategory();
                categoryAdapter = new CategoryAdapter(MainActivity.this);
                if (RamState.sessionData.saleMode == 3) {
                    // In modes 3 and 8 the new adapter is attached only while resumed; otherwise
                    // the list keeps its old adapter.
                    if (resumed) {
                        if (RamState.sessionData.stockCheckEnabled) {
                            showToastRes(R.string.check_zero_ctg_or_product_is_updated);
                            ctgLs.setAdapter(categoryAdapter);
                            initProductList();
                        } else {
                            showToastRes(R.string.check_ctg_or_product_is_updated);
                            MainActivity.this.onTitleLeftClick(null);
                        }
                    }
                } else if (RamState.sessionData.saleMode == 8) {
                    if (resumed) {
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
        // Returns before locking selling or showing the loading state, so null or empty input
        // leaves the sale untouched.
        if (RamState.sessionData.hangReceipts == null
                || RamState.sessionData.hangReceipts.size() == 0) {
            return;
        }

        showLoadingRes(R.string.handle_hang_order);

        Logger.printChunked("XXXXXX handleHangReceipts");

        // Selling stays locked when this method returns; nothing here unlocks it.
        RamState.sessionData.sellingLocked = true;

        List<Product> tmpProducts = new ArrayList<>();
        List<SdkRestaurantTable> tmpTables = new ArrayList<>();
        boolean customerNoDiffFlag = false;
        SdkCustomer sdkCustomer = null;
        BigDecimal amount = BigDecimal.ZERO;
        String hangDatetime = null;
        BigDecimal totalDiscount = BigDecimal.ZERO;
        int level = 0;

        RamState.sessionData.saleData.showComboGroups = new ArrayList<>(8);

        for (HangReceipt receipt : RamState.sessionData.hangReceipts) {

            //商品
            List<Product> receiptProducts = receipt.getProducts();
            for (Product product : receiptProducts) {
                // This sums product quantities, not prices; the total is stored in dueAmount
                // below.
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
                        // This is a plain string comparison. It picks the latest time only when
                        // every datetime uses one fixed-width, year-first format.
                        if (hangDatetime.compareTo(receipt.getDatetime()) < 0) {
                            hangDatetime = receipt.getDatetime();
                        }
                    }
                }
            }

            // The receipt counts are summed into saleData.type.
            level += receipt.getCnt();

            //总金额
            totalDiscount = totalDiscount.add(receipt.getAmount());

            HangOrderManager.addExpectPromotions(receipt);

            //处理挂单中的指导员
            SdkGuider hangGuider = receipt.getSdkGuider();
            // The last receipt that has a guider wins.
            if (hangGuider != null) {
                RamState.sessionData.saleData.guider = hangGuider;
            }
        }


        // One receipt with one table uses that table's number. One receipt with several tables, or
        // more than one receipt, uses the fixed label. One receipt without tables uses its mark
        // number.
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

        // Both lists get the same Product instances, not copies.
        RamState.sessionData.saleData.products.clear();
        RamState.sessionData.saleData.products.addAll(tmpProducts);
        RamState.sessionData.saleData.productList.clear();
        RamState.sessionData.saleData.productList.addAll(tmpProducts);

        // An existing customer on the sale is kept when the receipts give none.
        if (sdkCustomer != null) {
            RamState.sessionData.saleData.customer = sdkCustomer;
        }
        RamState.sessionData.saleData.type = level;

        RamState.sessionData.saleData.restaurantTables = tmpTables;

        if (sdkCustomer != null && hangDatetime != null) {
            long hangTime = DateUtil.parseToSeconds(hangDatetime);
            long currentTime = System.currentTimeMillis() / 1000;

            // 3 * 60 * 60 = 10800 seconds, so the customer is pushed to the client display only
            // for orders held at most three hours ago.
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
        // Every touch is recorded before normal dispatch; the result of super is returned, so
        // handling is unchanged.
        TouchTracker.getInstance().record(ev);
        return super.dispatchTouchEvent(ev);
    }

    private long lastOrderPlayTime = 0;
    private int bindStep;
    private int pendingCount;

    boolean pendingAddOne = false;

    private class AddOneProductListener extends WeightingHandler {

        @Override
        public void finish2(Product product) {
            super.finish2(product);
            // The toast shows once per armed barcode scan, then the flag is cleared.
            if (pendingAddOne) {
                MainActivity.this.showToastText(product.getSdkProduct().getName() + " +1");
                pendingAddOne = false;
            }
        }
    }

    private ScaleBarcodeParser.ParsedBarcode categoryCallback;

    /**
     * Returns true whenever the barcode matched rows, including when several rows open the
     * selection screen. Returns false outside sale mode, on no match, or when the single product
     * cannot be built.
     */
    public boolean searchByBarcode(String barcode) {
        if (SellingManager.isSaleMode()) {
            categoryCallback = ScaleBarcodeParser.parseBarcode(barcode, this);

            if (categoryCallback != null && categoryCallback.cursor != null) {

                if (categoryCallback.cursor.getCount() == 1) {
                    // Arms the one-time "+1" toast shown when the weighing handler finishes.
                    pendingAddOne = true;
                    categoryCallback.cursor.moveToFirst();
                    SdkProduct product = ProductDao.getInstance().fromCursor(categoryCallback.cursor);

                    Product product1 = ProductFactory.createProduct(product, categoryCallback.weight,
                            categoryCallback.quantity);
                    // The parse result is dropped only on the single-match path; with several
                    // matches it stays set.
                    categoryCallback = null;

                    if (product1 == null) {
                        return false;
                    } else {
                        currentHandler.onProductClick(product1);
                    }
                } else {
                    pendingAddOne = true;

                    Intent intent = new Intent(this, PopProductSelectActivity.class);
                    intent.putExtra("preBarcode", categoryCallback.realBarcode);
                    intent.putExtra("searchType", 1);
                    ActivityNavigator.launchProductSelectIfAllowed(this, intent);
                }

                return true;
            }
        }

        return false;
    }

    @Override
    protected boolean onFirstFocus() {
        super.onFirstFocus();
        // When restored from saved state, it returns false and skips the automatic first-category
        // click.
        if (fromSavedState) {
            return false;
        }
        if (categoryAdapter.getCount() > 0) {
            ctgLs.performItemClick(null, 0, 0);
        } else {
            // No categories: a single-button warning is shown instead.
            WarningDialog2 warningDialog2 = WarningDialog2.newInstanceByMsgRes(R.string.product_empty_hint);
            warningDialog2.setSingleButtonMode(true);
            warningDialog2.showFromActivity(this);
        }

        return true;
    }


    public void onComboItemClick(int position) {
        Logger.printChunked("comboItemClickListener position = " + position);
        int saleMode = RamState.sessionData.saleMode;
        Logger.printChunked("RamStatic.sellingMrg = " + RamState.sessionData);
        Logger.printChunked("RamStatic.sellingMrg.showComboGroups = " + RamState.sessionData.showComboGroups);
        // position must index into showComboGroups; an empty list ignores the click.
        if (RamState.sessionData.showComboGroups.size() > 0) {
            // These sale modes refuse combos and show a toast for each mode.
            if (saleMode == 3) {
                showToastRes(RamState.sessionData.stockCheckEnabled ? R.string.combo_can_not_check_zero : R.string.combo_can_not_check);
            } else if (saleMode == 9) {
                showToastRes(R.string.combo_can_not_flow_in);
            } else if (saleMode == 4) {
                showToastRes(R.string.combo_can_not_flow_out);
            } else if (saleMode == 7) {
                showToastRes(R.string.combo_can_not_discard);
            } else {
                // A true result aborts before any combo lookup.
                if (RamState.sessionData.checkManagerCannotSell()) {
                    return;
                }
                SdkPromotionComboGroup sdkPromotionComboGroup = RamState.sessionData.showComboGroups.get(position);
                List sdkPromotionCombos = PromotionComboDao.getInstance().query("promotionComboGroupUid=?", new String[]{"" + sdkPromotionComboGroup.getUid()});
                Logger.printChunked("combos.size = " + sdkPromotionCombos.size());
                if (sdkPromotionCombos.size() == 0) {
                    showToastRes(R.string.combo_product_not_exist);
                } else {
                    // Stored on the sale before opening the selection screen.
                    RamState.sessionData.saleData.promotionCombos = sdkPromotionCombos;
                    ActivityNavigator.openComboSelect(this, sdkPromotionComboGroup.getComboName(), sdkPromotionCombos, sdkPromotionComboGroup.getComboPrice(), sdkPromotionComboGroup.getComboPriceMax(), -1);
                }
            }
        }
    }

    private SoundPool soundPool;

    public void playDingdongSound() {
        playSyncSound(pendingCount);
    }

    /**
     * soundId is compared with the sample ids returned by load. Any other id plays nothing.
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
                // Throttle per sound: played at t=10000 ms, it plays again only after t=13000 ms.
                if (lastCheckTime == 0 || timeMillis - lastCheckTime > 3000) {
                    soundPool.play(soundId, 1, 1, 0, 0, 1);
                    lastCheckTime = timeMillis;
                }
            } else if (soundId == bindStep) {
                // The new-order sound also needs the device-level order sound switch.
                if (!DeviceUtil.isOrderSoundEnabled()) {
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

    public void prepareSyncSound() {
        Logger.printChunked("prepareCheckSyncSound");
        // At most 3 streams at once, on the notification stream.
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

    private StandardMode standardMode;
    private RefundMode cashierMode;
    private HangAddMode hangAddMode;
    private CustomMode customMode;
    private CustomSubMode customSubMode;
    private ExtraMode extraMode;
    private SpecialMode specialMode;

    MainMode currentHandler;

}
