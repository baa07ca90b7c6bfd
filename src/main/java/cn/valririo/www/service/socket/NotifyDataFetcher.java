/*
 * Fetches notification details for one batch of message ids through a Volley request and waits for
 * the answer on the calling thread. It returns null when the wait is interrupted or the request
 * fails.
 */
package cn.valririo.www.service.socket;

import cn.valririo.www.app.RamState;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.vo.notification.NotifyData;

import cn.valririo.www.http.ValririoRequest;
import cn.valririo.www.http.ApiUrls;

import com.android.volley.toolbox.RequestFuture;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class NotifyDataFetcher {
  public static ApiRespondData<Object> queryNotifyData(long userId, int messageType, List<String> messageIds) {
    String url = ApiUrls.StoreApiUrl + "PushNotification/v1/Notify/QueryNotifyData";

    // Copies the shared cached parameters into a new map, so the per-call keys added below never
    // reach the shared map.
    Map<String, Object> params = new HashMap(ApiUrls.CachedValues);
    params.put("userId", userId);
    params.put("messageType", messageType);
    params.put("messageIds", messageIds);

    // The response is parsed as a NotifyData array, which the dispatcher later casts its result
    // back to.
    Class<?> clz = NotifyData[].class;
    RequestFuture<ApiRespondData<Object>> future = RequestFuture.newFuture();
    ValririoRequest<Object> request = new ValririoRequest(url, params, clz, future, RamState.account.getValririoTocken().getAccessToken());
    ManagerApp.getRequestQueue().add(request);

    try {
      // Blocks until the request queue delivers the response. The dispatcher's worker thread is
      // the caller.
      return (ApiRespondData) future.get();
    } catch (InterruptedException e) {
      e.printStackTrace();
    } catch (ExecutionException e) {
      e.printStackTrace();
    }

    // The dispatcher counts a null result as a failed attempt and retries.
    return null;
  }
}
