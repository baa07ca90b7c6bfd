/*
 * Generic success/error callback, typed by the payload inside ApiRespondData.
 */
package app.net;

import cn.valririo.www.http.vo.ApiRespondData;

public interface ApiCallback<T> {
    void success(ApiRespondData<T> respondData);
    void error(ApiRespondData<T> respondData);
}
