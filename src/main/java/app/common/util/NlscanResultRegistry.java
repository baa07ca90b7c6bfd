/*
 * Listens for the nlscan.action.SCANNER_RESULT broadcast and turns a successful scan into an
 * InputEvent posted on the app's event bus. Call register before unregister. Both use the
 * application context from ManagerApp and the same receiver instance, so the unregister call
 * matches the registration.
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
 * 扫码器注册监听
 */
public final class NlscanResultRegistry {

    /**
     * One receiver per registry instance, which is what lets unregister remove the same object
     * that register added.
     */
    private final BroadcastReceiver receiver = new NlscanResultReceiver();

    public final void register() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("nlscan.action.SCANNER_RESULT");
        ManagerApp.getInstance().registerReceiver(receiver, filter);
    }

    public final void unregister() {
        ManagerApp.getInstance().unregisterReceiver(receiver);
    }

    static final class NlscanResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String scanResult_1 = intent.getStringExtra("SCAN_BARCODE1");
            final String scanResult_2 = intent.getStringExtra("SCAN_BARCODE2");
            // Defaults to -1 when the extra is absent; the type is only logged and never passed
            // on.
            final int barcodeType = intent.getIntExtra("SCAN_BARCODE_TYPE", -1);
            final String scanStatus = intent.getStringExtra("SCAN_STATE");
            Logger.printChunked("xxxx--->scanResult_1=" + scanResult_1 +
                    "  scanResult_2=" + scanResult_2 +
                    " barcodeType=" + barcodeType +
                    " scanStatus=" + scanStatus);
            // Posts only when SCAN_STATE is exactly "ok" and at least one barcode extra is
            // non-empty; a null state, or two null or empty barcodes, post nothing.
            if ("ok".equals(scanStatus) &&
                    (!TextUtils.isEmpty(scanResult_1) || !TextUtils.isEmpty(scanResult_2))) {
                // Prefers the first barcode and falls back to the second only when the first is
                // null or empty; for example, "" and "123" post "123".
                String scanResult = scanResult_1;
                if (TextUtils.isEmpty(scanResult))
                    scanResult = scanResult_2;
                final InputEvent inputEvent = new InputEvent();
                inputEvent.setType(0);
                inputEvent.setData(scanResult);
                inputEvent.setResultType(0);
                BusProvider.getInstance().post(inputEvent);
            }
        }
    }
}
