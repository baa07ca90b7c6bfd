/*
 * Sends wholesale customer API calls through the shared request queue. Each method follows one
 * path: it joins the endpoint to the wholesale base URL, copies the cached common parameters into
 * a fresh map and adds its own fields. It then serializes the map with Gson and encrypts that JSON
 * with the logged-in account's password. Finally it wraps the URL, map, response class, tag and
 * ciphertext in an ApiRequest with the default retry policy. The methods return nothing; each only
 * enqueues, and the request tag is handed through unchanged.
 */
package cn.valririo.www.android_phone_pos.wholesale

import cn.valririo.www.app.ManagerApp
import cn.valririo.www.app.RamState
import cn.valririo.www.http.ApiRequest
import cn.valririo.www.http.ApiUrls
import app.util.CryptoUtil
import app.json.JsonHelper
import cn.valririo.www.vo.WholesaleCustomer
import cn.valririo.www.vo.WholesaleCustomerDetailInfo
import cn.valririo.www.vo.WholesaleCustomerPagesResult
import cn.valririo.www.vo.WholesaleCustomerReceiptDetail
import cn.valririo.www.vo.WholesaleCustomerRefundLog
import cn.valririo.www.vo.WholesaleDebtDetailInfo
import cn.valririo.www.vo.WholesaleReturnOrder

/**
 * 批发版 客户相关 API 请求构造工具。
 *
 * 每个方法拼接 URL、构造参数、用登录密码加密后将请求加入队列。
 */
object WholesaleCustomerRequests {
    /** The object itself, for callers written against a singleton accessor. */
    val instance: WholesaleCustomerRequests
        get() = this


    /**
     * 分页查询客户列表。
     *
     * @param keyword 可选搜索关键字
     * @param pageSize 每页大小
     * @param curPage 当前页码
     * @param requestTag 请求 tag
     */
    fun queryCustomerPages(keyword: String?, pageSize: Int, curPage: Int, requestTag: String) {
        // concatUrl joins the wholesale base address with the endpoint path, and the methods
        // differ here only in that path.
        val url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/CustomerZdwlApi/queryCustomerPages")

        // Copies the shared cached values so the keys added per call never leak into
        // ApiUrls.CachedValues.
        val postMap = HashMap<String, Any>(ApiUrls.CachedValues)
        postMap["pageSize"] = pageSize
        postMap["curPage"] = curPage
        // A null or empty keyword leaves the key out entirely rather than sending an empty value.
        keyword?.let { if (it.isNotEmpty()) postMap["keyword"] = it }

        // Serialization comes after every key is added, so a key put into postMap afterwards would
        // reach ApiRequest in the map but not in the encrypted data.
        val postJson = JsonHelper.getGson().toJson(postMap)
        // Needs a logged-in account in RamState, since its password is the encryption key.
        val postData = CryptoUtil.encrypt(postJson, RamState.account.getPassword())

        // postMap is passed alongside the encrypted postData, so the request holds both the plain
        // and the encrypted form.
        val request = ApiRequest<WholesaleCustomerPagesResult>(
            url,
            postMap,
            WholesaleCustomerPagesResult::class.java,
            requestTag,
            postData
        )
        // Each request gets the shared default retry policy before it is queued.
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy())
        ManagerApp.getRequestQueue().add(request)
    }

    /**
     * 保存客户（新增或编辑）。
     */
    fun saveCustomer(customer: WholesaleCustomer, requestTag: String) {
        val url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/CustomerZdwlApi/saveCustomer")

        // The Any? value type lets nullable customer fields go into the map as they are.
        val postMap = HashMap<String, Any?>(ApiUrls.CachedValues)
        postMap["name"] = customer.name
        postMap["tel"] = customer.tel
        // 编辑时带 uid
        if (customer.uid > 0) {
            postMap["uid"] = customer.uid
        }
        postMap["tel"] = customer.tel
        postMap["address"] = customer.address
        postMap["initialDebtMoney"] = customer.initialDebtMoney
        postMap["remarks"] = customer.remarks
        postMap["originInitialDebtMoney"] = customer.originInitialDebtMoney
        // Reads the job number of the cashier currently logged in, so a cashier must be set in
        // RamState before saving.
        postMap["cashierJobNumber"] = RamState.cashierData.getLoginCashier().getJobNumber()
        postMap["customerCategoryUid"] = customer.customerCategoryUid

        val postJson = JsonHelper.getGson().toJson(postMap)
        val postData = CryptoUtil.encrypt(postJson, RamState.account.getPassword())

        // The response is typed as WholesaleCustomer, the same class used for the input.
        val request = ApiRequest<WholesaleCustomer>(
            url,
            postMap,
            WholesaleCustomer::class.java,
            requestTag,
            postData
        )
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy())
        ManagerApp.getRequestQueue().add(request)
    }

    /**
     * 逻辑删除客户。
     */
    fun logicDeleteCustomer(customerUid: Long, requestTag: String) {
        val url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/CustomerZdwlApi/logicDeleteCustomer")

        val postMap = HashMap<String, Any>(ApiUrls.CachedValues)
        // Beyond the common parameters, only the customer uid is sent.
        postMap["customerUid"] = customerUid

        val postJson = JsonHelper.getGson().toJson(postMap)
        val postData = CryptoUtil.encrypt(postJson, RamState.account.getPassword())

        // No response class is passed, unlike the query methods that name a result type.
        val request = ApiRequest<Any>(url, postMap, null, requestTag, postData)
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy())
        ManagerApp.getRequestQueue().add(request)
    }

    /**
     * 查询客户详情及交易信息。
     */
    fun queryCustomerWithTradeInfo(uid: Long, requestTag: String) {
        val url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/CustomerZdwlApi/queryCustomerWithTradeInfo")

        val postMap = HashMap<String, Any>(ApiUrls.CachedValues)
        postMap["uid"] = uid

        val postJson = JsonHelper.getGson().toJson(postMap)
        val postData = CryptoUtil.encrypt(postJson, RamState.account.getPassword())

        val request = ApiRequest<WholesaleCustomerDetailInfo>(
            url,
            postMap,
            WholesaleCustomerDetailInfo::class.java,
            requestTag,
            postData
        )
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy())
        ManagerApp.getRequestQueue().add(request)
    }

    /**
     * 查询客户欠款明细。
     *
     * @param customerUid 客户 uid
     * @param startTime 开始日期
     * @param endTime 结束日期
     * @param sn 可选流水号过滤
     */
    fun queryCustomerDebtDetail(
        customerUid: Long,
        startTime: String,
        endTime: String,
        sn: String?,
        requestTag: String
    ) {
        val url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/CustomerZdwlApi/queryCustomerDebtDetail")

        val postMap = HashMap<String, Any>(ApiUrls.CachedValues)
        postMap["customerUid"] = customerUid
        postMap["startTime"] = startTime
        postMap["endTime"] = endTime
        // Unlike the keyword and order-number filters elsewhere, sn is skipped only when null, so
        // an empty string is still sent.
        sn?.let { postMap["sn"] = it }

        val postJson = JsonHelper.getGson().toJson(postMap)
        val postData = CryptoUtil.encrypt(postJson, RamState.account.getPassword())

        val request = ApiRequest<WholesaleDebtDetailInfo>(
            url,
            postMap,
            WholesaleDebtDetailInfo::class.java,
            requestTag,
            postData
        )
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy())
        ManagerApp.getRequestQueue().add(request)
    }

    /**
     * 客户退款。
     */
    fun refundMoney(
        customerUid: Long,
        payMethodCode: Int,
        returnOrderList: MutableList<WholesaleReturnOrder>,
        requestTag: String
    ) {
        val url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/CustomerZdwlApi/refundMoney")

        val postMap = HashMap<String, Any>(ApiUrls.CachedValues)
        postMap["customerUid"] = customerUid
        postMap["payMethodCode"] = payMethodCode
        // The remark is always sent empty, since the method has no parameter for it.
        postMap["remark"] = ""
        // The return orders go in as a list, and Gson writes them as a JSON array of their fields.
        postMap["orders"] = returnOrderList
        // Unlike saveCustomer, this identifies the cashier by uid rather than by job number.
        postMap["cashierUid"] = RamState.cashierData.getLoginCashier().getUid()

        val postJson = JsonHelper.getGson().toJson(postMap)
        val postData = CryptoUtil.encrypt(postJson, RamState.account.getPassword())

        // As in logicDeleteCustomer, no response class is given.
        val request = ApiRequest<Any>(url, postMap, null, requestTag, postData)
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy())
        ManagerApp.getRequestQueue().add(request)
    }

    /**
     * 查询客户商品订单明细。
     */
    fun queryProductOrderDetail(
        startTime: String,
        endTime: String,
        queryState: Int,
        customerUid: Long,
        pageSize: Int,
        curPage: Int,
        blurOrderNo: String?,
        requestTag: String
    ) {
        // This endpoint sits under the report API rather than the customer API used by the other
        // methods.
        val url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/ReportZdwlApi/queryProductOrderDetail")

        val postMap = HashMap<String, Any>(ApiUrls.CachedValues)
        postMap["startTime"] = startTime
        postMap["endTime"] = endTime
        // queryState is sent unchanged, and no values are checked here.
        postMap["queryState"] = queryState
        postMap["customerUid"] = customerUid
        postMap["pageSize"] = pageSize
        postMap["curPage"] = curPage
        // An empty blurOrderNo is dropped just like a null one.
        blurOrderNo?.let { if (it.isNotEmpty()) postMap["blurOrderNo"] = it }

        val postJson = JsonHelper.getGson().toJson(postMap)
        val postData = CryptoUtil.encrypt(postJson, RamState.account.getPassword())

        val request = ApiRequest<WholesaleCustomerReceiptDetail>(
            url,
            postMap,
            WholesaleCustomerReceiptDetail::class.java,
            requestTag,
            postData
        )
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy())
        ManagerApp.getRequestQueue().add(request)
    }

    /**
     * 查询客户退款日志。
     */
    fun queryCustomerRefundLog(
        startTime: String,
        endTime: String,
        pageSize: Int,
        curPage: Int,
        customerUid: Long,
        orderNo: String?,
        requestTag: String
    ) {
        val url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/CustomerZdwlApi/queryCustomerRefundLog")

        val postMap = HashMap<String, Any>(ApiUrls.CachedValues)
        postMap["startTime"] = startTime
        postMap["endTime"] = endTime
        postMap["customerUid"] = customerUid
        postMap["pageSize"] = pageSize
        postMap["curPage"] = curPage
        // A null or empty orderNo sends the query without an order number, so it is filtered only
        // by customer, dates and page.
        orderNo?.let { if (it.isNotEmpty()) postMap["orderNo"] = it }

        val postJson = JsonHelper.getGson().toJson(postMap)
        val postData = CryptoUtil.encrypt(postJson, RamState.account.getPassword())

        val request = ApiRequest<WholesaleCustomerRefundLog>(
            url,
            postMap,
            WholesaleCustomerRefundLog::class.java,
            requestTag,
            postData
        )
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy())
        ManagerApp.getRequestQueue().add(request)
    }
}
