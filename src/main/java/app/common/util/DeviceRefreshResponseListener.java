/*
 * Volley success listener for refreshDeviceInfo that passes the reply JSON on to the caller's
 * PrinterCallback.
 */
package app.common.util;

import com.android.volley.Response;

import org.json.JSONObject;

final class DeviceRefreshResponseListener<T> implements Response.Listener<JSONObject> {
    final CloudPrinterApi.PrinterCallback callback;

    DeviceRefreshResponseListener(CloudPrinterApi.PrinterCallback printerCallback) {
        this.callback = printerCallback;
    }

    @Override
    public final void onResponse(JSONObject response) {
        CloudPrinterApi.PrinterCallback printerCallback = this.callback;
        // A null callback is allowed, and the reply is then ignored.
        if (printerCallback != null) {
            printerCallback.onSuccess(response);
        }
    }
}
