/*
 * Edits the dine-in serving and appointment timeouts plus two flags. Values are read from
 * PosSettings at creation, and each timeout is changed through a number-input screen and checked
 * on return. All four values are written back to PosSettings in finishWithCancel, so edited
 * numbers live only in the two fields until then.
 */
package cn.valririo.www.android_phone_pos.activity.chineseFood

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator
import cn.valririo.www.hangorder.PosSettings

class ChineseFoodSettingActivity : BaseActivity(), View.OnClickListener {

    /**
     * Snapshots read when the activity is constructed. The input screen starts from them, and
     * rejected input leaves them unchanged.
     */
    private var servingTime = PosSettings.getServingTimeout()
    private var appointTimeOut = PosSettings.getAppointTimeout()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chinese_food_setting)
        initViews()
    }

    private fun initViews() {
        findViewById<TextView>(R.id.serving_time_tv).text = "$servingTime"
        findViewById<CheckBox>(R.id.serving_time_out_cb).isChecked = PosSettings.isServingTimeoutEnabled()
        findViewById<TextView>(R.id.serving_time_tv).setOnClickListener(this)
        findViewById<TextView>(R.id.appoint_time_out_tv).text = "$appointTimeOut"
        findViewById<TextView>(R.id.appoint_time_out_tv).setOnClickListener(this)
        findViewById<CheckBox>(R.id.kitchen_print_delay_production_cb).isChecked = PosSettings.isKitchenPrintDelayProduction()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.serving_time_tv -> {
                // onActivityResult tells the two inputs apart by the result's "type" extra: 1 is
                // the serving time and 2 is the appointment timeout.
                ActivityNavigator.startNumInput(this, 1, servingTime, getString(R.string.serving_time_out))
            }
            R.id.appoint_time_out_tv -> {
                ActivityNavigator.startNumInput(this, 2, appointTimeOut, getString(R.string.appoint_time_out))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // result of the number input
        if (requestCode != 264) {
            return
        }

        if (resultCode == Activity.RESULT_OK && data != null) {
            // A missing type defaults to 1, which is treated as the serving time. Other types are
            // ignored.
            val type = data.getIntExtra("type", 1)
            if (type == 1) {
                val number = data.getIntExtra("number", servingTime)
                // Accepts 1 to 60 inclusive. For example 0 or 61 is rejected with a message, and
                // both the field and the label keep the old value.
                if (number <= 0 || number > 60) {
                    showShortMessage("您输入的时间需要在 1 至 60 分钟内!")
                    return
                }
                servingTime = number
                findViewById<TextView>(R.id.serving_time_tv).text = "$servingTime"
            } else if (type == 2) {
                val number = data.getIntExtra("number", appointTimeOut)
                // Accepts 1 to 300 inclusive, so 300 is kept and 301 is rejected.
                if (number <= 0) {
                    showShortMessage("您输入的时间需要大于0!")
                    return
                }
                if (number > 300) {
                    showShortMessage("您输入的时间需要在 5 小时内!")
                    return
                }
                appointTimeOut = number
                findViewById<TextView>(R.id.appoint_time_out_tv).text = "$appointTimeOut"
            }
        }
    }

    // save the settings when leaving
    override fun finishWithCancel() {
        // Saves both numbers and the current checkbox states before the base class finishes.
        PosSettings.setServingTimeout(servingTime)
        PosSettings.setAppointTimeout(appointTimeOut)
        PosSettings.setServingTimeoutEnabled(findViewById<CheckBox>(R.id.serving_time_out_cb).isChecked)
        PosSettings.setKitchenPrintDelayProduction(findViewById<CheckBox>(R.id.kitchen_print_delay_production_cb).isChecked)
        super.finishWithCancel()
    }

    companion object
}
