/*
 * Holds one page of employee report rows with its paging counters.
 */
package cn.valririo.www.vo

data class WholesaleEmployeeResult(
    val curPage: Int,
    val pageSize: Int,
    val totalSize: Int,
    val result: List<SingleEmployeeReportInfo>
)
