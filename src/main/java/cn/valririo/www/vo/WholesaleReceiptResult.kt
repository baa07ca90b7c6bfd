package cn.valririo.www.vo

/**
 * 批发小票查询结果
 */
data class WholesaleReceiptResult(
    val curPage: Int,
    val pageSize: Int,
    val totalSize: Int,
    val result: MutableList<WholesaleReceipt>
)
