/*
 * Mutable, serializable record of one packaged good's name, barcode, prices, quantity and discount
 * amount.
 */
package cn.valririo.www.mo.couponPaySwitch

import java.io.Serializable
import java.math.BigDecimal

data class PackageProduct(
    var goodName: String,
    var unitPrice: BigDecimal,
    var totalPrice: BigDecimal,
    var barcode: String,
    var quantity: BigDecimal,
    var discountAmount: BigDecimal
) : Serializable
