/*
 * Shows the booking screen for one restaurant table, received through the intent as argu_table
 * with its list position and a split flag. From here the user can open the table, open it and go
 * on to ordering, cancel an open table, or order on a table that is already open. onCreate reads
 * the extras, initViews chooses the visible buttons, and onFirstFocus fills the form from any
 * existing table status. Guider, customer and remark screens report back through onActivityResult,
 * and the customer choice is kept in the shared session sale data. Open and cancel requests go out
 * through the pending order manager; their outcome arrives on the Otto bus, which returns the
 * updated table and position with setResult and finishes.
 */
package cn.valririo.www.android_phone_pos.activity.chineseFood

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.common.util.ActivityNavigator
import app.customer.CustomerHelper
import app.log.Logger
import app.guider.GuiderConverter
import app.cart.PendingOrderManager as ManagerPendingOrder
import app.json.JsonHelper as GsonUtil
import app.util.ListUtils
import com.squareup.otto.Subscribe
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.activity.comm.NetworkErrorHandler
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog2
import cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.app.RamState
import cn.valririo.www.hostclient.communication.common.ActionType
import cn.valririo.www.hostclient.communication.common.NotifyType
import cn.valririo.www.hostclient.communication.entity.CallBackParam
import cn.valririo.www.hostclient.objects.request.KaiTaiRequest
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.SdkSaleGuider
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.otto.PendingOrderNotifyEvent
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkGuider
import cn.valririo.www.vo.SdkRestaurantTable
import com.google.gson.reflect.TypeToken
import deadline.statebutton.StateButton
import me.grantland.widget.AutofitTextView

class ChineseFoodTableBookActivity : BaseActivity(), View.OnClickListener {

    /**
     * Used only as the Logger tag in onClick; request and action tags use logTag instead.
     */
    private val pageTag = "ChineseFoodMainView"

    /**
     * Set from the intent in onCreate before initViews reads it. It is replaced on the 248 result,
     * and its tableStatus is rewritten in finishBook and finishRevoke before the table is sent
     * back.
     */
    private lateinit var table: SdkRestaurantTable

    /**
     * Returned unchanged in every result intent alongside the table, and defaults to 0 when the
     * extra is absent.
     */
    private var tablePosition = 0
    /**
     * When true, the screen offers only the relabelled book button and onFirstFocus does not
     * pre-fill from the table status.
     */
    private var splitMode = false

    /**
     * Assigned only in loadCustomer, so its use in the network error branch of onHttpResponse
     * depends on the customerGet tag having been registered by that call.
     */
    private lateinit var loadingDialog: LoadingDialog
    /**
     * Only the first guider is shown and copied to the session in prepareOrder, while bookTable
     * converts the whole list to JSON.
     */
    private var guiders: MutableList<SdkGuider>? = null
    /**
     * Filled from the customerGet reply, and copied into the session sale data only when a
     * matching loading event with callBackCode 1 arrives.
     */
    private var customer: SdkCustomer? = null
    /**
     * Assigned by bookTable and read by finishBook for the new status, so a successful KaiTai
     * notification must follow a bookTable call on this screen.
     */
    private lateinit var kaiTaiRequest: KaiTaiRequest

    /**
     * Requires table and splitMode to be set first. Builds the table label from area and name,
     * adding the split name only when it is non-null; area A, table 3, split b gives A-3-b.
     */
    private fun initViews() {
        var rightBtn = findViewById<ImageView>(R.id.right_iv)
        rightBtn.visibility = View.GONE

        var bookerLl = findViewById<LinearLayout>(R.id.booker_ll)
        bookerLl.setOnClickListener(this)
        var customerLl = findViewById<LinearLayout>(R.id.customer_ll)
        customerLl.setOnClickListener(this)
        var orderCallLl = findViewById<LinearLayout>(R.id.order_call_ll)
        orderCallLl.setOnClickListener(this)
        var orderRemarkLl = findViewById<RelativeLayout>(R.id.order_remark_ll)
        orderRemarkLl.setOnClickListener(this)

        var bookBtn = findViewById<StateButton>(R.id.book_btn)
        bookBtn.setOnClickListener(this)
        var bookOrderBtn = findViewById<StateButton>(R.id.book_order_btn)
        bookOrderBtn.setOnClickListener(this)
        var revokeBtn = findViewById<StateButton>(R.id.revoke_btn)
        revokeBtn.setOnClickListener(this)
        var takeOrderBtn = findViewById<StateButton>(R.id.take_order_btn)
        takeOrderBtn.setOnClickListener(this)

        var tableName = StringBuilder(table.restaurantAreaName)
        tableName.append("-").append(table.name)
        table.splitName?.let {
            tableName.append("-").append(it)
        }
        var tableInfoTv = findViewById<TextView>(R.id.table_info_tv)
        tableInfoTv.text = tableName.toString()

        // Split mode takes precedence over the table status. Even an occupied table shows only the
        // book button here, and its order-call box is not set from the status.
        if (splitMode) {
            var titleTv = findViewById<AutofitTextView>(R.id.title_tv)
            titleTv.text = "拆台"
            revokeBtn.visibility = View.GONE
            takeOrderBtn.visibility = View.GONE
            bookBtn.visibility = View.VISIBLE
            bookOrderBtn.visibility = View.GONE
            bookBtn.text = "拆台"
        } else {
            var titleTv = findViewById<AutofitTextView>(R.id.title_tv)
            titleTv.text = getString(R.string.chinese_food_table_book)

            var tableStatus = table.tableStatus
            if (tableStatus != null) {
                revokeBtn.visibility = View.VISIBLE
                takeOrderBtn.visibility = View.VISIBLE

                bookBtn.visibility = View.GONE
                bookOrderBtn.visibility = View.GONE

                var orderCallCb = findViewById<CheckBox>(R.id.order_call_cb)
                // The order-call box takes the existing status's isPrepare flag. bookTable sends
                // this value and prepareOrder copies it to the session.
                orderCallCb.isChecked = tableStatus.isPrepare
            } else {
                revokeBtn.visibility = View.GONE
                takeOrderBtn.visibility = View.GONE

                bookBtn.visibility = View.VISIBLE
                bookOrderBtn.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Pre-fills the form from an existing status only outside split mode, then returns the base
     * result unchanged. The people count is placed with the cursor at its end, and the remark is
     * shown only when non-null.
     */
    override fun onFirstFocus(): Boolean {
        if (!splitMode) {
            var tableStatus = table.tableStatus
            tableStatus?.let {
                var peopleCntEt = findViewById<EditText>(R.id.people_cnt_et)
                peopleCntEt.setText(it.peopleCount.toString())
                peopleCntEt.setSelection(peopleCntEt.length())
                it.guiders?.let {
                    // The guiders string is parsed as a JSON list of SdkSaleGuider. Only element 0
                    // is converted, and guiders is replaced only when that conversion gives a
                    // non-null guider.
                    var saleGuiderType = object : TypeToken<List<SdkSaleGuider>>() {}.type
                    var saleGuiders = GsonUtil.getInstance().fromJson<List<SdkSaleGuider>>(it, saleGuiderType)
                    GuiderConverter.toGuider(saleGuiders[0])?.let { guider ->
                        guiders = mutableListOf(guider)
                        var guiderInfo = "${guider.name} ${guider.jobNumber}"
                        var bookerTv = findViewById<TextView>(R.id.booker_tv)
                        bookerTv.text = guiderInfo
                    }
                }
                // A uid of 0 counts as no customer. Otherwise the lookup runs asynchronously, and
                // the label is filled later through onHttpResponse and onLoadingEvent.
                if (it.customerUid != 0L) {
                    // 查询会员详情
                    loadCustomer(it.customerUid)
                }
                if (it.remark != null) {
                    var remarkTv = findViewById<TextView>(R.id.remark_tv)
                    remarkTv.text = it.remark
                }
            }
        }
        return super.onFirstFocus()
    }

    /**
     * Every branch acts only on RESULT_OK; any other result code leaves the form as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // The customer screens leave their pick in the session sale data rather than in the
            // result intent, so the label is rebuilt from there. It shows the name, plus a space
            // and the tel when tel is non-null, and is cleared when no customer is set.
            27, CustomerDetailActivityNew.requestCode -> {
                if (resultCode == Activity.RESULT_OK) {
                    var customer = RamState.sessionData.saleData.customer
                    if (customer != null) {
                        var customerName = StringBuilder(customer.name)
                        if (customer.tel != null) {
                            customerName.append(" ").append(customer.tel)
                        }
                        var customerTv = findViewById<TextView>(R.id.customer_tv)
                        customerTv.text = customerName.toString()
                    } else {
                        var customerTv = findViewById<TextView>(R.id.customer_tv)
                        customerTv.text = ""
                    }
                }
            }
            41 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // A missing or differently typed sdkGuiders extra sets guiders to null. The
                    // booker label then keeps its old text.
                    guiders = data?.getSerializableExtra("sdkGuiders") as? MutableList<SdkGuider>
                    if (ListUtils.isNotEmpty(guiders)) {
                        var guider = guiders!![0]
                        var guiderInfo = "${guider.name} ${guider.jobNumber}"
                        var bookerTv = findViewById<TextView>(R.id.booker_tv)
                        bookerTv.text = guiderInfo
                    }
                }
            }
            42 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // A missing remark extra leaves remark null, and that null is set on the label
                    // as is.
                    var remark = data?.getStringExtra("remark")
                    var remarkTv = findViewById<TextView>(R.id.remark_tv)
                    remarkTv.text = remark
                }
            }
            // A success toast is shown, and a returned table replaces the local one and is passed
            // on with the position. Either way this screen closes with RESULT_OK.
            248 -> {
                if (resultCode == Activity.RESULT_OK) {
                    showToast(R.string.place_the_order_success)
                    if (data != null) {
                        table = data.getSerializableExtra("argu_table") as SdkRestaurantTable
                        var bundle = Intent()
                        bundle.putExtra("argu_table", table)
                        bundle.putExtra("argu_table_position", tablePosition)
                        setResult(Activity.RESULT_OK, bundle)
                    } else {
                        setResult(Activity.RESULT_OK)
                    }
                    finish()
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.booker_ll -> {
                Logger.d(pageTag, " ==开台员")
                ActivityNavigator.openGuiderChoose(this, guiders, true, 0, getString(R.string.chinese_food_table_booker))
            }

            R.id.customer_ll -> {
                Logger.d(pageTag, " ==顾客信息")
                openCustomerDetail()
            }

            // Only logs; the checkbox value itself is read later by bookTable and prepareOrder.
            R.id.order_call_ll -> {
                Logger.d(pageTag, " ==订单等叫")
            }

            R.id.order_remark_ll -> {
                Logger.d(pageTag, " ==订单备注")
                var remarkTv = findViewById<TextView>(R.id.remark_tv)
                // The current label text is passed as the starting remark, together with code 12.
                ActivityNavigator.openRemarkInput(this, remarkTv.text.toString(), 12)
            }

            R.id.book_btn -> {
                Logger.d(pageTag, " ==开台")
                bookTable()
            }

            // No request is sent here. prepareOrder copies the form into the session sale data,
            // and then the order screen is opened.
            R.id.book_order_btn -> {
                Logger.d(pageTag, " ==开台并点菜")
                var people = findViewById<EditText>(R.id.people_cnt_et).text
                if (people == null || people.isEmpty()) {
                    showToast(R.string.chinese_food_enter_people_cnt)
                    return
                }

                prepareOrder()
                ActivityNavigator.openChineseFoodTakeOrder(activeInstance)
            }

            R.id.revoke_btn -> {
                Logger.d(pageTag, " ==撤销")
                revokeTable()
            }

            R.id.take_order_btn -> {
                Logger.d(pageTag, " ==点菜")
                // As with book_order_btn, the people count is checked, because the user may clear
                // the count that was filled from the open table's status.
                var people = findViewById<EditText>(R.id.people_cnt_et).text
                if (people == null || people.isEmpty()) {
                    showToast(R.string.chinese_food_enter_people_cnt)
                    return
                }
                prepareOrder()
                ActivityNavigator.openChineseFoodTakeOrder(activeInstance)
            }
        }
    }

    /**
     * The extras must be read before initViews, which uses table and splitMode. The argu_table
     * cast throws when that extra is missing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerBus()
        setContentView(R.layout.activity_chinese_food_table_book)
        table = intent.getSerializableExtra("argu_table") as SdkRestaurantTable
        tablePosition = intent.getIntExtra("argu_table_position", 0)
        splitMode = intent.getBooleanExtra("argu_table_split", false)
        initViews()
    }

    /**
     * Clears the customer held in the shared session sale data when this screen is destroyed.
     */
    override fun onDestroy() {
        RamState.sessionData.saleData.customer = null
        super.onDestroy()
    }

    /**
     * With no customer in the session, the search screen opens. Otherwise the detail screen
     * receives the current customer as sdkCustomer. Either way, the pick is read back from the
     * session in onActivityResult.
     */
    private fun openCustomerDetail() {
        if (RamState.sessionData.saleData.customer == null) {
            ActivityNavigator.openCustomerSearch(this)
        } else {
            var intent = Intent(this, CustomerDetailActivityNew::class.java)
            intent.putExtra("sdkCustomer", RamState.sessionData.saleData.customer)
            ActivityNavigator.startIntentRequest28(this, intent)
        }
    }

    /**
     * The tag is logTag plus customerGet. It is registered with addRequestTag so that
     * onHttpResponse accepts the reply, and onLoadingEvent matches the same string.
     */
    private fun loadCustomer(customerUid: Long) {
        var tag = logTag + "customerGet"
        loadingDialog = LoadingDialog.getInstance(tag, getString(R.string.search_customer_info))
        loadingDialog.show(this)
        CustomerHelper.requestCustomerFullInfo(customerUid.toString(), tag)
        addRequestTag(tag)
    }

    /**
     * Only a blank count is rejected here; toInt throws on text that is not a whole number.
     * Guiders are sent as JSON of their sale form, or null when none are chosen. The returned
     * request is kept so that finishBook can read its status.
     */
    private fun bookTable() {
        var peopleCount = findViewById<EditText>(R.id.people_cnt_et).text
        if (peopleCount == null || peopleCount.isEmpty()) {
            showToast(R.string.chinese_food_enter_people_cnt)
            return
        }

        var currentGuiders: String? = null
        if (ListUtils.isNotEmpty(guiders)) {
            var saleGuiders = GuiderConverter.toSaleGuiders(guiders!!)
            currentGuiders = GsonUtil.getInstance().toJson(saleGuiders)
        }

        var peopleCnt = findViewById<EditText>(R.id.people_cnt_et).text.toString().toInt()
        var remark = findViewById<TextView>(R.id.remark_tv).text.toString()
        showLoadingDialog(R.string.chinese_food_table_booking)
        kaiTaiRequest = ManagerPendingOrder.sendOpenTable(
            logTag,
            table,
            peopleCnt,
            currentGuiders,
            remark,
            findViewById<CheckBox>(R.id.order_call_cb).isChecked
        )
    }

    /**
     * Does nothing for a table without a status. Otherwise the cancel request carries logTag, and
     * the matching CheTai notification ends the screen through finishRevoke.
     */
    private fun revokeTable() {
        if (table.tableStatus != null) {
            showLoadingDialog(R.string.chinese_food_table_revoking)
            ManagerPendingOrder.sendCancelTable(logTag, table.tableStatus.uid)
        }
    }

    /**
     * Copies the form into the shared session sale data. The table becomes the only entry of
     * restaurantTables, the people count goes into type, and the remark and order-call flag are
     * copied. Both callers check for an empty count first, since toInt would throw on it.
     */
    private fun prepareOrder() {
        RamState.sessionData.saleData.restaurantTables = arrayListOf(table)

        var people = findViewById<EditText>(R.id.people_cnt_et).text.toString().toInt()
        RamState.sessionData.saleData.type = people

        // With no guiders chosen, the session's guider is left as it was.
        if (ListUtils.isNotEmpty(guiders)) {
            RamState.sessionData.saleData.guider = guiders!![0]
        }
        val remark = findViewById<TextView>(R.id.remark_tv).text.toString()
        RamState.sessionData.saleData.remarkText = remark
        RamState.sessionData.saleData.enabled = findViewById<CheckBox>(R.id.order_call_cb).isChecked
    }

    /**
     * Replies whose tag was not registered by this screen are ignored. customerGet replies are not
     * shown directly. Instead they become LoadingEvents on the bus, with status 1 on success and
     * status 2 when no customer came back or the server reported an error.
     */
    @Subscribe
    fun onHttpResponse(response: ApiRespondData<*>) {
        val tag = response.tag ?: return
        if (!requestTags.contains(tag)) {
            return
        }

        if (response.isSuccess) {
            // 获取顾客信息
            if (tag.contains("customerGet")) {
                // An empty raw body ends handling without posting any event.
                if (response.raw == null || response.raw.isEmpty()) {
                    return
                }
                val customer = response.result as? SdkCustomer
                if (customer == null) {
                    val loadingEvent = LoadingEvent()
                    loadingEvent.tag = tag
                    loadingEvent.status = 2
                    loadingEvent.type = 0
                    loadingEvent.msg = getString(R.string.search_no_customers)
                    BusProvider.getInstance().post(loadingEvent)
                    return
                }
                this.customer = customer
                val loadingEvent = LoadingEvent()
                loadingEvent.tag = tag
                loadingEvent.status = 1
                loadingEvent.type = 0
                loadingEvent.msg = "会员查询成功"
                BusProvider.getInstance().post(loadingEvent)
            }
        } else {
            // 获取顾客信息
            if (tag.contains("customerGet")) {
                // Without a volleyError, the combined error message is posted in an event. With
                // one, the dialog is dismissed directly and the network error handler runs only
                // while the screen is resumed.
                if (response.volleyError == null) {
                    val loadingEvent = LoadingEvent()
                    loadingEvent.tag = tag
                    loadingEvent.status = 2
                    loadingEvent.type = 0
                    loadingEvent.msg = response.allErrorMessage
                    BusProvider.getInstance().post(loadingEvent)
                } else {
                    loadingDialog.dismissAllowingStateLoss()
                    if (resumed) {
                        NetworkErrorHandler.getInstance().handle(this@ChineseFoodTableBookActivity)
                    }
                }
            }
        }
    }

    /**
     * 顾客信息查询回调
     */
    @Subscribe
    fun onLoadingEvent(event: LoadingEvent) {
        // Only callBackCode 1 with a loaded customer updates the label. It also stores the
        // customer in the session, where openCustomerDetail reads it.
        if (event.tag != logTag + "customerGet") {
            return
        }
        when (event.callBackCode) {
            1 -> {
                if (customer != null) {
                    var customerName = StringBuilder(customer!!.name)
                    if (customer!!.tel != null) {
                        customerName.append(" ").append(customer!!.tel)
                    }
                    var customerTv = findViewById<TextView>(R.id.customer_tv)
                    customerTv.text = customerName.toString()

                    RamState.sessionData.saleData.customer = customer
                }
            }
        }
    }

    /**
     * Handling runs on the UI thread because it touches dialogs and views. Events of other notify
     * types, or with an actionTag other than this screen's logTag, are dropped before the loading
     * dialog is dismissed.
     */
    @Subscribe
    fun onPendingOrderNotifyEvent(event: PendingOrderNotifyEvent) {
        Logger.log("开台页面onPendingOrderNotifyEvent")
        runOnUiThread {
            when (event.notifyType) {
                NotifyType.NOTIFY_ACTION -> {
                    var param = event.callbackParam as CallBackParam
                    if (param.actionTag != logTag) {
                        return@runOnUiThread
                    }
                    dismissLoadingDialog()
                    if (event.isSuccess) {
                        when (param.actionType) {
                            ActionType.KaiTai.type -> {
                                finishBook()
                            }
                            ActionType.CheTai.type -> {
                                finishRevoke()
                            }
                        }
                    } else {
                        // The event's own message is preferred. When it is null, a book or revoke
                        // failure text is chosen by action type; any other type leaves it null.
                        var warningMsg = event.message
                        if (warningMsg == null) {
                            when (param.actionType) {
                                ActionType.KaiTai.type -> {
                                    warningMsg = getString(R.string.chinese_food_table_book_fail)
                                }
                                ActionType.CheTai.type -> {
                                    warningMsg = getString(R.string.chinese_food_table_revoke_fail)
                                }
                            }
                        }
                        var warningDialog = WarningDialog2.newInstanceByMsg(warningMsg)
                        warningDialog.isSingleButtonMode = true
                        warningDialog.showFromActivity(this)
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Clears the status on the local table, so the caller receives it as free together with its
     * position.
     */
    private fun finishRevoke() {
        showToast(R.string.chinese_food_table_revoke_success)
        table.tableStatus = null
        var bundle = Intent()
        bundle.putExtra("argu_table", table)
        bundle.putExtra("argu_table_position", tablePosition)
        setResult(Activity.RESULT_OK, bundle)
        finish()
    }

    /**
     * The new status comes from the request kept by bookTable. Unlike the revoke result, this
     * result also carries the split flag.
     */
    private fun finishBook() {
        if (splitMode) {
            showToastText("拆台成功")
        } else {
            showToast(R.string.chinese_food_table_book_success)
        }
        table.tableStatus = kaiTaiRequest.status
        var bundle = Intent()
        bundle.putExtra("argu_table", table)
        bundle.putExtra("argu_table_position", tablePosition)
        bundle.putExtra("argu_table_split", splitMode)
        setResult(Activity.RESULT_OK, bundle)
        finish()
    }
}
