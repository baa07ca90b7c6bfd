/*
 * Drives a multi-step login for a POS account plus a cashier job number and password. A login tap
 * resolves the account's area domains, then sends a quick sign-in whose reply supplies the key
 * that encrypts the following account sign-in. Success there starts a background cloud sync and
 * advances the progress bar, and a progress of 100 stores the account and relaunches the app when
 * the system service is absent. A service-init event then checks the cashier against the local
 * database, fetches user info and the chain-store flag in parallel, and once both are in signs the
 * cashier in, online or after a network failure offline, before opening the main screen. Every
 * server reply comes through the onHttpRespond bus handler, which routes it by request tag.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newHys.HysMainActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.AreaDomainConfig;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.ValririoTocken;
import cn.valririo.www.mo.SdkHandover;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.otto.ProgressEvent;
import cn.valririo.www.service.SystemService;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkUser;

import com.andreabaccega.widget.FormEditText;
import com.android.volley.Request;
import com.tencent.bugly.crashreport.CrashReport;

import app.common.Defaults;
import app.common.util.ActivityNavigator;
import app.common.util.AppShutdown;
import app.cart.ErrorReporter;
import app.cart.SettingsStore;
import app.customer.StockTakingApi;
import app.data.dao.CashierDao;
import app.data.dao.DatabaseHelper;
import app.data.dao.HandoverDao;
import app.log.Logger;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrls;
import cn.valririo.www.http.FirstApiSync;
import app.util.CryptoUtil;
import app.util.DateUtil;
import app.util.DeviceUtil;
import app.json.JsonHelper;
import app.util.StringUtil;

import hardware.my_printer.PrinterHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountLoginQuickActivity extends BaseActivity {

    /**
     * Remaining domain lookups; it is never reset, so all login attempts on this screen instance
     * share one budget.
     */
    private int domainRetryCount = 5;
    @Bind(R.id.account_name_et)
    FormEditText accountNameEt;
    @Bind(R.id.account_name_clear_iv)
    ImageView accountNameClearIv;
    @Bind(R.id.account_tv)
    FormEditText accountTv;
    @Bind(R.id.account_clear_iv)
    ImageView accountClearIv;
    @Bind(R.id.password_tv)
    FormEditText passwordTv;
    @Bind(R.id.password_clear_iv)
    ImageView passwordClearIv;
    @Bind(R.id.login_main_pb)
    ProgressBar loginMainPb;
    @Bind(R.id.login_sub_pb)
    ProgressBar loginSubPb;
    @Bind(R.id.login_btn)
    RelativeLayout loginBtn;

    /**
     * Token parsed from the account sign-in reply; stored into the saved account when progress
     * reaches 100.
     */
    private ValririoTocken valririoTocken;

    /**
     * Captured on the login tap and reused by every later request, including the local cashier
     * lookup and the cashier sign-in.
     */
    private String account;
    private String password;
    private String jobNumber;

    /**
     * 快速登录返回的密钥，用于账号登录和加密请求
     */
    private String encryptKey;
    /**
     * Taken from the account sign-in reply's isMaster field, false when absent.
     */
    private boolean isMaster;


    /**
     * Set by the local cashier lookup in onServiceInitedOK; restoreCashierSession reads its uid,
     * so it must be set before a cashier sign-in reply is handled.
     */
    private SdkCashier cashier;

    /**
     * Timestamp sent with the cashier sign-in, taken just before the request is made.
     */
    private String loginDatetime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_login_quick);
        ButterKnife.bind(this);
        registerBus();
        accountNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    accountNameClearIv.setVisibility(View.VISIBLE);
                } else {
                    accountNameClearIv.setVisibility(View.INVISIBLE);
                }

                // The login button is enabled only when all three fields are non-empty; each
                // watcher tests its own text plus the other two fields, so editing any field keeps
                // the state current.
                if (s.length() > 0 && accountTv.length() > 0 && passwordTv.length() > 0) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }
            }
        });

        accountTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    accountClearIv.setVisibility(View.VISIBLE);
                } else {
                    accountClearIv.setVisibility(View.INVISIBLE);
                }

                if (s.length() > 0 && accountNameEt.length() > 0 && passwordTv.length() > 0) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }
            }
        });

        passwordTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }


            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    passwordClearIv.setVisibility(View.VISIBLE);
                } else {
                    passwordClearIv.setVisibility(View.INVISIBLE);
                }
                if (s.length() > 0 && accountNameEt.length() > 0 && accountTv.length() > 0) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }
            }
        });

        passwordTv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView tv, int actionID, KeyEvent keyEvent) {
                // A null key event means the action came from the soft keyboard; for a hardware
                // key only ACTION_DOWN passes, so the up event does not click again. IME_NULL
                // covers the Enter key.
                if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (actionID == EditorInfo.IME_ACTION_DONE || actionID == EditorInfo.IME_NULL) {
                        loginBtn.performClick();
                        return true;
                    }
                }
                return false;
            }
        });


        // Starts disabled because the fields are empty and the watchers fire only on changes.
        loginBtn.setEnabled(false);
        accountTv.setRawInputType(InputType.TYPE_CLASS_NUMBER);
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData data) {
        // Replies whose tag was not registered through addRequestTag are ignored.
        String tag = data.getTag();
        if (!requestTags.contains(tag)) {
            return;
        }
        // The first four branches match by substring and are tested in this order, so a tag
        // containing several keywords goes to the first match; the last three need the exact
        // logTag-plus-suffix tag.
        if (tag.contains("account_login")) {
            if (data.isSuccess()) {
                try {
                    final JSONObject jsonObject = new JSONObject(data.getRaw());
                    isMaster = jsonObject.optBoolean("isMaster", false);
                    final String tokenStr = jsonObject.getString("token");
                    valririoTocken = JsonHelper.getGson().fromJson(tokenStr, ValririoTocken.class);
                    Logger.error("chl", "login get accesstoken");
                    Logger.error("chl", "login get refreshtoken");
                    Logger.printChunked("XXXX isMaster = " + isMaster);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final ValririoAccount account = new ValririoAccount(this.account, encryptKey, isMaster);
                account.setValririoTocken(valririoTocken);

                // The cloud sync runs on its own daemon thread so the bus handler returns at once;
                // it uses the account built here, which already carries the new token.
                Thread syncFromCloudThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final String deviceToken = ManagerApp.initHelper.getDeviceToken();
                        FirstApiSync.startAccountSync(account, false, deviceToken);
                    }
                });
                syncFromCloudThread.setDaemon(true);
                syncFromCloudThread.start();

                uploadSnToCrm();
                if (Defaults.DEFAULT_TRUE_FLAG) {
                    SettingsStore.saveCashierName(jobNumber);
                    SettingsStore.savePassword(password);
                }
                ProgressEvent event = new ProgressEvent();
                event.setProgress(20);
                // Calling onProgress directly moves the bar to 20 without going through the bus.
                onProgress(event);
            } else {
                hideLoginProgress();
                try {
                    String errMsg = data.getRaw();
                    // The toast depends on the reply: an empty body or one without a message gives
                    // the generic sync error, error code 1032 maps to the account/password string,
                    // and a null or any other code shows the server's message.
                    if (StringUtil.isEmpty(errMsg)) {
                        hideLoginProgress();
                        showToastRes(R.string.http_error_sync);
                    } else {
                        JSONObject jsonObject = new JSONObject(errMsg);
                        if (StringUtil.isEmpty(jsonObject.optString("message"))) {
                            showToastRes(R.string.http_error_sync);
                            loginMainPb.setProgress(0);
                        } else {
                            Integer errorCode = data.getErrorCode();
                            if (errorCode == null) {
                                showToastText(jsonObject.optString("message"));
                            } else if (errorCode == 1032) {
                                showToastRes(R.string.http_error_account_password);
                            } else {
                                showToastText(jsonObject.optString("message"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (tag.contains("domain")) {
            if (data.isSuccess()) {
                // The domain request was built with AreaDomainConfig[].class, so the result
                // arrives already parsed into that array.
                final AreaDomainConfig[] configArr = (AreaDomainConfig[]) data.getResult();
                List<AreaDomainConfig> domains = Arrays.asList(configArr);
                ApiUrls.applyAreaDomains(domains);
                SettingsStore.saveDomains(domains);

                requestQuickLogin();

                ProgressEvent event = new ProgressEvent();
                event.setProgress(10);
                onProgress(event);
            } else {
                hideLoginProgress();
                // Trace from the initial 5: failures leave 4, 3, 2 and 1 and retry each time; the
                // fifth failure leaves 0 and shows the dispatch error instead.
                domainRetryCount--;
                if (domainRetryCount > 0) {
                    requestAreaDomain(account);
                } else {
                    showToastRes(R.string.get_dispatch_error);
                }
            }
        } else if (tag.contains("bindDevice")) {
            if (data.isSuccess()) {
                // A bound device continues straight into the account sign-in.
                requestAccountLogin();
            } else {
                hideLoginProgress();
                showToastText(data.getMessage());
            }
        } else if (tag.contains(("quick_login"))) {
            if (data.isSuccess()) {
                try {
                    final JSONObject jsonObject = new JSONObject(data.getRaw());
                    // The reply's name field with every "**" removed becomes encryptKey, e.g.
                    // "ab**cd" yields "abcd"; the account sign-in needs this key, so it is sent
                    // only after the key is set.
                    String tmpPwd = jsonObject.optString("name");
                    tmpPwd = tmpPwd.replace("**", "");
                    encryptKey = tmpPwd;
                    Logger.printChunked("quick login password received");
                    requestAccountLogin();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                hideLoginProgress();
                showToastText(data.getAllErrorMessage());
            }
        } else if (data.getTag().equals(logTag + "cashier_login")) {
            dismissLoading();
            if (data.isSuccess()) {
                // Online success records the handover with the online flag set.
                restoreCashierSession(true);
                ErrorReporter.report("登录成功");
            } else {
                hideLoginProgress();
                dismissLoading();
                // No VolleyError means the server answered and refused the cashier, so its message
                // is shown; a VolleyError means the request itself failed, and the cashier,
                // already matched in the local database, is signed in offline.
                if (null == data.getVolleyError()) {
                    showToastText(data.getAllErrorMessage());
                    DeviceUtil.showSoftInput(accountTv);
                    ErrorReporter.report("登录失败" + data.getAllErrorMessage());
                } else {
                    showToastRes(R.string.cashier_offline_login_success);
                    restoreCashierSession(false);
                    ErrorReporter.report("离线登录成功");
                }
            }
        } else if (data.getTag().equals(logTag + "getUser")) {
            if (data.isSuccess()) {
                // User info is kept in RamState and persisted, so a later failed fetch can fall
                // back to the saved copy below.
                final SdkUser tmpUser = JsonHelper.getGson().fromJson(data.getRaw(), SdkUser.class);
                RamState.user = tmpUser;
                SettingsStore.saveUserInfo(tmpUser);

                // userInfoLoaded and childStoreChecked join the two parallel requests: whichever
                // reply is handled second finds the other flag set and sends the cashier sign-in.
                // E.g. if isChildStore returns first it only sets its flag; getUser then sees it
                // and proceeds.
                userInfoLoaded = true;
                if (childStoreChecked) {
                    loginDatetime = DateUtil.getNowDateTime();
                    requestCashierLogin(jobNumber, password, loginDatetime);
                }
            } else {
                // On failure the user stored by an earlier login stands in; with none saved the
                // login stops here.
                final SdkUser localUser = SettingsStore.loadUserInfo();
                RamState.user = localUser;
                if (null == localUser) {
                    hideLoginProgress();
                    dismissLoading();
                    showToastText(data.getAllErrorMessage());
                    DeviceUtil.showSoftInput(accountTv);
                } else {
                    userInfoLoaded = true;
                    if (childStoreChecked) {
                        loginDatetime = DateUtil.getNowDateTime();
                        requestCashierLogin(jobNumber, password, loginDatetime);
                    }
                }
            }
            // Runs after both success and failure, once RamState.user has been set from either
            // source.
            RamState.updateMacauFlag();
        } else if (data.getTag().equals(logTag + "isChildStore")) {
            //是否联锁店
            Logger.printChunked("isChildStore.raw = " + data.getRaw());
            if (data.isSuccess()) {
                final Integer tmpResult = (Integer) data.getResult();
                Logger.printChunked("isChildStore.result = " + tmpResult);
                // Invoice support is on only when the result is exactly 1; null, any other value
                // or a failed request turn it off.
                AppSettings.invoiceEnabled = null != tmpResult && tmpResult.equals(1);
            } else {
                AppSettings.invoiceEnabled = false;
            }
            SettingsStore.saveChildStoreFlag(AppSettings.invoiceEnabled);

            // Marked checked even on failure, so a failed chain-store check does not block the
            // cashier sign-in.
            childStoreChecked = true;
            if (userInfoLoaded) {
                loginDatetime = DateUtil.getNowDateTime();
                requestCashierLogin(jobNumber, password, loginDatetime);
            }
        }
    }

    private void requestQuickLogin() {
        Logger.printChunked("xxxx quickLogin");
        // Account and job number are joined by a colon, e.g. "shop01" and "1001" give
        // "shop01:1001"; cbcTag is null here, unlike the account sign-in, which passes an
        // encrypted one.
        String url = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "myshop/v1/account/SignIn/");
        Map<String, Object> params = new HashMap<>(3);
        params.put("account", account + ":" + jobNumber);
        params.put("password", password);
        params.put("terminalType", 200);
        String tag = logTag + "quick_login";
        String cbcTag = null;
        ApiRequest request = new ApiRequest(url, params, null, tag, cbcTag);
        ManagerApp.getRequestQueue().add(request);
        Logger.printChunked("xxxx quickLogin end");
        addRequestTag(tag);
    }


    /**
     * Join flags for the user-info and chain-store replies; onServiceInitedOK resets both before
     * sending the two requests.
     */
    private boolean userInfoLoaded = false;
    private boolean childStoreChecked = false;

    /**
     * login progress bar display listener
     *
     * @param event display control event
     */
    @Subscribe
    public void onProgress(ProgressEvent event) {

        // Events reaching a finishing activity are dropped so its views are not touched.
        if (isFinishing()) {
            return;
        }
        final int progress = event.getProgress();
        Logger.printChunked("XXXXXX progress = " + progress);
        // runOnUiThread keeps the view updates on the UI thread whichever thread delivers the
        // event.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any value from 0 up sets the bar and -1 resets the progress display; anything
                // below -1 is ignored.
                if (progress > -1) {
                    loginMainPb.setProgress(progress);
                    if (progress == 100) {
                        // At 100 the account is saved with this login's key, master flag and
                        // token, then read back, so RamState.account holds the stored copy; its
                        // name then tags crash reports, analytics and cached request params.
                        ValririoAccount valririoAccount = new ValririoAccount(account, encryptKey, isMaster);
                        valririoAccount.setValririoTocken(valririoTocken);
                        SettingsStore.saveAccount(valririoAccount);
                        // 设置账号
                        RamState.account = SettingsStore.loadAccount();
                        CrashReport.setUserId(RamState.account.getAccount());
                        com.umeng.analytics.MobclickAgent.onProfileSignIn(RamState.account.getAccount());
                        DatabaseHelper.setDatabaseVersion(58);
                        ApiUrls.CachedValues.put("account", RamState.account.getAccount());

                        // Both sync timestamps are zeroed for the newly signed-in account.
                        DatabaseHelper.lastSyncTime = 0;
                        SettingsStore.setSyncTimestamp(0);
                        ManagerApp.refreshAccount();

                        SettingsStore.setLoginState(true);
                        // Without a running system service the whole app is relaunched.
                        if (SystemService.getInstance() == null) {
                            ManagerApp.getInstance().relaunch();
                        }
                    }
                } else if (progress == -1) {
                    hideLoginProgress();
                }
            }
        });
    }

    /**
     * 获取账号所属的数据接口地址
     *
     * @param account 账号名
     */
    private void requestAreaDomain(String account) {
        // Uses ApiUrls.CompanyUrl, as the account's area domains are applied only when this reply
        // arrives; the account is trimmed and appended as a query parameter.
        String url = ApiUrls.CompanyUrl + "valririo-dispatch/dispatch/queryAreaDomainConfig.do" + "?account=" + account.trim();
        Map<String, Object> params = new HashMap<>(0);
        ApiRequest request = new ApiRequest(url, params, AreaDomainConfig[].class, logTag + "domain");
        ManagerApp.getRequestQueue().add(request);
        addRequestTag(logTag + "domain");
    }

    /**
     * Hiding loginSubPb re-enables the login tap and the back-key shutdown, which both check its
     * visibility.
     */
    private void hideLoginProgress() {
        loginSubPb.setVisibility(View.INVISIBLE);
        loginMainPb.setProgress(0);
    }

    /**
     * While loginSubPb is visible the login button ignores taps and the back key does not shut
     * down.
     */
    private void showLoginProgress() {
        loginSubPb.setVisibility(View.VISIBLE);
    }

    /**
     * 账号登录校验，请求内容用快速登录返回的密钥加密
     */
    private void requestAccountLogin() {
        Logger.printChunked("xxxx checkLogin");
        String url = ApiUrls.buildApiUrl("auth/user/signin/");
        Map<String, Object> params = new HashMap<>(3);
        params.put("account", account);
        params.put("terminalType", 200);

        String tag = logTag + "account_login";
        // Only account and terminalType are sent, with no password; cbcTag is the JSON of these
        // params encrypted with encryptKey from the quick sign-in, so this must run after that
        // reply.
        String cbcTag = CryptoUtil.encrypt(JsonHelper.getGson().toJson(params), encryptKey);
        ApiRequest request = new ApiRequest(url, params, null, tag, cbcTag);
        ManagerApp.getRequestQueue().add(request);
        Logger.printChunked("xxxx checkLogin end");
        addRequestTag(tag);
    }

    private void requestUserInfo() {
        final String url = ApiUrls.buildApiUrl("auth/user/get/info/");
        // The params start as a copy of ApiUrls.CachedValues, so changes to this map leave the
        // shared values untouched.
        final Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        final String tag = logTag + "getUser";
        ApiRequest request = new ApiRequest(url, params, null, tag);
        ManagerApp.getRequestQueue().add(request);
        addRequestTag(tag);
    }

    /**
     * 检查前台是否联锁店
     */
    private void requestChildStoreStatus() {
        final String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/user/isChildStore");
        final Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        final String tag = logTag + "isChildStore";
        // The reply is parsed as an Integer and read in the isChildStore branch of onHttpRespond.
        Request request = new ApiRequest(url, params, Integer.class, tag);
        request.setRetryPolicy(ApiRequest.retryPolicy5sNone());
        ManagerApp.getRequestQueue().add(request);
        addRequestTag(tag);
    }

    private void enterMainScreen() {
        dismissLoading();
        // Settings are reset to fixed values before leaving: printer type 1, three price decimals,
        // login state cleared and stock-taking position back to 0.
        AppSettings.printerType = 1;
        AppSettings.priceDecimalPlaces = 3;
        SettingsStore.setLoginState(false);
        StockTakingApi.lastId = 0;

        final String entryAction = DeviceUtil.getPackageName() + ".entry";
        Intent startIntent;
        // A component resolving the package-specific entry action takes precedence; otherwise
        // ticket function 4 under the elc or tyro app names opens HysMainActivity, and every other
        // case opens MainActivity.
        if (DeviceUtil.isIntentResolvable(entryAction)) {
            startIntent = new Intent(entryAction);
            startIntent.addCategory(Intent.CATEGORY_DEFAULT);
        } else {
            if (AppSettings.ticketFunction == 4 && ("elc".equals(AppSettings.appName) || "tyro".equals(AppSettings.appName))) {
                startIntent = new Intent(ManagerApp.getInstance(), HysMainActivity.class);
            } else {
                startIntent = new Intent(ManagerApp.getInstance(), MainActivity.class);
            }
        }
        // finish then removes this login screen, so back does not return to it.
        startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startIntent);
        finish();
    }

    private void requestCashierLogin(String cashierName, String cashierPwd, String loginDatetime) {
        String cashierUrl = ApiUrls.buildApiUrl("auth/pad/cashier/signin/");
        // Copying CachedValues keeps the cashier credentials added below out of the shared map.
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("edition", RamState.buildDeviceName());
        params.put("cashierJobNumber", cashierName);
        params.put("cashierPassword", cashierPwd);
        params.put("applyErrorReceive", 1);
        params.put("loginDatetime", loginDatetime);
        params.put("terminalDeviceInfo", DeviceUtil.getTerminalDeviceInfo());
        ApiRequest request = new ApiRequest(cashierUrl, params, null, logTag + "cashier_login");
        ManagerApp.getRequestQueue().add(request);
        addRequestTag(logTag + "cashier_login");
    }

    private void restoreCashierSession(boolean isOnlineAuth) {
        // An existing handover for this cashier is resumed only while it has no end time; a closed
        // or absent one leads to a new record.
        SdkHandover handover = HandoverDao.getInstance().findByUid(cashier.getUid());
        boolean needNewHandover = handover == null || !StringUtil.isEmpty(handover.getEndDatetime());
        if (needNewHandover) {
            handover = null;
        }

        if (handover != null) {
            RamState.cashierData = handover.getCashierData();
            RamState.cashierData.setLoginCashier(cashier);
            RamState.handover = handover;
        } else {
            // A fresh session starts from the login cashier and the current time; the inserted
            // handover row is read back by its id.
            RamState.cashierData = new CashierData(cashier);
            String now;
            now = DateUtil.getNowDateTime();
            RamState.cashierData.setLoginDatetime(now);
            long handoverId = HandoverDao.getInstance().insertHandover(0, now);
            // An id of -1 means the insert failed; RamState.handover then keeps its earlier value
            // and saveCashierData is skipped, yet the main screen still opens.
            if (handoverId > -1) {
                RamState.handover = HandoverDao.getInstance().queryList("id=?", new String[]{handoverId + ""}).get(0);
                // The second argument records whether the cashier was verified online (1) or
                // offline (0).
                CashierData.saveCashierData(handoverId, isOnlineAuth ? 1 : 0);
            }
        }

        enterMainScreen();
    }

    @OnClick({R.id.account_name_clear_iv, R.id.account_clear_iv, R.id.password_clear_iv, R.id.login_btn, R.id.normal_login_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.account_name_clear_iv:
                // Clearing the text runs the field's watcher, which hides this icon and disables
                // the login button.
                accountNameEt.setText("");
                accountNameEt.requestFocus();
                break;
            case R.id.account_clear_iv:
                accountTv.setText("");
                accountTv.requestFocus();
                break;
            case R.id.password_clear_iv:
                passwordTv.setText("");
                passwordTv.requestFocus();
                break;
            case R.id.login_btn:
                // A running system service is stopped before a new login starts.
                if (SystemService.getInstance() != null) {
                    SystemService.getInstance().stopSelf();
                }

                // A visible sub progress bar means a login is still running, so the tap is
                // ignored.
                if (loginSubPb.getVisibility() == View.VISIBLE) {
                    return;
                }

                if (!ensureLoggedIn()) return;

                // The non-short-circuit & runs testValidity on all three fields, so each invalid
                // one is flagged, not just the first.
                if (accountNameEt.testValidity() & accountTv.testValidity() & passwordTv.testValidity()) {
                    DeviceUtil.hideSoftInput(accountNameEt);
                    showLoginProgress();
                    account = accountNameEt.getText().toString();
                    jobNumber = accountTv.getText().toString();
                    password = passwordTv.getText().toString();
                    // Only the domain lookup is sent here; each later step is sent from the reply
                    // handler of the one before.
                    requestAreaDomain(account);
                }
                break;
            case R.id.normal_login_btn:
                DeviceUtil.hideSoftInput(accountNameEt);
                // Switches to the regular account login screen and closes this one.
                ActivityNavigator.openAccountLogin(AccountLoginQuickActivity.this);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DeviceUtil.showSoftInput(accountNameEt);
    }

    private void uploadSnToCrm() {
        // Runs only under the landiERP app name and with a non-null serial number; the params are
        // encrypted with encryptKey, so this must follow the quick sign-in.
        if (AppSettings.appName.equals("landiERP")) {
            String sn = ManagerApp.initHelper.getSerialNumber();
            Logger.error("chl", "sn == " + sn);
            if (sn != null) {
                String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/agentSpecifyApi/saveSnToCrmForLianLandicorp");
                Map<String, Object> params = new HashMap<>(2);
                params.put("account", account);
                params.put("sn", sn);
                final String cbcTag = CryptoUtil.encrypt(JsonHelper.getGson().toJson(params), encryptKey);
                String tag = logTag + "saveSN";
                ApiRequest request = new ApiRequest(url, params, null, tag, cbcTag);
                ManagerApp.getRequestQueue().add(request);
                addRequestTag(tag);
            }
        }
    }

    /**
     * Handles service init events; type 0 checks the cashier locally and continues the login.
     *
     * @param event service init event
     */
    @Subscribe
    public void onServiceInitedOK(InitEvent event) {
        Logger.printChunked("onServiceInitedOK");
        int eventType = event.getType();
        // Type 0 checks the cashier: only an enabled cashier whose job number and password match
        // the entered ones passes, and the first match is used.
        if (eventType == 0) {
            PrinterHelper.release();
            ArrayList<SdkCashier> cashiers = CashierDao.getInstance().queryList("jobNumber=? AND  password=? AND enable=?", new String[]{jobNumber, password, "1"});
            if (cashiers.size() <= 0) {
                showToastRes(R.string.cashier_login_error);
                return;
            }
            showLoginProgress();
            DeviceUtil.hideSoftInput(accountTv);
            cashier = cashiers.get(0);
            showLoginProgress();
            // Both join flags go back to false before the pair of requests is sent, so values left
            // by an earlier attempt do not count.
            userInfoLoaded = false;
            childStoreChecked = false;
            requestUserInfo();
            requestChildStoreStatus();
        }

        if (eventType == 1) {
            event.getStatus();
        }

        // Type 3 with status 0 relaunches the app.
        if (eventType == 3) {
            int status = event.getStatus();
            if (status == 0) {
                ManagerApp app = ManagerApp.getInstance();
                app.relaunch();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: with no login running it shuts the app down, and during a login
        // it does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (loginSubPb.getVisibility() != View.VISIBLE) {
                AppShutdown.shutdown();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
