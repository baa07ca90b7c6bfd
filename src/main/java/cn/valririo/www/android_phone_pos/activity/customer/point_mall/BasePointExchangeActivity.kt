/*
 * Runs a customer's point exchange, either for a product or for a coupon, over the shared selling
 * session in RamState. For a product, the selection result backs up the session, puts the sale
 * into point mode and adds the product; onRefreshEvent then reacts to refresh type 19 with a
 * confirmation dialog showing the points and any cash still due. Confirming opens checkout when
 * cash remains, or else builds a zero-amount ticket locally in submitPointExchange, whose outcome
 * comes back as a LoadingEvent tagged "waitPay". A coupon exchange goes through an HTTP call,
 * whose response onHttpResponse turns into a LoadingEvent for onLoadingEvent. Each successful path
 * ends in finishWithResult, which restores the backed-up session and returns the updated customer.
 */
package cn.valririo.www.android_phone_pos.activity.customer.point_mall

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeRule
import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeRuleItem
import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator
import cn.valririo.www.app.RamState
import cn.valririo.www.hardware.receipt.PointExchangeTask
import cn.valririo.www.http.vo.ApiRespondData
import app.log.Logger
import cn.valririo.www.mo.CustomerPointExchangeRuleWithItem
import cn.valririo.www.mo.PointExchangeCoupon
import cn.valririo.www.mo.Product
import app.customer.CustomerHelper
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.otto.RefreshEvent
import cn.valririo.www.selling.SaleResultCallback
import cn.valririo.www.selling.TicketUtil
import cn.valririo.www.service.hardware.HardwareService
import app.util.NumberUtils
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkPromotionCoupon
import cn.valririo.www.vo.SdkRestaurantTable
import cn.valririo.www.vo.SdkTicketPayment
import com.squareup.otto.Subscribe
import com.tencent.wcdb.Cursor
import java.math.BigDecimal
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedList

open class BasePointExchangeActivity : BaseActivity() {
    /**
     * Owned by subclasses; releaseListAndCursor closes it and clears the reference.
     */
    protected var cursor: Cursor? = null
    /**
     * Set when a product exchange starts. onRefreshEvent prompts only while this is true, and it
     * is cleared on cancel, on quit and on a failed local exchange.
     */
    private var exchangeInProgress = false
    /**
     * Stored by openCouponExchange and by the product selection result, and read later by the
     * result, checkout and printing steps, so it must be set before those steps run.
     */
    private var selectedExchangeRule: SyncCustomerPointExchangeRule? = null
    private var selectedExchangeRuleItem: SyncCustomerPointExchangeRuleItem? = null
    private var selectedProduct: Product? = null
    private var pointExchangeCoupon: PointExchangeCoupon? = null
    /**
     * Filled lazily by findCachedView.
     */
    private var viewCache: HashMap<Int?, View?>? = null
    private var loadingDialog: LoadingDialog? = null
    protected lateinit var point: BigDecimal
    /**
     * Must be set by the subclass before any method here runs. Its point balance is changed
     * locally and returned in the result intent.
     */
    protected lateinit var sdkCustomer: SdkCustomer
    /**
     * Kept as a field because saveAndPrint is called on it later, when the "waitPay" loading event
     * arrives.
     */
    private var pointCheckout: TicketUtil? = null
    /**
     * Total from the last recalculation; if it is above zero the exchange goes through checkout,
     * otherwise it is submitted directly.
     */
    private var money: BigDecimal = BigDecimal.ZERO

    /**
     * Detaches the adapter first, then closes the cursor only if it is still open and drops the
     * reference. A second call only clears the adapter again.
     */
    protected fun releaseListAndCursor() {
        // The cast requires the layout to contain R.id.rv.
        val rv = findCachedView(R.id.rv) as RecyclerView
        rv.adapter = null
        cursor?.run {
            if (!this.isClosed) this.close()
            this@BasePointExchangeActivity.cursor = null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result carries the rule, an optional item and the product. The item uses a safe cast
        // because it may be absent, while data!! assumes any RESULT_OK comes with extras.
        if (requestCode == 237) {
            if (resultCode == Activity.RESULT_OK) {
                selectedExchangeRule = data!!.getSerializableExtra("syncCustomerPointExchangeRule") as SyncCustomerPointExchangeRule
                selectedExchangeRuleItem = data.getSerializableExtra("syncCustomerPointExchangeRuleItem") as? SyncCustomerPointExchangeRuleItem
                selectedProduct = data.getSerializableExtra("product") as Product
                startPointExchangeForProduct(
                    selectedExchangeRule!!,
                    selectedExchangeRuleItem,
                    selectedProduct!!
                )
            }
            // Returning here keeps request code 237 from reaching the checks below.
            return
        }
        if (requestCode == 254 && resultCode == Activity.RESULT_OK) {
            // Relies on selectedExchangeRule having been stored by openCouponExchange.
            exchangeCoupon(selectedExchangeRule!!)
        }
        if (requestCode == 16) {
            if (resultCode == Activity.RESULT_OK) {
                // The item's cost takes precedence when one was chosen. For example, a rule
                // costing 100 with an item costing 80 deducts 80.
                val pointToExchange =
                    if (selectedExchangeRuleItem == null) selectedExchangeRule!!.pointToExchange else selectedExchangeRuleItem!!.pointToExchange
                sdkCustomer.point = sdkCustomer.point.subtract(pointToExchange)
                finishWithResult()
            }
            // Puts back the session backed up in startPointExchangeForProduct.
            if (resultCode == Activity.RESULT_CANCELED) RamState.sessionData.restoreSellingData()
        }
    }

    fun openExchangeRule(ruleWithItem: CustomerPointExchangeRuleWithItem) {
        ActivityNavigator.startPointExchangeProduct(
            this@BasePointExchangeActivity,
            sdkCustomer,
            ruleWithItem.rule,
            ruleWithItem.item
        )
    }

    private fun startPointExchangeForProduct(
        rule: SyncCustomerPointExchangeRule,
        item: SyncCustomerPointExchangeRuleItem?,
        product: Product
    ) {
        // The backup must come before the sale data is changed, so that cancel, quit and finish
        // can bring back the cart as it was before the exchange.
        RamState.sessionData.backupSellingData()
        exchangeInProgress = true
        val pluProducts = ArrayList<Product>(1)

        product.promotionPassProductUid =
            RamState.sessionData.getPassProductUidByProduct(product.sdkProduct.uid)
        pluProducts.add(product)
        RamState.sessionData.saleData.pointMode = 1
        RamState.sessionData.saleData.selected = true
        RamState.sessionData.saleData.customer = sdkCustomer
        RamState.sessionData.saleData.pointExchangeProductUid = rule.uid
        // With no item chosen, 0 is stored.
        RamState.sessionData.saleData.secondPointExchangeProductUid = item?.uid ?: 0L
        RamState.sessionData.addPluProducts(pluProducts)
    }

    fun openCouponExchange(exchangeRule: SyncCustomerPointExchangeRule, coupon: SdkPromotionCoupon) {
        selectedExchangeRule = exchangeRule
        ActivityNavigator.startPointExchangeCoupon(this@BasePointExchangeActivity, sdkCustomer, exchangeRule, coupon)
    }

    /**
     * The tag is registered with addTag so that onHttpResponse accepts the reply, and the loading
     * dialog uses the same tag so that the matching LoadingEvent reaches it.
     */
    private fun exchangeCoupon(rule: SyncCustomerPointExchangeRule) {
        val exchangeTag = tag + "exchangeCouponCode"
        CustomerHelper.exchangeCoupon(
            sdkCustomer.uid,
            rule.uid,
            exchangeTag
        )
        addTag(exchangeTag)
        loadingDialog = LoadingDialog.newInstance(exchangeTag, "优惠券兑换中")
        loadingDialog!!.show(this)
        selectedExchangeRule = rule
    }

    @Subscribe
    open fun onRefreshEvent(event: RefreshEvent) {
        Logger.debug("XXXX 积分兑换计算结束")
        if (exchangeInProgress) {
            if (event.type == 19) {
                val plusResult = RamState.sessionData.saleData.productList
                // With no products there is no prompt, and exchangeInProgress stays true.
                if (plusResult == null || plusResult.size <= 0) return
                money = RamState.sessionData.saleData.totalDiscount
                val discountResult = RamState.sessionData.saleData.discountResult
                val discountOptimization = discountResult.discountOptimization
                val optimizationResult = discountOptimization.resolveResult()
                val appliedCustomerPoint = optimizationResult.appliedCustomerPoint
                val confirmDialog: ConfirmDialog

                // For example, 500 points and 3.50 cash due gives a message naming both amounts,
                // while 0 cash gives a message naming only the points.
                if (money.compareTo(BigDecimal.ZERO) > 0) {
                    confirmDialog = ConfirmDialog.newInstance(
                        "用" + NumberUtils.format(appliedCustomerPoint)
                            .toString() + "积分+" + NumberUtils.format(money) + "元兑换此商品"
                    )
                } else {
                    confirmDialog = ConfirmDialog.newInstance(
                        "用" + NumberUtils.format(appliedCustomerPoint)
                            .toString() + "积分兑换此商品"
                    )
                }
                confirmDialog.setActionListener(object : BaseDialogFragment.ActionListener {
                    // Cancel restores the backup but leaves the exchange uids on the sale data,
                    // whereas onQuit clears them first.
                    override fun onCancel2() {
                        exchangeInProgress = false
                        RamState.sessionData.restoreSellingData()
                    }

                    override fun onOpenSettings(data: Intent?) {
                        // Re-checks money at confirm time, so the choice follows the latest
                        // refresh.
                        if (money.compareTo(BigDecimal.ZERO) > 0) {
                            RamState.sessionData.saleData.customer = sdkCustomer
                            val intent = Intent()
                            intent.putExtra("isFromPointEx", true)
                            intent.putExtra("usedExchangeRule", selectedExchangeRule)
                            ActivityNavigator.startCheckout(this@BasePointExchangeActivity, intent)
                        } else {
                            submitPointExchange()
                        }
                    }

                    override fun onQuit() {
                        RamState.sessionData.saleData.pointExchangeProductUid = 0L
                        RamState.sessionData.saleData.secondPointExchangeProductUid = 0L
                        exchangeInProgress = false
                        RamState.sessionData.restoreSellingData()
                    }
                })
                confirmDialog.show(this@BasePointExchangeActivity)
            }
        }
    }

    private fun submitPointExchange() {
        // The "waitPay" tag ties this dialog to the branch of onLoadingEvent that finishes or
        // rolls back the exchange.
        loadingDialog = LoadingDialog.newInstance(tag + "waitPay", getString(R.string.paying))
        loadingDialog!!.show(this@BasePointExchangeActivity)
        // Each submission gets a fresh external order id.
        RamState.sessionData.externalOrderId = NumberUtils.generateUid()
        val sellingAmount = RamState.sessionData.saleData.totalDiscount
        // A single zero-amount stored-value card payment
        val payments = ArrayList<SdkTicketPayment>()
            val payment = SdkTicketPayment()
            payment.payMethod="储值卡"
            payment.amount = BigDecimal.ZERO
            payment.payMethodCode = 2
            payments.add(payment)

        pointCheckout = TicketUtil(
            RamState.sessionData.externalOrderId,
            sellingAmount,
            payments
        )
        pointCheckout!!.setProducts(ArrayList(RamState.sessionData.saleData.productList.map { it.deepCopy() }))

        let {
            // If cloning throws, the same customer instance is passed on instead of a copy.
            val member: SdkCustomer = try {
                sdkCustomer.clone() as SdkCustomer
            } catch (e: CloneNotSupportedException) {
                e.printStackTrace()
                sdkCustomer
            }
            pointCheckout!!.setCustomerInfo(
                member,
                BigDecimal.ZERO,
                RamState.sessionData.saleData.taxAmount,
                BigDecimal.ZERO,
                BigDecimal.ZERO
            )
        }

        pointCheckout!!.setMarkNO("")
        val saveTables = LinkedList<SdkRestaurantTable>()
        pointCheckout!!.setSaveTables(saveTables)
        val havePromotion = RamState.sessionData.saleData.discountResult
        pointCheckout!!.setTaxFee(havePromotion.taxFee)
        pointCheckout!!.setServiceFee(havePromotion.serviceFee)
        // Both !! calls require that a rule was selected before submission.
        pointCheckout!!.setPointExchangeRuleUserId(selectedExchangeRule?.userId!!)
        pointCheckout!!.setPointExchangeRuleUid(selectedExchangeRule?.uid!!)
        pointCheckout!!.setPointExchangeQuantity(1)
        pointCheckout!!.saveLocalOrder()
        // This deduction is reversed in onLoadingEvent when the "waitPay" event reports
        // callBackCode 2.
        sdkCustomer.point =
            sdkCustomer.point.subtract(RamState.sessionData.saleData.taxAmount)
        if (RamState.sessionData.savedCustomer != null) {
            // The saved customer's balance is synced only when it equals sdkCustomer under equals.
            if ((RamState.sessionData.savedCustomer as SdkCustomer?) == sdkCustomer) {
                RamState.sessionData.savedCustomer!!
                    .point = sdkCustomer.point
            }
        }
        // The ticket is committed only when it is marked as pending sync.
        if (pointCheckout!!.isPendingSync) {
            pointCheckout!!.commitCustomerTickets(object : SaleResultCallback {
                override fun success() {
                    val loadingEvent = LoadingEvent()
                    loadingEvent.tag = tag + "waitPay"
                    // With a dialog open, success goes out as a status 1 event on the UI thread.
                    // With no dialog, the ticket is saved and printed here directly.
                    if (this@BasePointExchangeActivity.loadingDialog != null) {
                        loadingEvent.status = 1
                        loadingEvent.msg = getString(R.string.point_exchange_success)
                        runOnUiThread(object : Runnable {
                            override fun run() {
                                if (this@BasePointExchangeActivity.loadingDialog != null) BusProvider.getInstance()
                                    .post(loadingEvent)
                            }
                        })
                    } else {
                        pointCheckout!!.saveAndPrint()
                    }
                }

                override fun error() {
                    val loadingEvent = LoadingEvent()
                    loadingEvent.tag = tag + "waitPay"
                    // Without a dialog, nothing is posted on error.
                    if (this@BasePointExchangeActivity.loadingDialog != null) {
                        loadingEvent.status = 2
                        loadingEvent.msg = getString(R.string.point_exchange_fail)
                        runOnUiThread(object : Runnable {
                            override fun run() {
                                if (this@BasePointExchangeActivity.loadingDialog != null) {
                                    BusProvider.getInstance()
                                        .post(loadingEvent)
                                }
                            }
                        })
                    }
                }
            })
        }
    }

    @Subscribe
    open fun onHttpResponse(data: ApiRespondData<*>) {
        val tag = data.tag
        // Ignores responses whose tag was not registered through addTag.
        if (!tags.contains(tag)) return
        val loadingEvent = LoadingEvent()
        if (data.isSuccess) {
            // Events are posted only while a loading dialog exists: status 1 for success and
            // status 2 with the server error text for failure.
            if (loadingDialog != null) {
                loadingEvent.tag = tag
                loadingEvent.status = 1
                loadingEvent.msg = getString(R.string.point_exchange_success)
                if (tag == (this@BasePointExchangeActivity.tag + "exchangeCouponCode")) {
                    val result = data.result
                    // Only the coupon reply's result is kept, and it becomes null if it is not a
                    // PointExchangeCoupon.
                    pointExchangeCoupon = result as? PointExchangeCoupon
                }
                BusProvider.getInstance().post(loadingEvent)
            }
        } else {
            if (loadingDialog != null) {
                loadingEvent.tag = tag
                loadingEvent.status = 2
                loadingEvent.msg = data.allErrorMessage
                BusProvider.getInstance().post(loadingEvent)
            }
        }
    }

    private fun finishWithResult() {
        // Unregistering first stops further bus events from reaching this activity while it
        // finishes.
        unregisterBus()
        RamState.sessionData.restoreSellingData()
        val intent = Intent()
        intent.putExtra("sdkCustomer", sdkCustomer)

        // RESULT_OK is returned only when giftType is not 1 and the product has no pass product
        // uid; in every other case the result code is 1.
        if (selectedExchangeRule!!.giftType != 1 && selectedProduct!!.promotionPassProductUid == 0L) {
            setResult(RESULT_OK, intent)
        } else {
            setResult(1, intent)
        }
        finish()
    }

    @Subscribe
    open fun onLoadingEvent(event: LoadingEvent) {
        val tag = event.tag
        Logger.log("chl", ">>>>>>>>>>>> $tag")
        when (tag) {
            this@BasePointExchangeActivity.tag + "waitPay" -> {
                // callBackCode 1 saves and prints the ticket, then finishes. callBackCode 2 gives
                // back the deducted amount, ends the exchange and rebuilds the session from the
                // backup.
                if (event.callBackCode == 1) {
                    pointCheckout!!.saveAndPrint()
                    finishWithResult()
                } else if (event.callBackCode == 2) {
                    sdkCustomer.point =
                        sdkCustomer.point.add(RamState.sessionData.saleData.taxAmount)
                    exchangeInProgress = false
                    RamState.sessionData.clearSellingData()
                    // The session is cleared before it is restored.
                    RamState.sessionData.restoreSellingData()
                }
            }

            this@BasePointExchangeActivity.tag + "exchangeCouponCode" -> {
                if (event.callBackCode == 1) {
                    // Coupon points are deducted only after a callBackCode of 1.
                    sdkCustomer.point =
                        sdkCustomer.point.subtract(selectedExchangeRule!!.pointToExchange)
                    val codes = pointExchangeCoupon?.codes
                    // A print job is queued only when the exchange returned at least one coupon
                    // code.
                    if (codes != null && codes.isNotEmpty()) {
                        HardwareService.getInstance().addJob(PointExchangeTask(RamState.cashierData.loginCashier, sdkCustomer, selectedExchangeRule, pointExchangeCoupon))
                    }
                    finishWithResult()
                }
            }
        }
    }

    /**
     * Creates the map on first use. A lookup that returned null is stored but treated as a miss,
     * so that id is looked up again on the next call.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) viewCache = HashMap<Int?, View?>()
        var view = viewCache!!.get(id)
        if (view == null) {
            view = findViewById<View?>(id)
            viewCache!!.put(id, view)
        }
        return view
    }

    companion object {}

}
