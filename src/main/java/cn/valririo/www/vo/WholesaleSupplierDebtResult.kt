/*
 * Holds one page of supplier debt details: paging counters and result.
 */
package cn.valririo.www.vo

data class WholesaleSupplierDebtResult(
    val curPage: Int,
    val pageSize: Int,
    val totalSize: Int,
    val result: QuerySupplierDebtDetailResponseDTO
)
