/*
 * Holds a task outcome, and all four fields are non-null.
 */
package cn.valririo.www.vo

data class WSYLTaskResult(
    val code: Int,
    val msg: String,
    val send_total: Long,
    val file_len: Long
)
