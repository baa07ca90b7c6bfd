/*
 * Opens a screen for the given printer type: the QR-code screen when no usable printer service is
 * set, otherwise the inner scan-pay screen.
 */
package app.common.util;

import android.app.Activity;

import cn.valririo.www.app.RamState;

import device.api.DefaultValueSource;

/**
 * 打开二维码扫描收银
 */
public class PrintLauncher {
    public static void printDefault(Activity activity) {
        print(activity, 0);
    }

    public static void print(Activity activity, int printerType) {
        // Both a null service and a DefaultValueSource service count as no printer.
        if (RamState.printerService == null || RamState.printerService instanceof DefaultValueSource) {
            ActivityNavigator.openQrCode(activity, printerType);
            return;
        }
        try {
            ActivityNavigator.openInnerScanPay(activity, printerType);
        } catch (Exception e) {
            e.printStackTrace();
            ActivityNavigator.openQrCode(activity, printerType);
        }
    }
}
