/*
 * Shows a scrollable preview of a wholesale print template, either sale or purchase, filled with
 * 39 identical sample product rows. onCreate reads the paper setting and the template from the
 * launching Intent into the lateinit fields. onFirstFocus then calls populateTemplate, which posts
 * its work to the scroll view and appends the parts of the preview into one vertical container:
 * header, column-title row, sample rows, optional per-page totals, footer and page numbers. The
 * header, footer and row builders each inflate a fresh view, then show or hide its parts by the
 * item flags of the matching template list. When any page option is on, page breaks are simulated
 * by adding up measured view heights against a fixed height for each paper style.
 */
package cn.valririo.www.android_phone_pos.activity

import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Space
import android.widget.TextView
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.http.ApiUrls
import app.log.Logger
import cn.valririo.www.util.ImagePathUtil
import app.util.NumberUtils as MoneyFormatter
import cn.valririo.www.vo.WholesalePrintPaperPage
import cn.valririo.www.vo.WholesalePrintPaperSetting
import cn.valririo.www.vo.WholesalePrintTemplate
import cn.valririo.www.vo.WholesalePrintTemplateItem
import cn.valririo.www.vo.WholesaleProductOrderItem
import com.android.volley.toolbox.NetworkImageView
import java.math.BigDecimal
import java.util.HashMap

/**
 * 批发打印模板预览
 */
class WholesalePreviewTemplateActivity : BaseActivity() {

    /**
     * Paper settings from the Intent; only its page part is read, through pageSetting.
     */
    private lateinit var paperSetting: WholesalePrintPaperSetting
    /**
     * Page options; each flag counts as on only when it equals 1, and together they set paginated
     * and decide what every simulated page carries.
     */
    private lateinit var pageSetting: WholesalePrintPaperPage
    /**
     * Template from the Intent; supplies templateType, paperStyle and the three item lists below.
     */
    private lateinit var templateSetting: WholesalePrintTemplate
    /**
     * True when any of pageCalc, pageNum, showHeader or showFooter is 1; it picks the paged path
     * in populateTemplate.
     */
    private var paginated = false
    /**
     * Header items; each item names a header view, and its flag decides whether that view is
     * visible.
     */
    private lateinit var headerSettingList: ArrayList<WholesalePrintTemplateItem>
    /**
     * Table columns in display order; only items with flag 1 become cells in buildTableRow.
     */
    private lateinit var bodySettingList: ArrayList<WholesalePrintTemplateItem>
    /**
     * Footer items, matched by name against the footer views in buildFootView.
     */
    private lateinit var footSettingList: ArrayList<WholesalePrintTemplateItem>
    /**
     * Created lazily by findViewCached; maps a view id to the view found for it.
     */
    private var viewCache: HashMap<Int, View>? = null
    /**
     * True when templateType is 0; selects the sale layouts and ids, otherwise the purchase ones.
     */
    private var saleTemplate = true

    /**
     * The settings are loaded before anything else, because populateTemplate, reached later
     * through onFirstFocus, reads the lateinit fields set there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_wholesale_preview_template)

        loadSettings()

        // Title bar views are looked up through findViewCached, and the right icon is hidden.
        val titleTv = findViewCached(R.id.titleTv) as TextView
        titleTv.text = getString(R.string.wholeSale_template_preview)

        (findViewCached(R.id.rightIv) as ImageView).visibility = View.GONE
    }

    /**
     * Both extras must be present: a missing one gives null, and the cast to a non-null type then
     * throws.
     */
    private fun loadSettings() {
        paperSetting = intent.getParcelableExtra<Parcelable>("paperSetting") as WholesalePrintPaperSetting
        templateSetting = intent.getParcelableExtra<Parcelable>("templateSetting") as WholesalePrintTemplate
        // Any templateType other than 0, including unknown values, falls through to the purchase
        // layouts.
        saleTemplate = templateSetting.templateType == 0

        // All four page options used below come from this one object.
        pageSetting = paperSetting.page
        // Example: pageCalc 0, pageNum 1, showHeader 0, showFooter 0 gives true; the result is
        // false only when none of the four equals 1.
        paginated = if (pageSetting.pageCalc == 1 || pageSetting.pageNum == 1 || pageSetting.showHeader == 1 || pageSetting.showFooter == 1) {
            true
        } else {
            false
        }
        // The lists are kept as given, and every header, footer or row built later reads them, so
        // all copies on all simulated pages follow the same settings.
        headerSettingList = templateSetting.headerList
        bodySettingList = templateSetting.bodyList
        footSettingList = templateSetting.footerList
    }

    /**
     * Calls populateTemplate before returning the base class result. template_ll is never cleared,
     * so each call appends another full preview.
     */
    override fun onFirstFocus(): Boolean {
        populateTemplate()

        return super.onFirstFocus()
    }

    /**
     * Builds one table row by walking bodySettingList in order and adding one cell for each item
     * whose flag is 1. index also works as a mode: the literal column-title label makes most cells
     * show their column title instead of item data. Any other text, such as a row number or the
     * totals label, is shown in the row-number cell. When total is true, only the row-number,
     * quantity and amount cells get text; the rest stay empty but keep their width, so the columns
     * line up with the rows above.
     */
    private fun buildTableRow(index: String, total: Boolean, item: WholesaleProductOrderItem): View {
        // Inflated with no parent, so the row's size comes from the params that populateTemplate
        // passes to addView.
        val rowView = LayoutInflater.from(this).inflate(R.layout.layout_wholesale_template_table_row, null)
        val rowItemLl = rowView.findViewById<LinearLayout>(R.id.row_ll)


        bodySettingList.forEach {
            var itemView = LayoutInflater.from(this).inflate(R.layout.layout_wholesale_template_table_row_item, null)
            // isIndex depends only on index, so it has the same value for every cell of one row.
            val isIndex = "行号" == index

            // Items with any flag other than 1 add no cell at all. Sale and purchase item names
            // share branches, so one row builder serves both template types.
            when (it.flag) {
                1 -> {
                    when (it.item) {
                        "rowNum", "purchaseRowNum" -> {
                            val itemTv = itemView.findViewById<TextView>(R.id.item_tv)
                            // The row-number cell shows index unchanged: the title label, a sample
                            // number such as 7, or the totals label.
                            itemTv.text = index
                            // Weight is the configured width, so widths 1, 3 and 1 split the row
                            // into 20%, 60% and 20%.
                            itemView.layoutParams = createWeightParams(it.width.toFloat())
                        }
                        "productName", "purchaseProductName" -> {
                            // A totals row leaves the name cell blank but still reserves its
                            // width.
                            if (!total) {
                                val itemTv = itemView.findViewById<TextView>(R.id.item_tv)
                                itemTv.text = if (isIndex) "商品名" else item.productName
                            }
                            itemView.layoutParams = createWeightParams(it.width.toFloat())
                        }
                        "barcode", "purchaseBarcode" -> {
                            if (!total) {
                                val itemTv = itemView.findViewById<TextView>(R.id.item_tv)
                                itemTv.text = if (isIndex) "条码" else item.productBarcode
                            }
                            itemView.layoutParams = createWeightParams(it.width.toFloat())
                        }
                        "specification", "purchaseSpecification" -> {
                            if (!total) {
                                val itemTv = itemView.findViewById<TextView>(R.id.item_tv)
                                itemTv.text = if (isIndex) "规格" else item.specification
                            }
                            itemView.layoutParams = createWeightParams(it.width.toFloat())
                        }
                        "goodsNo", "purchaseGoodsNo" -> {
                            if (!total) {
                                val itemTv = itemView.findViewById<TextView>(R.id.item_tv)
                                itemTv.text = if (isIndex) "货号" else item.goodsNo
                            }
                            itemView.layoutParams = createWeightParams(it.width.toFloat())
                        }
                        "quantity", "purchaseQuantity" -> {
                            val itemTv = itemView.findViewById<TextView>(R.id.item_tv)
                            // Quantity is filled in title, data and totals rows alike; in a totals
                            // row it holds the page sum, e.g. 19 sample rows of 100 give 1900.
                            itemTv.text = if (isIndex) "数量" else MoneyFormatter.format(item.productQuantity)
                            itemView.layoutParams = createWeightParams(it.width.toFloat())
                        }
                        "unit", "purchaseUnit" -> {
                            if (!total) {
                                val itemTv = itemView.findViewById<TextView>(R.id.item_tv)
                                itemTv.text = if (isIndex) "单位" else item.unit
                            }
                            itemView.layoutParams = createWeightParams(it.width.toFloat())
                        }
                        "price" -> {
                            if (!total) {
                                val itemTv = itemView.findViewById<TextView>(R.id.item_tv)
                                itemTv.text = if (isIndex) "单价" else MoneyFormatter.format(item.shopSellPrice)
                            }
                            itemView.layoutParams = createWeightParams(it.width.toFloat())
                        }
                        "amount", "purchaseAmount" -> {
                            val itemTv = itemView.findViewById<TextView>(R.id.item_tv)
                            // Amount is also filled in totals rows; 19 sample rows of 900 give
                            // 17100.
                            itemTv.text = if (isIndex) "金额" else MoneyFormatter.format(item.productTotalAmount)
                            itemView.layoutParams = createWeightParams(it.width.toFloat())
                        }
                        "conversionRelation", "purchaseConversionRelation" -> {
                            if (!total) {
                                val itemTv = itemView.findViewById<TextView>(R.id.item_tv)
                                // This cell shows the same fixed label in title and data rows
                                // alike, and so does the brand cell below.
                                itemTv.text = "换算关系"
                            }
                            itemView.layoutParams = createWeightParams(it.width.toFloat())
                        }
                        "purchasePrice" -> {
                            if (!total) {
                                val itemTv = itemView.findViewById<TextView>(R.id.item_tv)
                                // Buy price; createSampleItem sets it to 5 for every sample row.
                                itemTv.text = if (isIndex) "进价" else MoneyFormatter.format(item.productBuyPrice)
                            }
                            itemView.layoutParams = createWeightParams(it.width.toFloat())
                        }
                        "retailPrice" -> {
                            if (!total) {
                                val itemTv = itemView.findViewById<TextView>(R.id.item_tv)
                                itemTv.text = if (isIndex) "零售价" else MoneyFormatter.format(item.productSellPrice)
                            }
                            itemView.layoutParams = createWeightParams(it.width.toFloat())
                        }
                        "brand" -> {
                            if (!total) {
                                val itemTv = itemView.findViewById<TextView>(R.id.item_tv)
                                itemTv.text = "品牌"
                            }
                            itemView.layoutParams = createWeightParams(it.width.toFloat())
                        }
                        "remark" -> {
                            if (!total) {
                                val itemTv = itemView.findViewById<TextView>(R.id.item_tv)
                                // Sample rows show the comment that createSampleItem sets.
                                itemTv.text = if (isIndex) "备注" else item.comment
                            }
                            itemView.layoutParams = createWeightParams(it.width.toFloat())
                        }
                        else -> {
                            // other items are added without weight params
                        }
                    }

                    // Cells are appended left to right in list order, so reordering
                    // bodySettingList reorders the columns.
                    rowItemLl.addView(itemView)
                }
            }
        }

        return rowView
    }

    /**
     * A width of 0 with a weight lets the parent LinearLayout share its width among the cells in
     * proportion to their weights; the height fills the row.
     */
    private fun createWeightParams(weight: Float): LinearLayout.LayoutParams {
        Logger.log("weight ===", weight)
        return LinearLayout.LayoutParams(0,
            ViewGroup.LayoutParams.MATCH_PARENT, weight)
    }
    /**
     * 构建头
     */
    private fun getHeaderView(): View {
        // A fresh header is inflated on every call, so each simulated page gets its own view
        // instead of sharing one.
        val headerView = if (saleTemplate) {
            LayoutInflater.from(this).inflate(R.layout.layout_wholesale_sale_template_header, null)
        } else {
            LayoutInflater.from(this).inflate(R.layout.layout_wholesale_purchase_template_header, null)
        }
        // Only the views for the active template type are assigned below. The when branches touch
        // only those views, and reading an unassigned lateinit local would throw.
        lateinit var orderNoTv: TextView
        lateinit var orderTimeTv: TextView
        lateinit var printTimeTv: TextView
        lateinit var customerNameTv: TextView
        lateinit var customerTelTv: TextView
        lateinit var customRemarkTv: TextView
        lateinit var customerAddressTv: TextView
        lateinit var customerRemarkTv: TextView
        lateinit var supplierNameTv: TextView
        lateinit var supplierTelTv: TextView
        lateinit var purchaseOrderNoTv: TextView
        lateinit var purchaseOrderTimeTv: TextView
        lateinit var storageWarehouseTv: TextView
        lateinit var originatorTv: TextView
        lateinit var purchasePrintTimeTv: TextView
        if (saleTemplate) {
            orderNoTv = headerView.findViewById(R.id.sale_order_no_tv)
            orderTimeTv = headerView.findViewById(R.id.sale_order_time_tv)
            printTimeTv = headerView.findViewById(R.id.sale_print_time_tv)
            customerNameTv = headerView.findViewById(R.id.sale_customer_name_tv)
            customerTelTv = headerView.findViewById(R.id.sale_customer_tel_tv)
            customerAddressTv = headerView.findViewById(R.id.sale_customer_address_tv)
            customRemarkTv = headerView.findViewById(R.id.sale_custom_remark_tv)
            customerRemarkTv = headerView.findViewById(R.id.sale_customer_remark_tv)
        } else {
            supplierNameTv = headerView.findViewById(R.id.purchase_supplier_name_tv)
            supplierTelTv = headerView.findViewById(R.id.purchase_supplier_tel_tv)
            // In purchase mode customerAddressTv holds the supplier address view, and the
            // supplierAddress branch toggles it.
            customerAddressTv = headerView.findViewById(R.id.purchase_supplier_address_tv)
            purchaseOrderNoTv = headerView.findViewById(R.id.purchase_order_no_tv)
            purchaseOrderTimeTv = headerView.findViewById(R.id.purchase_order_time_tv)
            storageWarehouseTv = headerView.findViewById(R.id.purchase_storage_warehouse_tv)
            originatorTv = headerView.findViewById(R.id.purchase_originator_tv)
            purchasePrintTimeTv = headerView.findViewById(R.id.purchase_print_time_tv)
        }

        // Each matching item sets its view to VISIBLE for flag 1 and to GONE otherwise. Views with
        // no matching item keep the visibility set in the layout, and a name that appears twice
        // ends with the last one's setting.
        if (saleTemplate) {
            headerSettingList.forEach {
                when (it.item) {
                    "orderNo" -> {
                        if (it.flag == 1) {
                            orderNoTv.visibility = View.VISIBLE
                        } else {
                            orderNoTv.visibility = View.GONE
                        }
                    }
                    "orderTime" -> {
                        if (it.flag == 1) {
                            orderTimeTv.visibility = View.VISIBLE
                        } else {
                            orderTimeTv.visibility = View.GONE
                        }
                    }
                    "printTime" -> {
                        if (it.flag == 1) {
                            printTimeTv.visibility = View.VISIBLE
                        } else {
                            printTimeTv.visibility = View.GONE
                        }
                    }
                    "customerName" -> {
                        if (it.flag == 1) {
                            customerNameTv.visibility = View.VISIBLE
                        } else {
                            customerNameTv.visibility = View.GONE
                        }
                    }
                    "customerTel" -> {
                        if (it.flag == 1) {
                            customerTelTv.visibility = View.VISIBLE
                        } else {
                            customerTelTv.visibility = View.GONE
                        }
                    }
                    "customerAddress" -> {
                        if (it.flag == 1) {
                            customerAddressTv.visibility = View.VISIBLE
                        } else {
                            customerAddressTv.visibility = View.GONE
                        }
                    }
                    "customRemark" -> {
                        if (it.flag == 1) {
                            // customRemark is shown only when it is flagged and its attribute has
                            // text, which becomes the shown text. An empty attribute hides it even
                            // when flagged.
                            if (!TextUtils.isEmpty(it.attribute)) {
                                customRemarkTv.visibility = View.VISIBLE
                                customRemarkTv.text = it.attribute
                            } else {
                                customRemarkTv.visibility = View.GONE
                            }
                        } else {
                            customRemarkTv.visibility = View.GONE
                        }
                    }
                    "customerRemark" -> {
                        if (it.flag == 1) {
                            customerRemarkTv.visibility = View.VISIBLE
                        } else {
                            customerRemarkTv.visibility = View.GONE
                        }
                    }
                    else -> {
                        //ignore
                    }
                }
            }
        } else {
            // Purchase item names are matched separately; a sale item name in a purchase template
            // falls to else and changes nothing.
            headerSettingList.forEach {
                when (it.item) {
                    "purchaseOrderNo" -> {
                        if (it.flag == 1) {
                            purchaseOrderNoTv.visibility = View.VISIBLE
                        } else {
                            purchaseOrderNoTv.visibility = View.GONE
                        }
                    }
                    "purchaseTime" -> {
                        if (it.flag == 1) {
                            purchaseOrderTimeTv.visibility = View.VISIBLE
                        } else {
                            purchaseOrderTimeTv.visibility = View.GONE
                        }
                    }
                    "supplierName" -> {
                        if (it.flag == 1) {
                            supplierNameTv.visibility = View.VISIBLE
                        } else {
                            supplierNameTv.visibility = View.GONE
                        }
                    }
                    "supplierTel" -> {
                        if (it.flag == 1) {
                            supplierTelTv.visibility = View.VISIBLE
                        } else {
                            supplierTelTv.visibility = View.GONE
                        }
                    }
                    "supplierAddress" -> {
                        if (it.flag == 1) {
                            customerAddressTv.visibility = View.VISIBLE
                        } else {
                            customerAddressTv.visibility = View.GONE
                        }
                    }
                    "originator" -> {
                        if (it.flag == 1) {
                            originatorTv.visibility = View.VISIBLE
                        } else {
                            originatorTv.visibility = View.GONE
                        }
                    }
                    "purchasePrintTime" -> {
                        if (it.flag == 1) {
                            purchasePrintTimeTv.visibility = View.VISIBLE
                        } else {
                            purchasePrintTimeTv.visibility = View.GONE
                        }
                    }
                    "storageWareHouse" -> {
                        if (it.flag == 1) {
                            storageWarehouseTv.visibility = View.VISIBLE
                        } else {
                            storageWarehouseTv.visibility = View.GONE
                        }
                    }
                    else -> {
                        //ignore
                    }
                }
            }
        }

        // Measuring with spec 0, which is MeasureSpec.UNSPECIFIED, puts the header's natural
        // height into measuredHeight before the view is attached. populateTemplate reads that
        // value as the header height of a page.
        headerView.measure(0, 0)

        return headerView
    }

    private fun buildFootView(): View {
        // Builds the footer the same way getHeaderView builds the header: a fresh layout on each
        // call, views resolved for the active template type only, and each matching item's flag
        // setting its view to VISIBLE or GONE.
        val footView = if (saleTemplate) {
            LayoutInflater.from(this).inflate(R.layout.layout_wholesale_sale_template_foot, null)
        } else {
            LayoutInflater.from(this).inflate(R.layout.layout_wholesale_purchase_template_foot, null)
        }
        // As in getHeaderView, the locals of the other template type stay unassigned and are only
        // read under the same template type.
        lateinit var totalQuantityTv: TextView
        lateinit var totalAmountTv: TextView
        lateinit var discountAmountTv: TextView
        lateinit var amountCapitalTv: TextView
        lateinit var customerSignatureTv: TextView
        lateinit var receiveAmountTv: TextView
        lateinit var debtAmountTv: TextView
        lateinit var orderRemarkTv: TextView
        lateinit var orderStaffTv: TextView
        lateinit var originalAmountTv: TextView
        lateinit var storeCodeLl: LinearLayout
        lateinit var storeCodeIv: NetworkImageView
        lateinit var paymentCodeLl: LinearLayout
        lateinit var paymentCodeIv: NetworkImageView
        lateinit var merchantsWxCodeLl: LinearLayout
        lateinit var merchantsWxCodeIv: NetworkImageView
        lateinit var customRemark1Tv: TextView
        lateinit var customRemark2Tv: TextView
        lateinit var purchaseTotalQuantityTv: TextView
        lateinit var totalDebtAmountTv: TextView
        lateinit var realPayAmountTv: TextView
        lateinit var payableTv: TextView
        lateinit var agentSignatureTv: TextView
        lateinit var purchaseOriginalAmountTv: TextView
        lateinit var payableCapitalTv: TextView
        lateinit var purchaseDebtAmountTv: TextView
        lateinit var purchaseOrderRemarkTv: TextView

        if (saleTemplate) {
            totalQuantityTv = footView.findViewById(R.id.sale_total_quantity_tv)
            totalAmountTv = footView.findViewById(R.id.sale_total_amount_tv)
            discountAmountTv = footView.findViewById(R.id.sale_discount_amount_tv)
            amountCapitalTv = footView.findViewById(R.id.sale_original_amount_capital_tv)
            customerSignatureTv = footView.findViewById(R.id.sale_customer_signature_tv)
            receiveAmountTv = footView.findViewById(R.id.sale_receive_amount_tv)
            debtAmountTv = footView.findViewById(R.id.sale_debt_amount_tv)
            orderRemarkTv = footView.findViewById(R.id.sale_order_remark_tv)
            orderStaffTv = footView.findViewById(R.id.sale_order_staff_tv)
            originalAmountTv = footView.findViewById(R.id.sale_original_amount_tv)
            storeCodeLl = footView.findViewById(R.id.store_code_ll)
            storeCodeIv = footView.findViewById(R.id.store_code_iv)
            paymentCodeLl = footView.findViewById(R.id.payment_code_ll)
            paymentCodeIv = footView.findViewById(R.id.payment_code_iv)
            merchantsWxCodeLl = footView.findViewById(R.id.merchants_wx_code_ll)
            merchantsWxCodeIv = footView.findViewById(R.id.merchants_wx_code_iv)
            customRemark1Tv = footView.findViewById(R.id.sale_custom_remark1_tv)
            customRemark2Tv = footView.findViewById(R.id.sale_custom_remark2_tv)
        } else {
            purchaseTotalQuantityTv = footView.findViewById(R.id.purchase_total_quantity_tv)
            totalDebtAmountTv = footView.findViewById(R.id.purchase_total_debt_amount_tv)
            realPayAmountTv = footView.findViewById(R.id.purchase_real_pay_amount_tv)
            payableTv = footView.findViewById(R.id.purchase_payable_amount_tv)
            agentSignatureTv = footView.findViewById(R.id.purchase_agent_sign_tv)
            purchaseOriginalAmountTv = footView.findViewById(R.id.purchase_total_amount_tv)
            payableCapitalTv = footView.findViewById(R.id.purchase_payable_amount_capital_tv)
            purchaseDebtAmountTv = footView.findViewById(R.id.purchase_debt_amount_tv)
            purchaseOrderRemarkTv = footView.findViewById(R.id.purchase_order_remark_tv)
        }

        if (saleTemplate) {
            footSettingList.forEach {
                when (it.item) {
                    "totalQuantity" -> {
                        if (it.flag == 1) {
                            totalQuantityTv.visibility = View.VISIBLE
                        } else {
                            totalQuantityTv.visibility = View.GONE
                        }
                    }
                    "totalAmount" -> {
                        if (it.flag == 1) {
                            totalAmountTv.visibility = View.VISIBLE
                        } else {
                            totalAmountTv.visibility = View.GONE
                        }
                    }
                    "discountAmount" -> {
                        if (it.flag == 1) {
                            discountAmountTv.visibility = View.VISIBLE
                        } else {
                            discountAmountTv.visibility = View.GONE
                        }
                    }
                    "originalAmountCapital" -> {
                        if (it.flag == 1) {
                            amountCapitalTv.visibility = View.VISIBLE
                        } else {
                            amountCapitalTv.visibility = View.GONE
                        }
                    }
                    "customerSignature" -> {
                        if (it.flag == 1) {
                            customerSignatureTv.visibility = View.VISIBLE
                        } else {
                            customerSignatureTv.visibility = View.GONE
                        }
                    }
                    "receivedAmount" -> {
                        if (it.flag == 1) {
                            receiveAmountTv.visibility = View.VISIBLE
                        } else {
                            receiveAmountTv.visibility = View.GONE
                        }
                    }
                    "debtAmount" -> {
                        if (it.flag == 1) {
                            debtAmountTv.visibility = View.VISIBLE
                        } else {
                            debtAmountTv.visibility = View.GONE
                        }
                    }
                    "orderRemark" -> {
                        if (it.flag == 1) {
                            orderRemarkTv.visibility = View.VISIBLE
                        } else {
                            orderRemarkTv.visibility = View.GONE
                        }
                    }
                    "orderStaff" -> {
                        if (it.flag == 1) {
                            orderStaffTv.visibility = View.VISIBLE
                        } else {
                            orderStaffTv.visibility = View.GONE
                        }
                    }
                    "originalAmount" -> {
                        if (it.flag == 1) {
                            originalAmountTv.visibility = View.VISIBLE
                        } else {
                            originalAmountTv.visibility = View.GONE
                        }
                    }
                    "storeCode" -> {
                        if (it.flag == 1) {
                            storeCodeLl.visibility = View.VISIBLE
                            // The code images are loaded only when their block is shown; a hidden
                            // block keeps whatever image the layout gives it.
                            loadItemImage(it, storeCodeIv)
                        } else {
                            storeCodeLl.visibility = View.GONE
                        }
                    }
                    "paymentCode" -> {
                        if (it.flag == 1) {
                            paymentCodeLl.visibility = View.VISIBLE
                            loadItemImage(it, paymentCodeIv)
                        } else {
                            paymentCodeLl.visibility = View.GONE
                        }
                    }
                    "merchantWxCode" -> {
                        if (it.flag == 1) {
                            merchantsWxCodeLl.visibility = View.VISIBLE
                            loadItemImage(it, merchantsWxCodeIv)
                        } else {
                            merchantsWxCodeLl.visibility = View.GONE
                        }
                    }
                    "customRemark1" -> {
                        if (it.flag == 1) {
                            // Both custom remarks follow the same rule as customRemark in the
                            // header: flagged with a non-empty attribute shows that text, and
                            // anything else hides the view.
                            if (!TextUtils.isEmpty(it.attribute)) {
                                customRemark1Tv.visibility = View.VISIBLE
                                customRemark1Tv.text = it.attribute
                            } else {
                                customRemark1Tv.visibility = View.GONE
                            }
                        } else {
                            customRemark1Tv.visibility = View.GONE
                        }
                    }
                    "customRemark2" -> {
                        if (it.flag == 1) {
                            if (!TextUtils.isEmpty(it.attribute)) {
                                customRemark2Tv.visibility = View.VISIBLE
                                customRemark2Tv.text = it.attribute
                            } else {
                                customRemark2Tv.visibility = View.GONE
                            }
                        } else {
                            customRemark2Tv.visibility = View.GONE
                        }
                    }
                    else -> {
                        //ignore
                    }
                }
            }
        } else {
            // The purchase footer has no image or custom-remark items, so here only visibility is
            // toggled.
            footSettingList.forEach {
                when (it.item) {
                    "purchaseTotalQuantity" -> {
                        if (it.flag == 1) {
                            purchaseTotalQuantityTv.visibility = View.VISIBLE
                        } else {
                            purchaseTotalQuantityTv.visibility = View.GONE
                        }
                    }
                    "totalDebtAmount" -> {
                        if (it.flag == 1) {
                            totalDebtAmountTv.visibility = View.VISIBLE
                        } else {
                            totalDebtAmountTv.visibility = View.GONE
                        }
                    }
                    "realPayAmount" -> {
                        if (it.flag == 1) {
                            realPayAmountTv.visibility = View.VISIBLE
                        } else {
                            realPayAmountTv.visibility = View.GONE
                        }
                    }
                    "payableAmount" -> {
                        if (it.flag == 1) {
                            payableTv.visibility = View.VISIBLE
                        } else {
                            payableTv.visibility = View.GONE
                        }
                    }
                    "agentSignature" -> {
                        if (it.flag == 1) {
                            agentSignatureTv.visibility = View.VISIBLE
                        } else {
                            agentSignatureTv.visibility = View.GONE
                        }
                    }
                    "purchaseOriginalAmount" -> {
                        if (it.flag == 1) {
                            purchaseOriginalAmountTv.visibility = View.VISIBLE
                        } else {
                            purchaseOriginalAmountTv.visibility = View.GONE
                        }
                    }
                    "payableAmountCapital" -> {
                        if (it.flag == 1) {
                            payableCapitalTv.visibility = View.VISIBLE
                        } else {
                            payableCapitalTv.visibility = View.GONE
                        }
                    }
                    "purchaseDebtAmount" -> {
                        if (it.flag == 1) {
                            purchaseDebtAmountTv.visibility = View.VISIBLE
                        } else {
                            purchaseDebtAmountTv.visibility = View.GONE
                        }
                    }
                    "purchaseOrderRemark" -> {
                        if (it.flag == 1) {
                            purchaseOrderRemarkTv.visibility = View.VISIBLE
                        } else {
                            purchaseOrderRemarkTv.visibility = View.GONE
                        }
                    }
                    else -> {
                        //ignore
                    }
                }
            }
        }

        // Measured unbounded, so populateTemplate can read measuredHeight as the footer height
        // before the view is added anywhere.
        footView.measure(0, 0)

        return footView
    }


    /**
     * Builds the whole preview into template_ll inside a post on the scroll view, so the work runs
     * later on the UI thread instead of inside the caller. The non-paged path adds the header, the
     * title row, 39 sample rows and the footer. The paged path keeps contentHeight, the pixels
     * used on the current page, and closes the page whenever one more row plus a 20 pixel margin
     * would go past the paper height.
     */
    private fun populateTemplate() {
        val container = findViewCached(R.id.template_ll) as LinearLayout
        val scrollView = findViewCached(R.id.template_sv) as ScrollView

        scrollView.post {
            // Row height in pixels; every paged table row is added with exactly this height, so
            // the page arithmetic can count rows by it.
            var templateItemRowHeight = AndroidUtil.getDimen(R.dimen.wholesale_template_body_row_height)
            var templateHeaderHeight: Int
            var templateFootHeight = 0
            var templatePageNumHeight: Int
            Logger.log("chl", "rowHeight====", templateItemRowHeight)
            // Built at the start; the paged path only reads its measured height, while the
            // non-paged path adds it at the end.
            val footView = buildFootView()

            if (paginated) {
                var availableHeight = 0
                // Fixed page heights in pixels for each paperStyle. Any other style leaves 0, so
                // every row fails the fit test and starts a new page.
                when (templateSetting.paperStyle) {
                    "1" -> {
                        availableHeight = 2400
                    }
                    "2" -> {
                        availableHeight = 1200
                    }
                    "3" -> {
                        availableHeight = 800
                    }
                }

                //构建头
                val headerView = getHeaderView()
                // measuredHeight is already valid here because getHeaderView measured the view
                // before returning it.
                templateHeaderHeight = headerView.measuredHeight
                Logger.log("chl", "templateHeaderHeight====", templateHeaderHeight)

                //脚
                if (pageSetting.showFooter == 1) {
                    // Without showFooter the footer height stays 0, so each page holds more rows.
                    templateFootHeight = footView.measuredHeight
                }
                //页码
                if (pageSetting.pageNum == 1) {
                    templatePageNumHeight = AndroidUtil.getDimen(R.dimen.wholesale_template_foot_row_height)
                } else {
                    templatePageNumHeight = 0
                }
                Logger.log("chl", "templateFootHeight====", templateFootHeight)

                container.addView(headerView)
                container.addView(createDivider(1))
                // The column-title row: index is the title label, so its cells show column names.
                container.addView(buildTableRow("行号", false, WholesaleProductOrderItem()), ViewGroup.LayoutParams.MATCH_PARENT, templateItemRowHeight)

                // Page numbers start at 1 and count only pages that receive a page-number label.
                var pageCount = 1
                val divideHeight = 20
                // Example with header 200, footer 150, page number 40 and rows of 40 on paperStyle
                // 2 (1200). contentHeight starts at 390, and row n fits while 390 + 40(n-1) + 60
                // is at most 1200. So rows 1 to 19 fit, and row 20 triggers the break with
                // contentHeight at 1150.
                var contentHeight = templateHeaderHeight + templateFootHeight + templatePageNumHeight + 0
                // Running sums for the current page only; they grow only when pageCalc is 1 and
                // are reset at every page break.
                var accumulateTotal = BigDecimal.ZERO
                var accumulateQuantity = BigDecimal.ZERO
                // This zeroing comes after contentHeight is first set, so it only changes the
                // restart value at each later page break; the first page counts the measured
                // header height.
                if (pageSetting.showHeader == 0) {
                    templateHeaderHeight = 0
                }

                // Produces sample rows 1 to 39. Each pass either adds the row to the current page,
                // or closes that page and puts the row first on a fresh one.
                for (i in 1..39) {
                    // 20 is the margin kept on each page in the fit test; the title row and the
                    // totals row are not counted in contentHeight.
                    if (contentHeight + divideHeight + templateItemRowHeight > availableHeight) {
                        // When pageCalc is 1, the page is closed with a totals row holding the
                        // sums of its rows, and then both sums restart at zero.
                        if (pageSetting.pageCalc == 1) {
                            //合计
                            val tItem = WholesaleProductOrderItem()
                            tItem.productQuantity = accumulateQuantity
                            tItem.productTotalAmount = accumulateTotal

                            val rowView = buildTableRow("合计", true, tItem)
                            container.addView(rowView, ViewGroup.LayoutParams.MATCH_PARENT, templateItemRowHeight)

                            accumulateTotal = BigDecimal.ZERO
                            accumulateQuantity = BigDecimal.ZERO
                        }

                        //脚
                        if (pageSetting.showFooter == 1) {
                            // The footer at a page break is a fresh build rather than footView,
                            // because one view can have only one parent.
                            container.addView(buildFootView())
                        }
                        //页码
                        if (pageSetting.pageNum == 1) {
                            container.addView(createPageNumView(pageCount))
                            // pageCount advances only when page numbers are shown, and the last
                            // page uses the final value.
                            pageCount++
                        }

                        // The spacer fills the rest of the page: in the example above, 1200 - 1150
                        // leaves 50 pixels.
                        val addNetFoot = Space(this)
                        addNetFoot.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            availableHeight - contentHeight)
                        container.addView(addNetFoot)

                        //头
                        if (pageSetting.showHeader == 1) {
                            // A new page repeats the header only when showHeader is 1; the divider
                            // and the title row are always repeated.
                            container.addView(getHeaderView())
                        }

                        container.addView(createDivider(1))
                        container.addView(buildTableRow("行号", false, WholesaleProductOrderItem()), ViewGroup.LayoutParams.MATCH_PARENT, templateItemRowHeight)

                        // The row that triggered the break goes on the new page, right after its
                        // column-title row. contentHeight then restarts from the fixed page parts
                        // plus this row.
                        val productOrderItem = createSampleItem()

                        // The breaking row keeps its own number i, so numbering carries on across
                        // pages.
                        val rowView = buildTableRow(i.toString(), false, productOrderItem)
                        container.addView(rowView, ViewGroup.LayoutParams.MATCH_PARENT, templateItemRowHeight)
                        if (pageSetting.pageCalc == 1) {
                            // The breaking row is the first contribution to the new page's sums.
                            accumulateTotal += productOrderItem.productTotalAmount
                            accumulateQuantity += productOrderItem.productQuantity
                        }

                        // The new page starts from its fixed parts plus the row just added; in the
                        // example with showHeader 1 that is 200 + 150 + 40 + 40 = 430.
                        contentHeight = templateHeaderHeight + templateFootHeight + templatePageNumHeight + templateItemRowHeight
                    } else {
                        val productOrderItem = createSampleItem()

                        val rowView = buildTableRow(i.toString(), false, productOrderItem)
                        container.addView(rowView, ViewGroup.LayoutParams.MATCH_PARENT, templateItemRowHeight)

                        // Only data rows add to contentHeight; each one adds exactly the fixed row
                        // height.
                        contentHeight += templateItemRowHeight
                        if (pageSetting.pageCalc == 1) {
                            accumulateTotal += productOrderItem.productTotalAmount
                            accumulateQuantity += productOrderItem.productQuantity
                        }
                    }
                }

                // The final totals row covers only the rows added since the last page break, or
                // all 39 rows when no break happened.
                if (pageSetting.pageCalc == 1) {
                    //合计
                    val tItem = WholesaleProductOrderItem()
                    tItem.productQuantity = accumulateQuantity
                    tItem.productTotalAmount = accumulateTotal

                    val rowView = buildTableRow("合计", true, tItem)
                    container.addView(rowView, ViewGroup.LayoutParams.MATCH_PARENT, templateItemRowHeight)
                }

                //脚
                container.addView(buildFootView())
                //页码
                if (pageSetting.pageNum == 1) {
                    // The last page gets the current pageCount, which is one more than the number
                    // of earlier page-number labels.
                    container.addView(createPageNumView(pageCount))
                }
            } else {
                // The non-paged path does no height arithmetic and adds each part exactly once.
                val headView = getHeaderView()
                container.addView(headView)
                container.addView(createDivider(1))
                // Added without size params, so this title row gets the container's default params
                // instead of the fixed height used for the data rows.
                container.addView(buildTableRow("行号", false, WholesaleProductOrderItem()))

                // The same 39 sample rows as in the paged path, with no totals rows.
                for (i in 1..39) {
                    val pItem = createSampleItem()
                    val rowView = buildTableRow(i.toString(), false, pItem)
                    container.addView(rowView, ViewGroup.LayoutParams.MATCH_PARENT, templateItemRowHeight)
                }

                // The footView built at the start is added only here, after all rows.
                container.addView(footView)
            }
        }
    }

    /**
     * Every sample row is the same: price 9, quantity 100, amount 900 and buy price 5. The amount
     * equals price times quantity, so page totals stay consistent, e.g. 3 rows give 300 and 2700.
     */
    private fun createSampleItem(): WholesaleProductOrderItem {
        val productOrderItem = WholesaleProductOrderItem()
        productOrderItem.productBarcode = "167899"
        productOrderItem.productName = "棒棒糖"
        productOrderItem.goodsNo = "XS22"
        productOrderItem.specification = "大"
        productOrderItem.shopSellPrice = BigDecimal(9)
        productOrderItem.unit = "打"
        productOrderItem.productQuantity = BigDecimal(100)
        productOrderItem.productTotalAmount = BigDecimal(900)
        productOrderItem.productBuyPrice = BigDecimal(5)
        productOrderItem.comment = "无"
        return productOrderItem
    }

    /**
     * height is in pixels; populateTemplate passes 1, giving a one-pixel line in color line2 above
     * each title row.
     */
    private fun createDivider(height: Int): View {
        val divider = View(this)
        val dividerLp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        divider.layoutParams = dividerLp
        divider.setBackgroundColor(AndroidUtil.getColor(R.color.line2))

        return divider
    }

    /**
     * Inflates a fresh page-number label on each call; the text embeds pageNum, e.g. 3 for the
     * third simulated page.
     */
    private fun createPageNumView(pageNum: Int): View {
        val pageNumView = LayoutInflater.from(this).inflate(R.layout.layout_wholesale_template_page_num, null)
        val pageNumTv = pageNumView.findViewById<TextView>(R.id.page_num_tv)

        pageNumTv.text = "第 $pageNum 页"

        return pageNumView
    }

    /**
     * Does nothing when attribute is empty, so the view keeps its current image. A width above
     * zero marks attribute as a local file path, which is decoded with inSampleSize 4, a quarter
     * of each side, so a 1200 by 800 image becomes 300 by 200. decodeFile gives null for a file it
     * cannot decode, and that null is then set as the bitmap. With any other width, ImagePathUtil
     * turns attribute into a file name, which is loaded from the store image base URL through the
     * app's image loader.
     */
    private fun loadItemImage(item: WholesalePrintTemplateItem, imageView: NetworkImageView) {
        if (!TextUtils.isEmpty(item.attribute)) {
            if (item.width > BigDecimal.ZERO) {
                val options = BitmapFactory.Options()
                options.inSampleSize = 4

                imageView.setLocalImage(true)
                val bitmap = BitmapFactory.decodeFile(item.attribute, options)
                imageView.setImageBitmap(bitmap)
            } else {
                val fileName = ImagePathUtil.getImagePath(item.attribute)
                imageView.setImageUrl(ApiUrls.getStoreImageUrl() + fileName, ManagerApp.getImageLoader())
            }
        }
    }

    /**
     * Looks each id up once and serves later calls from viewCache. A lookup that finds nothing is
     * stored as null, so the next call searches again. Callers cast the result with as, so an id
     * missing from the layout throws at the cast.
     */
    fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // The map is non-null from here on, because the block above creates it on the first call.
        var view = viewCache!![id]
        if (view == null) {
            view = this.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }


}
