package cn.valririo.www.android_phone_pos.wholesale;

import android.os.SystemClock;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.ManagerApp;

/**
 * Leaving the app with the back key from a root screen: the first press shows "press again to
 * exit", a second press within two seconds exits.
 */
public final class AppExit {

    /** Time window of the second press, in ms. */
    private static final long EXIT_WINDOW_MS = 2000L;
    private static long lastPressTime;

    private AppExit() {
    }

    public static void confirmExit() {
        long now = SystemClock.elapsedRealtime();
        if (lastPressTime != 0 && now - lastPressTime <= EXIT_WINDOW_MS) {
            lastPressTime = 0;
            ManagerApp.exitApp();
        } else {
            lastPressTime = now;
            ManagerApp.getInstance().showToastRes(R.string.press_again_exit);
        }
    }
}
