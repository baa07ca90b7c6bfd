/*
 * A popup that lets the user choose one of three price types: wholesale, retail or customer. It
 * receives the current choice in the "priceType" extra, highlights that option, and returns the
 * tapped option under the same key with RESULT_OK. It also shows the cart item count from
 * RamState. The customer option is offered only when WholesaleState holds a customer whose uid is
 * not 0.
 */
package cn.valririo.www.android_phone_pos.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.WholesaleState
import cn.valririo.www.app.RamState

import kotlinx.android.synthetic.main.activity_wholesale_price_select.*

class WholesalePriceSelectActivity : PopBaseActivity() {
    // Defaults to wholesale when the caller passes no "priceType" extra.
    private var priceType: Int = 0

    // These are the values carried in the "priceType" extra, both into and out of this screen.
    companion object {
        const val PRICE_TYPE_WHOLESALE = 0
        const val PRICE_TYPE_RETAIL = 1
        const val PRICE_TYPE_CUSTOMER = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (restored) return
        setContentView(R.layout.activity_wholesale_price_select)

        priceType = intent.getIntExtra("priceType", PRICE_TYPE_WHOLESALE)

        initViews()
    }

    private fun initViews() {
        // 购物车数量
        val shoppingCount = RamState.sessionData.saleData.productList.size
        // The badge appears only for a non-empty cart. INVISIBLE keeps its space in the layout.
        if (shoppingCount > 0) {
            shoppingCountTv.visibility = View.VISIBLE
            shoppingCountTv.text = RamState.sessionData.saleData.productList.size.toString()
        } else {
            shoppingCountTv.visibility = View.INVISIBLE
        }

        // 客户（有客户才显示）
        val customer = WholesaleState.wholesaleCustomer
        // The customer option is hidden when there is no customer or the uid is 0. It is still
        // marked activated below if priceType is the customer type.
        if (customer != null && customer.uid != 0L) {
            customerLl.visibility = View.VISIBLE
        } else {
            customerLl.visibility = View.GONE
        }

        // 选中状态
        wholesaleLl.isActivated = priceType == PRICE_TYPE_WHOLESALE
        // For priceType 0 to 2, exactly one option is activated. Any other value activates none.
        retailLl.isActivated = priceType == PRICE_TYPE_RETAIL
        customerLl.isActivated = priceType == PRICE_TYPE_CUSTOMER

        // Each tap returns at once under the same key the screen was opened with, so the caller
        // reads the result with the constants above.
        wholesaleLl.setOnClickListener {
            priceType = PRICE_TYPE_WHOLESALE
            val data = Intent()
            data.putExtra("priceType", priceType)
            setResult(Activity.RESULT_OK, data)
            finish()
        }
        retailLl.setOnClickListener {
            priceType = PRICE_TYPE_RETAIL
            val data = Intent()
            data.putExtra("priceType", priceType)
            setResult(Activity.RESULT_OK, data)
            finish()
        }
        customerLl.setOnClickListener {
            priceType = PRICE_TYPE_CUSTOMER
            val data = Intent()
            data.putExtra("priceType", priceType)
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, not only on first creation.
        applyTransparentBars()
    }
}
