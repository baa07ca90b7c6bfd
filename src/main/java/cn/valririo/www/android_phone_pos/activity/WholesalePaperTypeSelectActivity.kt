/*
 * Lets the user pick one of three thermal paper styles and returns the choice to the caller. The
 * current style arrives as the required "paperStyleSetting" string extra. Each row click replaces
 * paperStyle, and updateCheckBoxes redraws the three checkboxes so only the matching one is
 * checked. Both the title back icon and the hardware back key go through back, which returns
 * RESULT_OK with the style under the same extra key.
 */
package cn.valririo.www.android_phone_pos.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import kotlinx.android.synthetic.main.wholesale_activity_paper_type_select.*

/**
 * 批发 - 纸张样式选择页
 */
class WholesalePaperTypeSelectActivity : BaseActivity(), View.OnClickListener {

    // ─── 常量 ───

    companion object {
        /**
         * String codes that are compared with the value of the incoming extra.
         */
        private const val WHOLESALE_THERMAL_PRINT_SINGLE = "1"
        private const val WHOLESALE_THERMAL_PRINT_INCOMPLETE = "2"
        private const val WHOLESALE_THERMAL_PRINT_SEEVERAL = "3"
    }

    // ─── 状态 ───

    private lateinit var paperStyle: String

    // ─── 生命周期 ───

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wholesale_activity_paper_type_select)

        paperStyle = intent.getStringExtra("paperStyleSetting")!!

        initViews()
    }

    private fun initViews() {
        titleTv.setText(R.string.wholeSale_paper_pattern_select)
        rightIv.visibility = View.GONE
        leftIv.setOnClickListener(this)
        uniform_ll.setOnClickListener(this)
        halve_ll.setOnClickListener(this)
        trisection_ll.setOnClickListener(this)

        updateCheckBoxes()
    }

    private fun updateCheckBoxes() {
        // A value other than these three codes matches no branch, so the checkboxes keep their
        // layout state, and back returns that value unchanged unless a row is tapped.
        when (paperStyle) {
            WHOLESALE_THERMAL_PRINT_SINGLE -> {
                uniform_cb.isChecked = true
                halve_cb.isChecked = false
                trisection_cb.isChecked = false
            }
            WHOLESALE_THERMAL_PRINT_INCOMPLETE -> {
                uniform_cb.isChecked = false
                halve_cb.isChecked = true
                trisection_cb.isChecked = false
            }
            WHOLESALE_THERMAL_PRINT_SEEVERAL -> {
                uniform_cb.isChecked = false
                halve_cb.isChecked = false
                trisection_cb.isChecked = true
            }
        }
    }

    // ─── 点击事件处理 ───

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.leftIv -> back()
            R.id.uniform_ll -> {
                paperStyle = WHOLESALE_THERMAL_PRINT_SINGLE
                updateCheckBoxes()
            }
            R.id.halve_ll -> {
                paperStyle = WHOLESALE_THERMAL_PRINT_INCOMPLETE
                updateCheckBoxes()
            }
            R.id.trisection_ll -> {
                paperStyle = WHOLESALE_THERMAL_PRINT_SEEVERAL
                updateCheckBoxes()
            }
        }
    }

    // ─── 返回键处理 ───

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back()
            // Returning true consumes the key, so the default back handling does not finish
            // without setting a result.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /** 回传纸张样式并关闭页面 */
    private fun back() {
        // The result always uses RESULT_OK, even when the user changed nothing.
        val intent = Intent()
        intent.putExtra("paperStyleSetting", paperStyle)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
