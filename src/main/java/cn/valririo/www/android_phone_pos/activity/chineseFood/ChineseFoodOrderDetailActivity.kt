/*
 * Shows one restaurant table's pending order, grouped by order batch and by combo, and lets the
 * user add dishes, check out, void the order, print, or act on a single dish. onCreate reads the
 * table from the intent, onFirstFocus loads the order and its items from the local DAOs, and
 * groupOrderItems fills mGroupOrderItemMap, which setupOrderList binds to the expandable list.
 * Actions that change the order go to the pending-order manager tagged with logTag, and their
 * outcome comes back later on the Otto bus in onPendingOrderNotifyEvent, which sends it to the
 * matching success handler. Checkout and printing fill the shared RamState.sessionData.saleData
 * first, and results from the screens opened here return through onActivityResult.
 */
package cn.valririo.www.android_phone_pos.activity.chineseFood

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import cn.valririo.www.android_phone_pos.activity.chineseFood.adapter.ChineseFoodGroupOrderItem
import cn.valririo.www.android_phone_pos.activity.chineseFood.adapter.ChineseFoodOrderDetailAdapter
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog2 as WarningDialogFragment
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.app.AppSettings
import cn.valririo.www.app.RamState
import cn.valririo.www.hostclient.communication.common.ActionType
import cn.valririo.www.hostclient.communication.common.NotifyType
import cn.valririo.www.hostclient.communication.entity.CallBackParam
import cn.valririo.www.hostclient.objects.DishesStatus
import cn.valririo.www.hostclient.objects.PendingOrder
import cn.valririo.www.hostclient.objects.PendingOrderExtend
import cn.valririo.www.hostclient.objects.PendingOrderItem
import cn.valririo.www.hostclient.objects.PendingOrderState
import cn.valririo.www.hostclient.objects.TableInStatus
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.Product
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.otto.PendingOrderNotifyEvent
import cn.valririo.www.view.StaticExpandableListView
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkRestaurantTable

import com.squareup.otto.Subscribe

import deadline.statebutton.StateButton

import app.customer.CustomerHelper
import app.data.dao.PendingOrderDao
import cn.valririo.www.database.PendingOrderItemDao
import cn.valririo.www.database.PendingOrderPaymentDao
import cn.valririo.www.database.TableStatusDao
import app.log.Logger
import app.cart.HangOrderManager
import app.cart.PendingOrderManager as ManagerPendingOrder
import cn.valririo.www.http.HttpExecutor as ThreadPoolManager
import app.http.queue.ResponseListener
import app.checkout.sale.DiscountCalculator
import app.checkout.sale.SaleState
import app.checkout.sale.SellingManager
import app.common.util.ActivityNavigator
import app.common.util.ViewUtil
import app.util.ListUtils
import app.util.NumberUtils
import app.util.StringUtil

import me.grantland.widget.AutofitTextView

import java.io.Serializable
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.LinkedList

class ChineseFoodOrderDetailActivity : BaseActivity(), View.OnClickListener {

    /**
     * Table passed in under "argu_table"; its tableStatus is read for the order uid, markNo and
     * remark, and is changed in place before it is sent back to the caller.
     */
    private lateinit var mTable: SdkRestaurantTable
    /**
     * Echoed back in every result intent next to the table, so the caller can tell which row to
     * update; it defaults to 0 when the extra is missing.
     */
    private var mTablePosition: Int = 0
    /**
     * Stays null until loadOrderData finds a row; many methods dereference it with !!, so they are
     * only sound once a load has succeeded.
     */
    private var mPendingOrder: PendingOrder? = null
    /**
     * Items of the order, sorted by batch creation time in groupOrderItems; removeReturnedItems
     * clears and refills this same list object rather than replacing it.
     */
    private var mOrderItems: MutableList<PendingOrderItem>? = null
    /**
     * Keyed by orderBatchUid in insertion order, which is creation order after sorting. The
     * adapter is given this same map, so changing it and calling notifyDataSetChanged updates the
     * list. It is only initialised when the order has items.
     */
    private lateinit var mGroupOrderItemMap: LinkedHashMap<Long, MutableList<ChineseFoodGroupOrderItem>>
    /**
     * Row chosen in the child click handler; it is read again after the dish-operation screen
     * returns, and by the success handlers that follow.
     */
    private var mSelectedGroupOrderItem: ChineseFoodGroupOrderItem? = null
    private lateinit var mOrderDetailAdapter: ChineseFoodOrderDetailAdapter
    /**
     * Filled by the customer lookups in loadCustomer/onHttpResponse or during checkout; null means
     * no customer discount is applied.
     */
    private var mCustomer: SdkCustomer? = null

    /**
     * Only assigned in loadCustomer; onHttpResponse dismisses it on a network error, which can
     * only happen for the tag that loadCustomer registers.
     */
    private lateinit var mLoadingDialog: LoadingDialog
    /**
     * Orders included in the last checkout: one order, or every order sharing the table's markNo.
     * onActivityResult confirms these and picks the result code from their count.
     */
    private var mPendingOrders: MutableList<PendingOrder>? = null

    /**
     * Group and child index of the selected row, -1 until a child is clicked; removeReturnedItems
     * uses them to find the row to delete.
     */
    private var mSelectGroupPosition = -1
    private var mSelectChildPosition = -1
    /**
     * Status requested in updateDishesStatus; it is only written onto the items in
     * onDishesStatusUpdated, after the change is confirmed.
     */
    private var mDishesStatus = DishesStatus.Normal

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerBus()
        setContentView(R.layout.activity_chinese_food_order_detail)
        // A missing extra makes this cast throw, because the property is non-null; the position
        // below falls back to 0 instead.
        mTable = intent.getSerializableExtra("argu_table") as SdkRestaurantTable
        mTablePosition = intent.getIntExtra("argu_table_position", 0)
        initViews()
    }

    private fun initViews() {
        val titleTv = findViewById<AutofitTextView>(R.id.title_tv)
        titleTv.text = getString(R.string.order_detail)
        val rightIv = findViewById<ImageView>(R.id.right_iv)
        rightIv.visibility = View.GONE
        // Builds the header as area-name, plus -split when a split name exists; for area "Hall",
        // name "A3" and split "2" this gives "Hall-A3-2", or "Hall-A3" without a split.
        val sb = StringBuilder(mTable.restaurantAreaName)
        sb.append("-")
        sb.append(mTable.name)
        mTable.splitName?.also {
            sb.append("-")
            sb.append(it)
        }
        val tableInfo = findViewById<TextView>(R.id.table_info_tv)
        tableInfo.text = sb.toString()
        val moreBtn = findViewById<StateButton>(R.id.more_opera_btn)
        moreBtn.setOnClickListener(this)
        val addOrderBtn = findViewById<StateButton>(R.id.add_order_btn)
        addOrderBtn.setOnClickListener(this)
        val checkoutBtn = findViewById<StateButton>(R.id.check_out_btn)
        checkoutBtn.setOnClickListener(this)
        // With ticketFunction at 1 and retail discount disabled, the checkout button starts
        // disabled and its click handler cannot run.
        if (AppSettings.ticketFunction == 1 && !AppSettings.retailDiscountEnabled) {
            checkoutBtn.isEnabled = false
        }
    }

    /**
     * Shows the table remark only when it is non-empty, then loads the order; the remark views
     * stay hidden otherwise.
     */
    override fun onFirstFocus(): Boolean {
        val tableStatus = mTable.tableStatus
        if (!TextUtils.isEmpty(tableStatus.remark)) {
            val remarkDv = findViewById<View>(R.id.remark_dv)
            remarkDv.visibility = View.VISIBLE
            val remarkLl = findViewById<LinearLayout>(R.id.remark_ll)
            remarkLl.visibility = View.VISIBLE
            val remarkTv = findViewById<TextView>(R.id.remark_tv)
            remarkTv.text = tableStatus.remark
        }
        loadOrderData()
        return super.onFirstFocus()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.more_opera_btn -> {
                showOperationPopup()
            }
            R.id.add_order_btn -> {
                placeOrder()
            }
            R.id.check_out_btn -> {
                // A cashier with authFrontend equal to 1 goes straight to checkout; anyone else
                // must pass the auth dialog first, and cancelling it does nothing.
                if (RamState.cashierData.loginCashier.authFrontend == 1) {
                    checkout()
                } else {
                    val managerFragment = AuthDialogFragment.getInstance(222221L)
                    managerFragment.setAuthListener(object : AuthDialogFragment.AuthListener {
                        override fun onSuccess(authenticateCashier: SdkCashier) {
                            checkout()
                        }

                        override fun onCancel() {}
                    })
                    managerFragment.showFromActivity(this)
                }
            }
        }
    }

    /**
     * Builds a menu above the "more" button whose entries each run one action and then dismiss the
     * popup; the activity is dimmed while the popup is shown.
     */
    private fun showOperationPopup() {
        val inflater = LayoutInflater.from(this@ChineseFoodOrderDetailActivity)
        // Inflated against the decor view only for layout parameters (attachToRoot is false); at
        // this point window still means the Activity window, because the local of the same name is
        // declared on the next line.
        val contentView = inflater.inflate(R.layout.layout_chinese_food_pop_order_operation, window.decorView as ViewGroup, false)
        // From here on, the local window (the popup) shadows the Activity's window property inside
        // this method.
        val window = PopupWindow(contentView, ViewUtil.getDimen(R.dimen.chinese_food_pop_table_opera_menu_width), ViewGroup.LayoutParams.WRAP_CONTENT)
        val orderEditTv = contentView.findViewById<TextView>(R.id.order_edit_tv)
        orderEditTv.setOnClickListener {
            // The edit entry rebuilds the sale from this order and opens the take-order screen
            // (see prepareCheckout).
            prepareCheckout()
            window.dismiss()
        }
        val orderInvalidTv = contentView.findViewById<TextView>(R.id.order_invalid_tv)
        orderInvalidTv.setOnClickListener {
            discardTable()
            window.dismiss()
        }
        val itemPreTicketPrintTv = contentView.findViewById<TextView>(R.id.pre_ticket_print_tv)
        itemPreTicketPrintTv.setOnClickListener {
            doPrint(4)
            window.dismiss()
        }
        val itemPrintTv = contentView.findViewById<TextView>(R.id.table_print_tv)
        itemPrintTv.setOnClickListener {
            doPrint(0)
            window.dismiss()
        }
        val itemLabelPrintTv = contentView.findViewById<TextView>(R.id.label_print_tv)
        itemLabelPrintTv.setOnClickListener {
            doPrint(2)
            window.dismiss()
        }
        // A background drawable together with outsideTouchable and focusable lets a touch outside
        // the popup dismiss it, which triggers the dismiss listener that restores the alpha.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.isOutsideTouchable = true
        window.isFocusable = true
        // Elevation on PopupWindow is only available from API 21, hence the guard.
        if (Build.VERSION.SDK_INT >= 21) {
            window.elevation = ViewUtil.dpToPx(2f)
        }
        val tableOperaMenuLocation = intArrayOf(0, 0)
        val button = findViewById<StateButton>(R.id.more_opera_btn)
        button.getLocationInWindow(tableOperaMenuLocation)
        // measure(0, 0) uses unspecified specs, so measuredHeight holds the popup's natural height
        // before it is shown, as needed for the offset below.
        contentView.measure(0, 0)
        val xDirection = ViewUtil.getDimen(R.dimen.dp_12)
        Logger.debug("chl", "  x======", xDirection)
        // Puts the popup's bottom edge at the button's top; for a button top of 1700 px and a
        // popup 400 px tall, y is 1300.
        val yDirection = tableOperaMenuLocation[1] - contentView.measuredHeight
        window.showAtLocation(button, Gravity.LEFT or Gravity.TOP, xDirection, yDirection)
        setWindowAlpha(0.5f)
        window.setOnDismissListener {
            setWindowAlpha(1.0f)
        }
    }

    /**
     * Requires a loaded order with items that is not locked; prepareSellingData only adds table,
     * guest count, guider, remark and customer to the existing saleData before opening the
     * take-order screen.
     */
    private fun placeOrder() {
        if (mPendingOrder == null || !ListUtils.isNotEmpty(mOrderItems)) {
            showToastRes(R.string.chinese_food_find_order_fail)
            return
        }
        if (isOrderLocked()) {
            showToastRes(R.string.chinese_food_order_lock_warn)
            return
        }
        prepareSellingData()
        ActivityNavigator.openChineseFoodTakeOrder(this@ChineseFoodOrderDetailActivity)
    }

    /**
     * Unlike placeOrder, this replaces saleData with data built from the current order and items
     * before opening the take-order screen.
     */
    private fun prepareCheckout() {
        if (isOrderLocked()) {
            showToastRes(R.string.chinese_food_order_lock_warn)
            return
        }
        val pendingOrderExtend = PendingOrderExtend()
        pendingOrderExtend.order = mPendingOrder
        pendingOrderExtend.orderItems = mOrderItems
        RamState.sessionData.saleData = ManagerPendingOrder.buildSellingData(pendingOrderExtend, mTable, mCustomer)
        ActivityNavigator.openChineseFoodTakeOrder(this@ChineseFoodOrderDetailActivity)
    }

    /**
     * Passes three gates in order: the order is loaded, it is not already paid, and it is not
     * locked. It then builds the sale off the UI thread and opens checkout with selling locked.
     */
    private fun checkout() {
        if (mPendingOrder == null) {
            showToastRes(R.string.chinese_food_find_order_fail)
            return
        }
        // A paid order shows a one-button dialog whose result closes this screen, so the user
        // returns to the table list.
        if (PendingOrderDao.getInstance().queryState(mPendingOrder!!.uid) == PendingOrderState.Paid) {
            // 订单已收款
            WarningDialogFragment.newInstanceByMsg("该单据已结清!").also {
                it.setSingleButtonMode(true)
                it.setListener(object : BaseDialogFragment.DialogListener {
                    override fun onOpened() {}
                    override fun onCancelled() {}
                    override fun onResult(intent: Intent?) {
                        finish()
                    }
                })
                it.showFromActivity(this@ChineseFoodOrderDetailActivity)
            }
            return
        }

        if (isOrderLocked()) {
            showToastRes(R.string.chinese_food_order_lock_warn)
            return
        }

        // The DAO queries and the sale calculation run on the pool thread; every UI step
        // afterwards is posted back with runOnUiThread.
        showLoadingText("正在跳转收银")
        ThreadPoolManager.getInstance().execute {
            // A table with a markNo is checked out together with every pending order sharing that
            // markNo; without one, only this order is used.
            if (StringUtil.isNotEmpty(mTable.tableStatus.markNo)) {
                val pendingOrderExtendList = ManagerPendingOrder.getPendingOrdersByMarkNo(mTable.tableStatus.markNo)
                if (pendingOrderExtendList.isNotEmpty()) {
                    // The customer is looked up only when none is loaded yet, taking the first
                    // table status under that markNo that has a positive customerUid.
                    if (mCustomer == null) {
                        val tableStatusList = TableStatusDao.getInstance().query("markNo=?", arrayOf(mTable.tableStatus.markNo))
                        val customerUid = tableStatusList.find { it.customerUid > 0 }?.customerUid ?: 0L
                        if (customerUid > 0L) {
                            // 查询 customer 信息
                            CustomerHelper.fetchCustomerWithInfo(customerUid.toString(), this@ChineseFoodOrderDetailActivity, object : ResponseListener {
                                override fun error(apiRespondData: ApiRespondData<*>?) {
                                    onCheckoutDataReady(pendingOrderExtendList, null)
                                }

                                override fun success(customerApiRespondData: ApiRespondData<*>) {
                                    val customer = if (customerApiRespondData.isSuccess) {
                                        customerApiRespondData.result as? SdkCustomer
                                    } else {
                                        null
                                    }
                                    onCheckoutDataReady(pendingOrderExtendList, customer)
                                }

                            })
                            // Returning here stops the pool task, so onCheckoutDataReady runs
                            // once, from the callback, and not a second time below.
                            return@execute
                        }
                    }
                    // Reached when a customer was already loaded or no status under the markNo had
                    // a customer.
                    onCheckoutDataReady(pendingOrderExtendList, mCustomer)
                }
            } else {
                val pendingOrderExtend = PendingOrderExtend()
                pendingOrderExtend.order = mPendingOrder
                pendingOrderExtend.orderItems = mOrderItems
                // The single-order path rebuilds the sale from this order's items and recalculates
                // discounts through applySellingData.
                val sellingData = ManagerPendingOrder.buildSellingData(pendingOrderExtend, mTable, mCustomer)
                applySellingData(sellingData)
                // Holds just this order, so onActivityResult confirms it and returns the table
                // result instead of code 2.
                mPendingOrders = mutableListOf()
                mPendingOrders!!.add(mPendingOrder!!)
                runOnUiThread {
                    dismissLoading()
                    // sellingLocked is set before checkout opens, on both the single and the
                    // merged path.
                    RamState.sessionData.sellingLocked = true
                    ActivityNavigator.openCheckout(this@ChineseFoodOrderDetailActivity)
                }
            }
        }
    }

    /**
     * Can run on the pool thread or in the customer callback; it stores the customer, merges all
     * orders into one sale, records every order for confirmation, and only then posts navigation
     * to the UI thread.
     */
    private fun onCheckoutDataReady(pendingOrderExtendList: List<PendingOrderExtend>, customer: SdkCustomer?) {
        mCustomer = customer
        mergeOrders(pendingOrderExtendList, customer)
        mPendingOrders = mutableListOf()
        pendingOrderExtendList.forEach {
            mPendingOrders!!.add(it.order)
        }
        runOnUiThread {
            dismissLoading()
            RamState.sessionData.sellingLocked = true
            ActivityNavigator.openCheckout(this@ChineseFoodOrderDetailActivity)
        }
    }

    /**
     * Refuses to void when any payment row exists for the table's pending order; otherwise it
     * voids at once with the cashier permission, or after the auth dialog succeeds.
     */
    private fun discardTable() {
        if (mTable.tableStatus != null && mTable.tableStatus.pendingOrderUid > 0) {
            val order = PendingOrderPaymentDao.getInstance().query("pendingOrderUid=?", arrayOf(mTable.tableStatus.pendingOrderUid.toString()))
            if (order.isNotEmpty()) {
                val message = WarningDialogFragment.newInstanceByMsg("该桌号单据已支付，不允许作废!")
                message.setSingleButtonMode(true)
                message.showFromActivity(this@ChineseFoodOrderDetailActivity)
                return
            }
        }
        if (RamState.hasCashierAuth(1383290484018525230L)) {
            cancelOrder()
        } else {
            val managerFragment = AuthDialogFragment.getInstance(1383290484018525230L)
            managerFragment.setAuthListener(object : AuthDialogFragment.AuthListener {
                override fun onSuccess(authenticateCashier: SdkCashier) {
                    managerFragment.dismiss()
                    cancelOrder()
                }

                override fun onCancel() {
                    managerFragment.dismiss()
                }
            })
            managerFragment.showFromActivity(this)
        }
    }

    /**
     * Sends the delete request; the outcome arrives in onPendingOrderNotifyEvent as
     * DeletePendingOrder, which leads to onCancelOrderSuccess or a warning dialog.
     */
    private fun cancelOrder() {
        showLoadingRes(R.string.chinese_food_order_invalid)
        ManagerPendingOrder.sendDeletePendingOrder(logTag, mPendingOrder)
    }

    /**
     * Marks the table BookedUp with no pending order and returns it with its position as
     * RESULT_OK, so the caller can redraw that table.
     */
    private fun onCancelOrderSuccess() {
        showToastRes(R.string.chinese_food_order_invalid_success)
        mTable.tableStatus.status = TableInStatus.BookedUp
        mTable.tableStatus.pendingOrderUid = 0
        val intent = Intent()
        intent.putExtra("argu_table", mTable as Serializable)
        intent.putExtra("argu_table_position", mTablePosition)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * The adapter shares mGroupOrderItemMap, every group is expanded, and group clicks are
     * consumed so groups cannot be collapsed; a child click maps its positions back to a map
     * entry.
     */
    private fun setupOrderList() {
        mOrderDetailAdapter = ChineseFoodOrderDetailAdapter(this@ChineseFoodOrderDetailActivity, mGroupOrderItemMap)
        findViewById<StaticExpandableListView>(R.id.order_els).setAdapter(mOrderDetailAdapter)
        // The row count is read before any group is expanded, and each index below it is then
        // expanded.
        val groupCount = findViewById<StaticExpandableListView>(R.id.order_els).count
        for (i in 0 until groupCount) {
            findViewById<StaticExpandableListView>(R.id.order_els).expandGroup(i)
        }
        findViewById<StaticExpandableListView>(R.id.order_els).setOnGroupClickListener { _, _, _, _ -> true }
        findViewById<StaticExpandableListView>(R.id.order_els).setOnChildClickListener { expandableListView, view, groupPosition, childPosition, id ->
            Logger.debug("chl", "xxxxxxxxxxxxgroupPosition==", groupPosition, "===childPosition=", childPosition)
            // Relies on the map's iteration order matching the adapter's group order; for group
            // position 2, the third key inserted is used.
            val groupKey = mGroupOrderItemMap.keys.elementAt(groupPosition)
            val orderItem = mGroupOrderItemMap[groupKey]?.get(childPosition)
            if (orderItem != null) {
                // 餐位商品不可操作
                if (orderItem.pendingOrderItem?.productUid == 999912388869479999L) {
                    return@setOnChildClickListener true
                }
                mSelectedGroupOrderItem = orderItem
                mSelectGroupPosition = groupPosition
                mSelectChildPosition = childPosition
                // The chosen operation comes back in onActivityResult under the branch commented
                // as the dish operation.
                ActivityNavigator.openDishesOperation(this@ChineseFoodOrderDetailActivity)
            }
            true
        }
    }

    /**
     * Counts non-seat rows across all groups, with a combo counting as one row. When only one
     * remains, the whole order is deleted; otherwise a modify request carries the remaining items
     * and the returned ones. For example, a seat row and two dish rows count as 2, so a modify is
     * sent.
     */
    private fun returnDishes() {
        if (mSelectedGroupOrderItem != null) {
            showLoadingText("正在退菜")
            var orderItemCount = 0
            mGroupOrderItemMap.forEach {
                it.value.forEach {
                    if (it.pendingOrderItem?.productUid != 999912388869479999L) {
                        orderItemCount++
                    }
                }
            }
            // The deletion reports back as DeletePendingOrder, so onCancelOrderSuccess closes the
            // screen and frees the table.
            if (orderItemCount == 1) {
                // 整单退菜
                ManagerPendingOrder.sendDeletePendingOrder(logTag, mPendingOrder)
            } else {
                val pendingOrderExtend = PendingOrderExtend()
                pendingOrderExtend.order = mPendingOrder
                val returnOrderItems = mutableListOf<PendingOrderItem>()
                // A single row returns its one item; a combo row returns every item of the combo.
                if (mSelectedGroupOrderItem!!.pendingOrderItem != null) {
                    returnOrderItems.add(mSelectedGroupOrderItem!!.pendingOrderItem!!)
                } else {
                    returnOrderItems.addAll(mSelectedGroupOrderItem!!.combPendingOrderItems!!)
                }
                val pendingOrderItems = mutableListOf<PendingOrderItem>()
                // Keeps every order item that is not in the returned list; this becomes the
                // order's new item list.
                pendingOrderItems.addAll(mOrderItems!!.filter {
                    !returnOrderItems.contains(it)
                })
                pendingOrderExtend.orderItems = pendingOrderItems
                ManagerPendingOrder.sendModifyPendingOrder(logTag, pendingOrderExtend, mTable, mCustomer, returnOrderItems)
            }
        }
    }

    /**
     * Runs only after the modify request is confirmed; it repeats the item split from
     * returnDishes, refreshes mOrderItems in place, and removes the selected row from its group.
     */
    private fun removeReturnedItems() {
        showToastText("退菜成功")
        val returnOrderItems = mutableListOf<PendingOrderItem>()
        if (mSelectedGroupOrderItem!!.pendingOrderItem != null) {
            returnOrderItems.add(mSelectedGroupOrderItem!!.pendingOrderItem!!)
        } else {
            returnOrderItems.addAll(mSelectedGroupOrderItem!!.combPendingOrderItems!!)
        }
        val pendingOrderItems = mutableListOf<PendingOrderItem>()
        pendingOrderItems.addAll(mOrderItems!!.filter {
            !returnOrderItems.contains(it)
        })
        mOrderItems!!.clear()
        mOrderItems!!.addAll(pendingOrderItems)
        // 更新Adapter
        val groupKey = mGroupOrderItemMap.keys.elementAt(mSelectGroupPosition)
        mGroupOrderItemMap[groupKey]!!.removeAt(mSelectChildPosition)
        if (mGroupOrderItemMap[groupKey]!!.size == 0) {
            mGroupOrderItemMap.remove(groupKey)
        }
        mOrderDetailAdapter.notifyDataSetChanged()
    }

    /**
     * Needs at least two non-seat rows. The remaining items are recalculated as the old order, and
     * the moved items plus a seating item become the new order. Both go back to the caller with
     * result code 1; no request is sent from here.
     */
    private fun transferDishes() {
        // 判断订单里是否只有一个菜的情况下
        val dishCount = mGroupOrderItemMap.values.flatten().count { it.pendingOrderItem?.productUid != 999912388869479999L }
        if (dishCount <= 1) {
            showToastText("只有一个菜品，不支持转菜")
            return
        }
        val oldPendingOrderExtend = PendingOrderExtend()
        oldPendingOrderExtend.order = mPendingOrder
        val returnOrderItems = mutableListOf<PendingOrderItem>()
        if (mSelectedGroupOrderItem!!.pendingOrderItem != null) {
            returnOrderItems.add(mSelectedGroupOrderItem!!.pendingOrderItem!!)
        } else {
            returnOrderItems.addAll(mSelectedGroupOrderItem!!.combPendingOrderItems!!)
        }
        val pendingOrderItems = mutableListOf<PendingOrderItem>()
        pendingOrderItems.addAll(mOrderItems!!.filter {
            !returnOrderItems.contains(it)
        })
        oldPendingOrderExtend.orderItems = pendingOrderItems
        val oldExtend = ManagerPendingOrder.calculatePendingOrder(oldPendingOrderExtend, mTable, mCustomer)

        val newPendingOrderExtend = PendingOrderExtend()
        newPendingOrderExtend.orderItems = returnOrderItems
        // Each group row holds at least one item, so the returned list is never empty at this
        // point.
        val firstItem = returnOrderItems[0]
        // The seating item is built from the first moved item, the table and the order's people
        // count; when the manager returns null, the new order holds only the moved dishes.
        val packageItem = ManagerPendingOrder.createSeatingFeeItem(firstItem, mTable, mPendingOrder!!.peopleCount)
        if (packageItem != null) {
            newPendingOrderExtend.orderItems.add(packageItem)
        }
        val intent = Intent()
        intent.putExtra("from_pendingOrderExtend", oldExtend)
        intent.putExtra("to_pendingOrderExtend", newPendingOrderExtend)
        intent.putExtra("argu_table", mTable as Serializable)
        intent.putExtra("argu_table_position", mTablePosition)
        // Result code 1 lets the caller tell a transfer apart from RESULT_OK (-1) and from the
        // multi-order checkout code 2.
        setResult(1, intent)
        finish()
    }

    /**
     * Looks up the order by the table's pendingOrderUid and loads its items. With no order or no
     * items it shows a toast and leaves the list unset. The customer is still fetched when the
     * order carries a non-zero customerUid, even if it has no items.
     */
    private fun loadOrderData() {
        val orders = PendingOrderDao.getInstance().query("uid=?", arrayOf(mTable.tableStatus.pendingOrderUid.toString()))
        if (orders.size > 0) {
            mPendingOrder = orders[0]
            val items = PendingOrderItemDao.getInstance().queryItems("pendingOrderUid=?", arrayOf(mPendingOrder!!.uid.toString()))
            mOrderItems = items
            if (items.size == 0) {
                showToastRes(R.string.chinese_food_find_order_fail)
            } else {
                groupOrderItems()
                setupOrderList()
            }
            if (mPendingOrder!!.customerUid != 0L) {
                loadCustomer(mPendingOrder!!.customerUid)
            }
        } else {
            showToastRes(R.string.chinese_food_find_order_fail)
        }
    }

    /**
     * Sorts items by batch creation time and buckets them by batch, in first-seen order. Inside a
     * batch, items with combo group uid 0 are keyed by their own uid, so each forms a single row,
     * and items sharing a combo uid form one combo row. For items u1 (combo 0) and u2, u3 (combo
     * 77), the keys "u1" and "77" give one single row and one combo row.
     */
    private fun groupOrderItems() {
        mOrderItems!!.sortWith(Comparator { item1, item2 ->
            item1.orderBatch.createdDateTime.compareTo(item2.orderBatch.createdDateTime)
        })
        mGroupOrderItemMap = LinkedHashMap()
        val orderBatchUidMap = LinkedHashMap<Long, MutableList<PendingOrderItem>>()
        mOrderItems!!.forEach {
            val orderBatchUid = it.orderBatchUid
            orderBatchUidMap.getOrPut(orderBatchUid) {
                mutableListOf()
            }
            orderBatchUidMap[orderBatchUid]!!.add(it)
        }
        orderBatchUidMap.forEach {
            val promotionComboGroupUidMap = LinkedHashMap<String, MutableList<PendingOrderItem>>()
            it.value.forEach {
                val promotionComboGroupUidStr = if (it.promotionComboGroupUid == 0L) it.uid.toString() else it.promotionComboGroupUid.toString()
                promotionComboGroupUidMap.getOrPut(promotionComboGroupUidStr) {
                    mutableListOf()
                }
                promotionComboGroupUidMap[promotionComboGroupUidStr]!!.add(it)
            }
            val groups = mutableListOf<ChineseFoodGroupOrderItem>()
            promotionComboGroupUidMap.forEach {
                // A key equal to the first item's uid marks a standalone item; any other key marks
                // a combo group, stored as a list with no single item.
                if (it.key == it.value[0].uid.toString()) {
                    // 非套餐主品
                    groups.add(ChineseFoodGroupOrderItem(it.value[0], null, it.value[0].orderBatch))
                } else {
                    groups.add(ChineseFoodGroupOrderItem(null, it.value, it.value[0].orderBatch))
                }
            }
            mGroupOrderItemMap[it.key] = groups
        }
    }

    /**
     * Handles only NOTIFY_ACTION events whose actionTag equals this screen's logTag, so results of
     * other screens' requests are ignored; the work runs on the UI thread.
     */
    @Subscribe
    fun onPendingOrderNotifyEvent(event: PendingOrderNotifyEvent) {
        Logger.info("订单详情页面onPendingOrderNotifyEvent")
        runOnUiThread {
            when (event.getNotifyType()) {
                NotifyType.NOTIFY_ACTION -> {
                    val callBackParam = event.getCallbackParam() as CallBackParam
                    if (callBackParam.actionTag == logTag) {
                        dismissLoading()
                        if (event.isSuccess) {
                            if (callBackParam.actionType == ActionType.DeletePendingOrder.type) {
                                // 作废
                                onCancelOrderSuccess()
                            } else if (callBackParam.actionType == ActionType.ModifyDishesStatus.type) {
                                // 更改菜品状态
                                onDishesStatusUpdated()
                            } else if (callBackParam.actionType == ActionType.ModifyPendingOrder.type) {
                                // Here a ModifyPendingOrder request is only sent by returnDishes,
                                // so its success removes the returned row.
                                removeReturnedItems()
                            }
                        } else {
                            // When the event has no message, a default is chosen per action type;
                            // for other types the dialog is given null.
                            var message = event.getMessage()
                            if (message == null) {
                                message = when (callBackParam.actionType) {
                                    ActionType.DeletePendingOrder.type -> {
                                        getString(R.string.chinese_food_order_invalid_fail)
                                    }
                                    ActionType.ModifyDishesStatus.type -> {
                                        "更改菜品状态失败"
                                    }
                                    ActionType.ModifyPendingOrder.type -> {
                                        "退菜失败"
                                    }
                                    else -> {
                                        null
                                    }
                                }
                            }
                            val managerFragment = WarningDialogFragment.newInstanceByMsg(message)
                            managerFragment.setSingleButtonMode(true)
                            managerFragment.showFromActivity(this)
                        }
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Stores the requested status and sends the uids of the selected item or all combo items; the
     * local items keep their old status until onDishesStatusUpdated runs.
     */
    private fun updateDishesStatus(dishesStatus: DishesStatus) {
        if (mSelectedGroupOrderItem != null) {
            mDishesStatus = dishesStatus
            val orderItemUids = ArrayList<Long>()
            if (mSelectedGroupOrderItem!!.pendingOrderItem != null) {
                orderItemUids.add(mSelectedGroupOrderItem!!.pendingOrderItem!!.uid)
            } else {
                mSelectedGroupOrderItem!!.combPendingOrderItems?.forEach {
                    orderItemUids.add(it.uid)
                }
            }
            showLoadingRes(R.string.hang_product_mdf_ing)
            ManagerPendingOrder.sendDishesStatusChange(logTag, mPendingOrder!!.uid, orderItemUids, dishesStatus)
        }
    }

    /**
     * Writes the stored status onto the selected item or every combo item and redraws the list;
     * the uid list gathered here is not read afterwards.
     */
    private fun onDishesStatusUpdated() {
        showToastRes(R.string.chinese_food_modify_dishes_status_success)
        if (mSelectedGroupOrderItem != null) {
            val orderItemUids = ArrayList<Long>()
            if (mSelectedGroupOrderItem!!.pendingOrderItem != null) {
                mSelectedGroupOrderItem!!.pendingOrderItem!!.dishesStatus = mDishesStatus
                orderItemUids.add(mSelectedGroupOrderItem!!.pendingOrderItem!!.uid)
            } else {
                mSelectedGroupOrderItem!!.combPendingOrderItems?.forEach {
                    it.dishesStatus = mDishesStatus
                    orderItemUids.add(it.uid)
                }
            }
            mOrderDetailAdapter.notifyDataSetChanged()
        }
    }

    /**
     * The order counts as locked only when its stored state equals Modify; with no stored state it
     * is not locked. mPendingOrder must be loaded before this is called.
     */
    private fun isOrderLocked(): Boolean {
        val pendingOrderState = PendingOrderDao.getInstance().queryState(mPendingOrder!!.uid)
        return pendingOrderState != null && pendingOrderState.state == PendingOrderState.Modify.state
    }

    /**
     * Builds the sale from the first order, appends the products of the others, and then folds
     * every seating product into one line. Its quantity is the sum, and its price is the plain
     * mean of the unit prices at 5 decimals, HALF_DOWN. For prices 2.00 (qty 3) and 4.00 (qty 2)
     * this gives qty 5, price 3.00000 and amount 15.00000.
     */
    private fun mergeOrders(pendingOrderExtendList: List<PendingOrderExtend>, customer: SdkCustomer?) {
        val firstPendingOrderExtend = pendingOrderExtendList[0]
        val sellingData = ManagerPendingOrder.buildSellingData(firstPendingOrderExtend, mTable, customer)
        if (pendingOrderExtendList.size > 1) {
            for (i in 1 until pendingOrderExtendList.size) {
                val pendingOrderItems = pendingOrderExtendList[i].orderItems
                if (ListUtils.isNotEmpty(pendingOrderExtendList)) {
                    val products = ManagerPendingOrder.toProducts(pendingOrderItems)
                    sellingData.products.addAll(products)
                }
            }
            // 合并各单的餐位商品，单价取平均值
            var specialAmount = BigDecimal.ZERO
            var specialQty = BigDecimal.ZERO
            val specialProducts = ArrayList<Product>()
            for (product in sellingData.products) {
                if (product.sdkProduct.uid == 999912388869479999L) {
                    specialProducts.add(product)
                    specialAmount = specialAmount.add(product.sdkProduct.sellPrice)
                    specialQty = specialQty.add(product.qty)
                }
            }
            if (specialProducts.isNotEmpty()) {
                specialAmount = specialAmount.divide(BigDecimal(specialProducts.size), 5, RoundingMode.HALF_DOWN)
                val remainProducts = ArrayList<Product>()
                sellingData.products.forEach {
                    if (it.sdkProduct.uid != 999912388869479999L) {
                        remainProducts.add(it)
                    }
                }
                sellingData.products = remainProducts
                // The first seating product object is reused and changed in place as the merged
                // line, and it is appended after all the other products.
                val newSpecialProduct = specialProducts[0]
                newSpecialProduct.qty = specialQty
                newSpecialProduct.sdkProduct.sellPrice = specialAmount
                newSpecialProduct.amount = specialQty.multiply(specialAmount)
                sellingData.products.add(newSpecialProduct)
            }
        }
        // With only one order, the sale from buildSellingData goes to applySellingData without the
        // seating merge.
        applySellingData(sellingData)
    }

    /**
     * Accepts only tags registered with addRequestTag. Customer results become LoadingEvents on
     * the bus, with status 1 when a customer was found and 2 when none was found or the server
     * reported an error. A network error dismisses the loading dialog and shows a network warning
     * only while the screen is resumed.
     */
    @Subscribe
    fun onHttpResponse(response: ApiRespondData<*>) {
        val tag = response.tag
        if (requestTags.contains(tag)) {
            if (response.isSuccess) {
                if (tag.contains("customerGet")) {
                    // An empty raw body returns without posting any event, so nothing here
                    // dismisses the loading dialog.
                    if (TextUtils.isEmpty(response.raw)) {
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

                    // Stored before the success event is posted, so onLoadingEvent can read it
                    // when it fills the customer line.
                    mCustomer = customer

                    val loadingEvent = LoadingEvent()
                    loadingEvent.tag = tag
                    loadingEvent.status = 1
                    loadingEvent.type = 0
                    loadingEvent.msg = "会员查询成功"
                    BusProvider.getInstance().post(loadingEvent)
                }
            } else {
                when {
                    tag.contains("customerGet") -> {
                        // 顾客查询失败
                        if (response.getVolleyError() == null) {
                            val loadingEvent = LoadingEvent()
                            loadingEvent.tag = tag
                            loadingEvent.status = 2
                            loadingEvent.type = 0
                            loadingEvent.msg = response.allErrorMessage
                            BusProvider.getInstance().post(loadingEvent)
                        } else {
                            mLoadingDialog.dismissAllowingStateLoss()
                            if (resumed) {
                                NetWarningDialog.getInstance().showFromActivity(this)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 会员查询
     */
    private fun loadCustomer(customerUid: Long) {
        // The same tag links the loading dialog, the request, the response check in onHttpResponse
        // and the LoadingEvent filter in onLoadingEvent.
        val tag = logTag + "customerGet"
        mLoadingDialog = LoadingDialog.getInstance(tag, getString(R.string.search_customer_info))
        mLoadingDialog.showFromActivity(this)
        CustomerHelper.requestCustomerFullInfo(customerUid.toString(), tag)
        addRequestTag(tag)
    }

    /**
     * Reacts only to this screen's customer tag; with callBackCode 1 and a customer loaded, it
     * shows the name, followed by a space and the phone when tel is not null.
     */
    @Subscribe
    fun onLoadingEvent(event: LoadingEvent) {
        val tag = logTag + "customerGet"
        if (tag == event.tag) {
            val statusCode = event.callBackCode
            if (statusCode == 1 && mCustomer != null) {
                val sb = StringBuilder(mCustomer!!.name)
                if (mCustomer!!.tel != null) {
                    sb.append(" ")
                    sb.append(mCustomer!!.tel)
                }
                val customerTv = findViewById<TextView>(R.id.customer_tv)
                customerTv.text = sb.toString()
            }
        }
    }

    /**
     * Adds the table, the guest count (stored in type), the parsed guiders, the remark and the
     * customer discount to the existing saleData, leaving its products as they are.
     */
    private fun prepareSellingData() {
        val tables = ArrayList<SdkRestaurantTable>(1)
        tables.add(mTable)
        RamState.sessionData.saleData.restaurantTables = tables
        RamState.sessionData.saleData.type = mPendingOrder!!.peopleCount
        RamState.sessionData.saleData.guider = ManagerPendingOrder.parseGuider(mPendingOrder!!.guiders)
        RamState.sessionData.saleData.remarkText = mPendingOrder!!.remark
        mCustomer?.also {
            RamState.sessionData.saleData.customer = it
            SellingManager.applyCustomerDiscount(it)
        }
    }

    /**
     * Applies the customer discount, recalculates discounts over a copy of the given products, and
     * writes the results into RamState saleData; from sellingData itself only products and
     * defaultAmount are read.
     */
    private fun applySellingData(sellingData: SaleState) {
        mCustomer?.also {
            RamState.sessionData.saleData.customer = it
            SellingManager.applyCustomerDiscount(it)
        }

        // Copies the products into a new LinkedList, so the calculator works on a list separate
        // from sellingData.products.
        val productList = LinkedList(sellingData.products)

        // 重新进行计算
        val calculator = DiscountCalculator.getInstance(2)
        val discountCalculateSession = calculator.calculateDiscounts(productList, mCustomer, false, null, sellingData.defaultAmount, false)

        val promotionResult = HangOrderManager.calculatePromotionResult(discountCalculateSession, productList)
        RamState.sessionData.saleData.discountResult = discountCalculateSession
        // productList and products are both set to the same promotion result list.
        RamState.sessionData.saleData.productList = promotionResult.products
        RamState.sessionData.saleData.products = promotionResult.products
        RamState.sessionData.saleData.totalDiscount = promotionResult.amount
        RamState.sessionData.saleData.restaurantTables = arrayListOf(mTable)
        RamState.sessionData.saleData.remarkText = mPendingOrder!!.remark
    }

    /**
     * Undoes the fields that applySellingData sets, after printing; the customer and its discount
     * stay in saleData.
     */
    private fun clearSellingData() {
        RamState.sessionData.saleData.discountResult = null
        RamState.sessionData.saleData.productList.clear()
        RamState.sessionData.saleData.products.clear()
        RamState.sessionData.saleData.totalDiscount = BigDecimal.ZERO
        RamState.sessionData.saleData.restaurantTables = null
        RamState.sessionData.saleData.remarkText = null
    }

    /**
     * Runs on the back button, clearing the customer and restoring the default discount flag and
     * minimum amount before the screen closes as cancelled.
     */
    private fun resetSellingFlags() {
        RamState.sessionData.saleData.customer = null
        RamState.sessionData.saleData.applyProductDiscount = true
        RamState.sessionData.saleData.minimumAmount = NumberUtils.DEFAULT_AMOUNT
    }

    override fun onTitleLeftClick(view: View) {
        resetSellingFlags()
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * Handles the checkout, place-order and dish-operation screens, told apart by request code as
     * the comments below mark.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 16) {
            // 收银
            RamState.sessionData.setNeedAutoPopPay(true)
            if (resultCode == Activity.RESULT_OK) {
                showToastText("收银成功")

                // Confirms every order in the checkout and marks them to be cleared. More than one
                // order returns code 2 without data; a single order returns the table marked
                // ToBeCleared together with its position.
                ManagerPendingOrder.confirmPendingOrders(logTag, mPendingOrders)
                ManagerPendingOrder.setOrdersToBeCleared(mPendingOrders)

                if (mPendingOrders!!.size > 1) {
                    setResult(2)
                } else {
                    val intent = Intent()
                    mTable.tableStatus.status = TableInStatus.ToBeCleared
                    intent.putExtra("argu_table", mTable as Serializable)
                    intent.putExtra("argu_table_position", mTablePosition)
                    setResult(resultCode, intent)
                }

                finish()
            }
        } else if (requestCode == 248) {
            // 下单
            if (resultCode == Activity.RESULT_OK) {
                showToastRes(R.string.place_the_order_success)
                setResult(Activity.RESULT_OK)
                finish()
            }
        } else if (requestCode == 251) {
            // 菜品操作
            if (resultCode == Activity.RESULT_OK) {
                // The dish-operation screen must return data with arg_operation; a missing intent
                // throws here, and an unknown value does nothing.
                val operation = data!!.getIntExtra("arg_operation", -1)
                when (operation) {
                    0 -> // 正常
                        updateDishesStatus(DishesStatus.Normal)
                    1 -> // 缓加菜
                        updateDishesStatus(DishesStatus.DelayedProduction)
                    2 -> // 急加菜
                        updateDishesStatus(DishesStatus.UrgentProduction)
                    3 -> // 对上菜
                        updateDishesStatus(DishesStatus.ServeOfFood)
                    4 -> // 退菜
                        returnDishes()
                    5 -> // 转菜
                        transferDishes()
                }
            }
        }
    }

    /**
     * Needs a loaded order with items. It builds the sale from the current items, makes a receipt
     * for the first item's batch, prints it by type (0, 2 or 4, as commented below), and then
     * clears the sale fields again.
     */
    private fun doPrint(printType: Int) {
        if (mPendingOrder == null || !ListUtils.isNotEmpty(mOrderItems)) {
            showToastRes(R.string.chinese_food_find_order_fail)
            return
        }
        val pendingOrderExtend = PendingOrderExtend()
        pendingOrderExtend.order = mPendingOrder
        pendingOrderExtend.orderItems = mOrderItems
        val sellingData = ManagerPendingOrder.buildSellingData(pendingOrderExtend, mTable, mCustomer)
        applySellingData(sellingData)
        val batchUid = mOrderItems!![0].orderBatchUid

        val hangReceipt = HangOrderManager.buildHangReceipt(batchUid, mPendingOrder!!.uid, RamState.sessionData.saleData, "", false, null)
        when (printType) {
            0 -> // 打印小票
                HangOrderManager.printReceipt(hangReceipt, false)
            2 -> {
                hangReceipt.status = 8
                HangOrderManager.printLabel(hangReceipt)
            }
            4 -> // 结账小票
                HangOrderManager.printReceiptWithAmount(hangReceipt, null)
        }
        clearSellingData()
    }
}
