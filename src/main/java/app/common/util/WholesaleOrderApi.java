/*
 * Sends wholesale order, ticket and purchase requests to the wholesale server, one endpoint per
 * method, through a single shared instance. Each method joins a path onto ApiUrls.WholeSaleApiUrl,
 * copies ApiUrls.CachedValues into a fresh HashMap and adds its own fields. It then serializes
 * that map with JsonHelper's Gson, encrypts the JSON with the logged-in account's password, and
 * wraps URL, map, response class and requestTag in an ApiRequest. Finally it sets a retry policy
 * and adds the request to ManagerApp's request queue, returning without waiting for the reply.
 */
package app.common.util;

public final class WholesaleOrderApi {

    /**
     * Only instance; the constructor is private, so callers go through INSTANCE.
     */
    public static final app.common.util.WholesaleOrderApi INSTANCE = new app.common.util.WholesaleOrderApi();


    /**
     * 标记打印
     */
    public final void addPrintCount(String webOrderNo, String requestTag) {
        String url = cn.valririo.www.http.ApiUrls.concatUrl(cn.valririo.www.http.ApiUrls.WholeSaleApiUrl, "zdwlapi/OrderOrTicketZdwlApi/addPrintCount");
        // Copying keeps per-call fields out of the shared CachedValues map; putting into
        // CachedValues directly would carry webOrderNo into every later request.
        java.util.Map params = new java.util.HashMap(cn.valririo.www.http.ApiUrls.CachedValues);
        params.put("webOrderNo", webOrderNo);
        // Serialization must follow the last put; a field added afterward would sit in params but
        // be missing from the encrypted JSON.
        String json = app.json.JsonHelper.getGson().toJson(params);
        // RamState.account must be set before any call, because its password is read here and a
        // null account throws NullPointerException. Null is passed as the response class, as in
        // the other calls that name no result type.
        cn.valririo.www.http.ApiRequest apiRequest = new cn.valririo.www.http.ApiRequest(url, params, null, requestTag, app.util.CryptoUtil.encrypt(json, cn.valririo.www.app.RamState.account.getPassword()));
        // Reads, marks and invalidations use retryPolicy60sTwice. Only the two create calls use
        // retryPolicy30sNone, so keep the two groups apart when changing policies.
        apiRequest.setRetryPolicy(cn.valririo.www.http.ApiRequest.retryPolicy60sTwice());
        // Returns right after queuing; any reply is handled outside this method.
        cn.valririo.www.app.ManagerApp.getRequestQueue().add(apiRequest);
    }

    /**
     * 创建订单/小票
     */
    public final void createProductOrderOrTicket(cn.valririo.www.vo.WholesaleCreateOrder order, String requestTag) {
        // New and updated orders share this endpoint: isUpdateProductOrderOperation,
        // productOrderNo and the old amounts are put on every call, whatever the flag holds.
        String url = cn.valririo.www.http.ApiUrls.concatUrl(cn.valririo.www.http.ApiUrls.WholeSaleApiUrl, "zdwlapi/OrderOrTicketZdwlApi/createProductOrderOrTicket");
        java.util.Map params = new java.util.HashMap(cn.valririo.www.http.ApiUrls.CachedValues);
        params.put("paymentMethod", order.getPaymentMethod());
        // Order fields are copied one by one, so a new field on WholesaleCreateOrder reaches the
        // server only if a put is added here, before toJson.
        params.put("isUpdateProductOrderOperation", order.isUpdateProductOrderOperation());
        params.put("isDraft", order.isDraft());
        params.put("originalPrice", order.getOriginalPrice());
        params.put("totalAmount", order.getTotalAmount());
        params.put("receivedAmount", order.getReceivedAmount());
        params.put("jobNumber", order.getJobNumber());
        params.put("comment", order.getComment());
        params.put("productOrderNo", order.getProductOrderNo());
        params.put("oldTotalAmount", order.getOldTotalAmount());
        params.put("oldReceivedAmount", order.getOldReceivedAmount());
        params.put("customerUid", order.getCustomerUid());
        params.put("isFromWaitingWebOrder", order.isFromWaitingWebOrder());
        params.put("isPrint", order.isPrint());
        params.put("discount", order.getDiscount());
        params.put("shippingFee", order.getShippingFee());
        params.put("originalProductOrderNo", order.getOriginalProductOrderNo());
        // The item list object goes into the map as is and is serialized by Gson as a nested JSON
        // array.
        params.put("productOrderItemList", order.getProductOrderItemList());
        String json = app.json.JsonHelper.getGson().toJson(params);
        // Of the two create calls, only this one names a response type,
        // WholesaleCreateOrderResult.
        cn.valririo.www.http.ApiRequest apiRequest = new cn.valririo.www.http.ApiRequest(url, params, cn.valririo.www.vo.WholesaleCreateOrderResult.class, requestTag, app.util.CryptoUtil.encrypt(json, cn.valririo.www.app.RamState.account.getPassword()));
        apiRequest.setRetryPolicy(cn.valririo.www.http.ApiRequest.retryPolicy30sNone());
        cn.valririo.www.app.ManagerApp.getRequestQueue().add(apiRequest);
    }

    public final void createProductPurchaseOrder(cn.valririo.www.vo.WholesaleCreatePurchaseOrder order, String requestTag) {
        // Posts to createProductPurchaseOrStockFlow under ProductPurchaseZdwlApi, not the
        // OrderOrTicket path used by sales orders.
        String url = cn.valririo.www.http.ApiUrls.concatUrl(cn.valririo.www.http.ApiUrls.WholeSaleApiUrl, "zdwlapi/ProductPurchaseZdwlApi/createProductPurchaseOrStockFlow");
        java.util.Map params = new java.util.HashMap(cn.valririo.www.http.ApiUrls.CachedValues);
        params.put("totalAmount", order.getTotalAmount());
        params.put("totalQuantity", order.getTotalQuantity());
        params.put("receivedAmount", order.getReceivedAmount());
        params.put("payMethod", order.getPayMethod());
        params.put("payMethodCode", order.getPayMethodCode());
        params.put("status", order.getStatus());
        params.put("supplierUid", order.getSupplierUid());
        params.put("cashierUid", order.getCashierUid());
        params.put("isMergeLastProductBuyPrice", order.isMergeLastProductBuyPrice());
        params.put("isPrint", order.isPrint());
        params.put("remark", order.getRemark());
        params.put("orderNumber", order.getOrderNumber());
        // Totals such as totalAmount and totalQuantity are taken from the order as given and are
        // not recomputed from this list.
        params.put("productPurchaseRecordList", order.getProductPurchaseRecordList());
        String json = app.json.JsonHelper.getGson().toJson(params);
        cn.valririo.www.http.ApiRequest apiRequest = new cn.valririo.www.http.ApiRequest(url, params, null, requestTag, app.util.CryptoUtil.encrypt(json, cn.valririo.www.app.RamState.account.getPassword()));
        apiRequest.setRetryPolicy(cn.valririo.www.http.ApiRequest.retryPolicy30sNone());
        cn.valririo.www.app.ManagerApp.getRequestQueue().add(apiRequest);
    }

    public final void invalidSupplierOrders(java.util.List<String> orderNumberList, String requestTag) {
        String url = cn.valririo.www.http.ApiUrls.concatUrl(cn.valririo.www.http.ApiUrls.WholeSaleApiUrl, "zdwlapi/SupplierZdwlApi/invalidOrder");
        java.util.Map params = new java.util.HashMap(cn.valririo.www.http.ApiUrls.CachedValues);
        // The whole list goes out in one request rather than one call per order number.
        params.put("orderNumberList", orderNumberList);
        String json = app.json.JsonHelper.getGson().toJson(params);
        cn.valririo.www.http.ApiRequest apiRequest = new cn.valririo.www.http.ApiRequest(url, params, null, requestTag, app.util.CryptoUtil.encrypt(json, cn.valririo.www.app.RamState.account.getPassword()));
        apiRequest.setRetryPolicy(cn.valririo.www.http.ApiRequest.retryPolicy60sTwice());
        cn.valririo.www.app.ManagerApp.getRequestQueue().add(apiRequest);
    }

    /**
     * 作废订单/小票
     */
    public final void invalidProductOrder(String orderNo, String requestTag) {
        // Invalidates one sales order or ticket by number, unlike invalidSupplierOrders, which
        // takes a list and uses SupplierZdwlApi.
        String url = cn.valririo.www.http.ApiUrls.concatUrl(cn.valririo.www.http.ApiUrls.WholeSaleApiUrl, "zdwlapi/OrderOrTicketZdwlApi/invalidProductOrder");
        java.util.Map params = new java.util.HashMap(cn.valririo.www.http.ApiUrls.CachedValues);
        params.put("orderNo", orderNo);
        String json = app.json.JsonHelper.getGson().toJson(params);
        cn.valririo.www.http.ApiRequest apiRequest = new cn.valririo.www.http.ApiRequest(url, params, null, requestTag, app.util.CryptoUtil.encrypt(json, cn.valririo.www.app.RamState.account.getPassword()));
        apiRequest.setRetryPolicy(cn.valririo.www.http.ApiRequest.retryPolicy60sTwice());
        cn.valririo.www.app.ManagerApp.getRequestQueue().add(apiRequest);
    }

    /**
     * 获取当前批发客户最近一次下单产品的价格
     */
    public final void queryLastProductPrice(long categoryUid, String requestTag) {
        String url = cn.valririo.www.http.ApiUrls.concatUrl(cn.valririo.www.http.ApiUrls.WholeSaleApiUrl, "zdwlapi/OrderOrTicketZdwlApi/queryProductPriceOfLastOrder");
        java.util.Map params = new java.util.HashMap(cn.valririo.www.http.ApiUrls.CachedValues);
        params.put("categoryUid", Long.valueOf(categoryUid));
        // Reads the currently selected wholesale customer at call time; with none selected,
        // customerUid is put as an explicit null rather than left out.
        cn.valririo.www.vo.WholesaleCustomer customer = WholesaleState.Companion.getCustomer();
        params.put("customerUid", customer != null ? Long.valueOf(customer.getUid()) : null);
        String json = app.json.JsonHelper.getGson().toJson(params);
        // The reply type is an array of WholesaleLastPrice, and the next line uses
        // retryPolicy30sNone, the same policy as the create calls.
        cn.valririo.www.http.ApiRequest apiRequest = new cn.valririo.www.http.ApiRequest(url, params, cn.valririo.www.vo.WholesaleLastPrice[].class, requestTag, app.util.CryptoUtil.encrypt(json, cn.valririo.www.app.RamState.account.getPassword()));
        apiRequest.setRetryPolicy(cn.valririo.www.http.ApiRequest.retryPolicy30sNone());
        cn.valririo.www.app.ManagerApp.getRequestQueue().add(apiRequest);
    }

    public final void queryProductPurchase(int pageSize, int curPage, Integer queryType, String orderNo, String requestTag) {
        String url = cn.valririo.www.http.ApiUrls.concatUrl(cn.valririo.www.http.ApiUrls.WholeSaleApiUrl, "zdwlapi/ProductPurchaseZdwlApi/queryProductPurchase");
        java.util.Map params = new java.util.HashMap(cn.valririo.www.http.ApiUrls.CachedValues);
        params.put("pageSize", Integer.valueOf(pageSize));
        params.put("curPage", Integer.valueOf(curPage));
        params.put("queryType", queryType);
        // orderNo is sent only when non-empty, so null and "" both leave out the order filter;
        // queryType is put even when null, and paging is always sent.
        if (!(orderNo == null || orderNo.length() == 0)) {
            params.put("orderNo", orderNo);
        }
        String json = app.json.JsonHelper.getGson().toJson(params);
        cn.valririo.www.http.ApiRequest apiRequest = new cn.valririo.www.http.ApiRequest(url, params, cn.valririo.www.vo.WholesalePurchaseReceiptResult.class, requestTag, app.util.CryptoUtil.encrypt(json, cn.valririo.www.app.RamState.account.getPassword()));
        apiRequest.setRetryPolicy(cn.valririo.www.http.ApiRequest.retryPolicy60sTwice());
        cn.valririo.www.app.ManagerApp.getRequestQueue().add(apiRequest);
    }

    public final void queryProductPurchaseDetail(String orderNo, String requestTag) {
        String url = cn.valririo.www.http.ApiUrls.concatUrl(cn.valririo.www.http.ApiUrls.WholeSaleApiUrl, "zdwlapi/ProductPurchaseZdwlApi/queryProductPurchaseDetail");
        java.util.Map params = new java.util.HashMap(cn.valririo.www.http.ApiUrls.CachedValues);
        // The orderNo argument is sent under the key orderNumber, unlike queryProductPurchase,
        // which uses orderNo.
        params.put("orderNumber", orderNo);
        String json = app.json.JsonHelper.getGson().toJson(params);
        cn.valririo.www.http.ApiRequest apiRequest = new cn.valririo.www.http.ApiRequest(url, params, cn.valririo.www.vo.WholesalePurchaseOrderItem[].class, requestTag, app.util.CryptoUtil.encrypt(json, cn.valririo.www.app.RamState.account.getPassword()));
        apiRequest.setRetryPolicy(cn.valririo.www.http.ApiRequest.retryPolicy60sTwice());
        cn.valririo.www.app.ManagerApp.getRequestQueue().add(apiRequest);
    }

    /**
     * 根据条件查询订单/小票数据
     */
    public final void queryProductOrderOrTicket(cn.valririo.www.vo.WholesaleQueryReceipt queryReceipt, String requestTag) {
        String url = cn.valririo.www.http.ApiUrls.concatUrl(cn.valririo.www.http.ApiUrls.WholeSaleApiUrl, "zdwlapi/OrderOrTicketZdwlApi/queryProductOrderOrTicketByCondition");
        java.util.Map params = new java.util.HashMap(cn.valririo.www.http.ApiUrls.CachedValues);
        // Every field of queryReceipt is put unconditionally, so an unset filter travels as
        // whatever its getter returns, possibly null, unlike the conditional puts elsewhere in
        // this class.
        params.put("pageSize", Integer.valueOf(queryReceipt.getPageSize()));
        params.put("curPage", Integer.valueOf(queryReceipt.getCurPage()));
        params.put("queryType", queryReceipt.getQueryType());
        params.put("startTime", queryReceipt.getStartTime());
        params.put("endTime", queryReceipt.getEndTime());
        params.put("jobNumber", queryReceipt.getJobNumber());
        params.put("customerUid", queryReceipt.getCustomerUid());
        params.put("webOrderNoOrTicketOrderNo", queryReceipt.getWebOrderNoOrTicketOrderNo());
        String json = app.json.JsonHelper.getGson().toJson(params);
        cn.valririo.www.http.ApiRequest apiRequest = new cn.valririo.www.http.ApiRequest(url, params, cn.valririo.www.vo.WholesaleReceiptResult.class, requestTag, app.util.CryptoUtil.encrypt(json, cn.valririo.www.app.RamState.account.getPassword()));
        apiRequest.setRetryPolicy(cn.valririo.www.http.ApiRequest.retryPolicy60sTwice());
        cn.valririo.www.app.ManagerApp.getRequestQueue().add(apiRequest);
    }

    /**
     * 查询订单详情
     */
    public final void queryProductOrderItem(String orderNo, Long ticketUid, int queryType, String requestTag) {
        // queryType is a primitive int here and always sent, unlike queryProductPurchase, where it
        // is a nullable Integer.
        String url = cn.valririo.www.http.ApiUrls.concatUrl(cn.valririo.www.http.ApiUrls.WholeSaleApiUrl, "zdwlapi/OrderOrTicketZdwlApi/queryProductOrderItem");
        java.util.Map params = new java.util.HashMap(cn.valririo.www.http.ApiUrls.CachedValues);
        params.put("orderNo", orderNo);
        params.put("queryType", Integer.valueOf(queryType));
        // A null or zero ticketUid is left out of the request, so 0 counts as no ticket; orderNo
        // and queryType are always sent.
        if (ticketUid != null && ticketUid.longValue() != 0) {
            params.put("ticketUid", ticketUid);
        }
        String json = app.json.JsonHelper.getGson().toJson(params);
        cn.valririo.www.http.ApiRequest apiRequest = new cn.valririo.www.http.ApiRequest(url, params, cn.valririo.www.vo.WholesaleProductOrderItem[].class, requestTag, app.util.CryptoUtil.encrypt(json, cn.valririo.www.app.RamState.account.getPassword()));
        apiRequest.setRetryPolicy(cn.valririo.www.http.ApiRequest.retryPolicy60sTwice());
        cn.valririo.www.app.ManagerApp.getRequestQueue().add(apiRequest);
    }

    private WholesaleOrderApi() {
    }
}
