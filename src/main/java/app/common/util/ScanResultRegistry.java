/*
 * Listens for the android.intent.action.SCANRESULT broadcast and posts each non-empty scanned
 * value on the app's event bus as an InputEvent with type 0 and result type 0. Call register
 * before unregister. Both use the application context and the one shared receiver instance, so
 * unregister removes exactly what register added.
 */
package app.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import app.log.Logger;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;

/**
 * 扫码器初始化
 */
public final class ScanResultRegistry {

    private final BroadcastReceiver receiver = new ScanResultReceiver();

    public final void register() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCANRESULT");
        ManagerApp.getInstance().registerReceiver(receiver, filter);
    }

    public final void unregister() {
        ManagerApp.getInstance().unregisterReceiver(receiver);
    }

    static final class ScanResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String scanResult = intent.getStringExtra("value");
            final int length = intent.getIntExtra("length", 0);
            Logger.printChunked("xxxx--->scanResult=" + scanResult);
            // A null or empty value extra is logged but posts nothing.
            if (!TextUtils.isEmpty(scanResult)) {
                final InputEvent inputEvent = new InputEvent();
                inputEvent.setType(0);
                inputEvent.setData(scanResult);
                inputEvent.setResultType(0);
                BusProvider.getInstance().post(inputEvent);
            }
        }
    }
}
