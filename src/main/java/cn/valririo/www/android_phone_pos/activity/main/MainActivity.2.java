package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.database.Cursor;
import android.media.SoundPool;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.cart.SettingsStore;
import app.common.util.ActivityNavigator;
import app.data.dao.CategoryCheckCounter;
import app.data.dao.CheckHistoryDao;
import app.data.dao.DatabaseHelper;
import app.data.dao.OrderCache;
import app.download.ApkDownloader;
import app.net.ApiUrls;
import app.http.queue.RequestHelper;
import app.http.queue.ResponseListener;
import app.log.Logger;
import app.util.CryptoUtil;
import app.util.DeviceUtil;
import app.util.JsonUtil;
import app.util.NumberUtils;
import cn.valririo.www.app.RamState;
import cn.valririo.www.android_phone_pos.activity.main.mode.MainMode;

import butterknife.Bind;
import cn.valririo.www.android_phone_pos.activity.checkout.ShoppingCarFunActivity;
import cn.valririo.www.android_phone_pos.activity.comm.HysADActivity;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog2;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.ChooseProductCategoryActivity;
import cn.valririo.www.android_phone_pos.activity.product.FlowProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.webOrder.WebOrderCounter;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.view.UpdateProgressDialog;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductCheckHistory;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.MessageUpdateEvent;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkUpgrade;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import me.grantland.widget.AutofitTextView;

public class MainActivity extends ShoppingCarFunActivity {
    private CategoryAdapter categoryAdapter;
    private MainProductCursorAdapter cursorAdapter;
    private CheckProductCursorAdapter checkProductAdapter;
    private FlowProductCursorAdapter flowProductAdapter;
    private DiscardProductCursorAdapter discardProductAdapter;
    private ProductImageListener addProductListener;
    private ProductImageListener categoryListener;
    MainMode currentHandler;
    private DefaultMode defaultHandler;
    private CheckMode categoryMode;
    private FunHysMode checkoutState;
    private CheckZeroMode checkZeroMode;
    private DiscardMode checkoutMode;
    private DiscardModeBase flowOutState;
    private FlowInMode checkoutHandler;
    private TimerTask refreshTask;
    private SoundPool soundPool;
    private int pendingCount;
    private int bindStep;
    @Bind(R.id.ctg_ls)
    ListView ctgLs;
    @Bind(R.id.discard_amount_tv)
    TextView discardAmountTv;
    @Bind(R.id.discard_list_btn)
    TextView discardListBtn;
    @Bind(R.id.discard_quantity_tv)
    TextView discardQuantityTv;
    @Bind(R.id.discard_type_quantity_tv)
    TextView discardTypeQuantityTv;
    private int loadedSoundCount;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.ntf_ll)
    LinearLayout ntfLl;
    @Bind(R.id.opera_ll)
    LinearLayout operaLl;
    @Bind(R.id.product_ls)
    ListView productLs;
    private long lastActionTime;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.takeout_ntf_ll)
    LinearLayout takeoutNtfLl;
    @Bind(R.id.takeout_ntf_msg_tv)
    AutofitTextView takeoutNtfMsgTv;
    private Cursor productCursor;
    private long lastCheckTime = 0L;
    private long lastOrderPlayTime = 0L;
    private int idleTimeoutMs = 0;
    private ApkDownloader apkDownloader = null;
    private boolean isFlowInShown = false;

    private void refreshDiscardSummary() {
        // The kind count is the list size and the quantity is the sum of getQty. Amount is buy
        // price times qty, except mode 9 without the auth, which uses sell price times base-unit
        // qty. Example: buy price 2.50 times qty 4 adds 10.00.
        if (RamState.sessionData.checkedProducts.size() > 0) {
            BigDecimal bigDecimal = BigDecimal.ZERO;
            int size = RamState.sessionData.checkedProducts.size();
            BigDecimal totalPrice = BigDecimal.ZERO;
            for (Product product : RamState.sessionData.checkedProducts) {
                bigDecimal = bigDecimal.add(product.getQty());
                SdkProduct sdkProduct = product.getSdkProduct();


                if (RamState.sessionData.mode == 4) {
                    totalPrice = totalPrice.add(sdkProduct.getBuyPrice().multiply(product.getQty()));
                } else if (RamState.sessionData.mode == 9) {
                    if (RamState.hasCashierAuth(1376879633495704861L)) {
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
            // An empty list passes zero kinds, which disables the discard list button.
            BigDecimal zero = BigDecimal.ZERO;
            updateDiscardViews(0, zero, zero);
        }
    }

    private void startUpgradeDownload(SdkUpgrade sdkUpgrade) {
        apkDownloader.startDownload(sdkUpgrade.getUrl(),
                sdkUpgrade.getEdition(),
                DeviceUtil.getApkDir() + sdkUpgrade.getEdition(),
                DeviceUtil.getApkDir());
        final UpdateProgressDialog upgradeDlg = UpdateProgressDialog.newInstance();
        upgradeDlg.showFromActivity(MainActivity.this.activeInstance);
        apkDownloader.setProgressListener(new ApkDownloader.ProgressListener() {
            @Override
            public void onProgress(int downloadedSize, int totalSize) {
                // Multiplying by 100L first keeps the math in long, so downloadedSize * 100 cannot
                // overflow int. Example: 5000000 of 20000000 bytes gives 25. The dialog closes
                // only when the value is exactly 100.
                long percent = downloadedSize * 100L / totalSize;
                Logger.printChunked("下载进度>>>>>" + percent + "%");
                upgradeDlg.updateProgress((int) percent);
                if (percent == 100) {
                    upgradeDlg.dismissAllowingStateLoss();
                }
            }
        });
    }

    private void scheduleAdAutoLaunch(int delayMs) {
        operaLl.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Returning here ends the re-post chain for good, so something must call
                // scheduleAdAutoLaunch again after the activity resumes.
                if (!resumed) {
                    return;
                }

                long current = System.currentTimeMillis();
                // The ad opens once idle time is within 500 ms of idleTimeoutMs, so a wakeup that
                // fires slightly early still counts. Otherwise it re-posts itself for the
                // remaining time. Example: idleTimeoutMs 60000 with the last action 45000 ms ago
                // gives a retry in 15000 ms.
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

    private void refreshTakeoutNotify() {
        // This counts orders whose state is neither 4 nor 3. The query runs on the calling thread;
        // only the view changes are posted to the UI thread.
        String selection = "state!=? and state!=?";
        String[] selectionArgs = {"4", "3"};
        final int webOrderCnt = OrderCache.getInstance().countByWhere(selection, selectionArgs);
        Logger.error("chl", "webOrderCnt >>> " + webOrderCnt);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webOrderCnt > 0) {
                    if (SettingsStore.isTakeoutNotifyEnabled()) {
                        takeoutNtfMsgTv.setText(getString(R.string.takeout_notify, webOrderCnt));
                        // Even with notify enabled, the banner stays hidden for the wholesale
                        // industry. ntfLl is hidden on this path either way.
                        takeoutNtfLl.setVisibility(RamState.isWholesaleIndustry() ? View.GONE : View.VISIBLE);
                        ntfLl.setVisibility(View.GONE);
                    } else {
                        takeoutNtfLl.setVisibility(View.GONE);
                    }
                    // The event is posted whenever the count is above zero, whatever the notify
                    // setting.
                    BusProvider.getInstance().post(new MessageUpdateEvent());
                } else {
                    takeoutNtfLl.setVisibility(View.GONE);
                }
            }
        });
    }

    private void stopCheckSyncSound() {
        Logger.printChunked("stopCheckSyncSound");
        if (soundPool != null) {
            soundPool.stop(pendingCount);
            soundPool.stop(bindStep);
            soundPool.release();
            soundPool = null;
        }
        // With soundPool null and the count reset to 0, checkSyncAndPlaySound stays silent until a
        // new pool is built and both sounds load again.
        loadedSoundCount = 0;
    }

    private void scheduleIdleSync(int delayMs) {
        operaLl.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!resumed) {
                    return;
                }

                long current = System.currentTimeMillis();
                long idleMs = 2000 * 60;
                // This uses the same 500 ms slack as the ad timer, with a fixed 120000 ms window.
                // Example: last action 90000 ms ago gives a next check in 30000 ms.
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
        // The refresh runs before the counters below are read, so they reflect it.
        WebOrderCounter.refresh();
        int msgWebOrderCount = RamState.messageCenter.getMsgWebOrderCount();
        Logger.error("chl", "timerTask run + web count " + msgWebOrderCount);
        int msgFlowSyncCount = RamState.messageCenter.getMsgFlowSyncCount();
        Logger.error("chl", "timerTask run + flow  count " + msgFlowSyncCount);
        int selfServiceOrderCount = RamState.messageCenter.getmMsgSelfServiceOrderCount();
        if (msgFlowSyncCount > 0) {
            SoundPool pool = this.soundPool;
            // The sound plays only when soundPool exists and loadedSoundCount is 2. Otherwise this
            // alert is dropped, not queued, and lastCheckTime stays unchanged.
            if (pool != null && loadedSoundCount == 2) {
                pool.play(pendingCount, 1.0F, 1.0F, 0, 0, 1.0F);
                Logger.printChunked("checkSyncTask play");
                lastCheckTime = System.currentTimeMillis();
            }
        }
        if (msgWebOrderCount > 0 || selfServiceOrderCount > 0) {
            // With order sound off, this returns before lastOrderPlayTime is touched.
            if (!DeviceUtil.isOrderSoundEnabled()) {
                return;
            }
            // Leave time for the sync sound to finish first.
            if (msgFlowSyncCount > 0) {
                // SystemClock.sleep blocks whichever thread runs this method for the full 3 s
                // before the order sound plays.
                SystemClock.sleep(3000L);
            }
            SoundPool pool = this.soundPool;
            if (pool != null && loadedSoundCount == 2) {
                pool.play(bindStep, 1.0F, 1.0F, 0, 0, 1.0F);
                lastOrderPlayTime = System.currentTimeMillis();
            }
        }
    }

    private void selectDefaultCategory() {
        if (RamState.categoryOptions.size() > 0) {
            // When the first entry has uid -998, position 1 is selected instead, and only if the
            // adapter holds more than one item. With just that entry, nothing is selected.
            if (RamState.categoryOptions.get(0).getSdkCategory().getUid() == -998L) {
                if (categoryAdapter.getCount() > 1) {
                    ctgLs.performItemClick(null, 1, 0L);
                }
            } else {
                ctgLs.performItemClick(null, 0, 0L);
            }
        } else {
            // With no category options, no item click runs; the product list shows productCursor
            // through a check adapter directly.
            checkProductAdapter = new CheckProductCursorAdapter(this, productCursor, false);
            checkProductAdapter.setProductImageListener(categoryListener);
            productLs.setAdapter(checkProductAdapter);
        }
    }

    private void flushSync() {
        Logger.printChunked("syncFlusher");
        // The toast and category refresh are posted to the UI thread, so this can be called from
        // the delayed idle check or other threads.
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToastRes(R.string.main_update_warning);
                refreshCategories();
            }
        });
    }

    private void advanceState() {
        // A false from onBack means the mode handled back itself and nothing else runs.
        if (!currentHandler.onBack()) {
            return;
        }

        if (currentHandler == defaultHandler) {
            ActivityNavigator.startMenu(this);
        } else if (currentHandler == categoryMode) {
            ActivityNavigator.startIntentRequest21(this, new Intent(this, ChooseProductCategoryActivity.class));
        } else if (currentHandler == checkZeroMode || currentHandler == checkoutMode) {
            // 已在顶层。

        } else if (currentHandler == checkoutState) {
            ActivityNavigator.startMenu(this);
        } else if (currentHandler == flowOutState || currentHandler == checkoutHandler) {
            // Nothing to do in these modes.

        } else {
            // Any mode not listed above falls back to the default mode and re-enters it.
            currentHandler = defaultHandler;
            currentHandler.onEnter();
        }
    }

    private void checkLatestVersion() {
        Map<String, Object> params = new HashMap<>(3);
        params.put("account", RamState.account.getAccount());
        params.put("clientType", "ANDROID_PHONE_POS_" + "newWholesale".toUpperCase());

        // The signature covers the JSON of this exact map with the account password as key, so
        // params must not change after this line.
        String serverSign = CryptoUtil.sign(JsonUtil.getInstance().toJson(params), RamState.account.getPassword());


        RequestHelper.postRequestWithKey(ApiUrls.joinUrl(ApiUrls.apiHost, "pos/v1/version/queryLatestUserUpdateVersion"),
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
                                // Both checks use compareTo, so edition and expiry values must
                                // order correctly under it. An update is offered only when it is
                                // newer and not yet expired.
                                if (sdkUpgrade.getEdition().compareTo(DeviceUtil.getCurrentVersion()) > 0
                                        && sdkUpgrade.getExpiredDateTime().compareTo(DeviceUtil.getNowDateTime()) > 0) {
                                    // apkDownloader stays null until a newer, unexpired version
                                    // arrives. startUpgradeDownload relies on it being set here
                                    // first.
                                    apkDownloader = new ApkDownloader("cn.valririo.www.android_phone_pos.newWholesale");
                                    // Only quiet equal to 1 takes the silent path. On Wi-Fi it
                                    // downloads with no progress dialog; off Wi-Fi the user is
                                    // asked.
                                    if (sdkUpgrade.getQuiet() != null
                                            && sdkUpgrade.getQuiet() == 1) {
                                        //标识静默更新
                                        //先判断当前环境是否是WIFI
                                        if (DeviceUtil.isWifiConnected(activeInstance)) {
                                            //直接进行更新即可
                                            isFlowInShown = true;
                                            apkDownloader.startDownload(sdkUpgrade.getUrl(),
                                                    sdkUpgrade.getEdition(),
                                                    DeviceUtil.getApkDir() + sdkUpgrade.getEdition(),
                                                    DeviceUtil.getApkDir());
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
                                        String news = sdkUpgrade.getNews();
                                        // An empty news text falls back to the app_upgrade string
                                        // built with the APK directory.
                                        if (TextUtils.isEmpty(news)) {
                                            news = MainActivity.this.getString(R.string.app_upgrade, DeviceUtil.getApkDir());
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

    private void handleResultCode(int resultCode) {
        // 1 and -1 (Activity.RESULT_OK) both end by clicking leftIv unless the mode is 1. 998
        // triggers the right title click, and any other code refreshes the customer.
        if (resultCode != 1 && resultCode != -1) {
            if (resultCode == 998) {
                onTitleRightClick(rightIv);
            } else {
                refreshCustomer();
            }
        } else {
            if (resultCode == 1) {
                // The modified flag is cleared before onCheckoutResult runs.
                RamState.sessionData.setModified(false);
                onCheckoutResult(false);
            } else {
                onResultOk();
            }
            if (RamState.sessionData.mode != 1) {
                leftIv.performClick();
            }
        }
    }

    private void updateRightIconSelected() {
        if (RamState.sessionData.discardInfo.discardRecord != null) {
            rightIv.setSelected(true);
        } else {
            rightIv.setSelected(false);
        }
    }

    private void deleteCheckHistory(long categoryUid) {
        CategoryCheckCounter.getInstance();
        // In checkZeroMode, counters with planUid and participantUid of -1 are deleted regardless
        // of categoryUid.
        if (currentHandler == checkZeroMode) {
            CategoryCheckCounter.getInstance().deleteWhere("planUid=-1 AND participantUid=-1", new String[0]);
        } else if (categoryUid != -999L) {

            CategoryCheckCounter.getInstance().deleteWhere("syncUid=? AND planUid ISNULL AND participantUid ISNULL",
                    new String[]{"" + categoryUid});

            boolean find = false;
            // The loop stops at the first history for this category. A new history row is inserted
            // when there is no match or the first match's state is not 1.
            for (SdkProductCheckHistory history : RamState.productCheckHistories) {
                if (history.getCategoryUid() == categoryUid) {
                    if (history.getState() == 1) {
                        find = true;
                    }
                    break;
                }
            }

            if (!find) {
                SdkProductCheckHistory checkHistory = new SdkProductCheckHistory();
                checkHistory.setCategoryUid(categoryUid);
                CheckHistoryDao.getInstance().insert(checkHistory);
                RamState.productCheckHistories.remove(checkHistory);
            }

        } else {
            // categoryUid -999 clears every counter with null plan and participant, then clears
            // check history.
            CategoryCheckCounter.getInstance().deleteWhere("planUid ISNULL AND participantUid ISNULL", new String[0]);
            DatabaseHelper.getDatabase().execSQL("DROP TABLE IF EXISTS checkHistory");
            CheckHistoryDao.getInstance().deleteAll();
        }
    }

    private void updateDiscardViews(int type, BigDecimal discardQuantity, BigDecimal discardAmount) {
        if (type > 0) {
            discardListBtn.setEnabled(true);
        } else {
            discardListBtn.setEnabled(false);
        }

        String discardAmountStr = "";

        // Mode 7 shows "***" without the login cashier's auth. Mode 4 without auth shows "**".
        // Mode 9 only switches the label. Any other mode leaves the amount text empty.
        if (RamState.sessionData.mode == 7) {
            if (RamState.cashierData.getLoginCashier().hasAuth(1376879633495704861L)) {
                discardAmountStr = getString(R.string.discard_text, NumberUtils.formatDefault(discardAmount), getString(R.string.discard_amount));
            } else {
                discardAmountStr = "***";
            }
        } else if (RamState.sessionData.mode == 4) {
            if (RamState.hasCashierAuth(1487215197754462327L)) {
                discardAmountStr = getString(R.string.discard_text, NumberUtils.formatDefault(discardAmount), getString(R.string.flow_out_amount));
            } else {
                discardAmountStr = getString(R.string.discard_text, "**", getString(R.string.flow_out_amount));
            }

        } else if (RamState.sessionData.mode == 9) {
            if (RamState.hasCashierAuth(1376879633495704861L)) {
                //看进货价
                discardAmountStr = getString(R.string.discard_text, NumberUtils.formatDefault(discardAmount), getString(R.string.flow_in_amount));
            } else {
                discardAmountStr = getString(R.string.discard_text, NumberUtils.formatDefault(discardAmount), getString(R.string.flow_sell_amount));
            }
        }
        String discardTypeQuantityStr = getString(R.string.discard_text, type + "", getString(R.string.cnt_kuan));
        String discardQuantityStr = getString(R.string.discard_text, NumberUtils.formatDefault(discardQuantity), getString(R.string.cnt_jian));
        // The formatted strings go through Html.fromHtml, so discard_text is read as HTML markup.
        discardTypeQuantityTv.setText(Html.fromHtml(discardTypeQuantityStr));
        discardQuantityTv.setText(Html.fromHtml(discardQuantityStr));
        discardAmountTv.setText(Html.fromHtml(discardAmountStr));
    }
}
