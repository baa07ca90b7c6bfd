/*
 * Builds and enqueues three server requests about purchase prices and stock flow records. Each
 * starts from a copy of the shared cached parameters and is added to the app request queue.
 * Results arrive through the given callback or under the given tag, never as a return value.
 */
package app.customer;

import app.net.ApiCallback;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrls;
import app.util.CryptoUtil;
import app.json.JsonHelper;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.ProductFlowOutPrice;
import cn.valririo.www.vo.SdkStockFlowDetail;

import java.util.HashMap;
import java.util.Map;

public class StockFlowApi {
    /**
     * All product uids go in one array. The request uses the 5-second policy without retries, and
     * the parsed ProductFlowOutPrice array is delivered to apiCallback.
     */
    public static void queryBuyPrice(Long[] uids, ApiCallback<ProductFlowOutPrice[]> apiCallback) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/product/queryBuyPrice");

        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("productUids", uids);
        ApiRequest<ProductFlowOutPrice[]> request = new ApiRequest<>(url, params, ProductFlowOutPrice[].class, "queryBuyPrice", apiCallback);
        request.setRetryPolicy(ApiRequest.retryPolicy5sNone());

        ManagerApp.getRequestQueue().add(request);
    }

    public static void queryStockFlowHistory(String tag) {
        String url = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "PushNotification/v1/Notify/QueryHistoryStockflow");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("pageSize", 100);
        params.put("startIndex", 0);

        // The parameters are serialized to JSON with the shared Gson instance and encrypted using
        // the logged-in account's password as key. The encrypted text is passed to the request
        // along with the plain map. Only 100 records starting at index 0 are asked for.
        String encrypted = CryptoUtil.encrypt(JsonHelper.getGson().toJson(params), RamState.account.getPassword());
        ApiRequest request = new ApiRequest(url, params, null, tag, encrypted);
        request.setRetryPolicy(ApiRequest.retryPolicy5sNone());
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * The offset, page size and both time bounds are sent exactly as given. No retry policy is set
     * here, so the ApiRequest default applies.
     */
    public static void queryStockFlowPages(int startOfSet, int defaultPageSize, String startTime, String excludeEndTime, String tag) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/stockFlow/queryStockFlowPages");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("startOfSet", startOfSet);
        params.put("defaultPageSize", defaultPageSize);
        params.put("startTime", startTime);
        params.put("excludeEndTime", excludeEndTime);

        ApiRequest request = new ApiRequest(url, params, SdkStockFlowDetail[].class, tag);
        ManagerApp.getRequestQueue().add(request);
    }
}
