/*
 * Adds a new wholesale-mode staff user, or edits an existing one, with a role and a set of
 * permission checkboxes. When the activity starts, it reads any cashier passed in and shows
 * default permissions. On first focus it fetches the server's role list, which fills the role
 * picker and replaces the defaults. Saving sends a WholesaleUser built from the form, and a
 * successful response is turned into a LoadingEvent on the same bus. A LoadingEvent with
 * callBackCode 1 then returns the updated SdkCashier to the caller. Network replies and events are
 * matched by tags built from `tag`.
 */
package cn.valririo.www.android_phone_pos.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.CashierApi
import cn.valririo.www.app.RamState
import cn.valririo.www.http.vo.ApiRespondData
import app.log.Logger
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.LoadingEvent
import app.util.DeviceUtil
import app.util.DateUtil
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.WholesaleUser
import cn.valririo.www.vo.WholesaleUserRoleAuth
import com.andreabaccega.widget.FormEditText
import com.squareup.otto.Subscribe
import java.io.Serializable

/*
* 批发模式-新建用户
* */
class WholesaleUserAddActivity : BaseActivity(), View.OnClickListener {
    /**
     * Lazily created map from view id to view, filled by findViewCached so each id is looked up
     * with findViewById only once.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Dialog shown while a save is running; it shares its tag with the save request, and the error
     * branch of onHttpResponse dismisses it.
     */
    private var loadingDialog: LoadingDialog? = null
    private var position: Int = 0                               //选择的位置
    private var cashier: SdkCashier? = null                     //员工信息
    private var roleAuths: Array<WholesaleUserRoleAuth>? = null //角色权限集
    private lateinit var selectAuth: WholesaleUserRoleAuth         //选中的权限对象
    private var uid: Long = 0                                   //新增用户的uid
    /**
     * Picker labels indexed by role slot: 1 is manager, 2 is boss, and 0 is every other roleUid.
     * Slots stay empty strings until the role query fills them.
     */
    private var roleNames: Array<String> = Array(3) { "" }          //角色名称数组
    /**
     * Row index handed in by the caller; -1 means add mode. It is sent back unchanged in the
     * result so the caller can find the row to update.
     */
    private var userPosition = -1       //用户管理点击的位置
    private var isAddMode = true        //新建状态 true 添加用户,false 编辑用户

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When restored is true, nothing below runs: no layout is set, the bus is not registered
        // and no data is read.
        if (restored) {
            return
        }
        setContentView(R.layout.wholesale_activity_user_add)
        registerBus()
        // initData must come before setupViews because setupViews reads isAddMode and cashier.
        // refreshAuthViews also reads the lateinit selectAuth, which would throw if it had not
        // been assigned yet.
        initData()
        setupViews()
    }

    private fun setupViews() {
        if (isAddMode) {
            findViewCached<TextView>(R.id.titleTv).text = getString(R.string.wholeSale_role_add)
        } else {
            findViewCached<TextView>(R.id.titleTv).text = getString(R.string.wholeSale_role_edit)
        }
        findViewCached<ImageView>(R.id.rightIv).visibility = View.GONE
        findViewCached<ImageView>(R.id.leftIv).setOnClickListener(this)
        findViewCached<LinearLayout>(R.id.role_ll).setOnClickListener(this)
        findViewCached<Button>(R.id.save_btn).setOnClickListener(this)
        //编辑的时候给控件赋值
        cashier?.let {
            findViewCached<FormEditText>(R.id.name_et).run {
                setText(it.name)
                // Moves the cursor to the end of the prefilled text.
                setSelection(length())
            }
            findViewCached<FormEditText>(R.id.phone_et).setText(it.tel)
            findViewCached<FormEditText>(R.id.job_number_et).setText(it.jobNumber)
            findViewCached<FormEditText>(R.id.password_et).run {
                setText(it.password)
                setSelection(length())
            }
            // Only enable == 1 counts as enabled; any other value leaves the box unchecked.
            findViewCached<CheckBox>(R.id.status_cb).isChecked = it.enable == 1
        }
        // At this point selectAuth still holds the local defaults. The role query in
        // onHttpResponse replaces it later.
        refreshAuthViews()
    }

    private fun initData() {
        // Gives the form a usable permission set before the server roles arrive. Its roleUid is 0,
        // so the role is shown as assistant.
        selectAuth = getDefaultWholesaleUserRoleAuth()
        // A missing extra yields -1, which keeps add mode.
        userPosition = intent.getIntExtra("userPosition",-1)
        if (userPosition != -1) {
            // Yields null if no cashier extra was sent, and then setupViews leaves the fields
            // empty.
            cashier = intent.getSerializableExtra("cashier") as SdkCashier?
            isAddMode = false
        }
    }

    override fun onFirstFocus(): Boolean {
        showLoadingDefault()
        // The tag is registered with addTag so that onHttpResponse accepts the reply; replies
        // whose tag is not registered are ignored.
        CashierApi.queryAuth(tag + "queryRoleAuth")
        addTag(tag + "queryRoleAuth")
        return super.onFirstFocus()
    }

    private fun getDefaultWholesaleUserRoleAuth(): WholesaleUserRoleAuth {
        return WholesaleUserRoleAuth().apply {
            roleUid = 0
            createOrder = 1
            customer = 1
            customerEdit = 0
            customerRepayment = 0
            product = 1
            productEdit = 0
            productRead = 0
            bill = 1
            sale = 1
            saleRead = 0
            saleCancel = 0
            saleEdit = 1
            saleSell = 0
            saleReceipt = 0
            saleWrite = 0
            pendingOrder = 1
            pendingOrderConfirm = 0
            pendingOrderEdit = 1
            setting = 1
            settingUser = 0
            settingPrint = 1
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.leftIv -> {
                DeviceUtil.hideKeyboard(findViewCached<FormEditText>(R.id.name_et))
                finishWithCancel()
            }
            R.id.role_ll -> {  //进入权限选择界面
                // Picks the preselected picker row. A roleUid of 1 or 2 maps to the same row, and
                // anything above 2 falls back to row 0, for example roleUid 5 gives row 0.
                val defaultPosition = if (selectAuth.roleUid > 2) 0 else selectAuth.roleUid.toInt()

                val intent = Intent(this, WholesaleSingleSelector::class.java)
                intent.putExtra("title", getString(R.string.wholeSale_role_select))
                intent.putExtra("defaultPosition", defaultPosition)
                intent.putExtra("value_array", roleNames)
                // The result comes back in onActivityResult under request code 1017.
                startActivityForResult(intent, 1017)
            }
            R.id.save_btn -> {  //保存用户
                saveUser()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1017 && resultCode == Activity.RESULT_OK && data != null) {
            // If the picker returns no index, this falls back to position.
            val selectedPosition = data.getIntExtra("defaultPosition", position)
            // The picker's rows follow roleNames, which is indexed by roleUid slot (1, 2, else 0),
            // so the role whose slot matches the picked row is selected.
            selectAuth = roleAuths?.lastOrNull {
                (if (it.roleUid == 1L || it.roleUid == 2L) it.roleUid.toInt() else 0) == selectedPosition
            } ?: selectAuth
            // If no role matched the picked row, selectAuth keeps its old value and the views are
            // redrawn unchanged.
            refreshAuthViews()
        }
    }

    /**
     * 刷新控件
     * */
    private fun refreshAuthViews() {
        // The role text is set only for roleUid 0, 1 and 2; any other value leaves the previous
        // text on screen.
        if (selectAuth.roleUid == 0L) { //0-其他  1-经理  2-老板
            findViewCached<TextView>(R.id.role_tv).text = getString(R.string.wholeSale_role_assistant)
        } else if (selectAuth.roleUid == 1L) {
            findViewCached<TextView>(R.id.role_tv).text = getString(R.string.wholeSale_role_manager)
        } else if (selectAuth.roleUid == 2L) {
            findViewCached<TextView>(R.id.role_tv).text = getString(R.string.wholeSale_role_boss)
        }
        // Each checkbox mirrors one permission flag: 1 means checked, and any other value means
        // unchecked. saveUser reads these boxes back, so the box ids here must match the ones used
        // there.
        findViewCached<CheckBox>(R.id.place_order_cb).isChecked = selectAuth.createOrder == 1
        findViewCached<CheckBox>(R.id.customer_cb).isChecked = selectAuth.customer == 1
        findViewCached<CheckBox>(R.id.customer_edit_cb).isChecked = selectAuth.customerEdit == 1
        findViewCached<CheckBox>(R.id.pay_cb).isChecked = selectAuth.customerRepayment == 1
        findViewCached<CheckBox>(R.id.product_cb).isChecked = selectAuth.product == 1
        findViewCached<CheckBox>(R.id.product_edit_cb).isChecked = selectAuth.productEdit == 1
        findViewCached<CheckBox>(R.id.check_buy_price_cb).isChecked = selectAuth.productRead == 1
        findViewCached<CheckBox>(R.id.bill_cb).isChecked = selectAuth.bill == 1
        findViewCached<CheckBox>(R.id.sales_cb).isChecked = selectAuth.sale == 1
        findViewCached<CheckBox>(R.id.sales_check_bill_cb).isChecked = selectAuth.saleRead == 1
        findViewCached<CheckBox>(R.id.sales_cancel_cb).isChecked = selectAuth.saleCancel == 1
        findViewCached<CheckBox>(R.id.sales_edit_cb).isChecked = selectAuth.saleEdit == 1
        findViewCached<CheckBox>(R.id.sales_sell_cb).isChecked = selectAuth.saleSell == 1
        findViewCached<CheckBox>(R.id.sales_checkout_cb).isChecked = selectAuth.saleReceipt == 1
        findViewCached<CheckBox>(R.id.sales_write_cb).isChecked = selectAuth.saleWrite == 1
        findViewCached<CheckBox>(R.id.web_order_cb).isChecked = selectAuth.pendingOrder == 1
        findViewCached<CheckBox>(R.id.web_order_confirm_cb).isChecked = selectAuth.pendingOrderConfirm == 1
        findViewCached<CheckBox>(R.id.web_order_edit_cb).isChecked = selectAuth.pendingOrderEdit == 1
        findViewCached<CheckBox>(R.id.setting_cb).isChecked = selectAuth.setting == 1
        findViewCached<CheckBox>(R.id.user_setting_cb).isChecked = selectAuth.settingUser == 1
        findViewCached<CheckBox>(R.id.print_setting_cb).isChecked = selectAuth.settingPrint == 1
    }

    /**
     * 保存用户
     * */
    private fun saveUser() {
        // Uses the non-short-circuit `and` so that all three fields are validated and each can
        // show its own error, instead of stopping at the first failure. The phone field is not
        // validated.
        if (findViewCached<FormEditText>(R.id.name_et).testValidity()
            and findViewCached<FormEditText>(R.id.job_number_et).testValidity()
            and findViewCached<FormEditText>(R.id.password_et).testValidity()
        ) {
            val user = WholesaleUser().apply {
                name = findViewCached<FormEditText>(R.id.name_et).text.toString()
                tel = findViewCached<FormEditText>(R.id.phone_et).text.toString()
                jobNumber = findViewCached<FormEditText>(R.id.job_number_et).text.toString()
                cashierPassword = findViewCached<FormEditText>(R.id.password_et).text.toString()
                enable = if ((findViewCached<CheckBox>(R.id.status_cb)).isChecked) 1 else 0
                // The role comes from selectAuth, but every permission flag comes from the
                // checkboxes. Boxes the user changed by hand therefore override the role's
                // defaults.
                roleUid = selectAuth.roleUid
                createOrder = if ((findViewCached<CheckBox>(R.id.place_order_cb)).isChecked) 1 else 0
                customer = if ((findViewCached<CheckBox>(R.id.customer_cb)).isChecked) 1 else 0
                customerEdit = if ((findViewCached<CheckBox>(R.id.customer_edit_cb)).isChecked) 1 else 0
                customerRepayment = if ((findViewCached<CheckBox>(R.id.pay_cb)).isChecked) 1 else 0
                product = if ((findViewCached<CheckBox>(R.id.product_cb)).isChecked) 1 else 0
                productEdit = if ((findViewCached<CheckBox>(R.id.product_edit_cb)).isChecked) 1 else 0
                productRead = if ((findViewCached<CheckBox>(R.id.check_buy_price_cb)).isChecked) 1 else 0
                bill = if ((findViewCached<CheckBox>(R.id.bill_cb)).isChecked) 1 else 0
                sale = if ((findViewCached<CheckBox>(R.id.sales_cb)).isChecked) 1 else 0
                saleRead = if ((findViewCached<CheckBox>(R.id.sales_check_bill_cb)).isChecked) 1 else 0
                saleCancel = if ((findViewCached<CheckBox>(R.id.sales_cancel_cb)).isChecked) 1 else 0
                saleEdit = if ((findViewCached<CheckBox>(R.id.sales_edit_cb)).isChecked) 1 else 0
                saleSell = if ((findViewCached<CheckBox>(R.id.sales_sell_cb)).isChecked) 1 else 0
                saleReceipt = if ((findViewCached<CheckBox>(R.id.sales_checkout_cb)).isChecked) 1 else 0
                saleWrite = if ((findViewCached<CheckBox>(R.id.sales_write_cb)).isChecked) 1 else 0
                pendingOrder = if ((findViewCached<CheckBox>(R.id.web_order_cb)).isChecked) 1 else 0
                pendingOrderConfirm = if ((findViewCached<CheckBox>(R.id.web_order_confirm_cb)).isChecked) 1 else 0
                pendingOrderEdit = if ((findViewCached<CheckBox>(R.id.web_order_edit_cb)).isChecked) 1 else 0
                setting = if ((findViewCached<CheckBox>(R.id.setting_cb)).isChecked) 1 else 0
                settingUser = if ((findViewCached<CheckBox>(R.id.user_setting_cb)).isChecked) 1 else 0
                settingPrint = if ((findViewCached<CheckBox>(R.id.print_setting_cb)).isChecked) 1 else 0
            }
            var loadingText = getString(R.string.wholeSale_role_adding)
            if (!isAddMode) {
                loadingText = getString(R.string.wholeSale_role_editing)
                // Only edits send a uid. Add mode leaves it unset, and the server returns the new
                // uid in the save response.
                user.uid = cashier!!.uid
            }
            //提交保存请求
            val localSaveTag = tag + "saveRole"
            CashierApi.saveCashier(user, localSaveTag)
            addTag(localSaveTag)
            // The dialog uses the same tag as the request, so later LoadingEvents with that tag
            // refer to this save.
            loadingDialog = LoadingDialog.newInstance(localSaveTag, loadingText, 0)
            loadingDialog!!.show(this)
        }
    }

    @Subscribe
    fun onHttpResponse(data: ApiRespondData<*>) {
        val respondTag = data.tag
        // The bus is shared, so responses belonging to other screens' requests are dropped here.
        if (!tags.contains(respondTag)) {
            return
        }
        if (data.isSuccess) {
            when (respondTag) {
                tag + "queryRoleAuth" -> {  //查询角色权限设置
                    // Unchecked cast of the response body. A null or empty array leaves the
                    // default selectAuth and empty picker labels in place.
                    roleAuths = data.result as Array<WholesaleUserRoleAuth>?
                    if (!roleAuths.isNullOrEmpty()) {
                        // In edit mode, the role whose roleUid equals the cashier's is selected.
                        // In add mode, the last role outside slots 1 and 2 becomes the selection.
                        // Every role also fills its label slot, and later roles overwrite earlier
                        // ones in the same slot.
                        roleAuths!!.forEach {
                            cashier?.let { info ->
                                if (info.roleUid == it.roleUid) {
                                    selectAuth = it
                                    refreshAuthViews()
                                }
                            }
                            when (it.roleUid) {
                                1L -> {
                                    roleNames[1] = getString(R.string.wholeSale_role_manager)
                                }
                                2L -> {
                                    roleNames[2] = getString(R.string.wholeSale_role_boss)
                                }
                                else -> {
                                    roleNames[0] = getString(R.string.wholeSale_role_assistant)
                                    if (isAddMode) {
                                        selectAuth = it
                                        refreshAuthViews()
                                    }
                                }
                            }
                        }
                    }
                    // Hides the loading indicator started in onFirstFocus, whether or not any
                    // roles came back.
                    dismissLoading()
                }
                tag + "saveRole" -> {   //保存角色结果回调
                    val localSaveTag = tag + "saveRole"
                    // Status 1 with the success message marks this save as succeeded. The activity
                    // finishes only after a LoadingEvent with this tag arrives carrying
                    // callBackCode 1.
                    val event = LoadingEvent()
                    event.setTag(localSaveTag)
                    event.setStatus(1)
                    event.setType(0)
                    if (isAddMode) { //新增用户
                        event.setMsg(getString(R.string.wholeSale_role_add_success))
                        val result = data.result as String
                        Logger.log("result===", result)
                        // The add response body is read as the new user's uid, for example "1024"
                        // gives 1024. A non-numeric body would throw NumberFormatException.
                        uid = result.toLong()
                    } else {
                        event.setMsg(getString(R.string.wholeSale_role_edit_success))
                    }
                    BusProvider.getInstance().post(event)
                }
            }
        } else {
            // On failure, both the query indicator and the save dialog are closed, so neither
            // stays on screen.
            dismissLoading()
            loadingDialog?.dismissAllowingStateLoss()
            // With no network error, the server's message is shown. With a network error, a dialog
            // is shown while the activity is active, otherwise a short message.
            if (data.volleyError == null) {
                showShortMessage(data.allErrorMessage)
            }else{
                if (isActive) {
                    DialogHelper.getInstance().show(this)
                } else {
                    showShortMessage(R.string.net_error_warning)
                }
            }

        }
    }

    @Subscribe
    fun onLoadingEvent(event: LoadingEvent) {
        // Reacts only to events for this screen's save, and only finishes the activity when
        // callBackCode is 1.
        if (event.tag != tag + "saveRole") {
            return
        }
        if (event.callBackCode == 1) {
            val nowDateTime = DateUtil.getDateTimeStr()
            // A null cashier means add mode. A new SdkCashier is built from the form, using the
            // uid parsed from the save response and the same timestamp for the created and updated
            // times.
            if (cashier == null) {
                val jobNumber = findViewCached<FormEditText>(R.id.job_number_et).text.toString()
                val password = findViewCached<FormEditText>(R.id.password_et).text.toString()
                val name = findViewCached<FormEditText>(R.id.name_et).text.toString()
                val phone = findViewCached<FormEditText>(R.id.phone_et).text.toString()
                val enabled = if ((findViewCached<CheckBox>(R.id.status_cb)).isChecked) 1 else 0
                cashier = SdkCashier(uid, null, jobNumber, password, name,
                    phone, 1, 1, enabled, nowDateTime, nowDateTime)
                cashier!!.roleUid = selectAuth.roleUid
            } else {
                // Edit mode updates the SdkCashier passed in, in place, so the caller receives the
                // same object with the new values.
                cashier!!.run {
                    name = findViewCached<FormEditText>(R.id.name_et).text.toString()
                    tel = findViewCached<FormEditText>(R.id.phone_et).text.toString()
                    jobNumber = findViewCached<FormEditText>(R.id.job_number_et).text.toString()
                    password = findViewCached<FormEditText>(R.id.password_et).text.toString()
                    enable = if ((findViewCached<CheckBox>(R.id.status_cb)).isChecked) 1 else 0
                    roleUid = selectAuth.roleUid
                    updatedDatetime = nowDateTime
                    //编辑的是当前登录的员工时同步其角色
                    if (RamState.cashierData.loginCashier != null) {
                        // Keeps the in-memory logged-in cashier's role in step when the edited
                        // user is that cashier.
                        if (RamState.cashierData.loginCashier.uid == this.uid) {
                            RamState.cashierData.loginCashier.roleUid = selectAuth.roleUid
                        }
                    }
                }
            }
            val intent = Intent()
            intent.putExtra("cashier", cashier as Serializable?)
            intent.putExtra("userPosition", userPosition)
            // Returns the cashier together with the caller's row index. In add mode the index is
            // -1.
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * 按id查找控件并缓存
     * */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(id: Int): T {
        // The map is created on first use.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!![id]
        // Ids missing from the map, or stored with a null view, are looked up again.
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        // The cast is unchecked. Asking for the wrong view type fails with ClassCastException at
        // the caller's use of the result, not here.
        return view as T
    }

}
