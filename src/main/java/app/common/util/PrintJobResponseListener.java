/*
 * Volley success listener for submitPrintJob that logs the reply JSON and then passes it to the
 * caller's PrinterCallback.
 */
package app.common.util;

import app.log.Logger;

import com.android.volley.Response;

import org.json.JSONObject;

final class PrintJobResponseListener<T> implements Response.Listener<JSONObject> {
    final CloudPrinterApi.PrinterCallback callback;

    PrintJobResponseListener(CloudPrinterApi.PrinterCallback printerCallback) {
        this.callback = printerCallback;
    }

    @Override
    public final void onResponse(JSONObject it) {
        // Logging runs first, so the reply is recorded even if the callback throws or is null.
        Logger.printConcatenated("chlll", " printjob ==", it.toString());
        CloudPrinterApi.PrinterCallback printerCallback = this.callback;
        if (printerCallback != null) {
            printerCallback.onSuccess(it);
        }
    }
}
