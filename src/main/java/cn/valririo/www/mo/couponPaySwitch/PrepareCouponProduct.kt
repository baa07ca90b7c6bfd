/*
 * Serializable mutable record of a product's uid, barcode, name, quantity and price.
 */
package cn.valririo.www.mo.couponPaySwitch

import java.io.Serializable
import java.math.BigDecimal

data class PrepareCouponProduct(
    var productUid: Long,
    var barcode: String,
    var name: String,
    var quantity: BigDecimal,
    var price: BigDecimal
) : Serializable
