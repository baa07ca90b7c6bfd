/*
 * One page of receipts, with its paging position and total count.
 */
package cn.valririo.www.vo

data class WholesalePurchaseReceiptResult(
    val curPage: Int,
    val pageSize: Int,
    val totalSize: Int,
    val result: List<WholesalePurchaseReceipt>
)
