/*
 * Runs a scripted test login as a chain of bus-delivered HTTP responses. A click either goes
 * straight to the local cashier lookup, when RamState already holds a correct account, or first
 * fetches area domains, signs the user in and starts a background sync, whose progress event at
 * 100 saves the account and then does the same lookup. The lookup then requests user info, then
 * the cashier sign-in, opens or reuses a handover, and starts the main screen. Each step only
 * enqueues a request and registers its tag, so onHttpRespond must see the tag in requestTags
 * before it routes the reply. The fields carry state between these callbacks.
 */
package cn.valririo.www.android_phone_pos.activity.buglyTest;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import app.cart.SettingsStore;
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

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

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
import cn.valririo.www.otto.ProgressEvent;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkUser;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TestLoginActivity extends BaseActivity {
    @Bind(R.id.test_btn)
    Button testBtn;

    private String account = "demoaccount";
    private String password = "PASSWORD_PLACEHOLDER";
    private boolean isMaster;
    private ValririoTocken valririoTocken;
    /**
     * Attempt budget for the area-domain request: onClick resets it to 5, and each failure
     * decrements it and retries while it stays above 0. That gives 5 requests in total, first 5→4,
     * then 3, 2, 1, and the fifth failure reaches 0 and gives up.
     */
    private int retryCount = 5;
    private String jobNumber = "1001";
    private String cashierPassword = "CASHIER_PASSWORD_PLACEHOLDER";
    private String loginDatetime;
    private SdkCashier sdkCashier;
    private boolean isTestMode;

    public TestLoginActivity() {
        // Read once at construction; enterMainScreen uses it to undo the login flag that
        // onSyncComplete sets.
        isTestMode = SettingsStore.isTestMode();
    }

    @Override
    protected boolean onFirstFocus() {
        return super.onFirstFocus();
    }

    private void loginLocalCashier() {
        // A cashier matches on job number and on either the cashier password or the account
        // password, and must have enable "1". Only the first match is used.
        List<SdkCashier> cashiers = CashierDao.getInstance().query("jobNumber=? AND (password=? OR password=?) AND enable=?", new String[]{jobNumber, cashierPassword, password, "1"});
        if (cashiers.size() > 0) {
            sdkCashier = cashiers.get(0);
            requestUserInfo();
        } else {
            // With no match the chain stops here with a toast, and no request is sent.
            showToastRes(R.string.cashier_login_error);
        }
    }

    @OnClick(R.id.test_btn)
    public void onClick() {
        // Returns before the loading indicator is shown when ensureLoggedIn reports false.
        if (!ensureLoggedIn()) {
            return;
        }

        showLoadingDefault();
        ValririoAccount currentAccount = RamState.account;
        // An already-correct account skips the domain, sign-in and sync steps entirely.
        if (currentAccount != null && currentAccount.isCorrect()) {
            loginLocalCashier();
        } else {
            retryCount = 5;
            requestDomainConfig(account);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_login);
        registerBus();
        ButterKnife.bind(this);
    }

    @com.squareup.otto.Subscribe
    public void onProgress(ProgressEvent event) {
        int progress = event.getProgress();
        Logger.printChunked("XXXXXX progress = " + progress);
        // 完成所有同步任务时，完成参数设置
        if (progress == 100) {
            onSyncComplete();
        }
    }

    @com.squareup.otto.Subscribe
    public void onHttpRespond(final ApiRespondData apiRespondData) {
        String tag = apiRespondData.getTag();
        // Drops responses whose tag this screen never registered through addRequestTag, for
        // example replies meant for other screens on the same bus.
        if (!requestTags.contains(tag)) {
            return;
        }
        // String.contains is case-sensitive, so a tag ending in "cashierLogin" does not match
        // "login" and reaches its own branch further down.
        if (tag.contains("login")) {
            if (apiRespondData.isSuccess()) {
                try {
                    JSONObject data = new JSONObject(apiRespondData.getRaw());
                    // isMaster falls back to false. The token arrives as a JSON string and is
                    // parsed a second time with Gson into ValririoTocken.
                    isMaster = data.optBoolean("isMaster", false);
                    String token = data.getString("token");
                    valririoTocken = JsonHelper.getGson().fromJson(token, ValririoTocken.class);

                    Logger.error("dev", "login get accesstoken, empty == " + StringUtil.isNullOrEmpty(valririoTocken.getAccessToken()));
                    Logger.error("dev", "login get refreshtoken, empty == " + StringUtil.isNullOrEmpty(valririoTocken.getRefreshToken()));
                    Logger.printChunked("XXXX isMaster = " + isMaster);
                } catch (JSONException e) {
                    // Parsing errors are only printed. The account below is still built from
                    // whatever isMaster and valririoTocken held before.
                    e.printStackTrace();
                }

                final ValririoAccount valririoAccount = new ValririoAccount(account, password, isMaster);
                valririoAccount.setValririoTocken(valririoTocken);
                // 获取后台参数
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FirstApiSync.startSync(valririoAccount, false, null);
                    }
                }).start();

            } else {
                dismissLoading();
                try {
                    String dataString = apiRespondData.getRaw();
                    if (!StringUtil.isNullOrEmpty(dataString)) {
                        JSONObject data = new JSONObject(dataString);
                        // Toast choice: an empty body or a body without "message" shows the
                        // generic sync error. A message with no error code, or any code other than
                        // 1032, is shown as sent. Code 1032 uses the localized account/password
                        // text.
                        if (StringUtil.isNullOrEmpty(data.optString("message"))) {
                            showToastRes(R.string.http_error_sync);
                        } else {
                            Integer errorCode = apiRespondData.getErrorCode();
                            // Null is checked first because comparing a null Integer with 1032
                            // would unbox it and throw.
                            if (errorCode == null) {
                                showToastText(data.optString("message"));
                            } else if (errorCode == 1032) {
                                // 账号或密码不匹配
                                showToastRes(R.string.http_error_account_password);
                            } else {
                                showToastText(data.optString("message"));
                            }
                        }
                    } else {
                        showToastRes(R.string.http_error_sync);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToastRes(R.string.http_error_sync);
                }

            }
        } else if (tag.contains("domain")) {
            if (apiRespondData.isSuccess()) {
                // The result is an array because requestDomainConfig asked for
                // AreaDomainConfig[].class. Arrays.asList wraps it as a fixed-size list.
                List<AreaDomainConfig> configs = Arrays.asList((AreaDomainConfig[]) apiRespondData.getResult());

                ApiUrls.applyAreaDomains(configs);
                SettingsStore.saveDomainConfigs(configs);

                // The domains are applied and saved before the sign-in URL is built.
                requestUserLogin();

            } else {
                retryCount--;
                if (retryCount > 0) {
                    requestDomainConfig(account);
                } else {
                    dismissLoading();
                    showToastRes(R.string.get_dispatch_error);
                }
            }
        } else if (tag.contains("cashierLogin")) {
            if (apiRespondData.isSuccess()) {
                // sdkCashier was set by loginLocalCashier before the getUser request that led
                // here, so it is non-null on this path.
                Logger.printChunked("onHttpRespond sdkCashier = " + sdkCashier.getName());
                setupCashierSession(true);
            } else {
                dismissLoading();
                // No Volley error means the server answered with a refusal, whose message is
                // shown. A Volley error means the request itself failed, and the session is set up
                // offline with synchronize false.
                if (apiRespondData.getVolleyError() == null) {
                    showToastText(apiRespondData.getAllErrorMessage());
                } else {
                    // 无网络情况下离线登陆
                    showToastRes(R.string.cashier_offline_login_success);
                    setupCashierSession(false);
                }
            }
        } else if (tag.contains("getUser")) {
            if (apiRespondData.isSuccess()) {
                // The fresh user replaces both the in-memory and the stored copy. On failure the
                // stored copy is the fallback, and the chain continues only if one exists.
                RamState.user = JsonHelper.getGson().fromJson(apiRespondData.getRaw(), SdkUser.class);
                SettingsStore.saveUser(RamState.user);

                // This timestamp is sent with the cashier sign-in. setupCashierSession takes its
                // own timestamp for a new handover, so the two can differ.
                loginDatetime = DateUtil.getDateTimeStr();
                requestCashierLogin(jobNumber, cashierPassword, loginDatetime);
            } else {
                RamState.user = SettingsStore.getUser();
                // 账号信息设置失败
                if (RamState.user == null) {
                    dismissLoading();
                    showToastText(apiRespondData.getAllErrorMessage());
                } else {
                    loginDatetime = DateUtil.getDateTimeStr();
                    requestCashierLogin(jobNumber, cashierPassword, loginDatetime);
                }
            }

        }
    }

    /**
     * 同步完成，完成参数设置
     */
    private void onSyncComplete() {
        // The account is saved, then read back, so RamState.account holds the stored form.
        ValririoAccount valririoAccount = new ValririoAccount(account, password, isMaster);
        valririoAccount.setValririoTocken(valririoTocken);
        // The account carries the isMaster flag and token captured in the login branch of
        // onHttpRespond.
        SettingsStore.saveAccount(valririoAccount);

        RamState.account = SettingsStore.getAccount();
        CrashReport.setUserId(RamState.account.getAccount());
        com.umeng.analytics.MobclickAgent.onProfileSignIn(RamState.account.getAccount());

        DatabaseHelper.setDatabaseVersion(58);
        // Putting the account into CachedValues makes it part of every later request body that
        // copies CachedValues, such as the cashier sign-in and getUser.
        ApiUrls.CachedValues.put("account", RamState.account.getAccount());

        // The in-memory field and the stored value are both reset so they agree.
        DatabaseHelper.lastSyncTime = 0;
        SettingsStore.setLastSyncTime(0);

        ManagerApp.refreshAccount();

        // In test mode enterMainScreen sets this flag back to false.
        SettingsStore.setLoginFlag(true);

        // 本地收银员登陆
        loginLocalCashier();

    }

    /**
     * 登陆收银员帐号
     */
    private void requestCashierLogin(String jobNumber, String password, String loginDatetime) {
        // The password parameter shadows the field; onHttpRespond passes cashierPassword.
        String url = ApiUrls.buildApiUrl("auth/pad/cashier/signin/");

        // Starts from a copy of CachedValues, so the cashier fields added here don't leak into the
        // shared map.
        Map<String, Object> data = new HashMap<>(ApiUrls.CachedValues);
        data.put("edition", RamState.buildDeviceName());
        data.put("cashierJobNumber", jobNumber);
        data.put("cashierPassword", password);
        data.put("applyErrorReceive", 1);
        data.put("loginDatetime", loginDatetime);

        ApiRequest apiRequest = new ApiRequest<>(url, data, null, logTag + "cashierLogin");
        ManagerApp.getRequestQueue().add(apiRequest);
        addRequestTag(logTag + "cashierLogin");
    }

    private void enterMainScreen() {
        dismissLoading();

        AppSettings.printerType = 1;

        if (isTestMode) {
            // Undoes the flag set in onSyncComplete, so a test login is not remembered.
            SettingsStore.setLoginFlag(false);
        }

        Intent intent;
        // ticketFunction 4 selects the HysMainActivity screen; every other value opens
        // MainActivity.
        if (AppSettings.ticketFunction == 4) {
            intent = new Intent(ManagerApp.getInstance(), HysMainActivity.class);
        } else {
            intent = new Intent(ManagerApp.getInstance(), MainActivity.class);
        }

        // CLEAR_TOP together with finish() keeps this login screen out of the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        finish();
    }

    private void setupCashierSession(boolean synchronize) {
        SdkHandover sdkHandover = HandoverDao.getInstance().findByCashierUid(sdkCashier.getUid());
        // 存在未结束的交班记录时继续沿用
        if (sdkHandover != null && StringUtil.isNullOrEmpty(sdkHandover.getEndDatetime())) {
            RamState.cashierData = sdkHandover.getCashierData();
            RamState.cashierData.setLoginCashier(sdkCashier);
            RamState.handover = sdkHandover;

        } else {
            // With no open handover, a new CashierData starts at the current time and a handover
            // row is inserted with 0 and that timestamp.
            RamState.cashierData = new CashierData(sdkCashier);
            String loginDatetime = DateUtil.getDateTimeStr();
            RamState.cashierData.setLoginDatetime(loginDatetime);

            long handoverId = HandoverDao.getInstance().insert(0, loginDatetime);

            // Only a non-negative id is looked up. Otherwise RamState.handover keeps its
            // previous value and no cashier data is saved.
            if (handoverId > -1) {
                RamState.handover = HandoverDao.getInstance().query("id=?", new String[]{handoverId + ""}).get(0);
                // The stored flag is 1 after a successful server cashier sign-in and 0 for the
                // offline path.
                CashierData.saveCashierData(handoverId, synchronize ? 1 : 0);
            }
        }
        enterMainScreen();
    }

    private void requestUserLogin() {

        Logger.printChunked("xxxx checkLogin");

        String url = ApiUrls.buildApiUrl("auth/user/signin/");

        // The password is not put in the body. It is the key used to encrypt the body's JSON into
        // signkey, which travels with the request.
        Map<String, Object> data = new HashMap<>(3);
        data.put("account", account);
        data.put("terminalType", 200);
        data.put("clientDeviceUid", DeviceUtil.getDeviceUid());

        String tag = logTag + "login";
        String signkey = CryptoUtil.encrypt(JsonHelper.getGson().toJson(data), password);
        ApiRequest apiRequest = new ApiRequest<>(url, data, null, tag, signkey);
        ManagerApp.getRequestQueue().add(apiRequest);

        Logger.printChunked("xxxx checkLogin end");

        addRequestTag(tag);
    }

    private void requestDomainConfig(String account) {
        // Built from CompanyUrl directly, because this request fetches the area domains that
        // applyAreaDomains installs afterwards. The account is trimmed before it is appended.
        String url = ApiUrls.CompanyUrl + "valririo-dispatch/dispatch/queryAreaDomainConfig.do?account=" + account
                .trim();

        String tag = logTag + "domain";
        ApiRequest apiRequest = new ApiRequest<>(url, new HashMap(0), AreaDomainConfig[].class, tag);
        ManagerApp.getRequestQueue().add(apiRequest);
        addRequestTag(tag);
    }

    private void requestUserInfo() {
        String url = ApiUrls.buildApiUrl("auth/user/get/info/");

        // The body is a copy of CachedValues only, so it carries the account once onSyncComplete
        // has stored it there.
        Map<String, Object> data = new HashMap<>(ApiUrls.CachedValues);
        ApiRequest apiRequest = new ApiRequest<>(url, data, null, logTag + "getUser");
        ManagerApp.getRequestQueue().add(apiRequest);
        addRequestTag(logTag + "getUser");
    }
}
