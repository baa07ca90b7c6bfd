package cn.valririo.www.android_phone_pos.wholesale

import cn.valririo.www.app.ManagerApp
import cn.valririo.www.app.RamState
import cn.valririo.www.http.ApiRequest
import cn.valririo.www.http.ApiUrls
import app.util.CryptoUtil
import app.json.JsonHelper
import cn.valririo.www.vo.WholesaleUser
import cn.valririo.www.vo.WholesaleUserRoleAuth

/**
 * Each call copies the shared base parameters, adds its own fields, serializes the map to JSON,
 * encrypts it with the login password and queues the request.
 */
object CashierApi {
    fun queryAuth(requestTag: String) {
        val url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/retail/auth/query")
        // HashMap(...) copies the entries, so fields put below never change the shared
        // ApiUrls.CachedValues.
        val sendMap = HashMap(ApiUrls.CachedValues)

        val json = JsonHelper.getInstance().toJson(sendMap)

        // The encryption key is the logged-in account's password, so this needs
        // RamState.account to be set.
        val message = CryptoUtil.encrypt(json, RamState.account.password)

        // The response is read as an array whose entries may be null.
        val request = ApiRequest<Array<WholesaleUserRoleAuth?>>(
            url,
            sendMap,
            Array<WholesaleUserRoleAuth?>::class.java,
            requestTag,
            message
        )

        request.setRetryPolicy(ApiRequest.createRetryPolicy())
        ManagerApp.getRequestQueue().add(request)
    }

    fun saveCashier(role: WholesaleUser, requestTag: String) {
        val url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/retail/cashier/save")

        val sendMap = HashMap(ApiUrls.CachedValues)
        // These field names are the same strings as the keys in CashierPermissions, so a renamed
        // permission has to change in both places.
        sendMap["uid"] = role.uid
        sendMap["name"] = role.name
        sendMap["tel"] = role.tel
        sendMap["roleUid"] = role.roleUid
        sendMap["jobNumber"] = role.jobNumber
        sendMap["cashierPassword"] = role.cashierPassword
        sendMap["enable"] = role.enable
        sendMap["createOrder"] = role.createOrder
        sendMap["customer"] = role.customer
        sendMap["customerEdit"] = role.customerEdit
        sendMap["customerRepayment"] = role.customerRepayment
        sendMap["product"] = role.product
        sendMap["productEdit"] = role.productEdit
        sendMap["productRead"] = role.productRead
        sendMap["bill"] = role.bill
        sendMap["sale"] = role.sale
        sendMap["saleRead"] = role.saleRead
        sendMap["saleCancel"] = role.saleCancel
        sendMap["saleEdit"] = role.saleEdit
        sendMap["saleSell"] = role.saleSell
        sendMap["saleReceipt"] = role.saleReceipt
        sendMap["saleWrite"] = role.saleWrite
        sendMap["pendingOrder"] = role.pendingOrder
        sendMap["pendingOrderConfirm"] = role.pendingOrderConfirm
        sendMap["pendingOrderEdit"] = role.pendingOrderEdit
        sendMap["setting"] = role.setting
        sendMap["settingUser"] = role.settingUser
        sendMap["settingPrint"] = role.settingPrint

        // The JSON is taken only after every field is put. A field added after this line would
        // reach sendMap but not the encrypted message.
        val json = JsonHelper.getInstance().toJson(sendMap)

        val message = CryptoUtil.encrypt(json, RamState.account.password)

        val request = ApiRequest<String>(url, sendMap, String::class.java, requestTag, message)

        request.setRetryPolicy(ApiRequest.createRetryPolicy())
        ManagerApp.getRequestQueue().add(request)
    }
}
