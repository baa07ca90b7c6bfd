/*
 * Runs the in-progress stock-taking screen: it derives scope and category uids from the current
 * plan in StockTakingPlanState, builds a pager of input pages (hardware-scanner list or camera,
 * category menu, and RFID when a reader is present) and routes scans, menu picks and key presses
 * to the page on screen. Barcode text arrives as an InputEvent on the bus, is filtered and
 * trimmed, and goes to searchProduct, which checks a single match, opens a selection screen or
 * reports the code as not found. Commit and exit requests finish the activity once a matching
 * LoadingEvent reports success. The page index fields and rfidRecognizing are shared state that
 * page changes, key handling, pause and search all read and must keep in step with the RFID
 * reader.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanScope;
import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.main.PopProductSelectActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.CheckCleaner;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingPlanState;
import cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.lackCheck.PopProductHasChecked;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.BaseCheckActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.PopCheckExit;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.view.AppFragmentPageAdapter;
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator;
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.ProductCheckDao;
import cn.valririo.www.database.ProductDao;
import app.log.Logger;
import cn.valririo.www.hangorder.PosSettings;
import cn.valririo.www.hardware.scanner.CameraScanner;
import device.api.RfidReaderDevice;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.order.StockTakingApi;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.LoadingEvent;
import app.util.DeviceUtil;
import cn.valririo.www.util.IndustryChecks;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;
import cn.valririo.www.view.ScrollControlViewPager;
import cn.valririo.www.vo.SdkCategoryOption;

import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class CheckingModeActivity extends BaseCheckActivity implements View.OnClickListener {
    /**
     * These views are assigned by ButterKnife.bind in onCreate through the generated binder in
     * this package, which is why they are not private.
     */
    ImageView leftIv;
    AutofitTextView titleTv;
    TextView commitTv;
    ImageView rightIv;
    RelativeLayout titleBar;
    TextView summaryTv;
    ScrollControlViewPager svp;
    ImageView lightIv;

    /**
     * Created at the end of onCreate with onReload wired to reloadCheckData; commit, applied check
     * results, refreshes and every HTTP response are delegated to it.
     */
    private CheckCleaner checkController;
    private PopupWindow menuPopup;

    private boolean hasHardwareScanner;
    private boolean hasRfid;

    /**
     * The defaults are overwritten in onCreate. A page that is not added gets -1, which no
     * ViewPager position can equal, and rfidPageIndex keeps 3 when there is no RFID reader, beyond
     * the two pages added, so comparisons against an absent page never match.
     */
    private int hardwareScannerPageIndex = 0;
    private int cameraPageIndex = 1;
    private int ctgPageIndex = 2;
    private int rfidPageIndex = 3;

    private int pageIndex = 0;
    /**
     * Passed to the pager adapter in onCreate; its order defines the positions that the index
     * fields above point at.
     */
    public List<Fragment> pageFragments;
    private CheckSummaryFragment productListFragment;
    /**
     * Typed as the common base so either the category fragment or the brand fragment fits; the
     * menu's hide-zero-stock toggle and refreshSummary go through this reference.
     */
    private CheckModeFragmentBase ctgFragment;
    private CameraCheckFragment cameraFragment;
    private CheckSummaryFragment rfidFragment;

    /**
     * True only between a start key press on the RFID page and the next stop; leaving that page,
     * onPause, a second key press and pauseRecognizing all reset it together with stopping the
     * reader.
     */
    private boolean rfidRecognizing = false;

    /**
     * scopeUids holds the plan's top-level scope keys, or the single -999 marker for a whole-store
     * plan, and is handed to CtgCheckFragment; categoryUids gathers the direct subcategories of
     * each scope key.
     */
    private List<Long> scopeUids;
    private List<Long> categoryUids;

    private LoadingDialog exitDialog;
    /**
     * Set only when an exit-plan response fails, and read when the matching LoadingEvent arrives;
     * 6012 is the one error value that still ends the check the same way a successful exit does.
     */
    private Integer errorCode;

    /**
     * Used by showSingleProduct to turn the first cursor row into a Product.
     */
    ProductDao productDb = ProductDao.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // restored is set by BaseCheckActivity; when true none of the binding, bus registration or
        // pager setup below runs.
        if (restored) {
            return;
        }
        setContentView(R.layout.activity_check_ing);
        ButterKnife.bind(this);
        registerBus();

        // fromType 1 selects the patch-and-adjust titles everywhere in this class; any other
        // value, including 0 when the extra is missing, uses the checking titles.
        fromType = getIntent().getIntExtra("from", 0);

        initialized = true;

        // Plan type 1 uses the -999 marker alone, 3 takes each scope's entity key plus its
        // subcategories, 4 reads a separate plan from the intent, and -9999 takes scope keys
        // without subcategories. Any other type, such as -9998 or 2, leaves both lists null.
        int planType = StockTakingPlanState.plan.getPlanType();
        if (planType == 1) {
            // 如果是全店盘点，所有商品都要
            scopeUids = new ArrayList<>();
            categoryUids = new ArrayList<>();
            scopeUids.add(-999L); // 用-999代表全部商品
        } else if (planType == 3) {
            // 分组盘点
            scopeUids = new ArrayList<>();
            categoryUids = new ArrayList<>();
            // Example: one scope with entity key 10 whose map entry lists 11 and 12 gives
            // scopeUids [10] and categoryUids [11, 12].
            for (int i = 0; i < StockTakingPlanState.plan.getScopes().size(); i++) {
                long categoryUid = StockTakingPlanState.plan.getScopes().get(i).getEntityKey();
                scopeUids.add(categoryUid);

                categoryUids.addAll(loadCategoryUids(categoryUid));
            }
        } else if (planType == 4) {
            // For plan type 4 the intent must carry a SyncStockTakingPlan under "plan", since its
            // plan type is read right away.
            SyncStockTakingPlan individualPlan = (SyncStockTakingPlan) getIntent().getSerializableExtra("plan");
            // A type 2 plan contributes the scopes of its child plans, skipping children that are
            // themselves type 4; any other plan falls back to the category options already held in
            // StockTakingPlanState.
            if (individualPlan.getPlanType() == 2) {
                List<SyncStockTakingPlanScope> scopes = new ArrayList<>();
                for (SyncStockTakingPlan plan : individualPlan.getChildrenPlans()) {
                    if (plan.getPlanType() != 4) {
                        scopes.addAll(plan.getScopes());
                    }
                }

                scopeUids = new ArrayList<>();
                categoryUids = new ArrayList<>();
                for (int i = 0; i < scopes.size(); i++) {
                    long categoryUid = scopes.get(i).getEntityKey();
                    scopeUids.add(categoryUid);

                    categoryUids.addAll(loadCategoryUids(categoryUid));
                }
            } else {
                scopeUids = new ArrayList<>();
                categoryUids = new ArrayList<>();
                for (int i = 0; i < StockTakingPlanState.planCategoryOptions.size(); i++) {
                    long categoryUid = StockTakingPlanState.planCategoryOptions.get(i).getCategoryUid();
                    scopeUids.add(categoryUid);

                    categoryUids.addAll(loadCategoryUids(categoryUid));
                }
            }
        } else if (planType == -9999) {
            scopeUids = new ArrayList<>();
            categoryUids = new ArrayList<>();
            for (int i = 0; i < StockTakingPlanState.plan.getScopes().size(); i++) {
                long categoryUid = StockTakingPlanState.plan.getScopes().get(i).getEntityKey();
                scopeUids.add(categoryUid);
            }
        }

        // saleMode 3 stays in force while this screen exists; searchProduct passes it to every
        // product query and onDestroy sets it back to 1.
        RamState.sessionData.saleMode = 3;

        if (fromType == 1) {
            titleTv.setText(R.string.check_patch_and_adjust);
        } else {
            String type;
            // The title reads "<type> in progress" via ing_holder_str; the value re-read here is
            // the same plan type and also decides the fragment choice below.
            planType = StockTakingPlanState.plan.getPlanType();
            if (planType == -9999) {
                type = getString(R.string.wk_ctg_check);
            } else if (planType == -9998) {
                type = getString(R.string.brand_check);
            } else if (planType == 1) {
                type = getString(R.string.store_check);
            } else if (planType == 2 || planType == 3) {
                type = getString(R.string.group_check);
            } else {
                type = getString(R.string.menu_product_check);
            }
            titleTv.setText(getString(R.string.ing_holder_str, type));
        }

        commitTv.setOnClickListener(this);
        rightIv.setOnClickListener(this);

        // hasHardwareScanner is true only when a barcode scanner exists and is not a
        // CameraScanner. It decides whether the scanner list or the camera page is added. hasRfid
        // likewise needs a reader that is not the plain RfidReader type.
        hasHardwareScanner = RamState.scanner != null && !(RamState.scanner instanceof CameraScanner);
        hasRfid = RamState.rfidReader != null && !(RamState.rfidReader instanceof RfidReaderDevice);

        pageFragments = new ArrayList<>(2);
        productListFragment = CheckSummaryFragment.Companion.newInstance();

        //多品牌盘点
        if (planType == -9998) {
            ctgFragment = CtgCheckFragment2.Companion.newInstance();
        } else {
            // Every plan type other than -9998 gets the category fragment seeded with scopeUids,
            // which is still null for the types that set no scope above.
            ctgFragment = CtgCheckFragment.newInstance(scopeUids);
        }

        // All four fragments are created even when their page is not added; refreshSummary and the
        // torch button only reach the camera and RFID fragments through page index checks.
        cameraFragment = CameraCheckFragment.newInstance();
        rfidFragment = CheckSummaryFragment.Companion.newInstance();

        // With hasHardwareScanner the pages are [list, ctg] at 0 and 1; without it they are [ctg,
        // camera] at 0 and 1. An RFID page is appended at 2. All page routing compares against
        // these indices, so the add order and the indices must change together.
        if (hasHardwareScanner) {
            pageFragments.add(productListFragment);
            pageFragments.add(ctgFragment);

            hardwareScannerPageIndex = 0;
            cameraPageIndex = -1;
            ctgPageIndex = 1;
        } else {
            pageFragments.add(ctgFragment);
            pageFragments.add(cameraFragment);

            hardwareScannerPageIndex = -1;
            cameraPageIndex = 1;
            ctgPageIndex = 0;
        }

        if (hasRfid) {
            pageFragments.add(rfidFragment);

            rfidPageIndex = 2;
        }

        // The fragments are framework android.app.Fragment instances, so the adapter gets the
        // framework getFragmentManager rather than a support manager.
        svp.setAdapter(new AppFragmentPageAdapter(getFragmentManager(), pageFragments));
        svp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The camera page gets the scan background and shows the torch icon only when the
                // device has a flashlight; every other page restores the primary colour and hides
                // the icon.
                if (position == cameraPageIndex) {
                    if (DeviceUtil.hasFlashlight()) {
                        lightIv.setVisibility(View.VISIBLE);
                    } else {
                        lightIv.setVisibility(View.INVISIBLE);
                    }
                    titleBar.setBackgroundColor(AndroidUtil.getColor(R.color.check_scan_bg));
                } else {
                    titleBar.setBackgroundColor(AndroidUtil.getColor(R.color.colorPrimary));
                    lightIv.setVisibility(View.INVISIBLE);
                }

                // Leaving the RFID page always clears rfidRecognizing and stops the reader, so
                // reading cannot go on behind another page; the title then drops any recognizing
                // or paused suffix.
                if (position == rfidPageIndex) {
                    refreshTitle();
                } else {
                    rfidRecognizing = false;
                    RamState.rfidReader.stopReading();

                    if (fromType == 1) {
                        titleTv.setText(R.string.check_patch_and_adjust);
                    } else {
                        titleTv.setText(getString(R.string.checking, ""));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The anonymous subclass only adds the reload hook; everything else is CheckCleaner's own
        // behaviour for the given fromType.
        checkController = new CheckCleaner(this, fromType) {
            @Override
            public void onReload() {
                reloadCheckData();
            }
        };

        lightIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the scanner layout cameraPageIndex is -1, so a tap on the icon there does
                // nothing.
                if (svp.getCurrentItem() == cameraPageIndex) {
                    cameraFragment.toggleTorch();
                }
            }
        });
    }

    /**
     * Picks the recognizing or paused wording from rfidRecognizing; it is called only while the
     * RFID page is current or right after recognition is paused, so the suffix never shows on
     * other pages.
     */
    private void refreshTitle() {
        if (rfidRecognizing) {
            if (fromType == 1) {
                titleTv.setText(R.string.check_patch_and_adjust_recognizing);
            } else {
                titleTv.setText(getString(R.string.checking, getString(R.string.check_recognizing)));
            }
        } else {
            if (fromType == 1) {
                titleTv.setText(R.string.check_patch_and_adjust_pause);
            } else {
                titleTv.setText(getString(R.string.checking, getString(R.string.check_pause)));
            }
        }
    }

    @Override
    protected void onPause() {
        // Reading is stopped before super.onPause so the reader does not keep scanning while the
        // screen is not in front; onResume restores only the title, not the reading.
        if (rfidRecognizing) {
            rfidRecognizing = false;
            RamState.rfidReader.stopReading();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Restores the default sale mode and empties the static checked-stock collection shared
        // with PopProductHasChecked, so the next check starts without these entries.
        RamState.sessionData.saleMode = 1;
        PopProductHasChecked.checkedStocks.clear();

        super.onDestroy();
    }

    @Override
    public void onTitleLeftClick(View view) {
        // The title's left button and the back key in onKeyDown both open the same exit screen
        // instead of finishing directly.
        ActivityNavigator.startCheckExit(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commit_tv:
                checkController.commitCheck();
                break;
            case R.id.right_iv:
                showMenuPopup();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so the activity is never closed by the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityNavigator.startCheckExit(this);
            return true;
        }

        //处理rfid的逻辑
        if (hasRfid && svp.getCurrentItem() == rfidPageIndex) {
            int scanCode = event.getScanCode();
            if (scanCode == 261 || scanCode == 186) {
                rfidRecognizing = !rfidRecognizing;
                refreshTitle();

                if (rfidRecognizing) {
                    RamState.rfidReader.startReading();
                } else {
                    RamState.rfidReader.stopReading();
                }
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 193 is the exit choice. The clearing path runs only after the user confirms in
        // the dialog, then clears the RFID reader's data and the check cache before finishing;
        // cancel and quit leave everything untouched.
        if (requestCode == 193) {
            if (resultCode == RESULT_OK) {
                //退出
                finish();
            } else if (resultCode == PopCheckExit.RESULT_EXIT_AND_CLEAR) {
                // 退出并且清除缓存
                ConfirmDialog confirmDialog = ConfirmDialog.newInstance(R.string.check_exit_clear_hint);
                confirmDialog.setActionListener(new BaseDialogFragment.ActionListener() {
                    @Override
                    public void onOpenSettings(Intent data) {
                        RamState.rfidReader.clear();
                        CheckCleaner.clearCache();
                        CheckingModeActivity.this.finish();
                    }

                    @Override
                    public void onCancel2() {
                    }

                    @Override
                    public void onQuit() {
                    }
                });
                confirmDialog.show(this);
            }
        } else if (requestCode == 195) {
            // When RESULT_OK, data must be non-null; "checked" defaults to true if absent. After
            // applying the result, type 4 plans finish the check while all others just refresh the
            // check list.
            if (resultCode == RESULT_OK) {
                boolean checked = data.getBooleanExtra("checked", true);
                checkController.applyCheckResult(checked);
                if (StockTakingPlanState.plan.getPlanType() == 4) {
                    checkController.finishChecked();
                } else {
                    checkController.refreshChecks();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bottom summary is recomputed from the database on every resume, the first one after
        // onCreate included; the RFID title is redrawn because onPause may have cleared
        // recognition.
        refreshSummary(null, false);
        if (svp.getCurrentItem() == rfidPageIndex) {
            refreshTitle();
        }
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        // Every response goes to checkController first. Only the exit-plan tag, prefixed with this
        // activity's tag, is converted here into a LoadingEvent: status 1 with the success text,
        // or status 2 with the server messages while keeping the error code for onLoadingEvent.
        checkController.onHttpRespond(apiRespondData);

        if (apiRespondData.getTag().equals(tag + "PARTICIPANT_EXIT_PLAN")) {
            LoadingEvent loadingEvent = new LoadingEvent();
            loadingEvent.setTag(apiRespondData.getTag());
            if (apiRespondData.isSuccess()) {
                loadingEvent.setMsg(getString(R.string.exit_this_check_success));
                loadingEvent.setStatus(1);
            } else {
                loadingEvent.setStatus(2);
                loadingEvent.setMsg(apiRespondData.getAllErrorMessage());
                errorCode = apiRespondData.getErrorCode();
            }

            BusProvider.getInstance().post(loadingEvent);
        }
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent loadingEvent) {
        // A successful commit clears the cache and returns RESULT_OK. A successful exit, or a
        // failed one whose stored error code is 6012, ends the check through finishAfterExit and
        // then clears the RFID reader. Any other status leaves the screen open.
        int status = loadingEvent.getCallBackCode();
        if (loadingEvent.getTag().equals(tag + "commitStockTakingData")) {
            if (status == 1) {
                CheckCleaner.clearCache();
                setResult(RESULT_OK);
                finish();
            }
        } else if (loadingEvent.getTag().equals(tag + "PARTICIPANT_EXIT_PLAN")) {
            if (status == 1) {
                finishAfterExit();
                RamState.rfidReader.clear();
            }

            if (status == 2) {
                if (errorCode != null && errorCode == 6012) {
                    finishAfterExit();
                    RamState.rfidReader.clear();
                }
            }
        }
    }

    /**
     * The cache is cleared before navigation and finishing; result code 1 differs from the
     * RESULT_OK (-1) that a commit returns.
     */
    private void finishAfterExit() {
        CheckCleaner.clearCache();
        ActivityNavigator.finishCheck(this);
        setResult(1);
        finish();
    }

    @Override
    protected void refreshSummary(Product product, boolean alreadyCheck) {
        //更新 底部的 展示信息  数量  和   总金额
        long participantUid = StockTakingPlanState.participant != null ? StockTakingPlanState.participant.getUid() : 0L;
        BigDecimal[] summary = ProductCheckDao.getInstance()
                .summarize(-999L, StockTakingPlanState.plan.getUid(), participantUid, 2);

        summaryTv.setText(Html.fromHtml(getString(R.string.check_summary_bottom,
                summary[0].intValue(), NumberUtils.format(summary[1]))));

        // The index fields are all distinct and absent pages never match, so at most one fragment
        // on the current page recalculates.
        if (svp.getCurrentItem() == hardwareScannerPageIndex) {
            productListFragment.onCalculate();
        } else if (svp.getCurrentItem() == cameraPageIndex) {
            cameraFragment.onCalculate();
        } else if (svp.getCurrentItem() == ctgPageIndex) {
            ctgFragment.onCalculate();
        } else if (svp.getCurrentItem() == rfidPageIndex) {
            rfidFragment.onCalculate();
        }
    }

    @Subscribe
    public void onInputEvent(InputEvent inputEvent) {
        // Type 0 input is ignored while RFID recognition runs, type 9 is always accepted, and
        // every other type is dropped. Empty text stops here before any trimming.
        if ((inputEvent.getType() == 0 && !rfidRecognizing) || inputEvent.getType() == 9) {
            String inputBarcode = inputEvent.getData();
            if (!StringUtil.isNotEmpty(inputBarcode)) {
                return;
            }

            if (inputEvent.getType() == 9) {
                // Type 9 text is cut to the first getInputCutLength characters; with a length of
                // 13, a 20-character code keeps its first 13 while a 10-character code stays
                // whole.
                int backSubLength = PosSettings.getInputCutLength();
                Logger.debug("chl", "position===" + backSubLength);
                if (inputBarcode.length() >= backSubLength) {
                    inputBarcode = inputBarcode.substring(0, backSubLength);
                }
            }

            final String keyWord = inputBarcode.trim();
            Logger.debug("chl", "check mode searchKeyWord =" + keyWord);

            // searchProduct updates views and starts activities, so the call is posted to the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    searchProduct(keyWord);
                }
            });
        }
    }

    /**
     * Inflates the menu anew each time it opens. Item visibility and the greyed entries follow
     * fromType, the plan type and the detected hardware, and the activated entries mark the
     * current page and add mode.
     */
    private void showMenuPopup() {
        View popView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pop_check_menu, (ViewGroup) this.getWindow().getDecorView(), false);

        TextView scannerModeTv = (TextView) popView.findViewById(R.id.scanner_mode_tv);
        View scannerDv = popView.findViewById(R.id.scanner_mode_dv);
        TextView cameraModeTv = (TextView) popView.findViewById(R.id.camera_mode_tv);
        TextView ctgMenuModeTv = (TextView) popView.findViewById(R.id.ctg_menu_mode_tv);

        TextView autoAddTv = (TextView) popView.findViewById(R.id.auto_add_tv);
        TextView manualInputTv = (TextView) popView.findViewById(R.id.manual_input_tv);

        TextView hideZeroStockTv = (TextView) popView.findViewById(R.id.hide_zero_stock_tv);
        LinearLayout hideZeroStockLl = (LinearLayout) popView.findViewById(R.id.hide_zero_stock_ll);

        TextView searchTv = (TextView) popView.findViewById(R.id.search_tv);

        View exitDv = popView.findViewById(R.id.exit_dv);
        TextView exitTv = (TextView) popView.findViewById(R.id.exit_tv);
        View ctgModeDv = popView.findViewById(R.id.ctg_mode_dv);
        TextView rfidModeTv = (TextView) popView.findViewById(R.id.rfid_mode_tv);

        // The hide-zero-stock entry appears only in patch-and-adjust mode; otherwise it keeps its
        // layout visibility.
        if (fromType == 1) {
            hideZeroStockLl.setVisibility(View.VISIBLE);
        }

        int planType = StockTakingPlanState.plan.getPlanType();
        //多品牌盘点
        if (planType == -9998) {
            ctgMenuModeTv.setText(R.string.brand_menu_mode);
        }

        // 这两种盘点隐藏退出盘点
        if (planType == -9999 || planType == -9998) {
            exitDv.setVisibility(View.GONE);
            exitTv.setVisibility(View.GONE);
        }

        // Only the unavailable input mode is greyed; its entry stays clickable and the listener
        // answers it with an explanatory message.
        if (hasHardwareScanner) {
            cameraModeTv.setTextColor(AndroidUtil.getColor(R.color.hang_disable));
        } else {
            scannerModeTv.setTextColor(AndroidUtil.getColor(R.color.hang_disable));
        }

        if (!hasRfid) {
            ctgModeDv.setVisibility(View.GONE);
            rfidModeTv.setVisibility(View.GONE);
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each branch that completes reaches the dismiss at the end; the early returns for
                // an unsupported scanner, camera or RFID mode show a message and leave the menu
                // open.
                switch (view.getId()) {
                    case R.id.scanner_mode_tv:
                        if (!hasHardwareScanner) {
                            showResourceMessage(R.string.device_hs_not_camera);
                            return;
                        } else {
                            if (svp.getCurrentItem() != hardwareScannerPageIndex) {
                                svp.setCurrentItem(hardwareScannerPageIndex, true);
                            }

                            titleBar.setBackgroundColor(AndroidUtil.getColor(R.color.colorPrimary));
                            lightIv.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case R.id.camera_mode_tv:
                        if (hasHardwareScanner) {
                            showResourceMessage(R.string.scanner_conflict_with_camera);
                            return;
                        } else {
                            if (DeviceUtil.hasFlashlight()) {
                                lightIv.setVisibility(View.VISIBLE);
                            } else {
                                lightIv.setVisibility(View.INVISIBLE);
                            }
                            titleBar.setBackgroundColor(AndroidUtil.getColor(R.color.check_scan_bg));
                            // The page is set unconditionally here; onPageSelected applies the
                            // same camera styling when the page actually changes.
                            svp.setCurrentItem(cameraPageIndex, true);
                        }
                        break;
                    case R.id.ctg_menu_mode_tv:
                        if (svp.getCurrentItem() != ctgPageIndex) {
                            svp.setCurrentItem(ctgPageIndex, true);
                        }
                        titleBar.setBackgroundColor(AndroidUtil.getColor(R.color.colorPrimary));
                        lightIv.setVisibility(View.INVISIBLE);
                        break;
                    case R.id.auto_add_tv:
                        // The add mode is saved in settings and mirrored into AppSettings for the
                        // running session: auto_add_tv stores 1 and manual_input_tv stores 0,
                        // matching the activated marks set below.
                        PosSettings.saveCheckAddMode(1);
                        AppSettings.checkAddMode = 1;
                        break;
                    case R.id.manual_input_tv:
                        PosSettings.saveCheckAddMode(0);
                        AppSettings.checkAddMode = 0;
                        break;
                    case R.id.hide_zero_stock_tv:
                        // Flips the fragment's showDetail flag and reports the new state by
                        // choosing the hide or show message from the value just set.
                        ctgFragment.setShowDetail(!ctgFragment.getShowDetail());
                        showTextMessage(getString(ctgFragment.getShowDetail() ? R.string.check_hide_zero_stock_product_hide : R.string.check_hide_zero_stock_product_show));
                        break;
                    case R.id.search_tv:
                        // searchType is 1 on the scanner page, 2 on the camera page and 0
                        // otherwise, so the category and RFID pages both search with type 0.
                        int searchType = 0;
                        if (svp.getCurrentItem() == hardwareScannerPageIndex) {
                            searchType = 1;
                        } else if (svp.getCurrentItem() == cameraPageIndex) {
                            searchType = 2;
                        } else if (svp.getCurrentItem() == ctgPageIndex) {
                            searchType = 0;
                        }

                        //跳转到查询页面

                        ActivityNavigator.startCheckSearch(CheckingModeActivity.this, searchType);
                        break;
                    case R.id.exit_tv:
                        confirmExit();
                        break;
                    case R.id.rfid_mode_tv:
                        if (!hasRfid) {
                            showResourceMessage(R.string.device_nnot_support_rfid);
                            return;
                        } else {
                            if (svp.getCurrentItem() != rfidPageIndex) {
                                svp.setCurrentItem(rfidPageIndex, true);
                            }
                            titleBar.setBackgroundColor(AndroidUtil.getColor(R.color.colorPrimary));
                            lightIv.setVisibility(View.INVISIBLE);
                        }
                        break;
                }

                menuPopup.dismiss();
            }
        };

        scannerModeTv.setOnClickListener(listener);
        cameraModeTv.setOnClickListener(listener);
        ctgMenuModeTv.setOnClickListener(listener);

        autoAddTv.setOnClickListener(listener);
        manualInputTv.setOnClickListener(listener);

        hideZeroStockTv.setOnClickListener(listener);
        searchTv.setOnClickListener(listener);

        exitTv.setOnClickListener(listener);
        rfidModeTv.setOnClickListener(listener);

        // All marks are cleared first so exactly one add mode and at most one page entry end up
        // activated.
        autoAddTv.setActivated(false);
        manualInputTv.setActivated(false);
        if (AppSettings.checkAddMode == 1) {
            autoAddTv.setActivated(true);
        } else {
            manualInputTv.setActivated(true);
        }

        hideZeroStockTv.setActivated(ctgFragment.getShowDetail());

        scannerModeTv.setActivated(false);
        cameraModeTv.setActivated(false);
        ctgMenuModeTv.setActivated(false);
        rfidModeTv.setActivated(false);
        if (svp.getCurrentItem() == hardwareScannerPageIndex) {
            scannerModeTv.setActivated(true);
        } else if (svp.getCurrentItem() == cameraPageIndex) {
            cameraModeTv.setActivated(true);
        } else if (svp.getCurrentItem() == ctgPageIndex) {
            ctgMenuModeTv.setActivated(true);
        } else if (svp.getCurrentItem() == rfidPageIndex) {
            rfidModeTv.setActivated(true);
        }

        // A background drawable is set because older platform versions dismiss a popup on an
        // outside touch only when it has one; focusable lets it receive the tap and the back key.
        menuPopup = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        menuPopup.setOutsideTouchable(true);
        menuPopup.setFocusable(true);
        // Elevation exists only from API 21, so older devices show the popup without a shadow.
        if (Build.VERSION.SDK_INT >= 21) {
            menuPopup.setElevation(10);
        }
        menuPopup.showAsDropDown(rightIv, -10, -25);
        // The window is dimmed while the menu shows; the dismiss listener restores full opacity
        // however the popup closes.
        setBackgroundAlpha(0.7f);
        menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
    }

    /**
     * Does nothing without a participant, and the creator of a whole-store plan (type 1) cannot
     * leave it. Otherwise two confirmation dialogs must both be accepted before the exit request
     * is sent.
     */
    private void confirmExit() {
        if (StockTakingPlanState.participant == null) {
            return;
        }

        int planType = StockTakingPlanState.plan.getPlanType();
        if (planType == 1 && StockTakingPlanState.plan.getCreateCashierUid() == RamState.getCashierUid()) {
            showResourceMessage(R.string.store_check_creator_can_not_exit);
            return;
        }

        ConfirmDialog confirmDialog = ConfirmDialog.newInstance(R.string.check_exit_confirm);
        confirmDialog.setActionListener(new BaseDialogFragment.ActionListener() {
            @Override
            public void onOpenSettings(Intent data) {
                ConfirmDialog reconfirmDialog = ConfirmDialog.newInstance(R.string.check_exit_reconfirm);
                reconfirmDialog.setActionListener(new BaseDialogFragment.ActionListener() {
                    @Override
                    public void onOpenSettings(Intent data) {
                        // The loading dialog's tag is the same tag plus PARTICIPANT_EXIT_PLAN that
                        // onHttpRespond and onLoadingEvent compare against.
                        exitDialog = LoadingDialog.newInstance(tag + "PARTICIPANT_EXIT_PLAN", getString(R.string.check_exit_ing));
                        exitDialog.show(CheckingModeActivity.this);
                        StockTakingApi.exitPlan(tag, StockTakingPlanState.plan.getUid(), StockTakingPlanState.participant.getUid());
                    }

                    @Override
                    public void onCancel2() {
                    }

                    @Override
                    public void onQuit() {
                    }
                });
                reconfirmDialog.show(CheckingModeActivity.this);
            }

            @Override
            public void onCancel2() {
            }

            @Override
            public void onQuit() {
            }
        });
        confirmDialog.show(this);
    }

    /**
     * Returns the direct subcategory uids stored for categoryUid in RamState.categoryOptionMap,
     * without categoryUid itself. The list is empty when the map is empty or has no entry.
     */
    private List<Long> loadCategoryUids(long categoryUid) {
        List<Long> uids = new ArrayList<>();
        if (!RamState.categoryOptionMap.isEmpty()) {
            List<SdkCategoryOption> categoryOptions = RamState.categoryOptionMap.get(categoryUid);
            if (ListUtils.isNotEmpty(categoryOptions)) {
                for (SdkCategoryOption option : categoryOptions) {
                    uids.add(option.getCategoryUid());
                }
            }
        }

        return uids;
    }

    /**
     * Clothing and shoe stores search locally in order: query 4 by pre-barcode, then 6 and 5 by
     * attribute5, and the first non-empty result wins. Other industries go straight to
     * searchLocalProducts.
     */
    protected void searchProduct(String keyWord) {
        if (TextUtils.isEmpty(keyWord)) {
            return;
        }

        // The prepared barcode, not the raw keyword, feeds every query and the not-found message.
        String prepareBarcodeStr = StringUtil.prepareBarcode(keyWord);
        if (IndustryChecks.isClothingShoes()) {
            ProductDao productDao = ProductDao.getInstance();

            // Query 4 with one row checks that product directly; with several rows the selector
            // opens keyed by preBarcode.
            Cursor productCursor = productDao.queryCategoryProductCursor(prepareBarcodeStr, 4, RamState.sessionData.saleMode);
            if (productCursor != null && productCursor.getCount() != 0) {
                DeviceUtil.notifySuccess();

                if (productCursor.getCount() == 1) {
                    showSingleProduct(productCursor);
                } else {
                    // 需要选择弹窗
                    openProductSelect(prepareBarcodeStr, 4, "preBarcode");
                }
            } else {
                closeCursor(productCursor);
                // Query 6 always opens the selector, even for a single row, and pauses RFID first
                // because another screen takes over.
                productCursor = productDao.queryCategoryProductCursor(prepareBarcodeStr, 6, RamState.sessionData.saleMode);
                if (productCursor != null && productCursor.getCount() != 0) {
                    //可能有重复的号值  可能要做选择的操作
                    pauseRecognizing();

                    DeviceUtil.notifySuccess();

                    openProductSelect(prepareBarcodeStr, 6, "attribute5");
                } else {
                    closeCursor(productCursor);
                    // Query 5 handles one or several rows like query 4, but without the success
                    // notification.
                    productCursor = productDao.queryCategoryProductCursor(prepareBarcodeStr, 5, RamState.sessionData.saleMode);
                    if (productCursor != null && productCursor.getCount() != 0) {
                        if (productCursor.getCount() == 1) {
                            showSingleProduct(productCursor);
                        } else {
                            // 需要选择弹窗
                            openProductSelect(prepareBarcodeStr, 5, "attribute5");
                        }
                    } else {
                        closeCursor(productCursor);

                        // Nothing was found locally: pause RFID, report the code as not found, and
                        // signal a failed scan.
                        pauseRecognizing();

                        showProductNotFound(prepareBarcodeStr);
                        DeviceUtil.notifyFail();
                    }
                }
            }

            // Whichever cursor was queried last is closed here, including one already closed on
            // the empty paths or by showSingleProduct for a case product.
            if (productCursor != null) {
                productCursor.close();
            }
        } else {
            searchLocalProducts(prepareBarcodeStr);
        }
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * type is the query number and wordType is the extra key under which the searched text is
     * sent; plans other than whole-store also attach the plan's category options.
     */
    private void openProductSelect(String word, int type, String wordType) {
        Intent productSelectIntent = new Intent(CheckingModeActivity.this, PopProductSelectActivity.class);
        productSelectIntent.putExtra("searchType", type);
        productSelectIntent.putExtra(wordType, word);
        if (StockTakingPlanState.plan.getPlanType() != 1) {
            productSelectIntent.putExtra("categories", (Serializable) StockTakingPlanState.planCategoryOptions);
        }

        productSelectIntent.putExtra("target", 2);
        ActivityNavigator.startProductSelect(CheckingModeActivity.this, productSelectIntent);
    }

    /**
     * Does nothing unless reading is active; otherwise it stops the reader and redraws the title
     * so it shows paused.
     */
    private void pauseRecognizing() {
        // 停止RFID识别
        if (rfidRecognizing) {
            rfidRecognizing = false;
            RamState.rfidReader.stopReading();
            refreshTitle();
        }
    }

    /**
     * Reads only the first row. Only the case-product branch closes the cursor here; for every
     * other path searchProduct closes it afterwards.
     */
    private void showSingleProduct(Cursor cursor) {
        cursor.moveToFirst();
        Product product = productDb.readProductModel(cursor);

        //判断是不是 箱装 商品
        if (product.getSdkProduct().getIsCaseProduct() == 1) {
            ActivityNavigator.startCaseProductCheck(CheckingModeActivity.this, product);
            cursor.close();
        } else {
            // 我们要判断这个商品是否在盘点范围内
            if (StockTakingPlanState.isProductInPlan(product)) {
                checkProduct(product.getSdkProduct(), false);
            } else {
                ActivityNavigator.startProductNotInPlan(CheckingModeActivity.this, product, StockTakingPlanState.plan.getPlanType());
            }
        }
    }
}
