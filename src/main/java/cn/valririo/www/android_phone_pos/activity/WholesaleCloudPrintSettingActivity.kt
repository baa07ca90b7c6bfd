/*
 * Shows and edits the cloud-printer settings: the print offset, the paper-width adjustment and a
 * link to printer management. Both values are read from WholesaleSettings when the screen is
 * created and written back only when a dialog reports a value through its ActionListener. The
 * offset goes through an input dialog and must parse as a number within -10 to 25. The width value
 * from PrinterWidthDialog is stored without any range check.
 */
package cn.valririo.www.android_phone_pos.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.dialog.InputDialogFragment
import cn.valririo.www.android_phone_pos.dialog.PrinterWidthDialog
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.WholesaleSettings
import kotlinx.android.synthetic.main.wholesale_activity_cloud_print_setting.*

class WholesaleCloudPrintSettingActivity: BaseActivity(),View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.wholesale_activity_cloud_print_setting)

        rightIv.visibility = View.GONE
        titleTv.text = getString(R.string.wholeSale_cloud_printer)
        leftIv.setOnClickListener(this)
        printer_manage_ll.setOnClickListener(this)
        printer_offset_ll.setOnClickListener(this)
        paper_width_adjust_ll.setOnClickListener(this)

        // Both labels show the stored floats as text, so an offset of 5 appears as "5.0".
        printer_offset_tv.text = WholesaleSettings.cloudPrintOffset.toString()
        paper_width_adjust_tv.text = WholesaleSettings.printerWidthAdjustValue.toString()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.leftIv -> finishWithCancel()
            // The management screen is opened for a result under request code 2021.
            R.id.printer_manage_ll -> startActivityForResult(Intent(this, WholesaleCloudPrintManageActivity::class.java), 2021)
            // The dialog is pre-filled with the current offset, and its subtitle gives the
            // accepted range that the listener below enforces.
            R.id.printer_offset_ll -> InputDialogFragment.newInstanceWithSubTitle(
            getString(R.string.wholesale_printer_offset_setting),"区间: -10~25",
            WholesaleSettings.cloudPrintOffset.toString(), 1)
                .apply {
                    this@apply.show(this@WholesaleCloudPrintSettingActivity.activityRef)
                    setListener(object : BaseDialogFragment.ActionListener {
                        override fun onQuit() {
                        }

                        override fun onOpenSettings(intent: Intent?) {
                            intent?.let {
                                var msg = it.getStringExtra("msg")
                                // Missing or empty text is stored as offset 0. Non-numeric or
                                // out-of-range text is ignored.
                                if (msg.isNullOrEmpty()) {
                                    msg = "0"
                                }
                                // For example, "-5.5" is stored as -5.5, "30" fails the range
                                // check below, and "abc" returns here, so the label and setting
                                // stay unchanged.
                                val offset = msg.toFloatOrNull() ?: return
                                if (offset < -10f || offset > 25f) return
                                // The label is updated before the setting, and both take the same
                                // parsed value, so the screen matches what is stored.
                                printer_offset_tv.text = offset.toString()
                                WholesaleSettings.cloudPrintOffset = offset
                            }
                        }

                        override fun onCancel2() {
                        }

                    })
                }
            // Unlike the offset dialog, the listener here is attached before the dialog is shown.
            R.id.paper_width_adjust_ll -> PrinterWidthDialog().apply {
                this@apply.setListener(object : BaseDialogFragment.ActionListener {
                    override fun onQuit() {
                    }

                    override fun onOpenSettings(intent: Intent?) {
                        intent?.let {
                            // A result without "adjustValue" reads as 0f, which overwrites any
                            // earlier adjustment with 0.0.
                            val adjustValue = it.getFloatExtra("adjustValue", 0f)
                            paper_width_adjust_tv.text = adjustValue.toString()
                            WholesaleSettings.printerWidthAdjustValue = adjustValue
                        }
                    }

                    override fun onCancel2() {
                    }
                })
                this@apply.show(this@WholesaleCloudPrintSettingActivity.activityRef)
            }
        }
    }


}
