/*
 * Decides whether a cashier may use a feature named by a string key, using the key constants
 * declared here. The cashier's role is looked up in the role-auth repository. A key passes only if
 * the cashier is enabled, the role's list holds the key, and, for a sub-permission, the list also
 * holds its parent key. hasLoginPermission runs the same check for the cashier stored in
 * RamState.cashierData.
 */
package cn.valririo.www.android_phone_pos.wholesale

import cn.valririo.www.app.RamState
import app.data.dao.RoleAuthRepository
import app.log.Logger
import cn.valririo.www.vo.SdkCashier

object CashierPermissions {
    /** The object itself, for callers written against a singleton accessor. */
    val instance: CashierPermissions
        get() = this

    /**
     * These strings match the field names sent by CashierApi.saveCashier. customer, product, sale,
     * pendingOrder and setting act as parent keys for their sub-keys.
     */
    val createOrderKey = "createOrder"
    val customer = "customer"
    val customerEditKey = "customerEdit"
    val customerRepaymentKey = "customerRepayment"
    val product = "product"
    val productEditKey = "productEdit"
    val productReadKey = "productRead"
    val billKey = "bill"
    val saleKey = "sale"
    val saleReadKey = "saleRead"
    val saleCancelKey = "saleCancel"
    val saleEditKey = "saleEdit"
    val saleSellKey = "saleSell"
    val saleReceiptKey = "saleReceipt"
    val saleWriteKey = "saleWrite"
    val pendingOrderKey = "pendingOrder"
    val pendingOrderConfirmKey = "pendingOrderConfirm"
    val pendingOrderEditKey = "pendingOrderEdit"
    val settingKey = "setting"
    val settingUserKey = "settingUser"
    val settingPrintKey = "settingPrint"

    /**
     * Checks run in order and the first failing one returns false. For example, key "saleRead"
     * with role auths ["saleRead"] fails because "sale" is missing, while ["sale", "saleRead"]
     * passes.
     */
    fun hasPermission(cashier: SdkCashier?, key: String?): Boolean {
        if (cashier == null || key.isNullOrEmpty()) {
            return false
        }

        // Only enable == 0 counts as disabled; any other value goes on to the role check.
        if (cashier.enable == 0) {
            return false
        }

        Logger.log("user roleUid ===", cashier.roleUid)

        // The auth list is fetched from the repository on every call.
        val roleAuth: ArrayList<String> = RoleAuthRepository.instance().queryAuths(cashier.roleUid)

        if (roleAuth.isEmpty()) {
            return false
        }

        if (!roleAuth.contains(key)) {
            return false
        }

        // Sub-permissions also require their parent permission
        if (key == customerEditKey || key == customerRepaymentKey) {
            return roleAuth.contains(customer)
        }

        if (key == productEditKey || key == productReadKey) {
            return roleAuth.contains(product)
        }

        if (key == saleReadKey ||
            key == saleCancelKey ||
            key == saleEditKey ||
            key == saleSellKey ||
            key == saleReceiptKey ||
            key == saleWriteKey
        ) {
            return roleAuth.contains(saleKey)
        }

        if (key == pendingOrderConfirmKey || key == pendingOrderEditKey) {
            return roleAuth.contains(pendingOrderKey)
        }

        if (key == settingUserKey || key == settingPrintKey) {
            return roleAuth.contains(settingKey)
        }

        // Parent keys such as "sale", and keys with no parent such as "bill" or "createOrder",
        // pass once they are in the role's list.
        return true
    }

    fun hasLoginPermission(key: String?): Boolean {
        return hasPermission(RamState.cashierData.loginCashier, key)
    }
}
