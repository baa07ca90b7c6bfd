/*
 * Builds the printer lines for a Taiwan e-invoice proof copy and its transaction detail list, as
 * extension functions on SalesReceiptPrinter that read its `printer`, `printUtil`, `ticket` and
 * `type`. Invoice data comes from TicketExt, and store, machine and sequence values come from
 * InvoiceConfig. printTaiwanInvoice calls formatTwInvoicePeriod for the period line and
 * buildTwInvoiceQrCode for the QR content. In both functions, whether a buyer id is present
 * changes the layout: the buyer case adds format and tax rows, and the no-buyer case adds headers
 * and footers to the detail list.
 */
package cn.valririo.www.hardware.receipt

import android.text.TextUtils
import cn.valririo.www.app.RamState
import cn.valririo.www.database.TicketItemDao
import app.log.Logger
import cn.valririo.www.mo.Ticket
import cn.valririo.www.mo.TicketExt
import app.einvoice.InvoiceConfig
import app.util.DateUtil
import app.util.NumberUtils
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.ParseException
import java.text.SimpleDateFormat

// 台湾电子发票证明联及交易明细打印相关逻辑

/**
 * 打印台湾电子发票证明联
 */
fun SalesReceiptPrinter.printTaiwanInvoice(ticketExt: TicketExt): ArrayList<String> {
    var contents = ArrayList<String>()
    if (RamState.user != null) {
        contents.addAll(printUtil.wrapCentered(RamState.user.company))
    }
    contents.add(printer.blankLine)
    contents.add(printer.separator)
    // 类型 3 为补印
    if (type == 3) {
        contents.addAll(printUtil.wrapLeft("電子發票證明聯補印"))
    } else {
        contents.addAll(printUtil.wrapLeft("電子發票證明聯"))
    }

    val twInvoicePeriodString = ticketExt.twInvoicePeriod
    // Turns a period such as "11012" into "110年11-12月".
    contents.addAll(printUtil.wrapLeft(formatTwInvoicePeriod(twInvoicePeriodString)))
    val twInvoiceNo = ticketExt.twInvoiceNo
    // Inserts a dash after the first two characters, so "AB12345678" prints as "AB-12345678"; a
    // number shorter than two characters throws.
    contents.addAll(printUtil.wrapLeft(twInvoiceNo.substring(0, 2) + "-" + twInvoiceNo.substring(2)))
    contents.add(printer.dottedLine)

    // Dropping "T" turns "20210315T101500" into "20210315101500", which is then reprinted as
    // "2021-03-15 10:15:00". If parsing fails, the current time is printed instead.
    val age = ticketExt.twInvoiceDatetime.replace("T", "")
    try {
        val sdf = SimpleDateFormat("yyyyMMddHHmmss")
        val date = sdf.parse(age)
        val sdf2 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val formatDatetime = sdf2.format(date)
        Logger.info("xxx--->formatDatetime===$formatDatetime")
        // With a buyer, the time shares a row with "格式:25"; without one, it stands alone and a
        // blank line follows it.
        if (!TextUtils.isEmpty(ticketExt.twInvoiceBuyer)) {
            contents.addAll(printUtil.formatRow(formatDatetime, "格式:25"))
        } else {
            contents.add(formatDatetime)
            contents.add(printer.blankLine)
        }
    } catch (e: ParseException) {
        e.printStackTrace()
        contents.add(DateUtil.nowDateTime())
    }

    // stripTrailingZeros with toPlainString prints 150.00 as "150" without exponent notation.
    val totalAmount = ticket.sdkTicket.totalAmount.stripTrailingZeros().toPlainString()
    contents.addAll(printUtil.formatRow("隨機碼:${ticketExt.twInvoiceRandomNumber}", "總計：$totalAmount"))
    // When no buyer is set, the right column is left empty.
    contents.addAll(printUtil.formatRow("賣方:${InvoiceConfig.getInvoiceBusinessId()}", if (!TextUtils.isEmpty(ticketExt.twInvoiceBuyer)) "買方:${ticketExt.twInvoiceBuyer}" else ""))
    // Joins period, invoice number and random code between the fixed ABCD and DCBA markers inside
    // "####" markers, with the blank line appended to the same string.
    contents.add("####${"ABCD"}${ticketExt.twInvoicePeriod}${ticketExt.twInvoiceNo}${ticketExt.twInvoiceRandomNumber}${"DCBA"}####${printer.blankLine}")
    contents.add(printer.blankLine)
    // 前 QR Code
    val twInvoiceQrCode = buildTwInvoiceQrCode(ticket, ticketExt)
    Logger.info("xxx---->twFirstQrCode===$twInvoiceQrCode")
    // The QR payload is wrapped in the "#TW-QR{...}" marker string for the printer layer.
    contents.add("#TW-QR{$twInvoiceQrCode}####AAAA**AAAA####")

    val trading = "店" + InvoiceConfig.getInvoiceBranchNo() + "-機" + InvoiceConfig.getInvoicePosNo() + "-序" + InvoiceConfig.getInvoiceSequenceNumber()
    contents.addAll(printUtil.wrapCentered(trading))
    contents.addAll(printUtil.wrapCentered("發票換開請憑證明聯只正本辦理"))
    contents.add(printer.blankLine)
    contents.add(printer.blankLine)
    contents.add(printer.blankLine)
    // The cut line closes the proof copy.
    contents.add(printer.cutLine)
    return contents
}

/**
 * 生成电子发票二维码内容
 * 金额以 8 位十六进制表示，不足补零；日期年份换算为民国年
 */
private fun buildTwInvoiceQrCode(ticket: Ticket, ext: TicketExt): String {
    // The payload starts with the invoice number, and the remaining fields are appended in the
    // order shown below.
    val contentsBuilder = StringBuilder(ext.twInvoiceNo)
    val age = ext.twInvoiceDatetime
    val totalAmount = ticket.sdkTicket.totalAmount.stripTrailingZeros()
    var saleAmount = BigDecimal.ZERO

    // The sale amount stays zero without a buyer. With a buyer it is the total minus the tax
    // rounded half-up to a whole number, so a total of 105 with taxFee 5.0 gives 100.
    if (!TextUtils.isEmpty(ext.twInvoiceBuyer)) {
        saleAmount = ticket.sdkTicket.totalAmount.subtract(ticket.sdkTicket.taxFee.setScale(0, RoundingMode.HALF_UP)).stripTrailingZeros()
    }

    // toBigInteger drops any fraction before the hex conversion, so 105.6 becomes 105, which is
    // "69".
    var hexTotalAmount = totalAmount.toBigInteger().toString(16)
    var hexSaleAmount = saleAmount.toBigInteger().toString(16)
    var zero = ""
    // Left-pads to 8 hex digits, so "69" becomes "00000069"; longer values are not trimmed.
    if (hexTotalAmount.length < 8) {
        var totalZero = ""
        for (i in 1..(8 - hexTotalAmount.length)) {
            totalZero += "0"
        }
        hexTotalAmount = totalZero + hexTotalAmount
    }
    if (hexSaleAmount.length < 8) {
        for (i in 1 .. (8 - hexSaleAmount.length)) {
            zero += "0"
        }
        hexSaleAmount = zero + hexSaleAmount
    }
    Logger.info("xxx--->saleAmount===${NumberUtils.formatAmount(saleAmount)},totalAmount===${NumberUtils.formatAmount(totalAmount)}")
    Logger.info("xxx--->hexSaleAmount===$hexSaleAmount,hexTotalAmount===$hexTotalAmount")

    // Converts the Gregorian year in the first four characters to the ROC year, so 2021 becomes
    // 110. Month and day are then taken from characters 4–8.
    val rocYear = age.substring(0, 4).toInt() - 1911
    val month = age.substring(4, 6)
    val day = age.substring(6, 8)
    val twInvoiceEncryptData = ext.twInvoiceEncryptData
    Logger.info("xxx---->$twInvoiceEncryptData")
    // Field order: date, random code, sale hex, total hex, a fixed "00000000", business id,
    // encrypted data, then a fixed suffix.
    contentsBuilder.append(rocYear).append(month).append(day)
            .append(ext.twInvoiceRandomNumber).append(hexSaleAmount).append(hexTotalAmount).append("00000000")
            .append(InvoiceConfig.getInvoiceBusinessId()).append(twInvoiceEncryptData).append(":**********")
    return contentsBuilder.toString()
}

/**
 * 格式化台湾发票期别
 * 格式：3位民国年份 + 双月期中后一个月的月份，
 * 例如：11012 输出为 110年11-12月
 */
private fun formatTwInvoicePeriod(period: String): String {
    val builder = StringBuilder()
    // 年
    builder.append(period.substring(0, 3))
    builder.append("年")
    val month = period.substring(3)
    // For "11012" the month is 12, so no zero is added, and 11 is printed, giving "11-12". For
    // "11002", 2 ≤ 10 adds "0" and then prints 1, giving "01-02".
    var num = Integer.parseInt(month)
    // 补零
    if (num <= 10) {
        builder.append("0")
    }
    num -= 1
    // 把这一期的月展示出来
    builder.append(num)
    builder.append("-")
    builder.append(month)
    builder.append("月")
    return builder.toString()
}

/**
 * 中国台湾统一发票交易明细
 */
fun SalesReceiptPrinter.printTaiwanReceipt(ticketExt: TicketExt): ArrayList<String> {
    val contents = ArrayList<String>()
    // The company header and the "交易明細" title are printed only when no buyer id is set.
    if (TextUtils.isEmpty(ticketExt.twInvoiceBuyer)) {
        contents.add(printer.blankLine)
        if (RamState.user != null) {
            contents.addAll(printUtil.wrapCentered(RamState.user.company))
        }
        contents.add(printer.blankLine)
        contents.add(printer.doubleLine)
        contents.addAll(printUtil.wrapCentered("交易明細"))
        contents.add(printer.dottedLine)
    }
    contents.add(printUtil.ticketTitle())
    contents.addAll(printUtil.wrapCentered("銷貨明細表"))
    // Items are loaded by the ticket's uid, and each prints as name, "x" quantity and amount with
    // a "TX" suffix, followed by a blank line.
    val itemList = TicketItemDao.getInstance().queryItems("ticketUid=?", arrayOf("" + ticket.sdkTicket.uid))
    for (item in itemList) {
        val sb = StringBuilder()
        val quantity = item.quantity.stripTrailingZeros().toPlainString()
        sb.append(item.name)
        sb.append(" x")
        sb.append(quantity)
        sb.append("     ")
        sb.append(item.totalAmount.stripTrailingZeros().toPlainString()).append("TX")
        contents.add(sb.toString())
        contents.add(printer.blankLine)
    }
    contents.add(printer.blankLine)
    contents.add(printer.blankLine)
    contents.addAll(printUtil.formatRow("統計金額", "$${NumberUtils.formatPrice(ticket.sdkTicket.totalAmount)}"))
    if (!TextUtils.isEmpty(ticketExt.twInvoiceBuyer)) {
        // Tax is the total divided by 1.05 to 9 decimals, times 0.05, rounded to a whole number. A
        // total of 105 gives 100 × 0.05 = 5 tax and 100 taxable sales.
        val tax = ticket.sdkTicket.totalAmount.divide(
            BigDecimal(1.05),
            9,
            RoundingMode.HALF_UP
        )
            .multiply(BigDecimal(0.05))
            .setScale(0, RoundingMode.HALF_UP)
        val totalAmount = ticket.sdkTicket.totalAmount.subtract(tax)
        contents.addAll(printUtil.formatRow("應稅銷售額", "$${NumberUtils.formatPrice(totalAmount)}"))
        contents.addAll(printUtil.formatRow("稅額", "$${NumberUtils.formatPrice(tax)}"))
    }
    contents.add(getPaymentMethodStr(type))
    contents.add(printer.blankLine)
    contents.add(printer.blankLine)
    contents.add("機台:" + InvoiceConfig.getInvoicePosNo())
    contents.add(printer.blankLine)
    // Uses the same date handling as the proof copy, falling back to the current time if parsing
    // fails.
    val age = ticketExt.twInvoiceDatetime.replace("T", "")
    try {
        val sdf = SimpleDateFormat("yyyyMMddHHmmss")
        val date = sdf.parse(age)
        val sdf2 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val formatDatetime = sdf2.format(date)
        Logger.info("xxxxxx--->formatDatetime===$formatDatetime")
        contents.add("交易時間:$formatDatetime")
    } catch (e: ParseException) {
        e.printStackTrace()
        contents.add("交易時間:${DateUtil.nowDateTime()}")
    }
    contents.add(printer.blankLine)
    contents.add("交易序號:" + InvoiceConfig.getInvoiceSequenceNumber())
    contents.add(printer.blankLine)
    // The store-machine-sequence footer is printed only for invoices without a buyer.
    if (TextUtils.isEmpty(ticketExt.twInvoiceBuyer)) {
        val trading = "店" + InvoiceConfig.getInvoiceBranchNo() + "-機" + InvoiceConfig.getInvoicePosNo() + "-序" + InvoiceConfig.getInvoiceSequenceNumber()
        contents.add(trading)
        contents.add(printer.blankLine)
        contents.addAll(printUtil.wrapCentered("發票換開請憑證明聯只正本辦理"))
        contents.add(printer.blankLine)
    }
    return contents
}
