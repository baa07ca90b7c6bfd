/*
 * Volley error listener for refreshDeviceInfo that passes the failure on to the caller's
 * PrinterCallback.
 */
package app.common.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class DeviceRefreshErrorListener implements Response.ErrorListener {
    final CloudPrinterApi.PrinterCallback callback;

    DeviceRefreshErrorListener(CloudPrinterApi.PrinterCallback printerCallback) {
        this.callback = printerCallback;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        CloudPrinterApi.PrinterCallback printerCallback = this.callback;
        // A null callback is allowed, and the error is then dropped without a trace.
        if (printerCallback != null) {
            printerCallback.onErrorResponse(error);
        }
    }
}
