/*
 * Volley error listener for queryTaskResult that passes the failure to the caller's
 * PrinterCallback and then writes a log line.
 */
package app.common.util;

import app.log.Logger;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class TaskResultErrorListener implements Response.ErrorListener {
    final CloudPrinterApi.PrinterCallback callback;

    TaskResultErrorListener(CloudPrinterApi.PrinterCallback printerCallback) {
        this.callback = printerCallback;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        CloudPrinterApi.PrinterCallback printerCallback = this.callback;
        if (printerCallback != null) {
            printerCallback.onErrorResponse(error);
        }
        // The log line is written even when no callback was given, and after any callback has run.
        Logger.printConcatenated("chlll", " queryWSYLTaskResult error!");
    }
}
