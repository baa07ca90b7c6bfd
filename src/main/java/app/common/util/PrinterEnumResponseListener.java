/*
 * Volley success listener for enumPrinters that passes the reply JSON to the caller's
 * PrinterCallback and then logs it.
 */
package app.common.util;

import app.log.Logger;

import com.android.volley.Response;

import org.json.JSONObject;

final class PrinterEnumResponseListener<T> implements Response.Listener<JSONObject> {
    final CloudPrinterApi.PrinterCallback callback;

    PrinterEnumResponseListener(CloudPrinterApi.PrinterCallback printerCallback) {
        this.callback = printerCallback;
    }

    @Override
    public final void onResponse(JSONObject it) {
        CloudPrinterApi.PrinterCallback printerCallback = this.callback;
        if (printerCallback != null) {
            printerCallback.onSuccess(it);
        }
        // Logging comes after the callback, so an exception thrown by the callback skips this log
        // line.
        Logger.printConcatenated("chlll", " queryPrinterEnum ==", it.toString());
    }
}
