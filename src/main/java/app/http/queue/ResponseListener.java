/*
 * Receives a request's parsed ApiRespondData through either success or error.
 */
package app.http.queue;

import cn.valririo.www.http.vo.ApiRespondData;

public interface ResponseListener {
    void success(ApiRespondData respondData);

    void error(ApiRespondData respondData);
}
