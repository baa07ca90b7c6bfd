package common.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.valririo.www.app.ManagerApp;

/**
 * Shows a short toast from any thread (socket and worker threads included): the toast is made on
 * the main thread with the application context.
 */
public final class ToastHelper {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastHelper() {
    }

    public static void show(final String message) {
        if (message == null) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ManagerApp.getInstance(), message, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }
}
