/*
 * Builds and queues HTTP requests for the wholesale sales-order and purchase-order endpoints, one
 * method per server action. Every method takes the same steps in the same order. It copies
 * ApiUrls.CachedValues into a fresh map and adds its own fields. It serializes the map with Gson
 * and encrypts that JSON with the logged-in account's password. It then builds an ApiRequest from
 * the URL, the map, a response class or null, the caller's tag and the encrypted string, sets a
 * retry policy and adds the request to ManagerApp's request queue. The object holds no state of
 * its own and reads RamState.account, ApiUrls.CachedValues and, in one method, WholesaleState at
 * call time.
 */
package cn.valririo.www.android_phone_pos.wholesale

import cn.valririo.www.app.ManagerApp
import cn.valririo.www.app.RamState
import cn.valririo.www.http.ApiRequest
import cn.valririo.www.http.ApiUrls
import app.util.CryptoUtil
import app.json.JsonHelper
import cn.valririo.www.vo.WholesaleCreateOrder
import cn.valririo.www.vo.WholesaleCreateOrderResult
import cn.valririo.www.vo.WholesaleCreatePurchaseOrder
import cn.valririo.www.vo.WholesaleLastPrice
import cn.valririo.www.vo.WholesaleProductOrderItem
import cn.valririo.www.vo.WholesalePurchaseOrderItem
import cn.valririo.www.vo.WholesalePurchaseReceiptResult
import cn.valririo.www.vo.WholesaleQueryReceipt
import cn.valririo.www.vo.WholesaleReceiptResult

/**
 * 批发单据接口：末次销售价查询（queryProductPriceOfLastOrder）、创建销售/采购单（createProduct-
 * OrderOrTicket / createProductPurchaseOrStockFlow）、分页查询（queryProductOrderOrTicketBy-
 * Condition、queryProductPurchase）、明细查询（queryProductOrderItem、queryProductPurchase-
 * Detail）、作废（invalidProductOrder、invalidOrder）与打印次数（addPrintCount）。
 * 每个请求的参数都以登录账号密码生成校验串后经 Volley 请求队列发出。
 */
object ReceiptQueryService {

    /**
     * 按分类与当前批发客户查询商品末次销售价。响应为 Array<WholesaleLastPrice>；
     * retryPolicy defaultRetryPolicy。
     */
    fun queryLastPrices(categoryUid: Long, requestTag: String) {
        val url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/OrderOrTicketZdwlApi/queryProductPriceOfLastOrder")
        // The copy keeps per-request keys out of the shared ApiUrls.CachedValues. Writing straight
        // into baseParams would carry this request's fields into every later request.
        val appData = HashMap<String, Any?>(ApiUrls.CachedValues)
        appData["categoryUid"] = categoryUid
        val customer = WholesaleState.wholesaleCustomer
        // When no wholesale customer is selected, customer is null, so customerUid is put into the
        // map with a null value rather than left out.
        appData["customerUid"] = customer?.uid

        // Serialization must come after every write to appData. The encrypted string is derived
        // from this JSON, so a key added to the map after this line would still be sent but would
        // not be covered by appDataVerifyStr.
        val httpParamsString = JsonHelper.gson().toJson(appData)
        // The account password is read at call time and used as the encryption key, so this
        // requires RamState.account to hold the logged-in account before any method here is
        // called.
        val appDataVerifyStr = CryptoUtil.encrypt(httpParamsString, RamState.account.password)

        // The request receives both the raw map and the string derived from it, and the response
        // is parsed into an array type.
        val request = ApiRequest(url, appData, Array<WholesaleLastPrice>::class.java, requestTag, appDataVerifyStr)
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy())
        // Adding to the queue returns at once, so this method only starts the request. Nothing
        // about the response comes back through its return value.
        ManagerApp.requestQueue().add(request)
    }

    /**
     * 创建销售单。响应为 WholesaleCreateOrderResult；retryPolicy defaultRetryPolicy。
     */
    fun createOrder(order: WholesaleCreateOrder, requestTag: String) {
        val url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/OrderOrTicketZdwlApi/createProductOrderOrTicket")
        // This is the same fresh copy of CachedValues as in queryLastPrices, so this order's
        // fields never reach the shared map.
        val appData = HashMap<String, Any?>(ApiUrls.CachedValues)
        // Fields are copied one by one under the key names the server receives. A property added
        // to WholesaleCreateOrder is not sent until a matching line is added here.
        appData["paymentMethod"] = order.paymentMethod
        appData["isUpdateProductOrderOperation"] = order.isUpdateProductOrderOperation
        appData["isDraft"] = order.isDraft
        appData["originalPrice"] = order.originalPrice
        appData["totalAmount"] = order.totalAmount
        appData["receivedAmount"] = order.receivedAmount
        appData["jobNumber"] = order.jobNumber
        appData["comment"] = order.comment
        appData["productOrderNo"] = order.productOrderNo
        appData["oldTotalAmount"] = order.oldTotalAmount
        appData["oldReceivedAmount"] = order.oldReceivedAmount
        appData["customerUid"] = order.customerUid
        appData["isFromWaitingWebOrder"] = order.isFromWaitingWebOrder
        appData["isPrint"] = order.isPrint
        appData["discount"] = order.discount
        appData["shippingFee"] = order.shippingFee
        appData["originalProductOrderNo"] = order.originalProductOrderNo
        appData["productOrderItemList"] = order.productOrderItemList

        val httpParamsString = JsonHelper.gson().toJson(appData)
        val appDataVerifyStr = CryptoUtil.encrypt(httpParamsString, RamState.account.password)

        val request = ApiRequest(url, appData, WholesaleCreateOrderResult::class.java, requestTag, appDataVerifyStr)
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy())
        ManagerApp.requestQueue().add(request)
    }

    /**
     * 创建采购单（或库存流水）。不解析响应体（响应类传 null）；retryPolicy defaultRetryPolicy。
     */
    fun createPurchaseOrder(order: WholesaleCreatePurchaseOrder, requestTag: String) {
        val url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/ProductPurchaseZdwlApi/createProductPurchaseOrStockFlow")
        val appData = HashMap<String, Any?>(ApiUrls.CachedValues)
        // As in createOrder, only the properties listed below are sent. Anything else on
        // WholesaleCreatePurchaseOrder stays on the device.
        appData["totalAmount"] = order.totalAmount
        appData["totalQuantity"] = order.totalQuantity
        appData["receivedAmount"] = order.receivedAmount
        appData["payMethod"] = order.payMethod
        appData["payMethodCode"] = order.payMethodCode
        appData["status"] = order.status
        appData["supplierUid"] = order.supplierUid
        appData["cashierUid"] = order.cashierUid
        appData["isMergeLastProductBuyPrice"] = order.isMergeLastProductBuyPrice
        appData["isPrint"] = order.isPrint
        appData["remark"] = order.remark
        appData["orderNumber"] = order.orderNumber
        // The record list is serialized as a nested JSON array when the verify string is built.
        appData["productPurchaseRecordList"] = order.productPurchaseRecordList

        val httpParamsString = JsonHelper.gson().toJson(appData)
        val appDataVerifyStr = CryptoUtil.encrypt(httpParamsString, RamState.account.password)

        // The explicit <Any> type argument is needed because passing null as the response class
        // leaves the compiler nothing to infer the type from.
        val request = ApiRequest<Any>(url, appData, null, requestTag, appDataVerifyStr)
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy())
        ManagerApp.requestQueue().add(request)
    }

    /**
     * 按条件分页查询销售单/退货单，条件经 [WholesaleQueryReceipt] 传入。
     * 响应为 WholesaleReceiptResult；retryPolicy extendedRetryPolicy。
     */
    fun queryReceipts(queryReceipt: WholesaleQueryReceipt, requestTag: String) {
        val url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/OrderOrTicketZdwlApi/queryProductOrderOrTicketByCondition")
        val appData = HashMap<String, Any?>(ApiUrls.CachedValues)
        // pageSize and curPage are passed through unchecked, so zero or negative values reach the
        // server unchanged.
        appData["pageSize"] = queryReceipt.pageSize
        appData["curPage"] = queryReceipt.curPage
        appData["queryType"] = queryReceipt.queryType
        appData["startTime"] = queryReceipt.startTime
        appData["endTime"] = queryReceipt.endTime
        appData["jobNumber"] = queryReceipt.jobNumber
        appData["customerUid"] = queryReceipt.customerUid
        // One field carries either a web order number or a ticket order number. It is copied as
        // given, including when it is null.
        appData["webOrderNoOrTicketOrderNo"] = queryReceipt.webOrderNoOrTicketOrderNo

        val httpParamsString = JsonHelper.gson().toJson(appData)
        val appDataVerifyStr = CryptoUtil.encrypt(httpParamsString, RamState.account.password)

        val request = ApiRequest(url, appData, WholesaleReceiptResult::class.java, requestTag, appDataVerifyStr)
        request.setRetryPolicy(ApiRequest.extendedRetryPolicy())
        ManagerApp.requestQueue().add(request)
    }

    /**
     * 分页查询采购单。响应为 WholesalePurchaseReceiptResult；retryPolicy extendedRetryPolicy。
     * orderNumber 为空或空串时不传 orderNo。
     */
    fun queryPurchaseReceipts(
        pageSize: Int,
        curPage: Int,
        queryType: Int?,
        orderNumber: String?,
        requestTag: String
    ) {
        val url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/ProductPurchaseZdwlApi/queryProductPurchase")
        val appData = HashMap<String, Any?>(ApiUrls.CachedValues)
        appData["pageSize"] = pageSize
        appData["curPage"] = curPage
        appData["queryType"] = queryType
        // For example, "A1" puts orderNo = "A1", while null or "" adds no key at all. The JSON
        // used for the verify string then has no orderNo entry, not a null one.
        orderNumber?.takeIf { it.isNotEmpty() }?.let { appData["orderNo"] = it }

        val httpParamsString = JsonHelper.gson().toJson(appData)
        val appDataVerifyStr = CryptoUtil.encrypt(httpParamsString, RamState.account.password)

        val request = ApiRequest(url, appData, WholesalePurchaseReceiptResult::class.java, requestTag, appDataVerifyStr)
        request.setRetryPolicy(ApiRequest.extendedRetryPolicy())
        ManagerApp.requestQueue().add(request)
    }

    /**
     * 按单号与 queryType 查询销售单/退货单的商品条目；ticketUid 为空或 0 时不传。
     * 响应为 Array<WholesaleProductOrderItem>；retryPolicy extendedRetryPolicy。
     */
    fun queryOrderItems(orderNo: String, ticketUid: Long?, queryType: Int, requestTag: String) {
        val url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/OrderOrTicketZdwlApi/queryProductOrderItem")
        val appData = HashMap<String, Any?>(ApiUrls.CachedValues)
        appData["orderNo"] = orderNo
        appData["queryType"] = queryType
        // For example, 5L puts ticketUid = 5. With null the predicate null != 0L is true, so
        // takeIf returns the null receiver and let is skipped. With 0L the predicate fails, so
        // takeIf also yields null and no key is added.
        ticketUid.takeIf { it != 0L }?.let { appData["ticketUid"] = it }

        val httpParamsString = JsonHelper.gson().toJson(appData)
        val appDataVerifyStr = CryptoUtil.encrypt(httpParamsString, RamState.account.password)
        val request = ApiRequest(
            url, appData, Array<WholesaleProductOrderItem>::class.java, requestTag, appDataVerifyStr,
        )
        request.setRetryPolicy(ApiRequest.extendedRetryPolicy())
        ManagerApp.requestQueue().add(request)
    }

    /**
     * 按采购单号查询采购单商品明细。响应为 Array<WholesalePurchaseOrderItem>；
     * retryPolicy extendedRetryPolicy。
     */
    fun queryPurchaseDetail(orderNo: String, requestTag: String) {
        val url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/ProductPurchaseZdwlApi/queryProductPurchaseDetail")
        val appData = HashMap<String, Any?>(ApiUrls.CachedValues)
        // The parameter is sent under the key orderNumber, whereas the order endpoints above use
        // orderNo. Changing this key changes what the purchase endpoint receives.
        appData["orderNumber"] = orderNo

        val httpParamsString = JsonHelper.gson().toJson(appData)
        val appDataVerifyStr = CryptoUtil.encrypt(httpParamsString, RamState.account.password)
        val request = ApiRequest(
            url,
            appData,
            Array<WholesalePurchaseOrderItem>::class.java,
            requestTag,
            appDataVerifyStr,
        )
        request.setRetryPolicy(ApiRequest.extendedRetryPolicy())
        ManagerApp.requestQueue().add(request)
    }

    /**
     * 按单号作废销售单/退货单。不解析响应体（响应类传 null）；retryPolicy extendedRetryPolicy。
     */
    fun invalidProductOrder(orderNo: String, requestTag: String) {
        val url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/OrderOrTicketZdwlApi/invalidProductOrder")
        val appData = HashMap<String, Any?>(ApiUrls.CachedValues)
        // Only the order number is added, so the request carries the cached values plus this
        // single field.
        appData["orderNo"] = orderNo

        val httpParamsString = JsonHelper.gson().toJson(appData)
        val appDataVerifyStr = CryptoUtil.encrypt(httpParamsString, RamState.account.password)
        val request = ApiRequest<Any>(
            url,
            appData,
            null,
            requestTag,
            appDataVerifyStr,
        )
        request.setRetryPolicy(ApiRequest.extendedRetryPolicy())
        ManagerApp.requestQueue().add(request)
    }

    /**
     * 按单号列表作废供应商单据。不解析响应体（响应类传 null）；retryPolicy extendedRetryPolicy。
     */
    fun invalidSupplierOrders(orderNumberList: List<String>, requestTag: String) {
        val url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/SupplierZdwlApi/invalidOrder")
        val appData = HashMap<String, Any?>(ApiUrls.CachedValues)
        // The list is sent as a JSON array, so one call covers several order numbers. An empty
        // list is still sent, as [].
        appData["orderNumberList"] = orderNumberList

        val httpParamsString = JsonHelper.gson().toJson(appData)
        val appDataVerifyStr = CryptoUtil.encrypt(httpParamsString, RamState.account.password)
        val request = ApiRequest<Any>(
            url,
            appData,
            null,
            requestTag,
            appDataVerifyStr,
        )
        request.setRetryPolicy(ApiRequest.extendedRetryPolicy())
        ManagerApp.requestQueue().add(request)
    }

    /**
     * 按 webOrderNo 增加打印次数。不解析响应体（响应类传 null）；retryPolicy extendedRetryPolicy。
     */
    fun addPrintCount(webOrderNo: String, requestTag: String) {
        val url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/OrderOrTicketZdwlApi/addPrintCount")
        val appData = HashMap<String, Any?>(ApiUrls.CachedValues)
        // The order is identified by webOrderNo, not by the orderNo key used in
        // invalidProductOrder.
        appData["webOrderNo"] = webOrderNo

        val httpParamsString = JsonHelper.gson().toJson(appData)
        val appDataVerifyStr = CryptoUtil.encrypt(httpParamsString, RamState.account.password)
        // As in the other calls that ignore the body, the class argument is null and the type
        // argument is given explicitly.
        val request = ApiRequest<Any>(
            url,
            appData,
            null,
            requestTag,
            appDataVerifyStr,
        )
        request.setRetryPolicy(ApiRequest.extendedRetryPolicy())
        ManagerApp.requestQueue().add(request)
    }
}
