/*
 * Volley success listener for getPrinterList that passes the reply JSON on to the caller's
 * PrinterCallback.
 */
package app.common.util;

import com.android.volley.Response;

import org.json.JSONObject;

final class PrinterListResponseListener<T> implements Response.Listener<JSONObject> {
    final CloudPrinterApi.PrinterCallback callback;

    PrinterListResponseListener(CloudPrinterApi.PrinterCallback printerCallback) {
        this.callback = printerCallback;
    }

    @Override
    public final void onResponse(JSONObject it) {
        CloudPrinterApi.PrinterCallback printerCallback = this.callback;
        // A null callback is allowed, and the printer list is then discarded.
        if (printerCallback != null) {
            printerCallback.onSuccess(it);
        }
    }
}
