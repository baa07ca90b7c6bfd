/*
 * Keeps one shared Volley RequestQueue in a static field and posts ValririoRequest objects onto
 * it. Each post method creates the queue if needed and builds the request. It tags the request
 * with the caller's Context when one is given, applies any optional headers, retry policy or key,
 * and adds it to the queue. cancelRequests drops requests carrying a given Context tag. stopQueue
 * tears the queue down so the next post builds a new one.
 */
package app.http.queue;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import cn.valririo.www.app.ManagerApp;

import java.util.HashMap;
import java.util.Map;

public class RequestHelper {
    /**
     * Shared by every method here; null until first use and again after stopQueue.
     */
    public static RequestQueue requestQueue;

    public static void cancelRequests(Context context) {
        if (requestQueue != null) {
            // Volley matches by tag, so only requests posted with this same Context are cancelled;
            // requests posted with a null context carry no tag and stay queued.
            requestQueue.cancelAll(context);
        }
    }

    public static void stopQueue() {
        if (requestQueue != null) {
            // Cancels every request regardless of tag before stopping, then clears the field so
            // initQueue or getRequestQueue create a fresh queue.
            requestQueue.cancelAll(request -> true);
            requestQueue.stop();
            requestQueue = null;
        }
    }

    public static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }

        return requestQueue;
    }

    public static void initQueue(Context context) {
        if (requestQueue == null) {
            // Falls back to the application instance when no Context is given, unlike
            // getRequestQueue, which passes its argument on unchanged.
            requestQueue = Volley.newRequestQueue(context != null ? context : ManagerApp.getInstance());
        }
    }

    public static void postRequest(String url, Context context, Map<String, Object> params,
                                   Class clazz, Integer what, ResponseListener responseListener) {
        initQueue(context);
        ValririoRequest request = new ValririoRequest(url, params, clazz, what, responseListener);
        if (context != null) {
            // Tagging with the Context is what lets cancelRequests find this request later.
            request.setTag(context);
        }
        requestQueue.add(request);
    }

    public static void postRequestWithRetry(String url, Context context, Map<String, Object> params,
                                            Class clazz, Integer what, ResponseListener responseListener, DefaultRetryPolicy retryPolicy) {
        initQueue(context);
        ValririoRequest request = new ValririoRequest(url, params, clazz, what, responseListener);
        if (context != null) {
            request.setTag(context);
        }
        // Without a policy the request keeps its default retry policy.
        if (retryPolicy != null) {
            request.setRetryPolicy(retryPolicy);
        }
        requestQueue.add(request);
    }

    public static void postRequestWithKey(String url, Context context, Map<String, Object> params,
                                          Class clazz, Integer what, String key, ResponseListener responseListener) {
        initQueue(context);
        ValririoRequest request = new ValririoRequest(url, params, clazz, what, key, responseListener);
        if (context != null) {
            request.setTag(context);
        }

        requestQueue.add(request);
    }

    public static void postRequestWithHeaders(String url, HashMap<String, String> headers,
                                              Context context, Map<String, Object> params, Class clazz,
                                              Integer what, DefaultRetryPolicy retryPolicy, ResponseListener responseListener) {
        initQueue(context);
        ValririoRequest request = new ValririoRequest(url, params, clazz, what, responseListener);
        if (context != null) {
            request.setTag(context);
        }

        if (headers != null) {
            request.addHeaders(headers);
        }

        if (retryPolicy != null) {
            request.setRetryPolicy(retryPolicy);
        }

        requestQueue.add(request);
    }
}
