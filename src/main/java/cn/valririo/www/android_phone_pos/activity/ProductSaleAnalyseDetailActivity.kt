/*
 * Shows a detail screen for one product's wholesale sales report, passed in as a parcelable extra
 * along with its list position. onCreate reads the extras and sets up the title bar, then
 * updateViews fills every label from the report. updateViews calls loadProductImage and
 * getUnitName, which query the local product, image and unit tables. Each total is the sum of a
 * sale figure and a return figure, and cost and profit are shown only with the product-read
 * permission, otherwise as "*". All view lookups go through findCachedView, which keeps
 * findViewById results in a map it creates on first use.
 */
package cn.valririo.www.android_phone_pos.activity

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.CashierPermissions
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.database.ProductDao
import cn.valririo.www.database.ProductImageDao
import cn.valririo.www.database.ProductUnitDao
import cn.valririo.www.database.ProductUnitExchangeDao
import app.log.Logger
import cn.valririo.www.http.ApiUrls
import cn.valririo.www.util.ImagePathUtil
import app.util.NumberUtils as MoneyFormatter
import app.util.StringUtil as StringUtils
import cn.valririo.www.view.RoundAngleImageView2
import cn.valririo.www.vo.SdkProductImage
import cn.valririo.www.vo.WholesaleSingleProductReportInfo

class ProductSaleAnalyseDetailActivity : BaseActivity(), View.OnClickListener {
    /**
     * Set only in onCreate, before updateViews runs, so updateViews must not be called before
     * then.
     */
    private lateinit var reportInfo: WholesaleSingleProductReportInfo
    /**
     * Zero-based list index, shown as position + 1; with the -1 default the order label reads "0".
     */
    private var position: Int = -1

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When restored is true, onCreate returns before the layout and reportInfo are set, so
        // none of the code below runs.
        if (restored) {
            return
        }
        setContentView(R.layout.activity_productsale_analyse_detail)

        registerBus()

        // The cast throws if the "INTENT" extra is missing or is another type.
        reportInfo = intent.getParcelableExtra<Parcelable>("INTENT") as WholesaleSingleProductReportInfo
        position = intent.getIntExtra("POSITION", -1)

        (findCachedView(R.id.titleTv) as TextView).text = getString(R.string.wholesale_product_sell_detail)
        (findCachedView(R.id.leftIv) as ImageView).setOnClickListener(this)
        (findCachedView(R.id.rightIv) as ImageView).visibility = View.INVISIBLE

        // Needs both reportInfo and position assigned above.
        updateViews()
    }

    fun updateViews() {
        loadProductImage(reportInfo.productUid)

        (findCachedView(R.id.order_tv) as TextView).text = (position + 1).toString() + ""
        (findCachedView(R.id.name_tv) as TextView).text = reportInfo.productName
        (findCachedView(R.id.specification_tv) as TextView).text =getString(R.string.wholesale_report_specification,reportInfo.specification)
        // Empty when the product has no base unit with a matching unit row, so the unit label is
        // filled with an empty name.
        val unitName: String = getUnitName(reportInfo.productUid)
        (findCachedView(R.id.unit_tv) as TextView).text = getString(R.string.wholesale_report_unit,unitName)
        (findCachedView(R.id.stock_tv) as TextView).text =getString(R.string.wholesale_report_stock,reportInfo.stock)

        // The total receipt count adds sale and return orders, so 5 sales and 2 returns show 7.
        var receiptCounts = reportInfo.sellOrderNumber
        receiptCounts += reportInfo.returnOrderNumber
        (findCachedView(R.id.receipt_counts_tv) as TextView).text = getString(R.string.wholesale_report_receipt_counts,receiptCounts)
        (findCachedView(R.id.sale_receipt_counts_tv) as TextView).text =getString(R.string.wholesale_report_receipt_sale,reportInfo.sellOrderNumber.toString())
        (findCachedView(R.id.refund_receipt_counts_tv) as TextView).text =getString(R.string.wholesale_report_receipt_refund,reportInfo.returnOrderNumber.toString())
        // The quantity total is built the same way with add, so 10 sold plus 3 returned gives 13;
        // the two parts are then shown on their own lines.
        var sales = reportInfo.sellNumber
        sales = sales.add(reportInfo.returnNumber)
        (findCachedView(R.id.product_sales_tv) as TextView).text =getString(R.string.wholesale_report_product_sales,MoneyFormatter.format( sales))
        (findCachedView(R.id.product_sale_counts_tv) as TextView).text =getString(R.string.wholesale_report_receipt_sale, MoneyFormatter.format(reportInfo.sellNumber))
        (findCachedView(R.id.product_refund_counts_tv) as TextView).text =getString(R.string.wholesale_report_receipt_refund,MoneyFormatter.format( reportInfo.returnNumber))
        var saleAmount = reportInfo.sellMoney
        saleAmount = saleAmount.add(reportInfo.returnMoney)
        (findCachedView(R.id.total_sale_amount_tv) as TextView).text =getString(R.string.wholesale_report_sale_amount,MoneyFormatter.format( saleAmount))
        (findCachedView(R.id.sale_total_amount_tv) as TextView).text =getString(R.string.wholesale_report_receipt_sale,MoneyFormatter.format( reportInfo.sellMoney))
        (findCachedView(R.id.refund_total_amount_tv) as TextView).text =getString(R.string.wholesale_report_receipt_refund,MoneyFormatter.format( reportInfo.returnMoney))

        // Without the permission every cost and profit field shows "*", so no figure from the
        // report reaches those labels.
        if (CashierPermissions.hasLoginPermission(CashierPermissions.productReadKey)) {
            var totalCost = reportInfo.sellCost
            totalCost = totalCost.add(reportInfo.returnCost)
            (findCachedView(R.id.total_cost_amount_tv) as TextView).text =getString(R.string.wholesale_report_total_cost,MoneyFormatter.format( totalCost.stripTrailingZeros()))
            (findCachedView(R.id.sale_cost_amount_tv) as TextView).text =getString(R.string.wholesale_report_receipt_sale,MoneyFormatter.format( reportInfo.sellCost.stripTrailingZeros()))
            (findCachedView(R.id.refund_cost_amount_tv) as TextView).text =getString(R.string.wholesale_report_receipt_refund,MoneyFormatter.format( reportInfo.returnCost.stripTrailingZeros()))
            (findCachedView(R.id.total_profit_amount_tv) as TextView).text =getString(R.string.wholesale_sale_profit,MoneyFormatter.format( reportInfo.grossProfit))
        } else {
            (findCachedView(R.id.total_cost_amount_tv) as TextView).text =getString(R.string.wholesale_report_total_cost,"*")
            (findCachedView(R.id.sale_cost_amount_tv) as TextView).text =getString(R.string.wholesale_report_receipt_sale,"*")
            (findCachedView(R.id.refund_cost_amount_tv) as TextView).text =getString(R.string.wholesale_report_receipt_refund,"*")
            (findCachedView(R.id.total_profit_amount_tv) as TextView).text =getString(R.string.wholesale_sale_profit,"*")
        }
    }


    /**
     * The default and error drawables are set before the lookup, so the placeholder stays when no
     * product matches the uid and no URL is ever set.
     */
    private fun loadProductImage(productUid: Long) {
        val product = ProductDao.getInstance().getProductByUid(productUid)
        (findCachedView(R.id.img) as RoundAngleImageView2).setDefaultImageResId(R.drawable.wholesale_product_bg_default)
        (findCachedView(R.id.img) as RoundAngleImageView2).setErrorImageResId(R.drawable.wholesale_product_bg_default)
        product?.let {
            var cover: SdkProductImage? = null
            // Images are matched to the product by barcode, not by uid.
            val imageList = ProductImageDao.getInstance().queryImages("barcode=?", arrayOf(product!!.barcode))

            // The first image is the fallback cover; any later image with a non-empty path and
            // isCover == 1 replaces it, so the last such image wins.
            if (imageList.size > 0) {
                cover = imageList.get(0)
                cover.path = ImagePathUtil.formatImagePath(cover.path)
                for (img in imageList) {
                    if (!android.text.TextUtils.isEmpty(img.path)) {
                        if (img.isCover == 1) {
                            img.path = ImagePathUtil.formatImagePath(img.path)
                            cover = img
                        }
                    }
                }
            }

            val productImagePath = cover?.path
            val hasImg = !StringUtils.isEmpty(productImagePath)
            if (hasImg) {
                // The full URL is the store image base URL with the relative path appended.
                val storeImgUrl = ApiUrls.getStoreImageUrl()
                val imgUrl = storeImgUrl + productImagePath

                Logger.debug("MainProductAdapter imgUrl = $imgUrl")

                (findCachedView(R.id.img) as RoundAngleImageView2).setImageUrl(imgUrl, ManagerApp.getImageLoader())
            } else {
                (findCachedView(R.id.img) as RoundAngleImageView2).setImageUrl(null, ManagerApp.getImageLoader())
            }
        }

    }

    // Name of the first base unit found for the product, or "" if none.
    fun getUnitName(productUid: Long): String {
        var name: String = ""
        // Every exchange row for the product is scanned in query order; the uid is passed as a
        // string argument.
        val productUnitExchangeList = ProductUnitExchangeDao.getInstance().query("productUid=?", arrayOf("" + productUid))
        if (productUnitExchangeList.isNotEmpty()) {
            for (productUnitExchange in productUnitExchangeList) {
                // The unit is queried for each exchange row, even rows that turn out not to be
                // base units.
                val productUnitList = ProductUnitDao.getInstance().query(
                    "uid=?",
                    arrayOf("" + productUnitExchange.getProductUnitUid())
                )
                // Only a base row whose unit exists ends the search; a base row with no unit row
                // is skipped and the loop goes on.
                if (productUnitExchange.isBase == 1) {
                    if (productUnitList.isNotEmpty()) {
                        name = productUnitList[0].getName()
                        break
                    }
                }
            }
        }
        return name
    }

    override fun onClick(v: View?) {
        // A null view is ignored; only the left title icon is handled, and it closes the screen.
        v?.run {
            when(v.id){
                R.id.leftIv->{
                    finish()
                }
            }
        }
    }

    /**
     * Maps view ids to views already found; stays null until the first lookup.
     */
    private var viewCache: HashMap<Int, View>? = null

    fun findCachedView(id: Int): View {
        if (viewCache == null)
            viewCache = HashMap()

        var v = viewCache!![id]

        // A missing id stores null, so the lookup repeats on each call and the !! below throws for
        // an id not in the layout.
        if (v == null) {
            v = findViewById<View>(id)
            viewCache!![id] = v
        }
        return v!!
    }
}
