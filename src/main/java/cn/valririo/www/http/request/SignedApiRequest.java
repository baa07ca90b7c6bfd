/*
 * Sends an ApiRequest signed by a data-signature header. One constructor takes this package's
 * ApiCallback and the other takes a ResponseListener. Both reach ApiRequest through adapt, which
 * stamps the tag on each reply before passing it on.
 */
package cn.valririo.www.http.request;

import app.http.queue.ResponseListener;

import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.vo.ApiRespondData;

import java.util.Collections;
import java.util.Map;

/**
 * ApiRequest whose body carries a signature (data-signature header) and whose reply goes to a
 * listener. The tag, when given, is set on the reply.
 */
public class SignedApiRequest<T> extends ApiRequest<T> {

    public SignedApiRequest(String url, Map<String, ?> params, Class<T> clazz, String tag, String signature,
                            final ApiCallback listener) {
        // The ApiCallback is wrapped in a ResponseListener that forwards both outcomes. A null
        // listener stays null, so adapt simply drops the replies.
        super(url, params, clazz, tag, SignedApiRequest.<T>adapt(tag, listener == null ? null : new ResponseListener() {
            @Override
            public void success(ApiRespondData respondData) {
                listener.success(respondData);
            }

            @Override
            public void error(ApiRespondData respondData) {
                listener.error(respondData);
            }
        }));
        // The signature is added after super, because the header map belongs to the built request.
        sign(signature);
    }

    public SignedApiRequest(String url, Map<String, ?> params, Class<T> clazz, String tag, String signature,
                            ResponseListener listener) {
        super(url, params, clazz, tag, SignedApiRequest.<T>adapt(tag, listener));
        sign(signature);
    }

    private void sign(String signature) {
        // A null signature leaves the request unsigned rather than failing.
        if (signature != null) {
            addHeaders(Collections.singletonMap("data-signature", signature));
        }
    }

    static <T> app.net.ApiCallback<T> adapt(final String tag, final ResponseListener listener) {
        return new app.net.ApiCallback<T>() {
            @Override
            public void success(ApiRespondData<T> respondData) {
                // The tag is set before the listener check, so even a dropped reply carries it.
                respondData.setTag(tag);
                if (listener != null) {
                    listener.success(respondData);
                }
            }

            @Override
            public void error(ApiRespondData<T> respondData) {
                respondData.setTag(tag);
                if (listener != null) {
                    listener.error(respondData);
                }
            }
        };
    }
}
