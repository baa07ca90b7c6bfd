/*
 * Registers a broadcast receiver for the scanner's data-code action on the application context and
 * forwards each non-empty scanned string to the event bus as an InputEvent. register and
 * unregister use the same receiver instance, so they should be paired on one holder.
 */
package app.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;

import org.jetbrains.annotations.NotNull;

public final class ScannerReceiverHolder {

    private final BroadcastReceiver scanReceiver = new DataCodeReceiver();

    public final class DataCodeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(@NotNull Context context, @NotNull Intent intent) {
            var data = intent.getStringExtra("data");
            // Broadcasts with no data extra, or an empty one, are dropped and post nothing.
            if (data == null || data.length() == 0) return;

            var inputEvent = new InputEvent();
            inputEvent.setType(0);
            inputEvent.setData(data);
            inputEvent.setResultType(0);
            BusProvider.getInstance().post(inputEvent);
        }
    }

    public final void register() {
        var filter = new IntentFilter();
        filter.addAction("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED"); // 配置 Action Name
        ManagerApp.getInstance().registerReceiver(scanReceiver, filter);
    }

    public final void unregister() {
        ManagerApp.getInstance().unregisterReceiver(scanReceiver);
    }
}
