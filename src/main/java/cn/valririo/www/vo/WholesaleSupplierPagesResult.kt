/*
 * Holds one page of suppliers, its paging counters and a total unsettled amount.
 */
package cn.valririo.www.vo

import java.math.BigDecimal

data class WholesaleSupplierPagesResult(
    val curPage: Int,
    val pageSize: Int,
    val result: List<WholesaleSupplier>,
    val totalSize: Int,
    val totalAmountOfUnSettleAmount: BigDecimal,
)
