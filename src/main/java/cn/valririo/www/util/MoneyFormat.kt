/*
 * Display helpers: toShowString formats a BigDecimal through NumberUtils.dcm2String, and
 * prefixCurrencySymbol puts AppConstants.currencySymbol in front of a string.
 */
package cn.valririo.www.util

import app.util.NumberUtils

import cn.valririo.www.app.AppConstants
import java.math.BigDecimal

fun BigDecimal.toShowString(): String {
    return NumberUtils.dcm2String(this)
}

fun String.prefix(prefix: String): String {
    return prefix + this
}

fun String.prefixCurrencySymbol(): String {
    return this.prefix(AppConstants.currencySymbol)
}
