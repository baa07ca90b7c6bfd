/*
 * Runs the dine-in table home screen. It builds a list of areas from two virtual areas and the
 * areas in RamState, then shows the current area's tables in a two-column grid with status counts
 * and a status filter. A table tap is routed by the current operate mode and the table's status.
 * Combine, exchange, clear, turn-dishes and confirm requests go to HangOrderManager tagged with
 * `tag`, and the matching PendingOrderNotifyEvent from the otto bus runs the finish step. The host
 * must call init, forward onActivityResult and call destroy.
 */
package cn.valririo.www.android_phone_pos.activity.chineseFood

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder
import cn.valririo.www.android_phone_pos.activity.chineseFood.adapter.ChineseFoodMarginDecoration
import cn.valririo.www.android_phone_pos.activity.chineseFood.adapter.ChineseFoodTableAdapter
import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog
import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2
import cn.valririo.www.android_phone_pos.activity.message.PrintHistoryActivity
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator
import app.common.util.ActivityNavigator as CommonNavigator
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.app.RamState
import cn.valririo.www.database.PendingOrderDao
import cn.valririo.www.database.PendingOrderItemDao
import cn.valririo.www.database.PendingOrderPaymentDao
import cn.valririo.www.database.TableForCashierDao
import cn.valririo.www.database.TableStatusDao
import cn.valririo.www.hangorder.HangOrderManager
import cn.valririo.www.hangorder.PosSettings
import cn.valririo.www.hostclient.communication.common.ActionType
import cn.valririo.www.hostclient.communication.common.NotifyType
import cn.valririo.www.hostclient.communication.entity.CallBackParam
import cn.valririo.www.hostclient.objects.PendingOrder
import cn.valririo.www.hostclient.objects.PendingOrderExtend
import cn.valririo.www.hostclient.communication.socket.HostClientExtension
import cn.valririo.www.hostclient.objects.PendingOrderItem
import cn.valririo.www.hostclient.objects.PendingOrderPayment
import cn.valririo.www.hostclient.objects.PendingOrderState
import cn.valririo.www.hostclient.objects.TableInStatus
import cn.valririo.www.hostclient.objects.request.ConfirmPendingOrderRequest
import cn.valririo.www.http.HttpExecutor
import app.http.queue.ResponseListener
import cn.valririo.www.http.vo.ApiRespondData
import app.log.Logger
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.RestaurantTableForCashier
import app.customer.CustomerHelper
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.CaculateEvent
import cn.valririo.www.otto.HangEvent
import cn.valririo.www.otto.PendingOrderNotifyEvent
import cn.valririo.www.otto.RefreshEvent
import cn.valririo.www.service.log.LogService
import app.util.DeviceUtil
import app.util.ListUtils
import app.util.NumberUtils
import app.util.StringUtil
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkRestaurantArea
import cn.valririo.www.vo.SdkRestaurantTable
import cn.valririo.www.view.CommonAdapter.CommonAdapter
import cn.valririo.www.view.CommonAdapter.ViewHolder

import com.squareup.otto.Subscribe

import java.util.LinkedList
import java.util.Random
import java.util.Timer
import java.util.TimerTask
import java.util.UUID

/**
 * 中餐首页
 */
class ChineseFoodMainView(private val activity: BaseActivity, private val rootView: View) :
    View.OnClickListener {

    private val TAG: String = "ChineseFoodMainView"
    /**
     * Sent as the action tag with every HangOrderManager request made here.
     * onPendingOrderNotifyEvent compares param.actionTag with it to tell this screen's own results
     * from other screens' actions.
     */
    private val tag: String = "ChineseFoodMainView"

    /**
     * Assigned in initTableList. It is built over `tables` and shares `combineSelected`, so edits
     * to those lists show only after one of the notify calls.
     */
    private lateinit var tableAdapter: ChineseFoodTableAdapter// Table 适配器
    private val areas: ArrayList<SdkRestaurantArea> = ArrayList<SdkRestaurantArea>()// 区域列表
    /**
     * The displayed, possibly filtered list. It is a val, so refreshCurrentTables and
     * applyStatusFilter always clear and refill it in place. Positions from the adapter and from
     * request 250 index into this list.
     */
    private val tables: ArrayList<SdkRestaurantTable> = ArrayList<SdkRestaurantTable>()// 当前要显示的 Table 列表

    /**
     * rebuildAreaTables and the area popup recognise the virtual areas by these two uids. They are
     * refilled from allTables instead of being synced from RamState.
     */
    private val allAreaUid: Long = 985 // 虚拟“全部”区域的uid
    private val myTablesAreaUid: Long = 986 // 虚拟“我负责的桌台”区域的uid
    /**
     * AllStatus shows every table of the current area. Any other value narrows the list in
     * applyStatusFilter.
     */
    private var statusFilter = TableInStatus.AllStatus // 状态筛选

    /**
     * Every table from HangOrderManager.getAllRestaurantTables. It feeds both virtual areas and
     * the cashier filter used after request 252. rebuildAreaTables clears and refills it.
     */
    private val allTables: ArrayList<SdkRestaurantTable> = ArrayList<SdkRestaurantTable>()

    /**
     * Decides what onTableClicked does. Change it only through setMode so the top bar, the bottom
     * bar and the adapter stay in step.
     */
    private var mode = TableOperateMode.Normal// 桌台操作模式
    private var currentArea: SdkRestaurantArea? = null // 当前区域

    /**
     * Shared with the adapter through setSelectedTables to draw selection. In combine mode it
     * holds the tables to link. In exchange mode it holds only the source table, so that table is
     * highlighted. startCombine and resetExchange clear it.
     */
    private val combineSelected: LinkedList<SdkRestaurantTable> =
        LinkedList<SdkRestaurantTable>()// 已选择的，要合并的Table列表
    /**
     * Set when request 250 returns result code 1, just before TurnDishes mode is entered.
     * onTableClicked dereferences it with !! in that mode.
     */
    private var fromTable: SdkRestaurantTable? = null// 要转菜的源Table
    private var toTable: SdkRestaurantTable? = null// 要转菜的目标Table
    private var fromOrderExtend: PendingOrderExtend? = null// 转菜：源Table对应的订单及其他信息
    private var toOrderExtend: PendingOrderExtend? = null// 转菜：目标Table对应的订单及其他信息
    /**
     * A fresh UUID for each submitCombine. finishCombine writes it into every selected table's
     * status.
     */
    private var markNo: String? = null// 用于联台合单

    /**
     * The first occupied table tapped in exchange mode. The target must then be an empty table.
     */
    private var exchangeSource: SdkRestaurantTable? = null// 要换台的源Table
    private var exchangeTarget: SdkRestaurantTable? = null// 要换台的目标Table

    /**
     * Kept from the confirm tap until finishClear, because the clear result arrives later through
     * the bus.
     */
    private var clearTable: SdkRestaurantTable? = null// 要清台的Table
    private var clearPosition: Int = -1// 要清台的Table的位置
    private var eventsRegistered = false// 防止多次重复注册otto事件
    /**
     * True only once loadAreas has found areas. Until then every init call reruns the first-time
     * setup.
     */
    private var initialized = false
    private var refreshTimer: Timer? = null
    
    // 属性缓存
    private var layoutSetting: Int = PosSettings.getLayoutSetting()
    /**
     * Together with layoutSetting, these caches are compared against PosSettings when request 265
     * returns. A difference re-applies or clears the table statuses and restarts the refresh
     * timer.
     */
    private var autoRefreshEnabled: Boolean = PosSettings.isAutoRefreshEnabled()
    private var newOrderCount: Int = PosSettings.getNewOrderCount()
    /**
     * Prevents a second self-order popup while one is showing. It is reset when the popup closes
     * by any path.
     */
    private var selfOrderPopupShown = false

    /**
     * Can be called repeatedly. The setup block runs again until loadAreas succeeds, and bus
     * registration plus host-client start happen once until destroy. The order inside the block
     * matters: loadAreas sets currentArea, refreshCurrentTables copies its tables, and
     * initTableList then builds the adapter over them.
     */
    fun init() {
        if (!initialized) {
            initialized = loadAreas()
            refreshCurrentTables()
            initTableList()
            bindClickListeners()
        }
        if (!eventsRegistered) {
            BusProvider.getInstance().register(this)
            eventsRegistered = true
            // the link to the host till, which holds the tables' statuses and orders
            HostClientExtension.getInstance().start()
        }
        // Runs on every init call. restartRefreshTimer cancels any earlier timer first, so
        // repeated init calls leave one timer.
        restartRefreshTimer()
    }

    /**
     * Fills areas and picks the starting area, or posts a one-button dialog and returns false when
     * RamState has no areas. If the logged-in cashier has assigned tables the order is [mine, all,
     * real areas…] with "mine" selected. Otherwise it is [all, real areas…, mine(empty)] with
     * "all" selected. Example: 3 assigned tables and areas A, B gives [mine(3), all, A, B] with
     * mine current.
     */
    private fun loadAreas(): Boolean {
        if (ListUtils.isNotEmpty(RamState.restaurantAreas)) {
            areas.clear()
            val allTablesArea = SdkRestaurantArea()
            allTables.addAll(HangOrderManager.getAllRestaurantTables())
            allTablesArea.uid = allAreaUid
            allTablesArea.sdkRestaurantTables = ArrayList()
            // The all-tables area gets its own list, so rebuildAreaTables can clear and refill it
            // without touching allTables.
            allTablesArea.sdkRestaurantTables.addAll(allTables)
            allTablesArea.name = AndroidUtil.getString(R.string.chinese_food_all_table)
            val myTableArea = SdkRestaurantArea()
            myTableArea.uid = myTablesAreaUid
            myTableArea.name = "我负责的桌台"
            myTableArea.sdkRestaurantTables = ArrayList()
            // 默认选中我的桌台
            val cashierTables = TableForCashierDao.getInstance().query(
                "cashierUid=?",
                arrayOf(RamState.cashierData.loginCashier.getUid().toString() + "")
            )
            // An assignment is matched by table uid, and the filter keeps the order of allTables.
            // With no rows the "mine" area stays empty and moves to the end.
            if (cashierTables.size > 0) {
                myTableArea.sdkRestaurantTables.addAll(allTables.filter { isTableInCashierList(cashierTables, it) })
                areas.add(myTableArea)
                areas.add(allTablesArea)
                areas.addAll(RamState.restaurantAreas)
                currentArea = myTableArea
            } else {
                areas.add(allTablesArea)
                areas.addAll(RamState.restaurantAreas)
                areas.add(myTableArea)
                currentArea = allTablesArea
            }
            val areaTv: TextView = rootView.findViewById(R.id.area_tv)
            // currentArea was set in both branches above, so the !! cannot fail here.
            areaTv.text = currentArea!!.name
            return true
        } else {
            // 如果没有区域，需要弹出提示框，提示去添加桌台
            // 在UI上显示弹框
            rootView.post(object : Runnable {
                override fun run() {
                    // This runs through rootView.post, so the dialog is shown later from the main
                    // looper rather than in the middle of init.
                    val dialog: ConfirmDialog2 =
                        ConfirmDialog2.fromResource(R.string.pls_add_table_first)
                    dialog.setHideCancel(true)
                    dialog.show(activity)
                }
            })
        }
        return false
    }

    /**
     * With auto refresh off and newOrderCount ≤ 0 it only cancels the running timer. Otherwise it
     * replaces the timer with one that fires after 1 s and then every 60 s. Each tick re-applies
     * dish status (if enabled) and appointment status (if newOrderCount > 0) to `tables` and
     * redraws on the UI thread.
     */
    private fun restartRefreshTimer() {
        if (!autoRefreshEnabled && newOrderCount <= 0) {
            refreshTimer?.cancel()
            return
        }
        refreshTimer?.cancel()
        refreshTimer = Timer()
        refreshTimer?.schedule(
            object : TimerTask() {
                // Runs on the Timer's own thread while the UI thread may be refilling `tables`. A
                // tick that hits ConcurrentModificationException is skipped, and the next tick
                // comes 60 s later.
                override fun run() {
                    Logger.debug("chllll>>>>>>>>>>>>>>", "设置刷新桌台定时器")
                    try {
                        if (autoRefreshEnabled) {
                            HangOrderManager.applyDishesStatusToTables(tables)
                        }
                        if (newOrderCount > 0) {
                            HangOrderManager.applyAppointmentStatusToTables(tables)
                        }

                        // The adapter may only be touched on the main thread, so the redraw is
                        // posted there.
                        activity.runOnUiThread(object : Runnable {
                            override fun run() {
                                tableAdapter.notifyDataSetChanged()
                            }
                        })
                    } catch (e: ConcurrentModificationException) {
                        e.printStackTrace()
                    }
                }
            },
            1000,
            60 * 1000
        )
    }

    /**
     * A linear scan that returns true on the first assignment whose table uid equals the table's
     * uid, and false for an empty list.
     */
    private fun isTableInCashierList(list: List<RestaurantTableForCashier>, table: SdkRestaurantTable): Boolean {
        for (item in list) {
            if (item.getTableUid() == table.getUid()) return true
        }
        return false
    }

    /**
     * Every control reports to this object's onClick, which dispatches by view id.
     */
    private fun bindClickListeners() {
        rootView.findViewById<ImageView>(R.id.menu_iv).setOnClickListener(this)
        rootView.findViewById<ImageView>(R.id.back_iv).setOnClickListener(this)
        rootView.findViewById<RelativeLayout>(R.id.net_order_rl).setOnClickListener(this)
        rootView.findViewById<LinearLayout>(R.id.area_ll).setOnClickListener(this)
        rootView.findViewById<RelativeLayout>(R.id.all_status_rl).setOnClickListener(this)
        rootView.findViewById<RelativeLayout>(R.id.normal_status_rl).setOnClickListener(this)
        rootView.findViewById<RelativeLayout>(R.id.booked_status_rl).setOnClickListener(this)
        rootView.findViewById<RelativeLayout>(R.id.ordered_status_rl).setOnClickListener(this)
        rootView.findViewById<RelativeLayout>(R.id.stay_clear_status_rl).setOnClickListener(this)
        rootView.findViewById<LinearLayout>(R.id.table_operation_ll).setOnClickListener(this)
        rootView.findViewById<LinearLayout>(R.id.table_scan_ll).setOnClickListener(this)
        rootView.findViewById<Button>(R.id.ok_btn).setOnClickListener(this)
        rootView.findViewById<LinearLayout>(R.id.table_edit_ll).setOnClickListener(this)
        rootView.findViewById<RelativeLayout>(R.id.notice_rl).setOnClickListener(this)
        rootView.findViewById<ImageView>(R.id.setting_iv).setOnClickListener(this)
    }

    /**
     * 用当前区域的桌台重建显示列表，并更新各状态计数
     */
    private fun refreshCurrentTables() {
        // Takes the whole current area and does not apply statusFilter. Callers that need the
        // filter call applyStatusFilter afterwards, which overwrites `tables` again. With no
        // current area the list ends up empty and the counts are left unchanged.
        tables.clear()
        currentArea?.let {
            tables.addAll(it.sdkRestaurantTables)
        }
        updateStatusCounts()
    }

    /**
     * 初始化桌台列表
     */
    private fun initTableList() {
        // A two-column grid. The decoration is added on each call of this method.
        rootView.findViewById<RecyclerView>(R.id.table_rv).layoutManager =
            GridLayoutManager(activity, 2)
        rootView.findViewById<RecyclerView>(R.id.table_rv).addItemDecoration(ChineseFoodMarginDecoration())
        tableAdapter = ChineseFoodTableAdapter(tables)
        // table适配器
        tableAdapter.setSelectedTables(combineSelected)
        rootView.findViewById<RecyclerView>(R.id.table_rv).adapter = tableAdapter
        tableAdapter.setItemClickListener(object : ChineseFoodTableAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // 防抖
                if (DeviceUtil.isFastClick()) {
                    return
                }
                onTableClicked(position)
            }
        })

    }

    /**
     * 点击Table
     *
     * @param position
     */
    private fun onTableClicked(position: Int) {
        // `position` indexes the displayed (filtered) list, so the scan handler can reuse this
        // path. An empty table either asks for confirmation because of an appointment, becomes the
        // exchange target, is refused for turning dishes, or opens table booking. An occupied
        // table is handled by mode first. In Normal mode its status picks the action, and statuses
        // not listed in the `when` ignore the tap.
        val table = tables[position]
        val status = table.getTableStatus()
        // 空台点击
        if (status == null) {
            // 是否存在预约
            if (table.getAppointmentTableStatus() != null) {
                val dialog: ConfirmDialog2 = ConfirmDialog2.fromTitleMessage(
                    "桌台冲突",
                    table.getName() + " 已存在预订，为避免客人用餐冲突，请您再次确认"
                )
                dialog.setConfirmText("确认开台")
                dialog.setListener(object : BaseDialogFragment.ActionListener {
                    override fun onCancel2() {
                        // do nothing
                    }

                    override fun onOpenSettings(intent: Intent?) {
                        // Of the three callbacks, only onOpenSettings acts; it opens the table
                        // despite the appointment. Cancel and quit leave everything unchanged.
                        CommonNavigator.openTableBook(activity, table, position)
                    }

                    override fun onQuit() {
                        // do nothing
                    }
                })
                dialog.show(activity)
            } else {
                if (mode == TableOperateMode.ExchangeTable) {
                    // A null source means no occupied table was chosen yet, and the source must be
                    // occupied before an empty target is accepted.
                    if (exchangeSource == null) {
                        activity.showShortMessage("当前桌台未落单，不允许操作换台！")
                    } else {
                        exchangeTarget = table
                        confirmExchange()
                    }
                } else if (mode == TableOperateMode.TurnDishes) {
                    activity.showShortMessage("空桌不支持转菜")
                } else {
                    CommonNavigator.openTableBook(activity, table, position)
                }
            }
        } else {
            // 非空台
            // 转菜
            if (mode == TableOperateMode.TurnDishes) {
                // 检查是否是其他桌台
                if (status.getUid() == fromTable!!.getTableStatus().getUid()) {
                    // 不支持转菜到本桌
                    activity.showShortMessage("请选择其他桌子")
                } else {
                    // 检查是否是清台
                    if (status.getStatus() == TableInStatus.ToBeCleared) {
                        // 清台不支持转菜
                        activity.showShortMessage("该桌子不支持转菜")
                    } else {
                        confirmTurnDishes(table)
                    }
                }
            } else if (mode == TableOperateMode.SplitTable) {
                CommonNavigator.openTableBook(activity, table, position, true)
            } else if (mode == TableOperateMode.CombineTable) {
                // 联台，切换选中状态
                toggleCombineSelection(table)
                tableAdapter.notifyItemChanged(position)
                val ok: Button = rootView.findViewById(R.id.ok_btn)
                // Linking needs at least two tables. The ok_btn handler checks the same count
                // again.
                ok.isEnabled = combineSelected.size > 1
            } else if (mode == TableOperateMode.ExchangeTable) {
                // 先选择原始桌台
                if (exchangeSource == null) {
                    exchangeSource = table
                    // The source is added to combineSelected only so the adapter highlights it.
                    // Leaving the mode clears it through resetExchange.
                    combineSelected.add(table)
                    tableAdapter.notifyItemChanged(position)
                    val areaName = exchangeSource!!.getRestaurantAreaName()
                    val name = exchangeSource!!.getName()
                    val desc: TextView = rootView.findViewById(R.id.desc_tv)
                    desc.text = "选择「$areaName $name」要换至的桌台"
                } else activity.showShortMessage("请选择空台！")
            } else {
                when (status.getStatus()) {
                    // 开台
                    TableInStatus.BookedUp -> {
                        CommonNavigator.openTableBook(activity, table, position)
                    }

                    // 点菜
                    TableInStatus.Ordered -> {
                        CommonNavigator.openChineseFoodOrderDetail(activity, table, position)
                    }

                    // 清台
                    TableInStatus.ToBeCleared -> {
                        confirmClearTable(table, position)
                    }

                    // 是否收银
                    TableInStatus.Paid -> {
                        settlePendingOrder(table)
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * 更新各个状态的计数
     */
    private fun updateStatusCounts() {
        // Counts the whole current area, not the filtered `tables`. Tables with no status count as
        // normal, and Paid and PartialPaid count as ordered, matching applyStatusFilter. Example:
        // [no status, no status, Ordered, Paid, ToBeCleared] gives all 5, normal 2, booked 0,
        // ordered 2, to clear 1. A status object whose status is null counts only toward all.
        val area = currentArea ?: return
        val allCount: Int = area.sdkRestaurantTables.size
        var normalCount: Int = 0
        var bookedUpCount = 0
        var orderedCount = 0
        var toBeClearedCount = 0

        for (table in area.sdkRestaurantTables) {

            if (table.getTableStatus() == null) {
                normalCount++
                continue
            }
            val status = table.getTableStatus().getStatus() ?: continue
            when (status) {
                TableInStatus.Paid, TableInStatus.PartialPaid, TableInStatus.Ordered -> {
                    orderedCount++
                }

                TableInStatus.Normal -> {
                    normalCount++
                }

                TableInStatus.BookedUp -> {
                    bookedUpCount++
                }

                TableInStatus.ToBeCleared -> {
                    toBeClearedCount++
                }

                else -> {}
            }
        }

        rootView.findViewById<TextView>(R.id.all_count_tv).setText(allCount.toString())
        rootView.findViewById<TextView>(R.id.normal_count_tv).setText(normalCount.toString())
        rootView.findViewById<TextView>(R.id.booked_count_tv).setText(bookedUpCount.toString())
        rootView.findViewById<TextView>(R.id.ordered_count_tv).setText(orderedCount.toString())
        rootView.findViewById<TextView>(R.id.stay_clear_count_tv).setText(toBeClearedCount.toString())
    }

    fun getActivity(): BaseActivity {
        return activity
    }

    fun getRootView(): View {
        return rootView
    }

    fun setVisibility(visibility: Int) {
        rootView.setVisibility(visibility)
    }

    /**
     * A null view returns early. Ids without a branch do nothing.
     */
    override fun onClick(view: View?) {
        val id: Int = view?.id ?: return
        when (id) {
            R.id.menu_iv -> {
                Logger.debug(TAG, "menu_iv click")
                CommonNavigator.openMenu(activity)
            }

            R.id.back_iv -> {
                // 退出操作模式
                combineSelected.clear()
                setMode(TableOperateMode.Normal)
            }

            R.id.net_order_rl -> {
                CommonNavigator.openSelfOrderGet(activity, true)
            }

            R.id.area_ll -> {
                if (ListUtils.isNotEmpty(RamState.restaurantAreas)) {
                    // 箭头向上
                    val arrowIv: ImageView = rootView.findViewById(R.id.arrow_iv)
                    arrowIv.setImageResource(R.drawable.ic_arrow_up)
                    showAreaPopup()
                } else {
                    activity.showShortMessage(R.string.pls_add_table_first)
                }
            }

            R.id.all_status_rl -> {
                // 全部
                statusFilter = TableInStatus.AllStatus
                applyStatusFilter()
            }

            R.id.normal_status_rl -> {
                // 开台
                statusFilter = TableInStatus.Normal
                applyStatusFilter()
            }

            R.id.booked_status_rl -> {
                statusFilter = TableInStatus.BookedUp
                applyStatusFilter()
            }

            R.id.ordered_status_rl -> {
                statusFilter = TableInStatus.Ordered
                applyStatusFilter()
            }

            R.id.stay_clear_status_rl -> {
                statusFilter = TableInStatus.ToBeCleared
                applyStatusFilter()
            }

            R.id.table_operation_ll -> {
                showTableOperationPopup()
            }

            R.id.table_scan_ll -> {
                ActivityNavigator.startScan(activity, 0)
            }

            R.id.ok_btn -> {
                // The count check comes first, but only combine mode submits. setMode hides this
                // button in exchange mode.
                if (combineSelected.size < 2) {
                    activity.showShortMessage("至少选择两桌")
                    return
                }
                if (mode == TableOperateMode.CombineTable) {
                    submitCombine()
                }
            }

            R.id.table_edit_ll -> {
                if (currentArea != null) {
                    // Passes the current area's own table list object to the edit screen. When
                    // request 252 returns OK, that list is refilled.
                    CommonNavigator.openInChargeTablesEdit(activity, currentArea!!.sdkRestaurantTables)
                } else {
                    activity.showShortMessage(R.string.pls_add_table_first)
                }
            }

            R.id.notice_rl -> {
                activity.startActivity(Intent(activity, PrintHistoryActivity::class.java))
            }

            R.id.setting_iv -> {
                CommonNavigator.openSettings(activity)
            }

            else -> {}
        }
    }

    /**
     * 根据状态筛选显示的桌台
     */
    private fun applyStatusFilter() {
        // Rebuilds `tables` from the current area by statusFilter, redraws, then marks the chosen
        // tab's indicator and text as active. Ordered also keeps Paid and PartialPaid, Normal also
        // keeps tables with no status, and other filters need an exact status. Example: filter
        // Ordered over [no status, Ordered, Paid, BookedUp] keeps Ordered and Paid. With no
        // current area it only shows a message.
        val area = currentArea ?: run {
            activity.showShortMessage(R.string.pls_add_table_first)
            return
        }

        // This local shadows the allTables field and holds only the current area's tables.
        val allTables = area.getSdkRestaurantTables()
        val filtered: ArrayList<SdkRestaurantTable>
        if (TableInStatus.AllStatus === statusFilter) {
            tables.clear()
            tables.addAll(allTables)
        } else {

            filtered = ArrayList()
            for (table in allTables) {
                if (null != table.getTableStatus()) {
                    if (statusFilter === table.getTableStatus().getStatus()) {
                        filtered.add(table)
                    }
                    // Paid and PartialPaid never equal Ordered, so this second check cannot add a
                    // table that the exact match already added.
                    if (TableInStatus.Paid === table.getTableStatus().getStatus() ||
                        TableInStatus.PartialPaid === table.getTableStatus().getStatus()) {
                        if (statusFilter === TableInStatus.Ordered) {
                            filtered.add(table)
                        }
                    }
                } else {
                    if (statusFilter === TableInStatus.Normal) {
                        filtered.add(table)
                    }
                }
                
            }
            tables.clear()
            tables.addAll(filtered)
            Logger.debug(TAG, " mTable Size == " , tables.size )
        }
        tableAdapter.notifyDataSetChanged()

        // 更新选中指示器
        rootView.findViewById<View>(R.id.all_status_indicate)
            .setVisibility(if (TableInStatus.AllStatus === statusFilter) View.VISIBLE else View.GONE)
        rootView.findViewById<View>(R.id.normal_status_indicate)
            .setVisibility(if (TableInStatus.Normal === statusFilter) View.VISIBLE else View.GONE)
        rootView.findViewById<View>(R.id.booked_status_indicate)
            .setVisibility(if (TableInStatus.BookedUp === statusFilter) View.VISIBLE else View.GONE)
        rootView.findViewById<View>(R.id.ordered_status_indicate)
            .setVisibility(if (TableInStatus.Ordered === statusFilter) View.VISIBLE else View.GONE)
        rootView.findViewById<View>(R.id.stay_clear_status_indicate)
            .setVisibility(if (TableInStatus.ToBeCleared === statusFilter) View.VISIBLE else View.GONE)

        // 更新文本激活状态
        rootView.findViewById<TextView>(R.id.all_status_tv).setActivated(TableInStatus.AllStatus === statusFilter)
        rootView.findViewById<TextView>(R.id.normal_status_tv).setActivated(TableInStatus.Normal === statusFilter)
        rootView.findViewById<TextView>(R.id.booked_status_tv).setActivated(TableInStatus.BookedUp === statusFilter)
        rootView.findViewById<TextView>(R.id.ordered_status_tv).setActivated(TableInStatus.Ordered === statusFilter)
        rootView.findViewById<TextView>(R.id.stay_clear_status_tv)
            .setActivated(TableInStatus.ToBeCleared === statusFilter)
    }

    /**
     * 区域选择弹窗
     */
    private fun showAreaPopup() {
        // Lists `areas` in a dropdown under area_ll. Tapping a row makes it the current area. The
        // edit entry is shown only for the "mine" area. The area's tables are then reloaded
        // through the current filter. The window is dimmed to 0.5 while the popup is open and
        // restored on dismiss.
        val inflater: LayoutInflater = LayoutInflater.from(activity)
        val contentView = inflater.inflate(
            R.layout.layout_chinese_food_pop_area,
            activity.getWindow().getDecorView() as ViewGroup, false
        )
        val popupWindow: PopupWindow = PopupWindow(
            contentView,
            AndroidUtil.getDimen(R.dimen.chinese_food_pop_area_width), ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // Setup the list view with an adapter
        val adapter: CommonAdapter<SdkRestaurantArea> =
            object : CommonAdapter<SdkRestaurantArea>(activity, areas, R.layout.adapter_chinese_food_pop_area) {
                override fun convert(viewHolder: ViewHolder?, item: SdkRestaurantArea?, position: Int) {
                    viewHolder?.setText(R.id.area_name_tv, item?.name)
                    // Equality with currentArea marks the active row. syncAreaTables keeps
                    // currentArea pointing at the element of `areas` with the same uid.
                    viewHolder?.setActivated(R.id.area_name_tv, item == currentArea)
                    viewHolder?.convertView?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            // `position` is the row captured when this view was bound, and it
                            // indexes `areas` directly.
                            if (areas[position].getUid() == myTablesAreaUid) {
                                val image: LinearLayout = getRootView().findViewById(R.id.table_edit_ll)
                                image.setVisibility(View.VISIBLE)
                            } else {
                                val image: LinearLayout = getRootView().findViewById(R.id.table_edit_ll)
                                image.setVisibility(View.GONE)
                            }
                            currentArea = areas[position]
                            getRootView().findViewById<TextView>(R.id.area_tv).text = currentArea!!.name
                            refreshCurrentTables()
                            // Runs after refreshCurrentTables, so the unfiltered copy is
                            // immediately replaced by the filtered list and the adapter is
                            // notified.
                            applyStatusFilter()
                            popupWindow.dismiss()
                        }
                    })
                }
            }
        contentView.findViewById<ListView>(R.id.area_lv).setAdapter(adapter)

        // 设置弹出窗口外部可点击
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.setOutsideTouchable(true)
        popupWindow.setFocusable(true)

        // 为弹出窗口添加阴影效果
        if (Build.VERSION.SDK_INT >= 21) {
            popupWindow.setElevation(AndroidUtil.dpToPx(2).toFloat())
        }

        // 显示弹出窗口
        popupWindow.showAsDropDown(
            rootView.findViewById<View>(R.id.area_ll),
            0, 0
        )
        activity.setWindowAlpha(0.5f)
        popupWindow.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                getActivity().setWindowAlpha(1.0f)
                val arrowIv: ImageView = getRootView().findViewById(R.id.arrow_iv)
                arrowIv.setImageResource(R.drawable.ic_arrow_down)
            }
        })
    }

    /**
     * 桌台操作菜单
     */
    private fun showTableOperationPopup() {
        // Shows split, combine and exchange entries in a popup centred above table_operation_ll.
        // Each entry switches mode and dismisses the popup, and the dim is removed on dismiss.
        val inflater: LayoutInflater = LayoutInflater.from(activity)
        val contentView = inflater.inflate(
            R.layout.layout_chinese_food_pop_table_operation,
            activity.getWindow().getDecorView() as ViewGroup, false
        )
        val popupWindow: PopupWindow =
            PopupWindow(
                contentView,
                AndroidUtil.getDimen(R.dimen.chinese_food_pop_table_opera_menu_width),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

        contentView.findViewById<TextView>(R.id.table_split_tv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                Logger.debug(TAG, " 拆台")
                startSplit()
                popupWindow.dismiss()
            }
        })

        contentView.findViewById<TextView>(R.id.table_combine_tv)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    Logger.debug(TAG, " 联台")
                    startCombine()
                    popupWindow.dismiss()
                }
            })

        contentView.findViewById<TextView>(R.id.table_exchange_tv)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    Logger.debug(TAG, " 换台")
                    startExchange()
                    popupWindow.dismiss()
                }
            })

        // 设置弹出窗口外部可点击
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.setOutsideTouchable(true)
        popupWindow.setFocusable(true)

        // 为弹出窗口添加阴影效果
        if (Build.VERSION.SDK_INT >= 21) {
            popupWindow.setElevation(AndroidUtil.dpToPx(2).toFloat())
        }

        // 显示弹出窗口（菜单项上方居中对齐）
        val location = IntArray(2)
        // getLocationInWindow gives the button's top-left corner. measure(0, 0) sizes the content
        // unconstrained, so its width and height are known before it is shown.
        this.rootView.findViewById<View>(R.id.table_operation_ll).getLocationInWindow(location)
        contentView.measure(0, 0)
        // Centres the popup over the button and puts its bottom edge at the button's top. Example:
        // button at x=400, width 200, popup 300×180, button top 1500 gives x = 400 − (300−200)/2 =
        // 350 and y = 1320.
        val x: Int =
            location[0] - (contentView.measuredWidth - this.rootView.findViewById<View>(R.id.table_operation_ll)
                .getWidth()) / 2
        val y: Int = location[1] - contentView.measuredHeight
        Logger.debug(TAG, "x==" , x )
        Logger.debug(TAG, "y==" , y )
        popupWindow.showAtLocation(
            rootView.findViewById<View>(R.id.table_operation_ll),
            Gravity.TOP or Gravity.LEFT, x, y
        )

        activity.setWindowAlpha(0.5f)
        popupWindow.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                getActivity().setWindowAlpha(1.0f)
            }
        })
    }

    /**
     * Every branch runs on the UI thread and first dismisses any loading, which ends the loading
     * started by submit steps. On success, sync and init-scene reload everything. This screen's
     * own actions call the matching finish step. Other screens' dish-status changes only re-apply
     * status, and their order changes reload everything. On failure of this screen's own action,
     * event.message or a fixed text for turn, combine or exchange is shown in a one-button dialog.
     */
    @Subscribe
    fun onPendingOrderNotifyEvent(event: PendingOrderNotifyEvent) {
        Logger.debug(TAG, " onPendingOrderNotifyEvent type = " , event.notifyType )
        activity.runOnUiThread(object : Runnable {
            override fun run() {
                getActivity().dismissLoading()
                if (event.returnCode == 0) {
                    when (event.notifyType) {
                        NotifyType.NOTIFY_SYNC, NotifyType.NOTIFY_INIT_SCENE -> {
                            refreshAll()
                        }

                        NotifyType.NOTIFY_ACTION -> {
                            val param: CallBackParam = event.callbackParam as CallBackParam
                            if (param.actionTag == tag) {
                                // 本界面发起的操作
                                when (param.actionType) {
                                    ActionType.ZhuanCai.type -> {
                                        finishTurnDishes()
                                    }

                                    ActionType.LianTai.type -> {
                                        finishCombine()
                                    }

                                    ActionType.HuanTai.type -> {
                                        finishExchange()
                                    }

                                    ActionType.CheTai.type -> {
                                        finishClear()
                                    }

                                    // Opening, adding and self-service order results need no local
                                    // state, only a full reload.
                                    ActionType.KaiTaiAndAddPendingOrder.type,
                                    ActionType.AddPendingOrder.type,
                                    ActionType.SelfServiceOrderPendingOnEmptyTableAction.type,
                                    ActionType.SelfServiceOrderAppendingAction.type -> {
                                        refreshTables()
                                    }

                                    ActionType.ConfirmPendingOrder.type -> {
                                        handleConfirmPendingOrder(param)
                                    }

                                    else -> {}
                                }
                            } else {
                                when (param.actionType) {
                                    ActionType.ModifyDishesStatus.type -> {
                                        HangOrderManager.applyDishesStatusToTables(tables)
                                        tableAdapter.notifyDataSetChanged()
                                    }
                                    ActionType.ModifyPendingOrder.type -> {
                                        refreshAll()
                                    }
                                }
                            }
                        }

                        else -> {}
                    }
                } else if (event.notifyType === NotifyType.NOTIFY_ACTION && event.callbackParam != null) {
                    val param: CallBackParam = event.callbackParam as CallBackParam
                    if (param.actionTag == tag) {
                        var errorMsg = event.message
                        if (errorMsg == null) {
                            when (param.actionType) {
                                ActionType.ZhuanCai.type -> {
                                    errorMsg = "转菜失败"
                                }

                                ActionType.LianTai.type -> {
                                    errorMsg = "联台失败"
                                }

                                ActionType.HuanTai.type -> {
                                    errorMsg = "换台失败"
                                }
                            }
                        }
                        val confirmDialog: ConfirmDialog2 =
                            ConfirmDialog2.fromMessage(
                                errorMsg
                            )
                        confirmDialog.setHideCancel(true)
                        confirmDialog.show(getActivity())
                    }
                }
            }
        })
    }

    /**
     * The order matters: RamState areas are refreshed first, real areas then take their new table
     * lists, virtual areas are rebuilt from allTables, and `tables` is re-filtered and recounted.
     * applyStatusFilter does not recount, hence updateStatusCounts.
     */
    private fun refreshAll() {
        HangOrderManager.refreshRestaurantAreas()
        syncAreaTables()
        rebuildAreaTables()
        applyStatusFilter()
        updateStatusCounts()
        tableAdapter.notifyDataSetChanged()
    }

    /**
     * Each real area takes the table list of the RamState area with the same uid. The virtual uids
     * find no match and keep their lists. currentArea is re-pointed at the matching element of
     * `areas` so identity checks such as the popup highlight still hold.
     */
    private fun syncAreaTables() {
        val ramAreas = RamState.restaurantAreas ?: return
        for (area in areas) {
            val refreshed = ramAreas.find { area.getUid() == it.getUid() }
            if (refreshed != null) {
                area.sdkRestaurantTables = refreshed.sdkRestaurantTables
            }
            if (currentArea != null && currentArea!!.getUid() == area.getUid()) {
                currentArea = area
            }
        }
    }

    /**
     * Refills both virtual areas in place from a fresh allTables. The "mine" area keeps its old
     * tables when there is no logged-in cashier or the cashier has no assignments.
     */
    private fun rebuildAreaTables() {
        allTables.clear()
        allTables.addAll(HangOrderManager.getAllRestaurantTables())
        for (area in areas) {
            when (area.getUid()) {
                allAreaUid -> {
                    area.sdkRestaurantTables.clear()
                    area.sdkRestaurantTables.addAll(allTables)
                }

                myTablesAreaUid -> {
                    if (null != RamState.cashierData.loginCashier) {
                        val cashierTables = TableForCashierDao.getInstance().query(
                            "cashierUid=?",
                            arrayOf(RamState.cashierData.loginCashier.getUid().toString() + "")
                        )
                        if (cashierTables.size > 0) {
                            area.sdkRestaurantTables.clear()
                            area.sdkRestaurantTables.addAll(allTables.filter { t ->
                                isTableInCashierList(cashierTables, t)
                            })
                        }
                    }
                }
            }
        }
    }

    /**
     * Results forwarded by the hosting activity. Each request code is handled only in its own
     * branch, and unknown codes do nothing.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            58 -> { // 扫码返回
                if (resultCode == Activity.RESULT_OK) {
                    val auth = data?.getStringExtra("qrCode")
                    if (!StringUtil.isEmpty(auth)) {
                        // Searches only the displayed tables and takes the first whose uid text
                        // occurs anywhere in the scanned string. That table is then handled
                        // exactly like a tap. A null or empty code does nothing.
                        for (i in 0 until tables.size) {
                            val table = tables[i]
                            if (auth!!.contains(table.getUid().toString())) {
                                onTableClicked(i)
                                break
                            }
                        }
                    }
                }
            }

            244 -> {
                // RESULT_OK goes on to checkout, result code 1 reloads everything, and any other
                // result does nothing.
                if (resultCode == Activity.RESULT_OK) {
                    ActivityNavigator.openCheckout(activity)
                } else if (resultCode == 1) {
                    refreshAll()
                }
            }

            247 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val isSplit = data.getBooleanExtra("argu_table_split", false)
                    // Both branches reload. Only a split result also leaves split mode.
                    if (isSplit) {
                        refreshAll()
                        // 操作完成后退出拆台模式
                        setMode(TableOperateMode.Normal)
                    } else {
                        // 刷新所有区域的桌台状态
                        refreshAll()
                    }
                }
            }

            250 -> {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        val table = data.getSerializableExtra("argu_table") as SdkRestaurantTable?
                        val position = data.getIntExtra("argu_table_position", 0)
                        // `position` defaults to 0 and indexes `tables` as it was when the child
                        // screen opened. The returned status is copied onto that entry, synced
                        // into the areas, and recounted. Without a table in the result, only that
                        // cell is redrawn.
                        if (table != null) {
                            tables[position].tableStatus = table.tableStatus
                            HangOrderManager.syncTableToAreas(table)
                            updateStatusCounts()
                        }
                        tableAdapter.notifyItemChanged(position)
                    }
                } else if (resultCode == 1) {
                    // 转菜跳转返回
                    fromOrderExtend =
                        data!!.getSerializableExtra("from_pendingOrderExtend") as PendingOrderExtend?
                    toOrderExtend =
                        data.getSerializableExtra("to_pendingOrderExtend") as PendingOrderExtend?
                    fromTable = data.getSerializableExtra("argu_table") as SdkRestaurantTable
                    // Result code 1 has supplied the source order, the target order and the source
                    // table. Entering TurnDishes mode then waits for the user to tap the target
                    // table.
                    setMode(TableOperateMode.TurnDishes)
                } else if (resultCode == 2) {
                    refreshAll()
                }
            }

            252 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Reads the cashier's current assignments again and rewrites the current
                    // area's list in place from allTables. The displayed tables are rebuilt only
                    // when at least one assignment exists.
                    val list: List<RestaurantTableForCashier> = TableForCashierDao.getInstance().query(
                        "cashierUid=?",
                        arrayOf(RamState.cashierData.loginCashier.getUid().toString()),
                    )
                    currentArea!!.sdkRestaurantTables.clear()
                    if (list.size > 0) {
                        currentArea!!.sdkRestaurantTables.addAll(allTables.filter { isTableInCashierList(list, it) })
                        refreshCurrentTables()
                        applyStatusFilter()
                    }
                }
            }

            265 -> { // 设置
                // Any changed cached setting, including layout alone, re-applies or clears the
                // dish and appointment statuses, redraws and restarts the timer.
                var refreshLayout = false
                if (autoRefreshEnabled != PosSettings.isAutoRefreshEnabled()) {
                    autoRefreshEnabled = PosSettings.isAutoRefreshEnabled()
                    refreshLayout = true
                }
                if (layoutSetting != PosSettings.getLayoutSetting()) {
                    layoutSetting = PosSettings.getLayoutSetting()
                    refreshLayout = true
                }
                if (newOrderCount != PosSettings.getNewOrderCount()) {
                    newOrderCount = PosSettings.getNewOrderCount()
                    refreshLayout = true
                }

                if (refreshLayout) {
                    if (autoRefreshEnabled) {
                        HangOrderManager.applyDishesStatusToTables(tables)
                    } else {
                        HangOrderManager.clearDishesStatusOfTables(tables)
                    }
                    if (newOrderCount > 0) {
                        HangOrderManager.applyAppointmentStatusToTables(tables)
                    } else {
                        HangOrderManager.clearAppointmentStatusOfTables(tables)
                    }
                    tableAdapter.notifyDataSetChanged()
                    restartRefreshTimer()
                }
            }

            else -> {}
        }
    }

    // region 拆台、联台、换台、转菜、清台
    private fun setMode(newMode: TableOperateMode) {
        // Normal shows menu, net order, notices and the bottom bar. Every other mode hides them
        // and shows back and a mode title. Combine and exchange also show the selection bar with a
        // hint. The adapter is told the mode for Combine, Exchange and Normal; Normal is skipped
        // when leaving TurnDishes. Split and TurnDishes leave the adapter's mode unchanged.
        val previousMode = mode
        mode = newMode
        // 更新UI
        when (newMode) {
            TableOperateMode.Normal -> {
                rootView.findViewById<ImageView>(R.id.back_iv).setVisibility(View.GONE)
                rootView.findViewById<TextView>(R.id.table_mode_tv).setVisibility(View.GONE)
                rootView.findViewById<ImageView>(R.id.menu_iv).setVisibility(View.VISIBLE)
                rootView.findViewById<LinearLayout>(R.id.bottom_ll).setVisibility(View.VISIBLE)
                rootView.findViewById<LinearLayout>(R.id.table_mode_ll).setVisibility(View.GONE)
                rootView.findViewById<RelativeLayout>(R.id.net_order_rl).setVisibility(View.VISIBLE)
                rootView.findViewById<View>(R.id.menu_dv).setVisibility(View.VISIBLE)
                rootView.findViewById<View>(R.id.net_order_dv).setVisibility(View.VISIBLE)
                rootView.findViewById<RelativeLayout>(R.id.notice_rl).setVisibility(View.VISIBLE)
                rootView.findViewById<View>(R.id.notice_dv).setVisibility(View.VISIBLE)
                // 转菜模式不会切换适配器模式，从其他操作模式退出时才需通知适配器
                if (previousMode !== TableOperateMode.TurnDishes) {
                    tableAdapter.setMode(mode)
                }
                // Every return to Normal drops exchange source and target and the shared
                // selection.
                resetExchange()
            }

            TableOperateMode.TurnDishes -> {
                rootView.findViewById<ImageView>(R.id.back_iv).setVisibility(View.VISIBLE)
                rootView.findViewById<TextView>(R.id.table_mode_tv).setVisibility(View.VISIBLE)
                rootView.findViewById<TextView>(R.id.table_mode_tv).setText("转菜")
                rootView.findViewById<ImageView>(R.id.menu_iv).setVisibility(View.GONE)
                rootView.findViewById<LinearLayout>(R.id.bottom_ll).setVisibility(View.GONE)
                rootView.findViewById<LinearLayout>(R.id.table_mode_ll).setVisibility(View.GONE)
                rootView.findViewById<RelativeLayout>(R.id.net_order_rl).setVisibility(View.GONE)
                rootView.findViewById<View>(R.id.menu_dv).setVisibility(View.GONE)
                rootView.findViewById<View>(R.id.net_order_dv).setVisibility(View.GONE)
                rootView.findViewById<RelativeLayout>(R.id.notice_rl).setVisibility(View.GONE)
                rootView.findViewById<View>(R.id.notice_dv).setVisibility(View.GONE)
            }

            TableOperateMode.SplitTable -> {
                rootView.findViewById<ImageView>(R.id.back_iv).setVisibility(View.VISIBLE)
                rootView.findViewById<TextView>(R.id.table_mode_tv).setVisibility(View.VISIBLE)
                rootView.findViewById<TextView>(R.id.table_mode_tv).setText("拆台")
                rootView.findViewById<ImageView>(R.id.menu_iv).setVisibility(View.GONE)
                rootView.findViewById<LinearLayout>(R.id.bottom_ll).setVisibility(View.GONE)
                rootView.findViewById<LinearLayout>(R.id.table_mode_ll).setVisibility(View.GONE)
                rootView.findViewById<RelativeLayout>(R.id.net_order_rl).setVisibility(View.GONE)
                rootView.findViewById<View>(R.id.menu_dv).setVisibility(View.GONE)
                rootView.findViewById<View>(R.id.net_order_dv).setVisibility(View.GONE)
                rootView.findViewById<RelativeLayout>(R.id.notice_rl).setVisibility(View.GONE)
                rootView.findViewById<View>(R.id.notice_dv).setVisibility(View.GONE)
            }

            TableOperateMode.CombineTable -> {
                rootView.findViewById<ImageView>(R.id.back_iv).setVisibility(View.VISIBLE)
                rootView.findViewById<TextView>(R.id.table_mode_tv).setVisibility(View.VISIBLE)
                rootView.findViewById<TextView>(R.id.table_mode_tv).setText("联台")
                rootView.findViewById<ImageView>(R.id.menu_iv).setVisibility(View.GONE)
                rootView.findViewById<LinearLayout>(R.id.bottom_ll).setVisibility(View.GONE)
                rootView.findViewById<LinearLayout>(R.id.table_mode_ll).setVisibility(View.VISIBLE)
                rootView.findViewById<TextView>(R.id.desc_tv).setText("选择要联台的桌台")
                rootView.findViewById<Button>(R.id.ok_btn).setVisibility(View.VISIBLE)
                rootView.findViewById<RelativeLayout>(R.id.net_order_rl).setVisibility(View.GONE)
                rootView.findViewById<View>(R.id.menu_dv).setVisibility(View.GONE)
                rootView.findViewById<View>(R.id.net_order_dv).setVisibility(View.GONE)
                rootView.findViewById<RelativeLayout>(R.id.notice_rl).setVisibility(View.GONE)
                rootView.findViewById<View>(R.id.notice_dv).setVisibility(View.GONE)
                tableAdapter.setMode(mode)
            }

            TableOperateMode.ExchangeTable -> {
                rootView.findViewById<ImageView>(R.id.back_iv).setVisibility(View.VISIBLE)
                rootView.findViewById<TextView>(R.id.table_mode_tv).setVisibility(View.VISIBLE)
                rootView.findViewById<TextView>(R.id.table_mode_tv).setText("换台")
                rootView.findViewById<ImageView>(R.id.menu_iv).setVisibility(View.GONE)
                rootView.findViewById<LinearLayout>(R.id.bottom_ll).setVisibility(View.GONE)
                rootView.findViewById<LinearLayout>(R.id.table_mode_ll).setVisibility(View.VISIBLE)
                rootView.findViewById<TextView>(R.id.desc_tv).setText("选择需要更换的桌台")
                rootView.findViewById<Button>(R.id.ok_btn).setVisibility(View.GONE)
                rootView.findViewById<RelativeLayout>(R.id.net_order_rl).setVisibility(View.GONE)
                rootView.findViewById<View>(R.id.menu_dv).setVisibility(View.GONE)
                rootView.findViewById<View>(R.id.net_order_dv).setVisibility(View.GONE)
                rootView.findViewById<RelativeLayout>(R.id.notice_rl).setVisibility(View.GONE)
                rootView.findViewById<View>(R.id.notice_dv).setVisibility(View.GONE)
                tableAdapter.setMode(mode)
            }

            else -> {}
        }
    }

    /**
     * Confirming starts the transfer. Cancel or quit leaves TurnDishes mode without sending
     * anything.
     */
    private fun confirmTurnDishes(table: SdkRestaurantTable) {
        val dialog = ConfirmDialog.fromMessage(
            ("确定转菜到 " + table.getRestaurantAreaName()
                    + "." + table.getName() + "吗？")
        )
        dialog.setListener(object : BaseDialogFragment.ActionListener {
            override fun onOpenSettings(intent: Intent?) {
                selectTurnTarget(table)
            }

            override fun onCancel2() {
                setMode(TableOperateMode.Normal)
            }

            override fun onQuit() {
                setMode(TableOperateMode.Normal)
            }
        })
        dialog.show(activity)
    }

    /**
     * Stores the target and asks HangOrderManager to move fromOrderExtend from fromTable to this
     * table. Its return value becomes toOrderExtend, which finishTurnDishes reads. When the target
     * status has a customer uid other than 0, the customer is queried first and passed along. A
     * failed or error response falls back to null. The loading shown here is dismissed when the
     * bus result arrives.
     */
    private fun selectTurnTarget(table: SdkRestaurantTable) {
        toTable = table
        activity.showLoadingWithLog("正在转菜")
        if (toTable!!.getTableStatus().getCustomerUid() != 0L) {
            // 目标桌有顾客，先查询顾客信息
            CustomerHelper.queryCustomerByUid(
                activity,
                "" + toTable!!.getTableStatus().getCustomerUid(),
                object : ResponseListener {
                    override fun success(response: ApiRespondData<*>) {
                        if (response.isSuccess()) {
                            // `as?` yields null if the result is not an SdkCustomer, and the
                            // transfer then goes ahead without a customer.
                            val customer: SdkCustomer? = response.getResult() as? SdkCustomer
                            toOrderExtend = HangOrderManager.transferOrder(
                                tag,
                                fromOrderExtend,
                                fromTable,
                                toOrderExtend,
                                table,
                                customer
                            )
                        } else {
                            toOrderExtend = HangOrderManager.transferOrder(
                                tag,
                                fromOrderExtend,
                                fromTable,
                                toOrderExtend,
                                table,
                                null
                            )
                        }
                    }

                    override fun error(response: ApiRespondData<*>) {
                        toOrderExtend = HangOrderManager.transferOrder(
                            tag,
                            fromOrderExtend,
                            fromTable,
                            toOrderExtend,
                            table,
                            null
                        )
                    }
                })
        } else {
            toOrderExtend = HangOrderManager.transferOrder(
                tag,
                fromOrderExtend,
                fromTable,
                toOrderExtend,
                table,
                null
            )
        }
    }

    private fun finishTurnDishes() {
        // Marks the target Ordered and links it to the transferred order locally before the
        // reload. toTable and toOrderExtend must both be set, or the !! throws.
        toTable!!.getTableStatus().setStatus(TableInStatus.Ordered)
        toTable!!.getTableStatus().setPendingOrderUid(toOrderExtend!!.getOrder().getUid())
        refreshAll()
        setMode(TableOperateMode.Normal)
        activity.dismissLoading()
        activity.showShortMessage("转菜成功")
    }

    private fun startSplit() {
        setMode(TableOperateMode.SplitTable)
    }

    private fun startCombine() {
        // Starts from an empty selection, so tables picked in an earlier session do not carry
        // over.
        combineSelected.clear()
        setMode(TableOperateMode.CombineTable)
    }

    private fun submitCombine() {
        activity.showLoadingWithLog("正在联台")
        // The same markNo goes to HangOrderManager and, on success, into each table status through
        // finishCombine.
        markNo = UUID.randomUUID().toString()
        HangOrderManager.linkTables(tag, markNo, combineSelected)
    }

    private fun finishCombine() {
        activity.showShortMessage("联台成功")
        // Writes markNo into the selected tables' statuses. setMode(Normal) then clears the
        // selection through resetExchange.
        for (table in combineSelected) {
            table.getTableStatus().setMarkNo(markNo)
        }
        tableAdapter.notifyDataSetChanged()
        setMode(TableOperateMode.Normal)
    }

    /**
     * 切换要合并的桌台
     */
    private fun toggleCombineSelection(table: SdkRestaurantTable) {
        // 如果已选择，则取消；如果未选择，则添加
        if (ListUtils.isNotEmpty(combineSelected)) {
            // Toggles membership. Example: with [T1, T2] selected, tapping T2 leaves [T1], and
            // tapping T3 then gives [T1, T3].
            var removed = false
            val iterator = combineSelected.iterator()
            while (iterator.hasNext()) {
                val selectedTable = iterator.next()
                // A match needs the same table uid and the same non-null status uid. Only occupied
                // tables reach this method, so both statuses are present.
                if (table.getUid() == selectedTable.getUid() && null != table.getTableStatus() && null != selectedTable.getTableStatus() &&
                    table.getTableStatus().getUid() == selectedTable.getTableStatus().getUid()
                ) {
                    iterator.remove()
                    removed = true
                    break
                }
            }
            if (!removed) {
                combineSelected.add(table)
            }
        } else {
            combineSelected.add(table)
        }
    }

    private fun startExchange() {
        // Source and target stay null until taps in this mode set them.
        setMode(TableOperateMode.ExchangeTable)
    }

    private fun confirmExchange() {
        // 显示确认对话框
        val fromName: String = exchangeSource!!.getRestaurantAreaName() + " " + exchangeSource!!.getName()
        val toName: String = exchangeTarget!!.getRestaurantAreaName() + " " + exchangeTarget!!.getName()
        val dialog = ConfirmDialog.fromMessage(
            "从「$fromName」换至『${toName}』"
        )
        dialog.setListener(object : BaseDialogFragment.ActionListener {
            override fun onOpenSettings(intent: Intent?) {
                submitExchange()
            }

            override fun onCancel2() {}
            override fun onQuit() {}
        })
        dialog.show(activity)
    }

    private fun submitExchange() {
        // 提交换台请求
        activity.showLoadingWithLog("正在换台")
        // The loading stays until the bus result. Success calls finishExchange, and a failure
        // shows the error dialog.
        HangOrderManager.changeTable(tag, exchangeSource, exchangeTarget)
    }

    private fun finishExchange() {
        // 换台成功后的处理
        activity.showShortMessage("换台成功")
        // setMode(Normal) clears source, target and selection before the reload.
        setMode(TableOperateMode.Normal)
        // 刷新桌台状态
        refreshAll()
    }

    private fun resetExchange() {
        exchangeSource = null
        exchangeTarget = null
        combineSelected.clear()
    }

    /**
     * Table and position are stored only on confirm. The clear request carries the status uid and
     * markNo.
     */
    private fun confirmClearTable(table: SdkRestaurantTable, position: Int) {
        val dialog = ConfirmDialog.fromMessage("是否立即清台？")
        dialog.setListener(object : BaseDialogFragment.ActionListener {
            override fun onOpenSettings(intent: Intent?) {
                activity.showLoadingWithLog("正在清台")
                clearTable = table
                clearPosition = position
                HangOrderManager.cancelTable(tag, table.getTableStatus().getUid(), table.getTableStatus().getMarkNo())
            }

            override fun onCancel2() {}
            override fun onQuit() {}
        })
        dialog.show(activity)
    }

    private fun finishClear() {
        // Clearing the status locally redraws the cell at once. clearPosition indexes `tables` as
        // it was when the table was tapped. With clearTable null nothing further happens.
        activity.showShortMessage("清台成功")
        clearTable?.let {
            it.tableStatus = null
            tableAdapter.notifyItemChanged(clearPosition)
            refreshAll()
        }
    }

    /**
     * For a Paid table, loads the payments of its pending order and shows the first payment's
     * amount. On confirm, the stored order is sent to confirmPendingOrders, and the bus result
     * then goes to handleConfirmPendingOrder. With no payment rows only a message is shown.
     */
    private fun settlePendingOrder(table: SdkRestaurantTable) {
        val pendingOrderUid: Long = table.getTableStatus().getPendingOrderUid()

        // 检查是否已支付
        val pendingOrderPayments: List<PendingOrderPayment> = PendingOrderPaymentDao.getInstance().queryPayments(
            "pendingOrderUid=?", arrayOf(pendingOrderUid.toString())
        )

        if (pendingOrderPayments.size > 0) {
            val pendingOrderPayment = pendingOrderPayments[0]
            val amount = pendingOrderPayment.getAmount()

            // 显示确认对话框
            val dialog = ConfirmDialog.fromMessage(
                "本单已支付，订单总额为" + NumberUtils.format(amount) + "，是否立即收银？"
            )
            dialog.setListener(object : BaseDialogFragment.ActionListener {
                override fun onOpenSettings(intent: Intent?) {
                    activity.showLoadingWithLog("正在收银...")
                    val pendingOrder = PendingOrderDao.getInstance().getOrderByUid(pendingOrderUid)
                    HangOrderManager.confirmPendingOrders(tag, listOf(pendingOrder))
                }

                override fun onCancel2() {}
                override fun onQuit() {}
            })
            dialog.show(activity)
        } else {
            activity.showShortMessage("找不到支付信息")
        }
    }

    /**
     * 处理订单确认相关 action
     */
    private fun handleConfirmPendingOrder(param: CallBackParam) {
        // Uses only the first order in the request. It builds the order extend from locally stored
        // items and payments, saves the confirmed orders and reloads once. The payment then runs
        // on the HttpExecutor, querying the customer first when the order has a customer uid other
        // than 0 and falling back to null on failure. Each path ends in showSaveDone.
        val request: ConfirmPendingOrderRequest =
            param.getActionObj() as ConfirmPendingOrderRequest
        val order: PendingOrder = request.getOrders().get(0) as PendingOrder

        // 查询 orderItems 和 payments
        val orderItems: ArrayList<PendingOrderItem> = PendingOrderItemDao.getInstance().queryItems(
            "pendingOrderUid=?", arrayOf(order.getUid().toString())
        )
        val payments: ArrayList<PendingOrderPayment> = PendingOrderPaymentDao.getInstance().queryPayments(
            "pendingOrderUid=?", arrayOf(order.getUid().toString())
        )

        val orderExtend: PendingOrderExtend = PendingOrderExtend()
        orderExtend.setOrder(order)
        orderExtend.setOrderItems(orderItems)
        orderExtend.setPayments(payments)
        HangOrderManager.saveConfirmedOrders(request.getOrders())
        refreshAll() // 先刷新一次
        // 查询会员并完成收银
        HttpExecutor.getInstance().execute(object : Runnable {
            override fun run() {
                if (order.getCustomerUid() != 0L) {
                    CustomerHelper.queryCustomerByUid(activity, order.getCustomerUid().toString(), object : ResponseListener {
                        override fun success(response: ApiRespondData<*>) {
                            if (response.isSuccess()) {
                                val customer: SdkCustomer? = response.getResult() as? SdkCustomer
                                HangOrderManager.payHangOrder(orderExtend, customer)
                                showSaveDone()
                            } else {
                                HangOrderManager.payHangOrder(orderExtend, null)
                                showSaveDone()
                            }
                        }

                        override fun error(response: ApiRespondData<*>) {
                            HangOrderManager.payHangOrder(orderExtend, null)
                            showSaveDone()
                        }
                    })
                } else {
                    HangOrderManager.payHangOrder(orderExtend, null)
                    showSaveDone()
                }
            }
        })
    }

    /**
     * 数据保存完毕
     */
    private fun showSaveDone() {
        // Callers may run off the main thread, so the message is posted to it.
        activity.runOnUiThread(object : Runnable {
            override fun run() {
                getActivity().showShortMessage("单据保存完成")
            }
        })
    }

    // endregion

    fun onCaculateEvent(caculateEvent: CaculateEvent?) {
        // Has no @Subscribe, so the otto bus never delivers to it and a caller must invoke it
        // directly. A null event or a null result changes nothing. Otherwise both sale product
        // lists are replaced by the result and a RefreshEvent of type 19 is posted.
        Logger.print("中餐首页 onCaculateEvent")
        var products: List<Product>? = null
        if (caculateEvent != null) {
            products = caculateEvent.getResultPlus()
        }
        if (products != null) {
            RamState.sessionData.saleData.products.clear()
            RamState.sessionData.saleData.products.addAll(products)
            RamState.sessionData.saleData.productList.clear()
            RamState.sessionData.saleData.productList.addAll(products)
            val event: RefreshEvent = RefreshEvent()
            event.type = 19
            BusProvider.getInstance().post(event)
        }
    }

    /**
     * 自助点餐订单处理
     */
    fun onSelfServiceOrders(selfOrders: List<SyncSelfServiceOrder>) {
        // With auto-hang on, a copy of the list is handled on the HttpExecutor. Otherwise a popup
        // is shown on the UI thread, and showSelfOrderPopup itself prevents a second one.
        if (PosSettings.isSelfOrderAutoHang()) {
            HttpExecutor.getInstance().execute(SettingsRefreshTask(selfOrders.toMutableList()))
        } else {
            activity.runOnUiThread(object : Runnable {
                override fun run() {
                    showSelfOrderPopup()
                }
            })
        }
    }

    /**
     * 刷新桌台状态（操作完成后）
     */
    private fun refreshTables() {
        // Only delegates to refreshAll, so action results and the other reload paths stay
        // identical.
        refreshAll()
    }

    /**
     * 显示自助点餐接收弹窗
     */
    private fun showSelfOrderPopup() {
        // Returns when a popup is already up, and every close path resets the flag.
        if (selfOrderPopupShown) {
            return
        }
        val inflater: LayoutInflater = LayoutInflater.from(activity)
        val contentView = inflater.inflate(
            R.layout.pop_layout_self_order_received,
            activity.getWindow().getDecorView() as ViewGroup, false
        )
        val popupWindow: PopupWindow = PopupWindow(
            contentView,
            AndroidUtil.getDimen(R.dimen.pop_self_order_width),
            AndroidUtil.getDimen(R.dimen.pop_bottom_height)
        )

        // Setup click listeners
        contentView.findViewById<ImageView>(R.id.close_iv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                popupWindow.dismiss()
                selfOrderPopupShown = false
            }
        })

        contentView.findViewById<TextView>(R.id.self_order_desc_tv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                CommonNavigator.openSelfOrderGet(getActivity(), true)
                popupWindow.dismiss()
                selfOrderPopupShown = false
            }
        })

        // Set popup window properties
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.setOutsideTouchable(true)
        popupWindow.setFocusable(true)

        if (Build.VERSION.SDK_INT >= 21) {
            popupWindow.setElevation(AndroidUtil.dpToPx(2).toFloat())
        }

        // 显示在网络订单图标下方
        val location = IntArray(2)
        this.rootView.findViewById<View>(R.id.net_order_iv).getLocationInWindow(location)
        // measure(0, 0) sizes the icon unconstrained, and its measured height puts the popup's top
        // just below the icon.
        this.rootView.findViewById<View>(R.id.net_order_iv).measure(0, 0)
        val x: Int = AndroidUtil.getDimen(R.dimen.dp_12)
        val y: Int = location[1] + this.rootView.findViewById<View>(R.id.net_order_iv).getMeasuredHeight()
        Logger.debug(TAG, "x==" , x )
        Logger.debug(TAG, "y==" , y )

        // 根据net_order_iv的位置动态设置up_arrow_iv的左边距
        val arrowX: Int = location[0] + this.rootView.findViewById<View>(R.id.net_order_iv)
            .getMeasuredWidth() / 2 - 2 - AndroidUtil.getDimen(R.dimen.dp_12)
        val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The left margin moves the arrow under the icon's centre, offset by the popup's own dp_12
        // left edge. Example: icon left 600, width 48, dp_12 = 36 gives 600 + 24 − 2 − 36 = 586.
        params.setMargins(arrowX, 0, 0, 0)
        contentView.findViewById<View>(R.id.up_arrow_iv).setLayoutParams(params)

        popupWindow.showAtLocation(this.rootView.findViewById<View>(R.id.net_order_iv), Gravity.TOP or Gravity.LEFT, x, y)
        selfOrderPopupShown = true

        activity.setWindowAlpha(0.5f)

        popupWindow.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                getActivity().setWindowAlpha(1.0f)
                // 重置弹出状态
                selfOrderPopupShown = false
            }
        })
    }

    /**
     * 自助点餐订单的后台处理任务
     */
    private class SettingsRefreshTask internal constructor(private val list: MutableList<SyncSelfServiceOrder>) :
        Runnable {
        /**
         * Waits a random 0–2900 ms in 100 ms steps (nextInt(30) × 100) on the executor thread
         * before the orders are handled.
         */
        override fun run() {
            Thread.sleep((Random().nextInt(30) * 100).toLong())
            HangOrderManager.handleSelfServiceOrders(list)
        }
    }

    /**
     * 显示连接主机错误提示
     *
     * @param errorMsg 错误信息
     */
    private fun showConnectError(errorMsg: String?) {
        // A null or empty message falls back to the connect_host_fail string. The dialog has only
        // one button.
        val dialog = ConfirmDialog2.fromMessage(
            if (errorMsg == null || errorMsg.isEmpty()) AndroidUtil.getString(R.string.connect_host_fail) else errorMsg
        )
        dialog.setHideCancel(true)
        dialog.show(activity)
    }

    /**
     * 显示提示
     *
     * @param errorMsg 错误信息
     */
    private fun showMessage(errorMsg: String) {
        val dialog = ConfirmDialog2.fromMessage(errorMsg)
        dialog.setHideCancel(true)
        dialog.show(activity)
    }

    /**
     * 刷新事件处理
     *
     * @param refreshEvent
     */
    @Subscribe
    fun onRefreshEvent(refreshEvent: RefreshEvent) {
        // The whole switch runs on the UI thread. Types without a branch are ignored.
        activity.runOnUiThread(object : Runnable {
            override fun run() {
                when (refreshEvent.type) {
                    33 -> {
                        refreshAll()
                    }

                    47 -> {
                        activity.runOnUiThread(object : Runnable {
                            override fun run() {
                                // 显示Toast提示
                                getActivity().showShortMessage(R.string.self_order_new_auto_hang)
                            }
                        })
                    }

                    25 -> {
                        // 重新加载区域数据
                        areas.clear()
                        // When RamState has areas, loadAreas also resets currentArea to the
                        // default area, so the user's chosen area is replaced. refreshAll then
                        // rebuilds the virtual areas and the filtered list.
                        loadAreas()
                        tableAdapter.notifyDataSetChanged()
                        refreshAll()
                    }

                    45 -> { // 显示错误信息，为空时提示连接主机失败
                        showConnectError(refreshEvent.content)
                    }

                    46 -> { // 显示提示信息
                        showMessage(refreshEvent.content)
                    }

                    else -> {}
                }
            }
        })
    }

    /**
     * 挂单收款结果处理
     *
     * @param hangEvent
     */
    @Subscribe
    fun onHangEvent(hangEvent: HangEvent) {
        // The lock covers only posting the runnable, and the posted work runs later on the UI
        // thread. Only result 112233 with type 8 is handled. A new payment row is written from
        // hangPaymentInfo, the order is set to Paid, and its table status becomes Paid with the
        // order uid before the reload. An unknown order uid does nothing.
        synchronized(this) {
            activity.runOnUiThread(object : Runnable {
                override fun run() {
                    if (hangEvent.result == 112233 && hangEvent.type == 8) {
                        // 取单并收款
                        val hangPaymentInfo = hangEvent.hangPaymentInfo
                        val pendingOrder =
                            PendingOrderDao.getInstance().getOrderByUid(hangPaymentInfo.getHangOrderUid())
                        if (pendingOrder != null) {
                            // 写入本地支付记录
                            val pendingOrderPayment = PendingOrderPayment()
                            pendingOrderPayment.userId = hangPaymentInfo.getUserId()
                            // Each event gets a new payment uid, so delivering the same event
                            // twice inserts two payment rows.
                            pendingOrderPayment.uid = NumberUtils.generateUid()
                            pendingOrderPayment.pendingOrderUid = hangPaymentInfo.getHangOrderUid()
                            pendingOrderPayment.payMethodCode = hangPaymentInfo.getPayMethodCode()
                            pendingOrderPayment.payMethod = hangPaymentInfo.getPayMethod()

                            pendingOrderPayment.localOrderNo = hangPaymentInfo.getLocalOrderNo()
                            pendingOrderPayment.amount = hangPaymentInfo.getPayAmount()
                            pendingOrderPayment.createdDateTime = hangPaymentInfo.getPayTime()
                            PendingOrderPaymentDao.getInstance().insertPayment(pendingOrderPayment)

                            pendingOrder.setState(PendingOrderState.Paid)
                            PendingOrderDao.getInstance().updateOrder(pendingOrder)
                            TableStatusDao.getInstance().updateStatusAndOrder(
                                pendingOrder.getTableStatusUid(),
                                TableInStatus.Paid, pendingOrder.getUid()
                            )
                            refreshAll()
                        }
                    }
                }
            })
        }
    }

    /**
     * 清理资源，包括取消otto事件注册和取消刷新定时器。
     */
    fun destroy() {
        // Unregistering, logging and stopping the host client happen only while registered, so a
        // second destroy is a no-op for them. The timer is always cancelled. A later init can
        // register and start again.
        if (eventsRegistered) {
            BusProvider.getInstance().unregister(this)
            LogService.getInstance().addLog("ChineseFoodMainView destroy")
            eventsRegistered = false
            HostClientExtension.getInstance().stop()
        }
        refreshTimer?.cancel()
        refreshTimer = null
    }
}
