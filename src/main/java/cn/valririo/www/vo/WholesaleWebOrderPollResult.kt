/*
 * Holds a web order poll's total count and next query time string.
 */
package cn.valririo.www.vo

data class WholesaleWebOrderPollResult(
    val totalCount: Int,
    val nextQueryTime: String
)
