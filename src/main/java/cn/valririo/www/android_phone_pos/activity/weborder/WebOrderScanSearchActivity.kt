/*
 * Lets a user scan a barcode, finds the matching local web order by order number or day sequence,
 * lists its items and turns on only the action buttons that fit its state. The receive, delivery
 * and checkout buttons start remote requests through OrderHelper, each under a tag made from the
 * activity tag plus a suffix. Responses come back on the event bus to onHttpRespond, which uses
 * the tag to pick a branch. That branch syncs the returned state to the buttons, OrderDao and the
 * in-memory order. The shared state is the current order and the item list. Action buttons stay
 * disabled until a scan finds an order, so the handlers that read the order run only after a
 * match.
 */
package cn.valririo.www.android_phone_pos.activity.weborder

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.view.RecyclerViewItemDecoration
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.app.RamState
import cn.valririo.www.database.CustomerManager
import cn.valririo.www.database.OrderDao
import cn.valririo.www.database.ProductDao
import cn.valririo.www.hardware.receipt.SalesReceiptPrinter
import cn.valririo.www.http.vo.ApiRespondData
import app.log.Logger
import cn.valririo.www.mo.Ticket
import cn.valririo.www.mo.TicketCustomer
import cn.valririo.www.order.OrderHelper
import app.customer.WebOrderHelper
import cn.valririo.www.order.TicketCallback
import cn.valririo.www.service.hardware.HardwareService
import app.util.DeviceUtil
import cn.valririo.www.view.BaseRecyclerViewAdapter
import cn.valririo.www.vo.Item
import cn.valririo.www.vo.OrderStateResult
import cn.valririo.www.vo.ProductOrderAndItems
import cn.valririo.www.vo.SdkCustomerSearch
import cn.valririo.www.vo.SdkTicketItem
import com.squareup.otto.Subscribe
import com.google.zxing.ResultPoint
import com.google.zxing.client.android.BeepManager
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import kotlinx.android.synthetic.main.activity_web_order_scan.*
import java.util.concurrent.TimeUnit

class WebOrderScanSearchActivity : BaseActivity(), View.OnClickListener {
    /**
     * Built in initViews around the same items list that searchOrder refills.
     */
    private lateinit var orderAdapter: OrderAdapter

    /**
     * Null until a scan matches a stored order, then replaced on each later match; every action
     * and response handler reads its orderNo, id, state, payType and deliveryType.
     */
    private var order: ProductOrderAndItems? = null
    private lateinit var beepManager: BeepManager
    /**
     * Kept only by this activity and flipped on each light-button press; it is never read back
     * from the camera.
     */
    private var torchOn = false
    /**
     * One list instance shared with orderAdapter, so searchOrder clears and refills it in place
     * rather than swapping lists.
     */
    private val items = ArrayList<Item>()

    /**
     * The bus is registered before any request can be sent, so tagged responses reach
     * onHttpRespond; initScanner runs before initViews and sets beepManager before any decode
     * result can arrive.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_order_scan)
        registerBus()

        initScanner()
        initViews()
    }

    /**
     * Camera selection waits until the window first has focus, because configureCamera has to
     * pause and resume the scanner preview.
     */
    override fun onFirstFocus(): Boolean {
        configureCamera()

        return super.onFirstFocus()
    }

    /**
     * decodeSingle hands back one result and then stops decoding; resumeScanAfter calls it again
     * to re-arm scanning.
     */
    private fun initScanner() {
        beepManager = BeepManager(this)
        barcodeV.decodeSingle(barcodeCallback)
        barcodeV.setStatusText("")
    }

    private fun initViews() {
        // On Lollipop and later the layout extends under the system bars, and both bars get the
        // screen's colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor = AndroidUtil.getColor(R.color.web_order_search)
            window.navigationBarColor = AndroidUtil.getColor(R.color.web_order_search)
        }

        cameraReverseIv.setOnClickListener(this)
        lightTv.setOnClickListener(this)
        orderReceiveTv.setOnClickListener(this)
        orderKdsTv.setOnClickListener(this)
        orderDeliveryTv.setOnClickListener(this)
        orderCheckoutTv.setOnClickListener(this)

        // Only the light and camera-switch buttons respond until a scanned order sets the real
        // button states.
        disableActionButtons()

        // The KDS row is shown only when the user's industry equals one of these two strings; for
        // any other industry the row and its arrow are hidden.
        if ("餐饮行业" == RamState.user.industry || "烘焙行业" == RamState.user.industry) {
            orderKdsLl.visibility = View.VISIBLE
            orderKdsArrow.visibility = View.VISIBLE
        } else {
            orderKdsLl.visibility = View.GONE
            orderKdsArrow.visibility = View.GONE
        }

        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        orderRv.layoutManager = layoutManager
        orderRv.addItemDecoration(RecyclerViewItemDecoration(1, AndroidUtil.getDimen(R.dimen.main_product_padding)))
        orderAdapter = OrderAdapter(items, orderRv)
        orderRv.adapter = orderAdapter
    }

    /**
     * Runs only on devices with more than one camera and forces camera id 0. The preview is paused
     * first and the settings are reapplied before resume, so the new id takes effect. With a
     * single camera nothing changes.
     */
    private fun configureCamera() {
        if (DeviceUtil.getCameraCount() > 1) {
            var cameraSettings = barcodeV.barcodeView.cameraSettings
            if (cameraSettings.requestedCameraId != 0) {
                cameraSettings.requestedCameraId = 0
            }

            if (barcodeV.barcodeView.isPreviewActive) {
                barcodeV.pause()
            }

            barcodeV.barcodeView.cameraSettings = cameraSettings
            barcodeV.resume()
        }
    }

    /**
     * Debounces results to at most one every 1000 ms. For example, a result at 5000 ms is taken,
     * one at 5800 ms is dropped, and one at 6100 ms is taken. An accepted result pauses the
     * scanner, beeps, runs the search and schedules a rescan 3000 ms later.
     */
    private val barcodeCallback: BarcodeCallback = object : BarcodeCallback {
        private var lastScanTime = 0L

        override fun barcodeResult(barcodeResult: BarcodeResult) {
            val time = System.currentTimeMillis()
            if (time - lastScanTime > 1000) {
                lastScanTime = time
                barcodeV.pause()
                beepManager.playBeepSoundAndVibrate()
                val scannedCode = barcodeResult.text
                searchOrder(scannedCode)
                Logger.debug("chl", "scannedCode === $scannedCode")
                resumeScanAfter(3000)
            }
        }

        override fun possibleResultPoints(list: List<ResultPoint>) {
            // Only complete scan results are handled.
        }
    }

    /**
     * Matches the scanned text against either orderNo or daySeq and uses the first returned row.
     * With no match nothing changes, so the previous order, list and buttons stay on screen.
     */
    private fun searchOrder(scannedCode: String) {
        var orders = OrderDao.getInstance().searchOrders("orderNo=? OR daySeq=?", arrayOf("" + scannedCode, "" + scannedCode), 1)
        if (!orders.isEmpty()) {
            order = orders[0]
            items.clear()
            // The list is filled from the matched order's items before the adapter is told to
            // redraw.
            items.addAll(order!!.orderItems)
            orderAdapter.dataList = items
            orderAdapter.notifyDataSetChanged()
            // Button states follow the stored state of the order that was just found.
            updateButtonStates(order!!.state)
            // A deliveryType of 0 or 4 shows the order_delivery label, and every other value shows
            // instore. The same two values decide whether a delivered order is saved as a ticket.
            orderDeliveryTv.setText(if (order?.deliveryType == 0 || order?.deliveryType == 4) R.string.order_delivery else R.string.instore)
        }
    }

    /**
     * The RxJava timer waits off the main thread and delivers on the main thread, where the view
     * can be touched. Scanning is re-armed only if the activity is not finishing, is active and
     * still has activityRef. decodeSingle is called again because the last result ended single
     * decoding.
     */
    private fun resumeScanAfter(milliseconds: Int) {
        io.reactivex.Observable.timer(milliseconds.toLong(), TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : io.reactivex.functions.Consumer<Long> {
                    override fun accept(aLong: Long) {
                        if (!this@WebOrderScanSearchActivity.isFinishing &&
                                this@WebOrderScanSearchActivity.isActive &&
                                this@WebOrderScanSearchActivity.activityRef != null) {
                            barcodeV.decodeSingle(barcodeCallback)
                            barcodeV.resume()
                        }
                    }
                })
    }

    /**
     * The camera preview follows the activity lifecycle, starting on resume and stopping on pause.
     */
    override fun onResume() {
        barcodeV.resume()
        super.onResume()
    }

    override fun onPause() {
        barcodeV.pause()
        super.onPause()
    }

    private fun disableActionButtons() {
        orderReceiveTv.isEnabled = false
        orderKdsTv.isEnabled = false
        orderDeliveryTv.isEnabled = false
        orderCheckoutTv.isEnabled = false
    }

    /**
     * All four buttons are first reset to a white background, gray text and disabled, and then
     * only the buttons for the given state are turned on. Any state not listed below leaves all
     * four disabled.
     */
    private fun updateButtonStates(orderStatus: Int) {
        val gray = AndroidUtil.getColor(R.color.takeout_order_item_completed)
        val white = AndroidUtil.getColor(R.color.white)

        orderReceiveTv.setBackgroundResource(R.color.white)
        orderReceiveTv.setTextColor(gray)

        orderKdsTv.setBackgroundResource(R.color.white)
        orderKdsTv.setTextColor(gray)

        orderDeliveryTv.setBackgroundResource(R.color.white)
        orderDeliveryTv.setTextColor(gray)

        orderCheckoutTv.setBackgroundResource(R.color.white)
        orderCheckoutTv.setTextColor(gray)

        disableActionButtons()

        // Only the action that fits the order state is enabled
        when (orderStatus) {
            // States 0 and 1 enable only receiving.
            0, 1 -> {
                orderReceiveTv.setBackgroundResource(R.drawable.takeout_order_state_bg)
                orderReceiveTv.setTextColor(white)
                orderReceiveTv.isEnabled = true
            }

            // States 5 and 8 enable KDS, with its first-send label, and delivery.
            5, 8 -> {
                orderKdsTv.setText(R.string.order_kds)
                orderKdsTv.setBackgroundResource(R.drawable.takeout_order_state_bg)
                orderKdsTv.setTextColor(white)
                orderKdsTv.isEnabled = true

                orderDeliveryTv.setBackgroundResource(R.drawable.takeout_order_state_bg)
                orderDeliveryTv.setTextColor(white)
                orderDeliveryTv.isEnabled = true
            }

            // State 100 keeps KDS and delivery enabled but relabels KDS as a resend.
            100 -> {
                orderKdsTv.setText(R.string.takeout_order_kds_again)
                orderKdsTv.setBackgroundResource(R.drawable.takeout_order_state_bg)
                orderKdsTv.setTextColor(white)
                orderKdsTv.isEnabled = true

                orderDeliveryTv.setBackgroundResource(R.drawable.takeout_order_state_bg)
                orderDeliveryTv.setTextColor(white)
                orderDeliveryTv.isEnabled = true
            }

            // State 2 enables only checkout.
            2 -> {
                orderCheckoutTv.setBackgroundResource(R.drawable.takeout_order_state_bg)
                orderCheckoutTv.setTextColor(white)
                orderCheckoutTv.isEnabled = true
            }
        }
    }

    /**
     * Receive, delivery and checkout show a loading indicator first. It is dismissed right away if
     * the helper reports that no request was started, or otherwise when the tagged response
     * arrives.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.orderReceiveTv -> {
                showLoadingWithLog(getString(R.string.takeout_order_receiving))
                receiveOrder(order?.orderNo!!)
            }

            R.id.orderKdsTv -> {
                // KDS asks for confirmation first. Confirming moves the order to state 100 in the
                // UI, the database and memory, unless it is already there, and then prints it, so
                // later confirmations only reprint.
                val confirmDialog = ConfirmDialog2.newInstance(R.string.takeout_order_kds_confirm, R.string.takeout_order_kds_confirm_desc)
                confirmDialog.setNegativeText(getString(R.string.takeout_order_kds_confirm_not))
                confirmDialog.setPositiveText(getString(R.string.takeout_order_kds_confirm_yes))
                confirmDialog.setListener(object : BaseDialogFragment.ActionListener {
                    override fun onQuit() {

                    }

                    override fun onCancel2() {

                    }

                    override fun onOpenSettings(settingsIntent: Intent?) {
                        if (order?.state != 100) {
                            updateButtonStates(100)
                            OrderDao.getInstance().updateState(order?.id!!, 100)
                            order?.state = 100
                        }

                        WebOrderHelper.printWebOrder(order)
                    }
                })
                confirmDialog.show(this)
            }

            R.id.orderDeliveryTv -> {
                showLoadingRes(R.string.takeout_order_deliverying)
                deliverOrder(order?.orderNo!!)
            }

            R.id.orderCheckoutTv -> {
                showLoadingRes(R.string.takeout_order_checkout_online)
                // An order with a customer number first looks up that customer; the checkout
                // request is then sent from onHttpRespond once the lookup answers.
                val customerNumber = order?.customerNumber
                if (!customerNumber.isNullOrEmpty()) {
                    submitMemberInfo(customerNumber)
                } else {
                    checkoutOrder(order?.orderNo!!)
                }
            }

            R.id.cameraReverseIv -> toggleCamera()

            // Swaps the torch between on and off and keeps torchOn in step with the last command.
            R.id.lightTv -> {
                if (torchOn) {
                    barcodeV.setTorchOff()
                } else {
                    barcodeV.setTorchOn()
                }
                torchOn = !torchOn
            }
        }
    }

    /**
     * Flips the requested camera between ids 0 and 1; any id other than 0 becomes 0. The preview
     * is paused before the settings are reapplied and resumed afterwards.
     */
    private fun toggleCamera() {
        var cameraSettings = barcodeV.barcodeView.cameraSettings

        if (barcodeV.barcodeView.isPreviewActive) {
            barcodeV.pause()
        }

        if (cameraSettings.requestedCameraId == 0) {
            cameraSettings.requestedCameraId = 1
        } else {
            cameraSettings.requestedCameraId = 0
        }

        barcodeV.barcodeView.cameraSettings = cameraSettings
        barcodeV.resume()
    }

    /**
     * The tag is added to tags only when OrderHelper reports that the request started, because
     * onHttpRespond ignores any tag not in that set.
     */
    private fun receiveOrder(orderNo: String) {
        val tag = this@WebOrderScanSearchActivity.tag + "receivedOrder"
        val result = OrderHelper.confirmOrderRemote(orderNo, tag)
        if (result) {
            addTag(tag)
        } else {
            dismissLoading()
        }
    }

    /**
     * No start result is checked here, so the tag is always registered.
     */
    private fun submitMemberInfo(customerNumber: String) {
        val tag = this@WebOrderScanSearchActivity.tag + "memberInfo"
        OrderHelper.queryCustomerAsync(customerNumber, tag)
        addTag(tag)
    }

    private fun deliverOrder(orderNo: String) {
        val tag = this@WebOrderScanSearchActivity.tag + "deliveryOrder"
        val result = OrderHelper.shipOrderRemote(orderNo, tag)
        if (result) {
            addTag(tag)
        } else {
            dismissLoading()
        }
    }

    private fun checkoutOrder(orderNo: String) {
        val tag = this@WebOrderScanSearchActivity.tag + "checkoutOrder"
        val result = OrderHelper.completeOrderRemote(orderNo, tag)
        if (result) {
            addTag(tag)
        } else {
            dismissLoading()
        }
    }

    /**
     * Only responses whose tag this activity registered are handled. The member lookup is checked
     * first and returns early, then the refund tag. Every other tag is treated as an order-state
     * reply carrying an OrderStateResult.
     */
    @Subscribe
    fun onHttpRespond(response: ApiRespondData<*>) {
        val tag = response.tag
        if (tags.contains(tag)) {
            if (tag == this@WebOrderScanSearchActivity.tag + "memberInfo") {
                if (response.isSuccess) {
                    val sdkCustomerSearch = response.result as SdkCustomerSearch
                    // Searches the returned customers for the order's customer number, sets the
                    // first match as the ticket customer, and then checks out whether or not a
                    // match was found.
                    for (sdkCustomer in sdkCustomerSearch.sdkCustomers) {
                        if (sdkCustomer.number == order?.customerNumber) {
                            val ticketCustomer = TicketCustomer(sdkCustomer, order?.orderNo)
                            CustomerManager.getInstance().setTicketCustomer(ticketCustomer)
                            break
                        }
                    }

                    checkoutOrder(order?.orderNo!!)
                } else {
                    dismissLoading()
                    showShortMessage(R.string.web_order_customer_error)
                }
                return
            } else if (tag.contains("web_order_refund")) {
                showShortMessage(R.string.refund_success)
            } else {
                // For the state replies, the UI, OrderDao and the in-memory order are updated in
                // that order, so all three hold the server's new state.
                val id: Int = order?.id!!
                if (response.isSuccess) {
                    val orderStateResult = response.result as OrderStateResult
                    val state = orderStateResult.state
                    val payType: Int = order?.payType!!
                    val isDirty = orderStateResult.isDirty
                    if (tag == this@WebOrderScanSearchActivity.tag + "cancelOrder") {
                        updateButtonStates(state)
                        OrderDao.getInstance().updateState(id, state)
                        order?.state = state
                        dismissLoading()
                    } else if (tag == this@WebOrderScanSearchActivity.tag + "receivedOrder") {
                        updateButtonStates(state)
                        OrderDao.getInstance().updateState(id, state)
                        order?.state = state
                        dismissLoading()
                    } else if (tag == this@WebOrderScanSearchActivity.tag + "deliveryOrder") {
                        // After a successful delivery, orders with deliveryType 0 or 4 are saved
                        // as tickets before the state is synced.
                        if (order?.deliveryType == 0) {
                            WebOrderHelper.saveOrderAsTicket(order)
                        } else if (order?.deliveryType == 4) {
                            WebOrderHelper.saveOrderAsTicket(order)
                        }
                        updateButtonStates(state)
                        OrderDao.getInstance().updateState(id, state)
                        order?.state = state
                        dismissLoading()

                        // With payType 2, a dialog offers to check out now. Confirming presses the
                        // checkout button from code, and declining only logs.
                        if (payType == 2) {
                            val confirmDialog = ConfirmDialog2.newInstance(R.string.takeout_order_checkout_warning, R.string.takeout_order_checkout_warning_desc)
                            confirmDialog.setNegativeText(ManagerApp.getInstance().resources.getString(R.string.takeout_order_checkout_warning_not))
                            confirmDialog.setPositiveText(ManagerApp.getInstance().resources.getString(R.string.takeout_order_checkout_warning_yes))
                            confirmDialog.setListener(object : BaseDialogFragment.ActionListener {
                                override fun onQuit() {

                                }

                                override fun onCancel2() {
                                    Logger.debug("chl", "发货成功 下次再说")
                                }

                                override fun onOpenSettings(settingsIntent: Intent?) {
                                    Logger.debug("chl", "发货成功，收银单据")
                                    orderCheckoutTv.performClick()
                                }
                            })
                            confirmDialog.show(this)
                        }
                    } else if (tag == this@WebOrderScanSearchActivity.tag + "checkoutOrder") {
                        dismissLoading()

                        updateButtonStates(state)
                        OrderDao.getInstance().updateState(id, state)
                        order?.state = state
                        dismissLoading()
                        // A successful checkout is passed to handleCheckout with a dirty flag of
                        // 0, so it always takes the completion path.
                        handleCheckout(0, payType)
                    }
                } else {
                    // A failed reply still carries a state, which is synced like a success.
                    val orderStateResult = response.result as OrderStateResult
                    val state = orderStateResult.state
                    updateButtonStates(state)
                    OrderDao.getInstance().updateState(id, state)
                    var isDirty = -1
                    order?.also {
                        it.state = state
                        // A failed checkout whose returned state is 4 is handed to handleCheckout
                        // with the server's dirty flag. Because that sets isDirty to something
                        // other than -1, the server message below is not shown.
                        if (tag == this@WebOrderScanSearchActivity.tag + "checkoutOrder" && state == 4) {
                            isDirty = orderStateResult.isDirty
                            handleCheckout(isDirty, it.payType)
                        }
                    }
                    // In every other failure case, the first server message is shown, if there is
                    // one.
                    if (isDirty == -1) {
                        val messages = response.messages
                        if (messages != null && messages.isNotEmpty()) {
                            showShortMessage(messages[0])
                        }
                    }
                    dismissLoading()
                }
            }
        }
    }

    /**
     * A nonzero isDirty only shows the already-checked-out message. With isDirty 0 and payType 2,
     * a ticket is built asynchronously from the order with an empty extra item list, and a dialog
     * then offers to print it. Any other payType loads the order into a sale and opens its detail
     * screen.
     */
    private fun handleCheckout(isDirty: Int, payType: Int) {
        if (isDirty == 0) {
            if (payType == 2) {
                val itemList = ArrayList<SdkTicketItem>()
                OrderHelper.createTicketAsync(order, itemList, false, object : TicketCallback {
                    override fun onTicket(ticket: Ticket) {
                        val confirmDialog = ConfirmDialog2.newInstance(R.string.takeout_order_online, R.string.takeout_order_checkout_complete_desc)
                        confirmDialog.setNegativeText(ManagerApp.getInstance().resources.getString(R.string.takeout_order_checkout_print))
                        confirmDialog.setPositiveText(ManagerApp.getInstance().resources.getString(R.string.takeout_order_checkout_completed))
                        confirmDialog.setListener(object : BaseDialogFragment.ActionListener {
                            override fun onQuit() {

                            }

                            // The negative button prints a sales receipt for the new ticket, using
                            // the order's product label text.
                            override fun onCancel2() {
                                Logger.debug("chl", "收银成功！打印小票")
                                val customPrintLabel = WebOrderHelper.buildProducts(order)
                                HardwareService.getInstance().addPrintJob(SalesReceiptPrinter(ticket, customPrintLabel, 0, null))
                            }

                            // The positive button only logs and prints nothing.
                            override fun onOpenSettings(settingsIntent: Intent?) {
                                Logger.debug("chl", "收银成功！直接完成")
                            }
                        })
                        confirmDialog.show(activityRef)
                    }
                })
            } else {
                WebOrderHelper.loadWebOrderToSale(order)
                TakeoutOrderHelper.openOrderDetail(this, order)
            }
        } else {
            showShortMessage(R.string.takeout_order_have_checkouted)
        }
    }

    /**
     * Back always finishes this screen.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * Every row uses the same view type and the same product layout.
     */
    inner class OrderAdapter(dataList: List<Item>, recyclerView: RecyclerView) : BaseRecyclerViewAdapter<Item>(dataList, recyclerView) {
        override fun getViewType(position: Int): Int {
            return 1
        }

        override fun createHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
            val itemView = LayoutInflater.from(this@WebOrderScanSearchActivity).inflate(R.layout.adapter_takeout_detail, parent, false)
            return ProductHolder(itemView)
        }

        override fun bindHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ProductHolder) {
                val product = mDataList[position]
                holder.bindProduct(product)
            }
        }

        inner class ProductHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val nameTv: TextView = itemView.findViewById(R.id.name_tv)
            private val remarkTv: TextView = itemView.findViewById(R.id.remark_tv)
            private val qtyTv: TextView = itemView.findViewById(R.id.qty_tv)

            /**
             * For the one industry string checked here, the enabled product's two attributes are
             * appended to the name. For example, "Tee" with "Red" and "L" becomes "Tee(Red,L)",
             * and with only "L" it becomes "Tee(L)". If no enabled product matches the uid, the
             * plain name is kept.
             */
            fun bindProduct(product: Item) {
                var name = product.productName
                val qty = product.productQuantity

                if ("服装鞋帽" == RamState.user.industry) {
                    val sdkProduct = ProductDao.getInstance().getEnabledProductByUid(product.productUid)
                    if (sdkProduct != null) {
                        val attribute1 = sdkProduct.getAttribute1()
                        val attribute2 = sdkProduct.getAttribute2()

                        name = if (!TextUtils.isEmpty(attribute1) && !TextUtils.isEmpty(attribute2)) {
                            "$name($attribute1,$attribute2)"
                        } else if (!TextUtils.isEmpty(attribute1)) {
                            "$name($attribute1)"
                        } else if (!TextUtils.isEmpty(attribute2)) {
                            "$name($attribute2)"
                        } else {
                            name
                        }
                    }
                }

                nameTv.text = name

                // Holders are recycled, so the remark row is hidden explicitly when the built text
                // is empty instead of keeping an earlier row's value.
                val remark = WebOrderHelper.getAttributeText(product.attributes, product.comment)
                if (!TextUtils.isEmpty(remark)) {
                    remarkTv.visibility = View.VISIBLE
                    remarkTv.text = remark
                } else {
                    remarkTv.visibility = View.GONE
                }

                // The quantity is truncated to a whole number, so 2.5 shows as "x2".
                qtyTv.text = "x" + qty.toInt()
            }
        }
    }
}
