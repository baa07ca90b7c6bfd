/*
 * Builds an on-screen preview of a thermal print template for a wholesale sale or purchase slip,
 * filled with fixed sample data. The paper setting and template arrive as Intent extras and are
 * unpacked into fields in onCreate. A hidden-width text line is set to a string whose length
 * depends on the paper style; once the window has focus, its measured width sets the preview paper
 * width. Header lines, a product table and footer lines are then appended to the same container.
 * Which lines and columns appear, their order and their column weights come from the template item
 * lists and each item's flag.
 */
package cn.valririo.www.android_phone_pos.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import app.log.Logger
import app.util.NumberUtils as MoneyFormatter
import cn.valririo.www.vo.WholesalePrintPaperSetting
import cn.valririo.www.vo.WholesalePrintTemplate
import cn.valririo.www.vo.WholesalePrintTemplateItem
import cn.valririo.www.vo.WholesaleProductOrderItem
import java.math.BigDecimal

/**
 * Fields filled in onCreate are read later by the focus callbacks, so the layout and the template
 * must be loaded before any view building runs.
 */
class WholesaleThermalTemplatePreviewActivity : BaseActivity() {
    /**
     * Only paperStyle is read from this setting, to choose the measuring string.
     */
    private lateinit var paperSetting: WholesalePrintPaperSetting
    private lateinit var templateSetting: WholesalePrintTemplate
    /**
     * Each list holds template items whose item key selects what to draw and whose flag of 1 makes
     * the item visible. The body items also supply a column width.
     */
    private lateinit var headerSettingList: ArrayList<WholesalePrintTemplateItem>
    private lateinit var footSettingList: ArrayList<WholesalePrintTemplateItem>
    private lateinit var bodySettingList: ArrayList<WholesalePrintTemplateItem>
    /**
     * Pixel width of the measuring TextView. It stays 0 until the window first gains focus after
     * layout.
     */
    private var contentWidth: Int = 0
    /**
     * Defaults to sale. loadTemplateSettings overwrites it from the template type before any
     * branch reads it.
     */
    private var isSaleTemplate: Boolean = true
    /**
     * Order matters here. loadTemplateSettings must run before applyPaperStyleWidth and the title
     * check, because both read lateinit fields or flags it sets, and a lateinit read before
     * assignment throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wholesale_activity_thermal_template_preview)

        val tv: TextView = findCachedView(R.id.titleTv) as TextView
        tv.text = getString(R.string.wholeSale_template_preview)
        val right: ImageView = findCachedView(R.id.rightIv) as ImageView
        right.visibility = View.GONE
        loadTemplateSettings()
        applyPaperStyleWidth()
        // The sample title shown at the top follows the template type: sale slip when true,
        // purchase slip otherwise.
        if (isSaleTemplate) {
            (findCachedView(R.id.template_title_tv) as TextView).text = "示例批发店销售单"
        } else {
            (findCachedView(R.id.template_title_tv) as TextView).text = "示例批发店采购单"
        }
    }

    /**
     * All three builders append to template_ll, so this call order fixes the layout: header lines,
     * then the product table, then footer lines.
     */
    override fun onFirstFocus(): Boolean {
        addHeaderItems()
        addProductRows()
        addFooterItems()
        return super.onFirstFocus()
    }

    /**
     * Pulls both settings out of the launching Intent under the keys "paperSetting" and
     * "templateSetting". The three item lists are taken straight from the template.
     */
    private fun loadTemplateSettings() {
        paperSetting = intent.getParcelableExtra("paperSetting")
        templateSetting = intent.getParcelableExtra("templateSetting")
        // template type 0 is the sales template, anything else is purchase
        isSaleTemplate = templateSetting.templateType == 0
        // Header, body and footer lists drive addHeaderItems, createRowView and addFooterItems
        // respectively.
        headerSettingList = templateSetting.headerList
        bodySettingList = templateSetting.bodyList
        footSettingList = templateSetting.footerList
    }

    /**
     * Sets the measuring text by paper style. Longer paper gets a longer string, so the rendered
     * TextView width scales with the paper.
     */
    private fun applyPaperStyleWidth() {
        // The string repeats one four-character group 4, 6 or 8 times for "58", "80" and "110"
        // (16, 24 and 32 characters). Any other style leaves the text from the layout unchanged.
        when (paperSetting.paperStyle) {
            "58" -> (findCachedView(R.id.test_width_tv) as TextView).text = "掌上批发掌上批发掌上批发掌上批发"
            "80" -> (findCachedView(R.id.test_width_tv) as TextView).text = "掌上批发掌上批发掌上批发掌上批发掌上批发掌上批发"

            "110" -> (findCachedView(R.id.test_width_tv) as TextView).text = "掌上批发掌上批发掌上批发掌上批发掌上批发掌上批发掌上批发掌上批发"

        }
    }

    /**
     * Runs on every focus change, but only a gain of focus resizes the paper. Reading the width
     * here, rather than in onCreate, lets the TextView be measured first.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        if (hasFocus) {
            contentWidth = (findCachedView(R.id.test_width_tv) as TextView).width
            // Paper width is the measured text width plus one dp_10 margin on each side. For
            // example, with contentWidth 300 px and dp_10 of 20 px, paperWidth is 300 + 20 * 2 =
            // 340 px.
            val paperWidth = contentWidth + AndroidUtil.getDimen(R.dimen.dp_10) * 2
            Logger.log("chl", "==contentWidth===" + contentWidth)
            Logger.log("chl", "==paperWidth===" + paperWidth)
            (findCachedView(R.id.template_ll) as LinearLayout).layoutParams.width = paperWidth
        }
    }


    /**
     * 添加基础信息项
     */
    private fun addHeaderItems() {
        // In the sale branch, each header item becomes one inflated line. Items keep the list
        // order, and only sale keys are matched.
        if (isSaleTemplate) {
            for (item in headerSettingList) {
                // Inflating with a null parent means the item layout's root layout attributes are
                // not applied. addView then gives the line the container's default params.
                val itemView = LayoutInflater.from(this).inflate(R.layout.layout_wholesale_thermal_template_item, null)
                // The line is inflated and filled for every item, but only flag 1 items are
                // attached to the preview. Hidden items are built and dropped.
                if (item.flag == 1) {
                    (findCachedView(R.id.template_ll) as LinearLayout).addView(itemView)
                }
                // A key not listed here adds the line, if flagged, with whatever text the item
                // layout already has.
                when (item.item) {
                    //打印时间
                    "printTime" -> {
                        itemView.findViewById<TextView>(R.id.item_tv).text = "打印时间：2019-01-02 16:38:33"
                    }
                    //客户电话
                    "customerTel" -> {
                        itemView.findViewById<TextView>(R.id.item_tv).text = "客户电话：13800000000"

                    }
                    //订单号
                    "orderNo" -> {
                        itemView.findViewById<TextView>(R.id.item_tv).text = "订单号：202002204123222104"

                    }
                    //下单时间
                    "orderTime" -> {
                        itemView.findViewById<TextView>(R.id.item_tv).text = "下单时间：2019-01-02 16:38:33"
                    }
                    //客户地址
                    "customerAddress" -> {
                        itemView.findViewById<TextView>(R.id.item_tv).text = "客户地址：示例市示例区示例路1号"
                    }
                    //自定义信息
                    "customRemark" -> {
                        // A custom remark shows its attribute text verbatim. When the attribute is
                        // empty, only the TextView is hidden, so an attached line stays in the
                        // container with nothing visible.
                        if (!TextUtils.isEmpty(item.attribute)) {
                            itemView.findViewById<TextView>(R.id.item_tv).text = item.attribute
                        } else {
                            itemView.findViewById<TextView>(R.id.item_tv).visibility = View.GONE
                        }
                    }
                    //客户名称
                    "customerName" -> {
                        itemView.findViewById<TextView>(R.id.item_tv).text = "客户名称：老李"
                    }
                    //客户备注
                    "customerRemark" -> {
                        itemView.findViewById<TextView>(R.id.item_tv).text = "客户备注：车号02575，总是停在广场附近"
                    }
                }
            }
        } else {
            // The purchase branch uses the same flag rule, but matches purchase keys only. Sale
            // keys in a purchase template fall through unmatched.
            for (item in headerSettingList) {
                val itemView = LayoutInflater.from(this).inflate(R.layout.layout_wholesale_thermal_template_item, null)
                if (item.flag == 1) {
                    (findCachedView(R.id.template_ll) as LinearLayout).addView(itemView)
                }
                when (item.item) {
                    //打印时间
                    "purchasePrintTime" -> {
                        itemView.findViewById<TextView>(R.id.item_tv).text = "打印时间：2019-01-02 16:38:33"
                    }
                    //订单号
                    "purchaseOrderNo" -> {
                        itemView.findViewById<TextView>(R.id.item_tv).text = "订单号：20010116411707232104"

                    }
                    //制单人
                    "originator" -> {
                        itemView.findViewById<TextView>(R.id.item_tv).text = "制单人：小李"
                    }
                    //制单时间
                    "purchaseTime" -> {
                        itemView.findViewById<TextView>(R.id.item_tv).text = "制单时间：2019-01-02 16:38:33"
                    }
                    //入库仓
                    "storageWareHouse" -> {
                        itemView.findViewById<TextView>(R.id.item_tv).text = "入库仓：四号大仓"
                    }
                    //供应商
                    "supplierName" -> {
                        itemView.findViewById<TextView>(R.id.item_tv).text = "供应商：示例总代理"
                    }
                    //供应商地址
                    "supplierAddress" -> {
                        itemView.findViewById<TextView>(R.id.item_tv).text = "供应商地址：示例市示例区示例路1号"

                    }
                    //供应商电话
                    "supplierTel" -> {
                        itemView.findViewById<TextView>(R.id.item_tv).text = "供应商电话：13800000000"
                    }
                }
            }
        }
    }

    /**
     * 商品项布局
     */
    private fun addProductRows() {
        // Passing the literal "行号" as the row label makes createRowView treat this row as the
        // column title row. The empty order item is never read for its values.
        val headerView = createRowView("行号", false, WholesaleProductOrderItem())
        (findCachedView(R.id.template_ll) as LinearLayout).addView(headerView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // Sums over the 20 identical sample rows. Each row has quantity 100 and amount 900, so
        // totalQuantity ends at 2000 and totalAmount at 18000.
        var totalQuantity = BigDecimal.ZERO
        var totalAmount = BigDecimal.ZERO
        // Twenty sample rows, labelled 1 to 20, each built from a fresh sample item.
        for (i in 1..20) {
            val orderItem = createSampleOrderItem()
            val orderItemView = createRowView(i.toString(), false, orderItem)
            (findCachedView(R.id.template_ll) as LinearLayout).addView(orderItemView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            totalQuantity = orderItem.productQuantity.add(totalQuantity)
            totalAmount = orderItem.productTotalAmount.add(totalAmount);
        }
        // Wraps the two sums in an order item, shaped like a row's data.
        val totalOrderItem = WholesaleProductOrderItem()
        totalOrderItem.productQuantity = totalQuantity
        totalOrderItem.productTotalAmount = totalAmount

    }

    /**
     * 创建商品列表的每行item
     */
    private fun createRowView(row: String, isTotal: Boolean, orderItem: WholesaleProductOrderItem): View {
        // Builds one horizontal table row. Each flagged body item adds one cell, in list order,
        // weighted by that item's width. The title row shows column names, a data row shows the
        // order item's values, and a total row leaves text columns blank.
        val rowLayout = LinearLayout(this)
        rowLayout.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // Title-row detection relies on the row label equal to "行号". Any other label, including
        // numbers, is a data row.
        val firstLine = "行号" == row
        for (item in bodySettingList) {
            val itemView = LayoutInflater.from(this).inflate(R.layout.layout_wholesale_thermal_template_row_item, null)

            // Unflagged body items add no cell, so hidden columns take no space in any row.
            if (item.flag == 1) {
                when (item.item) {
                    //行号
                    "rowNum", "purchaseRowNum" -> {
                        // The row label is shown as-is on both the title row and data rows.
                        itemView.findViewById<TextView>(R.id.item_tv).text = row
                        itemView.layoutParams = createWeightParams(item.width.toFloat())

                    }
                    //商品名
                    "productName", "purchaseProductName" -> {
                        // On a total row the name cell keeps its layout default text, but still
                        // receives its weight so columns stay aligned with the rows above.
                        if (!isTotal) {
                            itemView.findViewById<TextView>(R.id.item_tv).text = if (firstLine) "商品名" else orderItem.productName
                        }
                        itemView.layoutParams = createWeightParams(item.width.toFloat())
                    }
                    //货号
                    "purchaseGoodsNo", "goodsNo" -> {
                        if (!isTotal) {
                            itemView.findViewById<TextView>(R.id.item_tv).text = if (firstLine) "货号" else orderItem.goodsNo
                        }
                        itemView.layoutParams = createWeightParams(item.width.toFloat())

                    }
                    //品牌
                    "brand" -> {
                        // Brand always shows the fixed column name, on data rows as well as on the
                        // title row, because no order item field is read for it.
                        if (!isTotal) {
                            itemView.findViewById<TextView>(R.id.item_tv).text = "品牌"
                        }
                        itemView.layoutParams = createWeightParams(item.width.toFloat())

                    }
                    //规格
                    "purchaseSpecification", "specification" -> {
                        if (!isTotal) {
                            itemView.findViewById<TextView>(R.id.item_tv).text = if (firstLine) "规格" else orderItem.specification
                        }
                        itemView.layoutParams = createWeightParams(item.width.toFloat())

                    }
                    //单位
                    "purchaseUnit", "unit" -> {
                        if (!isTotal) {
                            itemView.findViewById<TextView>(R.id.item_tv).text = if (firstLine) "单位" else orderItem.unit
                        }
                        itemView.layoutParams = createWeightParams(item.width.toFloat())

                    }
                    //单价
                    "price" -> {
                        if (!isTotal) {
                            itemView.findViewById<TextView>(R.id.item_tv).text = if (firstLine) "单价" else MoneyFormatter.format(orderItem.shopSellPrice)
                        }
                        itemView.layoutParams = createWeightParams(item.width.toFloat())

                    }
                    //零售价
                    "retailPrice" -> {
                        if (!isTotal) {
                            itemView.findViewById<TextView>(R.id.item_tv).text = if (firstLine) "零售价" else MoneyFormatter.format(orderItem.productSellPrice)
                        }
                        itemView.layoutParams = createWeightParams(item.width.toFloat())
                    }
                    //数量
                    "purchaseQuantity", "quantity" -> {
                        // Quantity and amount are filled even when isTotal is true, which is what
                        // lets a total row show the summed quantity and amount under their
                        // columns.
                        itemView.findViewById<TextView>(R.id.item_tv).text = if (firstLine) "数量" else MoneyFormatter.format(orderItem.productQuantity)
                        itemView.layoutParams = createWeightParams(item.width.toFloat())
                    }
                    //金额
                    "purchaseAmount", "amount" -> {
                        itemView.findViewById<TextView>(R.id.item_tv).text = if (firstLine) "金额" else MoneyFormatter.format(orderItem.productTotalAmount)
                        itemView.layoutParams = createWeightParams(item.width.toFloat())
                    }
                    //条码
                    "purchaseBarcode", "barcode" -> {
                        if (!isTotal) {
                            itemView.findViewById<TextView>(R.id.item_tv).text = if (firstLine) "条码" else orderItem.productBarcode
                        }
                        itemView.layoutParams = createWeightParams(item.width.toFloat())

                    }
                    //进价
                    "purchasePrice" -> {
                        if (!isTotal) {
                            itemView.findViewById<TextView>(R.id.item_tv).text = if (firstLine) "进价" else MoneyFormatter.format(orderItem.productBuyPrice)
                        }
                        itemView.layoutParams = createWeightParams(item.width.toFloat())
                    }
                    //备注
                    "remark" -> {
                        if (!isTotal) {
                            itemView.findViewById<TextView>(R.id.item_tv).text = if (firstLine) "备注" else orderItem.comment
                        }
                        itemView.layoutParams = createWeightParams(item.width.toFloat())

                    }
                    //换算关系
                    "conversionRelation","purchaseConversionRelation" -> {
                        if (!isTotal) {
                            // Like brand, the conversion column shows the same fixed text on every
                            // non-total row.
                            itemView.findViewById<TextView>(R.id.item_tv).text ="换算关系"
                        }
                        itemView.layoutParams = createWeightParams(item.width.toFloat())

                    }
                }
                // A flagged item with an unmatched key is still added. It gets no weighted params,
                // so it takes no share of the weighted width.
                rowLayout.addView(itemView)

            }
        }

        return rowLayout
    }

    /**
     * Width 0 with a weight makes a horizontal LinearLayout split the row in proportion to the
     * weights. For example, weights 1, 3, 1 and 1 on a 300 px row give cells of 50, 150, 50 and 50
     * px.
     */
    private fun createWeightParams(weight: Float): LinearLayout.LayoutParams {
        Logger.logValue("weight ===", weight)
        return LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, weight)
    }

    /**
     * 尾部信息项
     */
    private fun addFooterItems() {
        // The sale footer follows the same rule as the header: one inflated line per item,
        // attached only when flag is 1, with text chosen by key.
        if (isSaleTemplate) {
            for (item in footSettingList) {
                val itemView = LayoutInflater.from(this).inflate(R.layout.layout_wholesale_thermal_template_item, null)
                if (item.flag == 1) {
                    (findCachedView(R.id.template_ll) as LinearLayout).addView(itemView)
                }
                when (item.item) {
                    //开单员
                    "orderStaff" -> {
                        itemView.findViewById<TextView>(R.id.item_tv).text = "开单员：小李"
                    }

                    //合计
                    "originalAmount" -> {
                        // The sample amounts are fixed text and are not derived from the table
                        // rows above.
                        itemView.findViewById<TextView>(R.id.item_tv).text = "合计：1000"
                    }

                    //应收金额
                    "totalAmount" -> {
                        itemView.findViewById<TextView>(R.id.item_tv).text = "应收金额：900"

                    }
                    //合计金额大写
                    "originalAmountCapital" -> {
                        itemView.findViewById<TextView>(R.id.item_tv).text = "合计金额：壹仟"
                    }
                    //优惠金额
                    "discountAmount" -> {
                        itemView.findViewById<TextView>(R.id.item_tv).text = "优惠金额：100"

                    }
                    //实收金额
                    "receivedAmount" -> {
                        itemView.findViewById<TextView>(R.id.item_tv).text = "实收金额：500"
                    }

                    //订单备注
                    "orderRemark" -> {
                        itemView.findViewById<TextView>(R.id.item_tv).text = "订单备注：XXXXX"

                    }
                    //欠款
                    "debtAmount" -> {
                        itemView.findViewById<TextView>(R.id.item_tv).text = "总欠款：10200"

                    }
                    //客户签名
                    "customerSignature" -> {
                        itemView.findViewById<TextView>(R.id.item_tv).text = "客户签名：___________________________"
                    }
                    //自定义备注项
                    "customRemark1", "customRemark2" -> {
                        // Both custom remark slots show their attribute when non-empty, otherwise
                        // hide the TextView while an attached line stays in place.
                        if (!TextUtils.isEmpty(item.attribute)) {
                            itemView.findViewById<TextView>(R.id.item_tv).text = item.attribute
                        } else {
                            itemView.findViewById<TextView>(R.id.item_tv).visibility = View.GONE
                        }
                    }
                }
            }
        } else {
            // The purchase footer matches only purchase keys. Unmatched keys keep the item
            // layout's default text.
            for (item in footSettingList) {
                val itemView = LayoutInflater.from(this).inflate(R.layout.layout_wholesale_thermal_template_item, null)
                if (item.flag == 1) {
                    (findCachedView(R.id.template_ll) as LinearLayout).addView(itemView)
                }
                when (item.item) {
                    //经办人
                    "agentSignature" -> {
                        itemView.findViewById<TextView>(R.id.item_tv).text = "经办人签名：____________"
                    }

                    //合计
                    "purchaseOriginalAmount" -> {
                        itemView.findViewById<TextView>(R.id.item_tv).text = "合计：1000"
                    }

                    //应付金额
                    "payableAmount" -> {
                        itemView.findViewById<TextView>(R.id.item_tv).text = "应付金额：1000"

                    }
                    //应付金额大写
                    "payableAmountCapital" -> {
                        itemView.findViewById<TextView>(R.id.item_tv).text = "应付金额大写：壹仟"
                    }
                    //实付金额
                    "realPayAmount" -> {
                        itemView.findViewById<TextView>(R.id.item_tv).text = "实付金额：500"

                    }
                    //总欠款
                    "totalDebtAmount" -> {
                        itemView.findViewById<TextView>(R.id.item_tv).text = "总欠款：10500"

                    }
                    //本单欠款
                    "purchaseDebtAmount" -> {
                        itemView.findViewById<TextView>(R.id.item_tv).text = "本单欠款：500"
                    }

                    //订单备注
                    "purchaseOrderRemark" -> {
                        itemView.findViewById<TextView>(R.id.item_tv).text = "订单备注：==================="

                    }
                }
            }
        }
    }

    /**
     * One sample product row. The unit price 9 times the quantity 100 gives the stored total
     * amount of 900.
     */
    private fun createSampleOrderItem(): WholesaleProductOrderItem {
        val item = WholesaleProductOrderItem()
        item.productBarcode = "167899"
        item.productName = "棒棒糖"
        item.goodsNo = "XS22"
        item.specification = "大"
        item.shopSellPrice = BigDecimal(9)
        item.unit = "打"
        item.productQuantity = BigDecimal(100)
        item.productTotalAmount = BigDecimal(900)
        item.productBuyPrice = BigDecimal(5)
        item.comment = "无"
        return item
    }

    /**
     * Lazily created map from view id to the view found in this activity's content. Entries are
     * never removed.
     */
    private var viewCache: HashMap<Int, View?>? = null
    fun findCachedView(resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A cached null is treated as a miss, so an id that finds nothing is looked up again on
        // each call. A view that is found is returned from the map on later calls.
        var res: View? = viewCache!![resId]
        if (res == null) {
            res = findViewById<View>(resId)
            viewCache!![resId] = res
        }

        return res
    }
}
