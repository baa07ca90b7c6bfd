package cn.valririo.www.http.request;

import cn.valririo.www.http.vo.ApiRespondData;

/**
 * Untyped listener of an ApiClient request: success gets the parsed reply, error gets the reply
 * whose status is not success or whose VolleyError is set. The typed form is app.net.ApiCallback.
 */
public interface ApiCallback {
    void success(ApiRespondData respondData);

    void error(ApiRespondData respondData);
}
