/*
 * Application base that, in the main process only, sets up crash reporting, downloads, option
 * config, storage, database, account state, the Volley request queue and the image cache, and then
 * tracks activities. onCreate fixes the start-up order. Within it, initAppComponents loads
 * option.properties before initServices reads the flags that file sets. Static fields hold the
 * shared objects that other code reaches through static getters: instance, request queue, image
 * loader and foreground notification. The toast helpers share throttle state so that a repeated
 * message is dropped within two seconds. Services are started through SystemService, and exitApp
 * and exitProcess shut the app down.
 */
package cn.valririo.www.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.multidex.MultiDexApplication;

import app.data.dao.DatabaseHelper;
import common.core.base.database.SysParamsDAO;
import sdk.base.SdkBaseConfig;
import led.display.LedDisplayUtil;
import app.device.queue.NoopTaskQueue;
import app.log.Logger;
import cn.valririo.www.http.ApiUrls;
import com.android.volley.Request;
import common.core.base.res.D;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.cart.CompressConfig;
import app.cart.KeyValueStore;
import app.cart.SettingsStore;
import app.util.StringUtil;
import app.util.DeviceUtil;


import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.ActivityLifeEvent;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.service.SystemService;
import cn.valririo.www.service.hang.ServerConfig;
import cn.valririo.www.service.socket.SocketClient;
import cn.valririo.www.view.MemoryLruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Proxy;
import java.util.Properties;

/**
 * This class is abstract: each edition's subclass supplies initHelper (and hardwareReader) before
 * onCreate runs. onCreate calls initHelper.onStart() without a null check.
 */
public abstract class ManagerApp extends MultiDexApplication {
    /**
     * Set in onCreate only in the main process, and before initAppComponents, which passes it to
     * CompressConfig, KeyValueStore and Volley. In other processes it stays null, so the toast
     * helpers that check it do nothing there.
     */
    public static ManagerApp instance;
    private String currentProcessName;
    /**
     * Only assigned in onActivityResumed, so it keeps the last resumed activity until another one
     * resumes.
     */
    public Activity currentActivity;
    /**
     * Bound to the looper of the thread that constructs the Application, so posted tasks run on
     * that thread.
     */
    private Handler handler = new Handler();

    /**
     * 软件类型 默认为pad
     */
    public static String software = "pad";
    public static String appId = "shop-pos";
    private static ImageLoader imageLoader;
    private static MemoryLruCache memoryCache;
    public static SdkBaseConfig initHelper;
    /** The payment equipment's handler, for forwarding sales and refunds to a device. */
    public static cn.valririo.www.hardware.payment_equipment.PaymentEquipmentManager paymentEquipmentManager =
            new cn.valririo.www.hardware.payment_equipment.PaymentEquipmentManager();
    /** The terminal's card readers; set by the edition's Application before onCreate runs. */
    protected static hardware.device.HardwareReader hardwareReader;

    /**
     * Built by initAppComponents, or earlier by preInit. It is null before either runs, and
     * getRequestQueue returns it as is.
     */
    private static RequestQueue requestQueue;
    /**
     * Shared cache of the foreground notification. buildForegroundNotification fills it once, and
     * startForegroundNotification on API 26+ replaces it with a notification bound to a channel.
     */
    private static Notification foregroundNotification;


    public static void initServices() {
        KeyValueStore.init(instance);
        if (AppSettings.sendToKitchen) {
            if (!SettingsStore.hasInitialized()) {
                SettingsStore.initialize();
            }
        }

        // This must come after the SettingsStore setup above and before refreshAccount, which acts
        // only on a non-null, correct account.
        RamState.account = SettingsStore.getAccount();

        KeyValueStore.init(instance);

        // The database is opened and upgraded before the SysParamsDAO query and the account reload
        // that follow.
        DatabaseHelper.initDatabase(instance);
        DatabaseHelper.upgradeDatabase();

        // init system
        SysParamsDAO sysParamsDAO = new SysParamsDAO();
        sysParamsDAO.querySysParams();
        // end init system

        refreshAccount();

        RamState.loadUsbInfos();
    }

    /**
     * Puts a service in the foreground with notification id 5789 on both paths. Below API 26 it
     * reuses the cached notification from buildForegroundNotification. From API 26 a notification
     * needs a channel, so this code creates one and builds a new notification bound to it, which
     * replaces the cache.
     */
    public static void startForegroundNotification(Service service) {
        if (Build.VERSION.SDK_INT < 26) {
            service.startForeground(5789, buildForegroundNotification(service));
        } else {
            String channelId = "valririo";
            String channelName = "云店收银通知";
            // Channel choice: sendToKitchen wins over sensorEnabled, and with neither set the
            // default id and name stay.
            if (AppSettings.sendToKitchen) {
                channelId = "queue";
                channelName = "云店排队通知";
            } else if (AppSettings.sensorEnabled) {
                channelId = "newWholesale";
                channelName = "掌上批发通知";
            }

            int smallIcon = R.drawable.ic_launcher_tr;
            Intent intent = getInstance().getPackageManager().getLaunchIntentForPackage(getInstance().getPackageName());
            // Tapping the notification opens the package's launch activity.
            PendingIntent pendingIntent = PendingIntent.getActivity(getInstance(), 0, intent, 0);
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            ((NotificationManager) getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
            foregroundNotification = new Notification.Builder(getInstance(), channelId)
                    .setContentText("程序运行中")
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(getInstance().getString(R.string.app_name))
                    .setSmallIcon(smallIcon)
                    .setAutoCancel(false)
                    .setContentIntent(pendingIntent)
                    .setOngoing(true).build();
            service.startForeground(5789, foregroundNotification);
        }
    }


    /**
     * Releases the LED display and the cache provider, then stops SystemService if it is running.
     * exitProcess is called here only when no service instance exists or when stopping it throws.
     */
    public static void exitApp() {
        Logger.printChunked("exitApp now");
        LedDisplayUtil.releaseDisplay();

        // A NoopTaskQueue has nothing to stop, so the stop and clear are skipped for it.
        if (RamState.cacheProvider.getClass() != NoopTaskQueue.class) {
            RamState.cacheProvider.stop();
            RamState.cacheProvider.clear();
        }
        try {
            SystemService systemService = SystemService.getInstance();
            if (systemService != null) {
                systemService.stopSelf();
            } else {
                exitProcess();
            }
        } catch (Exception e) {
            Logger.logException(e);
            exitProcess();
        }
    }

    /**
     * Closes the database and drops the cached user option and guiders, then System.exit(0) ends
     * the process. Nothing after this call runs.
     */
    public static void exitProcess() {
        DatabaseHelper.closeDatabase();

        RamState.userOption = null;
        RamState.guiders = null;
        System.exit(0);
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    public static ManagerApp getInstance() {
        return instance;
    }

    /**
     * Built once: the first call decides the icons and the context, and later calls return the
     * cached notification whatever context they pass. The large icon is icon_queue when
     * sendToKitchen is set, and the launcher icon otherwise.
     */
    public static Notification buildForegroundNotification(Context context) {
        if (foregroundNotification == null) {
            Resources res = getInstance().getResources();
            Bitmap bmp;
            if (AppSettings.sendToKitchen) {
                bmp = BitmapFactory.decodeResource(res, R.drawable.icon_queue);
            } else {
                bmp = BitmapFactory.decodeResource(res, R.mipmap.ic_launcher);
            }
            int smallIcon = R.drawable.ic_launcher_tr;

            PackageManager pManager = context.getPackageManager();
            Intent intent = pManager.getLaunchIntentForPackage(getInstance()
                    .getPackageName());
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    intent, 0);
            foregroundNotification = new Notification.Builder(context)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText("程序运行中")
                    .setLargeIcon(bmp)
                    .setSmallIcon(smallIcon)
                    .setContentIntent(pendingIntent)
                    .build();
        }
        return foregroundNotification;
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * onCreate runs this through handler.post, so it executes on the handler's looper after
     * onCreate returns. With D.debugEnabled the crash reporter is enabled explicitly; otherwise
     * the analytics library is told not to catch uncaught exceptions.
     */
    private void initCrashReport() {
        CrashReport.initCrashReport(getApplicationContext());

        if (D.debugEnabled) {
            CrashReport.enableBugly(true);
        } else {
            com.umeng.analytics.MobclickAgent.setCatchUncaughtExceptions(false);
        }
    }

    /**
     * Registers the file downloader with connections that bypass any proxy and time out after
     * 15000 ms on connect and on read. commit applies these settings.
     */
    private void initDownloader() {
        com.liulishuo.filedownloader.services.DownloadMgrInitialParams.InitCustomMaker initMaker = com.liulishuo.filedownloader.FileDownloader.setupOnApplicationOnCreate(this);
        com.liulishuo.filedownloader.connection.FileDownloadUrlConnection.Configuration configuration = new com.liulishuo.filedownloader.connection.FileDownloadUrlConnection.Configuration();
        configuration.connectTimeout(15000);
        configuration.readTimeout(15000);
        configuration.proxy(Proxy.NO_PROXY);
        initMaker.connectionCreator(new com.liulishuo.filedownloader.connection.FileDownloadUrlConnection.Creator(configuration));
        initMaker.commit();
    }

    private void configureStrictMode() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    /**
     * Does nothing unless the account is present and correct. Otherwise, in this order, it reads
     * the settings, reloads the in-memory data and caches the account name under the key "account"
     * in ApiUrls.CachedValues.
     */
    public static void refreshAccount() {
        if (RamState.account != null && RamState.account.isCorrect()) {
            AppSettings.initSettings();
            RamState.reloadRamData(false);
            ApiUrls.CachedValues.put("account", RamState.account.getAccount());
        }
    }

    @Override
    public void onCreate() {
        // Start-up runs only in the main process. The leak analyzer's process and any process
        // whose name cannot be read return before any setup.
        if (com.squareup.leakcanary.LeakCanary.isInAnalyzerProcess(this)) {
            return;
        }

        currentProcessName = DeviceUtil.getProcessName(this, android.os.Process.myPid());
        if (StringUtil.isNullOrEmpty(currentProcessName)) {
            return;
        }

        if (currentProcessName.equals(getPackageName())) {
            // initHelper must be assigned before this point because it is used without a null
            // check. instance is set right after it, before initAppComponents, which needs it.
            initHelper.onStart();
            instance = this;

            com.squareup.leakcanary.LeakCanary.install(this);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    initCrashReport();
                }
            });

            // Order: the downloader first, then initAppComponents (config, services, request
            // queue, images), then the pet_protocol copy. That copy builds its path from
            // CompressConfig.rootPath after CompressConfig.init has run.
            initDownloader();

            initAppComponents();
            savePetProtocol();

            // From here on the callbacks keep currentActivity and the started-activity events up
            // to date.
            registerActivityLifecycleCallbacks(lifecycleCallbacks);

            configureStrictMode();

            super.onCreate();
        }
    }

    /**
     * Reads assets/option.properties. Host keys fall back to built-in defaults when absent, but
     * SOFTWARE, COMPANY, OEM_TEL and OEM_COMPANY_NAME have no default and become null. If the file
     * cannot be opened or read, the exception is logged and none of the assignments after the
     * failure run, including the AppSettings flags copied from D.
     */
    private void loadOptionConfig() {
        InputStream in = null;
        try {
            in = getAssets().open("option.properties");

            Properties prop = new Properties();

            prop.load(new BufferedReader(new InputStreamReader(in)));

            AppSettings.debugEnabled = D.debugEnabled;
            // initServices reads this flag, so this method must run before it.
            AppSettings.sendToKitchen = D.sendToKitchen;

            // url (each host can be set in option.properties; the built-in host is the default)
            ApiUrls.CompanyUrl = prop.getProperty("COMPANY_URL", "https://dispatch.example/");
            ApiUrls.ApiUrl = prop.getProperty("API_URL", "https://service.example/shop-api/api/");
            ApiUrls.StoreApiUrl = prop.getProperty("STORE_API_URL", "http://storeapi.example/");
            // The second API base comes from a text replacement. A value ending in shop-api/api/
            // becomes one ending in shop-api2/, so TicketAddUrl ends in
            // shop-api2/pos/v1/ticket/add. An API_URL without shop-api/api is used unchanged.
            ApiUrls.ValririoApi2Url = ApiUrls.ApiUrl.replace("shop-api/api", "shop-api2");
            ApiUrls.TicketAddUrl = ApiUrls.ValririoApi2Url + "pos/v1/ticket/add";

            ServerConfig.host = prop.getProperty("WS_HOST", "ws.example");
            ApiUrls.StoreImageUrl = prop.getProperty("STORE_IMAGE_URL", "http://storeimg.example/");
            ApiUrls.URL_INVOICE = prop.getProperty("INVOICE_URL", "http://stores.example/");
            ApiUrls.ExtUrl = prop.getProperty("EXT_URL", "http://company.example:28080/");
            // Without NOTIFY_KEY, the key keeps whatever SocketClient.publicKey already holds.
            SocketClient.publicKey = prop.getProperty("NOTIFY_KEY", SocketClient.publicKey);

            // debug Switch
            Logger.enabled = D.logEnabled;
            // Overwrites the "pad" default, and becomes null when SOFTWARE is missing from the
            // file.
            software = prop.getProperty("SOFTWARE");
            AppSettings.appName = prop.getProperty("COMPANY");
            AppSettings.printerName = prop.getProperty("OEM_TEL");
            AppSettings.companyName = prop.getProperty("OEM_COMPANY_NAME");
            AppSettings.isUseDispatch = true;

            Logger.printChunked("D.DEBUG_SWITCH = " + Logger.enabled);
            Logger.printChunked("software = " + software);
            Logger.printChunked("AppConfig.company = " + AppSettings.appName);

            in.close();
        } catch (IOException e) {
            Logger.logException(e);
        }
    }

    /**
     * Copies the pet_protocol asset under CompressConfig.rootPath once. If the file already
     * exists, nothing happens. Otherwise a background thread streams the asset in 1024-byte
     * chunks, so onCreate does not wait for the copy. IOExceptions are printed, and the finally
     * block closes whichever of the two streams was opened.
     */
    private void savePetProtocol() {
        final File file = new File(CompressConfig.rootPath + "/pet_protocol");
        if (!file.exists()) {
            Logger.error("dev", "savePetProtocolToSdcard========");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FileOutputStream fos = null;
                    InputStream inputStream = null;
                    try {
                        fos = new FileOutputStream(file);
                        inputStream = getAssets().open("pet_protocol");

                        byte[] buffer = new byte[1024];
                        int byteread = 0;

                        while ((byteread = inputStream.read(buffer)) != -1) {
                            fos.write(buffer, 0, byteread);
                        }
                        fos.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (fos != null) {
                                fos.close();
                            }
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    private void initImageLoader() {
        // The memory cache is sized at a twelfth of the VM's maximum heap: for example, a
        // 268435456-byte heap gives 22369621. The loader is built on the current requestQueue, and
        // calling this again replaces both the cache and the loader.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();

        int memory = maxMemory / 12;
        memoryCache = new MemoryLruCache(memory);
        imageLoader = new ImageLoader(requestQueue, memoryCache);
    }

    /**
     * startedCount counts activities between onStart and onStop. The step from 0 to 1 posts
     * ActivityLifeEvent(0), and the step from 1 to 0 posts ActivityLifeEvent(1). Switching between
     * two of the app's activities, where the next one starts before the last one stops, posts
     * nothing.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        private int startedCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
            if (startedCount == 1) {
                BusProvider.getInstance().post(new ActivityLifeEvent(0));
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedCount--;
            if (startedCount == 0) {
                BusProvider.getInstance().post(new ActivityLifeEvent(1));
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    /**
     * Shows a toast with a custom layout and stamps lastToastTime, which both throttled entry
     * points compare against. The toast is centered when sensorEnabled is set or appName is siupo
     * or elc. Otherwise it sits at the top center, offset by the toast_margin_top integer
     * resource.
     */
    private void displayToast(String pMsg, int duration) {
        lastToastTime = System.currentTimeMillis();
        Toast toast = new Toast(this);
        View view = View.inflate(this, R.layout.toast, null);
        TextView tv = (TextView) view.findViewById(R.id.msg);
        tv.setText(pMsg);
        toast.setView(view);
        toast.setDuration(duration);
        if (AppSettings.sensorEnabled || "siupo".equals(AppSettings.appName) || "elc".equals(AppSettings.appName)) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, getResources().getInteger(R.integer.toast_margin_top));
        }
        toast.show();
    }

    /**
     * Throttle state shared by the text and resource toasts. Each path resets the other's key, so
     * only the most recent toast can suppress a repeat.
     */
    private String lastToastText = "";

    private int lastToastResId = 0;

    private long lastToastTime = 0;

    /**
     * Null text is ignored, and nothing shows before instance is set. The same text within 2000 ms
     * of the last toast is dropped: after a toast at t=1000, a repeat at 2500 (1500 ms later) is
     * skipped and one at 3100 shows. lastToastTime moves only when a toast shows, so skipped
     * repeats do not extend the window.
     */
    public void showMessageOnce(String pMsg, int duration) {
        if (pMsg == null) {
            return;
        }

        if (instance != null) {
            long curTime = System.currentTimeMillis();

            if (pMsg.equals(lastToastText)) {
                if (curTime - lastToastTime < 2000) {
                    return;
                }
            }

            lastToastText = pMsg;
            lastToastResId = 0;
            displayToast(pMsg, duration);
        }
    }

    /**
     * Same 2000 ms rule, keyed on the resource id. The id is turned into text only when the toast
     * actually shows.
     */
    public void showToastResWithDuration(@StringRes int pMsgResId, int duration) {
        if (instance != null) {
            long curTime = System.currentTimeMillis();

            if (pMsgResId == lastToastResId) {
                if (curTime - lastToastTime < 2000) {
                    return;
                }
            }

            lastToastResId = pMsgResId;
            lastToastText = "";
            displayToast(getString(pMsgResId), duration);
        }
    }

    public void showMessage(String pMsg) {
        showMessageOnce(pMsg, Toast.LENGTH_SHORT);
    }

    public void showToastRes(@StringRes int pMsgResId) {
        showToastResWithDuration(pMsgResId, Toast.LENGTH_SHORT);
    }

    /**
     * Restarts SystemService. It asks any running instance to stop, waits for it to go, and starts
     * a fresh one only when the account is present and correct. On API 26+ it uses
     * startForegroundService, after which Android expects the service to call startForeground
     * shortly; startForegroundNotification provides that call.
     */
    public void startAllService() {
        Logger.printChunked("startAllService");

        try {
            SystemService systemService = SystemService.getInstance();
            if (systemService != null) {
                systemService.stopSelf();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        // Blocks the calling thread, polling every 100 ms. The loop has no time limit and ends
        // only once getInstance() returns null.
        while (SystemService.getInstance() != null) {
            SystemClock.sleep(100);
        }

        if (RamState.account != null && RamState.account.isCorrect()) {
            if (Build.VERSION.SDK_INT < 26) {
                startService(new Intent(ManagerApp.this,
                        SystemService.class));
            } else {
                startForegroundService(new Intent(ManagerApp.this, SystemService.class));
            }
        }

        Logger.printChunked("startAllService end");
    }

    /**
     * Does nothing when the queue does not exist yet. Otherwise each call starts its own thread,
     * which sleeps for delayMillis, checks the queue again and then adds the request.
     */
    public void addRequestDelayed(final Request<?> request, final int delayMillis) {
        if (requestQueue != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SystemClock.sleep(delayMillis);
                    if (requestQueue != null) {
                        requestQueue.add(request);
                    }
                }
            }).start();
        }
    }

    public Handler getHandler() {
        return handler;
    }

    public void onApiData(ApiRespondData apiRespondData) {

    }

    /**
     * CompressConfig.init failures are printed, and start-up goes on. The image loader is built
     * only when write-storage permission is granted; otherwise postInit or reinitStorage builds it
     * later.
     */
    public void initAppComponents() {
        try {
            CompressConfig.init(instance, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 加载可配置项
        loadOptionConfig();

        // 初始化服务
        initServices();
        AppConstants.initPromotionLabels();

        // Replaces any queue that preInit made earlier.
        requestQueue = Volley.newRequestQueue(instance, new CustomHurlStack());

        if (!PermissionUtils.isPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            initImageLoader();
        }
    }

    /**
     * In the main process it reloads the language, currency symbol, promotion labels and local
     * language data before passing the change on. Other processes only pass the change on.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.printChunked("ManagerApp onConfigurationChanged newConfig = " + newConfig);

        currentProcessName = DeviceUtil.getProcessName(this, android.os.Process.myPid());
        if (StringUtil.isNullOrEmpty(currentProcessName)) {
            super.onConfigurationChanged(newConfig);
            return;
        }

        if (currentProcessName.equals(getPackageName())) {
            AppSettings.languageCode = SettingsStore.getLanguage();

            // 货币符号
            int currencySymbolIndex = SettingsStore.getCurrencySymbolIndex();
            // Index 0 means the device's local currency symbol. Any other index picks that entry
            // of the currency_symbol array; for example, index 2 reads the array's third item.
            if (currencySymbolIndex == 0) {
                AppConstants.currencySymbol = DeviceUtil.getLocalCurrencySymbol(this);
            } else {
                AppConstants.currencySymbol = getResources().getStringArray(R.array.currency_symbol)[currencySymbolIndex];
            }

            AppConstants.initPromotionLabels();

            RamState.loadLocalLanguage(this);
            super.onConfigurationChanged(newConfig);
        } else {
            super.onConfigurationChanged(newConfig);
        }

    }

    /**
     * Unlike initAppComponents, this lets a CompressConfig.init exception propagate to the caller.
     * On success the image loader is rebuilt.
     */
    public void reinitialize() {
        CompressConfig.init(instance, true);
        initImageLoader();
    }

    // ---- Names the callers use for the members above.

    /** Owner tag of requests sent on behalf of the whole app (see ApiClient.cancelRequests). */
    private static final Object APP_REQUEST_TAG = new Object();

    /**
     * These overloads and aliases only forward to the throttled toast methods, so they follow the
     * same 2000 ms repeat rule.
     */
    public void showToast(String msg) {
        showMessage(msg);
    }

    public void showToast(@StringRes int resId) {
        showToastRes(resId);
    }

    public void showToast(String msg, int duration) {
        showMessageOnce(msg, duration);
    }

    public void showToast(@StringRes int resId, int duration) {
        showToastResWithDuration(resId, duration);
    }

    public void showTextMessage(String msg) {
        showMessage(msg);
    }

    public void showToastMessage(String msg) {
        showMessage(msg);
    }

    public void showMessageRes(@StringRes int resId) {
        showToastRes(resId);
    }

    /** The screen in front, when it is one of the app's BaseActivity screens; else null. */
    public static cn.valririo.www.android_phone_pos.base.BaseActivity getCurrentActivity() {
        Activity a = instance != null ? instance.currentActivity : null;
        return a instanceof cn.valririo.www.android_phone_pos.base.BaseActivity
                ? (cn.valririo.www.android_phone_pos.base.BaseActivity) a : null;
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * The same object is returned to every caller, so cancelAll with it reaches every request
     * tagged with it.
     */
    public static Object getRequestTag() {
        return APP_REQUEST_TAG;
    }

    public static RequestQueue requestQueue() {
        return getRequestQueue();
    }

    /**
     * add and cancelAll use the queue without a null check, so they need initAppComponents or
     * preInit to have created it.
     */
    public <T> Request<T> add(Request<T> request) {
        return getRequestQueue().add(request);
    }

    public void cancelAll(Object tag) {
        getRequestQueue().cancelAll(tag);
    }

    /** Starts the background services again (after a login, or when they were not running). */
    public void resumeServices() {
        startAllService();
    }

    public void relaunch() {
        startAllService();
    }

    /**
     * Like the other restart aliases, this blocks the calling thread until the old service
     * instance is gone, as startAllService does.
     */
    public static void startServices() {
        getInstance().startAllService();
    }

    public static void reloadAccount() {
        refreshAccount();
    }

    public void showMessage(@StringRes int resId, int duration) {
        showToastResWithDuration(resId, duration);
    }

    public void showMessage(String msg, int duration) {
        showMessageOnce(msg, duration);
    }

    /** The edition's register page (from its config); not a URL means the native register screen. */
    public String getRegisterUrl() {
        return initHelper != null ? initHelper.getRegisterUrl() : null;
    }

    /** The customer pay methods of the edition's config (initHelper); empty without a config. */
    public java.util.List<cn.valririo.www.vo.SdkCustomerPayMethod> getCustomerPayMethods() {
        return initHelper != null ? initHelper.getCustomerPayMethods() : new java.util.ArrayList<cn.valririo.www.vo.SdkCustomerPayMethod>();
    }

    /** This terminal as sent with the first data sync (brand, model, OS, serial, app version). */
    public String getDeviceInfo() {
        return DeviceUtil.getTerminalDeviceInfo();
    }

    /** Serial number of the terminal, as its config reads it; null when unknown. */
    public String getSn() {
        return initHelper != null ? initHelper.getSerialNumber() : DeviceUtil.getSerialNumber();
    }

    /**
     * After the first sync of a sign-in: the entities registered for it are done, so nothing is
     * left pending for the next start (see H5LoginActivity.onFirstFocus).
     */
    public static void clearUserData() {
        DatabaseHelper.registeredEntities.clear();
    }

    /**
     * Start screen, before its layout: the request queue must exist, since the splash and the
     * dispatch lookup are sent at once.
     */
    public void preInit() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, new CustomHurlStack());
        }
    }

    /**
     * Start screen, once storage permission is granted: what initAppComponents left out without it
     * (the image loader and its cache).
     */
    public void postInit() {
        if (imageLoader == null && requestQueue != null) {
            initImageLoader();
        }
    }

    /** After the settings changed: settings and in-memory data of the account read again. */
    public void initData() {
        refreshAccount();
    }

    /** After storage permission was granted: storage paths and image loader again. */
    public void reinitStorage() {
        reinitialize();
    }
}
