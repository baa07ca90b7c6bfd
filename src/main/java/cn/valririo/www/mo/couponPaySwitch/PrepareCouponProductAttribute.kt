/*
 * Serializable mutable record of a grouped, named attribute linked by packageUid; its three prices
 * may be null.
 */
package cn.valririo.www.mo.couponPaySwitch

import java.io.Serializable
import java.math.BigDecimal

data class PrepareCouponProductAttribute(
    var uid: Long,
    var attributeGroup: String,
    var attributeName: String,
    var packageUid: Long,
    var systemPrice: BigDecimal?,
    var sellPrice: BigDecimal?,
    var subtotal: BigDecimal?
) : Serializable
