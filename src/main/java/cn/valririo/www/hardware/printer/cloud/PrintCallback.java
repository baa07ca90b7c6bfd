package cn.valririo.www.hardware.printer.cloud;

import com.android.volley.VolleyError;

/**
 * The answer of a cloud printer's service to one print request: the raw response text (its JSON
 * says whether the printer took the job), or the transport error.
 */
public interface PrintCallback {

    void onPrintResponse(String response);

    void onErrorResponse(VolleyError error);
}
