package cn.valririo.www.android_phone_pos.wholesale;

import com.android.volley.VolleyError;

import org.json.JSONObject;

import app.common.util.CloudPrinterApi;
import cn.valririo.www.mo.SdkCloudPrinter;

/**
 * The cloud-printer calls of the wholesale print screens; the requests are those of
 * {@link CloudPrinterApi} (printer list, print job, task result, device refresh, printer models).
 */
public final class CloudPrintApi {

    public static final CloudPrintApi INSTANCE = new CloudPrintApi();

    private CloudPrintApi() {
    }

    public interface Callback {
        void onSuccess(JSONObject json);

        void onErrorResponse(VolleyError error);
    }

    private static CloudPrinterApi.PrinterCallback adapt(final Callback callback) {
        return new CloudPrinterApi.PrinterCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onErrorResponse(error);
            }

            @Override
            public void onSuccess(JSONObject response) {
                callback.onSuccess(response);
            }
        };
    }

    /** false when server id or key is empty (nothing is sent). */
    public static boolean getPrinterList(String serverId, String serverSecretKey, Callback callback) {
        return CloudPrinterApi.instance.getPrinterList(serverId, serverSecretKey, adapt(callback));
    }

    /** Sends the page written to "print_job.html"; width and height in mm. */
    public static boolean submitPrintJob(String serverId, String serverSecretKey, SdkCloudPrinter printer,
                                         Callback callback, float pageWidth, float pageHeight, String pageStyle) {
        return CloudPrinterApi.instance.submitPrintJob(serverId, serverSecretKey, printer, adapt(callback),
            pageWidth, pageHeight, pageStyle);
    }

    public static void queryTaskResult(String serverId, String serverSecretKey, int port, String taskId, Callback callback) {
        CloudPrinterApi.instance.queryTaskResult(serverId, serverSecretKey, port, taskId, adapt(callback));
    }

    /** false when the server id is empty (nothing is sent). */
    public static boolean refreshDeviceInfo(String serverId, Callback callback) {
        return CloudPrinterApi.instance.refreshDeviceInfo(serverId, adapt(callback));
    }

    /** Printer models (drivers) whose name matches the text. */
    public void queryPrinterEnum(String query, Callback callback) {
        CloudPrinterApi.instance.enumPrinters(query, adapt(callback));
    }
}
