/*
 * Holds one page of supplier refund logs: paging counters and result.
 */
package cn.valririo.www.vo

data class WholesaleSupplierRefundLogResult(
    val curPage: Int,
    val pageSize: Int,
    val totalSize: Int,
    val result: QuerySupplierRefundLogResponseDTO
)
