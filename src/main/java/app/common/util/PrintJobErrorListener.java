/*
 * Volley error listener for submitPrintJob that passes the failure to the caller's PrinterCallback
 * and then writes a log line.
 */
package app.common.util;

import app.log.Logger;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class PrintJobErrorListener implements Response.ErrorListener {
    final CloudPrinterApi.PrinterCallback callback;

    PrintJobErrorListener(CloudPrinterApi.PrinterCallback printerCallback) {
        this.callback = printerCallback;
    }

    @Override
    public final void onErrorResponse(VolleyError it) {
        CloudPrinterApi.PrinterCallback printerCallback = this.callback;
        if (printerCallback != null) {
            printerCallback.onErrorResponse(it);
        }
        // The log line is written even when the callback is null, and after the callback has run.
        Logger.printConcatenated("chlll", " print job error!");
    }
}
