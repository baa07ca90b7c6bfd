/*
 * Volley error listener for enumPrinters that passes the failure to the caller's PrinterCallback
 * and then writes a log line.
 */
package app.common.util;

import app.log.Logger;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class PrinterEnumErrorListener implements Response.ErrorListener {
    final CloudPrinterApi.PrinterCallback callback;

    PrinterEnumErrorListener(CloudPrinterApi.PrinterCallback printerCallback) {
        this.callback = printerCallback;
    }

    @Override
    public final void onErrorResponse(VolleyError it) {
        CloudPrinterApi.PrinterCallback printerCallback = this.callback;
        if (printerCallback != null) {
            printerCallback.onErrorResponse(it);
        }
        // The log line is written whether or not a callback was given, and after the callback
        // returns.
        Logger.printConcatenated("chlll", " queryPrinterEnum error!");
    }
}
