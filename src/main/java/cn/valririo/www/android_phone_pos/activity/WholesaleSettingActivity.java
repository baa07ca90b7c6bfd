/*
 * Shows the wholesale settings menu and opens the matching settings screen for each row; the user
 * and print screens open only when the current cashier holds the matching permission. Logout runs
 * in order: a confirm dialog, then clearAccountData wipes the stored account, pending device
 * events, ticket data and the shared wholesale state, then startAccountClearing sets
 * accountClearing, shows a loading text and runs ClearAccountRunnable on the CPU pool. When an
 * InitEvent of type 6 reaches onInitEvent while accountClearing is set, settings and cashier data
 * are reset and, on the UI thread, the screen finishes and the welcome screen opens with a relogin
 * flag. While loggingOut is true, key events and the title back button are swallowed.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.util.CashierPermission;
import app.common.util.WholesaleState;
import app.data.dao.DatabaseHelper;
import app.log.Logger;
import app.net.ThreadPools;
import app.cart.SettingsStore;
import app.util.DeviceUtil;

import com.squareup.otto.Subscribe;

import cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.dialog.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.otto.InitEvent;

import java.util.HashMap;

/**
 * 批发设置主页菜单
 *
 */
public final class WholesaleSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set when the account wipe starts and cleared only in the UI-thread block that opens the
     * welcome screen; while true, input that could leave this screen is ignored.
     */
    private boolean loggingOut;

    public WholesaleSettingActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wholesale_activity_setting);

        // Bus registration is what lets onInitEvent receive the InitEvent that completes the
        // logout.
        registerBus();

        ImageView rightIv = (ImageView) getCachedView(R.id.rightIv);
        rightIv.setVisibility(View.GONE);
        TextView titleTv = (TextView) getCachedView(R.id.titleTv);
        titleTv.setText(getString(R.string.wholesale_setting));

        ((ImageView) getCachedView(R.id.leftIv)).setOnClickListener(this);
        ((LinearLayout) getCachedView(R.id.user_setting_ll)).setOnClickListener(this);
        ((LinearLayout) getCachedView(R.id.print_setting_ll)).setOnClickListener(this);
        ((LinearLayout) getCachedView(R.id.product_setting_ll)).setOnClickListener(this);
        ((LinearLayout) getCachedView(R.id.purchase_setting_ll)).setOnClickListener(this);
        ((LinearLayout) getCachedView(R.id.customer_category_setting_ll)).setOnClickListener(this);
        ((LinearLayout) getCachedView(R.id.web_order_reminder_setting_ll)).setOnClickListener(this);
        ((LinearLayout) getCachedView(R.id.about_ll)).setOnClickListener(this);
        ((LinearLayout) getCachedView(R.id.exit_ll)).setOnClickListener(this);
        ((LinearLayout) getCachedView(R.id.order_setting_ll)).setOnClickListener(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true consumes every key event, back included, so the user cannot leave in the
        // middle of the wipe.
        if (loggingOut) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onTitleLeftClick(View view) {
        // The title back button is ignored during logout for the same reason as key events.
        if (!loggingOut) {
            super.onTitleLeftClick(view);
        }
    }

    @Override
    public void onClick(View v) {
        // A null view leaves viewId null, so no branch matches and the click does nothing.
        Integer viewId = null;
        if (v != null) {
            viewId = Integer.valueOf(v.getId());
        }
        if (viewId != null && viewId.intValue() == R.id.leftIv) {
            finishWithCancel();
        } else if (viewId != null && viewId.intValue() == R.id.user_setting_ll) {
            // Only the user and print rows are gated by a cashier permission; the other rows open
            // their screens without any check.
            if (CashierPermission.instance.hasCurrentAuth(CashierPermission.instance.getSettingUserAuth())) {
                startActivity(new Intent(this, WholesaleUserSettingActivity.class));
            } else {
                showToastRes(R.string.wholesale_user_not_auth);
            }
        } else if (viewId != null && viewId.intValue() == R.id.print_setting_ll) {
            if (CashierPermission.instance.hasCurrentAuth(CashierPermission.instance.getSettingPrintAuth())) {
                startActivity(new Intent(this, WholesalePrintSettingActivity.class));
            } else {
                showToastRes(R.string.wholesale_user_not_auth);
            }
        } else if (viewId != null && viewId.intValue() == R.id.product_setting_ll) {
            startActivity(new Intent(this, WholesaleProductSettingActivity.class));
        } else if (viewId != null && viewId.intValue() == R.id.purchase_setting_ll) {
            startActivity(new Intent(this, WholesalePurchaseSettingActivity.class));
        } else if (viewId != null && viewId.intValue() == R.id.order_setting_ll) {
            startActivity(new Intent(this, WholesaleOrderSettingActivity.class));
        } else if (viewId != null && viewId.intValue() == R.id.customer_category_setting_ll) {
            startActivity(new Intent(this, WholesaleCustomerCategorySettingActivity.class));
        } else if (viewId != null && viewId.intValue() == R.id.web_order_reminder_setting_ll) {
            startActivity(new Intent(this, WholesaleWebOrderReminderActivity.class));
        } else if (viewId != null && viewId.intValue() == R.id.about_ll) {
            startActivity(new Intent(this, WholesaleAboutActivity.class));
        } else if (viewId != null && viewId.intValue() == R.id.exit_ll) {
            showLogoutConfirm();
        }
    }

    @Subscribe
    public final void onInitEvent(InitEvent initEvent) {
        // Both conditions must hold, so a type 6 event that arrives when no logout is in progress
        // is ignored.
        if (accountClearing && initEvent.getType() == 6) {
            // This reset runs on whatever thread delivered the event; only the view and navigation
            // work below is posted to the UI thread.
            AppSettings.resetAllSettings();
            RamStatic.clearCashierData();
            Logger.printChunked("清除账号信息完成");
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // Clearing the flag here re-enables key and title handling just before this
                    // screen finishes.
                    loggingOut = false;
                    WholesaleSettingActivity.this.dismissLoading();
                    ManagerApp.initHelper.reset();
                    finish();
                    Intent intent = new Intent(WholesaleSettingActivity.this, WelcomeActivity.class);
                    intent.putExtra("relogin", true);
                    startActivity(intent);
                }
            });
        }
    }

    private void showLogoutConfirm() {
        // When DeviceUtil.isFastClick reports a repeated tap, no second confirm dialog is built.
        if (DeviceUtil.isFastClick()) {
            return;
        }

        String string = getString(R.string.comfirm_account_logout);
        String string2 = getString(R.string.wholeSale_confirm);
        BaseDialogFragment baseDialogFragment = WarningDialogFragment.Companion.newInstance(string, string2);
        // Only confirming the dialog starts the wipe; opening and cancelling it do nothing.
        baseDialogFragment.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onResult(final Intent intent) {
                runClearAccount(WholesaleSettingActivity.this);
            }

            @Override
            public void onOpened() {
            }

            @Override
            public void onCancelled() {
            }
        });
        baseDialogFragment.showFromActivity(this);
    }

    /**
     * Marks a logout wipe in progress so onInitEvent acts on type 6 events; it is set in
     * startAccountClearing and never set back to false in this class.
     */
    private boolean accountClearing;

    private void clearAccountData() {
        // Set first, so input is already blocked before any data is removed.
        loggingOut = true;
        // The stored account, settings, pending device events and saved ticket data are dropped
        // before the in-memory wholesale state is reset.
        SettingsStore.setAccount(null);
        SettingsStore.clear();
        RamStatic.deviceEvents.clear();
        DatabaseHelper.clearTicketData();
        CashierData cashierData = RamStatic.cashierData;
        // The login time is emptied on the shared cashier object instead of replacing it;
        // RamStatic.clearCashierData runs later, in onInitEvent.
        cashierData.setLoginDatetime("");
        resetWholesaleState();
        // The background part starts last, after all synchronous clearing has finished.
        startAccountClearing();
    }

    private void startAccountClearing() {
        Logger.printChunked("清除账号信息中……");
        // Set before the task is queued, so the flag is already in place however quickly the pool
        // runs it.
        accountClearing = true;
        showLoadingText(getString(R.string.account_clearing));
        // ClearAccountRunnable only stops the take-out service; the screen stays on the loading
        // text until onInitEvent handles a type 6 event.
        ThreadPools.getCpuPool().execute(ClearAccountRunnable.INSTANCE);
    }

    /**
     * Puts the shared wholesale session back to blank: the empty customer rather than null, no
     * receipt, supplier, purchase receipt, cached prices or suppliers, and every flag false.
     */
    private void resetWholesaleState() {
        WholesaleState.Companion.setCustomer(WholesaleState.Companion.getEmptyCustomer());
        WholesaleState.Companion.setReceipt(null);
        WholesaleState.Companion.setChecked(false);
        WholesaleState.Companion.setPrinting(false);
        WholesaleState.Companion.setNeedRefresh(false);
        WholesaleState.Companion.setSupplier(null);
        WholesaleState.Companion.setPurchaseReceipt(null);
        WholesaleState.Companion.setLoaded(false);
        // lastPrices is a plain static field, so it is assigned directly instead of through
        // Companion.
        WholesaleState.lastPrices = null;
        WholesaleState.Companion.setLastSuppliers(null);
        WholesaleState.Companion.setOffline(false);
    }

    /**
     * Static entry point the dialog listener uses to start the wipe on the given activity.
     */
    private static void runClearAccount(WholesaleSettingActivity wholesaleSettingActivity) {
        wholesaleSettingActivity.clearAccountData();
    }

    /**
     * Finds a view with findViewById once and caches it by id, creating the map on first use; a
     * null result is stored too but counts as a miss, so the lookup runs again on the next call.
     */
    public View getCachedView(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            viewCache.put(i, view);
        }
        return view;
    }

    /**
     * Raw map from view id to view, filled only by getCachedView.
     */
    private HashMap viewCache;
}
