/*
 * Holds cash coupon totals, split into unused and used amounts, together with the individual
 * coupon payment items, as a serializable value.
 */
package cn.valririo.www.vo

import java.io.Serializable
import java.math.BigDecimal

data class CashCouponPaySummary(
        val cashCouponTotalAmount: BigDecimal,
        val cashCouponUnUseTotalAmount: BigDecimal,
        val cashCouponUseTotalAmount: BigDecimal,
        val cashCouponPayItems: List<TicketCashCouponPayItem>
) : Serializable
