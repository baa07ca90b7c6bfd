/*
 * Settles one or more outstanding supplier orders. The supplier and orders arrive in the launching
 * intent, and their unpaid balances are summed into a debt that prefills the amount field. The
 * user can pick a pay type in a selector screen and toggle receipt printing. On completion a
 * settlement request is sent under the tag tag + "supplierRefundMoney". The HTTP reply and a
 * follow-up LoadingEvent both come back over the bus and are matched by that tag. Only after the
 * LoadingEvent is the receipt printed, if printing is on, and the screen finished with RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.android_phone_pos.wholesale.WholesaleReceiptPrinter
import cn.valririo.www.android_phone_pos.wholesale.WholesaleSupplierRequests
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.LoadingEvent
import app.util.DeviceUtil
import app.util.NumberUtils
import cn.valririo.www.vo.WholesaleBillPrintData
import cn.valririo.www.vo.WholesaleCustomer
import cn.valririo.www.vo.WholesaleReturnOrder
import cn.valririo.www.vo.WholesaleSupplier
import cn.valririo.www.vo.WholesaleSupplierOrder
import cn.valririo.www.vo.WholesaleSupplierSettlementOrder
import com.andreabaccega.widget.FormEditText
import com.squareup.otto.Subscribe
import java.math.BigDecimal
import java.util.ArrayList

/**
 * 供应商订单结算
 */
class WholesaleSupplierOrderSettlementActivity : BaseActivity(), View.OnClickListener {

    /**
     * Read from the intent extra "wholesaleSupplier". Its uid goes into the settlement request,
     * and its name and tel go onto the receipt.
     */
    private lateinit var supplier: WholesaleSupplier
    /**
     * Orders being settled. Their count picks between single-order mode, where the user enters a
     * partial amount, and multi-order mode, where every order is paid to its total.
     */
    private lateinit var orderList: List<WholesaleSupplierOrder>
    /**
     * Sum of totalAmount minus receivedAmount over all orders. For example, orders of 100 with 40
     * received and 50 with 0 received give 60 + 50 = 110.
     */
    private var debtAmount = BigDecimal.ZERO

    private lateinit var payTypeNames: Array<String>
    private lateinit var payTypeCodes: IntArray
    /**
     * Index into both payTypeNames and payTypeCodes. The default of 3 is read at setup, so both
     * arrays need at least four entries.
     */
    private var selectedPayTypeIndex = 3

    /**
     * Built on each complete click and read back by printReturnReceipt, which is why printing can
     * only run after a complete click.
     */
    private var settlementOrders: MutableList<WholesaleSupplierSettlementOrder>? = null
    private var loadingDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When restored is true, setup stops here, so no layout, bus registration or intent
        // reading takes place.
        if (restored) return
        setContentView(R.layout.wholesale_activity_supplier_order_settlement)
        // Registration lets the @Subscribe methods below receive HTTP responses and LoadingEvents.
        registerBus()
        readIntentArgs()
        initViews()
    }

    private fun readIntentArgs() {
        supplier = intent.getSerializableExtra("wholesaleSupplier") as WholesaleSupplier
        orderList = intent.getParcelableArrayListExtra<WholesaleSupplierOrder>("wholesaleOrderList")

        for (order in orderList) {
            val remainingAmount = order.totalAmount.subtract(order.receivedAmount)
            debtAmount = debtAmount.add(remainingAmount)
        }

        // Names and codes are paired by position, and the selected index is used for both when the
        // request is sent.
        payTypeNames = AndroidUtil.getStringArray(R.array.wholesalePayTypeName)
        payTypeCodes = AndroidUtil.getIntArray(R.array.wholesalePayTypeCode)
    }

    private fun initViews() {
        findViewById<View>(R.id.leftIv).setOnClickListener(this)
        findViewById<View>(R.id.rightIv).visibility = View.GONE

        if (orderList.size > 1) {
            findViewById<TextView>(R.id.titleTv).text = getString(R.string.wholesale_supplier_multi_settle)
        } else {
            findViewById<TextView>(R.id.titleTv).text = getString(R.string.wholesale_supplier_single_settle)
        }

        // The amount row is shown only for one order. With several orders the entered amount is
        // ignored when the settlements are built.
        if (orderList.size == 1) {
            findViewById<View>(R.id.actual_amount_ll).visibility = View.VISIBLE
        }

        findViewById<TextView>(R.id.name_tv).text = supplier.name
        findViewById<TextView>(R.id.receivable_amount_tv).text = NumberUtils.format(debtAmount)

        // Prefilled with the full debt, with the cursor placed at the end of the text.
        findViewById<FormEditText>(R.id.actual_amount_et).setText(NumberUtils.format(debtAmount))
        findViewById<FormEditText>(R.id.actual_amount_et).setSelection(findViewById<FormEditText>(R.id.actual_amount_et).length())

        findViewById<TextView>(R.id.pay_type_tv).text = payTypeNames[selectedPayTypeIndex]

        val printTv = findViewById<TextView>(R.id.print_tv)
        // Printing starts switched on, and each tap on print_tv flips it.
        printTv.isActivated = true

        findViewById<View>(R.id.print_tv).setOnClickListener(this)
        findViewById<View>(R.id.pay_type_ll).setOnClickListener(this)
        findViewById<View>(R.id.complete_btn).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.leftIv -> {
                DeviceUtil.hideKeyboard(findViewById<FormEditText>(R.id.actual_amount_et))
                finishWithCancel()
            }
            R.id.print_tv -> {
                val printTv = findViewById<TextView>(R.id.print_tv)
                printTv.isActivated = !printTv.isActivated
            }
            R.id.pay_type_ll -> {
                // The selector gets the title, the current index and the names. Its choice returns
                // through onActivityResult under request code 1017.
                val intent = Intent(this, WholesaleSingleSelector::class.java).apply {
                    putExtra("title", getString(R.string.choose_payment_type))
                    putExtra("defaultPosition", selectedPayTypeIndex)
                    putExtra("value_array", payTypeNames)
                }
                startActivityForResult(intent, 1017)
            }
            R.id.complete_btn -> {
                val actualAmountEt = findViewById<FormEditText>(R.id.actual_amount_et)
                val actualAmountStr = actualAmountEt.text.toString()
                // Parsed before the empty check. The value is only used once the checks below
                // pass, or directly in multi-order mode.
                val actualAmount = NumberUtils.parse(actualAmountStr)

                // Single-order checks: an empty amount is rejected, and so is an amount above what
                // is still owed. With a total of 100 and 40 received, 60 is accepted and 70 is
                // rejected.
                if (orderList.size == 1) {
                    if (actualAmountStr.isEmpty()) {
                        showShortMessage(R.string.wholesale_enter_pay_amount)
                        return
                    }
                    val orderTotal = orderList[0].totalAmount
                    val remaining = orderTotal.subtract(orderList[0].receivedAmount)
                    if (actualAmount > remaining) {
                        showShortMessage(R.string.wholesale_pay_money_error)
                        return
                    }
                }

                settlementOrders = ArrayList(orderList.size)
                for (order in orderList) {
                    // This is the new cumulative received amount. One order: 40 already received
                    // plus 60 entered gives 100. Several orders: each is set to its total, so each
                    // becomes fully paid.
                    val receivedAmount = if (orderList.size == 1) {
                        order.receivedAmount.add(actualAmount)
                    } else {
                        order.totalAmount
                    }
                    val settlementOrder = WholesaleSupplierSettlementOrder(
                        order.orderNumber,
                        receivedAmount,
                        order.totalAmount,
                        order.receivedAmount
                    )
                    settlementOrders!!.add(settlementOrder)
                }

                val printTv = findViewById<TextView>(R.id.print_tv)
                // The print toggle is sent to the server as 1 or 0.
                val printState = if (printTv.isActivated) 1 else 0

                // The same tag string is rebuilt in onHttpResponse, showSettlementSuccess and
                // onLoadingEvent, so all four must stay identical.
                val requestTag = tag + "supplierRefundMoney"
                WholesaleSupplierRequests.settleSupplierOrders(
                    supplier.uid,
                    payTypeNames[selectedPayTypeIndex],
                    payTypeCodes[selectedPayTypeIndex],
                    settlementOrders!!,
                    printState,
                    requestTag
                )
                // Without registering the tag, onHttpResponse would drop the reply at its
                // tags.contains check.
                addTag(requestTag)
                loadingDialog = LoadingDialog.create(requestTag, getString(R.string.wholesale_supplier_settlement_money_ing), 0)
                loadingDialog!!.show(this)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes, a cancelled result or missing data leave the selection unchanged. A
        // missing extra keeps the current index.
        if (requestCode == 1017 && resultCode == RESULT_OK && data != null) {
            selectedPayTypeIndex = data.getIntExtra("defaultPosition", selectedPayTypeIndex)
            findViewById<TextView>(R.id.pay_type_tv).text = payTypeNames[selectedPayTypeIndex]
        }
    }

    @Subscribe
    fun onHttpResponse(data: ApiRespondData<*>) {
        val tag = data.tag
        // Replies for tags this screen did not register are ignored.
        if (!tags.contains(tag)) return
        if (data.isSuccess) {
            if (tag == this.tag + "supplierRefundMoney") {
                // Success does not finish the screen here. It only posts the event that
                // onLoadingEvent later acts on.
                showSettlementSuccess()
            }
        } else {
            // On failure the dialog is dismissed. A server error shows its message. A network
            // error shows DialogHelper's dialog if the screen is active, and a toast otherwise.
            loadingDialog?.dismissAllowingStateLoss()
            if (data.volleyError == null) {
                showShortMessage(data.allErrorMessage)
            } else if (isActive) {
                DialogHelper.getInstance().show(this)
            } else {
                showShortMessage(R.string.net_error_warning)
            }
        }
    }

    private fun showSettlementSuccess() {
        val resultTag = tag + "supplierRefundMoney"
        // The event carries the settlement tag and the success message and is posted on the bus.
        // The screen waits for an event with that tag and callBackCode 1 before finishing.
        val successEvent = LoadingEvent().apply {
            this.tag = resultTag
            status = 1
            type = 0
            msg = getString(R.string.wholesale_supplier_settlement_success)
        }
        BusProvider.getInstance().post(successEvent)
    }

    @Subscribe
    fun onLoadingEvent(event: LoadingEvent) {
        // Only a matching tag with callBackCode 1 completes the flow. Printing happens before
        // setResult and finish.
        if (event.tag == tag + "supplierRefundMoney" && event.callBackCode == 1) {
            printReturnReceipt()
            // Hands the original launch intent back as the result.
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    private fun printReturnReceipt() {
        val printTv = findViewById<TextView>(R.id.print_tv)
        // The toggle is read when the completion event arrives, not when the request was sent.
        if (printTv.isActivated) {
            var returnMoney = BigDecimal.ZERO
            val returnOrders = ArrayList<WholesaleReturnOrder>()

            // With one order the receipt shows the amount just paid, not the new cumulative
            // received amount. With several orders it sums what each order was still owed, which
            // is its total minus what had already been received.
            if (settlementOrders!!.size == 1) {
                val actualAmountEt = findViewById<FormEditText>(R.id.actual_amount_et)
                val actualAmountStr = actualAmountEt.text.toString()
                returnMoney = NumberUtils.parse(actualAmountStr)
                val order = settlementOrders!![0]
                returnOrders.add(WholesaleReturnOrder(
                    order.orderNumber,
                    order.oldTotalAmount,
                    returnMoney
                ))
            } else {
                // This relies on settlementOrders being built in the same order as orderList.
                // Totals of 100 and 50 with 40 and 0 received give 60 + 50, so returnMoney is 110.
                for ((i, order) in settlementOrders!!.withIndex()) {
                    val paidNow = order.receivedAmount.subtract(orderList[i].receivedAmount)
                    returnMoney = returnMoney.add(paidNow)
                    returnOrders.add(WholesaleReturnOrder(
                        order.orderNumber,
                        order.oldTotalAmount,
                        paidNow
                    ))
                }
            }

            // Only the supplier's name and tel are filled in, and a null tel becomes an empty
            // string.
            val customer = WholesaleCustomer(
                null, null, null,
                supplier.name,
                null,
                supplier.tel ?: "",
                0L, 0, null, null, null
            )

            val printData = WholesaleBillPrintData().apply {
                wholesaleCustomer = customer
                setReturnOrders(returnOrders)
                setReturnMoney(returnMoney)
                payMethodName = payTypeNames[selectedPayTypeIndex]
                templateType = 6
            }
            WholesaleReceiptPrinter.printBill(this, printData)
        }
    }

}
