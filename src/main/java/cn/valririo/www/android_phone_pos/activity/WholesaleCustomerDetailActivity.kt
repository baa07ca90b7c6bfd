/*
 * Shows one wholesale customer passed in by intent, lets the user edit or delete it, and loads its
 * trade totals and the customer category list from the server. onCreate registers on the bus,
 * reads the customer and wires the views, then onFirstFocus sends the detail and category
 * requests. Each request uses tag plus a suffix, recorded with addTag, and onHttpResponse handles
 * only replies whose tag was recorded. Save and delete successes post a LoadingEvent with the same
 * tag, and onLoadingEvent sets the result and finishes when that event carries callBackCode 1.
 * needRefresh, set after the debt detail screen returns OK, makes back() report the customer
 * instead of cancelling.
 */
package cn.valririo.www.android_phone_pos.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.dialog.WarningDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.view.CustomerCategoryAdapter
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.android_phone_pos.wholesale.CashierPermissions
import cn.valririo.www.android_phone_pos.wholesale.DateRangeHelper
import cn.valririo.www.android_phone_pos.wholesale.WholesaleCustomerRequests
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.app.RamState
import cn.valririo.www.hangorder.NetworkUtil
import cn.valririo.www.http.ApiRequest
import cn.valririo.www.http.ApiUrls
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.LoadingEvent
import app.util.DeviceUtil
import app.util.NumberUtils
import cn.valririo.www.vo.SdkCustomerCategory
import cn.valririo.www.vo.WholesaleCustomer
import cn.valririo.www.vo.WholesaleCustomerDetailInfo
import cn.valririo.www.vo.WholesaleTradeInfo
import com.andreabaccega.widget.FormEditText
import com.squareup.otto.Subscribe
import java.math.BigDecimal
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap

class WholesaleCustomerDetailActivity :
    BaseActivity(),
    View.OnClickListener {

    /**
     * Maps a view id to its view, created on first use, so each id costs one findViewById while
     * the activity lives.
     */
    private var viewCache: HashMap<Int, View>? = null
    /**
     * The first lookup of an id calls findViewById and stores the result, and later calls return
     * the stored view. The cast is unchecked, so the type argument must match the view type in the
     * layout. A null result is stored, and because it reads back as null the id is looked up again
     * on the next call.
     */
    private fun <T : View> findCachedView(viewId: Int): T {
        if (viewCache == null) viewCache = HashMap<Int, View>()
        var v = viewCache!![viewId]
        if (v == null) {
            v = findViewById(viewId)
            viewCache!![viewId] = v
        }
        return v as T
    }

    companion object

    /**
     * Starts as the intent's customer and is replaced by the server copy after a detail query or a
     * save. Its uid feeds the query, save and delete requests, which dereference it with !!.
     */
    private var customer: WholesaleCustomer? = null
    private var loadingDialog: LoadingDialog? = null
    private var detailInfo: WholesaleCustomerDetailInfo? = null
    /**
     * Set only when the debt detail screen returns RESULT_OK. After that, back() returns RESULT_OK
     * with the customer instead of cancelling.
     */
    private var needRefresh: Boolean = false // 是否需要刷新
    /**
     * Category chosen in the spinner. It stays null until the listener fires, and save sends its
     * uid, or null.
     */
    private var sdkCustomerCategory: SdkCustomerCategory? = null
    /**
     * Backs the spinner adapter, and the listener indexes it by spinner position, so both must see
     * the same order.
     */
    private val categories: ArrayList<SdkCustomerCategory> = ArrayList<SdkCustomerCategory>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When restored is true, all later setup is skipped, including the layout, bus
        // registration and view wiring.
        if (restored) return
        setContentView(R.layout.wholesale_activity_wholesale_customer_detail)
        // Registers before any request is sent, so the @Subscribe handlers can receive the
        // responses.
        registerBus()
        loadCustomerFromIntent()
        initViews()
    }

    /**
     * Shows the default loading indicator and sends the detail query and the category request.
     * onActivityResult calls it again to reload both. The loading indicator is dismissed in
     * onHttpResponse only for the detail query tag.
     */
    override fun onFirstFocus(): Boolean {
        showLoadingDefault()
        WholesaleCustomerRequests
            .queryCustomerWithTradeInfo(customer!!.uid, tag + "queryCustomerWithTradeInfo")
        addTag(tag + "queryCustomerWithTradeInfo")
        loadCustomerCategories()
        return super.onFirstFocus()
    }

    private fun loadCustomerCategories() {
        val url = ApiUrls.buildApiUrl("auth/customercategories/get/")
        // Copies ApiUrls.CachedValues into a new map, so adding random leaves the shared map
        // unchanged.
        val params = HashMap<String, Any>(ApiUrls.CachedValues)
        params["random"] = NumberUtils.randomString()
        val apiRequest = ApiRequest(
            url,
            params,
            Array<SdkCustomerCategory>::class.java,
            tag + "getCustomerCategories"
        )
        // The reply is parsed as an array of SdkCustomerCategory and reaches onHttpResponse under
        // the getCustomerCategories tag.
        ManagerApp.getRequestQueue().add(apiRequest)
        addTag(tag + "getCustomerCategories")
    }

    private fun loadCustomerFromIntent() {
        // The same "wholesaleCustomer" key is used for the extras passed to child screens and for
        // this screen's own result.
        customer =
            intent.getParcelableExtra("wholesaleCustomer")
    }

    private fun initViews() {
        findCachedView<ImageView>(R.id.leftIv).setOnClickListener(this)
        findCachedView<Button>(R.id.save_btn).setOnClickListener(this)
        findCachedView<LinearLayout>(R.id.levelLl).setOnClickListener(this)
        findCachedView<ImageView>(R.id.rightIv).visibility = View.GONE
        findCachedView<TextView>(R.id.titleTv).text =
            getString(R.string.wholeSale_customer_info)
        findCachedView<LinearLayout>(R.id.receipt_detail_ll).setOnClickListener(this)
        findCachedView<LinearLayout>(R.id.debt_detail_ll).setOnClickListener(this)
        findCachedView<Button>(R.id.delete_btn).setOnClickListener(this)
        findCachedView<LinearLayout>(R.id.order_cnt_ll).setOnClickListener(this)
        fillCustomer(customer)
        // The spinner stays disabled until a category response fills categories and enables it.
        findCachedView<Spinner>(R.id.levelSp).let {
            it.isEnabled = false
            it.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View,
                    position: Int,
                    id: Long
                ) {
                    // Reads the position from the spinner rather than the callback argument.
                    // Position 0 is the empty entry with uid 0, and higher positions are server
                    // categories.
                    sdkCustomerCategory = categories[findCachedView<Spinner>(R.id.levelSp).selectedItemPosition]
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.leftIv -> {
                back()
            }
            // Save and delete both require the customerEditKey login permission. Without it, only
            // a message is shown.
            R.id.save_btn -> if (CashierPermissions
                    .hasLoginPermission(CashierPermissions.customerEditKey)
            ) {
                saveCustomer()
            } else {
                showShortMessage(R.string.wholesale_user_not_auth)
            }
            R.id.receipt_detail_ll -> {
                val reconciliationIntent = Intent(
                    this,
                    CustomerReconciliationActivity::class.java
                )
                reconciliationIntent.putExtra(
                    "wholesaleCustomer", customer
                )
                startActivity(reconciliationIntent)
            }
            R.id.debt_detail_ll -> {
                val detailIntent = Intent(this, WholesaleDebtDetailActivity::class.java)
                detailIntent.putExtra(
                    "wholesaleCustomer", customer
                )
                // Request code 2007 is the only one onActivityResult acts on, triggering a reload.
                startActivityForResult(detailIntent, 2007)
            }
            R.id.delete_btn -> if (CashierPermissions
                    .hasLoginPermission(CashierPermissions.customerEditKey)
            ) {
                val message = AndroidUtil.getString(R.string.wholesale_warning_delete_customer)
                val buttonText: String =
                    AndroidUtil.getString(R.string.wholesale_continue)
                val fragment = WarningDialogFragment.newInstance(message, buttonText)
                fragment.show(this)
                // The listener is attached after show(). Only onOpenSettings, the confirm path,
                // deletes, and quitting or cancelling does nothing.
                fragment.setListener(object : BaseDialogFragment.ActionListener {
                    override fun onOpenSettings(intent: Intent?) {
                        deleteCustomer()
                    }

                    override fun onQuit() {
                    }

                    override fun onCancel2() {
                    }
                })
            } else {
                showShortMessage(R.string.wholesale_user_not_auth)
            }
            // Opens the receipt query for this customer, with from 1 and queryType 0. The range
            // runs from getYearsAgoDate(3) to the TYPE_YEAR period end.
            R.id.order_cnt_ll -> {
                val from = 1
                val intent: Intent =
                    Intent(this, WholesaleReceiptQueryActivity::class.java)
                val beginDate: String =
                    DateRangeHelper.getYearsAgoDate(3)
                val endDate: String =
                    DateRangeHelper
                        .getPeriodEnd(DateRangeHelper.TYPE_YEAR)
                intent.putExtra("from", from)
                intent.putExtra("beginDate", beginDate)
                intent.putExtra("endDate", endDate)
                intent.putExtra("customer", customer)
                intent.putExtra("queryType", 0)
                startActivityForResult(
                    intent,
                    1015
                )
            }
            R.id.levelLl -> {
                // Opens the spinner only once categories is filled. After any successful category
                // response it holds at least the empty entry.
                if (!categories.isEmpty()) {
                    findCachedView<Spinner>(R.id.levelSp).performClick()
                }
            }
        }
    }

    /**
     * Hides the keyboard first. With needRefresh set, it returns the current customer with
     * wholesaleDeleteCustomer false; otherwise it finishes with cancel.
     */
    private fun back() {
        DeviceUtil.hideKeyboard(findCachedView<FormEditText>(R.id.name_et))
        if (needRefresh) {
            val intent: Intent = Intent()
            intent.putExtra("wholesaleCustomer", customer)
            intent.putExtra("wholesaleDeleteCustomer", false)
            setResult(RESULT_OK, intent)
            finish()
        } else {
            finishWithCancel()
        }
    }

    /**
     * Sends the back key through back() so a pending refresh result is delivered. Returning true
     * consumes the key.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * A null customer leaves the fields as they are. The cursor is moved to the end of the name
     * text.
     */
    private fun fillCustomer(customer: WholesaleCustomer?) {
        if (customer != null) {
            findCachedView<FormEditText>(R.id.name_et).setText(customer.name)
            findCachedView<FormEditText>(R.id.name_et).setSelection(
                findCachedView<FormEditText>(R.id.name_et).length()
            )
            findCachedView<FormEditText>(R.id.phone_et).setText(customer.tel)
            findCachedView<FormEditText>(R.id.address_et).setText(customer.address)
            findCachedView<FormEditText>(R.id.original_debt_et).setText(
                NumberUtils.formatNumber(
                    customer.initialDebtMoney
                )
            )
            findCachedView<FormEditText>(R.id.remark_et).setText(
                customer.remarks
            )
        }
    }

    /**
     * A null info leaves the three trade fields unchanged.
     */
    private fun showTradeInfo(info: WholesaleTradeInfo?) {
        if (null != info) {
            findCachedView<TextView>(R.id.trading_amount_tv).text =
                    NumberUtils.formatNumber(info.totalTicketAmount)
            findCachedView<TextView>(R.id.order_quantity_tv).text =
                    info.totalTicketNum.toString()
            findCachedView<TextView>(R.id.debt_amount_tv).text = NumberUtils.formatNumber(
                info.amountInArrear
            )
        }
    }

    /**
     * Without a network, it shows the DialogHelper dialog and sends nothing. Otherwise it sends
     * the delete request and shows a loading dialog under the same tag, which onHttpResponse
     * dismisses on failure.
     */
    private fun deleteCustomer() {
        if (!NetworkUtil.isNetworkAvailable()) {
            DialogHelper.newInstance().show(this)
            return
        }
        WholesaleCustomerRequests
            .logicDeleteCustomer(customer!!.uid, tag + "deleteCustomer")
        addTag(tag + "deleteCustomer")
        loadingDialog =
            LoadingDialog.newInstance(tag + "deleteCustomer", getString(R.string.wholesale_customer_delete_ing), 0)
        loadingDialog!!.show(this)
    }

    private fun saveCustomer() {
        DeviceUtil.hideKeyboard(findCachedView<FormEditText>(R.id.name_et))
        if (!NetworkUtil.isNetworkAvailable()) {
            DialogHelper.newInstance().show(this)
            return
        }
        // The non-short-circuit and makes all three fields run testValidity even when an earlier
        // one fails.
        if (findCachedView<FormEditText>(R.id.name_et).testValidity() and
            findCachedView<FormEditText>(R.id.phone_et).testValidity() and
            findCachedView<FormEditText>(R.id.original_debt_et)
                .testValidity()
        ) {
            // Builds a new customer from the form fields by position, so the argument order must
            // match the WholesaleCustomer constructor. It keeps the current uid and the account's
            // userId, and uses BigDecimal.ZERO when the old initialDebtMoney is null. The category
            // uid is null when nothing was selected.
            val customer = WholesaleCustomer(
                findCachedView<FormEditText>(R.id.address_et).text.toString(),
                NumberUtils.parseDecimal(
                    findCachedView<FormEditText>(R.id.original_debt_et)
                        .text.toString()
                ),
                null,
                findCachedView<FormEditText>(R.id.name_et).text.toString(),
                findCachedView<FormEditText>(R.id.remark_et)
                    .text.toString(),
                findCachedView<FormEditText>(R.id.phone_et).text.toString(),
                this.customer!!.uid,
                RamState.account.valririoTocken.userId,
                if (this.customer!!.initialDebtMoney == null) BigDecimal.ZERO else this.customer!!.initialDebtMoney,
                null,
                sdkCustomerCategory?.let {
                    sdkCustomerCategory?.uid
                }
            )
            // The reply replaces customer in onHttpResponse. The activity closes only later, in
            // onLoadingEvent.
            WholesaleCustomerRequests.saveCustomer(customer, tag + "saveCustomer")
            addTag(tag + "saveCustomer")
            loadingDialog =
                LoadingDialog.newInstance(tag + "saveCustomer", getString(R.string.wholesale_customer_save_ing), 0)
            loadingDialog!!.show(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK reply to request 2007 reloads. It also sets needRefresh so back()
        // reports the customer.
        if (requestCode == 2007 &&
            resultCode == RESULT_OK
        ) {
            needRefresh = true
            onFirstFocus()
        }
    }

    @Subscribe
    fun onHttpResponse(data: ApiRespondData<*>) {
        // The bus delivers every ApiRespondData to this handler, and only tags this activity
        // registered with addTag are handled.
        if (tags.contains(data.tag)) {
            if (data.isSuccess) {
                if (data.tag == tag + "queryCustomerWithTradeInfo") {
                    dismissLoading()
                    detailInfo = data.result as WholesaleCustomerDetailInfo
                    // Keeps the previous customer when the reply has no customerInfo, then refills
                    // the form and the trade totals.
                    if (detailInfo?.customerInfo != null) {
                        customer = detailInfo?.customerInfo
                    }
                    fillCustomer(customer)
                    showTradeInfo(detailInfo?.tradeInfo)
                } else if (data.tag == tag + "saveCustomer") {
                    // Stores the saved server copy so the result intent in onLoadingEvent carries
                    // it.
                    customer = data.result as WholesaleCustomer
                    postSaveEvent()
                } else if (data.tag == tag + "deleteCustomer") {
                    postDeleteEvent()
                } else if (data.tag == tag + "getCustomerCategories") {
                    // The safe cast yields null for a non-array result. Then only the empty entry
                    // is shown and the arrow is hidden.
                    val customerCategories = data.result as? Array<SdkCustomerCategory>
                    var cusCategories = ArrayList<SdkCustomerCategory>()
                    customerCategories?.let {
                        Collections.addAll(cusCategories, *customerCategories)
                        // 去掉 payUpgrade == 1 的类别
                        cusCategories.iterator().let {
                            while (it.hasNext()) {
                                if (it.next().payUpgrade == 1) {
                                    it.remove()
                                }
                            }
                        }
                    }
                    val nullCategory = SdkCustomerCategory(
                        0,
                        AndroidUtil.getString(R.string.null_str),
                        NumberUtils.defaultDiscount
                    )
                    // categories is refilled in place, so the spinner adapter and the index lookup
                    // in onItemSelected always see the same order: the empty entry with uid 0 at
                    // position 0, then the kept server categories. For example, 3 server
                    // categories with one payUpgrade == 1 give 3 entries.
                    categories.clear()
                    categories.add(0, nullCategory)
                    for (pos in cusCategories.indices) {
                        categories.add(pos + 1, cusCategories[pos])
                    }
                    findCachedView<Spinner>(R.id.levelSp).let {
                        it.adapter = CustomerCategoryAdapter(categories)
                        // A size of 1 means only the empty entry exists, so there is nothing to
                        // pick and the arrow is hidden.
                        if (categories.size == 1) {
                            findCachedView<ImageView>(R.id.ctgDownArrowIv).visibility =
                                View.GONE
                        } else {
                            findCachedView<ImageView>(R.id.ctgDownArrowIv).visibility =
                                View.VISIBLE
                        }
                        // This condition always holds after the empty entry is added, so any
                        // successful category response enables the spinner.
                        if (categories.isNotEmpty()) {
                            findCachedView<Spinner>(R.id.levelSp).isEnabled = true
                        }
                        // Preselects the first entry whose uid equals the customer's
                        // customerCategoryUid. When no entry matches, the spinner keeps its
                        // default position.
                        for (i in categories.indices) {
                            if (categories[i].uid == customer?.customerCategoryUid) {
                                findCachedView<Spinner>(R.id.levelSp).setSelection(i)
                                break
                            }
                        }
                    }
                }
            } else {
                // On failure, the loading indicator is dismissed for the detail query and any save
                // or delete loading dialog is dismissed. A null volleyError shows the server's
                // error message. Any other error shows the network dialog while active, or a short
                // warning otherwise.
                if (data.tag == tag + "queryCustomerWithTradeInfo") {
                    dismissLoading()
                }
                loadingDialog?.dismissAllowingStateLoss()
                when (data.volleyError) {
                    null -> showShortMessage(data.allErrorMessage)
                    else -> if (isActive) {
                        DialogHelper.newInstance().show(this@WholesaleCustomerDetailActivity)
                    } else {
                        showShortMessage(R.string.net_error_warning)
                    }
                }
            }
        }
    }

    /**
     * Posts a LoadingEvent on the bus under the delete tag with status 1 and the success message.
     * The activity finishes only when onLoadingEvent sees an event with this tag and callBackCode
     * 1.
     */
    private fun postDeleteEvent() {
        val loadingEvent = LoadingEvent()
        loadingEvent.tag = tag + "deleteCustomer"
        loadingEvent.status = 1
        loadingEvent.type = 0
        loadingEvent.msg = getString(R.string.wholesale_delete_customer_success)
        BusProvider.getInstance().post(loadingEvent)
    }

    /**
     * Same as the delete event, but under the save tag with the save success message.
     */
    private fun postSaveEvent() {
        val loadingEvent = LoadingEvent()
        loadingEvent.tag = tag + "saveCustomer"
        loadingEvent.status = 1
        loadingEvent.type = 0
        loadingEvent.msg = getString(R.string.wholesale_save_customer_success)
        BusProvider.getInstance().post(loadingEvent)
    }

    /**
     * Receives every LoadingEvent on the bus and acts only on this activity's save or delete tag
     * with callBackCode 1.
     */
    @Subscribe
    fun onLoadingEvent(event: LoadingEvent) {
        if (event.tag == tag + "saveCustomer") {
            if (event.callBackCode == 1) {
                // A save result is set only when customer is non-null, and it carries the saved
                // customer with the delete flag false.
                if (customer != null) {
                    val intent = Intent()
                    intent.putExtra("wholesaleCustomer", customer)
                    intent.putExtra("wholesaleDeleteCustomer", false)
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
        } else if (event.tag == tag + "deleteCustomer") {
            if (event.callBackCode == 1) {
                // A delete result carries only wholesaleDeleteCustomer true, with no customer
                // extra.
                val intent = Intent()
                intent.putExtra("wholesaleDeleteCustomer", true)
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }
}
