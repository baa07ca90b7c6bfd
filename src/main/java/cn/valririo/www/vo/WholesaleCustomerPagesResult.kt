/*
 * One page of wholesale customers, with paging counts and an optional total debt.
 */
package cn.valririo.www.vo

import java.math.BigDecimal

 data class WholesaleCustomerPagesResult(
    val curPage: Int,
    val pageSize: Int,
    val result: List<WholesaleCustomer>,
    val totalSize: Int,
    val totalDebtMoney: BigDecimal?
)
