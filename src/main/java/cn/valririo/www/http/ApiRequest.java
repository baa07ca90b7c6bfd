/*
 * Builds one Volley POST whose reply always comes back as a tagged ApiRespondData. The public
 * constructors all lead into the last private one, which serializes params into the body, connects
 * Volley's success and error listeners to deliver, and sets the headers, caching, retry policy and
 * queue tag. On Volley's network thread, parseNetworkResponse unpacks the bytes with readBody and
 * parses them through fromJson. Volley then passes the result or the error to deliverResponse or
 * deliverError, where a listener set later through setResponseListener or setErrorListener comes
 * before the callback or bus. The static factories build DefaultRetryPolicy instances with fixed
 * timeouts and retry counts.
 */
package cn.valririo.www.http;

import app.json.JsonHelper;
import app.log.Logger;
import app.net.ApiCallback;

import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.BusProvider;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * POST of a JSON body (the params map) to the cloud API; the reply is parsed into
 * ApiRespondData&lt;T&gt; with its data node read as clazz (kept as generic Gson values when clazz is
 * null; the reply text is always kept in raw). The reply, or on a network failure an "error" reply
 * carrying the VolleyError, is tagged with the request tag and posted on the bus (subscribers of
 * ApiRespondData pick theirs by tag), or handed to the callback when one was given. A signature of
 * the body, when given, is sent in the data-signature header.
 */
public class ApiRequest<T> extends JsonRequest<ApiRespondData<T>> {

    /**
     * Reply bytes are always decoded as UTF-8, whatever charset the response headers name.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * The type the data node is read as; when it is null, fromJson falls back to Object.class.
     */
    private final Class<T> clazz;
    private final String tag;
    /**
     * The exact body sent, copied onto each reply built here so a handler can see what was asked.
     */
    private final String requestJson;
    private final ApiCallback<T> callback;
    /**
     * Live map returned by getHeaders: the signature goes in at construction, and addHeaders can
     * add to it or overwrite it later.
     */
    private final Map<String, String> headers = new HashMap<>();

    public ApiRequest(String url, Map<String, ?> params, Class<T> clazz, String tag) {
        // The cast picks the signature overload; a bare null would match both five-argument
        // constructors and not compile.
        this(url, params, clazz, tag, (String) null);
    }

    public ApiRequest(String url, Map<String, ?> params, Class<T> clazz, String tag, String signature) {
        this(url, params, clazz, tag, signature, null);
    }

    public ApiRequest(String url, Map<String, ?> params, Class<T> clazz, String tag, ApiCallback<T> callback) {
        this(url, params, clazz, tag, null, callback);
    }

    private ApiRequest(String url, Map<String, ?> params, Class<T> clazz, final String tag, String signature,
                       final ApiCallback<T> callback) {
        this(url, toJson(params), clazz, tag, signature, callback, new Holder<T>());
    }

    private ApiRequest(String url, final String body, Class<T> clazz, final String tag, String signature,
                       final ApiCallback<T> callback, final Holder<T> holder) {
        // Listeners passed to super() cannot touch fields, so they capture only constructor
        // arguments (tag, body, callback).
        super(Method.POST, url, body, new Response.Listener<ApiRespondData<T>>() {
            @Override
            public void onResponse(ApiRespondData<T> response) {
                // Reached only when no responseListener is set, because deliverResponse calls
                // super only in that case.
                deliver(response, callback);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport failure, or a ParseError from parseNetworkResponse, still reaches
                // the caller as an ApiRespondData with status "error" that carries the
                // VolleyError.
                Logger.printChunked("ApiRequest error = " + error + ", tag = " + tag);
                ApiRespondData<T> data = new ApiRespondData<>();
                data.setStatus("error");
                data.setVolleyError(error);
                // Tag and body are set by hand because there is no parsed reply to carry them.
                data.setTag(tag);
                data.setRequestJsonStr(body);
                deliver(data, callback);
            }
        });
        this.clazz = clazz;
        this.tag = tag;
        this.requestJson = body;
        this.callback = callback;
        // A null signature leaves the header out entirely instead of sending an empty value.
        if (signature != null) {
            headers.put("data-signature", signature);
        }
        // Replies are never stored in Volley's cache, so each request goes to the server.
        setShouldCache(false);
        // Each request gets a fresh policy, because DefaultRetryPolicy keeps its own retry count
        // and current timeout.
        setRetryPolicy(defaultRetryPolicy());
        // Setting the same tag on the Volley request lets RequestQueue.cancelAll(tag) drop it.
        setTag(tag);
    }

    /** Only there to chain the constructors. */
    private static final class Holder<T> {
    }

    private static String toJson(Map<String, ?> params) {
        return params == null ? "{}" : JsonHelper.getGson().toJson(params);
    }

    private static <T> void deliver(ApiRespondData<T> data, ApiCallback<T> callback) {
        // With a callback, success and failure are split on isSuccess; without one, the bus gets
        // both and subscribers must check the status themselves.
        if (callback != null) {
            if (data.isSuccess()) {
                callback.success(data);
            } else {
                callback.error(data);
            }
        } else {
            BusProvider.getInstance().post(data);
        }
    }

    public String getRequestTag() {
        return tag;
    }

    public String getRequestJson() {
        return requestJson;
    }

    /**
     * Merged into the live header map, so a key given here replaces one set earlier,
     * data-signature included.
     */
    public void addHeaders(Map<String, String> extra) {
        headers.putAll(extra);
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    private volatile Response.Listener<ApiRespondData<T>> responseListener;
    private volatile Response.ErrorListener errorListener;

    /**
     * Takes the parsed reply (success or not) instead of the callback / bus; may be set after the
     * request was queued, since delivery happens later on the main thread.
     */
    public ApiRequest<T> setResponseListener(Response.Listener<ApiRespondData<T>> listener) {
        this.responseListener = listener;
        return this;
    }

    /** Takes a transport error instead of the "error" reply to the callback / bus. */
    public ApiRequest<T> setErrorListener(Response.ErrorListener listener) {
        this.errorListener = listener;
        return this;
    }

    @Override
    protected void deliverResponse(ApiRespondData<T> response) {
        // Read once into a local so a listener set at the same time cannot change between the null
        // check and the call.
        Response.Listener<ApiRespondData<T>> l = responseListener;
        if (l != null) {
            l.onResponse(response);
        } else {
            // Falls through to the constructor's listener, and from there to the callback or bus.
            super.deliverResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        Response.ErrorListener l = errorListener;
        if (l != null) {
            l.onErrorResponse(error);
        } else {
            // Default path: the constructor's error listener wraps the error into an "error"
            // reply.
            super.deliverError(error);
        }
    }

    /** The reply text; gzip bodies (magic 1f 8b) are unpacked. */
    public static String readBody(byte[] data) throws IOException {
        // No body gives an empty string, which Gson parses to null, so parseNetworkResponse ends
        // up with a bare "error" reply.
        if (data == null) {
            return "";
        }
        // Checks the gzip magic bytes instead of relying on Content-Encoding; the mask turns
        // signed bytes into 0..255, so (byte) 0x8b, which is -117, compares equal to 0x8b.
        if (data.length > 1 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b) {
            InputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                // read returns -1 at the end of the stream and never 0 with a non-empty buffer, so
                // the loop stops only at the end.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                return new String(out.toByteArray(), UTF8);
            } finally {
                // Closed in finally so the inflater is released even when a corrupt stream makes
                // read throw.
                in.close();
            }
        }
        return new String(data, UTF8);
    }

    /** ApiRespondData&lt;clazz&gt; as a Gson type. */
    static Type respondType(final Type clazz) {
        // A hand-built ParameterizedType, so Gson reads the generic data field as clazz; a plain
        // Class would lose T through erasure.
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return new Type[]{clazz};
            }

            @Override
            public Type getRawType() {
                return ApiRespondData.class;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }

    public static <T> ApiRespondData<T> fromJson(String json, Class<T> clazz) {
        Gson gson = JsonHelper.getGson();
        // A null clazz becomes Object.class, so data is read as Gson's maps, lists and doubles.
        return gson.fromJson(json, respondType(clazz != null ? clazz : Object.class));
    }

    @Override
    protected Response<ApiRespondData<T>> parseNetworkResponse(NetworkResponse response) {
        try {
            // Runs on Volley's network thread, so decompression and parsing stay off the delivery
            // thread.
            String json = readBody(response.data);
            Logger.printChunked(json);
            ApiRespondData<T> data = fromJson(json, clazz);
            // Covers an empty body or a literal null body: the reply is still tagged below instead
            // of failing.
            if (data == null) {
                data = new ApiRespondData<>();
                data.setStatus("error");
            }
            // raw and rawJson both hold the full reply text, so it stays available beside the
            // typed model.
            data.setRaw(json);
            data.setRawJson(json);
            data.setTag(tag);
            data.setRequestJsonStr(requestJson);
            return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException | RuntimeException e) {
            return Response.error(new ParseError(e));
        }
    }

    // ---- retry policies: timeout in ms, retries after the first try, backoff 1

    private static DefaultRetryPolicy policy(int timeoutMs, int retries) {
        // In Volley's DefaultRetryPolicy, each retry adds timeout times backoff to the timeout, so
        // a backoff of 1 doubles it: policy(15000, 2) waits 15 s, then 30 s, then 60 s, for at
        // most three tries.
        return new DefaultRetryPolicy(timeoutMs, retries, 1f);
    }

    /** Shared instances; DefaultRetryPolicy counts retries, so give each request its own if it matters. */
    public static final DefaultRetryPolicy DEFAULT_POLICY = policy(15000, 0);
    public static final DefaultRetryPolicy ONLINE_PAY_POLICY = policy(30000, 0);
    public static final DefaultRetryPolicy ONLINE_PAY_POLICY_VERY_QUICK = policy(5000, 0);

    public static DefaultRetryPolicy defaultRetryPolicy() {
        // Returns a new instance on every call, unlike DEFAULT_POLICY, but with the same single 15
        // s try; the constructor uses this one.
        return policy(15000, 0);
    }

    /**
     * These alias names all return defaultRetryPolicy(), so they behave alike, and changing the
     * default changes every one of them.
     */
    public static DefaultRetryPolicy getDefaultRetryPolicy() {
        return defaultRetryPolicy();
    }

    public static DefaultRetryPolicy retryPolicyDefault() {
        return defaultRetryPolicy();
    }

    public static DefaultRetryPolicy retryPolicy() {
        return defaultRetryPolicy();
    }

    public static DefaultRetryPolicy createRetryPolicy() {
        return defaultRetryPolicy();
    }

    public static DefaultRetryPolicy buildRetryPolicy() {
        return defaultRetryPolicy();
    }

    public static DefaultRetryPolicy extendedRetryPolicy() {
        // A single 60 s try.
        return policy(60000, 0);
    }

    public static DefaultRetryPolicy retryPolicyLong() {
        return policy(60000, 0);
    }

    public static DefaultRetryPolicy retryPolicy60sTwice() {
        // Up to three tries of 60, 120 and 240 s, as the timeout doubles.
        return policy(60000, 2);
    }

    public static DefaultRetryPolicy retryPolicy90sNone() {
        return policy(90000, 0);
    }

    public static DefaultRetryPolicy retryPolicy30sNone() {
        return policy(30000, 0);
    }

    public static DefaultRetryPolicy retryPolicy30s2() {
        // Three tries of 30, 60 and 120 s.
        return policy(30000, 2);
    }

    public static DefaultRetryPolicy retryPolicy30s5() {
        return policy(30000, 5);
    }

    public static DefaultRetryPolicy retryPolicy15s2() {
        return policy(15000, 2);
    }

    public static DefaultRetryPolicy retryPolicy15s3() {
        return policy(15000, 3);
    }

    public static DefaultRetryPolicy retryPolicy10sNone() {
        return policy(10000, 0);
    }

    public static DefaultRetryPolicy retryPolicy10s5() {
        return policy(10000, 5);
    }

    public static DefaultRetryPolicy retryPolicy10s17() {
        return policy(10000, 17);
    }

    /** Keeps retrying (used while waiting for a customer to pay). */
    public static DefaultRetryPolicy retryPolicy10sInfinite() {
        return policy(10000, Integer.MAX_VALUE);
    }

    public static DefaultRetryPolicy retryPolicy5sNone() {
        // A single 5 s try.
        return policy(5000, 0);
    }

    public static DefaultRetryPolicy retryPolicy5s2() {
        return policy(5000, 2);
    }

    public static DefaultRetryPolicy retryPolicy5s23() {
        return policy(5000, 23);
    }

    /**
     * These pay and QR-code names all build the same single 30 s try as ONLINE_PAY_POLICY, but as
     * a new instance on each call.
     */
    public static DefaultRetryPolicy getOnlinePayRetryPolicy() {
        return policy(30000, 0);
    }

    public static DefaultRetryPolicy onlinePayRetryPolicy() {
        return policy(30000, 0);
    }

    public static DefaultRetryPolicy getPayPolicy() {
        return policy(30000, 0);
    }

    public static DefaultRetryPolicy payRetryPolicy() {
        return policy(30000, 0);
    }

    public static DefaultRetryPolicy getQrCodePolicy() {
        return policy(30000, 0);
    }

    public static DefaultRetryPolicy getScanPayRetryPolicy() {
        // A single 60 s try, twice the other pay timeouts.
        return policy(60000, 0);
    }

    public static DefaultRetryPolicy payCallbackRetryPolicy() {
        // Four tries of 10, 20, 40 and 80 s.
        return policy(10000, 3);
    }

    public static DefaultRetryPolicy cancelRetryPolicy() {
        // Same as unifiedCancelRetryPolicy: three tries of 10, 20 and 40 s.
        return policy(10000, 2);
    }

    public static DefaultRetryPolicy unifiedCancelRetryPolicy() {
        return policy(10000, 2);
    }
}
