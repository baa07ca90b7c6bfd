/*
 * Builds receipt text from string templates that hold #{...} placeholders, style brackets and
 * #item blocks. The code needs a fixed order: ticket and template must be assigned first, then
 * getPrintStrItemStr picks out the item block and initLength sets the column widths. After that,
 * appendProduct or appendProductForTicket renders each product line into a StringBuilder, and
 * insertItemInfo splices those lines back into the template. The per-line methods share mutable
 * fields on the instance (column widths, the last group batch and category seen, and running
 * totals), so one instance carries state from line to line. The inner ItemPrintBuilder does the
 * substitution, padding and name wrapping for a single line, and the other helpers fill headers,
 * customer, payment, mark-number, hang-ticket and prepaid-card fields.
 */
package cn.valririo.www.hardware.receipt

import android.text.TextUtils
import cn.garravan.valririo.checkout.vo.DiscountType
import cn.valririo.www.app.AppSettings
import cn.valririo.www.app.AppConstants
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.app.RamState
import app.data.dao.CashierDao
import app.data.dao.GuiderDao
import app.log.Logger
import cn.valririo.www.mo.HangTicket
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.ProductExtPrice
import cn.valririo.www.mo.Ticket
import cn.valririo.www.resource.R
import app.checkout.sale.SellingManager
import app.util.ProductFactory
import app.util.DeviceUtil
import app.util.DateUtil
import cn.valririo.www.util.IndustryChecks
import app.util.ListUtils
import app.util.NumberUtils
import app.util.StringUtil
import cn.valririo.www.vo.SdkTicket
import cn.valririo.www.vo.SdkTicketItem
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Collections

/**
 * 打印模板基类，提供打印工具
 *
 */
abstract class BaseReceiptPrinter : PrintTemplate() {

    /**
     * The ticket being printed. It is lateinit, so it must be assigned before postAddressReplace,
     * addCustomInfo, getPaymentMethodStr, replacePrepaidCards or either product-line method runs;
     * otherwise Kotlin throws UninitializedPropertyAccessException. Product lines read its
     * orderSource and the customer on its sdkTicket.
     */
    lateinit var ticket: Ticket
    /**
     * The item block that every product line is rendered from. Only getPrintStrItemStr sets it, so
     * that call must come before appendProduct, appendProductForTicket, render or insertItemInfo.
     * insertItemInfo searches the template for this exact text, so it must stay an unchanged
     * substring of the template it came from.
     */
    protected lateinit var itemTemplateStr: String
    /**
     * Number of spaces that follow the product-name placeholder in the item template, less one
     * when there are two or more. render recounts it on each line and initLength resets it to
     * zero. It widens the name column when render pads or cuts names.
     */
    @JvmField
    protected var productNameSpaceLength = 0
    /**
     * Group batch of the last package line seen by appendGroupProduct; 0 means the previous line
     * was not in a package. It persists between calls and decides when a group separator or a
     * package header is written.
     */
    @JvmField
    protected var lastGroupBatchUid = 0L
    /**
     * When true and a product list is passed, a product line gets a category header carrying that
     * category's total each time the category name changes from the last header.
     */
    @JvmField
    protected var categoryGrouping = false // 分类合计打印
    /**
     * Turns on the service-fee and tax accumulation step in both product-line methods.
     */
    @JvmField
    protected var serviceFeeEnable = false
    /**
     * Overwritten with RamState.userOption.taxFeeRate each time a product line is rendered with
     * service fees enabled. It is then used in that same step to work out the service-fee tax.
     */
    @JvmField
    var taxFeeRate: BigDecimal? = null//税率
    lateinit var products: MutableList<Product>
    /**
     * The receipt template text. initLength checks it for an #item block, so it must be assigned
     * before initLength or prepareTemplate is called.
     */
    protected lateinit var template: String
    /**
     * Width in printer columns of the product-name column. The values 13, 6, 4 and 17 are only
     * starting values: initLength overwrites the first three for paper widths 32, 42, 48 and 64,
     * and render overwrites maxProductNameLenth on every line.
     */
    @JvmField
    protected var productNameLenth = 13
    /**
     * Width that every money placeholder is right-aligned to in render. The original-subtotal
     * placeholder uses one column more.
     */
    @JvmField
    protected var moneyLenth = 6
    /**
     * Width that the quantity placeholder is right-aligned to in render. Quantity is never
     * blanked, even for package children.
     */
    @JvmField
    protected var qtyLenth = 4
    /**
     * Upper bound on the padded or cut name width. render sets it to 17 when the item template
     * holds all four placeholders that isSimpleProductItem counts, and to 19 otherwise.
     */
    @JvmField
    protected var maxProductNameLenth = 17
    /**
     * Running totals across every product line rendered on this instance: quantity, the rounded
     * original amount including priced tags, and the tag amount. No method of this class resets
     * them, so a second receipt printed on the same instance starts from the first one's sums
     * unless they are cleared elsewhere.
     */
    @JvmField
    protected var totalQty: BigDecimal = BigDecimal.ZERO
    @JvmField
    protected var originalAmount: BigDecimal = BigDecimal.ZERO
    /**
     * Name of the category whose header was written last. A header is written only when the next
     * eligible product's category name differs from it. It starts empty, so the first categorised
     * product always gets a header.
     */
    @JvmField
    protected var lastCategoryName: String = ""
    @JvmField
    protected var totalTagAmount: BigDecimal = BigDecimal.ZERO
    /**
     * Maps keyed by BigDecimal, each sized for four entries. HashMap compares BigDecimal keys with
     * equals, which also checks scale, so 0.06 and 0.060 would be separate keys.
     */
    @JvmField
    var priceAmounts = HashMap<BigDecimal, BigDecimal>(4)
    @JvmField
    var priceQtys = HashMap<BigDecimal, BigDecimal>(4)
    /**
     * Passed to RamState.joinAttributeNamesWith when the tag part of each line's remark is built.
     */
    @JvmField
    protected var showTags = true

    /**
     * Returns a fallback item line that holds the four placeholders render fills as name, unit
     * price, quantity and subtotal, followed by a newline. Wider paper only spreads the same
     * placeholders with more spaces: up to 32 columns the short form is used, and 33–42, 43–48 and
     * 49–64 get progressively wider gaps. Any width above 64 keeps the short form, because none of
     * the inner branches match. The spaces after the name placeholder become
     * productNameSpaceLength in render.
     */
    protected fun addOneTemplate(): String {
        var s = "#{\u5546\u54c1\u540d\u79f0}  #{\u5355\u4ef7}#{\u6570\u91cf}#{\u5c0f\u8ba1}\n"

        if (maxLineLen > 32) {
            if (maxLineLen <= 42) {
                s = "#{\u5546\u54c1\u540d\u79f0}     #{\u5355\u4ef7}     #{\u6570\u91cf}    #{\u5c0f\u8ba1}\n"
            } else if (maxLineLen <= 48) {
                s = "#{\u5546\u54c1\u540d\u79f0}       #{\u5355\u4ef7}       #{\u6570\u91cf}      #{\u5c0f\u8ba1}\n"
            } else if (maxLineLen <= 64) {
                s = "#{\u5546\u54c1\u540d\u79f0}         #{\u5355\u4ef7}         #{\u6570\u91cf}        #{\u5c0f\u8ba1}\n"
            }
        }

        return s
    }

    /**
     * Picks the item block out of a template. The block lies between the first and the last #item
     * marker. substring starts six characters past the first marker, which skips the
     * five-character marker and the newline after it, and stops just before the last marker.
     * Example: in "A#item\nX\n#item" the markers sit at 1 and 9, so the block is "X\n". With no
     * marker, or with a single one (first index equals last), the addOneTemplate fallback is used.
     */
    protected fun getPrintStrItemStr(printStr: String) {
        if (printStr.contains("#item")) {
            val firstIndex = printStr.indexOf("#item")
            val lastIndex = printStr.lastIndexOf("#item")
            itemTemplateStr = if (firstIndex < lastIndex) {
                // 跳过 #item 及其后的换行
                printStr.substring(firstIndex + 6, lastIndex)
            } else {
                addOneTemplate()
            }
        } else {
            itemTemplateStr = addOneTemplate()
        }
    }

    /**
     * "[[" and "[%" become the two size-on codes. Both "]]" and "%]" become the same reset code,
     * printer.CLR_HW_STR.
     */
    // The names the Java receipts (PreTicketReceipt, AppointmentReceipt, ...) call these steps by.
    protected fun applyPrinterStyles(template: String): String = getStylePrintStr(template)

    protected fun extractItemTemplate(printStr: String) = getPrintStrItemStr(printStr)

    /**
     * initLength reads the lateinit template and maxLineLen, so template must be set before this
     * alias is called.
     */
    protected fun prepareTemplate() = initLength()

    protected fun insertItems(itemStrs: String, printStr: String): String = insertItemInfo(itemStrs, printStr)

    protected fun appendGroupHeader(printProduct: Product, hasTemplateXSymbol: Boolean, itemStrBuffs: StringBuilder) =
        appendGroupProduct(printProduct, hasTemplateXSymbol, itemStrBuffs)

    protected fun appendProductItem(printProduct: Product, itemStrBuffs: StringBuilder, sortedProducts: List<Product>?) =
        appendProduct(printProduct, itemStrBuffs, sortedProducts)

    /**
     * The delivery ("post") address of the order: "#{配送地址}" becomes the ticket's order address
     * when it has one; otherwise the placeholder stays for the receipt's own data.
     */
    protected fun postAddressReplace(printStr: String): String {
        val address = ticket.orderAddress
        return if (address.isNullOrEmpty()) printStr else printStr.replace("#{\u914d\u9001\u5730\u5740}", address)
    }

    protected fun getStylePrintStr(template: String): String {
        return template.replace("[[", printer.DH_STR).replace("]]", printer.CLR_HW_STR)
            .replace("[%", printer.DHDW_STR).replace("%]", printer.CLR_HW_STR)
    }

    /**
     * 对商品进行排序，会员价商品排在前面
     *
     * @param products
     */
    protected fun sortProducts(products: List<Product>) {
        // Sorts the list in place so that products using the customer price come first.
        // Collections.sort is stable, so the original order is kept within each of the two groups.
        // The list must be mutable at runtime, or sort throws UnsupportedOperationException.
        Collections.sort(products, object : Comparator<Product> {
            override fun compare(o1: Product, o2: Product): Int {
                return if (!o1.isUseCustomerPrice && o2.isUseCustomerPrice) {
                    1
                } else if (o1.isUseCustomerPrice && !o2.isUseCustomerPrice) {
                    -1
                } else {
                    0
                }
            }
        })
    }

    /**
     * Sets the column widths from the paper width maxLineLen before product lines are rendered.
     * The result depends on whether the app name is landiERP, whether the template has an #item
     * block, and, for other apps, whether DeviceUtil.canHasSeveralReceipt() is true. Example:
     * another app with an #item template, 48 columns and several receipts gets name 14, money 7
     * and quantity 4. Widths other than 32, 42, 48 and 64 keep the previous values, and templates
     * without #item only change the name width.
     */
    protected open fun initLength() {
        productNameSpaceLength = 0

        // landiERP uses its own table, in which 48 and 64 columns get a seven-column money field
        // and a five-column quantity field.
        if ("landiERP" == AppSettings.appName) {
            if (template.contains("#item")) {
                when (maxLineLen) {
                    32 -> {
                        productNameLenth = 12
                        moneyLenth = 6
                        qtyLenth = 4
                    }

                    42 -> {
                        productNameLenth = 14
                        moneyLenth = 6
                        qtyLenth = 4
                    }

                    48 -> {
                        productNameLenth = 16
                        moneyLenth = 7
                        qtyLenth = 5
                    }

                    64 -> {
                        productNameLenth = 16
                        moneyLenth = 7
                        qtyLenth = 5
                    }
                }
            } else {
                when (maxLineLen) {
                    32 -> {
                        productNameLenth = 12
                    }

                    42 -> {
                        productNameLenth = 14
                    }

                    48 -> {
                        productNameLenth = 16
                    }

                    64 -> {
                        productNameLenth = 16
                    }
                }
            }
        } else {
            if (template.contains("#item")) {
                if (maxLineLen == 32) {
                    // With several receipts, the money columns get 7 instead of 4, and the name
                    // column shrinks to 10 at 32 and 42 columns.
                    if (DeviceUtil.canHasSeveralReceipt()) {
                        productNameLenth = 10
                        moneyLenth = 7
                        qtyLenth = 4
                    } else {
                        productNameLenth = 12
                        moneyLenth = 4
                        qtyLenth = 4
                    }
                } else if (maxLineLen == 42) {
                    if (DeviceUtil.canHasSeveralReceipt()) {
                        productNameLenth = 10
                        moneyLenth = 7
                        qtyLenth = 4
                    } else {
                        productNameLenth = 14
                        moneyLenth = 4
                        qtyLenth = 4
                    }
                } else if (maxLineLen == 48) {
                    if (DeviceUtil.canHasSeveralReceipt()) {
                        productNameLenth = 14
                        moneyLenth = 7
                        qtyLenth = 4
                    } else {
                        productNameLenth = 14
                        moneyLenth = 4
                        qtyLenth = 4
                    }
                } else if (maxLineLen == 64) {
                    if (DeviceUtil.canHasSeveralReceipt()) {
                        productNameLenth = 16
                        moneyLenth = 7
                        qtyLenth = 4
                    } else {
                        productNameLenth = 16
                        moneyLenth = 4
                        qtyLenth = 4
                    }
                }
            } else {
                when (maxLineLen) {
                    32 -> productNameLenth = 12
                    42 -> productNameLenth = 14
                    48 -> productNameLenth = 16
                    64 -> productNameLenth = 16
                }
            }
        }

        // Wholesale overrides the name width after all the branches above. Its else covers 42
        // columns and any other width, giving 30.
        if (IndustryChecks.isWholesale()) {
            productNameLenth = when (maxLineLen) {
                32 -> 16
                48 -> 20
                64 -> 36
                else -> 30
            }
        }
    }

    /**
     * Counts how many of four placeholders appear in the item template and returns 0 to 4. By the
     * comments in render, these are the quantity, discounted-price, unit-price and subtotal
     * placeholders, and each counts once however often it appears. render caps the name at 17
     * columns when the count is 4 and at 19 otherwise, and a count of exactly 1 lets a wrapped
     * name take twice the name width.
     */
    fun isSimpleProductItem(itemTemplateStr: String): Int {
        var cnt = 0
        if (itemTemplateStr.contains("#{\u6570\u91cf}")) {
            ++cnt
        }

        if (itemTemplateStr.contains("#{\u6298\u540e\u4ef7}")) {
            ++cnt
        }

        if (itemTemplateStr.contains("#{\u5355\u4ef7}")) {
            ++cnt
        }

        if (itemTemplateStr.contains("#{\u5c0f\u8ba1}")) {
            ++cnt
        }

        Logger.logWithTag("tmz", "isSimpleProductItem cnt ===" + cnt)
        return cnt
    }

    /**
     * Adds title lines to printStrings in a fixed order. First comes the add_print_receipt title
     * when printReceiptType is 3 or the send_receipt title when it is 2, then the reversal or
     * return title. A reversed ticket gets the sale-reversal title when refund is 0 and the
     * return-reversal title for any other refund value. A ticket that is not reversed gets the
     * return title only when refund is 1. A separator follows only the reversal or return title.
     */
    protected open fun addHeader(
        sdkTicket: SdkTicket,
        printReceiptType: Int,
        printStrings: ArrayList<String>
    ) {
        if (printReceiptType == 3) {
            val titlesStrings = printUtil.formatNoticeTitle(getResourceString(R.string.add_print_receipt))
            printStrings.addAll(titlesStrings)
        }
        if (printReceiptType == 2) {
            val titlesStrings = printUtil.formatNoticeTitle(getResourceString(R.string.send_receipt))
            printStrings.addAll(titlesStrings)
        }
        if (sdkTicket.reversed == 1) {
            if (sdkTicket.refund == 0) {
                printStrings.addAll(printUtil.formatReversedTitle(getResourceString(R.string.del_sale_receipt)))
            } else {
                printStrings.addAll(printUtil.formatReversedTitle(getResourceString(R.string.del_return_receipt)))
            }
            printStrings.add(printUtil.getSeparatorLine())
        } else {
            if (sdkTicket.refund == 1) {
                printStrings.addAll(printUtil.formatReturnTitle(getResourceString(R.string.return_receipt)))
                printStrings.add(printUtil.getSeparatorLine())
            }
        }
    }

    /**
     * Fills the placeholder that receives markNo. When markNoPrintMode is 4 and enlargeMarkNo is
     * on, the number is wrapped in the DHDW size code and the reset code. If the template already
     * wraps that placeholder in a size code and a reset, the wrapping is stripped first, so the
     * codes are not doubled. In every other mode the text goes in as it is.
     */
    protected fun replaceMarkNo(printStr: String, markNo: String): String {
        var retStr: String = printStr

        if (AppSettings.markNoPrintMode == 4 && AppSettings.enlargeMarkNo) {
            // The flag needs a size code directly before some occurrence of the placeholder and a
            // reset directly after some occurrence; only then are the existing codes removed.
            val flag = (printStr.contains(printer.DH_STR + "#{\u724c\u53f7}") || printStr.contains(
                printer.DHDW_STR + "#{\u724c\u53f7}"
            )) && printStr.contains("#{\u724c\u53f7}${printer.CLR_HW_STR}")
            if (flag) {
                retStr = printStr.replace(printer.DHDW_STR + "#{\u724c\u53f7}" + printer.CLR_HW_STR, "#{\u724c\u53f7}")
                    .replace(printer.DH_STR + "#{\u724c\u53f7}" + printer.CLR_HW_STR, "#{\u724c\u53f7}")
            }
            retStr =
                retStr.replace("#{\u724c\u53f7}", "" + printer.DHDW_STR + markNo + printer.CLR_HW_STR)
        } else {
            retStr = printStr.replace("#{\u724c\u53f7}", markNo)
        }

        return retStr

    }


    /**
     * Writes package structure into itemStrBuffs and uses lastGroupBatchUid as the memory of the
     * previous line. A product with groupUid > 0 from a new batch first closes any earlier group
     * with a separator, then records the batch and, when ticketItemPackage is present, writes one
     * header of the form "* name(currency price)   X qty". Further products of the same batch
     * write nothing. A product outside any package writes a separator only if the previous line
     * was in one, then clears the state. Example: batches 7, 7 and then a plain product give a
     * header, nothing, and a separator.
     */
    protected open fun appendGroupProduct(
        printProduct: Product,
        hasTemplateXSymbol: Boolean,
        itemStrBuffs: StringBuilder
    ) {
        Logger.log("XXXX lastGroupBatchUid = $lastGroupBatchUid")

        if (printProduct.groupUid > 0L) {
            if (lastGroupBatchUid != printProduct.groupBatchUId) {
                if (lastGroupBatchUid != 0L) {
                    itemStrBuffs.append(printUtil.getGroupSeparatorLine())
                }

                lastGroupBatchUid = printProduct.groupBatchUId
                val packageInfo = printProduct.ticketItemPackage
                if (packageInfo != null) {
                    val packageUseQty = packageInfo.qty
                    val packageOriginalPrice = packageInfo.price
                    val packageName = packageInfo.name
                    val strAppend = StringBuilder()
                    // When the template wraps the remark in the DHDW size code, the whole package
                    // header is wrapped the same way, with a reset before the line feed.
                    if (hasTemplateXSymbol) {
                        strAppend.append(printer.DHDW_STR)
                    }
                    strAppend.append("* ")
                    strAppend.append(packageName).append("(").append(AppConstants.currencySymbol)
                    strAppend.append(NumberUtils.dcm2PrintString(packageOriginalPrice)).append(")")
                        .append("   X ")
                    strAppend.append(NumberUtils.dcm2String(packageUseQty))
                    if (hasTemplateXSymbol) {
                        strAppend.append(printer.CLR_HW_STR)
                    }
                    strAppend.append(printer.LF)
                    itemStrBuffs.append(strAppend)
                }
                return
            }
        } else {
            if (lastGroupBatchUid != 0L) {
                itemStrBuffs.append(printUtil.getGroupSeparatorLine())
            }

            lastGroupBatchUid = 0L
        }

    }

    /**
     * 添加客户信息
     *
     * @param printStrings
     */
    protected fun addCustomInfo(printStrings: ArrayList<String>) {
        // Nothing is added when name, phone and address are all empty, so a customer comment on
        // its own is never printed. Otherwise a separator comes first, and each non-empty field
        // gets its own labelled line ending in the printer line feed.
        if (ticket.orderName.isNullOrEmpty() && ticket.orderTel.isNullOrEmpty() && ticket.orderAddress.isNullOrEmpty()) {
            return
        }
        printStrings.add(printUtil.getSeparatorLine())
        if (!ticket.orderName.isNullOrEmpty()) {
            printStrings.add(getResourceString(R.string.name_str) + ticket.orderName + printer.LF)
        }
        if (!ticket.orderTel.isNullOrEmpty()) {
            printStrings.add(getResourceString(R.string.tel_str) + ticket.orderTel + printer.LF)
        }
        if (!ticket.orderAddress.isNullOrEmpty()) {
            printStrings.add(getResourceString(R.string.addr_str) + ticket.orderAddress + printer.LF)
        }
        if (!ticket.orderComment.isNullOrEmpty()) {
            printStrings.add(getResourceString(R.string.customer_remarks_str) + ticket.orderComment + printer.LF)
        }
    }

    /**
     * 替换挂单小票模板中的各项信息
     */
    protected open fun buildPrintHangTicket(
        hangTicket: HangTicket,
        removeString: String?,
        printStr: String
    ): String {
        // Fills the hang-ticket template from hangTicket.sdkSocketOrder through chained
        // String.replace calls, each of which covers every occurrence of its placeholder. The
        // steps cover the cashier, order number, tables, food type, payment, print time, order
        // time, meal count, remark and guider.
        var printStr = printStr

        val socketOrder = hangTicket.sdkSocketOrder
        val cashierUid = socketOrder.cashierUid

        val whereClause = "uid=?"
        val whereArgs = arrayOf("" + cashierUid)
        // Looks up the cashier by uid and takes the first row. With no match, both cashier
        // placeholders are emptied rather than left in the printed text.
        val cashiers = CashierDao.getInstance().query(whereClause, whereArgs)

        if (ListUtils.isNotEmpty(cashiers)) {
            val cashier = cashiers[0]
            printStr = printStr.replace("#{\u6536\u94f6\u5458\u59d3\u540d}", cashier.name).replace(
                "#{\u6536\u94f6\u5458\u5de5\u53f7}",
                cashier.jobNumber
            )
        } else {
            printStr = printStr.replace("#{\u6536\u94f6\u5458\u59d3\u540d}", "")
                .replace("#{\u6536\u94f6\u5458\u5de5\u53f7}", "")
        }

        printStr = printStr.replace("#{\u5355\u636e\u53f7}", "" + socketOrder.number)

        //桌台信息
        val tableNo = getTableNos(socketOrder.sdkRestaurantTables, socketOrder.markNO, null)
        // Table numbers from getTableNos go through replaceMarkNo, so the mark-number enlargement
        // setting applies to them as well.
        printStr = replaceMarkNo(printStr, tableNo)

        //吃饭方式
        var eatType = socketOrder.foodType
        // A null food type prints the null_str resource, and a null payment below is handled the
        // same way.
        if (eatType == null) {
            eatType = getResourceString(R.string.null_str)
        }
        printStr = printStr.replace("#{\u70b9\u9001\u65b9\u5f0f}", eatType)

        //支付方式
        var payment = socketOrder.payment
        if (payment == null) {
            payment = getResourceString(R.string.null_str)
        }
        printStr = printStr.replace("#{\u652f\u4ed8\u65b9\u5f0f}", payment)
        //打印时间
        printStr = printStr.replace("#{\u6253\u5370\u65f6\u95f4}", DateUtil.getDateTimeStr())

        printStr = printStr.replace("#{\u4e0b\u5355\u65f6\u95f4}", socketOrder.datetime)

        val mealNumber = hangTicket.sdkSocketOrder.count
        // A meal count of zero or less prints null_str instead of a number.
        if (mealNumber > 0) {
            printStr = printStr.replace("#{\u5c31\u9910\u4eba\u6570}", "" + mealNumber)
        } else {
            //设置就餐人数
            printStr = printStr.replace("#{\u5c31\u9910\u4eba\u6570}", getResourceString(R.string.null_str))
        }

        val remarkStr = socketOrder.remark
        // A non-empty remark gets the mark_str label in front of it. A null or empty remark
        // removes the placeholder together with its newline first, so no blank line is left.
        if (remarkStr != null && remarkStr != "") {
            printStr = printStr.replace("#{\u5907\u6ce8}", getResourceString(R.string.mark_str).toString() + remarkStr)
            printStr = printStr.replace("#{\u5907\u6ce8}\n", (getResourceString(R.string.mark_str) + remarkStr).trimIndent())
        } else {
            printStr = printStr.replace("#{\u5907\u6ce8}\n", "")
            printStr = printStr.replace("#{\u5907\u6ce8}", "")
        }

        // 添加导购员
        if (printStr.contains("#{\u5bfc\u8d2d\u5458}")) {
            val guiderUid = socketOrder.guiderUid
            val guiderWhereClause = "uid=?"
            val guiderWhereArgs = arrayOf("" + guiderUid.toLong())
            val sdkGuiders = GuiderDao.getInstance().query(guiderWhereClause, guiderWhereArgs)
            if (ListUtils.isNotEmpty(sdkGuiders)) {
                val sdkGuider = sdkGuiders[0]

                Logger.log("sdkGuider = $sdkGuider")
                if (sdkGuider != null && sdkGuider.uid != 0L) {
                    val guiderStr = sdkGuider.name + "/" + sdkGuider.jobNumber
                    printStr = printStr.replace("#{\u5bfc\u8d2d\u5458}\n", guiderStr.trimIndent())
                        .replace("#{\u5bfc\u8d2d\u5458}", guiderStr)
                }
            } else {
                printStr = printStr.replace("#{\u5bfc\u8d2d\u5458}", getResourceString(R.string.null_str))
            }
        }

        // Both fee placeholders are always blanked on hang tickets. The first is the same
        // placeholder that render fills with a line's tax fee.
        printStr = printStr.replace("#{\u7a0e\u8d39}", "")
        printStr = printStr.replace("#{\u670d\u52a1\u8d39}", "")
        return printStr
    }

    /**
     * Builds the payment text. For printReceiptType 2 with a non-empty ticket.paymentMethod, it
     * returns a single name, matching Cash, CustomerBalance, AliPay or FastAliPay, and Wxpay
     * without regard to case. Otherwise it lists every ticket payment as name:amount separated by
     * commas, e.g. "name1:amount1,name2:amount2", and adds the points money last when it is above
     * zero.
     */
    fun getPaymentMethodStr(printReceiptType: Int): String {
        val builder = StringBuilder(32)

        if (printReceiptType == 2) {
            if (StringUtil.isNotEmpty(ticket.paymentMethod)) {
                val templatePaymentMethod = ticket.paymentMethod
                var payMethodName: String? = null
                if (templatePaymentMethod.equals(
                        "Cash",
                        ignoreCase = true
                    )
                ) {
                    //现金付款
                    payMethodName = getResourceString(R.string.pay_face)
                } else if (templatePaymentMethod.equals(
                        "CustomerBalance",
                        ignoreCase = true
                    )
                ) {
                    //余额付款
                    payMethodName = getResourceString(R.string.balance_pay)
                } else if (templatePaymentMethod
                        .equals(
                            "AliPay",
                            ignoreCase = true
                        ) || templatePaymentMethod.equals("FastAliPay", ignoreCase = true)
                ) {
                    //支付宝
                    payMethodName = ManagerApp.getInstance().getString(R.string.alipay)
                } else if (templatePaymentMethod.equals(
                        "Wxpay",
                        ignoreCase = true
                    )
                ) {
                    //微信
                    payMethodName = ManagerApp.getInstance().getString(R.string.wxpay)
                }
                builder.append(payMethodName)
                return builder.toString()
            }
        }

        val sdkTicketpayments = ticket.sdkTicketpayments
        //支付笔数
        val paysCount = sdkTicketpayments.size
        //支付总额
        var payTotal = BigDecimal.ZERO
        for (i in 0 until paysCount) {
            val ticketPayment = sdkTicketpayments[i]

            var payName = ticketPayment.payMethod

            //区分实时支付方式
            if ("alipayInStore".equals(payName, ignoreCase = true)) {
                //支付宝
                payName = ManagerApp.getInstance().getString(R.string.alipay)
            } else if ("wxpayInStore".equals(payName, ignoreCase = true)) {
                //微信
                payName = ManagerApp.getInstance().getString(R.string.wxpay)
            } else if ("jdpayInStore".equals(payName, ignoreCase = true)) {
                //京东
                payName = ManagerApp.getInstance().getString(R.string.jdpay)
            } else if ("posScanJdPay".equals(payName, ignoreCase = true)) {
                payName = ManagerApp.getInstance().getString(R.string.jdpay)
            } else {
                val payCode = ticketPayment.payMethodCode
                for (sdkCustomerPayMethod in RamState.payMethods) {
                    if (sdkCustomerPayMethod.code == payCode) {
                        payName = sdkCustomerPayMethod.displayName
                    }
                }
            }

            payTotal = payTotal.add(ticketPayment.amount)
            builder.append(payName + ":" + NumberUtils.dcm2PrintString(ticketPayment.amount))

            // The comma goes only between payments, never after the last one.
            if (i != paysCount - 1) {
                builder.append(",")
            }
        }

        //将积分抵用的金额添加到付款方式中
        val exMoney = ticket.appliedMoneyFromCustomerPoint
        // Points money is appended after the payment list with its own leading comma and the
        // point_ex_money_str label.
        if (exMoney != null && exMoney > BigDecimal.ZERO) {
            builder.append(",")
            builder.append(getResourceString(R.string.point_ex_money_str) + exMoney)
        }

        return builder.toString()
    }

    /**
     * 将商品信息替换到小票模板中
     *
     * @param itemStrs 商品信息字符串
     * @param printStr 小票模板字符串
     */
    protected fun insertItemInfo(itemStrs: String, printStr: String): String {
        // With an #item block, the extracted block text is swapped for the rendered lines and the
        // markers are then removed. The newline form is removed first, so no empty lines remain.
        // Only an exact copy of itemTemplateStr is replaced. Without a block, the product-info
        // placeholder and its newline are replaced, so itemStrs must carry its own line endings.
        if (printStr.contains("#item")) {
            return printStr.replace(itemTemplateStr, itemStrs).replace("#item\n", "")
                .replace("#item", "")
        } else {
            return printStr.replace("#{\u5546\u54c1\u4fe1\u606f}\n", itemStrs)
        }
    }

    @JvmOverloads
    protected fun appendProduct(
        printProduct: Product,
        itemStrBuffs: StringBuilder,
        sortedProducts: List<Product>? = null
    ) {
        // Renders one cart product into itemStrBuffs and updates the shared totals. subtotal is
        // the list price times the quantity, before any discount, while amount is the product's
        // own line amount. totalQty grows on every call, package children included.
        val sdkProduct = printProduct.sdkProduct
        val qty = printProduct.qty
        val amount = printProduct.amount
        //默认含税价
        val subtotal = sdkProduct.sellPrice.multiply(qty)
        totalQty = totalQty.add(qty)
        // 分类打印
        var categoryNameStr = ""

        // A category header is built only when grouping is on, a list is given, the product is not
        // a combo promotion, it has a category, and that category name differs from the last
        // header. The sum covers every non-combo product in sortedProducts with that name, so
        // products of one category must sit together, or the category gets a header each time it
        // reappears. Example: Drinks 5, Drinks 3 and Food 4 give a Drinks header with 8, then
        // nothing, then a Food header with 4.
        if (categoryGrouping &&
            sortedProducts != null &&
            !printProduct.discountTypes.contains(DiscountType.PROMOTION_COMBO) &&
            sdkProduct.sdkCategory != null &&
            lastCategoryName != sdkProduct.sdkCategory.name
        ) {

            lastCategoryName = sdkProduct.sdkCategory.name

            var categoryAmount = BigDecimal.ZERO
            for (product in sortedProducts) {
                if (!product.discountTypes.contains(DiscountType.PROMOTION_COMBO) && product.sdkProduct.sdkCategory != null && lastCategoryName == product.sdkProduct.sdkCategory.name) {
                    categoryAmount = categoryAmount.add(product.amount)
                }
            }

            val appendStr = ManagerApp.getInstance().getString(
                R.string.sell_print_amount,
                NumberUtils.dcm2PrintString(categoryAmount)
            )
            categoryNameStr = ">>" + lastCategoryName + appendStr
        }

        var addPrice = BigDecimal.ZERO
        var guidersName: String? = null

        var separator: String = ","
        // When the template uses the line-break remark placeholder, every join below uses the
        // printer line feed instead of a comma.
        if (itemTemplateStr.contains("#{\u5907\u6ce8-\u6362\u884c}")) {
            separator = printer.LF
        }
        val tags = printProduct.tags
        var remarkStr = SellingManager.getProductRemark(printProduct.sdkProduct)
        // The remark block runs only when there are line remarks, tags or flag 5. Without them,
        // the product remark from SellingManager is kept, even for orders from another source.
        if (printProduct.remarks != null && printProduct.remarks != "" || printProduct.tags != null && printProduct.tags.size > 0 || printProduct.flag != null && printProduct.flag == 5) {
            if (ListUtils.isNotEmpty(tags)) {
                for (attr in tags) {
                    val attrPrice = NumberUtils.str2Decimal(attr.originalAttributeValue)
                    //不产生价格影响的标签不计入
                    if (attrPrice.compareTo(BigDecimal.ZERO) != 0) {
                        // Only tags with a non-zero originalAttributeValue count. addPrice adds
                        // the original value times the quantity, and totalTagAmount adds
                        // attributeValue times the quantity. Example: original 2, value 1.5 and
                        // qty 3 add 6 to addPrice and 4.5 to totalTagAmount. attributeValue goes
                        // through the BigDecimal constructor, which throws NumberFormatException
                        // on text that is not a number.
                        val tagAmount = BigDecimal(attr.attributeValue).multiply(printProduct.qty)
                        addPrice = addPrice.add(attrPrice.multiply(printProduct.qty))
                        totalTagAmount = totalTagAmount.add(tagAmount)
                    }
                }
            }

            //判断是否需要拼接标签信息
            val attrBuf = RamState.joinAttributeNamesWith(tags, showTags, separator)

            val orderSource = ticket.orderSource
            // When the order source is set and differs from the order_source_ziying resource, the
            // product's default remark is dropped. Only the line's own remarks, the wait text and
            // the tag names remain.
            if (orderSource != null && orderSource != getResourceString(R.string.order_source_ziying)) {
                remarkStr = ""
            }

            //判断是否有备注信息
            val remarks = printProduct.remarks
            if (remarks != null && remarks != "") {
                // Pieces are joined in this order: product remark, line remarks, the
                // kitchen_receipt_wait text for flag 5, and tag names. An empty start takes the
                // next piece without a leading separator.
                remarkStr =
                    if (remarkStr == "") remarks else remarkStr + separator + remarks
            }

            //是否等叫
            if (printProduct.flag != null && printProduct.flag == 5) {
                remarkStr =
                    if ((remarkStr.length > 0)) remarkStr + separator + getResourceString(
                        R.string.kitchen_receipt_wait
                    ) else getResourceString(R.string.kitchen_receipt_wait)
            }

            //是否拼接标签
            if (attrBuf.length > 0) {
                remarkStr =
                    if ((remarkStr.length > 0)) remarkStr + separator + attrBuf else attrBuf.toString()
            }
        }

        //原价加上标签金额
        val originalSubtotal = subtotal.add(addPrice).setScale(2, RoundingMode.HALF_UP)
        // originalSubtotal is rounded to two places HALF_UP before it is added to the total.
        // Example: 3.333 × 3 = 9.999 becomes 10.00.
        originalAmount = originalAmount.add(originalSubtotal)

        var sellPrice = printProduct.sdkProduct.sellPrice

        // sellPriceStr is taken here, before the tax branch below may switch sellPrice to the
        // price without tax. After that switch, sellPrice only feeds setPriceWithoutTaxStr.
        val sellPriceStr = NumberUtils.dcm2PrintString(sellPrice)

        //商品原价，用于显示折扣小计
        val orgSellPriceStr = NumberUtils.dcm2PrintString(
            if (printProduct.productExtPrice == null)
                sellPrice
            else
                printProduct.productExtPrice.originalSellPrice
        )

        val productTotalPriceStr = NumberUtils.dcm2PrintString(amount)

        //编辑数量
        var qtyStr = printProduct.covertQty2Time()

        // covertQty2Time takes precedence. When it gives null, uepay prints the quantity with its
        // base unit and other apps print the plain number.
        if (qtyStr == null) {
            if (AppSettings.appName == "uepay") {
                qtyStr = ProductFactory.formatQtyWithUnit(printProduct.baseUnitName, qty)
            } else {
                qtyStr = NumberUtils.dcm2String(qty)
            }
        }

        //商品名称
        var productName = SellingManager.getProductName(printProduct.sdkProduct)

        val barcode = printProduct.sdkProduct.barcode ?: ""

        //税费
        val taxFee = printProduct.taxFee
        val tagsAmount = printProduct.tagsAmount
        printProduct.originalTagsAmount

        //含税时单价取商品的无税售价，金额减去标签金额和税费后再除以数量
        val amountWithoutTaxFee: BigDecimal
        // In the tax branch, amountWithoutTaxFee is a per-unit figure: (amount − tagsAmount −
        // taxFee) / qty at three places HALF_UP, e.g. (23 − 2 − 1) / 4 = 5.000. The qty > 0 check
        // keeps the division from reaching zero, which would throw ArithmeticException. Otherwise
        // amountWithoutTaxFee is the whole amount.
        if (AppSettings.useTaxFee && qty.compareTo(BigDecimal.ZERO) > 0 && taxFee != null && taxFee.compareTo(
                BigDecimal.ZERO
            ) != 0
        ) {
            sellPrice = sdkProduct.sellPriceWithoutTax
            amountWithoutTaxFee = amount.subtract(tagsAmount).subtract(taxFee).divide(qty, 3, RoundingMode.HALF_UP)
        } else {
            amountWithoutTaxFee = amount
        }

        //服务费
        if (serviceFeeEnable) {
            val serviceFee = printProduct.serviceFee
            taxFeeRate = RamState.userOption.taxFeeRate
            var serviceTaxFee = BigDecimal.ZERO

            //服务税费
            if (AppSettings.useServiceFeeTax && serviceFee != null && serviceFee.compareTo(BigDecimal.ZERO) != 0 && taxFeeRate != null && taxFeeRate!!.compareTo(
                    BigDecimal.ZERO
                ) != 0
            ) {
                // The service-fee tax is serviceFee × taxFeeRate /
                // NumberUtils.TAX_RATE_DIVISOR, kept to 5 decimals with HALF_EVEN. taxFeeRate
                // is reread from RamState.userOption for every product, so the public field
                // always holds the latest setting.
                serviceTaxFee =
                    serviceFee.multiply(taxFeeRate).divide(NumberUtils.TAX_RATE_DIVISOR, 5, RoundingMode.HALF_EVEN)
            }

            // A product with a non-zero tax rate under useTaxFee passes the amount with tagsAmount
            // added back; every other product passes amountWithoutTaxFee as it is.
            if (AppSettings.useTaxFee && sdkProduct.taxFeeRate.compareTo(BigDecimal.ZERO) != 0) {
                TaxFeeAccumulator.accumulate(this, sdkProduct, taxFee, amountWithoutTaxFee.add(tagsAmount), serviceFee, serviceTaxFee)
            } else {
                TaxFeeAccumulator.accumulate(this, sdkProduct, taxFee, amountWithoutTaxFee, serviceFee, serviceTaxFee)
            }
        }

        //折扣后价格
        val dstPriceStr = if (sdkProduct.isDisableDiscountProduct()) {
            "--"
        } else {
            // A product with discounts disabled prints "--". Fresh weighing prints
            // discountedSellPrice, and other industries print NumberUtils.getUnitPrice of amount
            // and quantity.
            if (IndustryChecks.isFreshWeighing()) {
                NumberUtils.dcm2PrintString(printProduct.discountedSellPrice)
            } else {
                NumberUtils.dcm2PrintString(NumberUtils.getUnitPrice(amount, qty))
            }
        }

        //导购员信息
        val guiders = printProduct.sdkGuiders
        var guidersNumber: String? = null
        // Names and job numbers are joined with commas, and deleteCharAt cuts the trailing comma.
        // With no guiders, both values stay null, and render prints null_str for them.
        if (ListUtils.isNotEmpty(guiders)) {
            val nameBuilder = StringBuilder(32)
            val numberBuilder = StringBuilder(32)
            for (guider in guiders) {
                nameBuilder.append(guider.name).append(",")
                numberBuilder.append(guider.jobNumber).append(",")
            }

            nameBuilder.deleteCharAt(nameBuilder.length - 1)
            numberBuilder.deleteCharAt(numberBuilder.length - 1)

            guidersName = nameBuilder.toString()
            guidersNumber = numberBuilder.toString()
        } else {
            guidersNumber = guidersName
        }

        //商品折扣
        val discountStr = NumberUtils.dcm2String(DeviceUtil.convertDiscount(printProduct.promotionDiscount))

        //赠送商品
        if (printProduct.amount.toFloat() == 0f && printProduct.manualDiscount != null && printProduct.manualDiscount.toFloat() == 0f) {
            // A product is marked free only when its amount is zero and it has a manual discount
            // that is also zero. The bracketed product_print_free text goes in front of the name,
            // so it counts towards the name width in render.
            productName =
                "[" + getResourceString(R.string.product_print_free) + "]" + productName
        }

        val productUnit = getProductUnit(printProduct.sdkProduct)

        // orgSubTotalStr is built from the unrounded sum, unlike originalSubtotal, which is
        // rounded before it is added to the total.
        val orgSubTotalStr = NumberUtils.dcm2PrintString(subtotal.add(addPrice))

        val dateStr = sdkProduct.productionDate
        val shelfLife = sdkProduct.shelfLife

        //是否是套餐子商品
        val isPackageChild = printProduct.groupUid > 0L

        //商品会员价，模板使用会员价时才计算
        val customerPrice = if (itemTemplateStr.contains("#{\u4f1a\u5458\u4ef7}")) {
            RamState.getCustomerPrice(ticket.sdkTicket.sdkCustomer, sdkProduct)
        } else {
            BigDecimal.ZERO
        }

        //商品批次
        var productBatchNo = ""
        // Batches print as "batchNo x qty", joined with a full-width comma. substring drops the
        // final character, which is that trailing comma.
        if (ListUtils.isNotEmpty(printProduct.productBatches)) {
            var productBatchStr = ""
            for (productBatchCost in printProduct.productBatches) {
                val productBatch = productBatchCost.productBatch
                productBatchStr = productBatchStr + productBatch.batchNo + " x " + NumberUtils.dcm2String(productBatchCost.qty) + "，"
            }

            productBatchNo = productBatchStr.substring(0, productBatchStr.length - 1)
        }

        // Package children render in blank mode, so their price, subtotal, tax and discount
        // columns print as spaces, while quantity, name and remark still show.
        ItemPrintBuilder(itemStrBuffs)
            .setBlankMode(isPackageChild)
            .setSellPriceStr(sellPriceStr)
            .setOriginalSellPriceStr(orgSellPriceStr)
            .setItemAmountStr(productTotalPriceStr)
            .setQtyStr(qtyStr!!)
            .setProductName(productName)
            .setBarcode(barcode)
            .setDstPriceStr(dstPriceStr)
            .setRemarkStr(remarkStr)
            .setGuiderName(guidersName)
            .setGuiderNumber(guidersNumber)
            .setTaxFee(taxFee)
            .setDiscountStr(discountStr)
            .setPriceWithoutTaxStr(NumberUtils.dcm2PrintString(sellPrice))
            .setProductUnit(productUnit)
            .setOriginalSubtotalStr(orgSubTotalStr)
            .setCategoryName(categoryNameStr)
            .setProductionDate(dateStr)
            .setShelfLife(shelfLife)
            .setProductExtPrice(printProduct.productExtPrice)
            .setCustomerPriceStr(NumberUtils.dcm2PrintString(customerPrice))
            .setItemNo(sdkProduct.attribute4)
            .setBatchNo(productBatchNo)
            .render()
    }

    @JvmOverloads
    open fun appendProductForTicket(
        sdkTicketItem: SdkTicketItem,
        itemStrBuffs: StringBuilder?,
        sortedProducts: List<SdkTicketItem>? = null
    ) {
        // Renders a saved ticket line the way appendProduct renders a cart product, with these
        // differences: discountTypes are names and a null or empty list counts as not combo; the
        // category sum uses dcm2AmountString; the line amount is totalAmount; there is no wait
        // text or uepay unit format; and blank mode is always off. itemStrBuffs must not be null,
        // because the !! at the builder throws NullPointerException after the totals have been
        // updated.
        val sdkProduct = sdkTicketItem.sdkProduct

        var categoryNameStr = ""
        // 分类打印
        if (sdkProduct.sdkCategory != null &&
            sortedProducts != null &&
            categoryGrouping &&
            (!ListUtils.isNotEmpty(sdkTicketItem.discountTypes) ||
            !sdkTicketItem.discountTypes.contains(DiscountType.PROMOTION_COMBO.name)) &&
            lastCategoryName != sdkTicketItem.sdkProduct.sdkCategory.name
        ) {
            // As in appendProduct, items with no discount types also get a category header here.
            // Only combo-promotion items are left out.
            lastCategoryName = sdkTicketItem.sdkProduct.sdkCategory.name

            var categoryAmount = BigDecimal.ZERO
            for (item in sortedProducts) {
                if ((!ListUtils.isNotEmpty(item.discountTypes) || !(item.discountTypes.contains(DiscountType.PROMOTION_COMBO.name))) && item.sdkProduct.sdkCategory != null && lastCategoryName == item.sdkProduct.sdkCategory.name) {
                    categoryAmount = categoryAmount.add(item.totalAmount)
                }
            }

            val appendStr = ManagerApp.getInstance().getString(
                R.string.sell_print_amount,
                NumberUtils.dcm2AmountString(categoryAmount)
            )
            categoryNameStr = ">>" + lastCategoryName + appendStr
        }

        val qty = sdkTicketItem.quantity
        totalQty = totalQty.add(qty)

        //商品含税总金额
        val subtotal = sdkTicketItem.totalAmount
        var sellPrice = sdkTicketItem.sellPrice
        //原价小计
        val orgLineAmount = sellPrice.multiply(qty)

        //商品单价
        val sellPriceStr = NumberUtils.dcm2PrintString(sellPrice)

        val orgSellPriceStr = NumberUtils.dcm2PrintString(if ((sdkTicketItem.productExtPrice == null)) sellPrice else sdkTicketItem.productExtPrice.originalSellPrice)
        // The deal price here is the ticket line's total amount divided by its quantity, as worked
        // out by NumberUtils.getDealPrice.
        val dstPriceStr = NumberUtils.dcm2PrintString(NumberUtils.getDealPrice(subtotal, qty))
        //编辑数量
        var qtyStr = sdkTicketItem.covertQty2Time()
        if (qtyStr == null) {
            qtyStr = NumberUtils.dcm2String(qty)
        }

        //商品名称
        val productName = SellingManager.getProductName(sdkTicketItem.sdkProduct)
        //商品条码
        val barcode = sdkTicketItem.sdkProduct.barcode

        //税费
        val taxFee = sdkTicketItem.taxFee
        val tagsAmount = sdkTicketItem.tagsAmount

        //含税时单价取商品的无税售价，金额减去标签金额和税费后再除以数量
        val amountWithoutTaxFee: BigDecimal
        // Same per-unit tax calculation as in appendProduct. sellPriceStr was already built above,
        // so switching sellPrice changes only the price-without-tax column.
        if (AppSettings.useTaxFee && qty.compareTo(BigDecimal.ZERO) > 0 && taxFee != null && taxFee.compareTo(
                BigDecimal.ZERO
            ) != 0
        ) {
            sellPrice = sdkTicketItem.sdkProduct.sellPriceWithoutTax
            amountWithoutTaxFee = subtotal.subtract(tagsAmount).subtract(taxFee).divide(qty, 3, RoundingMode.HALF_UP)
        } else {
            amountWithoutTaxFee = subtotal
        }

        //服务费
        if (serviceFeeEnable) {
            val serviceFee: BigDecimal? = sdkTicketItem.serviceFee
            taxFeeRate = RamState.userOption.taxFeeRate
            var serviceTaxFee: BigDecimal? = BigDecimal.ZERO
            if (AppSettings.useServiceFeeTax && serviceFee != null && serviceFee.compareTo(BigDecimal.ZERO) != 0 && taxFeeRate != null && taxFeeRate!!.compareTo(
                    BigDecimal.ZERO
                ) != 0
            ) {
                serviceTaxFee =
                    serviceFee.multiply(taxFeeRate).divide(NumberUtils.TAX_RATE_DIVISOR, 5, RoundingMode.HALF_EVEN)
            }

            // A null serviceFee is passed on as zero. serviceTaxFee starts at zero and is only
            // replaced by a computed value, so the !! never meets null.
            val sdkProduct1 = sdkTicketItem.sdkProduct
            if (AppSettings.useTaxFee && sdkProduct1.taxFeeRate.compareTo(BigDecimal.ZERO) != 0) {
                TaxFeeAccumulator.accumulate(this, sdkProduct1, taxFee, amountWithoutTaxFee.add(tagsAmount), serviceFee ?: BigDecimal.ZERO, serviceTaxFee!!)
            } else {
                TaxFeeAccumulator.accumulate(this, sdkProduct1, taxFee, amountWithoutTaxFee, serviceFee ?: BigDecimal.ZERO, serviceTaxFee!!)
            }
        }

        var remarkStr = SellingManager.getProductRemark(sdkTicketItem.sdkProduct)
        var addPrice = BigDecimal.ZERO
        var guidersName: String? = null
        var separator: String = ","
        if (itemTemplateStr.contains("#{\u5907\u6ce8-\u6362\u884c}")) {
            separator = printer.LF
        }
        //获取商品标签
        val tags = sdkTicketItem.sdkProductAttributes
        if (sdkTicketItem.remarks != null && sdkTicketItem.remarks != "" || tags != null && tags.size > 0) {
            if (ListUtils.isNotEmpty(tags)) {
                for (attr in tags!!) {
                    val attrPrice = NumberUtils.str2Decimal(attr.originalAttributeValue)
                    //不产生价格影响的标签不计入
                    if (attrPrice.compareTo(BigDecimal.ZERO) != 0) {
                        val tagAmount = BigDecimal(attr.attributeValue).multiply(sdkTicketItem.quantity)
                        addPrice = addPrice.add(attrPrice.multiply(sdkTicketItem.quantity))
                        totalTagAmount = totalTagAmount.add(tagAmount)
                    }
                }
            }
            //判断是否需要拼接标签信息
            val attrBuf = RamState.joinAttributeNamesWith(tags, showTags, separator)

            var remarks = sdkTicketItem.remarks
            val orderSource = ticket.orderSource
            if (orderSource != null && orderSource != getResourceString(R.string.order_source_ziying)) {
                remarkStr = ""
            }
            // Remarks merge differently from appendProduct. When both exist, the line remarks get
            // the product remark in front; empty line remarks are replaced by the product remark;
            // tag names come last. The result is never null, because remarks falls back to
            // remarkStr.
            if (remarks != null && remarks != "") {
                if (remarkStr != "") {
                    remarks = remarkStr + separator + remarks
                }
            } else {
                remarks = remarkStr
            }
            //判断是否有标签信息
            remarkStr = if (attrBuf.length > 0) {
                if ((remarks.length > 0)) remarks + separator + attrBuf else attrBuf.toString()
            } else {
                remarks
            }
        }
        //商品原价总额
        val orgLineTotal = orgLineAmount.add(addPrice).setScale(2, RoundingMode.HALF_UP)
        // Same two-place HALF_UP rounding as in appendProduct before the line is added to
        // originalAmount.
        originalAmount = originalAmount.add(orgLineTotal)

        //商品含税总金额
        val totalAmountStr = NumberUtils.dcm2PrintString(subtotal)

        //导购员信息
        val guiders = sdkTicketItem.sdkGuiders
        var guidersNumber: String? = null
        if (ListUtils.isNotEmpty(guiders)) {
            val nameBuilder = StringBuilder(32)
            val numberBuilder = StringBuilder(32)
            for (guider in guiders) {
                nameBuilder.append(guider.name).append(",")
                numberBuilder.append(guider.jobNumber).append(",")
            }
            nameBuilder.deleteCharAt(nameBuilder.length - 1)
            numberBuilder.deleteCharAt(numberBuilder.length - 1)

            guidersName = nameBuilder.toString()
            guidersNumber = numberBuilder.toString()
        } else {
            guidersNumber = guidersName

        }
        //商品折扣
        val discount = NumberUtils.dcm2String(DeviceUtil.convertDiscount(sdkTicketItem.discount))

        val productUnit = getProductUnit(sdkTicketItem.sdkProduct)

        val orgSubTotalStr = NumberUtils.dcm2PrintString(orgLineAmount.add(addPrice))

        val dateStr = sdkTicketItem.productionDate
        val shelfLife = sdkTicketItem.shelfLife

        //商品会员价，模板使用会员价时才计算
        val customPrice = if (itemTemplateStr.contains("#{\u4f1a\u5458\u4ef7}")) {
            RamState.getCustomerPrice(ticket.sdkTicket.sdkCustomer, sdkTicketItem.sdkProduct)
        } else {
            BigDecimal.ZERO
        }

        //商品批次
        var productBatchNo = ""
        // Here each batch prints "batchNo x cost" rather than a quantity, joined with a full-width
        // comma and trimmed of the last one as in appendProduct.
        if (ListUtils.isNotEmpty(sdkTicketItem.batchCosts)) {
            var productBatchStr = ""
            for (productBatchCost in sdkTicketItem.batchCosts) {
                productBatchStr = productBatchStr + productBatchCost.batchNo + " x " + NumberUtils.dcm2String(productBatchCost.cost) + "，"
            }
            productBatchNo = productBatchStr.substring(0, productBatchStr.length - 1)
        }

        ItemPrintBuilder(itemStrBuffs!!)
            .setBlankMode(false)
            .setSellPriceStr(sellPriceStr)
            .setOriginalSellPriceStr(orgSellPriceStr)
            .setItemAmountStr(totalAmountStr)
            .setQtyStr(qtyStr!!)
            .setProductName(productName)
            .setBarcode(barcode)
            .setDstPriceStr(dstPriceStr)
            .setRemarkStr(remarkStr)
            .setGuiderName(guidersName)
            .setGuiderNumber(guidersNumber)
            .setTaxFee(taxFee)
            .setDiscountStr(discount)
            .setPriceWithoutTaxStr(NumberUtils.dcm2PrintString(sellPrice))
            .setProductUnit(productUnit)
            .setOriginalSubtotalStr(orgSubTotalStr)
            .setCategoryName(categoryNameStr)
            .setProductionDate(dateStr)
            .setShelfLife(shelfLife)
            .setProductExtPrice(sdkTicketItem.productExtPrice)
            .setCustomerPriceStr(NumberUtils.dcm2PrintString(customPrice))
            .setItemNo(sdkTicketItem.sdkProduct.attribute4)
            .setBatchNo(productBatchNo)
            .render()

    }

    /**
     * 商品行打印内容构建
     */
    inner class ItemPrintBuilder(private val itemStrBuffs: StringBuilder) {
        /**
         * The fluent setters store one line's values, and render reads them together with the
         * outer itemTemplateStr, column widths and printer. Every lateinit field must be set
         * before render, or it throws UninitializedPropertyAccessException; both product-line
         * methods set all of them. Because the class is inner, render writes the outer
         * maxProductNameLenth and productNameSpaceLength.
         */
        private lateinit var mSellPriceStr: String
        private lateinit var mOrgSellPriceStr: String
        private lateinit var mItemStr: String
        private lateinit var qtyStr: String
        private lateinit var productName: String
        private var barcode: String? = ""
        private lateinit var dstPriceStr: String
        private var remarkStr: String? = null
        private var mBlankMode = false
        private var guiderName: String? = null
        private var guiderJobNumber: String? = null
        private lateinit var mPriceWithoutTaxStr: String
        private lateinit var productUnit: String
        private var mOrgSubTotal: String? = null
        private var categoryName: String? = null
        private var productionDate: String? = null
        private var shelfLife = 0
        private var customerPriceStr = ""
        private var productExtPrice: ProductExtPrice? = null
        private lateinit var mDiscount: String
        private var mItemNo: String? = null
        private var mBatchNo: String? = null
        private var taxFee: BigDecimal? = null//商品税费

        /**
         * 设置商品税费
         *
         * @param taxFee
         * @return
         */
        fun setTaxFee(taxFee: BigDecimal?): ItemPrintBuilder {
            this.taxFee = taxFee
            return this
        }

        /**
         * 设置是否以空白代替价格等字段（套餐子商品）
         *
         * @param blankMode
         * @return
         */
        fun setBlankMode(blankMode: Boolean): ItemPrintBuilder {
            mBlankMode = blankMode
            return this
        }

        /**
         * 设置有折扣时打印的原单价字符串
         *
         * @param originalSellPriceStr
         * @return
         */
        fun setOriginalSellPriceStr(originalSellPriceStr: String): ItemPrintBuilder {
            this.mOrgSellPriceStr = originalSellPriceStr
            return this
        }

        /** 设置单价字符串 **  */
        fun setSellPriceStr(sellPriceStr: String): ItemPrintBuilder {
            this.mSellPriceStr = sellPriceStr
            return this
        }

        /** 设置商品总金额字符串 **  */
        fun setItemAmountStr(itemAmountStr: String): ItemPrintBuilder {
            this.mItemStr = itemAmountStr
            return this
        }

        /** 设置商品数量字符串 **  */
        fun setQtyStr(qtyStr: String): ItemPrintBuilder {
            this.qtyStr = qtyStr
            return this
        }

        /** 设置商品名称字符串 **  */
        fun setProductName(productName: String): ItemPrintBuilder {
            this.productName = productName
            return this
        }

        /**
         * 设置商品条码
         *
         * @param barcode
         * @return
         */
        fun setBarcode(barcode: String): ItemPrintBuilder {
            this.barcode = barcode
            return this
        }

        /**
         * 设置成交金额字符串
         *
         * @param dstPriceStr
         * @return
         */
        fun setDstPriceStr(dstPriceStr: String): ItemPrintBuilder {
            this.dstPriceStr = dstPriceStr
            return this
        }

        /**
         * 设置商品备注
         *
         * @param remarkStr
         * @return
         */
        fun setRemarkStr(remarkStr: String?): ItemPrintBuilder {
            this.remarkStr = remarkStr
            return this
        }

        /**
         * 设置导购员工号
         *
         * @param guiderJobNumber
         * @return
         */
        fun setGuiderNumber(guiderJobNumber: String?): ItemPrintBuilder {
            this.guiderJobNumber = guiderJobNumber
            return this
        }

        /**
         * 设置导购员姓名
         *
         * @param guiderName
         * @return
         */
        fun setGuiderName(guiderName: String?): ItemPrintBuilder {
            this.guiderName = guiderName
            return this
        }

        /**
         * 设置打印折扣
         *
         * @param discountStr
         * @return
         */
        fun setDiscountStr(discountStr: String): ItemPrintBuilder {
            this.mDiscount = discountStr
            return this
        }

        /**
         * @param priceWithoutTaxStr
         * @return
         */
        fun setPriceWithoutTaxStr(priceWithoutTaxStr: String): ItemPrintBuilder {
            this.mPriceWithoutTaxStr = priceWithoutTaxStr
            return this
        }

        /**
         * @param productUnit
         * @return
         */
        fun setProductUnit(productUnit: String): ItemPrintBuilder {
            this.productUnit = productUnit
            return this
        }

        /**
         * 商品原价小计
         *
         * @param orgSubTotal
         * @return
         */
        fun setOriginalSubtotalStr(orgSubTotal: String?): ItemPrintBuilder {
            this.mOrgSubTotal = orgSubTotal
            return this
        }

        /**
         * 打印商品类别名
         *
         * @param categoryName
         * @return
         */
        fun setCategoryName(categoryName: String?): ItemPrintBuilder {
            this.categoryName = categoryName
            return this
        }

        fun setProductionDate(productionDate: String?): ItemPrintBuilder {
            this.productionDate = productionDate
            return this
        }

        fun setShelfLife(shelfLife: Int): ItemPrintBuilder {
            this.shelfLife = shelfLife
            return this
        }

        fun setProductExtPrice(productExtPrice: ProductExtPrice?): ItemPrintBuilder {
            this.productExtPrice = productExtPrice
            return this
        }

        fun setCustomerPriceStr(productCustomerPriceStr: String): ItemPrintBuilder {
            this.customerPriceStr = productCustomerPriceStr
            return this
        }

        /**
         * 货号
         * */
        fun setItemNo(itemNo: String?): ItemPrintBuilder {
            this.mItemNo = itemNo
            return this
        }

        fun setBatchNo(batchNo: String?): ItemPrintBuilder {
            this.mBatchNo = batchNo
            return this
        }

        fun render() {
            // Fills a copy of itemTemplateStr with this line's values and appends the result to
            // itemStrBuffs. Money values are right-aligned to moneyLenth, the original subtotal to
            // one column more, and the quantity to qtyLenth. In blank mode, a single space goes
            // through the same padding. The product name is handled last: it is padded into its
            // column or, when too wide, the line is split and the name wrapped over several
            // printer lines.
            val numberOfItem = isSimpleProductItem(itemTemplateStr)

            // This writes the outer field, so the cap stays in effect after render returns, until
            // the next line sets it again.
            maxProductNameLenth = if (numberOfItem == 4) 17 else 19

            //模板是否包含[[ ]]格式
            val hasTemplateXUremark = itemTemplateStr.contains(printer.DH_STR + "#{\u5907\u6ce8}" + printer.CLR_HW_STR)
            //模板是否包含[% %]格式
            val hasTemplateXSymbol = itemTemplateStr.contains(printer.DHDW_STR + "#{\u5907\u6ce8}" + printer.CLR_HW_STR)

            var taxFeeAmountStr = ""
            var itemAmountStr = ""
            var priceWithoutTaxStr = ""
            // Without an extended price, the three extended-tax placeholders below print as padded
            // empty text.
            if (productExtPrice != null) {
                taxFeeAmountStr = NumberUtils.dcm2PrintString(productExtPrice!!.totalOriginalTaxPrice)
                itemAmountStr = NumberUtils.dcm2PrintString(productExtPrice!!.totalOriginalPriceWithTax)
                priceWithoutTaxStr = NumberUtils.dcm2PrintString(productExtPrice!!.totalOriginalPriceWithoutTax)
            }

            var itemStr = itemTemplateStr
            //替换#条码
            itemStr = itemStr.replace("#{\u6761\u7801}", barcode ?: "")
            itemStr =
                itemStr.replace("#{\u8d27\u53f7}", if (mItemNo != null) mItemNo!! else "")

            //替换#单价
            itemStr = itemStr.replace(
                "#{\u5355\u4ef7}", StringUtil.flushRight(
                    moneyLenth,
                    if (mBlankMode) " " else mSellPriceStr, printer
                )
            )
            //替换#批发模式下商品原价
            itemStr = itemStr.replace(
                "#{\u6279\u53d1\u6a21\u5f0f\u4e0b\u5546\u54c1\u539f\u4ef7}", StringUtil.flushRight(
                    moneyLenth, if (mBlankMode) " " else mOrgSellPriceStr, printer
                )
            )
            //替换#{会员价}
            itemStr = itemStr.replace(
                "#{\u4f1a\u5458\u4ef7}", StringUtil.flushRight(
                    moneyLenth, if (mBlankMode) " " else customerPriceStr, printer
                )
            )
            //替换#数量
            itemStr = itemStr.replace("#{\u6570\u91cf}", StringUtil.flushRight(qtyLenth, qtyStr, printer))

            //替换#小计
            itemStr = itemStr.replace(
                "#{\u5c0f\u8ba1}",
                StringUtil.flushRight(moneyLenth, if (mBlankMode) " " else mItemStr, printer)
            )

            //替换#折后价
            itemStr = itemStr.replace(
                "#{\u6298\u540e\u4ef7}", StringUtil.flushRight(
                    moneyLenth,
                    if (mBlankMode) " " else dstPriceStr, printer
                )
            )

            //{导购员姓名}
            itemStr = itemStr.replace(
                "#{\u5bfc\u8d2d\u5458}",
                guiderName ?: getResourceString(R.string.null_str)
            )
            //{导购员编号}
            itemStr = itemStr.replace(
                "#{\u5bfc\u8d2d\u5458\u7f16\u53f7}",
                guiderJobNumber ?: getResourceString(R.string.null_str)

            )
            //单位
            itemStr = itemStr.replace("#{\u5355\u4f4d}", productUnit)

            itemStr = itemStr.replace(
                "#{\u7a0e\u8d39}",
                StringUtil.flushRight(
                    moneyLenth, (if (mBlankMode) " " else NumberUtils.dcm2PrintString(taxFee)), printer
                )
            )
            itemStr = itemStr.replace(
                "#{\u5546\u54c1\u7a0e\u8d39}",
                StringUtil.flushRight(moneyLenth, (if (mBlankMode) " " else taxFeeAmountStr), printer)
            )
            itemStr = itemStr.replace(
                "#{\u542b\u7a0e\u5355\u4ef7}",
                StringUtil.flushRight(moneyLenth, (if (mBlankMode) " " else itemAmountStr), printer)
            )

            itemStr = itemStr.replace(
                "#{\u4e0d\u542b\u7a0e\u5355\u4ef7}",
                StringUtil.flushRight(moneyLenth, (if (mBlankMode) " " else priceWithoutTaxStr), printer)
            )
            //折扣
            itemStr = itemStr.replace(
                "#{\u6298\u6263}",
                StringUtil.flushRight(moneyLenth, if (mBlankMode) " " else mDiscount, printer)
            )

            itemStr = itemStr.replace(
                "#{\u7a0e\u540e\u5355\u4ef7}", StringUtil.flushRight(
                    moneyLenth,
                    if (mBlankMode) " " else mPriceWithoutTaxStr, printer
                )
            )
            //替换#商品原价小计
            itemStr = itemStr.replace(
                "#{\u5546\u54c1\u539f\u4ef7\u5c0f\u8ba1}",
                StringUtil.flushRight(
                    moneyLenth + 1,
                    if (mBlankMode) " " else mOrgSubTotal, printer
                )
            )
            //根据税费打印含税标记：S含税，Z不含税
            var whichTax = "Z"
            if (taxFee != null && taxFee!!.compareTo(BigDecimal.ZERO) > 0) {
                whichTax = "S"
            }
            itemStr = itemStr.replace("#{\u5546\u54c1\u542b\u7a0e\u6807\u8bb0}", whichTax)

            //商品类别名
            if (TextUtils.isEmpty(this.categoryName)) {
                // An empty category name removes the placeholder together with its newline, so
                // lines without a header leave no blank line.
                itemStr = itemStr.replace("#{\u54c1\u7c7b}\n", "")
            } else {
                itemStr = itemStr.replace("#{\u54c1\u7c7b}", this.categoryName ?: "")
            }

            // The text null, in any case, counts as no production date, and removing the
            // placeholder with its newline drops the whole line. Shelf life of zero or below is
            // handled the same way below.
            if (TextUtils.isEmpty(productionDate) || "null".equals(productionDate, ignoreCase = true)) {
                itemStr = itemStr.replace("#{\u751f\u4ea7\u65e5\u671f}\n", "")
                itemStr = itemStr.replace("#{\u751f\u4ea7\u65e5\u671f}", "")
            } else {
                itemStr = itemStr.replace("#{\u751f\u4ea7\u65e5\u671f}", productionDate ?: "")
            }

            if (shelfLife > 0) {
                itemStr = itemStr.replace("#{\u4fdd\u8d28\u671f}", "" + shelfLife)
            } else {
                itemStr = itemStr.replace("#{\u4fdd\u8d28\u671f}\n", "")
                itemStr = itemStr.replace("#{\u4fdd\u8d28\u671f}", "")
            }

            val remarkStrBuffer = StringBuilder()
            //拼接备注
            if (!remarkStr.isNullOrEmpty()) {
                // The style codes go around the whole remark before it is split, so the size code
                // opens the first piece and the reset closes the last.
                if (hasTemplateXSymbol) {
                    //[% %]格式
                    remarkStr = printer.DHDW_STR + remarkStr + printer.CLR_HW_STR
                } else if (hasTemplateXUremark) {
                    //[[ ]]格式
                    remarkStr = printer.DH_STR + remarkStr + printer.CLR_HW_STR
                }

                //有换行符全部放于备注
                if (remarkStr!!.contains(printer.LF)) {
                    // A remark that contains a line feed, such as one joined with the line-break
                    // separator, is printed whole with a line feed after it. Otherwise
                    // printUtil.splitRemarkLines cuts it into printer-width pieces.
                    remarkStrBuffer.append(remarkStr)
                    remarkStrBuffer.append(printer.LF)
                } else {
                    val splitedOrgRemark = printUtil.splitRemarkLines(remarkStr)
                    //按照打印机把备注一行行的显示
                    for (remarkTemp in splitedOrgRemark) {
                        remarkStrBuffer.append(remarkTemp)
                    }
                }
            }

            //如果空则为空字符串
            val remarkTemp = remarkStrBuffer.toString()

            // The same remark text fills the remark placeholder, the line-break remark placeholder
            // and one further placeholder. Each is tried with its newline first, so an empty
            // remark removes the whole line.
            itemStr = itemStr.replace("#{\u5907\u6ce8}\n", remarkTemp)
            itemStr = itemStr.replace("#{\u5907\u6ce8}", remarkTemp)

            itemStr = itemStr.replace("#{\u5907\u6ce8-\u6362\u884c}\n", remarkTemp)
            itemStr = itemStr.replace("#{\u5907\u6ce8-\u6362\u884c}", remarkTemp)

            // mBatchNo goes in through toString(), after the newline form of its placeholder is
            // tried.
            itemStr = itemStr.replace("#{\u6279\u6b21\u53f7}\n", mBatchNo.toString())
            itemStr = itemStr.replace("#{\u6279\u6b21\u53f7}", mBatchNo.toString())

            itemStr = itemStr.replace("#{\u989c\u8272\u5c3a\u7801}\n", remarkTemp)
            itemStr = itemStr.replace("#{\u989c\u8272\u5c3a\u7801}", remarkTemp)

            // 处理名称
            var indexPName = itemTemplateStr.indexOf("#{\u5546\u54c1\u540d\u79f0}")
            if (indexPName >= 0) {
                // 获取商品名称后的空格数
                productNameSpaceLength = 0
                indexPName += "#{\u5546\u54c1\u540d\u79f0}".length
                val len = itemTemplateStr.length
                for (i in indexPName until len) {
                    if (itemTemplateStr[i] != ' ') {
                        break
                    } else {
                        productNameSpaceLength++
                    }
                }

                if (productNameSpaceLength > 1) {
                    productNameSpaceLength--
                }

                Logger.logWithTag(
                    "tmz",
                    "productNameSpaceLenth===$productNameSpaceLength"
                )

                // Print width of the name as measured by StringUtil.getPrintLength for this
                // printer. The branches below compare it against the name column and the spaces
                // after it.
                val productNameLenthNoChinaChar = StringUtil.getPrintLength(productName, printer)

                val hasLFTag = itemStr.contains("#{\u5546\u54c1\u540d\u79f0}\n")
                Logger.logWithTag("tmz", "needNewLine===$hasLFTag")
                // A name placeholder followed by a newline, or a name that fits productNameLenth,
                // is left-aligned into productNameLenth plus the spaces, capped at
                // maxProductNameLenth. It replaces the placeholder together with its spaces.
                // Example: width 14, four spaces and a cap of 17 give a 17-column name.
                if (hasLFTag || productNameLenthNoChinaChar <= productNameLenth) {
                    var productNameFormatLen = productNameLenth + productNameSpaceLength
                    val nameSpaceBuf = StringBuffer()
                    for (index in 0 until productNameSpaceLength) {
                        nameSpaceBuf.append(' ')
                    }

                    if (productNameFormatLen > maxProductNameLenth) {
                        productNameFormatLen = maxProductNameLenth
                    }

                    Logger.log("PPPPPP spaceBuf = " + nameSpaceBuf)
                    val productNameStr = "#{\u5546\u54c1\u540d\u79f0}$nameSpaceBuf"
                    val newProductName =
                        StringUtil.flushLeft(productNameFormatLen, productName, printer)
                    itemStr = itemStr.replace(productNameStr, newProductName)
                } else {
                    // A name that is wider than the column but still fits within the column plus
                    // its trailing spaces stays on one line. It is padded to productNameLenth plus
                    // those spaces, or to maxProductNameLenth when the sum would exceed that cap.
                    if (productNameLenthNoChinaChar <= productNameLenth + productNameSpaceLength) {
                        val nameSpaceBuf = StringBuffer()
                        for (index in 0 until productNameSpaceLength) {
                            nameSpaceBuf.append(' ')
                        }
                        var productPrintLen = productNameLenth + productNameSpaceLength
                        if (productNameLenth + productNameSpaceLength > maxProductNameLenth) {
                            productPrintLen = maxProductNameLenth
                        }
                        Logger.log("PPPPPP spaceBuf = " + nameSpaceBuf)
                        val productNameStr = "#{\u5546\u54c1\u540d\u79f0}$nameSpaceBuf"
                        val newProductName =
                            StringUtil.flushLeft(productPrintLen, productName, printer)
                        itemStr = itemStr.replace(productNameStr, newProductName)
                    } else {
                        // 名称过长时分行打印
                        val splitItemStr = itemStr.split("\n").toTypedArray()
                        // Wrapping: the line is split at newlines and rebuilt directly into
                        // itemStrBuffs. On the line holding the name, the visible width of the
                        // prefix, with size and reset codes removed, becomes the indent for
                        // continuation lines. The first piece of the name takes the placeholder's
                        // place. Later pieces each go on their own line, indented, padded to
                        // maxLineLen − 2, and wrapped in whichever size code the template line
                        // uses.
                        for (itemTemp in splitItemStr) {
                            if (itemTemp.contains("#{\u5546\u54c1\u540d\u79f0}")) {
                                val itemStrBuffer = StringBuilder()

                                val index2PName = itemTemp.indexOf("#{\u5546\u54c1\u540d\u79f0}")
                                var prefixStr = itemTemp.substring(0, index2PName)
                                if (prefixStr.contains(printer.DHDW_STR)) {
                                    prefixStr = prefixStr.replace(printer.DHDW_STR, "")
                                }
                                if (prefixStr.contains(printer.DH_STR)) {
                                    prefixStr = prefixStr.replace(printer.DH_STR, "")
                                }
                                if (prefixStr.contains(printer.CLR_HW_STR)) {
                                    prefixStr = prefixStr.replace(printer.CLR_HW_STR, "")
                                }

                                val prefixStrLen = StringUtil.calcPrintLength(prefixStr, false, printer)
                                for (index in 0 until prefixStrLen) {
                                    itemStrBuffer.append(' ')
                                }
                                // Piece width is the name width plus its spaces, capped at
                                // maxProductNameLenth. When the template has exactly one counted
                                // placeholder, it is twice the name width instead, with no cap.
                                // Example: 14 and 4 with a cap of 17 give 17; a single counted
                                // placeholder gives 28.
                                var iEndLine = productNameLenth + productNameSpaceLength
                                if (numberOfItem == 1) {
                                    iEndLine = productNameLenth * 2
                                } else if (iEndLine > maxProductNameLenth) {
                                    iEndLine = maxProductNameLenth
                                }
                                val splitedProductName = printUtil.cutString(productName, iEndLine)
                                var j = 0
                                val lens = splitedProductName.size
                                while (j < lens) {
                                    if (j == 0) {
                                        val productName = splitedProductName[0]
                                        var productNameGe = ""
                                        val strLenth =
                                            StringUtil.getPrintLength(productName, printer)
                                        // A first piece narrower than the piece width gets one
                                        // trailing space, so it does not run into the column after
                                        // it once padded.
                                        if (strLenth < iEndLine) {
                                            productNameGe = productName + " "
                                        } else {
                                            productNameGe = productName
                                        }

                                        var productNameStr = ""
                                        if (productNameSpaceLength > 0) {
                                            val productNameBuf = StringBuilder()
                                            productNameBuf.append("#{\u5546\u54c1\u540d\u79f0}")
                                            for (size in 0 until productNameSpaceLength) {
                                                productNameBuf.append(' ')
                                            }
                                            Logger.logWithTag("tmz", "====$productNameBuf====")
                                            productNameStr = productNameBuf.toString()
                                            itemStr = itemTemp.replace(
                                                productNameStr,
                                                StringUtil.flushLeft(iEndLine, productNameGe, printer)
                                            )
                                            itemStrBuffs.append(itemStr)
                                                .append(printer.LF)

                                        } else {
                                            productNameStr = "#{\u5546\u54c1\u540d\u79f0}"
                                            itemStr = itemTemp.replace(
                                                productNameStr,
                                                StringUtil.flushLeft(iEndLine, productNameGe, printer)
                                            )
                                            itemStrBuffs.append(itemStr)
                                                .append(printer.LF)
                                        }
                                        // itemStr is cleared after the first piece, because the
                                        // whole line has already gone into itemStrBuffs and the
                                        // append after the loop must add nothing more.
                                        itemStr = ""
                                    } else {
                                        if (StringUtil.isNotEmpty(printer.DHDW_STR) && itemTemp.contains(printer.DHDW_STR)) {
                                            val productStr =
                                                printer.DHDW_STR + splitedProductName[j] + printer.CLR_HW_STR
                                            itemStrBuffs.append(itemStrBuffer.toString())
                                                .append(
                                                    StringUtil.flushLeft(
                                                        maxLineLen - 2, productStr, printer
                                                    )
                                                )
                                                .append(printer.LF)
                                        } else if (StringUtil.isNotEmpty(printer.DH_STR) && itemTemp.contains(printer.DH_STR)) {
                                            val productStr =
                                                printer.DH_STR + splitedProductName[j] + printer.CLR_HW_STR
                                            itemStrBuffs.append(itemStrBuffer.toString())
                                                .append(
                                                    StringUtil.flushLeft(
                                                        maxLineLen - 2, productStr, printer
                                                    )
                                                )
                                                .append(printer.LF)
                                        } else {
                                            itemStrBuffs.append(itemStrBuffer.toString())
                                                .append(
                                                    StringUtil.flushLeft(
                                                        maxLineLen - 2, splitedProductName[j], printer
                                                    )
                                                )
                                                .append(printer.LF)
                                        }

                                    }

                                    ++j
                                }
                            } else {
                                // Template lines without the name are copied as they are, each
                                // followed by the printer line feed.
                                itemStrBuffs.append(itemTemp)
                                    .append(printer.LF)
                            }
                        }
                    }

                }
            }

            // Appends the filled line for the two non-wrapping paths. For a wrapped name, itemStr
            // is empty here.
            itemStrBuffs.append(itemStr)
        }

    }

    fun replacePrepaidCards(printStr: String): String {
        // Fills the prepaid-card fields. With a block that starts with the #item-prefixed prepaid
        // tag, the block up to and including the next #item marker is repeated once per card
        // record. Each copy gets the card number, balance and amount, and its markers are removed.
        // No records leave the block removed. Without the block, the balance placeholder gets the
        // first positive balance among the records, zero when none is positive, or null_str when
        // there are no records.
        var replaceStr = printStr
        val firstTag = "#item-\u9884\u4ed8\u5361"
        val ary = ticket.prepaidCardCostList
        //判断模板是否包含#item-预付卡
        if (printStr.contains(firstTag)) {
            //查找#item-预付卡位置
            val index = printStr.indexOf(firstTag)
            //获取#item-预付卡后面的内容
            val nextStr = printStr.substring(index)
            //获取后面的#item位置
            var endIndex = nextStr.indexOf("#item", 1) + index
            //找到模板关键字后面的#item
            if (endIndex > index) {
                // Searching nextStr from offset 1 skips the opening tag, which itself begins with
                // #item. With no later marker, indexOf returns −1, endIndex becomes index − 1, and
                // the template is left unchanged. Otherwise adding 5 takes in the whole closing
                // marker.
                endIndex += 5
                //获取设置中的打印预付卡历史记录模板
                val itemPrepaidTemplateStr = printStr.substring(index, endIndex)
                Logger.log("rvk---->itemPrepaidTemplateStr=$itemPrepaidTemplateStr")
                var itemPrepaidStr = ""
                if (ListUtils.isNotEmpty(ary)) {
                    for (prepaidCardCost in ary) {
                        // The opening tag is removed with its newline first and then bare, so a
                        // copy never starts with an empty line.
                        var tempStr = itemPrepaidTemplateStr.replace("#item-\u9884\u4ed8\u5361\n", "")
                            .replace(firstTag, "")
                        tempStr = tempStr.replace(
                            "#{\u9884\u4ed8\u5361\u5361\u53f7}",
                            prepaidCardCost.cardNumber
                        )
                        tempStr = tempStr.replace(
                            "#{\u9884\u4ed8\u5361\u4f59\u989d}",
                            NumberUtils.dcm2String(prepaidCardCost.balance)
                        )
                        tempStr = tempStr.replace(
                            "#{\u9884\u4ed8\u5361\u6d88\u8d39}",
                            NumberUtils.dcm2String(prepaidCardCost.amount)
                        )
                        tempStr = tempStr.replace("#item\n", "").replace("#item", "")

                        itemPrepaidStr += tempStr
                    }
                }
                //替换设置中的打印预付卡历史记录模板
                replaceStr = printStr.replace(itemPrepaidTemplateStr, itemPrepaidStr)
            }
        } else {
            if (ListUtils.isNotEmpty(ary)) {
                var prepaidCardAmount = BigDecimal.ZERO
                for (history in ary) {
                    // Stops at the first record whose balance is above zero, and that balance is
                    // printed. Records at zero or below are skipped.
                    if (BigDecimal.ZERO.compareTo(history.balance) < 0) {
                        //有剩余的余额的时候则打印剩下余额
                        prepaidCardAmount = history.balance
                        break
                    }
                }
                return printStr.replace("#{\u9884\u4ed8\u5361\u4f59\u989d}", NumberUtils.dcm2String(prepaidCardAmount))
            }
            replaceStr =
                printStr.replace("#{\u9884\u4ed8\u5361\u4f59\u989d}", getResourceString(R.string.null_str))
        }

        return replaceStr

    }

    companion object
}
