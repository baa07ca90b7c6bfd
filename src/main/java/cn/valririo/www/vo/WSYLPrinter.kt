/*
 * Describes one printer entry; most fields are nullable, and only driver_name can change after
 * construction.
 */
package cn.valririo.www.vo

data class WSYLPrinter(
    val MDL: String?,
    val device: Any?,
    val drivce_name: String?,
    var driver_name: String?,
    val id: Int,
    val idProduct: String?,
    val idVendor: String?,
    val isPrinter: Int,
    val port: Int,
    val product: String?,
    val vendor: Any?
)
