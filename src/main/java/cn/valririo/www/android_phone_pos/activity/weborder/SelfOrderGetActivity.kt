/*
 * Shows the locally stored self-service orders that carry a table name, lets the user page through
 * them, and either moves the selected order into the in-memory sale session (edit) or hangs it on
 * its table (hang). onFirstFocus loads the orders, their items and item attributes on a worker
 * thread into three caches, then the UI thread shows the first order. Both edit and hang reset the
 * customer state; an order with a customer number first goes through fetchCustomer, and
 * onHttpResponse then resumes in addOrderItemsToCart, while an order without one goes there
 * directly. The isEdit, sdkCustomer and customerFetched fields carry the flow across these
 * asynchronous steps. Bus events (onRefreshEvent, onPendingOrderNotifyEvent) finish the activity
 * or report errors.
 */
package cn.valririo.www.android_phone_pos.activity.weborder

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.garravan.valririo.checkout.discount.DiscountedBasket
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrderItem
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrderItemAttribute
import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2
import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.view.RecyclerViewItemDecoration
import cn.valririo.www.app.RamState
import cn.valririo.www.database.PendingOrderPaymentDao
import cn.valririo.www.database.ProductAttrDao
import cn.valririo.www.database.ProductDao
import cn.valririo.www.database.SelfServiceOrderDao
import app.data.dao.SelfServiceOrderItemAttributeDao
import app.data.dao.SelfServiceOrderItemDao
import cn.valririo.www.hangorder.CheckoutCalculator
import cn.valririo.www.hangorder.CheckoutCalculator.RefreshResult
import cn.valririo.www.hangorder.HangOrderApi
import cn.valririo.www.hangorder.HangOrderManager
import cn.valririo.www.hostclient.communication.common.ActionType
import cn.valririo.www.hostclient.communication.common.NotifyType
import cn.valririo.www.hostclient.communication.entity.CallBackParam
import cn.valririo.www.hostclient.objects.PendingOrderSourceType
import cn.valririo.www.http.HttpExecutor
import cn.valririo.www.http.vo.ApiRespondData
import app.log.Logger
import cn.valririo.www.mo.Product
import app.customer.CustomerHelper
import cn.valririo.www.order.OrderHelper
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.otto.PendingOrderNotifyEvent
import cn.valririo.www.otto.RefreshEvent
import cn.valririo.www.selling.CheckoutFactory
import app.checkout.sale.DiscountSession
import app.checkout.sale.SaleState
import app.util.DeviceUtil
import app.json.JsonHelper
import app.util.ListUtils
import app.util.NumberUtils
import cn.valririo.www.view.BaseRecyclerViewAdapter
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkCustomerGet
import cn.valririo.www.vo.SdkProductAttribute
import cn.valririo.www.vo.SdkRestaurantTable
import cn.valririo.www.vo.TableInputConfigVo
import cn.valririo.www.vo.TicketItemPackage
import com.squareup.otto.Subscribe
import me.grantland.widget.AutofitTextView
import java.io.Serializable
import java.math.BigDecimal

class SelfOrderGetActivity: BaseActivity(), View.OnClickListener {
    override fun onClick(v: View?) {
        // Repeated taps within the fast-click window are dropped, so a second edit or hang flow
        // cannot start while the first one is still waiting on a lookup.
        if (DeviceUtil.isFastClick()) return
        when(v?.id) {
            R.id.left_iv -> {
                finish()
            }
            R.id.right_iv -> {
                this.startActivity(Intent(this, SelfOrderSettingActivity::class.java))
            }
            R.id.btn_edit -> {
                startEditOrder()
            }
            R.id.btn_hang -> {
                startHangOrder()
            }
            // true means step back one index and false means step forward; switchOrder relies on
            // refreshOrderView having disabled the arrow at either end.
            R.id.tv_previous_order -> switchOrder(true)
            R.id.tv_next_order -> switchOrder(false)
        }
    }

    /** 缓存的自助点餐订单列表 */
    private lateinit var selfServiceOrders: ArrayList<SyncSelfServiceOrder>
    /** orderNo→商品项列表 */
    private lateinit var selfServiceOrderItemMap: HashMap<String, ArrayList<SyncSelfServiceOrderItem>>
    /** productOrderItemId→商品属性列表 */
    private lateinit var selfServiceOrderItemAttributeMap: HashMap<Int, ArrayList<SyncSelfServiceOrderItemAttribute>>
    /** 当前选中的自助点餐订单 */
    private lateinit var selectServiceOrder: SyncSelfServiceOrder
    /** UI loading对话框 */
    private lateinit var loadingDialog: LoadingDialog
    /**
     * Set to true only after a customer lookup succeeds; it decides whether to close
     * loadingDialog, which fetchCustomer opened, or the default loading view opened by
     * showLoadingDefault.
     */
    private var customerFetched = false // customer has been fetched
    /**
     * Chosen by the button pressed; it routes addOrderItemsToCart to the session-cart branch or
     * the hang branch, and onRefreshEvent returns to the caller only when it is true.
     */
    private var isEdit: Boolean = false
    /**
     * Filled from the lookup response; it stays null when the order has no customer number or the
     * response body is empty, and null means the default discount is applied.
     */
    private var sdkCustomer: SdkCustomer? = null
    private var fromChineseFood: Boolean = false // 是否从中餐界面打开
    /**
     * Built only on the hang branch of addOrderItemsToCart, then handed to HangOrderManager or
     * settleByTableStatus.
     */
    private var sellingData: SaleState? = null // 结账数据

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_self_order_get)
        // The bus is registered before any request is sent, so customer responses and
        // pending-order notifications can reach this activity.
        registerBus()
        // This flag selects the HangOrderManager path instead of local settlement and turns on the
        // paid-table check when hanging.
        fromChineseFood = intent.getBooleanExtra("args_from_chinese_food", false)
        initViews()
    }

    /**
     * Queries the database off the UI thread and returns true. The views are filled only after the
     * load has finished.
     */
    override fun onFirstFocus(): Boolean {
        showLoadingDefault()
        HttpExecutor.getInstance().execute {
            loadSelfServiceOrders() // query selfServiceOrders

            runOnUiThread {
                // The activity may have closed while the query ran, and in that case the view
                // update is skipped.
                if (isActive.not()) {
                    return@runOnUiThread
                }
                dismissLoading()

                // With an empty list no order is selected. Edit and hang both return early on an
                // empty list, so selectServiceOrder is never read in that state.
                if (selfServiceOrders.size > 0) {
                    selectServiceOrder = selfServiceOrders[0]
                    refreshOrderView(selectServiceOrder, 0)
                }

                // With zero or one order there is nowhere to page to, so both arrows are disabled.
                if (selfServiceOrders.size <= 1) {
                    findViewById<TextView>(R.id.tv_previous_order).isEnabled = false
                    findViewById<TextView>(R.id.tv_next_order).isEnabled = false
                }
            }
        }
        return true
    }

    private fun loadSelfServiceOrders() {
        // Only orders whose restaurantTableName is set are loaded. Other self-service orders never
        // appear here.
        selfServiceOrders = SelfServiceOrderDao.getInstance().query("restaurantTableName IS NOT NULL", null)
        // The two maps are created only when at least one order exists. Every reader of them is
        // reached only through a non-empty order list.
        if (selfServiceOrders.size <= 0) {
            return
        }

        selfServiceOrderItemMap = HashMap()
        selfServiceOrderItemAttributeMap = HashMap()
        selfServiceOrders.forEach { order ->
            val items = SelfServiceOrderItemDao.getInstance().query("orderNo=?", arrayOf(order.orderNo))
            // An order without items gets no map entry, and addOrderItemsToCart returns without
            // doing anything for it.
            if (items.size <= 0) {
                return@forEach
            }

            // The table is resolved by area name and table name, the same lookup used later when
            // hanging.
            val areas = OrderHelper.findAreasByName(order.restaurantAreaName)
            val table = OrderHelper.findTableByName(order.restaurantTableName, areas)
            // When the table is found and peopleNum is above zero, the seating-fee product from
            // getSeatingFeeProduct is appended in memory as one more item. It is listed, counted
            // in the totals and carried into the cart like any other item.
            if (table != null && order.peopleNum > 0) {
                val product = CheckoutCalculator.getSeatingFeeProduct(table.seatingFee, order.peopleNum)
                if (product != null) {
                    items.add(OrderHelper.buildSelfServiceItem(order.orderNo, product))
                }
            }
            // The map stores the same list the DAO returned, now including any seating-fee item.
            selfServiceOrderItemMap[order.orderNo] = items

            // Attributes are fetched per item id, and only non-empty lists are stored, so a
            // missing key means the item has no attributes.
            items.forEach { item ->
                val attributes = SelfServiceOrderItemAttributeDao.getInstance().query("productOrderItemId=?", arrayOf(item.id.toString()))
                if (attributes.size > 0) {
                    selfServiceOrderItemAttributeMap[item.id] = attributes
                }
            }
        }
    }

    /**
     * Wires click handlers, sets the title and settings icon, and gives the item list a vertical
     * layout with a divider decoration.
     */
    private fun initViews() {
        findViewById<ImageView>(R.id.left_iv).setOnClickListener(this)
        findViewById<ImageView>(R.id.right_iv).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_edit).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_hang).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_previous_order).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_next_order).setOnClickListener(this)

        val titleTv = findViewById<AutofitTextView>(R.id.title_tv)
        titleTv.text = getString(R.string.self_order)

        findViewById<ImageView>(R.id.right_iv).setImageResource(R.drawable.setting_icon)

        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL  // 设置RecyclerView 布局方向
        findViewById<RecyclerView>(R.id.rv_order_item).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_order_item).addItemDecoration(RecyclerViewItemDecoration(RecyclerView.VERTICAL, 0))
    }

    /**
     * Fills the header, customer, remark and item list for one order and sets the arrow states
     * from index, which is that order's position in selfServiceOrders.
     */
    private fun refreshOrderView(selfServiceOrder: SyncSelfServiceOrder, index: Int) {
        // 桌位，人数
        val tableNames = StringBuilder()
        tableNames.append(selfServiceOrder.restaurantAreaName)
            .append(" ")
            .append(selfServiceOrder.restaurantTableName)
            .let {
                // The people count is appended only when it is above zero. For example, area "A",
                // table "3" and peopleNum 2 give "A 3 " followed by the formatted people-count
                // string.
                if (selfServiceOrder.peopleNum > 0)
                    it.append(" ").append(getString(R.string.self_order_people_num, selfServiceOrder.peopleNum))
            }
        findViewById<TextView>(R.id.tv_table_name).text = tableNames.toString()

        // 客户姓名，手机号
        findViewById<TextView>(R.id.tv_customer_info).text = buildString {
            append(selfServiceOrder.customerName)
            append(" ")
            append(selfServiceOrder.customerTel)
        }

        // 备注，无备注时显示默认文案
        if (selfServiceOrder.comment != null) {
            findViewById<TextView>(R.id.tv_customer_remark).text = selfServiceOrder.comment
        } else {
            findViewById<TextView>(R.id.tv_customer_remark).text = getString(R.string.no_remark)
        }

        // Item quantities are summed as BigDecimal, so fractional quantities add exactly. For
        // example, 1, 2 and 0.5 give 3.5.
        val items = selfServiceOrderItemMap[selfServiceOrder.orderNo]
        var totalQuantity = BigDecimal.ZERO // 订单总数量

        items?.let {
            items.forEach { item ->
                totalQuantity += item.productQuantity
            }

            // A new adapter replaces the previous one each time an order with items is shown.
            val adapter = OrderItemAdapter(it, findViewById<RecyclerView>(R.id.rv_order_item))
            findViewById<RecyclerView>(R.id.rv_order_item).adapter = adapter
        }

        // substring(11) drops the first eleven characters of createTime. For a "yyyy-MM-dd
        // HH:mm:ss" value only "HH:mm:ss" is left.
        findViewById<TextView>(R.id.tv_datetime_and_order_subtotal).text =
            getString(R.string.self_datetime_order_subtotal, selfServiceOrder.createTime.substring(11),
                items?.size, NumberUtils.format(totalQuantity))

        // Shows a 1-based position. The second of five orders reads "2/5".
        findViewById<TextView>(R.id.tv_current_order_cnt).text = "${selfServiceOrders.indexOf(selfServiceOrder) + 1}/${selfServiceOrders.size}"

        // Index 0 disables "previous" and enables "next" only when more orders follow. The last
        // index enables only "previous". For example, with three orders, index 1 enables both.
        if (index == 0) {
            findViewById<TextView>(R.id.tv_previous_order).isEnabled = false
            findViewById<TextView>(R.id.tv_next_order).isEnabled = selfServiceOrders.size > 1
        } else if (index == (selfServiceOrders.size - 1)) {
            findViewById<TextView>(R.id.tv_previous_order).isEnabled = true
            findViewById<TextView>(R.id.tv_next_order).isEnabled = false
        } else {
            findViewById<TextView>(R.id.tv_previous_order).isEnabled = true
            findViewById<TextView>(R.id.tv_next_order).isEnabled = true
        }
    }

    /**
     * Moves the selection one step, plays a slide-in animation from the side matching the
     * direction, and redraws the order.
     */
    private fun switchOrder(preOrNext: Boolean) {
        val index = selfServiceOrders.indexOf(selectServiceOrder)
        val changeIndex = if (preOrNext == true) index - 1 else index + 1

        if (preOrNext == true) {
            val animSlide: Animation = AnimationUtils.loadAnimation(activityRef, R.anim.slide_in_left)
            findViewById<LinearLayout>(R.id.ll_order_content).startAnimation(animSlide)
        } else {
            val animSlide: Animation = AnimationUtils.loadAnimation(activityRef, R.anim.slide_in_right)
            findViewById<LinearLayout>(R.id.ll_order_content).startAnimation(animSlide)
        }

        // No bounds check is made here, because the disabled arrows at both ends keep changeIndex
        // within the list.
        selectServiceOrder = selfServiceOrders[changeIndex]
        refreshOrderView(selectServiceOrder, changeIndex)
    }

    /**
     * 编辑订单，填充到购物车
     */
    private fun startEditOrder() {
        // Nothing to edit when the list is empty; this also guards every read of
        // selectServiceOrder below.
        if (selfServiceOrders.size <= 0) {
            return
        }

        isEdit = true
        // Clearing the customer state stops a lookup result from a previously handled order from
        // being reused for this one.
        sdkCustomer = null
        customerFetched = false
        val customerNumber = selectServiceOrder.customerNumber

        // Without a customer number, the items go to the cart at once under the default loading
        // view; otherwise the asynchronous lookup runs first and onHttpResponse continues the
        // flow.
        if (customerNumber.isNullOrEmpty()) {
            showLoadingDefault()
            addOrderItemsToCart()
        } else {
            fetchCustomer(customerNumber)
        }
    }

    /**
     * 挂单
     */
    private fun startHangOrder() {
        if (selfServiceOrders.size <= 0) {
            return
        }

        // Same flow as startEditOrder, except that isEdit is false, so addOrderItemsToCart takes
        // the hang branch.
        isEdit = false
        sdkCustomer = null
        customerFetched = false
        val customerNumber = selectServiceOrder.customerNumber

        if (customerNumber.isNullOrEmpty()) {
            showLoadingDefault()
            addOrderItemsToCart()
        } else {
            fetchCustomer(customerNumber)
        }
    }

    /**
     * 填充订单信息到购物车
     */
    private fun addOrderItemsToCart() {
        // Reads the cached items of the selected order, converts them into Product objects and
        // then either adds them to the session cart or hangs them on the table.
        val orderItems = selfServiceOrderItemMap[selectServiceOrder.orderNo]
        if (orderItems.isNullOrEmpty()) {
            return
        }

        // Package items are merged first, so each product within a package yields one Product with
        // the summed quantity.
        val mergedOrderItems = mergeOrderItems(orderItems)
        // One batch uid is shared by every package product built in this call, which ties them
        // into a single batch.
        val batchUid = NumberUtils.generateBatchUid()
        val productSelection = mergedOrderItems.map {
            // Only enabled products are found, so disabled or deleted products become null here
            // and are filtered out below.
            val sdkProduct = ProductDao.getInstance().getEnabledProductByUid(it.productUid)
            if (sdkProduct == null) {
                // can not find the product, skip the product
                return@map null
            }
            val product = Product(sdkProduct, it.productQuantity)
            // Attributes are looked up by the item's id. A merged item is a copy of the first item
            // with its key, so it carries that item's id and attributes.
            val attributes = selfServiceOrderItemAttributeMap[it.id]
            if (attributes.isNullOrEmpty().not()) {
                // Each stored attribute becomes an SdkProductAttribute. Its packageUid comes from
                // the first ProductAttrDao row with the same uid, or 0L when there is none.
                product.tags = attributes!!.map { attribute ->
                    val tag = SdkProductAttribute(attribute.productAttributeUid)
                    // build sdkProductAttribute.packageUid
                    val sdkAttributes = ProductAttrDao.getInstance().query("uid=?", arrayOf(attribute.productAttributeUid.toString()))
                    val packageUid = if (sdkAttributes.isNullOrEmpty()) {
                        0L
                    } else {
                        sdkAttributes[0].packageUid
                    }

                    tag.attributeGroup = attribute.attributeGroup
                    tag.attributeName = attribute.attributeName
                    tag.attributeValue = attribute.attributeValue
                    // The original value starts out equal to the current value, because no change
                    // has been made at this point.
                    tag.originalAttributeValue = attribute.attributeValue
                    tag.uid = attribute.productAttributeUid
                    tag.packageUid = packageUid
                    return@map tag
                }
            }

            // A non-zero packageNo marks a package member, which gets the package group, the
            // shared batch uid and a TicketItemPackage built from the item's package fields.
            if (it.packageNo != 0L) {
                product.groupUid = it.packageGroupUid
                product.groupBatchUId = batchUid
                product.ticketItemPackage = TicketItemPackage.createTicketItemPackage(it.packageUid,
                    it.packageGroupUid, it.packageCount)
            }
            // After the nulls are removed, productSelection can be shorter than the merged list,
            // or even empty.
            return@map product
        }.filter {
            // 过滤为null的商品
            it != null
        }.map {
            it!!
        }

        // Edit path: the member discount is written into the session sale data before the products
        // are added. Closing the dialog and returning to the caller happen in onRefreshEvent when
        // a type 19 refresh event arrives.
        if (isEdit) {
            // 回到购物车，应用会员折扣
            applyCustomerDiscount(sdkCustomer)
            RamState.sessionData.addPluProducts(productSelection)
        } else {
            // 挂单到对应桌台
            val operateTables = OrderHelper.findAreasByName(selectServiceOrder.restaurantAreaName)
            val operateTable = OrderHelper.findTableByName(selectServiceOrder.restaurantTableName, operateTables)
            // Without a matching table the hang stops. Whichever loading view this flow opened is
            // closed, chosen by customerFetched.
            if (operateTable == null) {
                showShortMessage("找不到对应的桌号!")
                if (customerFetched) {
                    loadingDialog.dismissAllowingStateLoss()
                } else {
                    dismissLoading()
                }
                return
            }

            // Only when opened from the Chinese-food screen: if the table already holds a pending
            // order that has any payment rows, appending is refused with a warning.
            if (fromChineseFood && operateTable.tableStatus != null && operateTable.tableStatus.pendingOrderUid > 0) {
                val tableOrderPayment = PendingOrderPaymentDao.getInstance().queryPayments("pendingOrderUid=?", arrayOf(operateTable.tableStatus.pendingOrderUid.toString()))
                if (tableOrderPayment.isNullOrEmpty() == false) {
                    if (customerFetched) {
                        loadingDialog.dismissAllowingStateLoss()
                    } else {
                        dismissLoading()
                    }
                    showTablePaidWarning()
                    return
                }
            }

            // applyCustomerDiscount runs before createDiscountedBasket so the basket is priced
            // with the member discount in the session. resetDiscount then puts the session back to
            // the default discount.
            val discountedBasket = CheckoutFactory
                .create(1)
                .let {
                    applyCustomerDiscount(sdkCustomer)
                    // 生成结账数据
                    it.createDiscountedBasket(productSelection, sdkCustomer, false)
                }
            resetDiscount()

            // The refresh supplies the product list and the total discount amount that
            // buildSellingData copies into the SaleState.
            val refreshResult = CheckoutCalculator.refresh(discountedBasket, productSelection)
            sellingData = buildSellingData(discountedBasket, refreshResult)
            val tables = ArrayList<SdkRestaurantTable>()
            tables.add(operateTable)
            // Exactly one table is attached. type holds the people count, which
            // settleByTableStatus later reads as the customer count.
            sellingData!!.restaurantTables = tables
            sellingData!!.type = selectServiceOrder.peopleNum

            if (fromChineseFood) {
                // The activity tag goes in as the action tag. The outcome arrives later in
                // onPendingOrderNotifyEvent, which acts only on callbacks carrying this tag. The
                // order uid is derived from the order number.
                HangOrderManager.openTableAndAddOrder(tag, sellingData, NumberUtils.toOrderUid(selectServiceOrder.orderNo), PendingOrderSourceType.SelfServiceOrder,
                    0, selectServiceOrder.orderNo, false)
            } else {
                // The local path settles and finishes the activity synchronously, before the
                // loading view below is closed.
                settleByTableStatus(sellingData!!)
            }

            // The loading view is closed after either path, by the same customerFetched rule as
            // the early exits.
            if (customerFetched) {
                loadingDialog.dismissAllowingStateLoss()
            } else {
                dismissLoading()
            }
        }
    }

    // 合并同一套餐内相同商品的项目，数量累加
    private fun mergeOrderItems(orderItems: ArrayList<SyncSelfServiceOrderItem>): ArrayList<SyncSelfServiceOrderItem> {
        // Items with packageNo above zero are keyed by productUid followed by packageNo. For
        // example, productUid 1001 with packageNo 2 gives "10012", and two such items with
        // quantities 1 and 2 become one item with quantity 3.
        val itemMap: MutableMap<String, SyncSelfServiceOrderItem> = HashMap()
        val mergedItems = ArrayList<SyncSelfServiceOrderItem>()

        orderItems.forEach { item ->
            if (item.packageNo > 0) {
                val key = "${item.productUid}${item.packageNo}"
                Logger.d("chl", "key ==" + key)
                if (itemMap.containsKey(key)) {
                    itemMap[key]!!.productQuantity = itemMap[key]!!.productQuantity.add(item.productQuantity)
                } else {
                    // The first item of each key is copied through a Gson round trip. Adding
                    // quantities to the copy therefore leaves the cached item in
                    // selfServiceOrderItemMap unchanged, and a repeated edit or hang does not
                    // double its quantity.
                    itemMap[key] = JsonHelper.getGson().fromJson(JsonHelper.getGson().toJson(item), SyncSelfServiceOrderItem::class.java)
                }
            } else {
                // Items outside a package are kept one by one in their original order, and the
                // merged package items are appended after them in HashMap iteration order.
                mergedItems.add(item)
            }
        }

        itemMap.values.forEach { item ->
            mergedItems.add(item)
        }
        return mergedItems
    }

    /**
     * 查询会员
     */
    private fun fetchCustomer(customerNum: String) {
        // The "customerGet" suffix lets onHttpResponse recognise this reply, and addTag registers
        // the tag so the response passes the tags check there.
        val tag = tag + "customerGet"
        loadingDialog = LoadingDialog.getInstance(tag, getString(R.string.search_customer_info))
        loadingDialog.show(this)
        CustomerHelper.getCustomerByNumber(customerNum, tag)
        addTag(tag)
    }

    @Subscribe
    fun onRefreshEvent(event: RefreshEvent) {
        // Only type 19 is handled. It closes the open loading view and, in edit mode only, returns
        // the selected order and customer to the caller.
        when (event.type) {
            19 -> {
                runOnUiThread {
                    if (customerFetched) {
                        loadingDialog.dismissAllowingStateLoss()
                    } else {
                        dismissLoading()
                    }
                    if (isEdit) {
                        returnWithCustomer(sdkCustomer)
                    }
                }
            }
        }
    }

    /**
     * Wraps the discounted basket in a DiscountSession and copies the refreshed products, discount
     * total, customer, remark and source order into a new SaleState.
     */
    private fun buildSellingData(discountResult: DiscountedBasket, refreshResult: RefreshResult): SaleState {
        val sellingData = SaleState()
        sellingData.apply {
            this.discountResult = DiscountSession(discountResult)
            this.productList = refreshResult.resultPlus
            this.totalDiscount = refreshResult.amount
            this.customer = sdkCustomer
            this.remarkText = selectServiceOrder.comment
            this.selfServiceOrder = selectServiceOrder
        }

        sellingData.productList.forEach { product ->
            sellingData.couponAmount = sellingData.couponAmount.add(product.qty)
        }
        return sellingData
    }

    /**
     * Acts on the table's showState. Status 0 applies the table configuration, marks the order
     * with status 2 and finishes. Status 3 shows a message and stays open. Status 2 applies the
     * configuration and finishes.
     */
    private fun settleByTableStatus(sellingData: SaleState) {
        val operateTable = sellingData.restaurantTables[0]
        val tableStatus = operateTable.showState
        val customerCnt = sellingData.type
        // The table configuration takes the people count carried in type and the table's seating
        // fee, with printing on.
        val tableInputConfigVo = TableInputConfigVo.Builder()
            .peopleCnt(customerCnt)
            .seatFee(operateTable.seatingFee)
            .print(true)
            .build()

        if (tableStatus == 0) {
            CheckoutCalculator.applyTableConfig(sellingData, sellingData.restaurantTables, tableInputConfigVo)
            HangOrderApi.setTableStatus(selectServiceOrder.orderNo, 2)

            // 处理完毕
            finishAfterHangAndSave()
            return
        } else if (tableStatus == 3) {
            showShortMessage(R.string.combined_can_not_split)
            return
        } else if (tableStatus == 1) {
            val hangReceipts = HangOrderApi.getHangReceipts(operateTable)
            // With status 1 and no hang receipts, or any status other than 0 to 3, the method
            // returns without settling or finishing.
            if (ListUtils.isNotEmpty(hangReceipts)) {
                val unpaidHangReceipt = hangReceipts.findLast { hangReceipt ->
                    hangReceipt.payFlag == 0
                }
                // using the hangReceipt which status is notPaid
                if (unpaidHangReceipt != null) {
                    CheckoutCalculator.applyHangReceipt(unpaidHangReceipt, sellingData, true)
                } else {
                    CheckoutCalculator.applyTableConfig(sellingData, sellingData.restaurantTables, tableInputConfigVo)
                }

                // 删掉自助点餐订单
                OrderHelper.deleteSelfServiceOrder(selectServiceOrder)
                HangOrderApi.setTableStatus(selectServiceOrder.orderNo, 2)

                // 处理完毕
                finishAfterHangAndSave()
                return
            }
        } else if (tableStatus == 2) {
            CheckoutCalculator.applyTableConfig(sellingData, sellingData.restaurantTables, tableInputConfigVo)

            // 处理完毕
            finishAfterHangAndSave()
            return
        }
    }

    /**
     * Used after an asynchronous hang succeeds. Unlike finishAfterHangAndSave it does not delete
     * the self-service order, then it posts the refresh, shows the table name and returns result
     * code 1.
     */
    private fun finishAfterHang() {
        postOrderRefresh()
        showShortMessage("${selectServiceOrder.restaurantAreaName} ${selectServiceOrder.restaurantTableName} ${getString(R.string.hang_myself_success)}")
        setResult(1)
        finish()
    }

    /**
     * The self-service order is deleted before the refresh event is posted, so receivers of that
     * event no longer see it.
     */
    private fun finishAfterHangAndSave() {
        // 删掉自助点餐订单
        OrderHelper.deleteSelfServiceOrder(selectServiceOrder)

        postOrderRefresh()
        showShortMessage("${selectServiceOrder.restaurantAreaName} ${selectServiceOrder.restaurantTableName} ${getString(R.string.hang_myself_success)}")
        setResult(1)
        finish()
    }

    private fun postOrderRefresh() {
        val orderRefreshEvent = RefreshEvent()
        // Type 33 is the refresh type this activity posts after a successful hang.
        orderRefreshEvent.type = 33
        BusProvider.getInstance().post(orderRefreshEvent)
    }

    /**
     * Writes the table, source order and remark into the session sale data and returns RESULT_OK,
     * adding the customer as a Serializable extra when one was found. If no table matches, it
     * returns and the activity stays open.
     */
    private fun returnWithCustomer(customer: SdkCustomer?) {
        val operateTables = OrderHelper.findAreasByName(selectServiceOrder.restaurantAreaName)
        val operateTable = OrderHelper.findTableByName(selectServiceOrder.restaurantTableName, operateTables)
        if (operateTable == null) {
            return
        }

        val tables = ArrayList<SdkRestaurantTable>()
        tables.add(operateTable)
        RamState.sessionData.saleData.restaurantTables = tables
        RamState.sessionData.saleData.selfServiceOrder = selectServiceOrder
        RamState.sessionData.saleData.remarkText = selectServiceOrder.comment
        val intent = Intent()
        if (customer != null) {
            intent.putExtra("args_customer", customer as Serializable)
        }
        //跳转
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun showTablePaidWarning() {
        val confirmDialog = ConfirmDialog2.newInstance("该桌号单据已支付，不允许追加，请先进行清台")
        confirmDialog.setDialogCancelable(true)
        confirmDialog.show(activityRef)
    }

    /**
     * Only responses whose tag was registered through addTag are handled, so replies to other
     * screens' requests are ignored.
     */
    @Subscribe
    fun onHttpResponse(data: ApiRespondData<*>) {
        val tag = data.tag
        if (tags.contains(tag)) {
            if (data.isSuccess) {
                if (tag.contains("customerGet")) {
                    val json = data.raw
                    // An empty body leaves sdkCustomer null, but the flow still continues into the
                    // cart, with customerFetched set to true first so that loadingDialog is the
                    // view closed.
                    if (json.isNullOrEmpty().not()) {
                        val customerGet: SdkCustomerGet = JsonHelper.getGson().fromJson(json, SdkCustomerGet::class.java)
                        sdkCustomer = customerGet.sdkCustomer
                    }
                    customerFetched = true
                    // 查会员成功，加载到购物车
                    addOrderItemsToCart()
                }
            } else {
                if (tag.contains("customerGet")) {
                    val volleyError = data.volleyError
                    // A failure without a network error is passed on as a LoadingEvent with status
                    // 2, type 0, the request tag and the combined error message. A network or
                    // server error closes the dialog and shows the shared error dialog only while
                    // the activity is active.
                    if (volleyError == null) {
                        // 操作方面出错
                        val loadingEvent = LoadingEvent()
                        loadingEvent.tag = tag
                        loadingEvent.status = 2
                        loadingEvent.type = 0
                        loadingEvent.msg = data.allErrorMessage
                        BusProvider.getInstance().post(loadingEvent)
                    } else {
                        // 网络或者服务器方面的error
                        loadingDialog.dismissAllowingStateLoss()
                        if (isActive) {
                            DialogHelper.getInstance().show(this)
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the session discount rate. A customer category with a non-zero uid supplies the rate,
     * otherwise the customer's own discount is used, and with no customer the default discount
     * applies. Product discounts are switched on in every case.
     */
    private fun applyCustomerDiscount(loginMember: SdkCustomer?) {
        RamState.sessionData.saleData.applyProductDiscount = true
        if (loginMember != null) {
            RamState.sessionData.saleData.customer = loginMember
            val category = loginMember.sdkCustomerCategory
            if (category != null && category.uid != 0L) {
                RamState.sessionData.saleData.minimumAmount = category.discount
            } else {
                RamState.sessionData.saleData.minimumAmount = loginMember.discount
            }
        } else {
            RamState.sessionData.saleData.minimumAmount = NumberUtils.DEFAULT_DISCOUNT
        }
    }

    /**
     * Puts the session back to default discounting after a hang has used the member rate.
     */
    private fun resetDiscount() {
        RamState.sessionData.saleData.applyProductDiscount = true
        RamState.sessionData.saleData.minimumAmount = NumberUtils.DEFAULT_DISCOUNT
    }

    /**
     * Runs on the UI thread. With return code 0, a NOTIFY_ACTION carrying this activity's tag and
     * one of the five listed action types finishes the activity as a successful hang. Any other
     * success notification is ignored.
     */
    @Subscribe
    fun onPendingOrderNotifyEvent(event: PendingOrderNotifyEvent) {
        runOnUiThread {
            if (event.returnCode == 0) {
                val notifyType = event.notifyType
                if (notifyType != null) {
                    when (notifyType) {
                        NotifyType.NOTIFY_ACTION -> {
                            val callBackParam = event.callbackParam as CallBackParam
                            if (callBackParam.actionTag == tag) {
                                val actionType = callBackParam.actionType
                                if (actionType == ActionType.KaiTaiAndAddPendingOrder.type ||
                                    actionType == ActionType.AddPendingOrder.type ||
                                    actionType == ActionType.ModifyPendingOrder.type ||
                                    actionType == ActionType.SelfServiceOrderPendingOnEmptyTableAction.type ||
                                    actionType == ActionType.SelfServiceOrderAppendingAction.type) {
                                    finishAfterHang()
                                }
                            }
                        }
                        else -> {}
                    }
                }
            } else {
                // 非0情况，只有此tag相关的action才显示提示信息
                if (event.notifyType == NotifyType.NOTIFY_ACTION && event.callbackParam != null) {
                    val callBackParam = event.callbackParam as CallBackParam
                    if (callBackParam.actionTag == tag) {
                        var message = event.message
                        // Without a server message, the two add-order action types fall back to a
                        // fixed failure text, and any other type keeps a null message.
                        if (message == null) {
                            val actionType = callBackParam.actionType
                            if (actionType == ActionType.KaiTaiAndAddPendingOrder.type ||
                                actionType == ActionType.AddPendingOrder.type) {
                                message = "挂单失败"
                            }
                        }

                        // 返回码为-1000时删除当前自助订单
                        if (event.returnCode == -1000) {
                            OrderHelper.deleteSelfServiceOrder(selectServiceOrder)
                            selfServiceOrders.remove(selectServiceOrder)

                            if (selfServiceOrders.size <= 0) {
                                showShortMessage(message)
                                setResult(RESULT_CANCELED)
                                finish()
                                return@runOnUiThread
                            }

                            // 删单后，更新到其他订单
                            selectServiceOrder = selfServiceOrders[0]
                            refreshOrderView(selectServiceOrder, 0)
                        }

                        // 弹窗提示用户
                        val confirmDialog = ConfirmDialog2.newInstance(message)
                        confirmDialog.setDialogCancelable(true)
                        confirmDialog.show(activityRef)
                    }
                }
            }
        }
    }

    companion object {

    }

    /**
     * Builds the item rows of the order shown. All rows use one view type and the
     * adapter_hang_product layout.
     */
    inner class OrderItemAdapter(dataList: List<SyncSelfServiceOrderItem>, recyclerView: RecyclerView) :
        BaseRecyclerViewAdapter<SyncSelfServiceOrderItem>(dataList, recyclerView) {

        override fun getViewType(position: Int): Int {
            return 1
        }

        override fun createHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val adapter_view = LayoutInflater.from(this@SelfOrderGetActivity).inflate(R.layout.adapter_hang_product, parent, false)
            return ProductHolder(adapter_view)
        }

        override fun bindHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            if (holder is ProductHolder) {
                val item = mDataList.get(position)
                holder.bindItem(item)
            }
        }

        inner class ProductHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val nameTv: TextView
            private val qtyTv: TextView
            private val remarkTv: TextView

            init {
                nameTv = itemView.findViewById(R.id.name_tv)
                qtyTv = itemView.findViewById(R.id.qty_tv)
                remarkTv = itemView.findViewById(R.id.remark_tv)
            }

            fun bindItem(selfServiceOrderItem: SyncSelfServiceOrderItem) {
                // Items whose productUid equals this constant skip the product lookup and show
                // only name and quantity, with no remark line.
                if (selfServiceOrderItem.productUid == 999912388869479999L) {
                    nameTv.text = selfServiceOrderItem.productName
                    qtyTv.text = "x" + NumberUtils.format(selfServiceOrderItem.productQuantity)
                    remarkTv.visibility = View.GONE
                } else {
                    // Other items are shown only when an enabled product with that uid exists.
                    // Otherwise the row is left blank.
                    val sdkProduct = ProductDao.getInstance().getEnabledProductByUid(selfServiceOrderItem.productUid)
                    if (sdkProduct != null) {
                        nameTv.text = selfServiceOrderItem.productName // 菜品名称
                        qtyTv.text = "x" + NumberUtils.format(selfServiceOrderItem.productQuantity) // 菜品数量

                        val itemAttributes = selfServiceOrderItemAttributeMap[selfServiceOrderItem.id]
                        // The remark line appears when the item has attributes or a comment. Each
                        // attribute adds its name, a signed price when the value is non-zero, and
                        // a trailing comma.
                        if (itemAttributes != null || selfServiceOrderItem.comment != null) {
                            remarkTv.visibility = View.VISIBLE
                            val sb = java.lang.StringBuilder()
                            itemAttributes?.forEach { attribute ->
                                sb.append(attribute.attributeName)

                                val attributeValue = attribute.attributeValue
                                if (attributeValue.isNullOrEmpty() == false) {
                                    val attrValue = NumberUtils.parseMoney(attributeValue)
                                    // A positive value gets an explicit "+". A negative value is
                                    // formatted as is because it already carries its sign. Zero
                                    // adds nothing after the name.
                                    if (attrValue.signum() == 1) {
                                        sb.append("(+" + NumberUtils.formatPrice(attrValue) + ")")
                                    } else if (attrValue.signum() == -1) {
                                        sb.append("(" + NumberUtils.formatPrice(attrValue) + ")")
                                    }
                                }
                                sb.append(",")
                            }
                            if (selfServiceOrderItem.comment != null) {
                                sb.append(selfServiceOrderItem.comment).append(",")
                            }
                            // The last character, always a trailing comma at this point, is cut
                            // off. For example, "Large(+2),no ice," becomes "Large(+2),no ice".
                            remarkTv.text = sb.substring(0, sb.toString().length - 1) // 菜品属性
                        } else {
                            remarkTv.visibility = View.GONE
                        }
                    } else {
                        nameTv.text = ""
                        qtyTv.text = ""
                        remarkTv.visibility = View.GONE
                    }
                }
            }
        }
    }
}
