/*
 * Shows the delivery timeline for one web order and runs its delivery actions: cancelling,
 * re-delivering with a newly chosen carrier, or handing the order back to the caller. onCreate
 * reads the order from the intent and requests the logistics detail. DetailResponseCallback fills
 * the list and sets currentState, which decides what the single bottom button does. Each choice
 * made on the item-select screen comes back through onActivityResult, told apart by the title
 * string it echoes, and leads to a cancel request, PackageDialog, loadDeliverGoodsTypes or
 * submitDeliver. A successful cancel or submit updates productOrder in OrderCache and reloads the
 * detail, so the button follows the server's latest status.
 */
package cn.valririo.www.android_phone_pos.activity.weborder

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.util.ActivityNavigator
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import app.customer.WebOrderHelper
import app.data.dao.OrderCache
import app.http.queue.ResponseListener
import app.log.Logger
import app.util.DeviceUtil
import app.util.ListUtils
import app.util.NumberUtils
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog2
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.app.RamState
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.vo.DeliverBean
import cn.valririo.www.vo.DeliverGoodsType
import cn.valririo.www.vo.DeliverOrderCancelReason
import cn.valririo.www.vo.LogisticsOrderDistributionInfo
import cn.valririo.www.vo.ProductOrderAndItems
import cn.valririo.www.vo.SingleItemSelectBean
import cn.valririo.www.vo.TakeoutDeliverOrder
import cn.valririo.www.vo.TakeoutDeliverOrderDetail
import me.grantland.widget.AutofitTextView
import java.math.BigDecimal
import java.util.ArrayList

/**
 * Holds one order for its whole life. Back and the title button both return that order, changed or
 * not, through returnResult.
 */
class DeliverDetailActivity : BaseActivity() {

    companion object {
        var deliverRequestCode = 0xd8
        /**
         * Extra key under which onCreate reads the ProductOrderAndItems and returnResult writes it
         * back.
         */
        var deliverEntityKey = "KEY_DELIVER_ENTITY"

    }

    /**
     * Button states. currentState starts at initialState (0), where a tap falls into an empty
     * branch, and only DetailResponseCallback.success changes it.
     */
    private var initialState = 0
    private val stateReadyDeliver = 1
    private val stateRedeliver = 2
    private val stateDelivering = 3
    private val stateCancelable = 4

    private var currentState = initialState

    /**
     * Set once in onCreate. showPackageDialog, submitDeliver and the cancel callback then change
     * its fields in place before it is returned.
     */
    private lateinit var productOrder: ProductOrderAndItems
    /**
     * Starts as the order's own logistics uid. submitDeliver replaces it with a fresh id, so later
     * detail queries and cancels target the new logistics order.
     */
    private var logisticsOrderUid: Long = 0
    /**
     * Filled by loadDeliverGoodsTypes. onActivityResult indexes it by the picked row, so it must
     * be set before a goods-type result arrives.
     */
    private var cargoTypes: MutableList<DeliverGoodsType.CargoTypesBean>? = null
    /**
     * Set only in the stateDelivering branch, when an entry with status 10 is found. While it is
     * null or empty, the phone icon does nothing.
     */
    private var deliverPhone: String? = null
    /**
     * Kept after loading so onActivityResult can turn the picked row back into a reason id and
     * text.
     */
    private var cancelReasons: Array<DeliverOrderCancelReason> = arrayOf()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deliver_detail)

        // Paired with unregisterBus in onDestroy.
        registerBus()

        findViewById<AutofitTextView>(R.id.title_tv).text = getString(R.string.title_deliver_detail)

        // The intent must carry a Serializable ProductOrderAndItems with a non-null
        // logisticsOrderUid. Otherwise the cast or the !! throws while the screen starts.
        productOrder = intent.getSerializableExtra(deliverEntityKey) as ProductOrderAndItems
        logisticsOrderUid = productOrder.logisticsOrderUid!!

        val deliverName = WebOrderHelper.getDeliverName(productOrder.logisticsPlatform)
        val logoRes = AndroidUtil.getLogoRes(WebOrderHelper.getDeliverTypeCode(productOrder.logisticsPlatform))

        findViewById<TextView>(R.id.deliverTypeTv).text = deliverName
        findViewById<ImageView>(R.id.logoIv).setImageResource(logoRes)
        findViewById<TextView>(R.id.deliverOrderNo).text = productOrder.orderNo

        findViewById<ImageView>(R.id.deliverIv).setOnClickListener {
            //call to the deliver
            if (TextUtils.isEmpty(deliverPhone)) {
                return@setOnClickListener
            }

            // Opens the dialer with the number of the courier found in the detail.
            callPhone(deliverPhone!!)
        }

        // Cancel button on click.
        findViewById<Button>(R.id.btnCancel).setOnClickListener {
            // A second rapid tap is dropped, so one tap opens at most one picker or request.
            if (DeviceUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }

            // What the tap does depends only on the state set by the last detail response.
            when (currentState) {
                initialState -> {

                }
                // 重新配送
                stateRedeliver -> {
                    // Lists every carrier in RamState.deliverBeans, each with its logo and type
                    // text, for the re-deliver picker.
                    val items = arrayListOf<SingleItemSelectBean>()

                    // The items are built in RamState.deliverBeans order, and the returned
                    // position depends on that order.
                    for (i in RamState.deliverBeans.indices) {
                        val deliverBean = RamState.deliverBeans[i] as DeliverBean
                        val itemTop = deliverBean.type
                        val imageRes = AndroidUtil.getLogoRes(deliverBean.typeId)
                        items.add(SingleItemSelectBean(imageRes, itemTop))
                    }

                    // The title string passed here is what onActivityResult compares to route the
                    // returned position.
                    ActivityNavigator.openSingleItemButtonSelect(activeInstance, getString(R.string.title_deliver_type), items, -1, getString(R.string.deliver))
                }
                // 取消配送
                stateReadyDeliver -> {
                    // Fetches the reasons first; the reason picker opens only after they arrive.
                    loadCancelReasons()
                }
                // 正在配送无法取消配送
                stateDelivering -> {
                    showToastRes(R.string.order_delivering_cancel_fail)
                }
                // 无法取消
                stateCancelable -> {
                    showToastRes(R.string.deliver_back)
                }
            }
        }

        // Loads the timeline and button state as soon as the screen is built.
        WebOrderHelper.queryLogisticsOrderDetail(logisticsOrderUid, 102, DetailResponseCallback())

    }

    /**
     * 从API获取物流详情
     */
    inner class DetailResponseCallback : ResponseListener {

        override fun error(response: ApiRespondData<*>) {
            // Only the first server message is shown. An empty list is logged but shows nothing.
            val errorMessages = response.messages ?: throw NullPointerException()
            Logger.error("chl", " error message : $errorMessages")
            if (errorMessages.isNotEmpty()) {
                ManagerApp.getInstance().showMessage(errorMessages[0])
            }
        }

        override fun success(response: ApiRespondData<*>) {
            if (!response.isSuccess) {
                val messages = response.messages ?: throw NullPointerException()
                Logger.error("chl", " error message : $messages")
                if (messages.isNotEmpty()) {
                    ManagerApp.getInstance().showMessage(messages[0])
                }

                return
            }

            // The result is cast without a check, so a successful response must carry a
            // TakeoutDeliverOrderDetail.
            val deliverDetail = response.result as TakeoutDeliverOrderDetail
            val datas = deliverDetail.distributionInfos

            // A null or empty list leaves the list, the button and currentState as they were.
            if (datas?.isNotEmpty() == true) {
                // Reverses the array in place, so the entry the server sent last sits at index 0.
                // The adapter highlights index 0, and datas[0] picks the button state.
                datas.reverse()

                findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(activeInstance)
                val adapter = DeliverAdapter(datas)
                findViewById<RecyclerView>(R.id.recyclerview).adapter = adapter
                adapter.notifyDataSetChanged()

                val data = datas[0]

                // For example, a first entry with status 5 sets stateReadyDeliver with the blue
                // button, so a tap loads cancel reasons. A status not listed here, such as 3,
                // greys the button and sets stateCancelable, so a tap only shows a toast.
                when (data.currentStatus) {
                    -1 -> {
                        currentState = stateRedeliver
                        findViewById<Button>(R.id.btnCancel).text = AndroidUtil.getString(R.string.re_deliver)
                        findViewById<Button>(R.id.btnCancel).setBackgroundResource(R.drawable.blue_round_rectangle_btn_large)
                        findViewById<View>(R.id.dividerLine).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.deliverLl).visibility = View.GONE
                    }
                    1, 2, 5, 101 -> {
                        currentState = stateReadyDeliver
                        findViewById<Button>(R.id.btnCancel).text = AndroidUtil.getString(R.string.cancel_deliver)
                        findViewById<Button>(R.id.btnCancel).setBackgroundResource(R.drawable.blue_round_rectangle_btn_large)
                        findViewById<View>(R.id.dividerLine).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.deliverLl).visibility = View.GONE

                        // Status 101 also shows that entry's own text as a toast.
                        if (data.currentStatus == 101) {
                            showToastText(data.content)
                        }
                    }
                    10, 100 -> {
                        currentState = stateDelivering
                        findViewById<Button>(R.id.btnCancel).text = AndroidUtil.getString(R.string.cancel_deliver)
                        findViewById<Button>(R.id.btnCancel).setBackgroundResource(R.drawable.round_rectangle_disable)
                        findViewById<View>(R.id.dividerLine).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.deliverLl).visibility = View.VISIBLE

                        var deliverInfo = ""

                        // Scans from index 0 for the first entry with status 10. If none exists,
                        // the text stays empty and deliverPhone keeps any earlier value.
                        for (da in datas) {
                            val status = da.currentStatus
                            if (status == 10) {
                                deliverInfo = AndroidUtil.getString(R.string.delivering_info, da.deliverName, da.deliverTel)
                                deliverPhone = da.deliverTel
                                break
                            }
                        }

                        findViewById<TextView>(R.id.deliverTv).text = deliverInfo
                    }
                    else -> {
                        currentState = stateCancelable
                        findViewById<Button>(R.id.btnCancel).text = AndroidUtil.getString(R.string.cancel_deliver)
                        findViewById<Button>(R.id.btnCancel).setBackgroundResource(R.drawable.round_rectangle_disable)
                        findViewById<View>(R.id.dividerLine).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.deliverLl).visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * ACTION_DIAL only fills in the number in the dialer, so no call permission is used. Any
     * exception, such as having no dialer app, is only printed.
     */
    fun callPhone(phoneNum: String) {
        try {
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:$phoneNum")
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun loadDeliverGoodsTypes() {
        // Goods types are always queried for "ShunFeng" with code 104. A failed request shows
        // its error text, the network error's included.
        WebOrderHelper.queryDeliverGoodsTypes("ShunFeng", 104, object : ResponseListener {

            override fun success(response: ApiRespondData<*>) {
                if (!response.isSuccess) {
                    val messages = response.messages ?: throw NullPointerException()
                    Logger.error("chl", " error message : $messages")
                    if (messages.isNotEmpty()) {
                        ManagerApp.getInstance().showMessage(messages[0])
                    }

                    return
                }

                val deliverGoodsType = response.result as DeliverGoodsType
                // An empty or missing list of types shows a toast instead of opening the picker.
                if (!ListUtils.isEmpty(deliverGoodsType.cargoTypes)) {
                    cargoTypes = deliverGoodsType.cargoTypes
                    if (cargoTypes == null) {
                        Logger.error("lucky", "xxx----->配送类型为空！！！！")
                        return
                    }

                    val items = arrayListOf<SingleItemSelectBean>()

                    // Rows follow cargoTypes order, which onActivityResult relies on to map the
                    // picked row back to a type.
                    for (goodsType in cargoTypes!!) {
                        items.add(SingleItemSelectBean(0, goodsType.typeName))
                    }

                    // This title routes the result to the goods-type branch of onActivityResult.
                    ActivityNavigator.openSingleItemButtonSelect(activeInstance, getString(R.string.title_deliver_goods_type), items, -1, getString(R.string.deliver))
                } else {
                    showToastRes(R.string.can_not_get_message)
                }
            }

            override fun error(response: ApiRespondData<*>) {
                // Unlike the other error handlers, this one shows the combined error text rather
                // than the first message.
                val errorMessage = response.allErrorMessage
                Logger.error("chl", " error message : $errorMessage")
                if (errorMessage != null) {
                    ManagerApp.getInstance().showMessage(errorMessage)
                }
            }
        })
    }

    /**
     * Asks for package count, weight and platform packing, prefilled with the order's total
     * quantity, for the carrier named by deliverType.
     */
    private fun showPackageDialog(deliverType: Int) {
        PackageDialog.show(this, productOrder.totalQuantity, WebOrderHelper.getDeliverNameByType(deliverType)) { quantity: BigDecimal, weight: BigDecimal, isPingtai: Boolean ->
            if (quantity > NumberUtils.MINUS_ONE) {
                Logger.printConcatenated("打包信息：数量=", quantity, "，重量=", weight, "，平台打包=", isPingtai)
                productOrder.cargoNum = quantity
                productOrder.cargoWeight = weight
                // Stored as 1 when platform packing is chosen, otherwise 0.
                productOrder.isNeedPackage = if (isPingtai) 1 else 0

                submitDeliver()
            }

        }
    }

    /**
     * Creates a new logistics order for productOrder. The loading indicator is dismissed in both
     * callbacks.
     */
    private fun submitDeliver() {
        showLoadingRes(R.string.deliver_loading)
        // The new id is stored before the request is sent, so it stays in logisticsOrderUid even
        // when the submit fails.
        logisticsOrderUid = NumberUtils.generateTimestampId()

        WebOrderHelper.addLogisticsOrder(productOrder, logisticsOrderUid, 101, object : ResponseListener {

            override fun error(response: ApiRespondData<*>) {
                dismissLoading()
                val errorMessages = response.messages ?: throw NullPointerException()
                Logger.error("chl", " error message : $errorMessages")
                if (errorMessages.isNotEmpty()) {
                    ManagerApp.getInstance().showMessage(errorMessages[0])
                }
            }

            override fun success(response: ApiRespondData<*>) {
                dismissLoading()
                // A rejected submit shows the first message in a single-button warning dialog
                // rather than a plain message.
                if (!response.isSuccess) {
                    val messages = response.messages ?: throw NullPointerException()
                    Logger.error("chl", " error message : $messages")
                    if (messages.isNotEmpty()) {
                        val warningDialog = WarningDialog2.newInstance(AndroidUtil.getString(R.string.title_deliver_fail), messages[0])
                        warningDialog.setSingleButtonMode(true)
                        warningDialog.showFromActivity(activeInstance)
                    }

                    return
                }
                // Only logisticsPlatform is read from the result.
                val deliverOrder = response.result as TakeoutDeliverOrder

                // The order is saved with the new uid before the reload, so the detail query reads
                // the logistics order just created.
                productOrder.state = 101
                productOrder.logisticsOrderUid = logisticsOrderUid
                productOrder.logisticsOrderType = 0
                productOrder.logisticsPlatform = deliverOrder.logisticsPlatform
                OrderCache.getInstance().update(productOrder)
                WebOrderHelper.saveOrderAsTicket(productOrder)

                WebOrderHelper.queryLogisticsOrderDetail(logisticsOrderUid, 102, DetailResponseCallback())
            }
        })
    }

    /**
     * Loads the cancel reasons for the order's platform, then opens the reason picker.
     */
    private fun loadCancelReasons() {
        showLoadingText(AndroidUtil.getString(R.string.loading))
        WebOrderHelper.queryCancelReasons(103, productOrder.logisticsPlatform, object : ResponseListener {
            override fun error(response: ApiRespondData<*>) {
                dismissLoading()
                val errorMessages = response.messages ?: throw NullPointerException()
                Logger.error("chl", " error message : $errorMessages")
                if (errorMessages.isNotEmpty()) {
                    ManagerApp.getInstance().showMessage(errorMessages[0])
                }
            }

            override fun success(response: ApiRespondData<*>) {
                dismissLoading()
                if (!response.isSuccess) {
                    val messages = response.messages ?: throw NullPointerException()
                    Logger.error("chl", " error message : $messages")
                    if (messages.isNotEmpty()) {
                        ManagerApp.getInstance().showMessage(messages[0])
                    }

                    return
                }
                // The result is cast unchecked to an array of reasons. Picker rows keep the
                // array's order, so a row number indexes this array.
                cancelReasons = response.result as Array<DeliverOrderCancelReason>

                if (cancelReasons.isNotEmpty()) {
                    val items: ArrayList<SingleItemSelectBean> = ArrayList()
                    for (cancelReason in cancelReasons) {
                        items.add(SingleItemSelectBean(0, cancelReason.reason))
                    }

                    // Posting to a view runs the navigation on the main thread after this callback
                    // returns.
                    findViewById<LinearLayout>(R.id.deliverLl).post {
                        ActivityNavigator.openSingleItemButtonSelect(activeInstance, getString(R.string.title_cancel_reason), items, -1, getString(R.string.deliver_cancel))
                    }
                } else {
                    showToastRes(R.string.can_not_get_message)
                }
            }
        })
    }

    /**
     * 处理单项选择页面返回的结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results with request code 215 and RESULT_OK are handled. The "title" extra echoes
        // the picker title and selects the branch, and "defaultPosition" carries the picked row.
        if (requestCode == 215 && resultCode == RESULT_OK) {
            val tag = data!!.getStringExtra("title")

            if (tag == getString(R.string.title_cancel_reason)) {
                showLoadingText(AndroidUtil.getString(R.string.deliver_canceling))
                val position = data.getIntExtra("defaultPosition", -1)
                // The row indexes cancelReasons in the order the picker was built.
                val reasonId = cancelReasons[position].id

                // Cancels the current logisticsOrderUid, sending the reason's id and text.
                WebOrderHelper.cancelLogisticsOrder(logisticsOrderUid, reasonId, cancelReasons[position].reason, 3, object : ResponseListener {
                    override fun error(response: ApiRespondData<*>) {
                        dismissLoading()
                        val errorMessages = response.messages ?: throw NullPointerException()
                        Logger.error("chl", " error message : $errorMessages")
                        if (errorMessages.isNotEmpty()) {
                            ManagerApp.getInstance().showMessage(errorMessages[0])
                        }
                    }

                    override fun success(response: ApiRespondData<*>) {
                        dismissLoading()
                        if (!response.isSuccess) {
                            val messages = response.messages ?: throw NullPointerException()
                            Logger.error("chl", " error message : $messages")
                            if (messages.isNotEmpty()) {
                                val warningDialog = WarningDialog2.newInstance(AndroidUtil.getString(R.string.title_cancel_deliver_fail), messages[0])
                                warningDialog.setSingleButtonMode(true)
                                warningDialog.showFromActivity(activeInstance)
                            }

                            return
                        }

                        // On success the order is stored with state -1 and type 1, then the detail
                        // is reloaded so the button reflects the server's new status.
                        productOrder.state = -1
                        productOrder.logisticsOrderType = 1
                        OrderCache.getInstance().update(productOrder)

                        showToastText(AndroidUtil.getString(R.string.cancel_success))

                        WebOrderHelper.queryLogisticsOrderDetail(logisticsOrderUid, 102, DetailResponseCallback())
                    }
                })
            } else if (tag == getString(R.string.title_deliver_type)) {
                val selectPosition = data.getIntExtra("defaultPosition", -1)
                // The position indexes RamState.deliverBeans in the same order the list was built
                // in the stateRedeliver branch.
                val deliverTypeId = (RamState.deliverBeans[selectPosition] as DeliverBean).typeId

                // typeId 0 ends the screen with RESULT_OK and sends nothing. Types 2 and 5 ask for
                // package data first, 4 loads goods types first, and any other type submits at
                // once. For example, picking a bean with typeId 5 opens PackageDialog, whose
                // confirm calls submitDeliver.
                when (deliverTypeId) {
                    0 -> {
                        setResult(RESULT_OK)
                        finish()
                    }
                    2, 5, -> {
                        showPackageDialog(deliverTypeId)
                    }
                    4 -> {
                        loadDeliverGoodsTypes()
                    }
                    else -> {
                        // Posting defers the submit until onActivityResult has returned.
                        findViewById<Button>(R.id.btnCancel).post { submitDeliver() }
                    }
                }
            } else if (tag == getString(R.string.title_deliver_goods_type)) {
                val selectPosition = data.getIntExtra("defaultPosition", -1)
                // The row indexes cargoTypes in the order the goods-type picker was built.
                val type = cargoTypes!![selectPosition].type

                // The chosen cargo type is stored on the order before the submit that sends it.
                productOrder.setCargoType(type)
                findViewById<Button>(R.id.btnCancel).post { submitDeliver() }
            }
        }
    }

    override fun onTitleLeftClick(v: View) {
        returnResult()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // returnResult finishes the screen, and the key event still goes on to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnResult()
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Hands the current productOrder back under deliverEntityKey, with result code 1, which equals
     * Activity.RESULT_FIRST_USER rather than RESULT_OK.
     */
    private fun returnResult() {
        val intent = Intent()
        intent.putExtra(deliverEntityKey, productOrder)

        setResult(1, intent)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterBus()
    }

    /**
     * Shows one timeline row per distribution entry, in the already reversed order.
     */
    inner class DeliverAdapter(private val datas: Array<LogisticsOrderDistributionInfo>) : RecyclerView.Adapter<ViewHolder>() {
        override fun getItemCount(): Int {
            return datas.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_deliver, parent, false)
            return ViewHolder(v)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.typeTv.text = datas[position].content
            holder.timeTv.text = datas[position].updateTime

            // Only row 0, the entry that set the button state, is coloured and bold. Rows are
            // recycled, so other rows reset both.
            if (position == 0) {
                holder.typeTv.setTextColor(AndroidUtil.getColor2(R.color.deliver_type_color))
                holder.typeTv.paint.isFakeBoldText = true
            } else {
                holder.typeTv.setTextColor(AndroidUtil.getColor2(R.color.deliver_order_no_color))
                holder.typeTv.paint.isFakeBoldText = false
            }

            // The last row hides its connector line; every other row shows it.
            if (position == datas.size - 1) {
                holder.lineView.visibility = View.INVISIBLE
            } else {
                holder.lineView.visibility = View.VISIBLE
            }

        }
    }

    /**
     * Looks up the three row views once per holder so binding does not search again.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val typeTv = itemView.findViewById<TextView>(R.id.typeTv)
        val timeTv = itemView.findViewById<TextView>(R.id.timeTv)
        val lineView = itemView.findViewById<View>(R.id.line)
    }

}
