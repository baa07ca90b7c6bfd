/*
 * Runs the app's startup gate before handing off to the main screen, the login screen or another
 * entry screen. onCreate keeps only a task-root or relogin instance and shows a cached splash
 * image when one is in its time window. onResume then requires privacy consent and storage write
 * permission, after which app data is initialised once and continueStartup begins. That path
 * fetches fresh splash data, re-signs in stored accounts lacking a token, checks for a newer
 * version, and requests permission for configured USB printers one at a time. Network replies
 * arrive through the event bus in onHttpRespond, matched by request tag, and onStartupStepDone
 * joins the splash timer with that chain.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2;
import cn.valririo.www.android_phone_pos.app.ValririoApp;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.base.PermissionsActivity;
import cn.valririo.www.android_phone_pos.dialog.PrivacyDialog;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.view.ProgressDialog;
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator;
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.PermissionUtils;
import cn.valririo.www.app.RamState;
import cn.valririo.www.download.ApkDownloadCompleteEvent;
import cn.valririo.www.download.ApkDownloader;
import cn.valririo.www.hangorder.ImageConfig;
import cn.valririo.www.hangorder.PosSettings;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrls;
import cn.valririo.www.http.vo.ApiRespondData;
import app.log.Logger;
import cn.valririo.www.mo.AreaDomainConfig;
import cn.valririo.www.mo.ValririoTocken;
import cn.valririo.www.mo.SdkUsbInfo;
import cn.valririo.www.service.push.GeTuiPushService;
import cn.valririo.www.service.push.PushService;
import cn.valririo.www.service.dispatch.AreaDomainLoaderKt;
import app.util.DeviceUtil;
import app.util.CryptoUtil;
import app.json.JsonHelper;
import cn.valririo.www.vo.ClientSplashScreen;
import cn.valririo.www.vo.SdkVersion;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.igexin.sdk.PushManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {

    NetworkImageView logoIv;
    ImageView logo_default;
    RelativeLayout bgRl;

    /**
     * True when this instance should run startup: it is its task's root, or it was started with
     * the relogin extra. Otherwise onCreate finishes it and onResume does nothing.
     */
    private boolean isLaunchRoot;

    /**
     * Set once the system permission screen has been launched, so the next requestPermission call
     * either shows the settings dialog (still lacking) or runs the post-grant storage setup
     * (granted).
     */
    private boolean permissionRequested = false;

    static final String[] permissionsAll = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA};

    /**
     * Only write-external-storage is checked before startup continues.
     */
    static final String[] writePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Guards initAppData, postInit and continueStartup so repeated onResume calls start them at
     * most once.
     */
    private boolean appInitialized = false;

    /**
     * Newest version from the update reply; kept so the update dialog can be shown again on resume
     * and read by its listener.
     */
    private SdkVersion latestVersion;
    private boolean resumeEnabled = true;

    private boolean isSetupComplete = false;

    /**
     * Time the update request was sent, which proceedAfterSplash measures the minimum wait from.
     * It stays 0 when auto update is off, which makes the elapsed time large and skips the wait.
     */
    private long startTime;
    private ProgressDialog downloadDialog;

    private ApkDownloader apkDownloader;

    /**
     * Set by the first onStartupStepDone call when a splash is shown; the second call then
     * launches the next screen.
     */
    private boolean splashReady = false;
    private String splashUrl;
    /**
     * Milliseconds the cached splash stays up before hideSplashTask fires.
     */
    private int splashDuration = 3000;
    private boolean hasSplash = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An instance that is not its task's root is finished below, so startup runs only in the
        // root instance unless the relogin extra forces it.
        if (isTaskRoot()) {
            isLaunchRoot = true;
        } else {
            isLaunchRoot = false;
        }

        Intent intent = getIntent();
        if (intent != null) {
            boolean relogin = intent.getBooleanExtra("relogin", false);
            if (relogin) {
                isLaunchRoot = true;
            }
        }

        if (!isLaunchRoot) {
            finish();
            return;
        }

        // preInit runs here, before permissions are known; postInit waits until write permission
        // is granted in requestPermission.
        ValririoApp.instance.preInit();
        setContentView(R.layout.activity_welcome_new);
        ButterKnife.bind(this);

        setupSplash();

        // Registering on the bus is what lets onHttpRespond and onApkDownloadCompleteEvent receive
        // their events.
        registerBus();

        PushManager.getInstance().initialize(getApplicationContext(), PushService.class);
        PushManager.getInstance().registerPushIntentService(getApplicationContext(), GeTuiPushService.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor(AndroidUtil.getColor(deadline.statebutton.R.color.colorPrimaryDark));
            this.getWindow().setNavigationBarColor(AndroidUtil.getColor(deadline.statebutton.R.color.colorPrimaryDark));
        }

        if ("restaurant".equals(AppSettings.appName)) {
            bgRl.setBackgroundColor(Color.parseColor("#F2F5F9"));
        }
    }

    private void setupSplash() {
        if (!isSplashEnabled()) {
            logo_default.setVisibility(View.VISIBLE);
            return;
        }
        Date nowDate = new Date();

        // Start and end are stored epoch milliseconds held as strings. After an empty splash reply
        // both are 0, so the now <= 0 test fails and the default logo is shown.
        long startDt = Long.parseLong(PosSettings.getSplashStartTime());
        long endDt = Long.parseLong(PosSettings.getSplashEndTime());

        // The cached splash shows only when an image URL is stored and now lies inside start..end,
        // both ends inclusive.
        if (!TextUtils.isEmpty(PosSettings.getSplashImageUrl())
                && nowDate.getTime() >= startDt
                && nowDate.getTime() <= endDt) {
            hasSplash = true;
            splashUrl = PosSettings.getSplashUrl();

            logoIv.setVisibility(View.VISIBLE);
            logo_default.setVisibility(View.INVISIBLE);
            logoIv.setDefaultImageResId(R.drawable.welcome_logo);
            logoIv.setErrorImageResId(R.drawable.welcome_logo);
            logoIv.setImageUrl(PosSettings.getSplashImageUrl(), ManagerApp.getImageLoader());

            // When splashDuration ends, the task counts as one of the two steps onStartupStepDone
            // waits for; a tap in onClick removes it.
            logoIv.postDelayed(hideSplashTask, splashDuration);
        } else {
            hasSplash = false;
            logo_default.setVisibility(View.VISIBLE);
            logoIv.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Only three app name values (one matched by substring) use splash screens; for all others the
     * default logo is shown and no splash is requested.
     */
    private boolean isSplashEnabled() {
        return "Valririo".equals(AppSettings.appName)
                || "landi".equals(AppSettings.appName)
                || AppSettings.appName.contains("sunmi");
    }

    private void requestSplash() {
        // The reply reaches onHttpRespond under tag + "splash" and only refreshes the cache for
        // the next launch; the current screen was set up in setupSplash.
        ApiRequest request = new ApiRequest(ApiUrls.SplashScreenUrl, ApiUrls.CachedValues, ClientSplashScreen[].class, tag + "splash", (String) null);
        ManagerApp.getRequestQueue().add(request);
        addTag(tag + "splash");
    }

    @Override
    protected boolean onFirstFocus() {
        if (!AppSettings.appName.equals("ump")) {
            int bitmapHeight = logo_default.getHeight();
            int screenHeight = DeviceUtil.getScreenSize(this).y;

            // Places the logo's centre at 32.8% of the screen height: a 1920 px screen and a 400
            // px logo give 629.76 - 200 = 429.76, cast down to 429.
            int marginTop = (int) (0.328f * screenHeight - bitmapHeight / 2);
            Logger.debug("bitmapHeight = " + bitmapHeight);
            Logger.debug("screenHeight = " + screenHeight);
            Logger.debug("marginTop = " + marginTop);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) logo_default.getLayoutParams();
            layoutParams.topMargin = marginTop;
            logo_default.setLayoutParams(layoutParams);
        }

        return super.onFirstFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isLaunchRoot) {
            hideSystemUi();
            // Consent is read on each resume; until it is given, the privacy dialog is shown and
            // nothing else starts.
            isSetupComplete = PosSettings.isPrivacyAgreed();
            if (!isSetupComplete) {
                PrivacyDialog privacyDialog = PrivacyDialog.Companion.newInstance();
                privacyDialog.show(this);
                privacyDialog.setListener(new BaseDialogFragment.ActionListener() {
                    @Override
                    public void onCancel2() {
                        PosSettings.setPrivacyAgreed(false);
                        finish();
                        ManagerApp.exitApp();
                    }

                    @Override
                    public void onOpenSettings(Intent data) {
                        // Agreeing in the privacy dialog goes straight to the permission check,
                        // since this resume already took the dialog branch.
                        isSetupComplete = true;
                        PosSettings.setPrivacyAgreed(true);
                        requestPermission();
                    }

                    @Override
                    public void onQuit() {
                        PosSettings.setPrivacyAgreed(false);
                        finish();
                        ManagerApp.exitApp();
                    }
                });
            } else {
                if (!resumeEnabled) {
                    return;
                }
                Logger.debug("WelcomeActivity enterFullScreenMode");

                requestPermission();

                // If a download progress dialog is still attached on return, it is dismissed and
                // the update dialog is shown again so the user can choose anew.
                if (latestVersion != null && downloadDialog != null && downloadDialog.isAdded()) {
                    downloadDialog.dismissAllowingStateLoss();
                    showUpdateDialog();
                }
            }

        }
    }

    private void requestPermission() {
        // Called on every resume after consent; each branch below depends on whether write
        // permission is present and whether this activity already asked for it.
        if (PermissionUtils.lacksPermissions(writePermissions)) {
            Logger.debug("lacksPermissions");
            logo_default.setVisibility(View.VISIBLE);
            if (!permissionRequested) {
                // A stored denial skips the system request and goes to the dialog that links to
                // the app's settings.
                if (!PosSettings.isPermissionDenied()) {
                    permissionRequested = true;
                    PermissionsActivity.start(this, getString(R.string.request_permission_read_write), writePermissions);
                } else {
                    showPermissionDialog();
                }
            } else {
                showPermissionDialog();
            }
        } else {
            Logger.debug("hasPermissions");
            // On the first resume after the permission screen granted access, storage is
            // reinitialised and the image root directory is created before app data is loaded.
            if (permissionRequested) {
                ManagerApp.getInstance().reinitStorage();
                permissionRequested = false;
                File f = new File(ImageConfig.rootPath);
                f.deleteOnExit();
                if (!f.exists()) {
                    f.mkdirs();
                }

                // If the image root is still not writable, AlarmManager is set to start this
                // activity 100 ms later and the process exits, so startup reruns in a fresh
                // process.
                boolean isExternalSD = ImageConfig.canWrite(ImageConfig.rootPath);
                if (!isExternalSD) {
                    PendingIntent intent = PendingIntent.getActivity(WelcomeActivity.this, 123456,
                            new Intent(WelcomeActivity.this, WelcomeActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    manager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, intent);
                    System.exit(0);
                } else {
                    if (!appInitialized) {
                        initAppData();
                        ValririoApp.instance.postInit();
                        appInitialized = true;
                        continueStartup();
                    }
                }
            } else {
                if (!appInitialized) {
                    initAppData();
                    ValririoApp.instance.postInit();
                    appInitialized = true;
                    continueStartup();
                }
            }
        }
    }

    private void showPermissionDialog() {
        ConfirmDialog2 confirmDialog = ConfirmDialog2.newInstance(getString(R.string.request_permission), getString(R.string.request_permission_msg));
        confirmDialog.setConfirmText(getString(R.string.settings));
        confirmDialog.setCancelText(getString(R.string.quit));
        // The dialog offers app settings or quit; after returning from settings, onResume runs
        // requestPermission again.
        confirmDialog.show(activityRef);
        confirmDialog.setListener(new BaseDialogFragment.ActionListener() {
            @Override
            public void onCancel2() {
                finish();
                ManagerApp.exitApp();
            }

            @Override
            public void onOpenSettings(Intent data) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }

            @Override
            public void onQuit() {
                finish();
                ManagerApp.exitApp();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 1 from any started activity, whatever the request code, ends the app.
        if (resultCode == 1) {
            finish();
            ManagerApp.exitApp();
        }
    }

    /**
     * Registered on the first USB permission request in checkUsbPrinters and unregistered in
     * onDestroy.
     */
    private UsbPermissionReceiver usbReceiver;

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.logo_iv:
                // A tap follows the splash link only when one is set; removing hideSplashTask and
                // finishing means the timer never calls launchMain.
                if (!TextUtils.isEmpty(splashUrl)) {
                    ActivityNavigator.openUrl(this, splashUrl);
                    logoIv.removeCallbacks(hideSplashTask);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (usbReceiver != null) {
            unregisterReceiver(usbReceiver);
            usbReceiver = null;
        }
        super.onDestroy();
    }

    private void checkForUpdate() {
        // The auto_update resource decides whether the server is asked for a newer version;
        // without it the flow goes straight to the USB check after the minimum wait.
        if (getResources().getBoolean(R.bool.auto_update)) {
            requestVersionUpdate();
        } else {
            proceedAfterSplash();
        }
    }

    private void requestVersionUpdate() {
        Map<String, Object> bodyMap = new HashMap<>(4);
        // Upper-cases the first letter by subtracting 32 from its code, so 'n' (110) becomes 'N'
        // (78) and the edition sent is android_pos_phone_NewWholesale; this holds only for a
        // lowercase ASCII first letter.
        StringBuilder editionBuilder = new StringBuilder("newWholesale");
        char firstLetter = editionBuilder.charAt(0);
        char upperLetter = (char) (firstLetter - 32);
        editionBuilder.setCharAt(0, upperLetter);

        String edition = "android_pos_phone_" + editionBuilder;

        Logger.debug("xxxx-->edition=====" + edition);
        bodyMap.put("edition", edition);
        bodyMap.put("clientVersion", DeviceUtil.getVersionName());
        String url = ApiUrls.buildApiUrl("version/get/");
        ApiRequest request = new ApiRequest(url, bodyMap, SdkVersion.class, tag + "update");
        request.setRetryPolicy(ApiRequest.createRetryPolicy());
        ManagerApp.getRequestQueue().add(request);
        // Marks the start of the minimum splash wait used in proceedAfterSplash.
        startTime = System.currentTimeMillis();
        addTag(tag + "update");
    }

    private void verifyAccountThenContinue(String account) {
        // The callback ignores code and msg: it signs in only when the stored account has no
        // token, and otherwise goes to the update check.
        AreaDomainLoaderKt.queryAreaDomain(account, (code, msg) -> {
            if (RamState.account.getValririoTocken() == null) {
                loginWithAccount();
            } else {
                checkForUpdate();
            }

            return null;
        });
    }

    private void loginWithAccount() {
        String url = ApiUrls.buildApiUrl("auth/user/signin/");
        Map<String, Object> bodyMap = new HashMap<>(3);
        bodyMap.put("account", RamState.account.getAccount());
        bodyMap.put("terminalType", 200);
        bodyMap.put("clientDeviceUid", DeviceUtil.getDeviceUid());
        // This local tag shadows the field and adds the suffix that onHttpRespond matches.
        String tag = this.tag + "login";
        // The JSON of bodyMap is encrypted with the account password and sent as the body; the
        // reply comes back to onHttpRespond under tag + "login".
        String body = CryptoUtil.encrypt(JsonHelper.getGson().toJson(bodyMap), RamState.account.getPassword());
        ApiRequest request = new ApiRequest(url, bodyMap, null, tag, body);
        ManagerApp.getRequestQueue().add(request);
        Logger.debug("xxxx checkLogin end");
        addTag(tag);
    }


    private void continueStartup() {
        if (isSplashEnabled()) {
            requestSplash();
        } else {
            logo_default.setVisibility(View.VISIBLE);
        }

        // A stored correct account goes through domain lookup and possible sign-in first; any
        // other goes straight to the update check and later to the login screen in launchMain.
        if (RamState.account != null && RamState.account.isCorrect()) {
            verifyAccountThenContinue(RamState.account.getAccount());
        } else {
            checkForUpdate();
        }
    }

    private void initAppData() {
        try {
            // Failures are only printed, so startup continues even if image config setup throws.
            ImageConfig.init(ManagerApp.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void proceedAfterSplash() {
        // Enforces a 3000 ms minimum from the update request. If the reply came after 1200 ms, a
        // background thread sleeps 1800 ms before checkUsbPrinters, which on this path runs off
        // the main thread.
        long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed < 3000) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(3000 - elapsed);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    checkUsbPrinters();
                }
            }).start();

        } else {
            checkUsbPrinters();
        }
    }

    /**
     * @param event http响应监听
     */
    @com.squareup.otto.Subscribe
    public void onHttpRespond(ApiRespondData event) {
        // Tags are added by addTag when each request is queued, so events for requests this screen
        // did not make are ignored.
        if (!tags.contains(event.getTag())) {
            return;
        }

        if (event.getTag().equals(tag + "update")) {
            if (event.isSuccess()) {
                latestVersion = (SdkVersion) event.getResult();

                // A result above 0 means the server version is newer, e.g. 1.10 against a local
                // 1.9.
                if (compareVersions(latestVersion.getNumber(), DeviceUtil.getVersionName()) > 0) {
                    showUpdateDialog();
                } else {
                    proceedAfterSplash();
                }
            } else {
                proceedAfterSplash();
            }
        }

        // Applies the returned area domain list and persists it so later API URLs use it.
        if (event.getTag().equals(tag + "domain")) {
            if (event.isSuccess()) {
                List<AreaDomainConfig> configs = Arrays.asList((AreaDomainConfig[]) event.getResult());
                ApiUrls.applyAreaDomains(configs);
                PosSettings.saveAreaDomains(configs);
            }
        }

        if (event.getTag().equals(tag + "login")) {
            if (event.isSuccess()) {
                try {
                    // The token field holds a JSON string that is parsed again into
                    // ValririoTocken; userId is read as an int.
                    JSONObject object = new JSONObject(event.getRaw());
                    String tokenStr = object.getString("token");
                    ValririoTocken tocken = JsonHelper.getGson().fromJson(tokenStr, ValririoTocken.class);
                    int accountId = object.getInt("userId");
                    Logger.info("chl", "login get accesstoken");
                    Logger.info("chl", "login get refreshtoken");

                    PosSettings.saveToken(tocken);
                    PosSettings.saveUserId(accountId);

                    RamState.account.setUserId(accountId);
                    RamState.account.setValririoTocken(tocken);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs even after a JSONException, so startup continues with whatever was saved
                // before the parse failed.
                checkForUpdate();

            } else {
                String defaultErrorMessage = AndroidUtil.getString(R.string.update_token_fail);
                String msg = event.getAllErrorMessage();
                if (msg == null) {
                    msg = defaultErrorMessage;
                }
                // While the screen is active, the dialog offers retry, which calls
                // loginWithAccount again, or exit. Otherwise only a short message is shown and
                // this path starts nothing further.
                if (isActive) {
                    ConfirmDialog2 confirmDialog = ConfirmDialog2.newInstance(AndroidUtil.getString(R.string.warning), msg);
                    confirmDialog.setCancelText(getString(R.string.exit_app));
                    confirmDialog.setConfirmText(getString(R.string.retry));
                    confirmDialog.setCancelOutside(false);
                    confirmDialog.setListener(new BaseDialogFragment.ActionListener() {
                        @Override
                        public void onCancel2() {
                            showLoadingRes(R.string.exit_app);
                            ManagerApp.exitApp();
                        }

                        @Override
                        public void onOpenSettings(Intent data) {
                            loginWithAccount();
                        }

                        @Override
                        public void onQuit() {
                        }
                    });
                    confirmDialog.show(WelcomeActivity.this);
                } else {
                    showShortMessage(msg);
                }
            }
        }

        if (event.getTag().equals(tag + "splash")) {
            if (event.isSuccess()) {
                ClientSplashScreen[] screens = (ClientSplashScreen[]) event.getResult();
                if (screens != null) {
                    List<ClientSplashScreen> datas = Arrays.asList(screens);

                    Date nowDate = new Date();
                    // Takes the first screen whose edition contains "phone" and whose window holds
                    // now; it is cached for the next launch, not shown now.
                    for (ClientSplashScreen es : datas) {
                        if (!es.getEdition().contains("phone")) {
                            continue;
                        }

                        if (nowDate.getTime() >= es.getStartDateTime().getTime()
                                && nowDate.getTime() <= es.getEndDateTime().getTime()) {
                            splashUrl = es.getUrl();
                            cacheSplash(es);

                            break;
                        }
                    }
                } else {
                    // An empty reply clears the cached window to 0..0, which setupSplash then
                    // treats as no splash.
                    PosSettings.setSplashStartTime(0);
                    PosSettings.setSplashEndTime(0);
                }
            } else {
                Logger.debug("xxx ----->splash status error");
            }
        }
    }

    private void showUpdateDialog() {
        UpdateDialog dialog = UpdateDialog.newInstance(latestVersion);
        dialog.show(this);
        dialog.setListener(new BaseDialogFragment.ActionListener() {
            @Override
            public void onCancel2() {
                // A quiet value of 1 makes cancelling exit the app; any other value continues
                // startup without updating.
                if (latestVersion.getQuiet() == 1) {
                    ManagerApp.exitApp();
                } else {
                    proceedAfterSplash();
                }
            }

            @Override
            public void onOpenSettings(Intent data) {
                startApkDownload(latestVersion);
            }

            @Override
            public void onQuit() {

            }

        });
    }

    private void startApkDownload(SdkVersion version) {
        apkDownloader = new ApkDownloader(this);
        apkDownloader.download(version.getUrl(), version.getNumber(), DeviceUtil.getAppName() + version.getNews(), DeviceUtil.getAppName());

        downloadDialog = ProgressDialog.newInstance();
        downloadDialog.show(activityRef);

        apkDownloader.setProgressListener(new ApkDownloader.ProgressListener() {
            @Override
            public void update(int downloadSize, int totalSize) {
                // Multiplying by 100L keeps the product in long, since 30,000,000 bytes times 100
                // would pass the int maximum; 512 of 2048 gives 25.
                long percent = downloadSize * 100L / totalSize;
                Logger.debug("下载进度>>>>>" + percent + "%");
                downloadDialog.setProgress((int) percent);
                if (percent == 100) {
                    downloadDialog.dismissAllowingStateLoss();
                }
            }
        });
    }

    @com.squareup.otto.Subscribe
    public void onApkDownloadCompleteEvent(ApkDownloadCompleteEvent event) {
        // The completion event shows full progress and hands the downloaded file to the installer.
        downloadDialog.setProgress(100);
        apkDownloader.install();
    }

    private void cacheSplash(ClientSplashScreen es) {
        PosSettings.setSplashUrl(es.getUrl());
        PosSettings.setSplashImageUrl(es.getImageUrl());
        // Window bounds are saved as epoch milliseconds, which setupSplash reads on the next
        // launch.
        PosSettings.setSplashStartTime(es.getStartDateTime().getTime());
        PosSettings.setSplashEndTime(es.getEndDateTime().getTime());


        // Requests the image now so the loader can supply it when the splash is shown on a later
        // launch; both callbacks only log.
        ManagerApp.getImageLoader().get(es.getImageUrl(), new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Logger.debug("xxx splash success--->");
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.debug("xxx splash error--->" + error.getMessage());

            }
        });
    }

    Runnable hideSplashTask = new Runnable() {
        @Override
        public void run() {
            onStartupStepDone();
        }
    };

    /**
     * Joins two steps when a splash is shown: the hideSplashTask timer and the end of the USB
     * printer check. Whichever calls second launches the next screen; without a splash the first
     * call launches. Synchronized because the USB step can arrive from the background thread in
     * proceedAfterSplash.
     */
    private synchronized void onStartupStepDone() {
        if (!hasSplash || splashReady) {
            launchMain();
        } else {
            splashReady = true;
        }
    }

    /**
     * Compares dot-separated versions piece by piece. Leading zeros are stripped (007 to 7, 00 to
     * 0), and missing pieces count as 0, so 1.0 equals 1. Numeric pieces of different length
     * compare by length, so 10 beats 9, and other pieces compare as strings. Returns the first
     * non-zero difference, positive when a is newer.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i].replaceFirst("^0+(?=\\d)", "") : "0";
            String sb = i < pb.length ? pb[i].replaceFirst("^0+(?=\\d)", "") : "0";
            int c = sa.matches("\\d+") && sb.matches("\\d+") && sa.length() != sb.length()
                    ? sa.length() - sb.length() : sa.compareTo(sb);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private void launchMain() {
        ResolveInfo resolveInfo = DeviceUtil.resolveActivity(DeviceUtil.getPackageName() + ".entry");
        // For one app name value, an activity named package + ".entry" is started when it
        // resolves, regardless of the account.
        if (resolveInfo != null && "Holiland".equals(AppSettings.appName)) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(
                    resolveInfo.activityInfo.packageName,
                    resolveInfo.activityInfo.name));
            startActivity(intent);
        } else if (RamState.account != null && RamState.account.isCorrect()) {
            // Tags crash reports and analytics with the account before entering the signed-in
            // screens.
            CrashReport.setUserId(RamState.account.getAccount());
            com.umeng.analytics.MobclickAgent.onProfileSignIn(RamState.account.getAccount());
            if ("selfhelpH5".equals(AppSettings.appName)) {
                Intent intent = new Intent(this, H5LoginActivity.class);
                startActivity(intent);
            } else {
                ActivityNavigator.startMainActivity(this);
            }
        } else {
            ActivityNavigator.startLoginActivity(this);
        }

        // Every branch finishes this activity, so back does not return to the welcome screen.
        finish();
    }

    //检查usb打印机并授权
    private SdkUsbInfo pendingUsbInfo;

    private void checkUsbPrinters() {
        // Works on a copy of the configured printer list from RamState.
        List<SdkUsbInfo> pinters = new ArrayList<SdkUsbInfo>();
        if (RamState.usbInfos != null) {
            pinters.addAll(RamState.usbInfos);
        }
        UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
        if (manager != null) {
            HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
            Set<String> keys = deviceList.keySet();
            for (String name : keys) {
                UsbDevice device = deviceList.get(name);
                Logger.error("usbDevice......", device.getProductId() + "..." + "VendorId" + "...." + device.getVendorId() + "..");
            }
            // With no configured printers the check ends at once; attached devices were still
            // logged above.
            if (pinters.size() == 0) {
                onStartupStepDone();
                return;
            }
            // Printers are matched to attached devices by vendor and product id; matched devices
            // that already have permission are skipped.
            for (SdkUsbInfo info : pinters) {
                for (String s : keys) {
                    UsbDevice device = deviceList.get(s);
                    if (info.getVendorId() != device.getVendorId() || info.getProductId() != device.getProductId()) {
                        continue;
                    }
                    // Only one permission request is in flight at a time: the printer is kept in
                    // pendingUsbInfo and the method returns. After a grant, the receiver calls
                    // checkUsbPrinters again to handle the next printer.
                    if (!manager.hasPermission(device)) {
                        pendingUsbInfo = info;
                        if (usbReceiver == null) {
                            usbReceiver = new UsbPermissionReceiver();
                            // The receiver is registered once and reused; the broadcast
                            // PendingIntent carries this same action.
                            IntentFilter filter = new IntentFilter("cn.valririo.www.action.USB_PERMISSION");
                            registerReceiver(usbReceiver, filter);
                        }
                        manager.requestPermission(device, PendingIntent.getBroadcast(this, 0,
                                new Intent("cn.valririo.www.action.USB_PERMISSION"), 0));
                        return;
                    }
                }
            }
        }
        // Reached when the USB manager is null or every matched printer already has permission.
        onStartupStepDone();
    }

    class UsbPermissionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("cn.valririo.www.action.USB_PERMISSION".equals(action)) {
                synchronized (this) {
                    // Without a pending printer the broadcast just ends the USB step.
                    if (pendingUsbInfo != null) {
                        UsbDevice usbDevice = intent.getParcelableExtra("device");
                        Logger.error("btnBar......", usbDevice.getProductId() + "..." + "VendorId" + "...." + usbDevice.getVendorId() + "..");
                        // On grant, a matching device restarts the scan for further printers; a
                        // different device ends the step with a not-found message.
                        if (intent.getBooleanExtra("permission", false)) {

                            if (usbDevice != null) {
                                if (usbDevice.getVendorId() == pendingUsbInfo.getVendorId()
                                        && usbDevice.getProductId() == pendingUsbInfo.getProductId()) {

                                    showShortMessage(R.string.printer_permise_success);
                                    checkUsbPrinters();
                                } else {
                                    showShortMessage(R.string.printer_not_found);
                                    onStartupStepDone();
                                }

                            }
                        } else {
                            // On denial the step ends only if permission is still missing; if the
                            // device has permission anyway, nothing is called here.
                            UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
                            if (!manager.hasPermission(usbDevice)) {
                                showShortMessage(R.string.printer_permise_fail);
                                onStartupStepDone();
                            }
                        }
                    } else {
                        onStartupStepDone();
                    }
                }
            }
        }
    }
}
