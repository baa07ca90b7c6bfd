/*
 * Holds one order row for a report, with quantity and receivable amount as BigDecimal.
 */
package cn.valririo.www.vo

import java.math.BigDecimal

data class WholesaleProductOrderDetailForReport(
    val orderNo: String,
    val time: String,
    val totalQuantity: BigDecimal,
    val orderSource: String,
    val customerName: String,
    val shouldReceivedAmount: BigDecimal,
)
