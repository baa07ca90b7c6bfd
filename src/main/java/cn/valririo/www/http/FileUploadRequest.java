/*
 * Adapts the upload base class, which takes a ResponseListener, to the three ways callers want the
 * reply: posted on the bus, given to a ResponseListener, or given to an ApiCallback. Each
 * constructor wraps its target in an anonymous ResponseListener before calling super and turns a
 * null params map into an empty one.
 */
package cn.valririo.www.http;

import app.http.queue.ResponseListener;

import cn.valririo.www.http.faceDetect.ApiRequestValririoFace;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.BusProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Multipart upload of one file (set with setFileInfo) plus the params as form fields, parsed like
 * ApiRequest. The reply goes to the listener, or, when a tag is given instead, is posted on the
 * bus with that tag. A signature, when given, is sent in the data-signature header.
 */
public class FileUploadRequest<T> extends ApiRequestValririoFace<T> {

    public FileUploadRequest(String url, Map<String, ?> params, Class<T> clazz, String tag, String signature) {
        // With this constructor the reply always goes to the bus, carrying the given tag even when
        // that tag is null.
        super(url, asObjectMap(params), clazz, busListener(tag));
        // The header is added after super(), through addHeaders; a null signature adds no header.
        if (signature != null) {
            HashMap<String, String> h = new HashMap<>(1);
            h.put("data-signature", signature);
            addHeaders(h);
        }
    }

    public FileUploadRequest(String url, Map<String, ?> params, Class<T> clazz, String tag, ResponseListener listener) {
        super(url, asObjectMap(params), clazz, tagged(tag, listener));
    }

    public FileUploadRequest(String url, Map<String, ?> params, Class<T> clazz, ResponseListener listener) {
        // No tag: the listener sees the reply with whatever tag the base request gave it.
        super(url, asObjectMap(params), clazz, tagged(null, listener));
    }

    public FileUploadRequest(String url, Map<String, ?> params, Class<T> clazz, final ApiCallback listener) {
        // Passes both outcomes unchanged to the ApiCallback, without setting a tag.
        super(url, asObjectMap(params), clazz, new ResponseListener() {
            @Override
            public void success(ApiRespondData respondData) {
                listener.success(respondData);
            }

            @Override
            public void error(ApiRespondData respondData) {
                listener.error(respondData);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asObjectMap(Map<String, ?> params) {
        // A cast, not a copy: the caller's own map becomes the form fields, and null gives a new
        // empty map.
        return params == null ? new HashMap<String, Object>() : (Map<String, Object>) params;
    }

    private static ResponseListener busListener(final String tag) {
        return new ResponseListener() {
            @Override
            public void success(ApiRespondData respondData) {
                // Tagged before posting, so bus subscribers, which get successes and failures
                // alike, can pick out their own.
                respondData.setTag(tag);
                BusProvider.getInstance().post(respondData);
            }

            @Override
            public void error(ApiRespondData respondData) {
                respondData.setTag(tag);
                BusProvider.getInstance().post(respondData);
            }
        };
    }

    private static ResponseListener tagged(final String tag, final ResponseListener listener) {
        return new ResponseListener() {
            @Override
            public void success(ApiRespondData respondData) {
                // A null tag keeps the reply's existing tag instead of clearing it.
                if (tag != null) {
                    respondData.setTag(tag);
                }
                listener.success(respondData);
            }

            @Override
            public void error(ApiRespondData respondData) {
                if (tag != null) {
                    respondData.setTag(tag);
                }
                listener.error(respondData);
            }
        };
    }
}
