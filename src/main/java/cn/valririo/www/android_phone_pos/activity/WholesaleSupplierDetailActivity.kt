/*
 * Shows the wholesale supplier passed in the launching intent, lets the user edit its name,
 * contact, phone, address and remark, and sends the edit as a request tagged with this screen's
 * tag plus "saveSupplier". Results come back over the event bus. A successful save posts a
 * LoadingEvent with the same tag, and an incoming LoadingEvent with that tag and callBackCode 1
 * closes the screen with RESULT_OK. The debt and reconciliation screens receive the same supplier.
 * Only an OK result from the debt screen marks the supplier changed, which makes back() report
 * RESULT_OK instead of cancelling.
 */
package cn.valririo.www.android_phone_pos.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.WholesaleSupplierRequests
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.hangorder.NetworkUtil
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.LoadingEvent
import app.util.DeviceUtil
import app.util.NumberUtils
import cn.valririo.www.vo.WholesaleSupplier
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.wholesale_activity_wholesale_supplier_detail.*
import java.io.Serializable

/**
 * 供应商详单页面
 */
class WholesaleSupplierDetailActivity : BaseActivity(), View.OnClickListener {
    /**
     * Read once from the "wholesaleSupplier" extra; when it is missing, showSupplier leaves every
     * field unfilled.
     */
    private var supplier: WholesaleSupplier? = null

    /**
     * Created for each save request with that request's tag; this screen dismisses it only when a
     * response fails.
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * 供应商信息是否有修改，true表示修改过，false表示未修改过
     */
    private var supplierChanged = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the base class reports restored, none of the setup below runs.
        if (restored) return

        setContentView(R.layout.wholesale_activity_wholesale_supplier_detail)
        // Registered before any request is sent, so onHttpResponse and onLoadingEvent can receive
        // bus events.
        registerBus()
        readSupplierExtra()
        initViews()
    }

    private fun readSupplierExtra() {
        supplier = intent.getSerializableExtra("wholesaleSupplier") as WholesaleSupplier?
    }

    private fun initViews() {
        leftIv.setOnClickListener(this)

        save_btn.setOnClickListener(this)

        rightIv.visibility = View.GONE
        titleTv.text = getString(R.string.wholeSale_supplier_info)

        debt_detail_ll.setOnClickListener(this)
        supplier_receipt_detail_ll.setOnClickListener(this)
        showSupplier(supplier)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.leftIv -> back()
            R.id.debt_detail_ll -> {
                val intent = Intent(this, WholesaleSupplierDebtDetailActivity::class.java)
                intent.putExtra("wholesaleSupplier", supplier as Serializable?)
                // 2011 is the request code onActivityResult checks; the reconciliation screen is
                // started without a result, so it cannot mark the supplier changed.
                startActivityForResult(intent, 2011)
            }
            R.id.supplier_receipt_detail_ll -> {
                val intent = Intent(this, SupplierReconciliationActivity::class.java)
                intent.putExtra("wholesaleSupplier", supplier as Serializable?)
                startActivity(intent)
            }
            R.id.save_btn -> saveSupplier()
        }
    }

    private fun back() {
        DeviceUtil.hideKeyboard(name_et)
        // supplierChanged is set only when the debt screen returns OK, so the caller learns that
        // supplier data may have moved.
        if (supplierChanged) {
            setResult(RESULT_OK)
            finish()
        } else {
            finishWithCancel()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back()
            // Consumes the back key so that back() chooses the result code instead of the default
            // finish.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 展示供应商的详情
     *
     * @param supplier 供应商信息
     */
    private fun showSupplier(supplier: WholesaleSupplier?) {
        supplier?.let {
            with(name_et) {
                setText(it.name)
                // Puts the cursor after the last character of the name.
                setSelection(length())
            }
            linkman_et.setText(it.linkman)
            phone_et.setText(it.tel)
            address_et.setText(it.address)
            remark_et.setText(it.remarks)
            trading_amount_tv.text = NumberUtils.format(it.totalAmount)
            order_quantity_tv.text = NumberUtils.format(it.orderQuantity)
            debt_amount_tv.text = NumberUtils.format(it.unSettlementAmount)
        }
    }

    /**
     * 请求保存供应商信息
     */
    private fun saveSupplier() {
        DeviceUtil.hideKeyboard(name_et)
        // With no network, a dialog is shown and no request is sent.
        if (!NetworkUtil.isNetworkAvailable()) {
            DialogHelper.newInstance().show(this)
            return
        }

        // Only the name is validated; the other fields are sent as typed, even when empty.
        if (name_et.testValidity()) {
            val name = name_et.text.toString()
            val linkman = linkman_et.text.toString()
            val phone = phone_et.text.toString()
            val address = address_et.text.toString()
            val remark = remark_et.text.toString()

            val requestTag = "$tag" + "saveSupplier"
            // An empty phone is sent as null, while the other empty fields are sent as empty
            // strings.
            WholesaleSupplierRequests.saveSupplier(
                    name, linkman, if (phone.isEmpty()) null else phone, address, remark, supplier!!.uid,
                    requestTag)
            // Registering the tag lets onHttpResponse accept the matching response through
            // tags.contains.
            addTag(requestTag)
            loadingDialog = LoadingDialog.newInstance(requestTag, getString(R.string.wholesale_supplier_edit_ing), 0)
            loadingDialog!!.show(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2011 && resultCode == RESULT_OK) {
            supplierChanged = true
            onFirstFocus()
        }
    }

    @Subscribe
    fun onHttpResponse(data: ApiRespondData<*>) {
        val tag = data.tag

        // The bus delivers to every subscriber, so responses whose tag this screen never added are
        // ignored.
        if (tags.contains(tag)) {
            if (data.isSuccess) {
                // A successful save does not dismiss the dialog here; it posts a LoadingEvent
                // instead.
                if (tag == "${this.tag}" + "saveSupplier") {
                    showSaveSuccess()
                    return
                }
            } else {
                if (tag == "${this.tag}" + "queryCustomerWithTradeInfo") {
                    dismissLoading()
                }

                if (loadingDialog != null) {
                    loadingDialog!!.dismissAllowingStateLoss()
                }

                // With no volleyError, the server's own error text is shown; a network error shows
                // a dialog while the screen is active and a short message otherwise.
                if (data.volleyError == null) {
                    showShortMessage(data.allErrorMessage)
                } else if (isActive) {
                    DialogHelper.newInstance().show(this)
                } else {
                    showShortMessage(R.string.net_error_warning)
                }

            }
        }
    }

    private fun showSaveSuccess() {
        val event = LoadingEvent()
        // Uses the same tag string that the loading dialog for the save was created with.
        event.tag = tag + "saveSupplier"
        event.status = 1
        event.type = 0
        event.msg = getString(R.string.wholesale_save_supplier_success)
        BusProvider.getInstance().post(event)
    }

    @Subscribe
    fun onLoadingEvent(event: LoadingEvent) {
        val requestTag = tag + "saveSupplier"
        // The event posted by showSaveSuccess sets status, not callBackCode, so the screen closes
        // only when an event with callBackCode 1 arrives.
        if (event.tag == requestTag && event.callBackCode == 1) {
            setResult(RESULT_OK)
            finish()
        }
    }

    companion object

}
