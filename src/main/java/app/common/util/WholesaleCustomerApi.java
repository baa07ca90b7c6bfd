/*
 * Sends wholesale-customer requests: delete, save, list pages, details, debt history, order
 * details and refunds. Every method follows the same steps. It copies ApiUrls.CachedValues into a
 * new map, adds its own fields and serializes the map to JSON with Gson. It then encrypts that
 * JSON with the logged-in account's password and queues an ApiRequest with a 60-second, two-retry
 * policy. The request carries the URL, the map, the expected response class and requestTag.
 * Nothing is returned; results are handled by ApiRequest. RamState.account has to be set before
 * any call.
 */
package app.common.util;

import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrls;
import app.util.CryptoUtil;
import app.json.JsonHelper;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.WholesaleCustomer;
import cn.valririo.www.vo.WholesaleCustomerDetailInfo;
import cn.valririo.www.vo.WholesaleCustomerPagesResult;
import cn.valririo.www.vo.WholesaleCustomerReceiptDetail;
import cn.valririo.www.vo.WholesaleDebtDetailInfo;
import cn.valririo.www.vo.WholesaleReturnOrder;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.List;

public final class WholesaleCustomerApi {
    public static final WholesaleCustomerApi instance;

    static {
        instance = new WholesaleCustomerApi();
    }

    private WholesaleCustomerApi() {
    }

    /**
     * The response class is null here, so no typed result is requested for a delete.
     */
    public final void deleteCustomer(long customerUid, String requestTag) {
        String apiUrl = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/CustomerZdwlApi/logicDeleteCustomer");
        // Copying into a new HashMap keeps the shared ApiUrls.CachedValues map unchanged while
        // fields are added.
        HashMap params = new HashMap(ApiUrls.CachedValues);
        params.put("customerUid", Long.valueOf(customerUid));
        // Serialization has to come after every put, because fields added later would be in params
        // but missing from the encrypted text.
        String json = JsonHelper.getGson().toJson(params);
        // The account password is the encryption key, so a null RamState.account fails here with
        // NullPointerException.
        String encrypted = CryptoUtil.encrypt(json, RamState.account.getPassword());
        Request apiRequest = new ApiRequest(apiUrl, params, null, requestTag, encrypted);
        apiRequest.setRetryPolicy(ApiRequest.retryPolicy60sTwice());
        ManagerApp.getRequestQueue().add(apiRequest);
    }

    public final void queryDebtDetail(long customerUid, String startTime, String endTime, String orderNo, String requestTag) {
        String apiUrl = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/CustomerZdwlApi/queryCustomerDebtDetail");
        HashMap params = new HashMap(ApiUrls.CachedValues);
        params.put("customerUid", Long.valueOf(customerUid));
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        // Only null leaves out sn; an empty orderNo is still sent as an empty string.
        if (orderNo != null) {
            params.put("sn", orderNo);
        }
        String json = JsonHelper.getGson().toJson(params);
        String encrypted = CryptoUtil.encrypt(json, RamState.account.getPassword());
        Request apiRequest = new ApiRequest(apiUrl, params, WholesaleDebtDetailInfo.class, requestTag, encrypted);
        apiRequest.setRetryPolicy(ApiRequest.retryPolicy60sTwice());
        ManagerApp.getRequestQueue().add(apiRequest);
    }

    public final void queryCustomerPages(String keyword, int pageSize, int curPage, String requestTag) {
        String apiUrl = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/CustomerZdwlApi/queryCustomerPages");
        HashMap params = new HashMap(ApiUrls.CachedValues);
        params.put("pageSize", Integer.valueOf(pageSize));
        params.put("curPage", Integer.valueOf(curPage));
        // A null or empty keyword leaves the key out entirely, so the server gets an unfiltered
        // page.
        if (!(keyword == null || keyword.length() == 0)) {
            params.put("keyword", keyword);
        }
        String json = JsonHelper.getGson().toJson(params);
        String encrypted = CryptoUtil.encrypt(json, RamState.account.getPassword());
        Request apiRequest = new ApiRequest(apiUrl, params, WholesaleCustomerPagesResult.class, requestTag, encrypted);
        apiRequest.setRetryPolicy(ApiRequest.retryPolicy60sTwice());
        ManagerApp.getRequestQueue().add(apiRequest);
    }

    public final void queryProductOrderDetail(String startTime, String endTime, int type, long customerUid, int pageSize, int curPage, String blurOrderNO, String requestTag) {
        String apiUrl = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/ReportZdwlApi/queryProductOrderDetail");
        HashMap params = new HashMap(ApiUrls.CachedValues);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        // The type argument is sent under the key queryState.
        params.put("queryState", Integer.valueOf(type));
        params.put("customerUid", Long.valueOf(customerUid));
        params.put("pageSize", Integer.valueOf(pageSize));
        params.put("curPage", Integer.valueOf(curPage));
        // blurOrderNo is sent only when the value is non-empty.
        if (!(blurOrderNO == null || blurOrderNO.length() == 0)) {
            params.put("blurOrderNo", blurOrderNO);
        }
        String json = JsonHelper.getGson().toJson(params);
        String encrypted = CryptoUtil.encrypt(json, RamState.account.getPassword());
        Request apiRequest = new ApiRequest(apiUrl, params, WholesaleCustomerReceiptDetail.class, requestTag, encrypted);
        apiRequest.setRetryPolicy(ApiRequest.retryPolicy60sTwice());
        ManagerApp.getRequestQueue().add(apiRequest);
    }

    public final void queryCustomerWithTradeInfo(long customerUid, String requestTag) {
        String apiUrl = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/CustomerZdwlApi/queryCustomerWithTradeInfo");
        HashMap params = new HashMap(ApiUrls.CachedValues);
        // This endpoint takes the customer id under the key uid, not customerUid.
        params.put("uid", Long.valueOf(customerUid));
        String json = JsonHelper.getGson().toJson(params);
        String encrypted = CryptoUtil.encrypt(json, RamState.account.getPassword());
        Request apiRequest = new ApiRequest(apiUrl, params, WholesaleCustomerDetailInfo.class, requestTag, encrypted);
        apiRequest.setRetryPolicy(ApiRequest.retryPolicy60sTwice());
        ManagerApp.getRequestQueue().add(apiRequest);
    }

    /**
     * Gson writes returnOrderList as a JSON array under orders, and remark is always empty.
     */
    public final void refundMoney(long customerUid, int payMethod, List<WholesaleReturnOrder> returnOrderList, String requestTag) {
        String apiUrl = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/CustomerZdwlApi/refundMoney");
        HashMap params = new HashMap(ApiUrls.CachedValues);
        params.put("customerUid", Long.valueOf(customerUid));
        params.put("payMethodCode", Integer.valueOf(payMethod));
        params.put("remark", "");
        params.put("orders", returnOrderList);
        // A cashier has to be logged in, because the result of getLoginCashier is dereferenced
        // without a check.
        SdkCashier loginCashier = RamState.cashierData.getLoginCashier();
        params.put("cashierUid", Long.valueOf(loginCashier.getUid()));
        String json = JsonHelper.getGson().toJson(params);
        String encrypted = CryptoUtil.encrypt(json, RamState.account.getPassword());
        Request apiRequest = new ApiRequest(apiUrl, params, null, requestTag, encrypted);
        apiRequest.setRetryPolicy(ApiRequest.retryPolicy60sTwice());
        ManagerApp.getRequestQueue().add(apiRequest);
    }

    public final void saveCustomer(WholesaleCustomer customer, String requestTag) {
        String apiUrl = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/CustomerZdwlApi/saveCustomer");
        HashMap params = new HashMap(ApiUrls.CachedValues);
        params.put("name", customer.getName());
        params.put("tel", customer.getTel());
        // A uid of 0 or less is left out, so the server receives no uid for that customer.
        if (customer.getUid() > 0) {
            params.put("uid", Long.valueOf(customer.getUid()));
        }
        params.put("tel", customer.getTel());
        params.put("address", customer.getAddress());
        params.put("initialDebtMoney", customer.getInitialDebtMoney());
        params.put("remarks", customer.getRemarks());
        params.put("originInitialDebtMoney", customer.getOriginInitialDebtMoney());
        // As in refundMoney, a missing login cashier throws NullPointerException before anything
        // is queued.
        SdkCashier loginCashier = RamState.cashierData.getLoginCashier();
        params.put("cashierJobNumber", loginCashier.getJobNumber());
        params.put("customerCategoryUid", customer.getCustomerCategoryUid());
        String json = JsonHelper.getGson().toJson(params);
        String encrypted = CryptoUtil.encrypt(json, RamState.account.getPassword());
        Request apiRequest = new ApiRequest(apiUrl, params, WholesaleCustomer.class, requestTag, encrypted);
        apiRequest.setRetryPolicy(ApiRequest.retryPolicy60sTwice());
        ManagerApp.getRequestQueue().add(apiRequest);
    }
}
