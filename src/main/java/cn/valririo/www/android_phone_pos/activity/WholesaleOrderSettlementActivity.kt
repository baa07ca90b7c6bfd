/*
 * Settles a wholesale customer's debt on one or more orders by sending a refund request, then can
 * print a refund receipt. The customer and order list arrive as intent extras, and their debts are
 * summed into debtAmount, which fills the receivable and editable amount fields. Tapping complete
 * builds one WholesaleReturnOrder per order and sends them with the chosen pay type code under a
 * tag derived from this activity's tag. A successful reply is posted back as a LoadingEvent, and a
 * matching event prints the receipt when printing is switched on and finishes with RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.android_phone_pos.wholesale.WholesaleCustomerRequests
import cn.valririo.www.android_phone_pos.wholesale.WholesaleReceiptPrinter
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.LoadingEvent
import app.util.DeviceUtil
import app.util.NumberUtils
import cn.valririo.www.vo.WholesaleBillPrintData
import cn.valririo.www.vo.WholesaleCustomer
import cn.valririo.www.vo.WholesaleOrder
import cn.valririo.www.vo.WholesaleReturnOrder
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.wholesale_activity_order_settlement.*
import java.math.BigDecimal

/**
 * 批发 - 订单结算页：退款，可选打印
 */
class WholesaleOrderSettlementActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * Matches the pay type selector's reply in onActivityResult.
         */
        private const val REQUEST_PAY_TYPE = 1017
    }

    // 数据
    private lateinit var customer: WholesaleCustomer
    private var loadingDialog: LoadingDialog? = null
    private lateinit var payTypeNames: Array<String>
    private lateinit var payTypeCodes: IntArray
    /**
     * The same index reads both payTypeNames and payTypeCodes, so the two resource arrays must
     * list pay types in the same order.
     */
    private var payTypeIndex = 0
    /**
     * Stays null until complete is tapped and is rebuilt on each tap; printRefundBill reads it
     * after the refund succeeds.
     */
    private var refundOrders: MutableList<WholesaleReturnOrder>? = null

    // 状态
    private lateinit var orderList: List<WholesaleOrder>
    /**
     * Sum of every order's debt; for example, debts of 30.00 and -5.00 give 25.00.
     */
    private var debtAmount: BigDecimal = BigDecimal.ZERO

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (restored) return

        setContentView(R.layout.wholesale_activity_order_settlement)

        registerBus()
        readIntentData()
        initViews()
    }

    private fun readIntentData() {
        // Both extras are required, and the !! makes a missing one throw here.
        customer = intent.getParcelableExtra("wholesaleCustomer")!!
        orderList = intent.getParcelableArrayListExtra("wholesaleOrderList")!!
        for (wholesaleOrder in orderList) {
            debtAmount = debtAmount.add(wholesaleOrder.debtAmount)
        }

        payTypeNames = AndroidUtil.getStringArray(R.array.wholesalePayTypeName)
        payTypeCodes = AndroidUtil.getIntArray(R.array.wholesalePayTypeCode)
    }

    private fun initViews() {
        leftIv.setOnClickListener(this)
        rightIv.visibility = View.GONE
        if (orderList.size > 1) {
            titleTv.text = getString(R.string.wholesale_multi_settle)
        } else {
            titleTv.text = getString(R.string.wholesale_single_settle)
        }

        // 多个结算订单时,不可以修改退款金额,因此只有一个结算订单时,显示退款金额输入框.
        if (orderList.size == 1) {
            actual_amount_ll.visibility = View.VISIBLE
        }

        name_tv.text = customer.name
        receivable_amount_tv.text = NumberUtils.formatAmount(debtAmount)
        actual_amount_et.setText(NumberUtils.formatAmount(debtAmount))
        // Puts the cursor after the prefilled amount so the user can edit from the end.
        actual_amount_et.setSelection(actual_amount_et.length())
        pay_type_tv.text = payTypeNames[payTypeIndex]
        // Printing starts switched on, and this activated flag is the only record of the choice
        // that printRefundBill later reads.
        print_tv.isActivated = true

        print_tv.setOnClickListener(this)
        pay_type_ll.setOnClickListener(this)
        complete_btn.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.leftIv -> {
                DeviceUtil.hideKeyboard(actual_amount_et)
                finishWithCancel()
            }
            R.id.print_tv -> print_tv.isActivated = !print_tv.isActivated
            R.id.pay_type_ll -> {
                val intent = Intent(this@WholesaleOrderSettlementActivity, WholesaleSingleSelector::class.java)
                intent.putExtra("title", getString(R.string.choose_payment_type))
                intent.putExtra("defaultPosition", payTypeIndex)
                intent.putExtra("value_array", payTypeNames)
                // The selector returns the picked index under "defaultPosition", which
                // onActivityResult reads.
                startActivityForResult(intent, REQUEST_PAY_TYPE)
            }
            R.id.complete_btn -> {
                if (orderList.size == 1) {
                    // 支付金额输入框能够输入空的内容,点完成时需要判断.
                    if (actual_amount_et.text.toString().isEmpty()) {
                        showShortMessage(R.string.wholesale_enter_amount)
                        return
                    }

                    // 如果结算金额和应付金额正负号不一致,弹错提示
                    val statusEntered = NumberUtils.parseAmount(actual_amount_et.text.toString()).signum()
                    val statusReceivable = debtAmount.signum()
                    if (statusEntered != statusReceivable) {
                        showShortMessage(R.string.debt_amount_no_same_as_return_amount)
                        return
                    }
                }

                // With several orders the amount field stays hidden, and this parsed value is not
                // used for refundMoney.
                val payAmount = NumberUtils.parseAmount(actual_amount_et.text.toString())
                refundOrders = ArrayList(orderList.size)
                for (wholesaleOrder in orderList) {
                    // 如果结算订单只有一个,则传总结算金额;如果结算订单有多个,则传每个订单的欠款金额.
                    val refundMoney = if (orderList.size > 1) {
                        wholesaleOrder.debtAmount
                    } else {
                        payAmount
                    }
                    // Each order carries its full debt plus the amount to refund; with a single
                    // order that amount is the typed value.
                    val wholesaleReturnOrder = WholesaleReturnOrder(wholesaleOrder.orderNo, wholesaleOrder.debtAmount, refundMoney)
                    refundOrders!!.add(wholesaleReturnOrder)
                }

                // The same tag string is rebuilt in onHttpResponse, postRefundResult and
                // onLoadingEvent, and the steps match only while those expressions agree.
                val refundTag = "${this.tag}" + "customerRefundMoney"
                WholesaleCustomerRequests.refundMoney(customer.uid, payTypeCodes[payTypeIndex], refundOrders!!, refundTag)
                // onHttpResponse handles only tags found in tags.
                addTag(refundTag)

                loadingDialog = LoadingDialog.newInstance(refundTag, getString(R.string.wholesale_return_money_ing), 0)
                loadingDialog!!.show(this)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PAY_TYPE && resultCode == Activity.RESULT_OK && data != null) {
            // Keeps the current index if the extra is missing.
            payTypeIndex = data.getIntExtra("defaultPosition", payTypeIndex)
            pay_type_tv.text = payTypeNames[payTypeIndex]
        }
    }

    /**
     * 订阅服务器请求返回的响应.
     */
    @Subscribe
    fun onHttpResponse(data: ApiRespondData<*>) {
        val tag = data.tag
        // Replies for tags not in tags are ignored.
        if (tags.contains(tag)) {
            if (data.isSuccess) {
                if (tag == "${this.tag}" + "customerRefundMoney") {
                    postRefundResult()
                }
            } else {
                loadingDialog?.dismissAllowingStateLoss()

                val volleyError = data.volleyError
                // When there is no volley error, the server's message is shown; otherwise a
                // network error shows a dialog while the activity is active, or a short message
                // when it is not.
                if (volleyError == null) {
                    showShortMessage(data.allErrorMessage)
                } else if (isActive) {
                    DialogHelper.newInstance().show(this)
                } else {
                    showShortMessage(R.string.net_error_warning)
                }
            }
        }
    }

    private fun postRefundResult() {
        // Success is routed back through the bus instead of finishing here; onLoadingEvent acts
        // only when an event with this tag carries callBackCode 1.
        val event = LoadingEvent()
        event.tag = "$tag" + "customerRefundMoney"
        event.status = 1
        event.type = 0
        event.msg = getString(R.string.wholesale_return_success)
        BusProvider.getInstance().post(event)
    }

    @Subscribe
    fun onLoadingEvent(event: LoadingEvent) {
        // 退款成功
        if (event.tag == "$tag" + "customerRefundMoney" && event.callBackCode == 1) {
            // Printing runs before finish, while the activity is still open.
            printRefundBill()
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    private fun printRefundBill() {
        if (print_tv.isActivated) {
            // The receipt total is the sum of refundMoney; for example, refunds of 30.00 and -5.00
            // print 25.00.
            var returnMoney = BigDecimal.ZERO
            if (refundOrders != null) {
                for (returnOrder in refundOrders!!) {
                    returnMoney = returnMoney.add(returnOrder.refundMoney)
                }
                val data = WholesaleBillPrintData()
                data.wholesaleCustomer = customer
                data.returnOrders = refundOrders!!
                data.returnMoney = returnMoney
                data.payMethodName = payTypeNames[payTypeIndex]
                data.templateType = 6
                WholesaleReceiptPrinter.printBill(activityRef, data)
            }
        }
    }
}
