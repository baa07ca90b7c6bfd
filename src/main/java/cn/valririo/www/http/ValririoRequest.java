/*
 * Sends the params as a JSON POST body and completes a RequestFuture with the parsed reply or the
 * failure, so a worker thread can block on the call. Every reply that reaches parsing and does not
 * throw comes back as an ApiRespondData.
 */
package cn.valririo.www.http;

import app.json.JsonHelper;
import app.log.Logger;

import cn.valririo.www.http.vo.ApiRespondData;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.RequestFuture;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocking form of ApiRequest: the parsed reply (or the network error) goes to a RequestFuture the
 * caller waits on from a worker thread. The user's OAuth access token is sent as a Bearer
 * Authorization header.
 */
public class ValririoRequest<T> extends JsonRequest<ApiRespondData<T>> {

    private final Class<T> clazz;
    private final String requestJson;
    private final Map<String, String> headers = new HashMap<>();

    public ValririoRequest(String url, Map<String, ?> params, Class<T> clazz,
                           RequestFuture<ApiRespondData<T>> future, String accessToken) {
        // Null params are sent as the empty object "{}". Any other map is serialized by Gson.
        this(url, params == null ? "{}" : JsonHelper.getGson().toJson(params), clazz, future, accessToken);
    }

    private ValririoRequest(String url, String body, Class<T> clazz,
                            RequestFuture<ApiRespondData<T>> future, String accessToken) {
        // The future serves as both the success and the error listener, so a network failure also
        // ends the caller's wait.
        super(Method.POST, url, body, future, future);
        this.clazz = clazz;
        this.requestJson = body;
        // With no token, the request goes out without an Authorization header.
        if (accessToken != null) {
            headers.put("Authorization", "Bearer " + accessToken);
        }
        setShouldCache(false);
        setRetryPolicy(ApiRequest.defaultRetryPolicy());
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    protected Response<ApiRespondData<T>> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = ApiRequest.readBody(response.data);
            Logger.printChunked(json);
            ApiRespondData<T> data = ApiRequest.fromJson(json, clazz);
            // A body that yields no object still comes back as a reply, with status "error", so
            // isSuccess is false rather than the future failing.
            if (data == null) {
                data = new ApiRespondData<>();
                data.setStatus("error");
            }
            // The raw reply and the sent body are attached for logging and resending.
            data.setRaw(json);
            data.setRequestJsonStr(requestJson);
            return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException | RuntimeException e) {
            // A read or Gson failure becomes a ParseError, which the future reports to the waiting
            // thread.
            return Response.error(new ParseError(e));
        }
    }
}
