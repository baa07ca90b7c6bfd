/*
 * Builds and queues two encrypted requests to the wholesale server: one fetching role permissions,
 * and one saving a cashier with its details and feature flags. Both follow the same path. They
 * copy the shared cached parameters and add any fields, serialize the map to JSON, and encrypt
 * that JSON with the logged-in account's password. They then wrap the url, map and ciphertext in
 * an ApiRequest with the standard retry policy and add it to the app request queue. Neither method
 * returns anything, and the caller's tag is passed to the request unchanged.
 */
package cn.valririo.www.android_phone_pos.wholesale

import cn.valririo.www.app.ManagerApp
import cn.valririo.www.app.RamState
import cn.valririo.www.http.ApiRequest
import cn.valririo.www.http.ApiUrls
import app.util.CryptoUtil
import app.json.JsonHelper
import cn.valririo.www.vo.WholesaleUser
import cn.valririo.www.vo.WholesaleUserRoleAuth

object CashierApi {
    fun queryAuth(requestTag: String) {
        val url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/retail/auth/query")
        // Copying into a new HashMap leaves the shared ApiUrls.CachedValues unchanged; this
        // request sends only those cached values.
        val sendMap = HashMap(ApiUrls.CachedValues)

        val json = JsonHelper.getInstance().toJson(sendMap)

        // The encryption key is the logged-in account's password, so this needs
        // RamState.account to be set.
        val message = CryptoUtil.encrypt(json, RamState.account.password)

        // The reply is parsed as an array of nullable role-auth entries, so single elements may be
        // null.
        val request = ApiRequest<Array<WholesaleUserRoleAuth?>>(
            url,
            sendMap,
            Array<WholesaleUserRoleAuth?>::class.java,
            requestTag,
            message
        )

        request.setRetryPolicy(ApiRequest.createRetryPolicy())
        // The method returns as soon as the request is queued.
        ManagerApp.getRequestQueue().add(request)
    }

    fun saveCashier(user: WholesaleUser, requestTag: String) {
        val url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/retail/cashier/save")

        // A fresh copy keeps this cashier's fields out of the shared cached map.
        val sendMap = HashMap(ApiUrls.CachedValues)
        // Flags use the same key strings that CashierPermissions checks, for example "saleRead"
        // and "settingPrint".
        sendMap["uid"] = user.uid
        sendMap["name"] = user.name
        sendMap["tel"] = user.tel
        sendMap["roleUid"] = user.roleUid
        sendMap["jobNumber"] = user.jobNumber
        sendMap["cashierPassword"] = user.cashierPassword
        sendMap["enable"] = user.enable
        sendMap["createOrder"] = user.createOrder
        sendMap["customer"] = user.customer
        sendMap["customerEdit"] = user.customerEdit
        sendMap["customerRepayment"] = user.customerRepayment
        sendMap["product"] = user.product
        sendMap["productEdit"] = user.productEdit
        sendMap["productRead"] = user.productRead
        sendMap["bill"] = user.bill
        sendMap["sale"] = user.sale
        sendMap["saleRead"] = user.saleRead
        sendMap["saleCancel"] = user.saleCancel
        sendMap["saleEdit"] = user.saleEdit
        sendMap["saleSell"] = user.saleSell
        sendMap["saleReceipt"] = user.saleReceipt
        sendMap["saleWrite"] = user.saleWrite
        sendMap["pendingOrder"] = user.pendingOrder
        sendMap["pendingOrderConfirm"] = user.pendingOrderConfirm
        sendMap["pendingOrderEdit"] = user.pendingOrderEdit
        sendMap["setting"] = user.setting
        sendMap["settingUser"] = user.settingUser
        sendMap["settingPrint"] = user.settingPrint

        val json = JsonHelper.getInstance().toJson(sendMap)

        val message = CryptoUtil.encrypt(json, RamState.account.password)

        // The reply is taken as a plain String.
        val request = ApiRequest<String>(url, sendMap, String::class.java, requestTag, message)

        request.setRetryPolicy(ApiRequest.createRetryPolicy())
        ManagerApp.getRequestQueue().add(request)
    }
}
