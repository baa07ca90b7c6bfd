/*
 * Login screen that signs a user in through a chain of asynchronous steps and moves to the home
 * screen once loading reaches 100. A tap on the login button validates input, shows the progress
 * bar, then on an executor thread opens the database and asks AreaDomainLoader for the account's
 * domain. Success there sends the encrypted sign-in request, whose tagged reply reaches
 * onHttpRespond over the event bus. That handler stores the account in PosSettings and RamState
 * and starts FirstApiSync, or first a VIP check in beta builds. onProgress drives the progress
 * bar, finishes login at 100 and resets the form at -1. The visibility of loginSubPb doubles as
 * the "login in progress" flag that blocks repeat taps and the back key.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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

import cn.valririo.www.android_phone_pos.AppBuildConfig;
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator;
import cn.valririo.www.android_phone_pos.wholesale.AgreementLinks;
import cn.valririo.www.android_phone_pos.wholesale.AppExit;
import cn.valririo.www.android_phone_pos.activity.comm.CommWebActivity;
import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2;
import cn.valririo.www.android_phone_pos.app.ValririoApp;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.DatabaseProvider;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrls;
import cn.valririo.www.http.FirstApiSync;
import cn.valririo.www.http.HttpExecutor;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.hangorder.PosSettings;
import app.log.Logger;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.ValririoTocken;
import cn.valririo.www.mo.VipUserStatus;
import cn.valririo.www.otto.ProgressEvent;
import cn.valririo.www.service.dispatch.AreaDomainLoader;
import app.util.DeviceUtil;
import app.util.CryptoUtil;
import app.json.JsonHelper;
import app.util.StringUtil;

import com.andreabaccega.widget.FormEditText;
import com.squareup.otto.Subscribe;
import com.tencent.bugly.crashreport.CrashReport;

import deadline.statebutton.StateButton;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountLoginActivity extends BaseActivity {

    @Bind(R.id.account_name_et)
    FormEditText accountNameEt;
    @Bind(R.id.account_clear_iv)
    ImageView accountClearIv;
    @Bind(R.id.account_psw_et)
    FormEditText accountPswEt;
    @Bind(R.id.password_clear_iv)
    ImageView passwordClearIv;
    @Bind(R.id.login_main_pb)
    ProgressBar loginMainPb;
    @Bind(R.id.login_sub_pb)
    ProgressBar loginSubPb;
    @Bind(R.id.login_btn)
    RelativeLayout loginBtn;
    @Bind(R.id.regist_btn)
    TextView registBtn;
    @Bind(R.id.try_btn)
    TextView tryBtn;
    @Bind(R.id.quick_login_btn)
    StateButton quickLoginBtn;


    /**
     * Suffixes appended to the inherited tag prefix; onHttpRespond tells replies apart with
     * contains() on these strings, so they must not be substrings of each other.
     */
    private final String loginTag = "login";
    private final String bindDeviceTag = "bindDevice";
    private final String messageKey = "message";
    private final String saveSnTag = "saveSN";
    private final String validateVipServiceTag = "validateVipService";

    /**
     * Filled only from a returned intent in loginWithIntentAccount and then copied into the text
     * fields.
     */
    String intentAccount = null;
    String intentPassword = null;
    /**
     * account and password hold the values captured when login starts; every request method reads
     * them, and password is also the key passed to CryptoUtil.encrypt for each request body.
     */
    private String account;
    private String password;
    private boolean isMaster;
    /**
     * Set from the sign-in reply and reused when the VIP check later builds its own account
     * object.
     */
    private ValririoTocken valririoTocken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_login_new);
        ButterKnife.bind(this);

        // Registers with the event bus so the @Subscribe methods onHttpRespond and onProgress
        // receive posted events.
        registerBus();

        if (AppSettings.appName.equals("nong365")) {
            tryBtn.setVisibility(View.GONE);
        }

        // Shows the clear icon only while the account field has text; an empty field hides it with
        // INVISIBLE so the layout keeps its space.
        accountNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    accountClearIv.setVisibility(View.VISIBLE);
                } else {
                    accountClearIv.setVisibility(View.INVISIBLE);
                }
            }
        });

        accountPswEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    passwordClearIv.setVisibility(View.VISIBLE);
                } else {
                    passwordClearIv.setVisibility(View.INVISIBLE);
                }
            }
        });

        accountPswEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the key-down half is handled, so one Enter press starts one login; a null
                // event, as sent by the on-screen keyboard, is handled by actionId alone.
                if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    // Besides DONE, actionId 0 (EditorInfo.IME_NULL) is accepted, which is what a
                    // hardware Enter key reports, so either path submits through loginBtn and all
                    // its checks.
                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == 0) {
                        loginBtn.performClick();
                        return true;
                    }
                }

                return false;
            }
        });

        if ("artTraining".equals(AppSettings.appName)) {
            tryBtn.setVisibility(View.INVISIBLE);
        }

        // The privacy text's activated state serves as the agreement checkbox: it starts checked,
        // and each tap flips it; the login branch refuses to proceed while it is not activated.
        if ("newWholesale".equals(AppSettings.appName)) {
            final TextView privacyTv = (TextView) findViewById(R.id.privacy_tv);
            privacyTv.setActivated(true);
            AgreementLinks.applyLoginAgreementText(privacyTv);
            privacyTv.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 boolean activated = privacyTv.isActivated();
                                                 privacyTv.setActivated(!activated);
                                             }
                                         }
            );
        }
    }

    /**
     * Shared handler for every bound click, also called directly by the trial flows and by
     * loginBtn.performClick, so the same validation applies however login is triggered.
     */
    @OnClick({R.id.account_clear_iv, R.id.login_btn, R.id.password_clear_iv, R.id.regist_btn, R.id.try_btn, R.id.quick_login_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.account_clear_iv:
                accountNameEt.setText("");
                accountNameEt.requestFocus();
                break;
            case R.id.password_clear_iv:
                accountPswEt.setText("");
                accountPswEt.requestFocus();
                break;
            case R.id.login_btn:
                // Empty fields are rejected before any other check, so no form-validator messages
                // appear for blank input.
                if (accountNameEt.length() == 0 || accountPswEt.length() == 0) {
                    showShortMessage(R.string.account_pwd_error);
                    return;
                }

                // A visible sub progress bar means a login is already running; returning here
                // keeps a second tap from starting a parallel dispatch and sign-in.
                if (loginSubPb.getVisibility() == View.VISIBLE) {
                    return;
                }

                if (!checkReady()) {
                    return;
                }

                // 检查隐私协议或者用户协议是否被勾选
                if ("newWholesale".equals(AppSettings.appName) && !((TextView) findViewById(R.id.privacy_tv)).isActivated()) {
                    showShortMessage(R.string.user_and_privacy_error);
                    return;
                }

                // The non-short-circuit &= evaluates testValidity on both fields, so each invalid
                // field shows its own error even when the first one already fails.
                boolean checkRes = accountNameEt.testValidity();
                checkRes &= accountPswEt.testValidity();
                if (checkRes) {
                    //点击事件中是不可以访问数据库的，因为点击事件是在主线程执行
                    DeviceUtil.hideKeyboard(accountPswEt);
                    showLoginProgress();
                    // The account is trimmed but the password is taken as typed, since spaces can
                    // be part of a password.
                    account = accountNameEt.getText().toString().trim();
                    password = accountPswEt.getText().toString();

                    // Runs off the main thread; requestDispatch's callback therefore arrives from
                    // a background context, which is why onProgress posts its UI work with
                    // runOnUiThread.
                    HttpExecutor.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            // 初始化数据库，将数据库的创建操作提前到调度操作之前
                            DatabaseProvider.initDatabase();
                            DatabaseProvider.openDatabase();
                            requestDispatch(account);
                        }
                    });
                }
                break;
            case R.id.quick_login_btn:
                DeviceUtil.hideKeyboard(accountNameEt);
                ActivityNavigator.openQuickLogin(this);
                finish();
                break;
            case R.id.regist_btn:
                if (!checkReady()) {
                    return;
                }

                // Beta builds override the configured register URL; a value that StringUtil.isUrl
                // rejects falls back to the native register screen instead of the web page.
                String url = ManagerApp.instance.getRegisterUrl();
                if (AppBuildConfig.isBeta) {
                    url = "http://beta.shop.example/mWholesaleRegister.html#/tel?source=ZSPF";
                }

                if (StringUtil.isUrl(url)) {
                    Intent intent = new Intent(this, CommWebActivity.class);
                    intent.putExtra("args_url", url);
                    ActivityNavigator.openWebPage(this, intent);
                } else {
                    ActivityNavigator.openRegister(this);
                }
                break;
            case R.id.try_btn:
                // In beta builds the trial button fills in fixed demo credentials and reruns the
                // normal login path; isTestAccount recognises the same account name later to skip
                // the VIP check.
                if (AppBuildConfig.isBeta) {
                    account = "trialdemo0001";
                    password = "DEMO_PASSWORD";
                    accountNameEt.setText(account);
                    accountPswEt.setText(password);

                    onClick(loginBtn);
                } else {
                    ActivityNavigator.openTrialLogin(this);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DeviceUtil.showKeyboard(accountNameEt);
    }

    /**
     * The back key is always consumed: while a login is running it does nothing, otherwise it asks
     * AppExit to confirm leaving the app.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { //处理系统返回键
            if (loginSubPb.getVisibility() != View.VISIBLE) {
                AppExit.confirmExit();
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code gets its own handling: the first and the third fill the fields and
        // auto-submit, 95 simply closes this screen, and 227 goes through loginWithIntentAccount,
        // which reports an error on missing values.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                String account = data.getStringExtra("account");
                String password = data.getStringExtra("password");
                accountNameEt.setText(account);
                accountPswEt.setText(password);
                // The click is posted to the UI queue instead of being made here, so it runs after
                // the field updates have been applied.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginBtn.performClick();
                    }
                });
            }
        } else if (requestCode == 95) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else if (requestCode == 135) {
            if (resultCode == RESULT_OK) {
                String trialAccount = data.getStringExtra("account");
                String trialPwd = data.getStringExtra("password");
                // Each non-empty value is copied separately, but auto-login happens only when both
                // are present; a partial result just prefills the form.
                if (!TextUtils.isEmpty(trialAccount)) {
                    accountNameEt.setText(trialAccount);
                }

                if (!TextUtils.isEmpty(trialPwd)) {
                    accountPswEt.setText(trialPwd);
                }

                if (!TextUtils.isEmpty(trialAccount) && !TextUtils.isEmpty(trialPwd)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loginBtn.performClick();
                        }
                    });
                }
            }
        } else if (requestCode == 227) {
            if (resultCode == RESULT_OK) {
                loginWithIntentAccount(data);
            }
        }
    }

    /**
     * 使用传递过来的account和password登录账号
     */
    private void loginWithIntentAccount(Intent data) {
        // Both values are required; if either is empty or absent an error toast is shown and the
        // form is left unchanged.
        intentAccount = data.getStringExtra("account");
        intentPassword = data.getStringExtra("password");
        if (TextUtils.isEmpty(intentAccount) || TextUtils.isEmpty(intentPassword)) {
            showShortMessage("测试账号出错，请联系我们客服解决");
            return;
        }
        accountNameEt.setText(intentAccount);
        accountPswEt.setText(intentPassword);
        onClick(loginBtn);
    }

    /**
     * Asks the server whether the account holds the given VIP type; the JSON parameters are
     * encrypted with the password, and the tag is registered with addTag so onHttpRespond accepts
     * the VipUserStatus reply.
     */
    private void requestVipUserStatus(String consignInvoiceType) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/user/queryVipUser");
        Map<String, Object> paras = new HashMap<>(2);
        paras.put("account", account);
        paras.put("vipTypeNumber", consignInvoiceType);
        String tagVipUserStatus = tag + validateVipServiceTag;
        String postContent = CryptoUtil.encrypt(JsonHelper.getGson().toJson(paras), password);
        ApiRequest apiRequest = new ApiRequest(url, paras, VipUserStatus.class, tagVipUserStatus, postContent);
        ManagerApp.getRequestQueue().add(apiRequest);
        addTag(tagVipUserStatus);
    }

    /**
     * Receives every HTTP reply posted on the bus, drops those whose tag this activity did not
     * register, and branches on the tag suffix: sign-in, device binding or VIP check.
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        String respondTag = respondData.getTag();
        if (!tags.contains(respondTag)) {
            return;
        }

        if (respondTag.contains(loginTag)) {
            if (respondData.isSuccess()) {
                // userId stays 0 if parsing fails; the account object is still built and saved
                // below using whatever fields were read before the exception.
                int userId = 0;
                try {
                    JSONObject jsonObject = new JSONObject(respondData.getRaw());
                    // isMaster defaults to false when absent; token and userId are required, and a
                    // missing one throws, leaving userId 0 and valririoTocken unchanged.
                    isMaster = jsonObject.optBoolean("isMaster", false);
                    String tokenStr = jsonObject.getString("token");
                    userId = jsonObject.getInt("userId");
                    valririoTocken = JsonHelper.getGson().fromJson(tokenStr, ValririoTocken.class);
                    Logger.debug("devlog", "login get accesstoken == ***");
                    Logger.debug("devlog", "login get refreshtoken == ***");
                    Logger.debug("devlog", "login get userId == " + userId);
                    Logger.info("XXXX isMaster = " + isMaster);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ValririoAccount curAccount = new ValririoAccount(account, password, isMaster);
                curAccount.setValririoTocken(valririoTocken);
                curAccount.setUserId(userId);
                PosSettings.saveAccount(curAccount);
                RamState.account = curAccount;

                // Beta builds check VIP status before syncing, except for the demo account; all
                // other builds start the first sync at once. The progress bar then moves to 20
                // whichever path is taken.
                if (AppBuildConfig.isBeta && !isTestAccount()) {
                    requestVipUserStatus("1100");
                } else {
                    syncAccount(curAccount);
                }

                saveSnToCrm();

                ProgressEvent progressEvent = new ProgressEvent();
                progressEvent.setProgress(20);
                onProgress(progressEvent);
            } else {
                // On failure the form is reset first. A reply with no message shows the generic
                // sync error; error code 1032 shows the account/password string; any other code,
                // or none, shows the server's own message. An unparsable body is only logged.
                hideLoginProgress();
                try {
                    String raw = respondData.getRaw();

                    if (!StringUtil.isEmpty(raw)) {
                        JSONObject jsonObject = new JSONObject(raw);
                        if (StringUtil.isEmpty(jsonObject.optString(messageKey))) {
                            showShortMessage(R.string.http_error_sync);
                            loginMainPb.setProgress(0);
                            return;
                        }

                        Integer errorCode = respondData.getErrorCode();
                        if (errorCode == null) {
                            showShortMessage(jsonObject.optString(messageKey));
                        } else {
                            if (errorCode == 1032) {
                                showShortMessage(R.string.http_error_account_password);
                            } else {
                                showShortMessage(jsonObject.optString(messageKey));
                            }
                        }
                    } else {
                        hideLoginProgress();
                        showShortMessage(R.string.http_error_sync);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (respondTag.contains(bindDeviceTag)) {
            // A successful device binding leads straight to a new sign-in request with the same
            // credentials.
            if (respondData.isSuccess()) {
                requestSignIn();
            } else {
                hideLoginProgress();
                showShortMessage(respondData.getMessage());
            }
        } else if (respondTag.contains(validateVipServiceTag)) {
            if (respondData.isSuccess()) {
                VipUserStatus vipUserStatus = (VipUserStatus) respondData.getResult();
                // An empty upgrade message means the account qualifies and the first sync starts
                // on a background thread; otherwise the blocking upgrade dialog is shown and the
                // login pauses there.
                if (TextUtils.isEmpty(vipUserStatus.getUpgradeMsg())) {
                    final ValririoAccount valririoAccount = new ValririoAccount(account, password, isMaster);
                    valririoAccount.setValririoTocken(valririoTocken);

                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FirstApiSync.startSync(valririoAccount, false, ValririoApp.instance.getDeviceInfo());
                        }
                    });
                    thread.setDaemon(true);
                    thread.start();
                } else {
                    showUpgradeDialog(vipUserStatus.getUpgradeMsg());
                }
            } else {
                hideLoginProgress();
                showShortMessage(respondData.getMessage());
            }
        }
    }

    /**
     * Runs FirstApiSync on a new daemon thread so the network and database work stays off the main
     * thread; the thread is not tracked or joined.
     */
    private void syncAccount(ValririoAccount valririoAccount) {
        final ValririoAccount account = valririoAccount;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                FirstApiSync.startSync(account, false, ValririoApp.instance.getDeviceInfo());
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private boolean isTestAccount() {
        return "trialdemo0001".equals(accountNameEt.getText().toString().trim());
    }

    /**
     * Non-cancelable dialog with its cancel button hidden; both listener callbacks send progress
     * -1, which resets the login form so the user can try again.
     */
    private void showUpgradeDialog(String upgradeMsg) {
        ConfirmDialog2 confirmDialog = ConfirmDialog2.newInstance(getString(R.string.hint), upgradeMsg);
        confirmDialog.setCancelable(false);
        confirmDialog.setShowCancel(false);
        confirmDialog.setConfirmText(getString(R.string.already_purchase));
        confirmDialog.setCancelText(getString(R.string.return_login));
        confirmDialog.setListener(new BaseDialogFragment.ActionListener() {
            @Override
            public void onQuit() {
                ProgressEvent progressEvent = new ProgressEvent();
                progressEvent.setProgress(-1);
                onProgress(progressEvent);
            }

            @Override
            public void onOpenSettings(Intent intent) {
                ProgressEvent progressEvent = new ProgressEvent();
                progressEvent.setProgress(-1);
                onProgress(progressEvent);
            }

            @Override
            public void onCancel2() {

            }
        });
        confirmDialog.show(this);
    }

    /**
     * Also called directly from background threads and from the HTTP handler. Ignored once the
     * activity is finishing, so a late event cannot start the home screen twice. Values from 0 to
     * 99 only move the bar, 100 completes the login, -1 resets the form, and lower values do
     * nothing.
     */
    @Subscribe
    public void onProgress(final ProgressEvent event) {
        if (isFinishing()) {
            return;
        }
        final int progress = event.getProgress();

        Logger.info("XXXXXX progress = " + progress);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progress > -1) {
                    loginMainPb.setProgress(progress);

                    if (progress == 100) {
                        // 这些初始信息加载完成，并且切换账号成功

                        //告诉开发者当前用户登录的用户名 bugly
                        CrashReport.setUserId(RamState.account.getAccount());

                        com.umeng.analytics.MobclickAgent.onProfileSignIn(RamState.account.getAccount());

                        // Resets the sync state and the cached user data for the new account
                        // before the next screen opens, so it starts its own sync from scratch.
                        DatabaseProvider.setSyncMode(58);
                        ApiUrls.CachedValues.put("account", RamState.account.getAccount());
                        DatabaseProvider.lastSyncTime = 0;
                        PosSettings.resetSyncTime(0);
                        ManagerApp.refreshAccount();
                        ManagerApp.clearUserData();
                        PosSettings.setLoggedIn(true);

                        // The H5 build continues to H5LoginActivity; all others open the home
                        // screen. This activity finishes either way.
                        if ("selfhelpH5".equals(AppSettings.appName)) {
                            startActivity(new Intent(AccountLoginActivity.this, H5LoginActivity.class));
                        } else {
                            ActivityNavigator.openHome(AccountLoginActivity.this);
                        }

                        finish();
                    }
                } else if (progress == -1) {
                    hideLoginProgress();
                }
            }
        });
    }

    private void requestDispatch(String account) {
        // The lambda adapts the loader's callback to onDispatchResult, which carries on the chain.
        AreaDomainLoader.queryAreaDomain(account, (statusCode, message) -> onDispatchResult(statusCode, message));
    }

    /**
     * Status 0 means the domain lookup succeeded: for example the sign-in request is queued and
     * the bar moves to 10. Any other status resets the form and shows the server message, or the
     * dispatch-error string if it is empty.
     */
    private Unit onDispatchResult(Integer statusCode, String message) {
        if (statusCode == 0) {
            requestSignIn();
            ProgressEvent progressEvent = new ProgressEvent();
            progressEvent.setProgress(10);
            onProgress(progressEvent);
        } else {
            hideLoginProgress();
            if (!TextUtils.isEmpty(message)) {
                showShortMessage(message);
            } else {
                showShortMessage(R.string.get_dispatch_error);
            }
        }

        // Returns null as the Unit result the Kotlin callback type expects; the value is not used.
        return null;
    }


    /**
     * 登录
     */
    private void requestSignIn() {
        Logger.info("xxxx checkLogin");
        // Builds the sign-in request on the resolved API base; the parameters are encrypted with
        // the password and sent under the login tag, and the reply is handled in onHttpRespond's
        // first branch.
        String url = ApiUrls.buildApiUrl("auth/user/signin/");
        Map<String, Object> paras = new HashMap<>(3);
        paras.put("account", account);
        paras.put("terminalType", 200);
        String tag = this.tag + loginTag;
        String postContent = CryptoUtil.encrypt(JsonHelper.getGson().toJson(paras), password);
        ApiRequest apiRequest = new ApiRequest(url, paras, null, tag, postContent);
        ManagerApp.getRequestQueue().add(apiRequest);
        Logger.info("xxxx checkLogin end");
        addTag(tag);
    }

    /**
     * Disables the register and trial buttons while login runs; showLoginProgress and
     * hideLoginProgress are the only places that toggle loginSubPb's visibility.
     */
    private void showLoginProgress() {
        loginSubPb.setVisibility(View.VISIBLE);
        registBtn.setEnabled(false);
        tryBtn.setEnabled(false);
    }

    /**
     * Also zeroes the main bar, so a failed attempt starts the next one from 0.
     */
    private void hideLoginProgress() {
        loginSubPb.setVisibility(View.INVISIBLE);
        loginMainPb.setProgress(0);
        registBtn.setEnabled(true);
        tryBtn.setEnabled(true);
    }

    /**
     * Only the landiERP build reports the device serial number, and only when ManagerApp supplies
     * one; the reply comes back tagged with saveSN, which matches none of onHttpRespond's
     * branches.
     */
    private void saveSnToCrm() {
        if (AppSettings.appName.equals("landiERP")) {
            String sn = ManagerApp.instance.getSn();
            Logger.debug("devlog", "sn == " + sn);
            if (sn != null) {
                String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/agentSpecifyApi/saveSnToCrmForLianLandicorp");
                Map<String, Object> paras = new HashMap<>(2);
                paras.put("account", account);
                paras.put("sn", sn);
                String tag = this.tag + saveSnTag;
                String postContent = CryptoUtil.encrypt(JsonHelper.getGson().toJson(paras), password);
                ApiRequest apiRequest = new ApiRequest(url, paras, null, tag, postContent);
                ManagerApp.getRequestQueue().add(apiRequest);
                addTag(tag);
            }
        }
    }

    @Override
    protected void onPause() {
        // Hides the keyboard before pausing, balancing onResume, which shows it on the account
        // field.
        DeviceUtil.hideKeyboard(accountNameEt);
        super.onPause();
    }
}
