package cn.valririo.www.android_phone_pos.wholesale;

import android.content.Context;

/**
 * Camera scan of a barcode or QR code; the code comes back to the caller with request 58
 * ("qrCode"). The type tells the scan screen what is scanned (0 products, 1 member cards).
 */
public final class ScannerLauncher {

    private ScannerLauncher() {
    }

    public static void launch(Context context) {
        launch(context, 0);
    }

    public static void launch(Context context, int type) {
        app.common.util.ActivityNavigator.openQrCode(context, type);
    }

    public static void startScan(Context context) {
        launch(context, 0);
    }
}
