/*
 * Collects supplier details from a form, sends a save request, and shows a loading dialog keyed to
 * the same tag. Replies arrive on the Otto bus in onHttpResponse. A success there posts a
 * LoadingEvent, and the activity closes with RESULT_OK only when onLoadingEvent later sees
 * callBackCode 1 for that tag. Every step depends on the tag being built as the activity's tag
 * plus "saveSupplier" in all four places, so a change to one must be made to all.
 */
package cn.valririo.www.android_phone_pos.activity

import android.os.Bundle
import android.view.View
import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.WholesaleSupplierRequests
import cn.valririo.www.hangorder.NetworkUtil
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.LoadingEvent
import app.util.DeviceUtil
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.wholesale_activity_supplier_add.*

/**
 * 批发 新增供应商
 */
class WholesaleSupplierAddActivity : BaseActivity(), View.OnClickListener {

    companion object

    private lateinit var loadingDialog: LoadingDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When restored is true, the layout, bus registration and click listeners are all skipped.
        if (restored) return

        setContentView(R.layout.wholesale_activity_supplier_add)
        registerBus()
        initViews()
    }

    private fun initViews() {
        leftIv.setOnClickListener(this)
        save_btn.setOnClickListener(this)

        rightIv.visibility = View.GONE
        titleTv.text = getString(R.string.wholeSale_supplier_info)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.leftIv -> {
                DeviceUtil.hideKeyboard(name_et)
                finishWithCancel()
            }
            R.id.save_btn -> submitSupplier()
        }
    }

    private fun submitSupplier() {
        DeviceUtil.hideKeyboard(name_et)

        if (!NetworkUtil.isNetworkAvailable()) {
            DialogHelper.getInstance().show(this)
            return
        }

        // Nothing is sent when the name field fails its own validity check.
        if (name_et.testValidity()) {
            val name = name_et.text.toString()
            val linkMan = linkman_et.text.toString()
            // An empty phone is sent as null, while the other empty fields are sent as empty
            // strings.
            val phone = phone_et.text.toString().let { if (it.isEmpty()) null else it }
            val address = address_et.text.toString()
            val remark = remark_et.text.toString()

            val saveTag = tag + "saveSupplier"
            WholesaleSupplierRequests.saveSupplier(
                name, linkMan, phone, address, remark, 0L, saveTag
            )
            // Registering the tag is what lets onHttpResponse accept the reply; without it the
            // response is ignored.
            addTag(saveTag)

            // The dialog is created only here, so the failure branch below assumes a save has
            // already been started.
            loadingDialog = LoadingDialog.getInstance(saveTag, getString(R.string.wholesale_supplier_add_ing), 0)
            loadingDialog.show(this)
        }
    }

    @Subscribe
    fun onHttpResponse(data: ApiRespondData<*>) {
        val tag = data.tag
        // Responses for tags this activity never registered are dropped.
        if (!tags.contains(tag)) return

        if (data.isSuccess) {
            when (tag) {
                this.tag + "saveSupplier" -> postSaveEvent()
            }
        } else {
            loadingDialog.dismissAllowingStateLoss()

            // With no volley error, the server's message is shown; with one, the network dialog
            // appears only while the activity is active, otherwise a toast.
            if (data.volleyError == null) {
                showShortMessage(data.allErrorMessage)
            } else if (isActive) {
                DialogHelper.getInstance().show(this)
            } else {
                showShortMessage(R.string.net_error_warning)
            }
        }
    }

    @Subscribe
    fun onLoadingEvent(event: LoadingEvent) {
        // Both the matching tag and callBackCode 1 are required before the screen closes.
        if (event.tag == tag + "saveSupplier" && event.callBackCode == 1) {
            setResult(RESULT_OK)
            finish()
        }
    }

    private fun postSaveEvent() {
        val event = LoadingEvent().apply {
            this.tag = this@WholesaleSupplierAddActivity.tag + "saveSupplier"
            status = 1
            type = 0
            msg = getString(R.string.wholesale_add_supplier_success)
        }
        BusProvider.getInstance().post(event)
    }
}
