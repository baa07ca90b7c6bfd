package app.http.queue;

import app.json.JsonHelper;
import app.log.Logger;

import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.vo.ApiRespondData;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The request behind the RequestHelper post methods: POST of the params map as JSON; the reply is
 * parsed into ApiRespondData with its data node read as clazz (generic Gson values when clazz is
 * null). The caller's "what" comes back as the reply's requestType so one listener can tell its
 * requests apart. A successful reply goes to success, anything else (including a network failure,
 * carried as an "error" reply with the VolleyError) to error. A key, when given, is the signature of
 * the body, sent in the data-signature header.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ValririoRequest extends JsonRequest<ApiRespondData> {

    private final Class clazz;
    private final Integer what;
    private final String requestJson;
    private final Map<String, String> headers = new HashMap<>();

    public ValririoRequest(String url, Map<String, Object> params, Class clazz, Integer what,
                           ResponseListener responseListener) {
        this(url, params, clazz, what, null, responseListener);
    }

    public ValririoRequest(String url, Map<String, Object> params, Class clazz, Integer what, String key,
                           ResponseListener responseListener) {
        this(url, params == null ? "{}" : JsonHelper.getGson().toJson(params), clazz, what, key, responseListener);
    }

    private ValririoRequest(String url, final String body, Class clazz, final Integer what, String key,
                            final ResponseListener responseListener) {
        super(Method.POST, url, body, new Response.Listener<ApiRespondData>() {
            @Override
            public void onResponse(ApiRespondData response) {
                if (responseListener == null) {
                    return;
                }
                if (response.isSuccess()) {
                    responseListener.success(response);
                } else {
                    responseListener.error(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.printChunked("ValririoRequest error = " + error + ", what = " + what);
                ApiRespondData data = new ApiRespondData();
                data.setStatus("error");
                data.setVolleyError(error);
                data.setRequestType(what);
                data.setRequestJsonStr(body);
                if (responseListener != null) {
                    responseListener.error(data);
                }
            }
        });
        this.clazz = clazz;
        this.what = what;
        this.requestJson = body;
        if (key != null) {
            headers.put("data-signature", key);
        }
        setShouldCache(false);
        setRetryPolicy(ApiRequest.defaultRetryPolicy());
    }

    public void addHeaders(Map<String, String> extra) {
        headers.putAll(extra);
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    protected Response<ApiRespondData> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = ApiRequest.readBody(response.data);
            Logger.printChunked(json);
            ApiRespondData data = ApiRequest.fromJson(json, clazz);
            if (data == null) {
                data = new ApiRespondData();
                data.setStatus("error");
            }
            data.setRaw(json);
            data.setRawJson(json);
            data.setRequestType(what);
            data.setRequestJsonStr(requestJson);
            return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException | RuntimeException e) {
            return Response.error(new ParseError(e));
        }
    }
}
