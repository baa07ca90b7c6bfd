/*
 * Runnable singleton whose only work is calling AppSettings.stopTakeOutService on whatever thread
 * runs it.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.main;

import cn.valririo.www.app.AppSettings;

final class ClearAccountTask implements Runnable {

    public static final ClearAccountTask INSTANCE = new ClearAccountTask();

    @Override
    public final void run() {
        AppSettings.stopTakeOutService();
    }

}
