/*
 * Builds and queues the supplier calls the same way as the report requests: a fresh copy of
 * ApiUrls.CachedValues plus the call's own keys, serialized with Gson, encrypted, and handed to
 * ApiRequest with the plain map, a result class and the requestTag. saveSupplier and
 * settleSupplierOrders pass null as the result class with ApiRequest<Any>. The debt-order and
 * last-supplier queries expect JSON arrays and pass array classes. Optional filters are left out
 * when absent, with the rule for each noted where it is applied.
 */
package cn.valririo.www.android_phone_pos.wholesale

import cn.valririo.www.app.ManagerApp
import cn.valririo.www.app.RamState
import cn.valririo.www.http.ApiRequest
import cn.valririo.www.http.ApiUrls
import app.util.CryptoUtil
import app.json.JsonHelper
import cn.valririo.www.vo.WholesaleLastSupplier
import cn.valririo.www.vo.WholesaleSupplierDebtResult
import cn.valririo.www.vo.WholesaleSupplierOrder
import cn.valririo.www.vo.WholesaleSupplierPagesResult
import cn.valririo.www.vo.WholesaleSupplierRefundLogResult
import cn.valririo.www.vo.WholesaleSupplierSettlementOrder

/**
 * Wholesale supplier API requests (saving and querying suppliers, debt orders and
 * details, settlement, last supplier of a category, refund log). Each encrypts the
 * JSON body with the login password and queues an [ApiRequest] with the default
 * retry policy.
 */
object WholesaleSupplierRequests {

    fun saveSupplier(supplierName: String, contactName: String, phone: String?,
                     address: String, remark: String, supplierUid: Long, requestTag: String) {
        val url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl,
                "zdwlapi/SupplierZdwlApi/saveSupplier")
        // This map alone is typed Any? because telephone may be null. Unlike the optional filters
        // elsewhere, the key is always put, with a null value when phone is null, and whether it
        // appears in the JSON depends on the Gson instance from JsonHelper.
        val map = HashMap<String, Any?>(ApiUrls.CachedValues)
        map["supplierName"] = supplierName
        map["contactName"] = contactName
        map["telephone"] = phone
        map["address"] = address
        map["remark"] = remark
        // supplierUid is sent only when positive, so 0 or a negative value leaves the key out. For
        // example, supplierUid 0 sends just the name, contact, telephone, address and remark
        // fields beside the cached ones.
        if (supplierUid > 0) {
            map["supplierUid"] = supplierUid
        }

        val json = JsonHelper.getGson().toJson(map)
        val body = CryptoUtil.encrypt(json, RamState.account.password)
        val request = ApiRequest<Any>(url, map, null, requestTag, body)
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy())
        ManagerApp.getRequestQueue().add(request)
    }

    fun querySupplier(keyword: String?, pageSize: Int, page: Int, requestTag: String) {
        val url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl,
                "zdwlapi/SupplierZdwlApi/querySupplier")
        val map = HashMap<String, Any>(ApiUrls.CachedValues)
        map["pageSize"] = pageSize
        map["curPage"] = page
        // The keyword is sent under supplierName, and only when it is not null or empty; with no
        // keyword only the paging keys go out.
        if (!keyword.isNullOrEmpty()) {
            map["supplierName"] = keyword
        }

        val json = JsonHelper.getGson().toJson(map)
        val body = CryptoUtil.encrypt(json, RamState.account.password)
        val request = ApiRequest(url, map, WholesaleSupplierPagesResult::class.java, requestTag, body)
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy())
        ManagerApp.getRequestQueue().add(request)
    }

    fun querySupplierDebtOrder(supplierUid: Long, startUpdateTime: String, endUpdateTime: String, requestTag: String) {
        val url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl,
                "zdwlapi/SupplierZdwlApi/queryDebtOrder")
        val map = HashMap<String, Any>(ApiUrls.CachedValues)
        map["supplierUid"] = supplierUid
        map["startUpdateTime"] = startUpdateTime
        map["endUpdateTime"] = endUpdateTime

        val json = JsonHelper.getGson().toJson(map)
        val body = CryptoUtil.encrypt(json, RamState.account.password)
        // The reply is expected to be a JSON array, hence
        // Array<WholesaleSupplierOrder>::class.java rather than a wrapper result class. The window
        // here uses the update-time keys, not the startTime/endTime keys of the other queries.
        val request = ApiRequest(url, map, Array<WholesaleSupplierOrder>::class.java, requestTag, body)
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy())
        ManagerApp.getRequestQueue().add(request)
    }

    fun settleSupplierOrders(supplierUid: Long, payMethod: String, payway: Int,
                             settlementOrderList: List<WholesaleSupplierSettlementOrder>,
                             print: Int, requestTag: String) {
        val url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl,
                "zdwlapi/SupplierZdwlApi/settlementOrder")
        val map = HashMap<String, Any>(ApiUrls.CachedValues)
        map["supplierUid"] = supplierUid
        // The argument names differ from the keys: print is sent as isPrint and payway as
        // payMethodCode, while payMethod keeps its name.
        map["isPrint"] = print
        map["payMethodCode"] = payway
        map["payMethod"] = payMethod
        // The list is put as is, so Gson serializes each WholesaleSupplierSettlementOrder as a
        // nested JSON object inside the encrypted body. An empty list is still sent.
        map["settlementOrderList"] = settlementOrderList

        val json = JsonHelper.getGson().toJson(map)
        val body = CryptoUtil.encrypt(json, RamState.account.password)
        val request = ApiRequest<Any>(url, map, null, requestTag, body)
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy())
        ManagerApp.getRequestQueue().add(request)
    }

    fun queryLastSupplierOfProduct(categoryUid: Long, requestTag: String) {
        val url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl,
                "zdwlapi/ProductPurchaseZdwlApi/queryLastSupplierOfProductPurchase")
        val map = HashMap<String, Any>(ApiUrls.CachedValues)
        // The only parameter sent is categoryUid, and the reply is expected as an array of
        // WholesaleLastSupplier.
        map["categoryUid"] = categoryUid

        val json = JsonHelper.getGson().toJson(map)
        val body = CryptoUtil.encrypt(json, RamState.account.password)
        val request = ApiRequest(url, map, Array<WholesaleLastSupplier>::class.java, requestTag, body)
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy())
        ManagerApp.getRequestQueue().add(request)
    }

    fun querySupplierDebtDetail(supplierUid: Long, startTime: String, endTime: String,
                                orderNumber: String?, pageSize: Int, curPage: Int, requestTag: String) {
        val url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl,
                "zdwlapi/SupplierZdwlApi/querySupplierDebtDetail")
        val map = HashMap<String, Any>(ApiUrls.CachedValues)
        map["supplierUid"] = supplierUid
        map["startTime"] = startTime
        map["endTime"] = endTime
        map["pageSize"] = pageSize
        map["curPage"] = curPage
        // orderNumber narrows the result only when non-empty; null and "" both send no orderNumber
        // key.
        if (!orderNumber.isNullOrEmpty()) {
            map["orderNumber"] = orderNumber
        }

        val json = JsonHelper.getGson().toJson(map)
        val body = CryptoUtil.encrypt(json, RamState.account.password)
        val request = ApiRequest(url, map, WholesaleSupplierDebtResult::class.java, requestTag, body)
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy())
        ManagerApp.getRequestQueue().add(request)
    }

    /**
     * Takes the same arguments and builds the same map as querySupplierDebtDetail; only the
     * endpoint path and the result class differ.
     */
    fun querySupplierRefundLog(supplierUid: Long, startTime: String, endTime: String,
                               orderNumber: String?, pageSize: Int, curPage: Int, requestTag: String) {
        val url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl,
                "zdwlapi/SupplierZdwlApi/querySupplierRefundLog")
        val map = HashMap<String, Any>(ApiUrls.CachedValues)
        map["supplierUid"] = supplierUid
        map["startTime"] = startTime
        map["endTime"] = endTime
        map["pageSize"] = pageSize
        map["curPage"] = curPage
        if (!orderNumber.isNullOrEmpty()) {
            map["orderNumber"] = orderNumber
        }

        val json = JsonHelper.getGson().toJson(map)
        val body = CryptoUtil.encrypt(json, RamState.account.password)
        val request = ApiRequest(url, map, WholesaleSupplierRefundLogResult::class.java, requestTag, body)
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy())
        ManagerApp.getRequestQueue().add(request)
    }
}
