package cn.valririo.www.android_phone_pos.wholesale

import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.hangorder.PosSettings
import cn.valririo.www.vo.WholesaleCustomer
import cn.valririo.www.vo.WholesaleLastPrice
import cn.valririo.www.vo.WholesaleLastSupplier
import cn.valririo.www.vo.WholesalePurchaseReceipt
import cn.valririo.www.vo.WholesaleReceipt
import cn.valririo.www.vo.WholesaleSupplier

/**
 * 批发模块状态辅助类
 */
class WholesaleState {
    /**
     * Companion fields are shared process-wide, so every value carries over between screens until
     * it is assigned again.
     */
    companion object {
        var mode = 0
        var wholesaleCustomer: WholesaleCustomer? = null
        var batchMode = false
        var editMode = false
        var readOnly = false
        var receipt: WholesaleReceipt? = null
        var supplier: WholesaleSupplier? = null
        var purchaseReceipt: WholesalePurchaseReceipt? = null
        var saved = false
        var lastSuppliers: Array<WholesaleLastSupplier>? = null
        /**
         * Exposed to Java as a plain static field, without a getter or setter.
         */
        @JvmField
        var lastPrices: Array<WholesaleLastPrice>? = null
        /**
         * Built once when the companion is first used, so its strings are not read again later.
         */
        val noCustomer = WholesaleCustomer(
            null,
            null,
            null,
            AndroidUtil.getString(R.string.wholesale_no_customer),
            null,
            AndroidUtil.getString(R.string.wholesale_null_str),
            0L,
            0,
            null,
            null,
            null
        )
        var loaded = false
        /**
         * Read once when the companion is first used. Later changes in PosSettings are not picked
         * up here.
         */
        var count = PosSettings.getCount()
    }
}
