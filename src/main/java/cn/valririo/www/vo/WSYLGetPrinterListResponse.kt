/*
 * Carries a printer-list reply: status code, nullable payload and nullable message.
 */
package cn.valririo.www.vo

data class WSYLGetPrinterListResponse(
    val code: Int,
    val data: WSYLData?,
    val msg: String?
)
