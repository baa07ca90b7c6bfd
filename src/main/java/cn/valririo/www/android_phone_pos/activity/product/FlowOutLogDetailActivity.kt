/*
 * Shows one flow-out stock record passed in as the "sdkStockFlowDetail" intent extra and lets the
 * user print its products. onCreate reads the record once into stockFlowDetail, fills the header
 * views, looks up the cashier's name and binds the record's items to the list. The print button
 * reuses that same items list: it turns each item into a Product from ProductDao and sends a
 * FlowOutEvent to HardwareService.
 */
package cn.valririo.www.android_phone_pos.activity.product

import android.os.Bundle
import android.text.TextUtils
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.app.AppConstants
import app.data.dao.CashierDao
import cn.valririo.www.database.ProductDao
import cn.valririo.www.hardware.receipt.FlowOutEvent
import cn.valririo.www.mo.Product
import cn.valririo.www.service.hardware.HardwareService
import app.util.NumberUtils
import cn.valririo.www.view.CommonAdapter.CommonAdapter
import cn.valririo.www.view.CommonAdapter.ViewHolder
import cn.valririo.www.vo.SdkStockFlowDetail
import cn.valririo.www.vo.SdkStockFlowItemExtVariance
import kotlinx.android.synthetic.main.activity_flow_out_log_detail.*

/**
 * 出库记录详情，可打印出库商品
 */

class FlowOutLogDetailActivity : BaseActivity() {

    companion object {}

    // Set only in onCreate. If the extra is missing it stays null, the header views are left
    // unfilled and printing returns early.
    var stockFlowDetail: SdkStockFlowDetail? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flow_out_log_detail)

        stockFlowDetail = intent.getSerializableExtra("sdkStockFlowDetail") as SdkStockFlowDetail?

        var storeStr = stockFlowDetail?.operatorUserCompany
        // The store label is the operator company alone, or both companies joined by " ~ " when a
        // next company is present. For example, "Shop A" and "Shop B" give "Shop A ~ Shop B".
        if (!TextUtils.isEmpty(stockFlowDetail?.nextStockFlowUserCompany)) {
            storeStr = "${stockFlowDetail?.operatorUserCompany} ~ ${stockFlowDetail?.nextStockFlowUserCompany}"
        }

        stockFlowDetail?.let {
            create_date_time_tv.text = stockFlowDetail?.createdDateTime
            store_tv.text = storeStr
            remark_tv.text = stockFlowDetail?.remarks

            // Only the first cashier whose uid matches is used. If none matches, cashier_tv keeps
            // its layout text.
            CashierDao.getInstance().queryCashiers("uid=?", arrayOf("${stockFlowDetail?.createByCashierUid}")).let { cashierList ->
                if (cashierList.isNotEmpty()) {
                    cashier_tv.text = cashierList[0].name
                }
            }
        }

        val items = stockFlowDetail?.items
        product_lv.adapter = object : CommonAdapter<SdkStockFlowItemExtVariance>(activityRef, items, R.layout.adapter_flow_out_log_product) {
            override fun convert(holder: ViewHolder?, variance: SdkStockFlowItemExtVariance?, position: Int) {
                holder?.setText(R.id.name_tv, variance?.productName)
                holder?.setText(R.id.barcode_tv, variance?.barcode)
                // The price shows the currency symbol, then sellPrice formatted by NumberUtils.
                holder?.setText(R.id.sell_price_tv, "${AppConstants.currencySymbol} ${NumberUtils.format(variance?.sellPrice)}")
                holder?.setText(R.id.qty_tv, "x ${NumberUtils.format(variance?.updateStock)}")
            }
        }

        print_tv.setOnClickListener {
            items ?: return@setOnClickListener

            val productList: MutableList<Product> = ArrayList()

            items.forEach {
                // Each item costs one database lookup by productUid. The item's updateStock
                // becomes the printed quantity.
                productList.add(Product(ProductDao.getInstance().searchOneProduct("uid=?", arrayOf("${it.productUid}")), it.updateStock))
            }

            val printTemplate = FlowOutEvent(stockFlowDetail?.nextStockFlowUserCompany, productList, stockFlowDetail?.remarks, 0)
            HardwareService.getInstance().printTemplate(printTemplate)
            // Shown right after printTemplate returns; no print result is checked.
            showShortMessage(R.string.job_print_finish)
        }
    }

}
