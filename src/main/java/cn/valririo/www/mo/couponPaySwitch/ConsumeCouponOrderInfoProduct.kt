/*
 * Mutable, serializable record of one order product line: category, number, uid and name, plus
 * BigDecimal quantity, original price, current price, amount due and a nullable attribute list.
 */
package cn.valririo.www.mo.couponPaySwitch

import java.io.Serializable
import java.math.BigDecimal

data class ConsumeCouponOrderInfoProduct(
    var productCategoryName: String,
    var productNumber: String,
    var productUid: Long,
    var productName: String,
    var quantity: BigDecimal,
    var originalPrice: BigDecimal,
    var nowPrice: BigDecimal,
    var shouldReceivedMoney: BigDecimal,
    var attributeList: MutableList<PrepareCouponProductAttribute>?
) :
    Serializable
