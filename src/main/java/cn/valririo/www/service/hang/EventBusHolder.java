package cn.valririo.www.service.hang;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.valririo.www.app.ManagerApp;

/**
 * Connection state the background services report to the screens: 1 when the device has a
 * working network connection, 0 when it has none.
 */
public final class EventBusHolder {

    public static final int STATE_OFFLINE = 0;

    public static final int STATE_ONLINE = 1;

    private EventBusHolder() {
    }

    public static int getState() {
        Context context = ManagerApp.getInstance();
        if (context == null) {
            return STATE_OFFLINE;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? STATE_ONLINE : STATE_OFFLINE;
    }
}
