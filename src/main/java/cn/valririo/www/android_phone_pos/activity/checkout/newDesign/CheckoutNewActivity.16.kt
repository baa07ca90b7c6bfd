package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.app.RamStatic
import cn.valririo.www.http.HttpExecutor
import cn.valririo.www.invoice.InvoiceApi
import cn.valririo.www.invoice.InvoiceStore
import cn.valririo.www.invoice.ShopConfig
import cn.valririo.www.log.Logger
import cn.valririo.www.order.OnlinePayRequests
import cn.valririo.www.ordernum.promotion.ShoppingCardHelper
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.service.log.LogService
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.StringUtils
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.vo.SdkTicketPayment
import cn.valririo.www.vo.TaiwanReplyResult
import com.squareup.otto.Subscribe

// Checkout screen: customer, invoice and online payment handling.
class CheckoutNewActivity : BaseActivity(), View.OnClickListener {
    companion object

    /**
     * Returns true only when a customer is required and none is logged in. In that case it also
     * shows a dialog whose confirm opens the customer row.
     */
    private fun checkCustomerSet(): Boolean {
        var require = RamStatic.ProductSelection.isCustomerRequired()
        if (require) {
            require = RamStatic.ProductSelection.sellingData.loginMember == null

            if (require) {
                val dialog = WarningDialogFragment.newInstance(R.string.passproduct_customer_set_title, R.string.passproduct_customer_set_desc)
                dialog.setConfirmText(getString(R.string.set_now))
                dialog.setListener(object : BaseDialogFragment.ActionListener {
                    override fun onOpenSettings(intent: Intent?) {
                        (getCachedView(R.id.customer_ll) as LinearLayout).performClick()
                    }

                    override fun onCancel2() {

                    }

                    override fun onQuit() {

                    }
                })
                dialog.show(this@CheckoutNewActivity)
            }
        }

        return require
    }

    /**
     * selectedPayMethod stays null if no method has code 19. shoppingCardCost must be set, or the
     * !! throws.
     */
    private fun applyShoppingCardPay() {
        // pay method code 19 is used for the shopping card
        selectedPayMethod = payMethods.firstOrNull { it.code == 19 }
        val tempPay = CheckoutState.getSellingData()!!
        tempPay.shoppingCard = ShoppingCardHelper.toShoppingCard(customerData.shoppingCardCost!!)

        customerSelected = true
        syncPayment()
    }

    /**
     * Does nothing for a null or empty ticketUid. discountApplied picks querying over waiting for
     * the QR payment.
     */
    private fun saveTicketInfo(ticketUid: String?, ticketIds: String?) {
        if (StringUtils.isNotEmpty(ticketUid)) {
            if (discountApplied) {
                OnlinePayRequests.queryPayment(ticketUid, ticketIds)
            } else {
                OnlinePayRequests.waitQrCodePaying(ticketUid, ticketIds)
            }
        }
    }

    /**
     * With discountApplied, cancellation goes by the local order number when one is set. Otherwise
     * it uses the ticket uid together with the pay method code.
     */
    private fun recordPayStatus() {
        if (discountApplied) {
            if (payData.localOrderNo != null) {
                OnlinePayRequests.cancelPaymentByLocalOrder(payData.localOrderNo, null, null, tag)
            } else {
                OnlinePayRequests.cancelPaymentByLocalOrder(null, RamStatic.ProductSelection.ticketUid, CheckoutState.getCustomerPayMethod()!!.code, tag)
            }
        } else {
            OnlinePayRequests.cancelPaymentByTicketUid("" + CheckoutState.getProductSelection()!!.ticketUid, null, tag)
        }
    }

    /**
     * Returns true when there is no usable cached invoice number, and false after loading the
     * number at the stored sequence index into the tw fields. It is unusable when the booking
     * result is null, has no details, belongs to a period other than the current shop period, or
     * has an empty number list. In each of those cases the stored index is reset to "0".
     */
    private fun loadInvoiceNumber(): Boolean {
        twInvoicePeriod = ShopConfig.getInvoicePeriod()
        twInvoiceDatetime = DateUtil.getNowDatetime()

        var bookeResult = InvoiceStore.readBookeResult()
        CheckoutState.getSellingData()!!.bookeInvNumberResult = JsonUtil.gson().fromJson(bookeResult, TaiwanReplyResult.BookeInvNumberResult::class.java)

        if (CheckoutState.getSellingData()!!.bookeInvNumberResult == null
                || CheckoutState.getSellingData()!!.bookeInvNumberResult.BookingDetails == null
                || CheckoutState.getSellingData()!!.bookeInvNumberResult.period != twInvoicePeriod
                || CheckoutState.getSellingData()!!.bookeInvNumberResult.BookingDetails.eInvNumber.isNullOrEmpty()) {
            InvoiceStore.saveSequenceNumber("0")

            return true // 没有电子发票号码
        }

        var twInvoiceSequenceNumberStr = InvoiceStore.readSequenceNumber()
        // The stored index must be a decimal string, or toInt throws. With 5 booked numbers, an
        // index of "5" is past the end, so the index resets and the method returns true.
        if (twInvoiceSequenceNumberStr.toInt() >= CheckoutState.getSellingData()!!.bookeInvNumberResult.BookingDetails.eInvNumber.size) {
            InvoiceStore.saveSequenceNumber("0")

            return true // 已经没有电子发票号码
        }

        // The stored index is only read here, never advanced.
        var bookingDetail = CheckoutState.getSellingData()!!.bookeInvNumberResult.BookingDetails.eInvNumber[twInvoiceSequenceNumberStr.toInt()]
        twInvoiceNo = bookingDetail.invoicenumber
        twInvoiceSequenceNumber = bookingDetail.sequence
        twInvoiceRandomNumber = bookingDetail.randomnumber
        twInvoiceEncryptData = bookingDetail.encryptdata

        return false // 使用已有电子发票号码
    }

    /**
     * Uploads the invoice using the tw fields as they are when the background task runs. Callbacks
     * switch back to the UI thread before touching views or state. Success and a declined retry
     * both end in refundPayment, differing only in invoiceUploaded.
     */
    private fun addPayment(payment: SdkTicketPayment) {
        showLoadingWithLog("\u4e0a\u50b3\u767c\u7968..")
        HttpExecutor.getInstance().execute(Runnable {
            ShopConfig.uploadInvoice(twInvoicePeriod, twInvoiceDatetime, twInvoiceNo, twInvoiceRandomNumber, twInvoiceEncryptData, CheckoutState.getSellingData()!!.resultPlus, object : InvoiceApi.Callback {
                override fun onSuccess(retMsg: Any) {
                    runOnUiThread {
                        dismissLoading()
                        showShortMessage("\u767c\u7968\u4e0a\u50b3\u6210\u529f")

                        invoiceUploaded = true
                        refundPayment(payment)
                    }
                }

                override fun onError(e: Exception) {
                    runOnUiThread {
                        dismissLoading()
                        if (TextUtils.isEmpty(e.message)) {
                            showShortMessage("\u672a\u77e5\u5f02\u5e38")
                        } else {
                            showShortMessage(e.message)
                        }

                        val dialog = WarningDialogFragment.newInstance(R.string.invoice_no_error)
                        dialog.show(baseActivity)
                        dialog.setListener(object : BaseDialogFragment.ActionListener {
                            override fun onQuit() {
                                onCancel2()
                            }

                            override fun onCancel2() {
                                invoiceUploaded = false
                                refundPayment(payment)
                            }

                            override fun onOpenSettings(intent: Intent?) {
                                // Confirming resets the stored index to "0" and calls addPayment
                                // again, so every retry that fails shows the dialog once more.
                                InvoiceStore.saveSequenceNumber("0")

                                addPayment(payment)
                            }
                        })
                    }
                }
            })
        })
    }

    /**
     * Requests invoice numbers in the background. The reply is saved as JSON so loadInvoiceNumber
     * can read it later. With a payment, it continues to saveTicketPayment; without one, it
     * continues to continueCheckout.
     */
    private fun deletePayment(payment: SdkTicketPayment? = null) { // 请求电子发票号码
        showLoadingWithLog("\u8acb\u6c42\u7a05\u52d9\u53c3\u6578...")
        HttpExecutor.getInstance().execute(Runnable {
            ShopConfig.requestInvoiceNumbers(object : InvoiceApi.Callback {
                override fun onSuccess(retMsg: Any) {
                    Logger.log("lucky", Thread.currentThread().name)

                    runOnUiThread {
                        dismissLoading()
                        CheckoutState.getSellingData()!!.bookeInvNumberResult = retMsg as TaiwanReplyResult.BookeInvNumberResult
                        InvoiceStore.saveBookeResult(JsonUtil.gson().toJson(CheckoutState.getSellingData()!!.bookeInvNumberResult))

                        // A count of "0" shows the server message. A given payment then proceeds
                        // without an invoice. This return leaves the outer block, so no number is
                        // read.
                        if ("0" == CheckoutState.getSellingData()!!.bookeInvNumberResult.invoicecount) {
                            runOnUiThread {
                                dismissLoading()
                                showShortMessage(CheckoutState.getSellingData()!!.bookeInvNumberResult.resultmsg)

                                if (payment != null) {
                                    invoiceUploaded = false
                                    refundPayment(payment)
                                }
                            }

                            return@runOnUiThread
                        }

                        // Assumes a nonzero count means eInvNumber has at least one entry; an
                        // empty list throws here.
                        val bookingDetail = CheckoutState.getSellingData()!!.bookeInvNumberResult.BookingDetails.eInvNumber[0]
                        twInvoiceNo = bookingDetail.invoicenumber
                        twInvoiceSequenceNumber = bookingDetail.sequence
                        twInvoiceRandomNumber = bookingDetail.randomnumber
                        twInvoiceEncryptData = bookingDetail.encryptdata

                        if (payment == null) {
                            continueCheckout()
                            return@runOnUiThread
                        }

                        saveTicketPayment(payment)
                    }
                }

                override fun onError(e: Exception) {
                    runOnUiThread {
                        dismissLoading()
                        showShortMessage(e.message)
                    }
                }
            })
        })
    }

    private lateinit var payData: CheckoutPayOrderBuilder
    private lateinit var extData: ExtData
    private lateinit var customerData: CustomerData
    /**
     * The tw invoice fields are filled by loadInvoiceNumber or deletePayment and read by
     * addPayment.
     */
    private var twInvoicePeriod: String? = null
    private var twInvoiceDatetime: String? = null
    private var twInvoiceNo: String? = null

    /**
     * 客户是否已选
     */
    private var customerSelected = false

    private var selectedPayMethod: SdkCustomerPayMethod? = null
    private var discountApplied = false

    private var twInvoiceSequenceNumber = 0
    private var twInvoiceRandomNumber: String? = null
    private var twInvoiceEncryptData: String? = null

    /**
     * Starts empty, so the code lookups return null until methods are assigned.
     */
    private var payMethods: List<SdkCustomerPayMethod> = ArrayList()

    /**
     * Otto subscriber. Only tags built from this activity's tag are handled, so events for other
     * screens fall through the when.
     */
    @Subscribe
    fun onLoadingEvent(event: LoadingEvent) {
        val eventTag = event.tag

        Logger.debug("CheckoutActivity onLoadingEvent = $event")
        LogService.getInstance().writeLog("CheckoutActivity onLoadingEvent tag: $eventTag; code: ${event.callBackCode}; actionCode: ${event.actionCode}")

        when (eventTag) {
            "$tag" + "waitPay" -> {
                when (event.callBackCode) {
                    1 -> {
                        CheckoutState.getPaymentData()!!.printSchedule()
                        finishWithResult()
                    }
                    2 -> {
                        CheckoutState.getPaymentData()!!.resetPaid()
                        CheckoutState.setCashPaymentDone(false)
                        enableInputs()
                    }
                }
            }
            "$tag" + "onlinePay",
            "$tag" + "generalCodeCheckRequest" -> {
                // The checks run in order and each returns after it matches, so a callBackCode of
                // 1 or 2 wins over any actionCode.
                if (event.callBackCode == 1) {
                    CheckoutState.setAllowCoupon(true)

                    tryCheckout()
                    notifyWxFacePayResult(true)

                    return
                }

                if (event.callBackCode == 2) {
                    CheckoutState.setAllowCoupon(false)

                    payData.setThirdPayOrderNo(null)
                    CheckoutState.assignPreTicketUid(extData.webOrderNo)

                    notifyWxFacePayResult(false)

                    return
                }

                // When the activity is active, online pay restarts with 10. Otherwise checkout
                // state is reset and the screen closes as cancelled.
                if (event.actionCode == 3) {
                    if (isActive) {
                        startOnlinePay(10)
                    } else {
                        CheckoutState.reset()
                        setResult(Activity.RESULT_CANCELED)
                        finish()
                    }
                    return
                }

                if (event.actionCode == 5) {
                    showTradeNoDialog(eventTag)

                    return
                }

                if (event.actionCode == 1) {
                    val dialog = WarningDialogFragment.newInstance(R.string.online_cancel_warning)
                    dialog.setDismissible(false)
                    dialog.setCancelText(getString(R.string.online_pay_cancel))
                    dialog.setConfirmText(getString(R.string.online_pay_continue))
                    dialog.setListener(object : BaseDialogFragment.ActionListener {
                        override fun onQuit() {
                            return
                        }

                        // The pending requests and the tag under eventTag are dropped before the
                        // cancel request starts under its own tag. Its result is therefore routed
                        // to the onlinePayCancel branch rather than back here.
                        override fun onCancel2() {
                            ManagerApp.getInstance().cancelAll(eventTag)
                            tags.remove(eventTag)
                            dialogHolder?.loadingDialog = LoadingDialog.create(tag + "onlinePayCancel", AndroidUtil.getString(R.string.cancel))
                            dialogHolder?.loadingDialog!!.show(this@CheckoutNewActivity)
                            clearOnlinePay()
                            addTag(tag + "onlinePayCancel")
                            LogService.getInstance().writeLog("\u624b\u52a8\u53d6\u6d88\u652f\u4ed8\uff1a" + RamStatic.ProductSelection.ticketUid)
                        }

                        override fun onOpenSettings(intent: Intent?) {
                            ManagerApp.getInstance().cancelAll(eventTag)
                            tags.remove(eventTag)
                            setPayStatus(0)
                        }
                    })

                    dialog.show(this@CheckoutNewActivity)
                }
            }
            "$tag" + "onlinePayCancel" -> {
                Logger.debug("TAG_ONLINE_PAY_CANCEL = $event")

                // Codes 1 and 2 both clear the third-party order number. Only 1 also reassigns the
                // pre-ticket uid from the web order number.
                when (event.callBackCode) {
                    1 -> {
                        CheckoutState.assignPreTicketUid(extData.webOrderNo)

                        payData.setThirdPayOrderNo(null)
                    }
                    2 -> {
                        payData.setThirdPayOrderNo(null)
                    }
                    // Code 4 continues checkout with coupons allowed.
                    4 -> {
                        CheckoutState.setAllowCoupon(true)
                        tryCheckout()
                    }
                }
            }
        }
    }

    private var cachedViews: HashMap<Int, View?>? = null
    /**
     * The map is created on first use. A view that findViewById cannot find is looked up again on
     * every call, because a stored null counts as a miss.
     */
    fun getCachedView(id: Int): View? {
        if (cachedViews == null) cachedViews = HashMap()
        var view = cachedViews!![id]
        if (view == null) {
            view = findViewById<View?>(id)
            cachedViews!![id] = view
        }
        return view
    }
}
