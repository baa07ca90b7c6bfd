/*
 * Builds a picture of a wholesale sale or purchase receipt from a stored print template and hands
 * the saved image's path back to the activity that started it. onCreate reads the receipt from the
 * intent and loads the template. On first focus the image is built at once, or, for a bare
 * WholesaleReceipt, only after its item list arrives through onHttpRespond. generateShareImage
 * stacks a header, a divider, the product table and a footer into template_ll, waits for layout,
 * draws the scroll view into a bitmap, saves it on a background executor and finishes with
 * RESULT_OK and an imagePath extra. The template's header, body and footer item lists decide which
 * views show and which table columns exist, while receiptData, customer, productOrderItems and
 * isSaleTemplate, all set in loadReceiptData, feed every builder.
 */
package cn.valririo.www.android_phone_pos.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.android_phone_pos.wholesale.ReceiptQueryService
import cn.valririo.www.android_phone_pos.wholesale.ReceiptUtil
import cn.valririo.www.android_phone_pos.wholesale.WholesalePrintTemplates
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.app.RamState
import cn.valririo.www.database.CaseProductTable
import cn.valririo.www.database.ProductUnitDao
import cn.valririo.www.database.TableSdkCashier
import cn.valririo.www.hangorder.ImageConfig
import cn.valririo.www.http.ApiUrls
import cn.valririo.www.http.HttpExecutor
import cn.valririo.www.http.vo.ApiRespondData
import app.log.Logger
import app.util.DateUtil
import cn.valririo.www.util.ImagePathUtil
import app.util.NumberUtils
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.WholesaleBillPrintData
import cn.valririo.www.vo.WholesaleCustomer
import cn.valririo.www.vo.WholesalePrintTemplate
import cn.valririo.www.vo.WholesalePrintTemplateItem
import cn.valririo.www.vo.WholesaleProductOrderItem
import cn.valririo.www.vo.WholesaleReceipt
import com.squareup.otto.Subscribe
import com.android.volley.toolbox.NetworkImageView
import java.math.BigDecimal

/**
 * 生成批发影像并分享
 */
class WholesaleReceiptShareActivity : BaseActivity() {

    /**
     * 控件缓存
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * 客户
     */
    private var customer: WholesaleCustomer? = null

    /**
     * 打印模板配置
     */
    private lateinit var templateSetting: WholesalePrintTemplate

    /**
     * 抬头配置项
     */
    private lateinit var headerSettingList: ArrayList<WholesalePrintTemplateItem>

    /**
     * 商品列表配置项
     */
    private lateinit var bodySettingList: ArrayList<WholesalePrintTemplateItem>

    /**
     * 底部配置项
     */
    private lateinit var footSettingList: ArrayList<WholesalePrintTemplateItem>

    /**
     * 商品订单列表
     */
    private var productOrderItems: List<WholesaleProductOrderItem>? = null

    /**
     * 业务影像数据
     */
    private var receiptData: WholesaleBillPrintData? = null

    /** The receipt a receipt list opened this with, whose items are still to be read. */
    private var receipt: WholesaleReceipt? = null

    /**
     * 是否销售影像
     */
    private var isSaleTemplate = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerBus()
        // The layout is set before loadReceiptData because that method looks up the title text
        // view from it.
        setContentView(R.layout.activity_wholesale_receipt_share)
        loadReceiptData()
    }

    /**
     * Accepts two kinds of extra under the key receiptData. A WholesaleReceipt is copied field by
     * field into a new WholesaleBillPrintData with an empty item list and is also kept in receipt.
     * A WholesaleBillPrintData is used as is. Either way, the customer, the items and the sale or
     * purchase choice are then taken from it, and the template for its type is loaded.
     */
    private fun loadReceiptData() {
        val extra = intent.getParcelableExtra<Parcelable>("receiptData")
        // This branch is the only one that sets receipt, and onFirstFocus later uses that field to
        // decide whether the items must still be fetched.
        if (extra is WholesaleReceipt) {
            // The receipt lists hand a WholesaleReceipt: its items are asked for on first focus.
            receipt = extra
            // Fields map one to one, for example webOrderNo to sn, datetime to dateTime,
            // originalPrice to originalAmount and quantity to totalQuantity. templateType is not
            // set here, so it keeps whatever value a new WholesaleBillPrintData starts with.
            receiptData = WholesaleBillPrintData().apply {
                sn = extra.webOrderNo; dateTime = extra.datetime; totalAmount = extra.totalAmount
                originalAmount = extra.originalPrice; discount = extra.discount; receivedAmount = extra.receivedAmount
                jobNumber = extra.jobNumber; comment = extra.comment; shippingFee = extra.shippingFee; totalQuantity = extra.quantity
                // A customer is built only when customerUid is non-null, with that uid passed in
                // and a null phone turned into an empty string. Otherwise wholesaleCustomer is set
                // to null, and the header later prints bare labels.
                wholesaleCustomer = extra.customerUid?.let { WholesaleCustomer(extra.customerAddress, extra.customerInitialDebtMoney, extra.customerDebtMoney,
                    extra.customerName, extra.customerRemarks, extra.customerTel ?: "", it, 0, null, extra.customerDiscount, extra.customerCategoryUid) }
                // Starts empty, so the table has only its title row until onHttpRespond puts the
                // fetched items in.
                productOrderItems = ArrayList()
            }
        } else {
            // An extra of any other non-null type makes this cast throw ClassCastException; a
            // missing extra gives null.
            receiptData = extra as WholesaleBillPrintData?
        }

        // productOrderItems is assigned the same list reference that receiptData holds, and it
        // stays so until onHttpRespond replaces both.
        if (receiptData != null) {
            customer = receiptData!!.wholesaleCustomer
            productOrderItems = receiptData!!.productOrderItems
            // templateType 0 selects the sale layouts, keys and labels; any other value selects
            // the purchase ones.
            isSaleTemplate = receiptData!!.templateType == 0
        }

        // The three item lists taken from this template drive header and footer visibility and the
        // column set of every product row.
        templateSetting = WholesalePrintTemplates.loadTemplate(receiptData!!.templateType)
        headerSettingList = templateSetting.headerList
        bodySettingList = templateSetting.bodyList
        footSettingList = templateSetting.footerList

        // When RamState.user is null, the title is only the 销售单 or 采购单 suffix.
        val companyName: String = if (RamState.user != null) RamState.user.company else ""
        (findViewByIdCached(R.id.template_title_tv) as TextView).text = companyName + (if (isSaleTemplate) "销售单" else "采购单")
    }

    /**
     * For a receipt opened from a list, only the item query is sent here and the image waits for
     * onHttpRespond. For full print data, the image is built straight away. Either way the base
     * class result is returned.
     */
    override fun onFirstFocus(): Boolean {
        // 自动生成分享影像
        if (receipt != null) {
            // The same tagPrefix-based string is registered here, passed with the query and
            // matched in onHttpRespond, so this reply can be told apart from other bus events. The
            // type extra defaults to 1 when absent.
            addRequestTag(tagPrefix + "orderItems")
            ReceiptQueryService.queryOrderItems(receipt!!.webOrderNo, receipt!!.ticketUid, intent.getIntExtra("type", 1), tagPrefix + "orderItems")
        } else {
            generateShareImage()
        }
        return super.onFirstFocus()
    }

    /** The receipt's items: the image is made once they are in. */
    @Subscribe
    fun onHttpRespond(data: ApiRespondData<*>) {
        // Events with any other tag are ignored, so unrelated responses on the bus never build the
        // image.
        if (data.tag == tagPrefix + "orderItems") {
            if (data.isSuccess) {
                // The result array is filtered to WholesaleProductOrderItem elements, and anything
                // else is dropped. The list is stored both in the field the table reads and in
                // receiptData; for example, three items give three numbered rows under the title
                // row.
                productOrderItems = (data.result as Array<*>).filterIsInstance<WholesaleProductOrderItem>()
                receiptData!!.productOrderItems = productOrderItems
            } else {
                showShortMessage(data.allErrorMessage)
            }
            // Runs on success and on failure alike. After a failed query the image is still built
            // with the empty list from loadReceiptData, and the caller still gets RESULT_OK and a
            // path.
            generateShareImage()
        }
    }

    /**
     * 生成并截取业务影像
     */
    private fun generateShareImage() {
        // Without receipt data the activity ends with RESULT_CANCELED and no imagePath extra.
        if (receiptData == null) {
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }

        // The loading dialog stays up until the file has been saved, and it is dismissed on the UI
        // thread just before finishing.
        showLoadingWithLog("正在生成分享内容...")

        // 拼接添加表格头部
        (findViewByIdCached(R.id.template_ll) as LinearLayout).addView(getHeaderView())
        (findViewByIdCached(R.id.template_ll) as LinearLayout).addView(createDividerView(1))

        // 拼接添加商品列表
        addProductRows()

        // 拼接添加表格底部
        (findViewByIdCached(R.id.template_ll) as LinearLayout).addView(createFootView())

        // ScrollView 渲染完毕后截取成图片
        val scrollView = findViewByIdCached(R.id.template_sv) as ScrollView
        // post defers the capture until the views just added have been measured and laid out. If
        // run at once, the children would still report height 0, and createBitmap rejects a zero
        // height with IllegalArgumentException.
        scrollView.post {
            val bitmap = captureScrollView(scrollView)
            // The file is written on the HTTP executor so disk work stays off the UI thread; the
            // bitmap is handed over and not used again on the UI side.
            HttpExecutor.getExecutor().execute {
                ImagePathUtil.saveBitmap(bitmap, "share.png")
                // The returned path joins ImageConfig.imageDir with the same fixed name that was
                // given to saveBitmap.
                val imagePath = ImageConfig.imageDir + "share.png"

                // dismissLoading, setResult and finish run back on the UI thread, and only after
                // saveBitmap has returned.
                runOnUiThread {
                    dismissLoading()
                    
                    // 返回图片路径给调用者
                    val resultIntent = Intent().apply {
                        putExtra("imagePath", imagePath)
                    }
                    // The caller reads the file location from the imagePath extra of this result
                    // intent.
                    setResult(Activity.RESULT_OK, resultIntent)
                    finish()
                }
            }
        }
    }

    /**
     * 将ScrollView转为Bitmap
     */
    private fun captureScrollView(scrollView: ScrollView): Bitmap {
        // The height is the sum of the direct children's heights, which is the full content height
        // rather than the scroll view's visible height. For example, one child 2400 px tall inside
        // a 1200 px view gives a bitmap 2400 px high.
        var contentHeight = 0
        val childCount = scrollView.childCount
        for (i in 0 until childCount) {
            contentHeight += scrollView.getChildAt(i).height
        }
        // Width is the share-image dimension plus 40 px, so a dimension of 600 px gives 640 px.
        // RGB_565 stores 2 bytes per pixel with no alpha, so a 640 x 2400 image takes about 3 MB.
        val bitmap = Bitmap.createBitmap(AndroidUtil.getDimen(R.dimen.wholesale_share_image_width) + 40, contentHeight, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        canvas.drawColor(android.graphics.Color.WHITE) // the 40 px past the scroll view stay white, not RGB_565's black
        // The scroll view is drawn after the white fill, so the laid-out receipt sits on top of
        // the background.
        scrollView.draw(canvas)

        return bitmap
    }

    /**
     * 获取表格头部视图
     */
    private fun getHeaderView(): View {
        // The sale and purchase headers are separate layouts with different view ids, so this
        // inflate choice and the branch below must agree on isSaleTemplate.
        val headerView = if (isSaleTemplate) {
            LayoutInflater.from(this).inflate(R.layout.layout_wholesale_sale_template_header_for_share, null)
        } else {
            LayoutInflater.from(this).inflate(R.layout.layout_wholesale_purchase_template_header_for_share, null)
        }

        // A header setting whose key matches a case shows its view when flag is 1 and hides it for
        // any other flag. Views with no matching setting keep the layout's own visibility, and
        // unknown keys are ignored.
        if (isSaleTemplate) {
            // 销售影像
            for (headerItem in headerSettingList) {
                when (headerItem.item) {
                    "orderNo" -> {
                        if (headerItem.flag == 1) (headerView.findViewById<TextView>(R.id.sale_order_no_tv)).visibility = View.VISIBLE else headerView.findViewById<TextView>(R.id.sale_order_no_tv).visibility = View.GONE
                    }
                    "orderTime" -> {
                        if (headerItem.flag == 1) (headerView.findViewById<TextView>(R.id.sale_order_time_tv)).visibility = View.VISIBLE else headerView.findViewById<TextView>(R.id.sale_order_time_tv).visibility = View.GONE
                    }
                    "printTime" -> {
                        if (headerItem.flag == 1) (headerView.findViewById<TextView>(R.id.sale_print_time_tv)).visibility = View.VISIBLE else headerView.findViewById<TextView>(R.id.sale_print_time_tv).visibility = View.GONE
                    }
                    "customerName" -> {
                        if (headerItem.flag == 1) (headerView.findViewById<TextView>(R.id.sale_customer_name_tv)).visibility = View.VISIBLE else headerView.findViewById<TextView>(R.id.sale_customer_name_tv).visibility = View.GONE
                    }
                    "customerTel" -> {
                        if (headerItem.flag == 1) (headerView.findViewById<TextView>(R.id.sale_customer_tel_tv)).visibility = View.VISIBLE else headerView.findViewById<TextView>(R.id.sale_customer_tel_tv).visibility = View.GONE
                    }
                    "customerAddress" -> {
                        if (headerItem.flag == 1) (headerView.findViewById<TextView>(R.id.sale_customer_address_tv)).visibility = View.VISIBLE else headerView.findViewById<TextView>(R.id.sale_customer_address_tv).visibility = View.GONE
                    }
                    "customerRemark" -> {
                        if (headerItem.flag == 1) (headerView.findViewById<TextView>(R.id.sale_customer_remark_tv)).visibility = View.VISIBLE else headerView.findViewById<TextView>(R.id.sale_customer_remark_tv).visibility = View.GONE
                    }
                    "customRemark" -> {
                        // The custom remark shows only when flag is 1 and the attribute is
                        // non-empty, and the attribute becomes its text. fillSaleHeader never
                        // writes this view, so this is its only text.
                        if (headerItem.flag == 1 && !TextUtils.isEmpty(headerItem.attribute)) {
                            (headerView.findViewById<TextView>(R.id.sale_custom_remark_tv)).visibility = View.VISIBLE
                            (headerView.findViewById<TextView>(R.id.sale_custom_remark_tv)).text = headerItem.attribute
                        } else {
                            headerView.findViewById<TextView>(R.id.sale_custom_remark_tv).visibility = View.GONE
                        }
                    }
                }
            }
            // 填充数据
            fillSaleHeader(headerView)
        } else {
            // 采购影像
            for (headerItem in headerSettingList) {
                // Purchase keys follow the same flag rule but differ from the sale keys, so a
                // sale-key setting inside a purchase template changes nothing.
                when (headerItem.item) {
                    "purchaseOrderNo" -> {
                        if (headerItem.flag == 1) (headerView.findViewById<TextView>(R.id.purchase_order_no_tv)).visibility = View.VISIBLE else headerView.findViewById<TextView>(R.id.purchase_order_no_tv).visibility = View.GONE
                    }
                    "purchaseTime" -> {
                        if (headerItem.flag == 1) (headerView.findViewById<TextView>(R.id.purchase_order_time_tv)).visibility = View.VISIBLE else headerView.findViewById<TextView>(R.id.purchase_order_time_tv).visibility = View.GONE
                    }
                    "purchasePrintTime" -> {
                        if (headerItem.flag == 1) (headerView.findViewById<TextView>(R.id.purchase_print_time_tv)).visibility = View.VISIBLE else headerView.findViewById<TextView>(R.id.purchase_print_time_tv).visibility = View.GONE
                    }
                    "supplierName" -> {
                        if (headerItem.flag == 1) (headerView.findViewById<TextView>(R.id.purchase_supplier_name_tv)).visibility = View.VISIBLE else headerView.findViewById<TextView>(R.id.purchase_supplier_name_tv).visibility  = View.GONE
                    }
                    "supplierTel" -> {
                        if (headerItem.flag == 1) (headerView.findViewById<TextView>(R.id.purchase_supplier_tel_tv)).visibility = View.VISIBLE else headerView.findViewById<TextView>(R.id.purchase_supplier_tel_tv).visibility  = View.GONE
                    }
                    "supplierAddress" -> {
                        if (headerItem.flag == 1) (headerView.findViewById<TextView>(R.id.purchase_supplier_address_tv)).visibility = View.VISIBLE else headerView.findViewById<TextView>(R.id.purchase_supplier_address_tv).visibility  = View.GONE
                    }
                    "storageWareHouse" -> {
                        if (headerItem.flag == 1) (headerView.findViewById<TextView>(R.id.purchase_storage_warehouse_tv)).visibility = View.VISIBLE else headerView.findViewById<TextView>(R.id.purchase_storage_warehouse_tv).visibility = View.GONE
                    }
                    "originator" -> {
                        // The originator line gets the receipt's job number in fillPurchaseHeader.
                        if (headerItem.flag == 1) (headerView.findViewById<TextView>(R.id.purchase_originator_tv)).visibility = View.VISIBLE else headerView.findViewById<TextView>(R.id.purchase_originator_tv).visibility = View.GONE
                    }
                }
            }
            // 填充数据
            fillPurchaseHeader(headerView)
        }

        // Visibility is settled before any text is filled in, and the fill methods never change
        // visibility. Hidden views keep their text but take no space in the image.
        return headerView
    }

    /**
     * 填充销售模板抬头数据
     */
    private fun fillSaleHeader(headerView: View) {
        // Customer values are read through the nullable field. With no customer, every customer
        // label is printed with nothing after it.
        if (customer != null) {
            (headerView.findViewById<TextView>(R.id.sale_customer_name_tv)).setText("客户名称：" + customer?.name)
            (headerView.findViewById<TextView>(R.id.sale_customer_tel_tv)).setText("客户电话：" + customer?.tel)
            (headerView.findViewById<TextView>(R.id.sale_customer_address_tv)).setText("客户地址：" + customer?.address)
            // A null remark prints only the label instead of the word null that string
            // concatenation would produce.
            if (customer!!.remarks != null) {
                (headerView.findViewById<TextView>(R.id.sale_customer_remark_tv)).setText("客户备注：" + customer?.remarks)
            } else {
                (headerView.findViewById<TextView>(R.id.sale_customer_remark_tv)).setText("客户备注：")
            }
        } else {
            (headerView.findViewById<TextView>(R.id.sale_customer_name_tv)).setText("客户名称：")
            (headerView.findViewById<TextView>(R.id.sale_customer_tel_tv)).setText("客户电话：")
            (headerView.findViewById<TextView>(R.id.sale_customer_address_tv)).setText("客户地址：")
            (headerView.findViewById<TextView>(R.id.sale_customer_remark_tv)).setText("客户备注：")
        }

        (headerView.findViewById<TextView>(R.id.sale_order_no_tv)).setText("订单号：" + receiptData?.sn)
        (headerView.findViewById<TextView>(R.id.sale_order_time_tv)).setText("下单时间：" + receiptData?.dateTime)
        (headerView.findViewById<TextView>(R.id.sale_print_time_tv)).setText("打印时间：" + DateUtil.getCurrentDateTime())
    }

    /**
     * 填充采购模板抬头数据
     */
    private fun fillPurchaseHeader(headerView: View) {
        // Purchase receipts show the customer record under supplier labels. The warehouse label
        // below is always printed with no value.
        if (customer != null) {
            (headerView.findViewById<TextView>(R.id.purchase_supplier_name_tv)).text = "供应商名称：" + customer?.name
            (headerView.findViewById<TextView>(R.id.purchase_supplier_tel_tv)).text = "供应商电话：" + customer?.tel
            (headerView.findViewById<TextView>(R.id.purchase_supplier_address_tv)).text = "供应商地址：" + customer?.address
        } else {
            (headerView.findViewById<TextView>(R.id.purchase_supplier_name_tv)).text = "供应商名称："
            (headerView.findViewById<TextView>(R.id.purchase_supplier_tel_tv)).text = "供应商电话："
            (headerView.findViewById<TextView>(R.id.purchase_supplier_address_tv)).text = "供应商地址："
        }
        (headerView.findViewById<TextView>(R.id.purchase_storage_warehouse_tv)).text = "入库仓："
        (headerView.findViewById<TextView>(R.id.purchase_order_no_tv)).text = "订单号：" + receiptData?.sn
        (headerView.findViewById<TextView>(R.id.purchase_originator_tv)).text = "制单人：" + receiptData?.jobNumber
        (headerView.findViewById<TextView>(R.id.purchase_order_time_tv)).text = "制单时间：" + receiptData?.dateTime
        (headerView.findViewById<TextView>(R.id.purchase_print_time_tv)).text = "打印时间：" + DateUtil.getCurrentDateTime()
    }

    /**
     * 获取表格底部视图
     */
    private fun createFootView(): View {
        // As in the header, the sale and purchase footers are separate layouts whose view ids are
        // looked up only by the matching branch.
        val footView = if (isSaleTemplate) {
            LayoutInflater.from(this).inflate(R.layout.layout_wholesale_sale_template_foot_for_share, null)
        } else {
            LayoutInflater.from(this).inflate(R.layout.layout_wholesale_purchase_template_foot_for_share, null)
        }

        // Footer settings follow the header rule: flag 1 shows, any other flag hides, and views
        // without a matching setting keep their layout visibility.
        if (isSaleTemplate) {
            // 销售影像
            for (footItem in footSettingList) {
                when (footItem.item) {
                    "totalAmount" -> {
                        if (footItem.flag == 1) (footView.findViewById<TextView>(R.id.sale_total_amount_tv)).visibility = View.VISIBLE else footView.findViewById<TextView>(R.id.sale_total_amount_tv).visibility = View.GONE
                    }
                    "originalAmount" -> {
                        if (footItem.flag == 1) (footView.findViewById<TextView>(R.id.sale_original_amount_tv)).visibility = View.VISIBLE else footView.findViewById<TextView>(R.id.sale_original_amount_tv).visibility = View.GONE
                    }
                    "receivedAmount" -> {
                        if (footItem.flag == 1) (footView.findViewById<TextView>(R.id.sale_receive_amount_tv)).visibility = View.VISIBLE else footView.findViewById<TextView>(R.id.sale_receive_amount_tv).visibility = View.GONE
                    }
                    "debtAmount" -> {
                        if (footItem.flag == 1) (footView.findViewById<TextView>(R.id.sale_debt_amount_tv)).visibility = View.VISIBLE else footView.findViewById<TextView>(R.id.sale_debt_amount_tv).visibility = View.GONE
                    }
                    "orderStaff" -> {
                        if (footItem.flag == 1) (footView.findViewById<TextView>(R.id.sale_order_staff_tv)).visibility = View.VISIBLE else footView.findViewById<TextView>(R.id.sale_order_staff_tv).visibility = View.GONE
                    }
                    "orderRemark" -> {
                        if (footItem.flag == 1) (footView.findViewById<TextView>(R.id.sale_order_remark_tv)).visibility = View.VISIBLE else footView.findViewById<TextView>(R.id.sale_order_remark_tv).visibility = View.GONE
                    }
                    "customerSignature" -> {
                        if (footItem.flag == 1) (footView.findViewById<TextView>(R.id.sale_customer_signature_tv)).visibility = View.VISIBLE else footView.findViewById<TextView>(R.id.sale_customer_signature_tv).visibility = View.GONE
                    }
                    "customRemark1" -> {
                        // Both custom remarks need flag 1 and a non-empty attribute, and that
                        // attribute is also the text shown.
                        if (footItem.flag == 1 && !TextUtils.isEmpty(footItem.attribute)) {
                            (footView.findViewById<TextView>(R.id.sale_custom_remark1_tv)).visibility = View.VISIBLE
                            (footView.findViewById<TextView>(R.id.sale_custom_remark1_tv)).text = footItem.attribute
                        } else {
                            footView.findViewById<TextView>(R.id.sale_custom_remark1_tv).visibility = View.GONE
                        }
                    }
                    "customRemark2" -> {
                        if (footItem.flag == 1 && !TextUtils.isEmpty(footItem.attribute)) {
                            (footView.findViewById<TextView>(R.id.sale_custom_remark2_tv)).visibility = View.VISIBLE
                            (footView.findViewById<TextView>(R.id.sale_custom_remark2_tv)).text = footItem.attribute
                        } else {
                            footView.findViewById<TextView>(R.id.sale_custom_remark2_tv).visibility = View.GONE
                        }
                    }
                    "paymentCode" -> {
                        // Image entries toggle their container layout rather than the image view
                        // alone, and they load a picture only when shown; the item's attribute and
                        // width tell loadImage where the picture comes from.
                        if (footItem.flag == 1) {
                            (footView.findViewById<LinearLayout>(R.id.payment_code_ll)).visibility = View.VISIBLE
                            val imageView = footView.findViewById<NetworkImageView>(R.id.payment_code_iv)
                            loadImage(footItem, imageView)
                        } else {
                            footView.findViewById<LinearLayout>(R.id.payment_code_ll).visibility = View.GONE
                        }
                    }
                    "storeCode" -> {
                        if (footItem.flag == 1) {
                            (footView.findViewById<LinearLayout>(R.id.store_code_ll)).visibility = View.VISIBLE
                            val imageView = footView.findViewById<NetworkImageView>(R.id.store_code_iv)
                            loadImage(footItem, imageView)
                        } else {
                            footView.findViewById<LinearLayout>(R.id.store_code_ll).visibility = View.GONE
                        }
                    }
                    "merchantWxCode" -> {
                        // The merchant code follows the same show-then-load rule as the payment
                        // and store codes above.
                        if (footItem.flag == 1) {
                            (footView.findViewById<LinearLayout>(R.id.merchants_wx_code_ll)).visibility = View.VISIBLE
                            val imageView = footView.findViewById<NetworkImageView>(R.id.merchants_wx_code_iv)
                            loadImage(footItem, imageView)
                        } else {
                            footView.findViewById<LinearLayout>(R.id.merchants_wx_code_ll).visibility = View.GONE
                        }
                    }
                    "originalAmountCapital" -> {
                        // This line's text is set in fillSaleFoot from originalAmount written out
                        // in Chinese capital numerals.
                        if (footItem.flag == 1) footView.findViewById<TextView>(R.id.sale_original_amount_capital_tv).visibility = View.VISIBLE
                        else footView.findViewById<TextView>(R.id.sale_original_amount_capital_tv).visibility = View.GONE
                    }
                    "discountAmount" -> {
                        // The discount line is filled in fillSaleFoot only when originalAmount is
                        // non-null; otherwise it keeps the layout's text even when shown.
                        if (footItem.flag == 1) footView.findViewById<TextView>(R.id.sale_discount_amount_tv).visibility = View.VISIBLE
                        else footView.findViewById<TextView>(R.id.sale_discount_amount_tv).visibility = View.GONE
                    }
                }
            }

            // 填充数据
            fillSaleFoot(footView)
        } else {
            // 采购影像
            for (footItem in footSettingList) {
                when (footItem.item) {
                    "purchaseOriginalAmount" -> {
                        // The purchaseOriginalAmount key controls purchase_total_amount_tv, which
                        // fillPurchaseFoot fills with originalAmount under the label 合计.
                        if (footItem.flag == 1) (footView.findViewById<TextView>(R.id.purchase_total_amount_tv)).visibility = View.VISIBLE else footView.findViewById<TextView>(R.id.purchase_total_amount_tv).visibility = View.GONE
                    }
                    "purchaseDebtAmount" -> {
                        if (footItem.flag == 1) (footView.findViewById<TextView>(R.id.purchase_debt_amount_tv)).visibility = View.VISIBLE else footView.findViewById<TextView>(R.id.purchase_debt_amount_tv).visibility = View.GONE
                    }
                    "realPayAmount" -> {
                        if (footItem.flag == 1) (footView.findViewById<TextView>(R.id.purchase_real_pay_amount_tv)).visibility = View.VISIBLE else footView.findViewById<TextView>(R.id.purchase_real_pay_amount_tv).visibility = View.GONE
                    }
                    "purchaseOrderRemark" -> {
                        if (footItem.flag == 1) (footView.findViewById<TextView>(R.id.purchase_order_remark_tv)).visibility = View.VISIBLE else footView.findViewById<TextView>(R.id.purchase_order_remark_tv).visibility = View.GONE
                    }
                    "agentSignature" -> {
                        if (footItem.flag == 1) (footView.findViewById<TextView>(R.id.purchase_agent_sign_tv)).visibility = View.VISIBLE else footView.findViewById<TextView>(R.id.purchase_agent_sign_tv).visibility = View.GONE
                    }
                    "totalDebtAmount" -> {
                        if (footItem.flag == 1) (footView.findViewById<TextView>(R.id.purchase_total_debt_amount_tv)).visibility = View.VISIBLE else footView.findViewById<TextView>(R.id.purchase_total_debt_amount_tv).visibility = View.GONE
                    }
                    "payableAmountCapital" -> {
                        if (footItem.flag == 1) (footView.findViewById<TextView>(R.id.purchase_payable_amount_capital_tv)).visibility = View.VISIBLE else footView.findViewById<TextView>(R.id.purchase_payable_amount_capital_tv).visibility = View.GONE
                    }
                    "payableAmount" -> {
                        if (footItem.flag == 1) (footView.findViewById<TextView>(R.id.purchase_payable_amount_tv)).visibility = View.VISIBLE else footView.findViewById<TextView>(R.id.purchase_payable_amount_tv).visibility = View.GONE
                    }
                }
            }
            // 填充数据
            fillPurchaseFoot(footView)
        }

        // The returned view is added last in generateShareImage, below the product rows.
        return footView
    }

    /**
     * 填充销售模板底部数据
     */
    private fun fillSaleFoot(footView: View) {
        // 合计
        (footView.findViewById<TextView>(R.id.sale_original_amount_tv)).text = "合计：" + NumberUtils.format(receiptData?.originalAmount)
        // 合计大写
        (footView.findViewById<TextView>(R.id.sale_original_amount_capital_tv)).text = "合计大写：" + ReceiptUtil.toChineseAmount(receiptData?.originalAmount)
        // 优惠金额
        if (receiptData!!.originalAmount != null) {
            // The discount is originalAmount minus totalAmount; for example, 120.00 − 100.00 gives
            // 20.00.
            val discount = receiptData!!.originalAmount.subtract(receiptData!!.totalAmount)
            (footView.findViewById<TextView>(R.id.sale_discount_amount_tv)).text = "优惠金额：" + NumberUtils.format(discount)
        }
        // 应收金额
        (footView.findViewById<TextView>(R.id.sale_total_amount_tv)).text = "应收金额：" + NumberUtils.format(receiptData!!.totalAmount)
        // 实收金额
        (footView.findViewById<TextView>(R.id.sale_receive_amount_tv)).text = "实收金额：" + NumberUtils.format(receiptData!!.receivedAmount)
        // 总欠款
        (footView.findViewById<TextView>(R.id.sale_debt_amount_tv)).text = "总欠款：" + NumberUtils.format(customer?.debtMoney)
        // 开单员
        val cashiers: List<SdkCashier> = TableSdkCashier.getInstance().query("jobNumber=?", arrayOf(receiptData!!.jobNumber))
        // Shows the name of the first local cashier whose jobNumber matches, or the job number
        // itself when no cashier matches.
        if (!cashiers.isEmpty()) {
            (footView.findViewById<TextView>(R.id.sale_order_staff_tv)).text = "开单员：" + cashiers[0].name
        } else {
            (footView.findViewById<TextView>(R.id.sale_order_staff_tv)).text = "开单员：" + receiptData!!.jobNumber
        }
        // 订单备注
        (footView.findViewById<TextView>(R.id.sale_order_remark_tv)).text = "订单备注：" + receiptData!!.comment
        // 合计数量
        (footView.findViewById<TextView>(R.id.sale_total_quantity_tv)).text = "合计数量：" + NumberUtils.format(receiptData!!.calTotalQuantity())
    }

    /**
     * 填充采购模板底部数据
     */
    private fun fillPurchaseFoot(footView: View) {
        // 合计
        (footView.findViewById<TextView>(R.id.purchase_total_amount_tv)).text = "合计：" + NumberUtils.format(receiptData?.originalAmount)
        // 应付金额
        (footView.findViewById<TextView>(R.id.purchase_payable_amount_tv)).text = "应付金额：" + NumberUtils.format(receiptData?.totalAmount)
        // 应付金额大写
        (footView.findViewById<TextView>(R.id.purchase_payable_amount_capital_tv)).text = "应付金额大写：" + ReceiptUtil.toChineseAmount(receiptData?.totalAmount)
        // 实付金额
        (footView.findViewById<TextView>(R.id.purchase_real_pay_amount_tv)).text = "实付金额：" + NumberUtils.format(receiptData!!.receivedAmount)
        // 本单欠款
        (footView.findViewById<TextView>(R.id.purchase_debt_amount_tv)).text = "本单欠款：" + NumberUtils.format(receiptData!!.debtAmount)
        // 总欠款
        (footView.findViewById<TextView>(R.id.purchase_total_debt_amount_tv)).text = "总欠款：" + NumberUtils.format(customer?.debtMoney)
        // 订单备注
        (footView.findViewById<TextView>(R.id.purchase_order_remark_tv)).text = "订单备注：" + receiptData!!.comment
        // 合计数量
        (footView.findViewById<TextView>(R.id.purchase_total_quantity_tv)).text = "合计数量：" + NumberUtils.format(receiptData!!.calTotalQuantity())
    }

    /**
     * 拼接添加多商品行
     */
    private fun addProductRows() {
        // Every row, the title row included, gets a fixed height of 34 dp converted to pixels and
        // truncated, which is 68 px at a density of 2.0.
        val rowHeight = AndroidUtil.dp(34f).toInt()
        (findViewByIdCached(R.id.template_ll) as LinearLayout).addView(createRowView("行号", false, WholesaleProductOrderItem()), RelativeLayout.LayoutParams.MATCH_PARENT, rowHeight)

        // Null items give only the title row. The title row is built from an empty
        // WholesaleProductOrderItem, and every column case checks isColumnTitle before reading
        // item fields, so those empty fields are never shown.
        if (productOrderItems != null) {
            var index = 0
            for (item in productOrderItems!!) {
                // Pre-incrementing numbers the rows from 1, so three items give the rows 1, 2 and
                // 3.
                val rowView = createRowView((++index).toString(), false, item)
                (findViewByIdCached(R.id.template_ll) as LinearLayout).addView(rowView, RelativeLayout.LayoutParams.MATCH_PARENT, rowHeight)
            }
        }
    }

    /**
     * 创建表格内容行
     */
    private fun createRowView(rowNum: String?, isTotal: Boolean, productOrderItem: WholesaleProductOrderItem): View {
        // Builds one table row with one cell per template column whose flag is 1, in
        // bodySettingList order; columns with any other flag add no cell. Both callers in this
        // activity pass isTotal as false, so the isTotal guards never blank a cell here.
        val tableRowView = LayoutInflater.from(this).inflate(R.layout.layout_wholesale_template_table_row_for_share, null)
        for (bodySetting in bodySettingList) {
            // A fresh cell is inflated for each column. A flag-1 column whose key matches no case
            // below is still added, with no text and no weight set.
            val tableRowItemView = LayoutInflater.from(this).inflate(R.layout.layout_wholesale_template_table_row_item_for_share, null)
            // The title row is recognised only by its row-number text 行号. It shows column names
            // instead of item values, and its row-number column shows 行号 itself.
            val isColumnTitle = "行号" == rowNum // 是否是表头
            // Each key exists with and without the purchase prefix and maps to the same item
            // field, so one row builder serves both the sale and the purchase templates.
            if (bodySetting.flag == 1) {
                // 设置显示内容
                when (bodySetting.item) {
                    "purchaseRowNum", "rowNum" -> {
                        // 行号
                        (tableRowItemView.findViewById<TextView>(R.id.item_tv)).text = rowNum
                        // 设置权重
                        tableRowItemView.layoutParams = weightLayoutParams(bodySetting.width.toFloat())
                    }
                    "purchaseProductName" -> {
                        // 商品名称
                        if (!isTotal) (tableRowItemView.findViewById<TextView>(R.id.item_tv)).text = (if (isColumnTitle) "商品名" else productOrderItem.productName)
                        // 设置权重
                        tableRowItemView.layoutParams = weightLayoutParams(bodySetting.width.toFloat())
                    }
                    "productName" -> {
                        // 商品名称
                        if (!isTotal) (tableRowItemView.findViewById<TextView>(R.id.item_tv)).text = (if (isColumnTitle) "商品名" else productOrderItem.productName)
                        // 设置权重
                        tableRowItemView.layoutParams = weightLayoutParams(bodySetting.width.toFloat())
                    }
                    "purchaseAmount" -> {
                        // 采购金额
                        (tableRowItemView.findViewById<TextView>(R.id.item_tv)).text = (if (isColumnTitle) "金额" else NumberUtils.format(productOrderItem.productTotalAmount))
                        // 设置权重
                        tableRowItemView.layoutParams = weightLayoutParams(bodySetting.width.toFloat())
                    }
                    "amount" -> {
                        // 金额
                        (tableRowItemView.findViewById<TextView>(R.id.item_tv)).text = (if (isColumnTitle) "金额" else NumberUtils.format(productOrderItem.productTotalAmount))
                        // 设置权重
                        tableRowItemView.layoutParams = weightLayoutParams(bodySetting.width.toFloat())
                    }
                    "purchaseBarcode" -> {
                        // 采购条码
                        if (!isTotal) (tableRowItemView.findViewById<TextView>(R.id.item_tv)).text = (if (isColumnTitle) "条码" else productOrderItem.productBarcode)
                        // 设置权重
                        tableRowItemView.layoutParams = weightLayoutParams(bodySetting.width.toFloat())
                    }
                    "barcode" -> {
                        // 条码
                        if (!isTotal) (tableRowItemView.findViewById<TextView>(R.id.item_tv)).text = (if (isColumnTitle) "条码" else productOrderItem.productBarcode)
                        // 设置权重
                        tableRowItemView.layoutParams = weightLayoutParams(bodySetting.width.toFloat())
                    }
                    "purchasePrice" -> {
                        // 进价
                        if (!isTotal) (tableRowItemView.findViewById<TextView>(R.id.item_tv)).text = (if (isColumnTitle) "进价" else NumberUtils.format(productOrderItem.productBuyPrice))
                        // 设置权重
                        tableRowItemView.layoutParams = weightLayoutParams(bodySetting.width.toFloat())
                    }
                    "purchaseQuantity" -> {
                        // 采购数量
                        (tableRowItemView.findViewById<TextView>(R.id.item_tv)).text = (if (isColumnTitle) "数量" else NumberUtils.format(productOrderItem.productQuantity))
                        // 设置权重
                        tableRowItemView.layoutParams = weightLayoutParams(bodySetting.width.toFloat())
                    }
                    "quantity" -> {
                        // 数量
                        (tableRowItemView.findViewById<TextView>(R.id.item_tv)).text = (if (isColumnTitle) "数量" else NumberUtils.format(productOrderItem.productQuantity))
                        // 设置权重
                        tableRowItemView.layoutParams = weightLayoutParams(bodySetting.width.toFloat())
                    }
                    "purchaseUnit" -> {
                        // 单位
                        if (!isTotal) (tableRowItemView.findViewById<TextView>(R.id.item_tv)).text = (if (isColumnTitle) "单位" else productOrderItem.unit)
                        // 设置权重
                        tableRowItemView.layoutParams = weightLayoutParams(bodySetting.width.toFloat())
                    }
                    "unit" -> {
                        // 单位
                        if (!isTotal) (tableRowItemView.findViewById<TextView>(R.id.item_tv)).text = (if (isColumnTitle) "单位" else productOrderItem.unit)
                        // 设置权重
                        tableRowItemView.layoutParams = weightLayoutParams(bodySetting.width.toFloat())
                    }
                    "purchaseConversionRelation" -> {
                        // 采购换算关系
                        if (isColumnTitle || isTotal) {
                        } else {
                            // The conversion text uses the first case-product row whose
                            // caseProductUid equals this item's productUid. It then uses the first
                            // unit whose uid matches that row's caseItemProductUnitUid. The text
                            // is "1" + unit + "=" + formatted quantity + unit name; for example,
                            // unit 箱, quantity 12 and unit name 瓶 give 1箱=12瓶, apart from how
                            // NumberUtils renders 12. If either lookup comes back empty the
                            // cell shows "无". Title and total rows leave the cell blank.
                            val caseProducts = CaseProductTable.getInstance().query("caseProductUid=?", arrayOf(productOrderItem.productUid!!.toString()))
                            if (caseProducts.size <= 0) {
                                (tableRowItemView.findViewById<TextView>(R.id.item_tv)).text = "无"
                            } else {
                                val sb = StringBuilder()
                                sb.append("1").append(productOrderItem.unit).append("=")
                                val productItem = caseProducts[0]
                                val productUnits = ProductUnitDao.getInstance().query("uid=?", arrayOf(productItem.caseItemProductUnitUid!!.toString()))
                                if (productUnits.size <= 0) {
                                    (tableRowItemView.findViewById<TextView>(R.id.item_tv)).text = "无"
                                } else {
                                    sb.append(NumberUtils.format(productItem.caseItemProductQuantity)).append(productUnits[0].name)
                                    (tableRowItemView.findViewById<TextView>(R.id.item_tv)).text = sb.toString()
                                }
                            }
                        }
                        // 设置权重
                        tableRowItemView.layoutParams = weightLayoutParams(bodySetting.width.toFloat())
                    }
                    "conversionRelation" -> {
                        // 换算关系
                        if (isColumnTitle || isTotal) {
                        } else {
                            // Uses the same lookup and the same 1 unit = quantity unit-name text
                            // as the purchase conversion column above, for the sale key.
                            val caseProducts = CaseProductTable.getInstance().query("caseProductUid=?", arrayOf(productOrderItem.productUid!!.toString()))
                            if (caseProducts.size <= 0) {
                                (tableRowItemView.findViewById<TextView>(R.id.item_tv)).text = "无"
                            } else {
                                val sb = StringBuilder()
                                sb.append("1").append(productOrderItem.unit).append("=")
                                val productItem = caseProducts[0]
                                val productUnits = ProductUnitDao.getInstance().query("uid=?", arrayOf(productItem.caseItemProductUnitUid!!.toString()))
                                if (productUnits.size <= 0) {
                                    (tableRowItemView.findViewById<TextView>(R.id.item_tv)).text = "无"
                                } else {
                                    sb.append(NumberUtils.format(productItem.caseItemProductQuantity)).append(productUnits[0].name)
                                    (tableRowItemView.findViewById<TextView>(R.id.item_tv)).text = sb.toString()
                                }
                            }
                        }
                        // 设置权重
                        tableRowItemView.layoutParams = weightLayoutParams(bodySetting.width.toFloat())
                    }
                    "purchaseGoodsNo" -> {
                        // 货号
                        if (!isTotal) (tableRowItemView.findViewById<TextView>(R.id.item_tv)).text = (if (isColumnTitle) "货号" else productOrderItem.goodsNo)
                        // 设置权重
                        tableRowItemView.layoutParams = weightLayoutParams(bodySetting.width.toFloat())
                    }
                    "goodsNo" -> {
                        // 货号
                        if (!isTotal) (tableRowItemView.findViewById<TextView>(R.id.item_tv)).text = (if (isColumnTitle) "货号" else productOrderItem.goodsNo)
                        // 设置权重
                        tableRowItemView.layoutParams = weightLayoutParams(bodySetting.width.toFloat())
                    }
                    "purchaseSpecification" -> {
                        // 商品规格
                        if (!isTotal) (tableRowItemView.findViewById<TextView>(R.id.item_tv)).text = (if (isColumnTitle) "规格" else productOrderItem.specification)
                        // 设置权重
                        tableRowItemView.layoutParams = weightLayoutParams(bodySetting.width.toFloat())
                    }
                    "specification" -> {
                        // 商品规格
                        if (!isTotal) (tableRowItemView.findViewById<TextView>(R.id.item_tv)).text = (if (isColumnTitle) "规格" else productOrderItem.specification)
                        // 设置权重
                        tableRowItemView.layoutParams = weightLayoutParams(bodySetting.width.toFloat())
                    }
                    "remark" -> {
                        // 备注
                        if (!isTotal) (tableRowItemView.findViewById<TextView>(R.id.item_tv)).text = (if (isColumnTitle) "备注" else productOrderItem.comment)
                        // 设置权重
                        tableRowItemView.layoutParams = weightLayoutParams(bodySetting.width.toFloat())
                    }
                    "brand" -> {
                        // 品牌
                        if (!isTotal) {
                            // The title row shows 品牌, and a null brand name gives an empty cell.
                            if (isColumnTitle) {
                                (tableRowItemView.findViewById<TextView>(R.id.item_tv)).text = "品牌"
                            } else {
                                if (productOrderItem.brandName != null) {
                                    (tableRowItemView.findViewById<TextView>(R.id.item_tv)).text = productOrderItem.brandName
                                } else {
                                    (tableRowItemView.findViewById<TextView>(R.id.item_tv)).text = ""
                                }
                            }
                        }
                        // 设置权重
                        tableRowItemView.layoutParams = weightLayoutParams(bodySetting.width.toFloat())
                    }
                    "retailPrice" -> {
                        // 零售价
                        if (!isTotal) (tableRowItemView.findViewById<TextView>(R.id.item_tv)).text = (if (isColumnTitle) "零售价" else NumberUtils.format(productOrderItem.retailPrice))
                        // 设置权重
                        tableRowItemView.layoutParams = weightLayoutParams(bodySetting.width.toFloat())
                    }
                    "price" -> {
                        // 单价
                        if (!isTotal) (tableRowItemView.findViewById<TextView>(R.id.item_tv)).text = (if (isColumnTitle) "单价" else NumberUtils.format(productOrderItem.shopSellPrice))
                        // 设置权重
                        tableRowItemView.layoutParams = weightLayoutParams(bodySetting.width.toFloat())
                    }
                }
                // Every cell, matched or not, is appended to row_ll, where its weight shares the
                // row width with the other cells.
                tableRowView.findViewById<LinearLayout>(R.id.row_ll).addView(tableRowItemView)
            }
        }

        return tableRowView
    }

    /**
     * 根据权重创建布局参数
     */
    private fun weightLayoutParams(weight: Float): LinearLayout.LayoutParams {
        // A width of 0 with a weight lets the row split its width by the template's column widths;
        // weights 1, 3 and 1 give 20%, 60% and 20%. Each weight is also logged.
        Logger.log("weight ===", weight)
        return LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT, weight)
    }

    /**
     * 生成分割线View
     */
    private fun createDividerView(px: Int): View {
        // Builds a full-width line of the given pixel height in colour line2; generateShareImage
        // places a 1 px line between the header and the table.
        val divider = View(this)
        divider.layoutParams = LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, px)
        divider.setBackgroundColor(AndroidUtil.getColor(R.color.line2))

        return divider
    }

    /**
     * 加载并显示图片
     */
    private fun loadImage(wholesalePrintTemplateItem: WholesalePrintTemplateItem, networkImageView: NetworkImageView) {
        // An empty attribute leaves the image view untouched. A width above zero means the
        // attribute is a local file path to decode; otherwise it is treated as a remote image
        // name.
        if (!TextUtils.isEmpty(wholesalePrintTemplateItem.attribute)) {
            if (wholesalePrintTemplateItem.width > BigDecimal.ZERO) {
                // width>0 时从本地文件解码图片，否则按网络地址加载
                networkImageView.setLocalImage(true)
                val opts = BitmapFactory.Options()
                // inSampleSize 4 decodes a quarter of the width and height, so a 1200 x 1200 file
                // becomes a 300 x 300 bitmap using one sixteenth of the memory.
                opts.inSampleSize = 4

                // BitmapFactory.decodeFile returns null for a missing or undecodable file, and
                // that result is set on the view as is.
                val bitmap = BitmapFactory.decodeFile(wholesalePrintTemplateItem.attribute, opts)
                networkImageView.setImageBitmap(bitmap)
            } else {
                // Only the file-name part of the attribute is kept and joined to the store image
                // base URL; loading is left to the app-wide ImageLoader.
                val filename = ImagePathUtil.getFileName(wholesalePrintTemplateItem.attribute)
                networkImageView.setImageUrl("${ApiUrls.getStoreImageUrl()}$filename", ManagerApp.getImageLoader())
            }
        }
    }

    /**
     * Looks a view up once and keeps it in a map created on first use. A null lookup result is
     * stored, but because only a non-null entry counts as a hit, it is searched for again on the
     * next call.
     */
    fun findViewByIdCached(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    companion object
}
