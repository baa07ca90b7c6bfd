/*
 * Holds the wholesale screens' shared session state in a companion object. Customer, receipt,
 * supplier, purchase receipt, the saved flag and the last supplier and price lists pass straight
 * through to app.common.util.WholesaleState. mode, batchMode, editMode, readOnly, loaded, count
 * and scanMode live only in this companion. Several helper functions forward a flag to a store
 * setter that carries a different name.
 */
package cn.valririo.www.android_phone_pos.wholesale

import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.hangorder.PosSettings
import cn.valririo.www.vo.WholesaleCustomer
import cn.valririo.www.vo.WholesaleLastPrice
import cn.valririo.www.vo.WholesaleLastSupplier
import cn.valririo.www.vo.WholesalePurchaseReceipt
import cn.valririo.www.vo.WholesaleReceipt
import cn.valririo.www.vo.WholesaleSupplier
import app.common.util.WholesaleState as Store

/**
 * 批发模块状态辅助类
 */
class WholesaleState {
    companion object {
        /**
         * This and the other plain fields are not written to the store; they change only by
         * assignment here.
         */
        var mode = 0
        // The values below live in app.common.util.WholesaleState, so the Java screens and the
        // Kotlin screens see one store.
        var wholesaleCustomer: WholesaleCustomer?
            get() = Store.getCustomer()
            set(value) = Store.setCustomer(value)
        var batchMode = false
        var editMode = false
        var readOnly = false
        var receipt: WholesaleReceipt?
            get() = Store.getReceipt()
            set(value) = Store.setReceipt(value)
        var supplier: WholesaleSupplier?
            get() = Store.getSupplier()
            set(value) = Store.setSupplier(value)
        var purchaseReceipt: WholesalePurchaseReceipt?
            get() = Store.getPurchaseReceipt()
            set(value) = Store.setPurchaseReceipt(value)
        /** A saved purchase receipt is being edited. */
        var saved: Boolean
            get() = Store.isLoaded()
            set(value) = Store.setLoaded(value)
        var lastSuppliers: Array<WholesaleLastSupplier>?
            get() = Store.getLastSuppliers()
            set(value) = Store.setLastSuppliers(value)
        /**
         * Unlike the others, this uses the store's lastPrices property rather than get/set
         * methods.
         */
        var lastPrices: Array<WholesaleLastPrice>?
            get() = Store.lastPrices
            set(value) {
                Store.lastPrices = value
            }
        val noCustomer: WholesaleCustomer
            get() = Store.getEmptyCustomer()
        var loaded = false
        /**
         * count and scanMode are read from PosSettings once, when the companion is first used, so
         * later PosSettings changes are not seen here.
         */
        var count = PosSettings.getCount()

        private var scanMode = PosSettings.getWholesaleScanMode()

        /**
         * Reads the store's empty customer through noCustomer's getter on each call.
         */
        fun defaultCustomer(): WholesaleCustomer = noCustomer

        fun currentReceipt(): WholesaleReceipt? = receipt

        /** Sale-side flags, reset together with the current receipt. */
        fun setSaleEditing(value: Boolean) = Store.setChecked(value)

        /**
         * This and setSaleReturning forward to the store's setPrinting and setNeedRefresh setters.
         */
        fun setSaleModified(value: Boolean) = Store.setPrinting(value)

        fun setSaleReturning(value: Boolean) = Store.setNeedRefresh(value)

        /**
         * Writes the same flag as saved, which is the store's loaded flag.
         */
        fun setPurchaseEditing(value: Boolean) {
            saved = value
        }

        /** Web order reminders are on (the service polls for new web orders). */
        fun isWebOrderEnabled(): Boolean = Store.isOffline()

        fun setWebOrderEnabled(value: Boolean) = Store.setOffline(value)

        /**
         * Same as setWebOrderEnabled; both write the store's offline flag.
         */
        fun setWebOrderReminder(value: Boolean) = setWebOrderEnabled(value)

        /** 0 manual entry, 1 add on scan; starts from the saved setting. */
        fun getScanMode(): Int = scanMode

        /**
         * Only the in-memory value changes; PosSettings is not updated.
         */
        fun setScanMode(value: Int) {
            scanMode = value
        }
    }
}
