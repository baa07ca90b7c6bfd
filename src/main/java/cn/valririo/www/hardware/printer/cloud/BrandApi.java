package cn.valririo.www.hardware.printer.cloud;

import android.graphics.Bitmap;
import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import app.log.Logger;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.SdkCloudPrinter;

/**
 * The open API of one cloud printer brand: sends text (receipt or label markup) or a bitmap to
 * the printer registered as SdkCloudPrinter (serverId = the printer's number, serverSecretKey =
 * its key) and hands the service's answer to a PrintCallback. Subclasses build the signed form
 * of their brand; the request goes out as an HTTP form POST through the app's Volley queue.
 */
public abstract class BrandApi {

    /** The brand's print endpoint. */
    protected abstract String getUrl();

    /** The signed form fields that print content on printer. */
    protected abstract Map<String, String> buildPrintParams(SdkCloudPrinter printer, String content);

    /** The brand's markup for an image inside printed content. */
    protected abstract String imageMarkup(String base64Png);

    /** Prints content (the brand's text markup). */
    public void print(SdkCloudPrinter printer, String content, PrintCallback callback) {
        post(buildPrintParams(printer, content), callback);
    }

    /** Same as print: label text in the brand's label markup. */
    public void sendText(SdkCloudPrinter printer, String content, PrintCallback callback) {
        print(printer, content, callback);
    }

    /** Prints a bitmap, sent as a PNG inside the brand's image markup. */
    public void sendBitmap(SdkCloudPrinter printer, Bitmap bitmap, PrintCallback callback) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        String base64 = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        print(printer, imageMarkup(base64), callback);
    }

    protected void post(final Map<String, String> params, final PrintCallback callback) {
        StringRequest request = new StringRequest(Request.Method.POST, getUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.printChunked("cloud print response: " + response);
                        if (callback != null) {
                            callback.onPrintResponse(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.printChunked("cloud print error: " + error);
                if (callback != null) {
                    callback.onErrorResponse(error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        ManagerApp.getRequestQueue().add(request);
    }
}
