package cn.valririo.www.hangorder;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import cn.valririo.www.app.ManagerApp;

/**
 * 网络状态：是否有可用连接（请求前的检查）与打开系统网络设置。
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    /** Whether the device has a connected network. */
    @SuppressWarnings("deprecation")
    public static boolean isConnected() {
        Context context = ManagerApp.getInstance();
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isConnected();
    }

    public static boolean isOnline() {
        return isConnected();
    }

    public static boolean isNetworkOk() {
        return isConnected();
    }

    public static boolean isNetworkConnected() {
        return isConnected();
    }

    public static boolean isNetAvailable() {
        return isConnected();
    }

    /** Whether the data can be brought up to date now, i.e. the server can be reached. */
    public static boolean isUpToDate() {
        return isConnected();
    }

    /** Opens the system's wireless settings (the general settings where there are none). */
    public static void openNetworkSetting(Activity activity) {
        try {
            activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
