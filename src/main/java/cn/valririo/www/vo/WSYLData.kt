package cn.valririo.www.vo

/**
 * 描述：伟圣云厨的打印机列表data
 */

data class WSYLData(
    val row: List<WSYLPrinter>?,
    val total: Int,
    val task_id: String?,
    val task_state: String?,
    val task_result: WSYLTaskResult?)
