/*
 * Shows the wholesale order settings screen, whose only entry opens the scan mode settings screen.
 * onCreate inflates the layout, hides the right title icon, sets the title and sends clicks on the
 * back icon and the scan mode row to onClick.
 */
package cn.valririo.www.android_phone_pos.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import kotlinx.android.synthetic.main.wholesale_activity_order_setting.*

/**
 * 批发 - 订单设置页
 *
 * 提供扫码模式设置入口，点击进入 [WholesaleScanModeSettingActivity]
 */
class WholesaleOrderSettingActivity : BaseActivity(), View.OnClickListener {

    // ─── 生命周期 ───

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wholesale_activity_order_setting)

        rightIv.visibility = View.GONE
        titleTv.text = getString(R.string.wholesale_order_setting)

        leftIv.setOnClickListener(this)
        scan_mode_ll.setOnClickListener(this)
    }

    // ─── 点击事件处理 ───

    override fun onClick(v: View?) {
        when (v?.id) {
            // The back icon cancels out through finishWithCancel, while the scan mode row starts
            // the next screen without waiting for a result.
            R.id.leftIv -> finishWithCancel()
            R.id.scan_mode_ll -> startActivity(
                Intent(this@WholesaleOrderSettingActivity, WholesaleScanModeSettingActivity::class.java)
            )
        }
    }
}
