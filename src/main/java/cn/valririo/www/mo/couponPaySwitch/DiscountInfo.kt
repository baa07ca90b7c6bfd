package cn.valririo.www.mo.couponPaySwitch

import java.io.Serializable
import java.math.BigDecimal

/**
 * 优惠信息
 */
data class DiscountInfo(
    var barcode: String,
    var quantity: BigDecimal,
    var discountAmount: BigDecimal
) :
    Serializable
