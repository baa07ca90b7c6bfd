/*
 * Volley error listener for getPrinterList that passes the failure on to the caller's
 * PrinterCallback.
 */
package app.common.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class PrinterListErrorListener implements Response.ErrorListener {
    final CloudPrinterApi.PrinterCallback callback;

    PrinterListErrorListener(CloudPrinterApi.PrinterCallback printerCallback) {
        this.callback = printerCallback;
    }

    @Override
    public final void onErrorResponse(VolleyError it) {
        CloudPrinterApi.PrinterCallback printerCallback = this.callback;
        // A null callback is allowed, and the error is then dropped silently.
        if (printerCallback != null) {
            printerCallback.onErrorResponse(it);
        }
    }
}
