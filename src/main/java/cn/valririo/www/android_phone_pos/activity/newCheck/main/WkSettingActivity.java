/*
 * Settings screen that shows cashier and account details, can edit an RFID EPC position, and runs
 * two logout flows. Both flows start a handover request tagged with logTag plus "handover", and
 * the matching LoadingEvent decides through pendingAction whether to go on. Cashier logout reloads
 * the account in the background and closes with result 2. Account logout wipes stored account data
 * and closes with result 1 once an InitEvent of type 6 arrives. Leaving by back or by the title's
 * left button first validates the EPC field, then reloads and closes with RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cart.KeyValueStore;
import app.cart.SettingsStore;
import app.common.util.ActivityNavigator;
import app.common.util.ViewUtil;
import app.customer.CashierHandover;
import app.data.dao.DatabaseHelper;
import led.display.LedDisplayUtil;
import device.api.RfidReaderDevice;
import app.log.Logger;
import app.util.DeviceUtil;
import device.provider.DeviceManagerHolder;

import com.squareup.otto.Subscribe;

import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog2;
import cn.valririo.www.android_phone_pos.activity.setting.BaseSettingActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkUser;

import java.util.HashMap;

import me.grantland.widget.AutofitTextView;

public final class WkSettingActivity extends BaseSettingActivity implements View.OnClickListener {

    // Logout kind chosen before the handover: account (1) or cashier (0)
    private final int accountLogoutType;

    /**
     * Marks cashier logout; it is never assigned, so it stays 0 when pendingAction is compared
     * against it.
     */
    private int cashierLogoutType;

    /**
     * Which logout the current handover belongs to; it is set on each logout button click and read
     * when the handover reply arrives.
     */
    private int pendingAction;

    /**
     * Holds the loading dialog opened for a confirmed cashier handover.
     */
    private LoadingDialog handoverDialog;

    /**
     * Result passed to setResult by initAndExit: RESULT_OK for a normal exit and 2 after a cashier
     * logout.
     */
    private int resultCode;

    private boolean resultPending;

    /**
     * Set when initAndExit starts and not cleared in this class, so further exit requests do
     * nothing while the reload runs.
     */
    private boolean syncing;

    private HashMap _$_findViewCache;

    public WkSettingActivity() {
        accountLogoutType = 1;
        // cashierLogoutType is still 0 at this point, so a new screen starts in cashier mode.
        pendingAction = cashierLogoutType;
        resultCode = RESULT_OK;
    }

    /**
     * Reloads the login account and services in the background, then closes with the pending result code.
     */
    private final void initAndExit() {
        // Stops a second back press or title click from starting another reload thread.
        if (syncing) {
            return;
        }
        syncing = true;

        showLoading();
        new Thread(new Runnable() {
            @Override
            public final void run() {
                // Runs off the UI thread, and the store is initialised before the login account is
                // read from it. With no stored account, service setup and the account reload are
                // skipped, but the screen still closes.
                KeyValueStore.init(getApplicationContext());
                RamState.account = SettingsStore.getLoginAccount();

                if (RamState.account != null) {
                    ManagerApp.initServices();

                    ManagerApp.getInstance().reloadAccount();
                    LedDisplayUtil.releaseDisplay();
                    RamState.cacheManager = DeviceManagerHolder.getDeviceManager();
                }

                Logger.printChunked("######");
                try {
                    // Fixed 456 ms pause before closing; an interrupt only prints the trace and
                    // the exit goes on.
                    Thread.sleep(456);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Closing must happen on the UI thread, and resultCode is read at that point, for
                // example 2 when reached from a cashier logout.
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        dismissLoading();
                        setResult(resultCode);
                        finish();
                    }
                });

            }
        }).start();
    }


    /**
     * Asks for confirmation, then registers a tagged handover request, shows a loading dialog
     * bound to that tag and starts CashierHandover. The reply arrives later as a LoadingEvent.
     */
    private final void confirmHandover() {
        BaseDialogFragment dialog = WarningDialog2.newInstanceByMsgRes(R.string.handover_warning);
        dialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onResult(Intent data) {
                String respondTag = logTag + "handover";
                // The tag must be registered before the request, or onLoadingEvent would ignore
                // the reply.
                addRequestTag(respondTag);
                LoadingDialog loadingDialog = LoadingDialog.newInstance(respondTag, ViewUtil.getString2(R.string.handover_ing));
                WkSettingActivity.this.handoverDialog = loadingDialog;
                loadingDialog.showFromActivity(WkSettingActivity.this);
                CashierHandover.handover(WkSettingActivity.this, null, respondTag);
            }

            @Override
            public void onOpened() {
            }

            @Override
            public void onCancelled() {
            }
        });
        dialog.showFromActivity(this);
    }

    /**
     * Completes the logout chosen by pendingAction. Account logout wipes the stored login, account
     * settings, device events, ticket data and login time, then starts the background clear.
     * Cashier logout sets result 2 and reloads before exiting.
     */
    private final void finishLogout() {
        if (pendingAction == accountLogoutType) {
            SettingsStore.clearLoginAccount(null);
            SettingsStore.clearAccountSettings();

            RamState.deviceEvents.clear();
            DatabaseHelper.clearTicketData();
            CashierData cashierData = RamState.cashierData;
            // The login time is blanked on the shared CashierData, so RamState.cashierData must be
            // non-null here.
            cashierData.setLoginDatetime("");

            clearAccountData();
        } else if (pendingAction == cashierLogoutType) {
            resultCode = 2;
            initAndExit();
        }
    }

    /**
     * Turns true when account clearing begins; until then onInitEvent ignores type-6 events.
     */
    private boolean clearingAccount;

    /**
     * Shows a loading text and runs ClearAccountTask on a new thread. The screen closes only when
     * onInitEvent later sees type 6, not when that thread ends.
     */
    private final void clearAccountData() {
        Logger.printChunked("\u6e05\u9664\u8d26\u53f7\u4fe1\u606f\u4e2d\u2026\u2026");
        clearingAccount = true;
        showLoadingText(getString(R.string.account_clearing));
        new Thread(ClearAccountTask.INSTANCE).start();
    }

    /**
     * Checks the EPC position only while the RFID row is visible; otherwise it returns true. Empty
     * text and values below 1 show warning 1, values above 32 show warning 2, and only a value
     * from 1 to 32 is saved. For unparsable text the toast depends on a leading minus, so
     * "-99999999999" gives warning 1 and "99999999999" gives warning 2. For example, "12" is saved
     * and returns true, while "40" returns false.
     */
    private final boolean validateRfidInput() {
        LinearLayout rfidLl = (LinearLayout) _$_findCachedViewById(R.id.rfid_ll);
        if (rfidLl.getVisibility() == View.VISIBLE) {
            EditText epcPositionEt = (EditText) _$_findCachedViewById(R.id.epc_position_et);
            if (epcPositionEt.getText().toString().length() == 0) {
                showToastRes(R.string.check_epc_barcode_length_warning_1);
                return false;
            } else {
                String epcPositionStr = epcPositionEt.getText().toString();
                int epcPosition;
                try {
                    epcPosition = Integer.parseInt(epcPositionStr);
                } catch (NumberFormatException e) {
                    showToastRes(epcPositionStr.startsWith("-") ? R.string.check_epc_barcode_length_warning_1 : R.string.check_epc_barcode_length_warning_2);
                    return false;
                }
                if (epcPosition > 32) {
                    showToastRes(R.string.check_epc_barcode_length_warning_2);
                    return false;
                } else if (epcPosition < 1) {
                    showToastRes(R.string.check_epc_barcode_length_warning_1);
                    return false;
                } else {
                    SettingsStore.setEpcPosition(epcPosition);
                }
            }
        }
        return true;
    }

    private final void confirmAccountLogout() {
        BaseDialogFragment dialog = WarningDialog2.newInstanceByTitleMsgRes(R.string.warning, R.string.comfirm_account_logout);
        dialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onResult(Intent data) {
                String respondTag = logTag + "handover";
                addRequestTag(respondTag);
                CashierHandover.handover(WkSettingActivity.this, null, respondTag);
            }

            @Override
            public void onOpened() {
            }

            @Override
            public void onCancelled() {
            }
        });
        dialog.showFromActivity(this);
    }

    @Override
    public void onClick(View view) {
        if (DeviceUtil.isFastClick()) {
            return;
        }

        // The id is boxed, so a null view gives null and matches no branch.
        Integer id = view != null ? view.getId() : null;
        if (id != null && id.intValue() == R.id.cashier_logout_btn) {
            // pendingAction is set before the dialog opens because the handover reply is later
            // matched against it.
            pendingAction = cashierLogoutType;
            confirmHandover();
        } else if (id != null && id.intValue() == R.id.account_logout_btn) {
            pendingAction = accountLogoutType;
            confirmAccountLogout();
        } else if (id != null && id.intValue() == R.id.printer_ll) {
            ActivityNavigator.openReceiptPrinter(this);
        } else if (id != null && id.intValue() == R.id.about_ll) {
            ActivityNavigator.openAbout(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wk_setting);

        registerBus();

        Button cashierLogoutBtn = (Button) _$_findCachedViewById(R.id.cashier_logout_btn);
        cashierLogoutBtn.setOnClickListener(this);

        Button accountLogoutBtn = (Button) _$_findCachedViewById(R.id.account_logout_btn);
        accountLogoutBtn.setOnClickListener(this);

        LinearLayout printerLl = (LinearLayout) _$_findCachedViewById(R.id.printer_ll);
        printerLl.setOnClickListener(this);

        LinearLayout aboutLl = (LinearLayout) _$_findCachedViewById(R.id.about_ll);
        aboutLl.setOnClickListener(this);

        // The RFID row appears only when networkHelper exists and is not an RfidReaderDevice.
        if (RamState.networkHelper != null && !(RamState.networkHelper instanceof RfidReaderDevice)) {
            // Show the EPC position setting
            LinearLayout rfidLl = (LinearLayout) _$_findCachedViewById(R.id.rfid_ll);
            rfidLl.setVisibility(View.VISIBLE);
            View rfidDv = _$_findCachedViewById(R.id.rfid_dv);
            rfidDv.setVisibility(View.VISIBLE);

            int pos = SettingsStore.getEpcPosition();
            EditText epcPositionEt = (EditText) _$_findCachedViewById(R.id.epc_position_et);
            epcPositionEt.setText(String.valueOf(pos));
            // Puts the cursor after the loaded value so typing appends to it.
            epcPositionEt.setSelection(epcPositionEt.length());
        }


        View titleBar = _$_findCachedViewById(R.id.title_bar);
        AutofitTextView title = titleBar.findViewById(R.id.title_tv);
        title.setText(getString(R.string.menu_setting));

        TextView tvCashierName = (TextView) _$_findCachedViewById(R.id.cashier_name_tv);
        CashierData cashierData = RamState.cashierData;
        SdkCashier cashier = cashierData.getLoginCashier();
        // With no logged-in cashier, both cashier fields get null text.
        tvCashierName.setText(cashier != null ? cashier.getName() : null);

        TextView tvCashierNum = (TextView) _$_findCachedViewById(R.id.cashier_num_tv);
        tvCashierNum.setText(cashier != null ? cashier.getJobNumber() : null);

        TextView tvValririoAccount = (TextView) _$_findCachedViewById(R.id.account_name_tv);
        ValririoAccount loginAccount = RamState.account;
        // RamState.account and RamState.user are dereferenced without a check, so both must be
        // set before this screen opens.
        tvValririoAccount.setText(loginAccount.getAccount());

        TextView tvCompany = (TextView) _$_findCachedViewById(R.id.account_num_tv);
        SdkUser sdkUser = RamState.user;
        String company = sdkUser.getCompany();
        tvCompany.setText(company);

    }

    /**
     * Acts only while clearing is under way. Settings and cashier data are reset, then the screen
     * closes with result 1 on the UI thread.
     */
    @Subscribe
    public final void onInitEvent(
            InitEvent initEvent) {
        if (clearingAccount && initEvent.getType() == 6) {
            AppSettings.resetAllSettings();
            RamState.clearCashierData();
            Logger.printChunked("\u6e05\u9664\u8d26\u53f7\u4fe1\u606f\u5b8c\u6210");
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    resultPending = false;
                    dismissLoading();
                    setResult(1);
                    finish();
                }
            });
        }
    }

    /**
     * Back always consumes the key. It exits with RESULT_OK only when the EPC field validates;
     * otherwise the validation toast shows and the screen stays open.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            resultCode = RESULT_OK;
            boolean valid = WkSettingActivity.this.validateRfidInput();
            if (valid) {
                initAndExit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every LoadingEvent dismisses the loading view, but only replies whose tag was registered and
     * contains "handover" go further. Account logout goes on at status 1 or 3, and cashier logout
     * at callback code 1 or 4; any other value leaves the screen open.
     */
    @Subscribe
    public final void onLoadingEvent(
            LoadingEvent event) {
        dismissLoading();
        String respondTag = event.getTag();
        if (requestTags.contains(respondTag)) {
            if (respondTag.contains("handover")) {
                if (pendingAction == accountLogoutType) {
                    int status = event.getStatus();
                    if (status == 1 || status == 3) {
                        finishLogout();
                    }
                } else if (pendingAction == cashierLogoutType) {
                    int callBackCode = event.getCallBackCode();
                    if (callBackCode == 1 || callBackCode == 4) {
                        finishLogout();
                    }
                }
            }
        }
    }

    /**
     * Same path as the back key: RESULT_OK, then EPC validation, then reload and exit.
     */
    @Override
    public void onTitleLeftClick(View view) {
        resultCode = RESULT_OK;
        boolean valid = WkSettingActivity.this.validateRfidInput();
        if (valid) {
            initAndExit();
        }
    }

    /**
     * Lazy id-to-view cache; a null lookup is stored but queried again on the next call.
     */
    public View _$_findCachedViewById(int viewId) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View view = (View) _$_findViewCache.get(Integer.valueOf(viewId));
        if (view == null) {
            view = findViewById(viewId);
            _$_findViewCache.put(Integer.valueOf(viewId), view);
        }
        return view;
    }

}
