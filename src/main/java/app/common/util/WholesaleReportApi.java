/*
 * Builds wholesale report queries, each posted to its own path under zdwlapi/ReportZdwlApi on
 * ApiUrls.WholeSaleApiUrl: sales by customer, by employee and by product, order detail, and a
 * summary. Date range strings pass through unchanged. The three ranking reports also send
 * sortType, sortOrder, pageSize and curPage, and add one optional filter only when it is given.
 * Each call hands ApiRequest its own result class, so a new report needs both a path and a result
 * type.
 */
package app.common.util;

/**
 * Singleton like WholesaleOrderApi. Each method queues one report query and returns at once. Every
 * report uses the shared defaults copy, encryption with RamState.account's password, and
 * retryPolicy60sTwice.
 */
public final class WholesaleReportApi {

    /**
     * Only instance; the private constructor at the end blocks any other.
     */
    public static final app.common.util.WholesaleReportApi INSTANCE = new app.common.util.WholesaleReportApi();

    /**
     * 按客户报表
     */
    public final void queryCustomerDetailForReport(String startTime, String endTime, int sortType, int sortOrder, Long customerUid, int pageSize, int curPage, String requestTag) {
        String url = cn.valririo.www.http.ApiUrls.concatUrl(cn.valririo.www.http.ApiUrls.WholeSaleApiUrl, "zdwlapi/ReportZdwlApi/queryCustomerDetailForReport");
        // A fresh copy per call keeps report fields out of the shared CachedValues map.
        java.util.Map params = new java.util.HashMap(cn.valririo.www.http.ApiUrls.CachedValues);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        params.put("sortType", Integer.valueOf(sortType));
        params.put("sortOrder", Integer.valueOf(sortOrder));
        params.put("pageSize", Integer.valueOf(pageSize));
        params.put("curPage", Integer.valueOf(curPage));
        // customerUid is omitted when null, yet 0 is still sent, unlike the ticketUid handling in
        // WholesaleOrderApi.queryProductOrderItem.
        if (customerUid != null) {
            params.put("customerUid", customerUid);
        }
        // Params are complete at this point, so the encrypted JSON is built from the final map.
        String json = app.json.JsonHelper.getGson().toJson(params);
        cn.valririo.www.http.ApiRequest apiRequest = new cn.valririo.www.http.ApiRequest(url, params, cn.valririo.www.vo.WholesaleCustomerSalesResult.class, requestTag, app.util.CryptoUtil.encrypt(json, cn.valririo.www.app.RamState.account.getPassword()));
        apiRequest.setRetryPolicy(cn.valririo.www.http.ApiRequest.retryPolicy60sTwice());
        cn.valririo.www.app.ManagerApp.getRequestQueue().add(apiRequest);
    }

    /**
     * Same parameters as the customer report, except that the optional filter is guiderUid, sent
     * only when non-null.
     */
    public final void queryEmployeeDetailForReport(String startTime, String endTime, int sortType, int sortOrder, Long guiderUid, int pageSize, int curPage, String requestTag) {
        String url = cn.valririo.www.http.ApiUrls.concatUrl(cn.valririo.www.http.ApiUrls.WholeSaleApiUrl, "zdwlapi/ReportZdwlApi/queryEmployeeDetailForReport");
        java.util.Map params = new java.util.HashMap(cn.valririo.www.http.ApiUrls.CachedValues);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        params.put("sortType", Integer.valueOf(sortType));
        params.put("sortOrder", Integer.valueOf(sortOrder));
        params.put("pageSize", Integer.valueOf(pageSize));
        params.put("curPage", Integer.valueOf(curPage));
        if (guiderUid != null) {
            params.put("guiderUid", guiderUid);
        }
        String json = app.json.JsonHelper.getGson().toJson(params);
        // RamState.account must be non-null here as well, since its password encrypts every report
        // request.
        cn.valririo.www.http.ApiRequest apiRequest = new cn.valririo.www.http.ApiRequest(url, params, cn.valririo.www.vo.WholesaleEmployeeResult.class, requestTag, app.util.CryptoUtil.encrypt(json, cn.valririo.www.app.RamState.account.getPassword()));
        apiRequest.setRetryPolicy(cn.valririo.www.http.ApiRequest.retryPolicy60sTwice());
        cn.valririo.www.app.ManagerApp.getRequestQueue().add(apiRequest);
    }

    /**
     * 订单明细报表
     */
    public final void queryOrderDetailForReport(int queryType, int sortType, int pageSize, int curPage, String startTime, String endTime, String requestTag) {
        // Posts to queryOrderDetail, not queryOrderDetailForReport, so the path differs from the
        // method name.
        String url = cn.valririo.www.http.ApiUrls.concatUrl(cn.valririo.www.http.ApiUrls.WholeSaleApiUrl, "zdwlapi/ReportZdwlApi/queryOrderDetail");
        java.util.Map params = new java.util.HashMap(cn.valririo.www.http.ApiUrls.CachedValues);
        // Unlike the ranking reports this one has no sortOrder and no optional filter; every field
        // is always sent.
        params.put("queryType", Integer.valueOf(queryType));
        params.put("sortType", Integer.valueOf(sortType));
        params.put("pageSize", Integer.valueOf(pageSize));
        params.put("curPage", Integer.valueOf(curPage));
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        String json = app.json.JsonHelper.getGson().toJson(params);
        cn.valririo.www.http.ApiRequest apiRequest = new cn.valririo.www.http.ApiRequest(url, params, cn.valririo.www.vo.WholesaleProductOrderDetailForReportResult.class, requestTag, app.util.CryptoUtil.encrypt(json, cn.valririo.www.app.RamState.account.getPassword()));
        apiRequest.setRetryPolicy(cn.valririo.www.http.ApiRequest.retryPolicy60sTwice());
        cn.valririo.www.app.ManagerApp.getRequestQueue().add(apiRequest);
    }

    /**
     * 营业概况
     */
    public final void queryProductOrderSummaryReport(String startTime, String endTime, String requestTag) {
        // Only a date range on top of the shared defaults is sent, with no paging.
        String url = cn.valririo.www.http.ApiUrls.concatUrl(cn.valririo.www.http.ApiUrls.WholeSaleApiUrl, "zdwlapi/ReportZdwlApi/queryProductOrderSummaryReport");
        java.util.Map params = new java.util.HashMap(cn.valririo.www.http.ApiUrls.CachedValues);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        String json = app.json.JsonHelper.getGson().toJson(params);
        // Expects a single WholesaleProductOrderSummary object rather than a paged result class.
        cn.valririo.www.http.ApiRequest apiRequest = new cn.valririo.www.http.ApiRequest(url, params, cn.valririo.www.vo.WholesaleProductOrderSummary.class, requestTag, app.util.CryptoUtil.encrypt(json, cn.valririo.www.app.RamState.account.getPassword()));
        apiRequest.setRetryPolicy(cn.valririo.www.http.ApiRequest.retryPolicy60sTwice());
        cn.valririo.www.app.ManagerApp.getRequestQueue().add(apiRequest);
    }

    /**
     * 按产品报表
     */
    public final void queryProductDetailForReport(String startTime, String endTime, int sortType, int sortOrder, String productName, int pageSize, int curPage, String requestTag) {
        String url = cn.valririo.www.http.ApiUrls.concatUrl(cn.valririo.www.http.ApiUrls.WholeSaleApiUrl, "zdwlapi/ReportZdwlApi/queryProductDetailForReport");
        java.util.Map params = new java.util.HashMap(cn.valririo.www.http.ApiUrls.CachedValues);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        params.put("sortType", Integer.valueOf(sortType));
        params.put("sortOrder", Integer.valueOf(sortOrder));
        params.put("pageSize", Integer.valueOf(pageSize));
        params.put("curPage", Integer.valueOf(curPage));
        // productName is sent only when non-empty, so null and "" both leave the name filter out
        // of the request.
        if (!(productName == null || productName.length() == 0)) {
            params.put("productName", productName);
        }
        String json = app.json.JsonHelper.getGson().toJson(params);
        // The result type is WholesaleProductSalesResult, distinct from the customer and employee
        // result classes.
        cn.valririo.www.http.ApiRequest apiRequest = new cn.valririo.www.http.ApiRequest(url, params, cn.valririo.www.vo.WholesaleProductSalesResult.class, requestTag, app.util.CryptoUtil.encrypt(json, cn.valririo.www.app.RamState.account.getPassword()));
        apiRequest.setRetryPolicy(cn.valririo.www.http.ApiRequest.retryPolicy60sTwice());
        cn.valririo.www.app.ManagerApp.getRequestQueue().add(apiRequest);
    }

    private WholesaleReportApi() {
    }
}
