package cn.valririo.www.http.request;

import android.content.Context;

import app.net.OauthLoginHelper;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.vo.ApiRespondData;

import com.android.volley.RetryPolicy;

import java.util.Map;

/**
 * Callback form of ApiRequest: the reply comes back to the given ApiCallback instead of the bus.
 * Requests are queued with the caller (Context or other owner) as their Volley tag, so
 * cancelRequests(owner) drops the ones still pending when a screen closes. tag is copied to the
 * reply (ApiRespondData.getTag) as text.
 */
public final class ApiClient {

    private ApiClient() {
    }

    public static void request(String url, Context context, Map<String, ?> params, Class<?> clazz, Object tag,
                               ApiCallback callback) {
        request(url, null, context, params, clazz, tag, null, callback);
    }

    public static void request(String url, Context context, Map<String, ?> params, Class<?> clazz, Object tag,
                               String signature, ApiCallback callback) {
        request(url, signature, context, params, clazz, tag, null, callback);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void request(String url, String signature, Object owner, Map<String, ?> params, Class<?> clazz,
                               Object tag, RetryPolicy retryPolicy, final ApiCallback callback) {
        final String tagText = tag == null ? null : String.valueOf(tag);
        app.net.ApiCallback<Object> adapter = new app.net.ApiCallback<Object>() {
            @Override
            public void success(ApiRespondData<Object> respondData) {
                respondData.setTag(tagText);
                if (callback != null) {
                    callback.success(respondData);
                }
            }

            @Override
            public void error(ApiRespondData<Object> respondData) {
                respondData.setTag(tagText);
                if (callback != null) {
                    callback.error(respondData);
                }
            }
        };
        ApiRequest request = signature == null
                ? new ApiRequest(url, params, clazz, tagText, adapter)
                : new SignedRequest(url, params, clazz, tagText, signature, adapter);
        if (retryPolicy != null) {
            request.setRetryPolicy(retryPolicy);
        }
        if (owner != null) {
            request.setTag(owner);
        }
        ManagerApp.getRequestQueue().add(request);
    }

    public static void sendRequest(String url, Context context, Map<String, ?> params, Class<?> clazz, Object tag,
                                   ApiCallback callback) {
        request(url, null, context, params, clazz, tag, null, callback);
    }

    public static void post(String url, Context context, Map<String, ?> params, Class<?> clazz, Object tag,
                            ApiCallback callback) {
        request(url, null, context, params, clazz, tag, null, callback);
    }

    /** owner is any object the request can later be cancelled by. */
    public static void execute(String url, Object owner, Map<String, ?> params, Class<?> clazz, Object tag,
                               ApiCallback callback) {
        request(url, null, owner, params, clazz, tag, null, callback);
    }

    public static void cancelRequests(Object owner) {
        if (owner != null) {
            ManagerApp.getRequestQueue().cancelAll(owner);
        }
    }

    /** Drops what the owner still has pending, so only the requests sent after this answer. */
    public static void prepare(Object owner) {
        cancelRequests(owner);
    }

    /** Asks for an OAuth token of the logged-in cashier; the reply is posted on the bus with tag. */
    public static void requestOauthToken(String tag) {
        OauthLoginHelper.requestOauthLogin(tag);
    }

    public static String buildOauthUrl(String token, String transferUrl) {
        return OauthLoginHelper.buildOauthLoginUrl(token, transferUrl);
    }

    /** ApiRequest with a data-signature header and a callback. */
    private static final class SignedRequest<T> extends ApiRequest<T> {
        SignedRequest(String url, Map<String, ?> params, Class<T> clazz, String tag, String signature,
                      app.net.ApiCallback<T> callback) {
            super(url, params, clazz, tag, callback);
            addHeaders(java.util.Collections.singletonMap("data-signature", signature));
        }
    }
}
