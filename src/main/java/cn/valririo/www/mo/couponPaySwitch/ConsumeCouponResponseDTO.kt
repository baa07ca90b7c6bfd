/*
 * Carries coupon codes, a local order number and the prepared coupon responses, and totals their
 * discounts when asked.
 */
package cn.valririo.www.mo.couponPaySwitch

import java.io.Serializable
import java.math.BigDecimal

data class ConsumeCouponResponseDTO(
    val couponCodes: MutableList<String>,
    val localOrderNo: String,
    val prepareCouponResponseDTOs: MutableList<PrepareCouponResponseDTO>
) :
    Serializable {

    /**
     * Adds each entry's discountAmount to a running BigDecimal starting at zero, so an empty list
     * gives 0 and 1.50 plus 2.00 gives 3.50.
     */
    fun getTotalDiscountAmount(): BigDecimal {
        var discountTotal = BigDecimal.ZERO
        prepareCouponResponseDTOs.forEach {
            discountTotal = discountTotal.add(it.discountAmount)
        }
        return discountTotal
    }
}
