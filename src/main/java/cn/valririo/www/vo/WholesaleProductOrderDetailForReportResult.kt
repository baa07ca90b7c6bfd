/*
 * Wraps one page of report order rows with its paging counters.
 */
package cn.valririo.www.vo

data class WholesaleProductOrderDetailForReportResult(
    val curPage: Int,
    val pageSize: Int,
    val totalSize: Int,
    val result: List<WholesaleProductOrderDetailForReport>
)
