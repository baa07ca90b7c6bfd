/*
 * Holds one cash coupon's share of a ticket payment: total, unused and used amounts as BigDecimal,
 * its group name, display name, code and face value, all Serializable.
 */
package cn.valririo.www.vo

import java.io.Serializable
import java.math.BigDecimal

data class TicketCashCouponPayItem(
    /**
     * 优惠券总额（面额X选中数量）
     */
    val cashCouponAmount: BigDecimal,
    /**
     * 未使用金额
     */
    val cashCouponUnUseAmount: BigDecimal,
    /**
     * 使用金额
     */
    val cashCouponUseAmount: BigDecimal,
    /**
     * 优惠券分组名称
     */
    val cashCouponGroupName: String,
    /**
     * 优惠券名称（ %%优惠券分组名称%% 显示 "（xxx）张"）
     */
    val cashCouponName: String,
    /**
     * 优惠券使用的code
     */
    val cashCouponCode: String,
    /**
     * 优惠券面值
     */
    val cashCouponCodeSellPrice: BigDecimal
): Serializable
