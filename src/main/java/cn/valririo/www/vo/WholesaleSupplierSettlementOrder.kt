package cn.valririo.www.vo

import java.math.BigDecimal

/**
 * 结算订单
 */
data class WholesaleSupplierSettlementOrder(
    val orderNumber: String,
    val receivedAmount: BigDecimal,
    val oldTotalAmount: BigDecimal,
    val oldReceivedAmount: BigDecimal
)
