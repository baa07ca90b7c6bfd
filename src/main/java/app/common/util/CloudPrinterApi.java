/*
 * Wraps a cloud printing HTTP service. Each public method builds one Volley request with caching
 * off and an ApiKey header, then adds it to the shared queue from ManagerApp.getRequestQueue(), so
 * every call returns before any reply arrives. Replies come back through one pair of small
 * listener classes per endpoint, which pass the parsed JSON or the VolleyError to the caller's
 * PrinterCallback. The methods share no state, and the single instance only groups them.
 */
package app.common.util;

import app.cart.CompressConfig;
import app.log.Logger;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.SdkCloudPrinter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonStringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class CloudPrinterApi {
    /**
     * Eager singleton built in the static initializer; the private constructor leaves this as the
     * only instance.
     */
    public static final CloudPrinterApi instance;

    /**
     * The listeners call onSuccess with the reply JSON or onErrorResponse with the Volley failure,
     * and a null callback just drops the result.
     */
    public interface PrinterCallback {
        void onErrorResponse(VolleyError error);

        void onSuccess(JSONObject response);
    }

    static {
        instance = new CloudPrinterApi();
    }

    private CloudPrinterApi() {
    }

    /**
     * Returns false and queues nothing when deviceId or deviceKey is null or empty; true only
     * means the request was queued, not that the server answered.
     */
    public final boolean getPrinterList(String deviceId, String deviceKey, PrinterCallback callback) {
        if (!(deviceId == null || deviceId.length() == 0)) {
            if (!(deviceKey == null || deviceKey.length() == 0)) {
                // Both values are put into the query string exactly as given.
                String apiUrl = "https://cloud.wisiyilink.com/api/external_api/printer_list?deviceId={{deviceId}}&deviceKey={{deviceKey}}"
                        .replace("{{deviceId}}", deviceId).replace("{{deviceKey}}", deviceKey);
                Response.Listener printerListResponseListener = new PrinterListResponseListener(callback);
                Response.ErrorListener printerListErrorListener = new PrinterListErrorListener(callback);
                // Method 0 is a Volley GET, and the null argument means no request body.
                CloudPrintRequest jsonObjectRequest = new CloudPrintRequest(0, apiUrl, null, printerListResponseListener, printerListErrorListener);
                // With caching off, each call goes to the network instead of reusing an earlier
                // printer list.
                jsonObjectRequest.setShouldCache(false);
                // The header goes into the map this request returns from getHeaders, so it has to
                // be added before the request is queued.
                Map<String, String> headers = jsonObjectRequest.getHeaders();
                headers.put("ApiKey", "YOUR_API_KEY");
                ManagerApp.getRequestQueue().add(jsonObjectRequest);
                return true;
            }
        }
        return false;
    }

    /**
     * Nothing is validated and the method always returns true; printer must be non-null because
     * its port and model are read. Width is scaled by 10 and truncated, so a pageWidth of 58 gives
     * 580 and 57.95 gives 579. Orientation, copies, scaling, alignment and paper size are fixed
     * values.
     */
    public final boolean submitPrintJob(String deviceId, String deviceKey, SdkCloudPrinter printer, PrinterCallback callback, float pageWidth, float pageHeight, String pageStyle) {
        HashMap hashMap = new HashMap();
        hashMap.put("deviceId", deviceId);
        hashMap.put("deviceKey", deviceKey);
        hashMap.put("devicePort", printer.getPort());
        hashMap.put("dmOrientation", Integer.valueOf(1));
        hashMap.put("dmCopies", Integer.valueOf(1));
        hashMap.put("jpAutoScale", Integer.valueOf(4));
        hashMap.put("htmlKernel", "wkhtml");
        hashMap.put("jpAutoAlign", "z1");
        hashMap.put("dmPaperSize", Integer.valueOf(0));
        hashMap.put("dmPaperWidth", Integer.valueOf((int) (pageWidth * ((float) 10))));
        // A null pageStyle takes the else branch, because "241".equals(null) is false.
        if ("241".equals(pageStyle)) {
            // The "241" style sends a real paper length, for example a pageHeight of 140 gives
            // 1400, and it falls back to its own default driver name when the printer has no
            // model.
            hashMap.put("dmPaperLength", Integer.valueOf((int) (10 * pageHeight)));
            CharSequence model = printer.getModel();
            String printerModel;
            if (model == null || model.length() == 0) {
                printerModel = "24针针打通用驱动 (超高压缩)";
            } else {
                printerModel = printer.getModel();
            }
            hashMap.put("printerModel", printerModel);
        } else {
            // Every other style sends a print quality of "-4" and a paper length of 0, and falls
            // back to a different default driver name.
            hashMap.put("dmPrintQuality", "-4");
            hashMap.put("dmPaperLength", Integer.valueOf(0));
            CharSequence model = printer.getModel();
            String printerModel;
            if (model == null || model.length() == 0) {
                printerModel = "ESC/POS通用驱动(203dpi)";
            } else {
                printerModel = printer.getModel();
            }
            hashMap.put("printerModel", printerModel);
        }
        Logger.printConcatenated("chlll printerModel == ", hashMap.get("printerModel"));
        Response.ErrorListener printJobErrorListener = new PrintJobErrorListener(callback);
        // The filled map is handed to the request as its fields, so any parameter has to be put
        // before this line.
        CloudPrintRequest jsonObjectRequest = new CloudPrintRequest("https://cloud.wisiyilink.com/api/print/job", hashMap, new PrintJobResponseListener(callback), printJobErrorListener);
        Logger.printConcatenated("chlll: dmPaperLength ===", hashMap.get("dmPaperLength"));
        // Attaches the file at this local path under the part name jobFile, so the print_job.html
        // saved there is the content that gets sent.
        jsonObjectRequest.setFileInfo("jobFile", "print_job.html", CompressConfig.LOCAL_CHROME_FILE_PATH + "print_job.html", "text/plain");
        jsonObjectRequest.setShouldCache(false);
        Map<String, String> headers = jsonObjectRequest.getHeaders();
        headers.put("ApiKey", "YOUR_API_KEY");
        ManagerApp.getRequestQueue().add(jsonObjectRequest);
        return true;
    }

    /**
     * Sends a POST (method 1) whose JSON body is {"query": query}. There is no validation and no
     * return value.
     */
    public final void enumPrinters(String query, PrinterCallback callback) {
        try {
            String apiUrl = "https://cloud.wisiyilink.com/api/print/printer_enum";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("query", query);
            Response.ErrorListener printerEnumErrorListener = new PrinterEnumErrorListener(callback);
            JsonStringRequest jsonStringRequest = new JsonStringRequest(1, apiUrl, jsonObject, new PrinterEnumResponseListener(callback), printerEnumErrorListener);
            jsonStringRequest.setShouldCache(false);
            Map<String, String> headers = jsonStringRequest.getHeaders();
            headers.put("ApiKey", "YOUR_API_KEY");
            ManagerApp.getRequestQueue().add(jsonStringRequest);
        } catch (JSONException e) {
            // JSONObject.put declares JSONException, and rethrow passes it on unchecked so the
            // method needs no throws clause.
            throw rethrow(e);
        }
    }

    /**
     * Nothing is validated: a null deviceId, deviceKey or taskId makes String.replace throw
     * NullPointerException before anything is queued.
     */
    public final void queryTaskResult(String deviceId, String deviceKey, int devicePort, String taskId, PrinterCallback callback) {
        Logger.printConcatenated("chlll", " 开始 queryWSYLTaskResult !");
        String apiUrl = "https://cloud.wisiyilink.com/api/print/job?deviceId={{deviceId}}&deviceKey={{deviceKey}}&devicePort={{devicePort}}&task_id={{task_id}}"
                .replace("{{deviceId}}", deviceId)
                .replace("{{deviceKey}}", deviceKey)
                .replace("{{devicePort}}", String.valueOf(devicePort))
                .replace("{{task_id}}", taskId);
        Response.ErrorListener taskResultErrorListener = new TaskResultErrorListener(callback);
        CloudPrintRequest jsonObjectRequest = new CloudPrintRequest(0, apiUrl, null, new TaskResultResponseListener(callback), taskResultErrorListener);
        jsonObjectRequest.setShouldCache(false);
        Map<String, String> headers = jsonObjectRequest.getHeaders();
        headers.put("ApiKey", "YOUR_API_KEY");
        ManagerApp.getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Only deviceId is checked; null or empty returns false and queues nothing.
     */
    public final boolean refreshDeviceInfo(String deviceId, PrinterCallback callback) {
        if (deviceId == null || deviceId.length() == 0) {
            return false;
        }
        String apiUrl = "https://cloud.wisiyilink.com/api/device/refresh_device_info?deviceId=" + deviceId;
        Response.ErrorListener deviceRefreshErrorListener = new DeviceRefreshErrorListener(callback);
        CloudPrintRequest jsonObjectRequest = new CloudPrintRequest(0, apiUrl, null, new DeviceRefreshResponseListener(callback), deviceRefreshErrorListener);
        jsonObjectRequest.setShouldCache(false);
        Map<String, String> headers = jsonObjectRequest.getHeaders();
        headers.put("ApiKey", "YOUR_API_KEY");
        ManagerApp.getRequestQueue().add(jsonObjectRequest);
        return true;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
