/*
 * Lets the user switch the web order reminder on or off with one checkbox. The box starts from the
 * saved WholesaleSettings value. Each change saves the new value, mirrors it into WholesaleState,
 * and starts the web order service when checked or stops it when unchecked.
 */
package cn.valririo.www.android_phone_pos.activity

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.service.WholesaleWebOrderService
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.android_phone_pos.wholesale.WholesaleSettings
import cn.valririo.www.android_phone_pos.wholesale.WholesaleState

/**
 * 批发网络订单提醒
 */
class WholesaleWebOrderReminderActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wholesale_web_order_reminder)
        findViewById<View>(R.id.rightIv).visibility = View.GONE
        findViewById<TextView>(R.id.titleTv).text = AndroidUtil.getString(R.string.wholesale_purchase_setting)

        val isEnabled = WholesaleSettings.isWebOrderReminder()
        findViewById<CheckBox>(R.id.statusCb).isChecked = isEnabled
        // The listener is attached after the initial isChecked is set, so loading the saved value
        // does not start or stop the service.
        findViewById<CheckBox>(R.id.statusCb).setOnCheckedChangeListener { _, isChecked ->
            WholesaleSettings.setWebOrderReminder(isChecked)
            WholesaleState.setWebOrderReminder(isChecked)

            if (isChecked) {
                WholesaleWebOrderService.startWholesaleService(this)
            } else {
                WholesaleWebOrderService.stopService(this)
            }
        }
    }

}
