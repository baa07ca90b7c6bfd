/*
 * Volley success listener for queryTaskResult that passes the reply JSON to the caller's
 * PrinterCallback and then logs it.
 */
package app.common.util;

import app.log.Logger;

import com.android.volley.Response;

import org.json.JSONObject;

final class TaskResultResponseListener<T> implements Response.Listener<JSONObject> {
    final CloudPrinterApi.PrinterCallback callback;

    TaskResultResponseListener(CloudPrinterApi.PrinterCallback printerCallback) {
        this.callback = printerCallback;
    }

    @Override
    public final void onResponse(JSONObject response) {
        CloudPrinterApi.PrinterCallback printerCallback = this.callback;
        if (printerCallback != null) {
            printerCallback.onSuccess(response);
        }
        // Logging comes after the callback, so an exception thrown by the callback means the
        // result is never logged.
        Logger.printConcatenated("chlll", " queryWSYLTaskResult ==", response.toString());
    }
}
