/*
 * Sales totals for orders, quantity, money, cost and gross profit, plus one entry per customer.
 */
package cn.valririo.www.vo

import java.math.BigDecimal

data class WholesaleCustomerSalesResultResult (
    val totalOrderNumber: Int,
    val totalSellNumber: BigDecimal,
    val totalSellMoney: BigDecimal,
    val totalCost: BigDecimal,
    val totalGrossProfit: BigDecimal,
    val singleReportInfoList: List<SingleCustomerSaleInfoList>
)
