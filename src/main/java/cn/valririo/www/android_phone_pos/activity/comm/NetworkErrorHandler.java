/*
 * Gives the network-error dialog extra entry points: four static factories, each returning a fresh
 * instance, and show aliases that each delegate to the inherited show, with Activity and Fragment
 * overloads. Instances share nothing, so every factory call yields a separate dialog whose
 * listener must be set on that object before it is shown.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Activity;
import android.app.Fragment;

/**
 * The network-error dialog under the names the stock, checkout and customer screens use; it is
 * {@link DialogHelper} (same layout, buttons and listener calls).
 */
public class NetworkErrorHandler extends DialogHelper {

    /**
     * The other three factories route through here, so a change in how the dialog is built happens
     * in one place.
     */
    public static NetworkErrorHandler newInstance() {
        return new NetworkErrorHandler();
    }

    public static NetworkErrorHandler getInstance() {
        return newInstance();
    }

    public static NetworkErrorHandler create() {
        return newInstance();
    }

    public static NetworkErrorHandler createNetErrorDialog() {
        return newInstance();
    }

    public void handle(Activity activity) {
        show(activity);
    }

    public void handle(Fragment fragment) {
        show(fragment);
    }

    public void handleNetError(Activity activity) {
        show(activity);
    }

    public void showNetworkError(Activity activity) {
        show(activity);
    }

    public void showFromActivity(Activity activity) {
        show(activity);
    }

    public void display(Activity activity) {
        show(activity);
    }

    public void handleNetError(Fragment fragment) {
        show(fragment);
    }

    public void showNetworkError(Fragment fragment) {
        show(fragment);
    }

    public void showFromActivity(Fragment fragment) {
        show(fragment);
    }

    public void display(Fragment fragment) {
        show(fragment);
    }
}
