/*
 * Stores wholesale-module preferences as strings through StartupHelper, each under its key
 * prefixed with "wholesale". Typed accessors convert on the way in and out. Booleans are written
 * as "1" or "0" and read as true only for "1". Numbers are written with toString and parsed back
 * with toInt or toFloat.
 */
package cn.valririo.www.android_phone_pos.wholesale

import cn.valririo.www.hangorder.StartupHelper

/**
 * 批发模块设置相关类
 */
object WholesaleSettings {
    /** The settings object itself, for callers written against a singleton accessor. */
    val instance: WholesaleSettings
        get() = this

    val trueValue = "1"
    private val falseValue = "0"

    /**
     * 保存key value对应数据
     */
    fun put(key: String, value: String) {
        // For example, put("isPrintReceipt", "0") writes the key "wholesaleisPrintReceipt".
        StartupHelper.putString("wholesale$key", value)
    }

    /**
     * 取key value 对应数据
     */
    fun get(key: String, defValue: String): String? {
        return StartupHelper.getString("wholesale$key", defValue)
    }

    fun setPurchasePriceUpdate(value: Int) {
        put("purchasePriceUpdateProductBuyPrice", value.toString())
    }

    fun getPurchasePriceUpdate(): Int {
        // Reads 1 when nothing has been saved; the stored text must parse as an Int.
        return get("purchasePriceUpdateProductBuyPrice", trueValue)!!.toInt()
    }

    /**
     * Defaults to 0 when unset.
     */
    var multiSpecies: Int
        get() = get("isMultiSpecies", falseValue)!!.toInt()
        set(value) {
            put("isMultiSpecies", value.toString())
        }

    fun setWebOrderReminder(enabled: Boolean) {
        put("webOrderReminder", if (enabled) trueValue else falseValue)
    }

    fun isWebOrderReminder(): Boolean {
        // Unset reads as true; any stored value other than "1" reads as false.
        return trueValue == get("webOrderReminder", trueValue)
    }

    fun setPrintReceipt(enabled: Boolean) {
        put("isPrintReceipt", if (enabled) trueValue else falseValue)
    }

    fun isPrintReceipt(): Boolean {
        return trueValue == get("isPrintReceipt", trueValue)
    }

    fun setRememberPrice(enabled: Boolean) {
        put("isRememberPrice", if (enabled) trueValue else falseValue)
    }

    fun isRememberPrice(): Boolean {
        return trueValue == get("isRememberPrice", trueValue)
    }

    var cloudPrintOffset: Float
        get() = get("CloudPrintOffset", "10")!!.toFloat()
        set(value) {
            put("CloudPrintOffset", value.toString())
        }

    var printerWidthAdjustValue: Float
        get() = get("PrinterWidthAdjustValue", "0")!!.toFloat()
        set(value) {
            put("PrinterWidthAdjustValue", value.toString())
        }
}
