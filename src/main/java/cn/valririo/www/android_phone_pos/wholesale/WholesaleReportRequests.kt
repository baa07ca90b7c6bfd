/*
 * Builds and queues the report queries. Each method starts from a fresh copy of
 * ApiUrls.CachedValues, so the shared cached entries are never changed. It adds its own keys on
 * top, overwriting any cached key of the same name, serializes the map with Gson, and passes both
 * the plain map and the encrypted body to ApiRequest along with the result class and requestTag.
 * The methods return nothing once the request is queued, and optional filters are left out of the
 * map rather than sent empty.
 */
package cn.valririo.www.android_phone_pos.wholesale

import cn.valririo.www.app.ManagerApp
import cn.valririo.www.app.RamState
import cn.valririo.www.http.ApiRequest
import cn.valririo.www.http.ApiUrls
import app.util.CryptoUtil
import app.json.JsonHelper
import cn.valririo.www.vo.WholesaleCustomerSalesResult
import cn.valririo.www.vo.WholesaleEmployeeResult
import cn.valririo.www.vo.WholesaleProductOrderDetailForReportResult
import cn.valririo.www.vo.WholesaleProductOrderSummary
import cn.valririo.www.vo.WholesaleProductSalesResult

/**
 * Wholesale report API requests (order summary, per-order detail, product/customer/
 * employee dimension). Each encrypts the JSON body with the login password and
 * queues an [ApiRequest] with the default retry policy.
 */
object WholesaleReportRequests {

    /**
     * Only the time window is sent. startTime and endTime are passed through as given, with no
     * format check here.
     */
    fun queryProductOrderSummary(startTime: String, endTime: String, requestTag: String) {
        val url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl,
                "zdwlapi/ReportZdwlApi/queryProductOrderSummaryReport")
        val map = HashMap<String, Any>(ApiUrls.CachedValues)
        map["startTime"] = startTime
        map["endTime"] = endTime

        // The JSON is built only after every key is in place, so the body and the map handed to
        // ApiRequest carry the same entries.
        val json = JsonHelper.getGson().toJson(map)
        // The key is the password of RamState.account as read at call time. A later change
        // of login does not affect a request already queued.
        val body = CryptoUtil.encrypt(json, RamState.account.password)
        val request = ApiRequest(url, map, WholesaleProductOrderSummary::class.java, requestTag, body)
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy())
        ManagerApp.getRequestQueue().add(request)
    }

    /**
     * The paging arguments are renamed on the wire: amount becomes pageSize and page becomes
     * curPage. For example, amount 20 and page 3 send pageSize 20 and curPage 3. queryType and
     * sortType go out unchanged.
     */
    fun queryOrderDetail(queryType: Int, sortType: Int, amount: Int, page: Int,
                         startTime: String, endTime: String, requestTag: String) {
        val url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl,
                "zdwlapi/ReportZdwlApi/queryOrderDetail")
        val map = HashMap<String, Any>(ApiUrls.CachedValues)
        map["queryType"] = queryType
        map["sortType"] = sortType
        map["pageSize"] = amount
        map["curPage"] = page
        map["startTime"] = startTime
        map["endTime"] = endTime

        val json = JsonHelper.getGson().toJson(map)
        val body = CryptoUtil.encrypt(json, RamState.account.password)
        val request = ApiRequest(url, map, WholesaleProductOrderDetailForReportResult::class.java, requestTag, body)
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy())
        ManagerApp.getRequestQueue().add(request)
    }

    fun queryProductDetail(startTime: String, endTime: String, sortType: Int, sortOrder: Int,
                           productName: String?, pageSize: Int, curPage: Int, requestTag: String) {
        val url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl,
                "zdwlapi/ReportZdwlApi/queryProductDetailForReport")
        val map = HashMap<String, Any>(ApiUrls.CachedValues)
        map["startTime"] = startTime
        map["endTime"] = endTime
        map["sortType"] = sortType
        map["sortOrder"] = sortOrder
        map["pageSize"] = pageSize
        map["curPage"] = curPage
        // A null or empty productName leaves the key out, so a call with productName "" sends the
        // same body as one with null.
        if (!productName.isNullOrEmpty()) {
            map["productName"] = productName
        }

        val json = JsonHelper.getGson().toJson(map)
        val body = CryptoUtil.encrypt(json, RamState.account.password)
        val request = ApiRequest(url, map, WholesaleProductSalesResult::class.java, requestTag, body)
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy())
        ManagerApp.getRequestQueue().add(request)
    }

    fun queryEmployeeDetail(startTime: String, endTime: String, sortType: Int, sortOrder: Int,
                            guiderUid: Long?, pageSize: Int, curPage: Int, requestTag: String) {
        val url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl,
                "zdwlapi/ReportZdwlApi/queryEmployeeDetailForReport")
        val map = HashMap<String, Any>(ApiUrls.CachedValues)
        map["startTime"] = startTime
        map["endTime"] = endTime
        map["sortType"] = sortType
        map["sortOrder"] = sortOrder
        map["pageSize"] = pageSize
        map["curPage"] = curPage
        // Only null omits guiderUid; a value of 0L is still sent as guiderUid 0.
        if (guiderUid != null) {
            map["guiderUid"] = guiderUid
        }

        val json = JsonHelper.getGson().toJson(map)
        val body = CryptoUtil.encrypt(json, RamState.account.password)
        val request = ApiRequest(url, map, WholesaleEmployeeResult::class.java, requestTag, body)
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy())
        ManagerApp.getRequestQueue().add(request)
    }

    fun queryCustomerDetail(startTime: String, endTime: String, sortType: Int, sortOrder: Int,
                            customerUid: Long?, pageSize: Int, curPage: Int, requestTag: String) {
        val url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl,
                "zdwlapi/ReportZdwlApi/queryCustomerDetailForReport")
        val map = HashMap<String, Any>(ApiUrls.CachedValues)
        map["startTime"] = startTime
        map["endTime"] = endTime
        map["sortType"] = sortType
        map["sortOrder"] = sortOrder
        map["pageSize"] = pageSize
        map["curPage"] = curPage
        // Same rule as guiderUid above: null drops customerUid, and any other value, including 0,
        // is sent.
        if (customerUid != null) {
            map["customerUid"] = customerUid
        }

        val json = JsonHelper.getGson().toJson(map)
        val body = CryptoUtil.encrypt(json, RamState.account.password)
        val request = ApiRequest(url, map, WholesaleCustomerSalesResult::class.java, requestTag, body)
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy())
        ManagerApp.getRequestQueue().add(request)
    }
}
