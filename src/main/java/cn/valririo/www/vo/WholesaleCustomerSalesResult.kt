/*
 * Paging numbers, with the sales totals and rows held in result.
 */
package cn.valririo.www.vo

data class WholesaleCustomerSalesResult(
    val curPage: Int,
    val pageSize: Int,
    val result: WholesaleCustomerSalesResultResult
)
