/*
 * Mutable, serializable coupon record holding a code, a count and a nullable order number.
 */
package cn.valririo.www.mo.couponPaySwitch

import java.io.Serializable

data class CouponInfo(
    var count: Int,
    var couponCode: String,
    var couponOrderNo: String?
) : Serializable
