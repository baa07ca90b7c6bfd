/*
 * Shows the wholesale scan mode choice, 0 for manual confirm and 1 for direct add, and highlights
 * the matching row through its activated state. A tap saves the new mode in PosSettings and then
 * copies the saved value back into WholesaleState, so the saved setting and the in-memory one stay
 * equal.
 */
package cn.valririo.www.android_phone_pos.activity

import android.os.Bundle
import android.view.View
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.WholesaleState
import cn.valririo.www.hangorder.PosSettings
import kotlinx.android.synthetic.main.wholesale_activity_scan_mode_setting.*

/**
 * 批发扫码方式设置
 */
class WholesaleScanModeSettingActivity : BaseActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wholesale_activity_scan_mode_setting)
        titleTv.text = getString(R.string.wholesale_scan_mode)
        leftIv.setOnClickListener(this)
        rightIv.visibility = View.GONE
        manualModeLl.setOnClickListener(this)
        addModeLl.setOnClickListener(this)

        // 0-手动确认|1-直接添加
        manualModeLl.isActivated = WholesaleState.getScanMode() == 0
        addModeLl.isActivated = WholesaleState.getScanMode() == 1
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.leftIv -> finishWithCancel()
            R.id.manualModeLl -> {
                // Reading the value back from PosSettings, instead of passing 0 directly, keeps
                // WholesaleState equal to whatever was actually stored.
                PosSettings.setWholesaleScanMode(0)
                WholesaleState.setScanMode(PosSettings.getWholesaleScanMode())
                manualModeLl.isActivated = true
                addModeLl.isActivated = false
            }
            R.id.addModeLl -> {
                PosSettings.setWholesaleScanMode(1)
                WholesaleState.setScanMode(PosSettings.getWholesaleScanMode())
                manualModeLl.isActivated = false
                addModeLl.isActivated = true
            }

        }
    }

}
