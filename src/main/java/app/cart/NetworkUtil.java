/*
 * Reports whether the device has a connected active network by asking the system
 * ConnectivityManager through the application instance. The four other public methods return that
 * same answer.
 */
package app.cart;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.valririo.www.app.ManagerApp;

/**
 * Network state of the device, from ConnectivityManager.
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) ManagerApp.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service is reported as offline rather than failing.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network, for example every link down, the info is null and reads as
        // offline; a network that exists but is not connected also gives false.
        return info != null && info.isConnected();
    }

    public static boolean isConnected() {
        return isNetworkAvailable();
    }

    public static boolean isNetworkConnected() {
        return isNetworkAvailable();
    }

    public static boolean isNetworkOk() {
        return isNetworkAvailable();
    }

    public static boolean isUpToDate() {
        return isNetworkAvailable();
    }
}
