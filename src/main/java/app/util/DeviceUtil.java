/*
 * Static helpers that read app, device, screen and network facts from Android, show and hide the
 * soft keyboard, guard against repeated taps and requests, play short feedback tones and normalise
 * discount percentages. Most lookups go through ctx(), which takes the application instance from
 * ManagerApp, so that instance must exist before any method without a Context parameter is called.
 * The click, request and error guards share timestamps and maps behind the class lock and measure
 * time with SystemClock.elapsedRealtime, so changing the wall clock does not affect them. Many
 * public methods only forward to one implementation, so changing that implementation changes every
 * alias with it.
 */
package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;

import java.io.File;
import java.math.BigDecimal;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Device and system helpers: app/version info, screen and network facts, the soft keyboard,
 * feedback beeps, repeated-click guards and the discount value conversions used on screens and
 * receipts. Discounts are percentages (100 = no discount). Everything runs against the
 * Application context (ManagerApp).
 */
public final class DeviceUtil {

    /**
     * Minimum gap between accepted taps, used by both isFastClick forms and also as the time
     * preventDoubleClick keeps a view disabled.
     */
    private static final long CLICK_INTERVAL_MS = 500L;
    /**
     * Window within which isErrorCodeShown treats the same code as already shown.
     */
    private static final long ERROR_REPEAT_MS = 3000L;
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    /**
     * Host name check: 1 to 253 characters in all, dot-separated labels of letters, digits and
     * hyphens, each 1 to 63 characters that neither start nor end with a hyphen; "pos-1.local"
     * matches, "-pos.local" does not.
     */
    private static final Pattern HOST = Pattern.compile(
            "^(?=.{1,253}$)([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)(\\.[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)*$");

    /**
     * Elapsed-realtime of the last accepted unkeyed click; only accepted clicks update it, and
     * resetClickTime sets it back to zero.
     */
    private static long lastClickTime;
    /**
     * Elapsed-realtime when isRequestLocked last returned false.
     */
    private static long lastRequestTime;
    /**
     * Last accepted click time per key; entries are only removed by resetClickTime, which clears
     * them all.
     */
    private static final Map<String, Long> keyedClickTimes = new HashMap<>();
    /**
     * Last time each error code was checked; entries are never removed.
     */
    private static final Map<String, Long> shownErrors = new HashMap<>();
    /**
     * Created on the first tone and reused for every later one; only touched inside the
     * synchronized tone method.
     */
    private static ToneGenerator toneGenerator;

    private DeviceUtil() {
    }

    /**
     * Every helper without a Context parameter reaches the system through this application context
     * rather than an Activity.
     */
    private static Context ctx() {
        return ManagerApp.getInstance();
    }

    // ---- app and device identity

    public static String getPackageName() {
        return ctx().getPackageName();
    }

    private static PackageInfo packageInfo() {
        try {
            // Looks up this app's own package; any failure yields null, which the version getters
            // turn into "" and 0.
            return ctx().getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static String getClientVersion() {
        return getVersionName();
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info != null ? info.versionCode : 0;
    }

    public static int getVerCode() {
        return getVersionCode();
    }

    /** The app's label, used to name downloaded installers. */
    public static String getAppName() {
        // Falls back to the package name when the application info has no label.
        CharSequence label = ctx().getApplicationInfo().loadLabel(ctx().getPackageManager());
        return label != null ? label.toString() : getPackageName();
    }

    /** Folder for downloaded installers, ending with a separator. */
    public static String getApkDirectory() {
        // getExternalFilesDir returns null when external storage is unavailable; the app's
        // internal files folder is then used instead, with the same "apk" subfolder.
        File dir = ctx().getExternalFilesDir("apk");
        if (dir == null) {
            dir = new File(ctx().getFilesDir(), "apk");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Trailing separator lets callers append a file name directly.
        return dir.getAbsolutePath() + File.separator;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /** The hardware serial when readable, else the ANDROID_ID. */
    @SuppressWarnings("deprecation")
    public static String getSerial() {
        String serial = Build.SERIAL;
        // Build.UNKNOWN is the value the platform reports when the serial cannot be read, so that
        // case also falls back to the ANDROID_ID.
        if (serial == null || serial.isEmpty() || Build.UNKNOWN.equals(serial)) {
            serial = getDeviceId();
        }
        return serial;
    }

    public static String getSerialNumber() {
        return getSerial();
    }

    public static String getDeviceId() {
        return getDeviceId(ctx());
    }

    public static String getDeviceId(Context context) {
        // Per-device identifier from the secure settings; "" when none is stored, so callers never
        // get null.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    public static String getDeviceUid() {
        return getDeviceId();
    }

    /** Short description of this terminal sent with logins and payments. */
    public static String getRemark() {
        // Values joined with single spaces: app label, version name, manufacturer and model.
        return getAppName() + " " + getVersionName() + " " + Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getTerminalDeviceInfo() {
        // JSON built by hand: "sdk" is a number, every other field a quoted string, with serial
        // taken from getSerial and version from getVersionName.
        return "{\"brand\":\"" + Build.BRAND + "\",\"model\":\"" + Build.MODEL + "\",\"os\":\"Android "
                + Build.VERSION.RELEASE + "\",\"sdk\":" + Build.VERSION.SDK_INT + ",\"serial\":\"" + getSerial()
                + "\",\"version\":\"" + getVersionName() + "\"}";
    }

    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                // Scans the running processes of this app for the given pid; null when none
                // matches or the list is unavailable.
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    // ---- locale and currency

    /** Language and country of the device, e.g. "zh_CN". */
    public static String getLanguageCode() {
        Locale l = Locale.getDefault();
        // Country is appended only when set, so a locale with language "en" and no country gives
        // "en" while language "zh" with country "CN" gives "zh_CN".
        return l.getCountry().isEmpty() ? l.getLanguage() : l.getLanguage() + "_" + l.getCountry();
    }

    public static boolean isEnLocalVersion() {
        return "en".equals(Locale.getDefault().getLanguage());
    }

    public static String getCurrencySymbol(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        try {
            // Currency.getInstance rejects a locale without a supported country; that failure and
            // a missing locale both fall back to the yuan sign.
            return Currency.getInstance(locale).getSymbol(locale);
        } catch (IllegalArgumentException | NullPointerException e) {
            return "￥";
        }
    }

    public static String getDefaultCurrencySymbol(Context context) {
        return getCurrencySymbol(context);
    }

    public static String getLocalCurrencySymbol(Context context) {
        return getCurrencySymbol(context);
    }

    // ---- time

    public static String getCurrentDate() {
        return DateUtil.today();
    }

    public static String getCurrentTime() {
        return DateUtil.now();
    }

    public static String getDateTimeStr() {
        return DateUtil.now();
    }

    public static String getTimeNow() {
        return DateUtil.now();
    }

    // ---- screen and hardware

    public static boolean isPad() {
        Configuration c = ctx().getResources().getConfiguration();
        // smallestScreenWidthDp does not change with rotation, so the same device is a tablet in
        // either orientation.
        return c.smallestScreenWidthDp >= 600;
    }

    public static boolean isTabletDevice() {
        return isPad();
    }

    /** Narrow phones (under 360dp wide) print and show the compact layouts. */
    public static boolean isCompactDevice() {
        // Unlike isPad, screenWidthDp follows the current orientation, so a phone can stop
        // counting as compact when turned sideways.
        return ctx().getResources().getConfiguration().screenWidthDp < 360;
    }

    public static boolean isSpecialModel() {
        return isCompactDevice();
    }

    /** Dedicated POS terminals (built-in printer/scanner), told apart by their maker. */
    public static boolean isPosDevice() {
        // Manufacturer, brand and model are joined and lower-cased, and each listed maker is
        // matched as a substring, so a match anywhere in any of the three counts.
        String maker = (Build.MANUFACTURER + " " + Build.BRAND + " " + Build.MODEL).toLowerCase(Locale.ROOT);
        String[] makers = {"sunmi", "landi", "imin", "newland", "ump", "wintec", "pax", "centerm", "liandi"};
        for (String m : makers) {
            if (maker.contains(m)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNewCheckoutSupported() {
        // True on API 21 and later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    private static int systemDimen(Context context, String name) {
        Resources res = context.getResources();
        // Resolves a framework dimension by name at run time; 0 when the name does not exist on
        // this platform version.
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight(Context context) {
        return systemDimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return systemDimen(context, "navigation_bar_height");
    }

    public static int getDisplayCount() {
        DisplayManager dm = (DisplayManager) ctx().getSystemService(Context.DISPLAY_SERVICE);
        // Counts every display the system reports, including secondary screens; 1 when the service
        // is unavailable.
        return dm != null ? dm.getDisplays().length : 1;
    }

    @SuppressWarnings("deprecation")
    public static int getCameraCount() {
        try {
            // The camera service can throw at run time; that case reports no cameras.
            return Camera.getNumberOfCameras();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static int getDeviceCount() {
        return getCameraCount();
    }

    public static boolean hasFlashlight() {
        return ctx().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public static boolean hasFlash() {
        return hasFlashlight();
    }

    public static boolean hasFlashLight() {
        return hasFlashlight();
    }

    // ---- settings-backed switches

    public static boolean isSellerMode() {
        return AppSettings.sellerSelectEnabled;
    }

    public static boolean isDiscountHidden() {
        return !AppSettings.discountEnabled;
    }

    public static boolean isScanEnabled() {
        return AppSettings.barcodeScanEnabled;
    }

    public static boolean canHasSeveralReceipt() {
        return AppSettings.printCopyEnabled;
    }

    /** Help follows the app-wide disabled switch (AppSettings.isDisabled). */
    public static boolean isHelpDisabled() {
        // Reads the shared switch in AppSettings, so any change to it also changes whether help is
        // disabled.
        return AppSettings.isDisabled();
    }

    /** A member password check waiting for input blocks checkout until it is answered. */
    public static volatile boolean pendingAuth;

    public static boolean hasPendingAuth() {
        return pendingAuth;
    }

    public static boolean hasRestaurantAreas(Collection<?> areas) {
        return areas != null && !areas.isEmpty();
    }

    // ---- network

    private static List<String> localIps() {
        List<String> ips = new ArrayList<>();
        try {
            // Collects every non-loopback IPv4 address in the order the system lists interfaces
            // and their addresses.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (!a.isLoopbackAddress() && a instanceof Inet4Address) {
                        ips.add(a.getHostAddress());
                    }
                }
            }
        } catch (Exception e) {
            // no interfaces readable: an empty list
        }
        return ips;
    }

    public static String getLocalIp() {
        List<String> ips = localIps();
        // First address found, or "" when none.
        return ips.isEmpty() ? "" : ips.get(0);
    }

    public static String getCurrentIp() {
        return getLocalIp();
    }

    public static String getLocalIpAddress() {
        return getLocalIp();
    }

    /** All IPv4 addresses of the device, comma-separated. */
    public static String getLocalIpList() {
        StringBuilder sb = new StringBuilder();
        for (String ip : localIps()) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(ip);
        }
        return sb.toString();
    }

    public static boolean isValidIp(String ip) {
        return ip != null && IPV4.matcher(ip.trim()).matches();
    }

    public static boolean isIpAddress(String ip) {
        return isValidIp(ip);
    }

    public static boolean isValid(String ip) {
        return isValidIp(ip);
    }

    public static boolean isValidHost(String host) {
        // IPv4 is tried first, then the host name pattern on the trimmed text.
        return host != null && (isValidIp(host) || HOST.matcher(host.trim()).matches());
    }

    @SuppressWarnings("deprecation")
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // True only when the active network exists, is connected and is Wi-Fi; a connected
        // Ethernet or mobile network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    // ---- activities

    public static ResolveInfo resolveActivity(String action) {
        // resolveActivity returns null when no installed activity handles the action, which
        // isIntentResolvable turns into false.
        return ctx().getPackageManager().resolveActivity(new Intent(action), 0);
    }

    public static boolean isIntentResolvable(String action) {
        return resolveActivity(action) != null;
    }

    public static boolean isActivityAvailable(String action) {
        return isIntentResolvable(action);
    }

    public static void openActivity(Class<?> activityClass) {
        Intent intent = new Intent(ctx(), activityClass);
        // Starting an activity from the application context rather than an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, otherwise Android throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx().startActivity(intent);
    }

    public static void applyAlpha(View root) {
        // Restores full opacity.
        applyAlpha(root, 1f);
    }

    public static void applyAlpha(View root, float alpha) {
        if (root != null) {
            root.setAlpha(alpha);
        }
    }

    // ---- soft keyboard

    private static InputMethodManager imm() {
        return (InputMethodManager) ctx().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void showSoftInput(View view) {
        if (view == null || imm() == null) {
            return;
        }
        // Focus first so the input method connects to this view before the show request.
        view.requestFocus();
        imm().showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showKeyboard(View view) {
        showSoftInput(view);
    }

    public static void hideSoftInput(View view) {
        if (view != null && imm() != null) {
            // Hiding only needs the window token, so any view attached to the window works.
            imm().hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(View view) {
        hideSoftInput(view);
    }

    /** Hides the keyboard when it is showing, whichever view of the screen in front opened it. */
    public static void hideSoftKeyboard() {
        InputMethodManager imm = imm();
        Activity front = ManagerApp.getCurrentActivity();
        // isActive() with no argument tells whether the input method is serving any view; the
        // decor view of the front Activity supplies that window's token.
        if (imm != null && imm.isActive() && front != null) {
            hideSoftInput(front.getWindow().getDecorView());
        }
    }

    // ---- repeated-click guards

    /** True when called again within 500 ms of the previous accepted click. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // Rejected clicks do not move the timer: taps at 1000, 1300 and 1600 ms are accepted,
        // rejected (300 < 500) and accepted (600 from 1000).
        if (now - lastClickTime < CLICK_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** Same as isFastClick, timed separately for each key. */
    public static synchronized boolean isFastClick(String key) {
        long now = SystemClock.elapsedRealtime();
        Long last = keyedClickTimes.get(key);
        // The first click for a key is always accepted; keys do not affect each other or the
        // unkeyed timer.
        if (last != null && now - last < CLICK_INTERVAL_MS) {
            return true;
        }
        keyedClickTimes.put(key, now);
        return false;
    }

    public static boolean isFastDoubleClick() {
        return isFastClick();
    }

    public static boolean isDoubleClick() {
        return isFastClick();
    }

    /** Timed apart from isFastClick: a keypad's OK is blocked here before its screen's own isFastClick. */
    public static boolean isBlocked() {
        // The "blocked" key keeps its own timer, so calling this does not use up the shared timer
        // checked next by isFastClick.
        return isFastClick("blocked");
    }

    public static boolean isClickBlocked() {
        return isFastClick();
    }

    public static synchronized void resetClickTime() {
        // Clears the unkeyed timer and every keyed one, so the next click of any kind is accepted.
        lastClickTime = 0;
        keyedClickTimes.clear();
    }

    /** Disables the view for the click interval so a second tap cannot fire. */
    public static void preventDoubleClick(final View view) {
        if (view == null) {
            return;
        }
        // The view is re-enabled by a runnable posted on it after the click interval.
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, CLICK_INTERVAL_MS);
    }

    public static void guard(View view) {
        preventDoubleClick(view);
    }

    /** True while a request sent less than a second ago is still considered running. */
    public static synchronized boolean isRequestLocked() {
        long now = SystemClock.elapsedRealtime();
        // One-second window; a caller that gets false takes the window, and calls within the next
        // second get true.
        if (now - lastRequestTime < 1000L) {
            return true;
        }
        lastRequestTime = now;
        return false;
    }

    /** True when this error was already shown in the last 3 seconds (then it is not repeated). */
    public static synchronized boolean isErrorCodeShown(String code) {
        long now = SystemClock.elapsedRealtime();
        Long last = shownErrors.get(code);
        // The time is stored before comparing, so every call restarts the window: a code reported
        // at 0, 2 and 4 seconds is shown once, then suppressed twice because each repeat falls
        // within 3 seconds of the previous one.
        shownErrors.put(code, now);
        return last != null && now - last < ERROR_REPEAT_MS;
    }

    // ---- feedback tones

    private static synchronized void tone(int type, int durationMs) {
        try {
            if (toneGenerator == null) {
                // Notification stream at volume 80 on ToneGenerator's 0 to 100 scale.
                toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
            }
            // Any failure to create or start the tone is swallowed, so callers never see an audio
            // error.
            toneGenerator.startTone(type, durationMs);
        } catch (RuntimeException e) {
            // no audio output available: stay silent
        }
    }

    public static void playErrorTone() {
        // Negative acknowledgement tone for 300 ms; the error aliases below all play this tone.
        tone(ToneGenerator.TONE_PROP_NACK, 300);
    }

    public static void playErrorBeep() {
        playErrorTone();
    }

    public static void alertError() {
        playErrorTone();
    }

    public static void alertInvalidInput() {
        playErrorTone();
    }

    public static void signalError() {
        playErrorTone();
    }

    public static void notifyFail() {
        playErrorTone();
    }

    public static void notifyNoResult() {
        playErrorTone();
    }

    public static void playWarningTone() {
        // Two-beep tone for 300 ms, kept apart from the error tone.
        tone(ToneGenerator.TONE_PROP_BEEP2, 300);
    }

    public static void playWarning() {
        playWarningTone();
    }

    public static void notifySuccess() {
        // Short positive acknowledgement tone for 150 ms.
        tone(ToneGenerator.TONE_PROP_ACK, 150);
    }

    // ---- discounts (percent, 100 = full price)

    /** A missing discount means full price (100). */
    public static BigDecimal convertDiscount(BigDecimal discount) {
        // Only null is replaced; any other value, even outside 0 to 100, is returned as it is,
        // unlike validateDiscount.
        return discount == null ? NumberUtils.ONE_HUNDRED : discount;
    }

    public static BigDecimal normalizeDiscount(BigDecimal discount) {
        return convertDiscount(discount);
    }

    public static BigDecimal toDisplayDiscount(BigDecimal discount) {
        return convertDiscount(discount);
    }

    public static BigDecimal toPercent(BigDecimal discount) {
        return convertDiscount(discount);
    }

    public static BigDecimal nullToZero(BigDecimal v) {
        // Lets callers add or compare amounts without checking for null.
        return v == null ? BigDecimal.ZERO : v;
    }

    /** A discount kept within 0..100; null means no discount. */
    public static BigDecimal validateDiscount(BigDecimal discount) {
        if (discount == null) {
            return NumberUtils.ONE_HUNDRED;
        }
        // Values outside the range are clamped, not rejected: -5 gives 0, 120 gives 100 and 85
        // stays 85.
        if (discount.compareTo(BigDecimal.ZERO) < 0) {
            return BigDecimal.ZERO;
        }
        if (discount.compareTo(NumberUtils.ONE_HUNDRED) > 0) {
            return NumberUtils.ONE_HUNDRED;
        }
        return discount;
    }

    public static BigDecimal toDiscount(BigDecimal discount) {
        return validateDiscount(discount);
    }
}
