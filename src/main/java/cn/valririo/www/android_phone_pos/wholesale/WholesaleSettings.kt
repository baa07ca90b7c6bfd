package cn.valririo.www.android_phone_pos.wholesale

import cn.valririo.www.hangorder.StartupHelper

/**
 * 批发模块设置相关类
 */
object WholesaleSettings {
    val trueValue = "1"
    private val falseValue = "0"

    /**
     * 保存key value对应数据
     */
    fun put(key: String, value: String) {
        // Every key gets a "wholesale" prefix, so "isPrintReceipt" is stored as
        // "wholesaleisPrintReceipt".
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
        // Defaults to 1 when unset. toInt() throws NumberFormatException if the stored text is not
        // an integer.
        return get("purchasePriceUpdateProductBuyPrice", trueValue)!!.toInt()
    }

    fun setMultiSpecies(value: Int) {
        put("isMultiSpecies", value.toString())
    }

    fun getMultiSpecies(): Int {
        // Defaults to 0 when unset.
        return get("isMultiSpecies", falseValue)!!.toInt()
    }

    fun setWebOrderReminder(sw: Boolean) {
        put("webOrderReminder", if (sw) trueValue else falseValue)
    }

    fun isWebOrderReminder(): Boolean {
        // Booleans are stored as "1" or "0". A missing value reads as true, and anything except
        // "1" reads as false.
        return trueValue == get("webOrderReminder", trueValue)
    }

    fun setPrintReceipt(boolean: Boolean) {
        put("isPrintReceipt", if (boolean) trueValue else falseValue)
    }

    fun isPrintReceipt(): Boolean {
        return trueValue == get("isPrintReceipt", trueValue)
    }

    fun setRememberPrice(boolean: Boolean) {
        put("isRememberPrice", if (boolean) trueValue else falseValue)
    }

    fun isRememberPrice(): Boolean {
        return trueValue == get("isRememberPrice", trueValue)
    }

    fun setCloudPrintOffset(f: Float) {
        put("CloudPrintOffset", f.toString())
    }

    fun getCloudPrintOffset(): Float {
        // Defaults to 10 when unset. toFloat() throws if the stored text is not a number.
        return get("CloudPrintOffset", "10")!!.toFloat()
    }

    fun setPrinterWidthAdjustValue(f: Float) {
        put("PrinterWidthAdjustValue", f.toString())
    }

    fun getPrinterWidthAdjustValue(): Float {
        return get("PrinterWidthAdjustValue", "0")!!.toFloat()
    }
}
