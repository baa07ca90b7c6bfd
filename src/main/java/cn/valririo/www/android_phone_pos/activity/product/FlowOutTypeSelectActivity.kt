/*
 * Menu screen for flow-out actions. The common and allot entries each check the logged-in cashier
 * for a permission id. If the cashier lacks it, an AuthDialog asks for authorization, and on
 * success the flow-out page opens with type 0 or 1. The log and scan entries open with no check.
 * onActivityResult closes this screen with RESULT_OK when request 111 succeeds, and opens a
 * distribution page for a non-empty "qrCode" from request 58.
 */
package cn.valririo.www.android_phone_pos.activity.product

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator
import cn.valririo.www.app.RamState
import cn.valririo.www.vo.SdkCashier
import kotlinx.android.synthetic.main.activity_flow_out_type_select.*

class FlowOutTypeSelectActivity : BaseActivity() {

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flow_out_type_select)

        flow_out_common_ll.setOnClickListener {
            // The same id goes to hasAuth and to AuthDialog.newInstance, so the dialog asks for
            // exactly the permission the cashier lacks.
            if (RamState.cashierData.loginCashier.hasAuth(1369620170904171735L)) {
                ActivityNavigator.openFlowOutPage(activityRef, 0)
            } else {
                val authFragment: AuthDialog = AuthDialog.newInstance(1369620170904171735L)
                authFragment.setListener(object : AuthDialog.AuthCallback {
                    override fun onAuthorized(authCashier: SdkCashier) {
                        ActivityNavigator.openFlowOutPage(activityRef, 0)
                    }

                    // Cancelling leaves the user on this menu with nothing opened.
                    override fun onCancel() {

                    }
                })
                authFragment.show(this)
            }
        }

        // Same flow as the common entry, with a different permission id and flow-out type 1.
        flow_out_allot_ll.setOnClickListener {
            if (RamState.cashierData.loginCashier.hasAuth(1592378149779266915L)) {
                ActivityNavigator.openFlowOutPage(activityRef, 1)
            } else {
                val authFragment: AuthDialog = AuthDialog.newInstance(1592378149779266915L)
                authFragment.setListener(object : AuthDialog.AuthCallback {
                    override fun onAuthorized(authCashier: SdkCashier) {
                        ActivityNavigator.openFlowOutPage(activityRef, 1)
                    }

                    override fun onCancel() {

                    }
                })
                authFragment.show(this)
            }
        }

        flow_out_allot_log_ll.setOnClickListener {
            startActivity(Intent(activityRef, FlowOutLogActivity::class.java))
        }

        flow_out_scan_ll.setOnClickListener {
            ActivityNavigator.openFlowScan(activityRef, 2)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 111 always returns here, so it never reaches the QR branch. Only RESULT_OK is
        // passed on to the caller before finishing.
        if (requestCode == 111) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK)
                finish()
            }
            return
        }

        if (requestCode == 58 && resultCode == Activity.RESULT_OK) {
            // A missing or empty qrCode is ignored and no page opens.
            data?.getStringExtra("qrCode")?.let { qrCodeData ->
                if (qrCodeData.isNotEmpty()) {
                    ActivityNavigator.openFlowDistribution(this, getString(R.string.flow_out_scan_distribution), qrCodeData)
                }
            }
        }
    }

}
