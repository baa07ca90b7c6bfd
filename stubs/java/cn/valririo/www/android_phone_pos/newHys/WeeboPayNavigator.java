/*
 * Stand-in for the WeeboPay terminal SDK's screen launcher (the self-service kiosk's WeeboPay
 * settings and its member-login screens, which come with the vendor's SDK). That SDK cannot be had
 * here, so no such screen exists: each call logs and tells the user that WeeboPay is unavailable.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.app.Activity;

import app.log.Logger;

import cn.valririo.www.app.ManagerApp;

public final class WeeboPayNavigator {

    private static final String UNAVAILABLE = "WeeboPay is not available on this terminal";

    private WeeboPayNavigator() {
    }

    /** The WeeboPay terminal's own settings screen. */
    public static void openWeeboPaySettings(Activity activity) {
        Logger.printChunked("WeeboPayNavigator.openWeeboPaySettings: no WeeboPay SDK");
        ManagerApp.getInstance().showMessage(UNAVAILABLE);
    }

    /** The WeeboPay member login of the given type (phone, card, member code ...). */
    public static void startLoginActivity(Activity activity, int loginType) {
        Logger.printChunked("WeeboPayNavigator.startLoginActivity type " + loginType + ": no WeeboPay SDK");
        ManagerApp.getInstance().showMessage(UNAVAILABLE);
    }
}
