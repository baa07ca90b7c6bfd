/*
 * Collects a new wholesale customer's details, sends them to the server and returns the saved
 * customer to the caller. On first focus it requests customer categories and fills the level
 * spinner with a placeholder entry at position 0 followed by the server's categories. It then
 * preselects the default category of the first stored customer-management record. Saving checks
 * the edit permission, network availability and field validity, then sends the request and shows a
 * tagged loading dialog. Server replies arrive on the Otto bus and are matched by tag: a
 * successful save stores the customer and posts a success LoadingEvent, and a later LoadingEvent
 * with callback code 1 sets RESULT_OK with the customer and finishes.
 */
package cn.valririo.www.android_phone_pos.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.AdapterView
import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.view.CustomerCategoryAdapter
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.android_phone_pos.wholesale.CashierPermissions
import cn.valririo.www.android_phone_pos.wholesale.WholesaleCustomerRequests
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.app.RamState
import app.data.dao.CustomerManagementDb
import cn.valririo.www.hangorder.NetworkUtil
import cn.valririo.www.http.ApiRequest
import cn.valririo.www.http.ApiUrls
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.LoadingEvent
import app.util.DeviceUtil
import app.util.ListUtils
import app.util.NumberUtils
import cn.valririo.www.vo.SdkCustomerCategory
import cn.valririo.www.vo.WholesaleCustomer
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.wholesale_activity_customer_add.*
import java.math.BigDecimal

class WholesaleCustomerAddActivity : BaseActivity(), View.OnClickListener {

    companion object

    /**
     * Assigned only in submitCustomer, so the failure path checks isInitialized before dismissing
     * it.
     */
    private lateinit var loadingDialog: LoadingDialog
    /**
     * Its uid is sent with the new customer; it stays null if categories never load.
     */
    private var sdkCustomerCategory: SdkCustomerCategory? = null
    /**
     * Its indexes match the spinner positions, with the placeholder at 0.
     */
    private val categories = ArrayList<SdkCustomerCategory>()
    /**
     * Set by a successful save reply and read when the loading dialog calls back; without it the
     * activity does not finish.
     */
    private var savedCustomer: WholesaleCustomer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When BaseActivity reports a restored state, nothing is set up: no layout, no bus
        // registration and no listeners.
        if (restored) {
            return
        }
        setContentView(R.layout.wholesale_activity_customer_add)
        registerBus()
        initViews()
    }

    private fun initViews() {
        leftIv.setOnClickListener(this)
        save_btn.setOnClickListener(this)
        levelLl.setOnClickListener(this)
        rightIv.visibility = View.GONE
        titleTv.text = getString(R.string.wholeSale_customer_info)

        // The spinner stays disabled until the category reply has filled its adapter.
        levelSp.isEnabled = false
        levelSp.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                // The selection is looked up in categories by spinner position, so the list and
                // the adapter must stay in the same order.
                sdkCustomerCategory = categories[levelSp.selectedItemPosition]
            }
        }
    }

    override fun onFirstFocus(): Boolean {
        loadCustomerCategories()
        return super.onFirstFocus()
    }

    private fun loadCustomerCategories() {
        val url = ApiUrls.buildApiUrl("auth/customercategories/get/")
        val parameters = HashMap<String, Any>(ApiUrls.CachedValues)
        parameters["random"] = NumberUtils.getRandom()
        // The tag is recorded through addTag so that the bus subscribers accept this reply; both
        // subscribers receive every ApiRespondData and filter it by tag.
        val requestTag = tag + "getCustomerCategories"
        val request = ApiRequest(url, parameters, Array<SdkCustomerCategory>::class.java, requestTag)
        ManagerApp.getRequestQueue().add(request)
        addTag(requestTag)
        showLoadingRes(R.string.get_customer_category)
    }


    @Subscribe
    fun onHttpRespond(data: ApiRespondData<*>) {
        if (tags.contains(data.tag)) {
            dismissLoading()

            if (!data.isSuccess) {
                showShortMessage(data.allErrorMessage)
                return
            }

            when {
                data.tag.contains("getCustomerCategories") -> {
                    val customerCategories = data.result as? Array<SdkCustomerCategory>
                    // For example, if the server returns two categories the list becomes
                    // [placeholder, c0, c1], and the drop-down arrow shows. A null or empty reply
                    // leaves only the placeholder, and the arrow is hidden.
                    val nullCtg = SdkCustomerCategory(0)
                    nullCtg.name = AndroidUtil.getString(R.string.null_str)
                    nullCtg.discount = NumberUtils.DEFAULT_DISCOUNT
                    categories.add(0, nullCtg)
                    if (customerCategories != null) {
                        for (i in customerCategories.indices) {
                            if (customerCategories[i].isPoint == null) {
                                // Categories with no isPoint value default to 1.
                                customerCategories[i].isPoint = 1
                            }
                            categories.add(i + 1, customerCategories[i])
                        }
                    }

                    levelSp!!.adapter = CustomerCategoryAdapter(categories)
                    if (categories.size == 1) {
                        ctgDownArrowIv!!.visibility = View.GONE
                    } else {
                        ctgDownArrowIv!!.visibility = View.VISIBLE
                    }

                    if (categories.isNotEmpty()) {
                        levelSp!!.setSelection(0)
                        levelSp!!.isEnabled = true
                    }

                    // Only the first stored record is used. If its default uid is null or matches
                    // no category, the placeholder stays selected; otherwise, a match at index 2
                    // selects position 2.
                    val customerManagementList = CustomerManagementDb.getInstance().searchDatas(null, null)
                    if (ListUtils.isNotEmpty(customerManagementList)) {
                        val client = customerManagementList[0]
                        val matchUid = client.defaultCategoryUidForClient
                        for (i in categories.indices) {
                            val category = categories[i]
                            if (matchUid != null && category.uid == matchUid) {
                                sdkCustomerCategory = category
                                levelSp!!.setSelection(i)
                                break
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.leftIv -> {
                DeviceUtil.hideKeyboard(name_et)
                finishWithCancel()
            }

            R.id.save_btn -> {
                // The permission is checked on every save tap, before any network or field check.
                if (CashierPermissions.hasLoginPermission(CashierPermissions.customerEditKey).not()) {
                    showShortMessage(R.string.wholesale_user_not_auth)
                    return
                }
                submitCustomer()
            }

            R.id.levelLl -> {
                // Tapping the whole row opens the spinner, but only once categories exist.
                if (categories.isNotEmpty()) {
                    levelSp!!.performClick()
                }
            }
        }
    }

    private fun submitCustomer() {
        DeviceUtil.hideKeyboard(name_et)
        if (!NetworkUtil.isNetworkAvailable()) {
            // When offline, a dialog is shown and nothing is submitted.
            DialogHelper.getInstance().show(this@WholesaleCustomerAddActivity)
        } else {
            // The non-short-circuit `and` runs testValidity on both fields, so both can flag their
            // errors at once.
            val status = name_et.testValidity() and phone_et.testValidity()
            if (status) {
                val name = name_et.text.toString()
                val phone = phone_et.text.toString()
                val addr = address_et.text.toString()
                val originalDebt = NumberUtils.stringToBigDecimal(original_debt_et.text.toString())
                val remark = remark_et.text.toString()
                val userId = RamState.account.valririoTocken.userId
                // The category uid is null when no category was ever selected.
                val customer = WholesaleCustomer(addr, originalDebt, BigDecimal.ZERO, name, remark, phone, 0L, userId, null, null, sdkCustomerCategory?.uid)
                val reqTag = "$tag" + "saveCustomer"
                WholesaleCustomerRequests.saveCustomer(customer, reqTag)
                addTag(reqTag)
                // The dialog carries the same tag as the request, which ties it to the
                // LoadingEvent posted on success.
                loadingDialog = LoadingDialog.getInstance(reqTag, getString(R.string.wholesale_customer_add_ing), 0)
                loadingDialog.show(this)
            }
        }
    }

    @Subscribe
    fun onHttpResponse(data: ApiRespondData<*>) {
        val reqTag = data.tag
        if (!tags.contains(reqTag)) {
            return
        }

        if (data.isSuccess) {
            // Only the save reply is handled here; category replies are handled in onHttpRespond.
            if (reqTag == "$tag" + "saveCustomer") {
                savedCustomer = data.result as WholesaleCustomer
                notifySaveSuccess()
            }
        } else {
            if (this::loadingDialog.isInitialized) {
                loadingDialog.dismissAllowingStateLoss()
            }

            // Network-level failures show a toast when the activity is inactive and the
            // DialogHelper dialog otherwise. Server-side failures show the server's error text.
            if (data.volleyError != null) {
                if (!isActive) {
                    showShortMessage(R.string.net_error_warning)
                    return
                }
                DialogHelper.getInstance().show(this@WholesaleCustomerAddActivity)
            } else {
                showShortMessage(data.allErrorMessage)
            }
        }
    }

    @Subscribe
    fun onLoadingEvent(event: LoadingEvent) {
        if (event.tag == "$tag" + "saveCustomer") {
            // Callback code 1 finishes the screen only after savedCustomer has been set by the
            // success reply.
            if (event.callBackCode == 1 && savedCustomer != null) {
                val intent = Intent()
                // The cast to Parcelable? selects the Parcelable overload of putExtra.
                intent.putExtra("saveCustomer", savedCustomer as Parcelable?)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    /**
     * The event has status 1 and the save tag, so it is addressed to the loading dialog created in
     * submitCustomer.
     */
    private fun notifySaveSuccess() {
        val reqTag = "$tag" + "saveCustomer"
        val event = LoadingEvent()
        event.tag = reqTag
        event.status = 1
        event.type = 0
        event.msg = getString(R.string.wholesale_add_customer_success)
        BusProvider.getInstance().post(event)
    }
}
