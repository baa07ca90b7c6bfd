/*
 * Shows the purchase setting screen with one checkbox bound to the purchase-price-update setting.
 * The box is checked when the stored value is 1, and PurchaseStatusListener saves later toggles.
 */
package cn.valririo.www.android_phone_pos.activity

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.android_phone_pos.wholesale.WholesaleSettings

class WholesalePurchaseSettingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wholesale_purchase_setting)
        findViewById<ImageView>(R.id.rightIv).also { view -> view.visibility = View.GONE }
        findViewById<TextView>(R.id.titleTv).also {view -> view.text = AndroidUtil.getString(R.string.wholesale_purchase_setting) }
        val status = WholesaleSettings.getPurchasePriceUpdate()
        findViewById<CheckBox>(R.id.statusCb).also { view -> view.isChecked = (status == 1) }
        // The listener is attached after isChecked is set, so showing the stored value does not
        // trigger a write back to the setting.
        findViewById<CheckBox>(R.id.statusCb).setOnCheckedChangeListener(PurchaseStatusListener)
    }
}
