/*
 * Stateless singleton task that only stops the take-out service through AppSettings;
 * WholesaleSettingActivity hands it to the CPU pool during account clearing.
 */
package cn.valririo.www.android_phone_pos.activity;

import cn.valririo.www.app.AppSettings;

final class ClearAccountRunnable implements Runnable {
    public static final ClearAccountRunnable INSTANCE = new ClearAccountRunnable();

    private ClearAccountRunnable() {
    }

    @Override
    public final void run() {
        AppSettings.stopTakeOutService();
    }
}
