package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.app.Fragment
import android.view.View
import cn.valririo.www.android_phone_pos.activity.ActivityDialogHolder
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.app.AppConfig
import cn.valririo.www.app.RamStatic
import cn.valririo.www.http.ApiRequest
import cn.valririo.www.order.OnlinePayRequests
import cn.valririo.www.service.log.LogService
import cn.valririo.www.util.ListUtils
import cn.valririo.www.util.StringUtils
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.vo.SdkGuider
import cn.valririo.www.wxfacepay.WxApiHelper
import cn.valririo.www.wxfacepay.WxFacePayCallBack
import com.android.volley.RetryPolicy
import kotlinx.android.synthetic.main.activity_checkout_new.*
import java.math.BigDecimal

class CheckoutNewActivity : BaseActivity(), View.OnClickListener {

    companion object

    private var payMode = -1
    private lateinit var payData: CheckoutPayOrderBuilder
    private lateinit var extData: ExtData
    private lateinit var customerData: CustomerData
    private var remarks: String? = null
    private val fragments = listOf<Fragment>()

    private var combinePay = false // 是否是混合支付
    private var onlinePayMethod: SdkCustomerPayMethod? = null
    private var alipayPayMethod: SdkCustomerPayMethod? = null
    private var discountApplied = false
    private var activityCallback: ActivityDialogHolder? = ActivityDialogHolder(this, false)
    private var guiders: List<SdkGuider>? = null // 服务员

    private fun savePayItem(payMethod: SdkCustomerPayMethod?, amount: BigDecimal) {
        // 混合支付且已有支付单号时，只处理 code 为 -999999999 的支付方式
        if (combinePay && !payData.thirdPayOrderNo.isNullOrEmpty()) {
            // In combined payment with a third-party order number already set, only the method
            // with code -999999999 is recorded; any other method returns without changing
            // payItems.
            val payMethodCode = payMethod!!.code
            if (payMethodCode == null || payMethodCode != -999999999) {
                return
            }
            // At most one -999999999 entry is removed, so a new amount replaces the old one
            // instead of adding a second line; the break ends the loop right after the removal so
            // the changed key set is not iterated further.
            for (item in CheckoutState.payItems.keys) {
                val code = item.code
                if (code != null && code == -999999999) {
                    CheckoutState.payItems.remove(item)
                    break
                }
            }
            // The amount is stored under alipayPayMethod or onlinePayMethod, not under payMethod,
            // depending on whether the order number passes the bank-card-number check; the chosen
            // one must be non-null here.
            if (OnlinePayRequests.isBankCardNumber(payData.thirdPayOrderNo))
                CheckoutState.payItems[alipayPayMethod!!] = amount
            else
                CheckoutState.payItems[onlinePayMethod!!] = amount
            return
        }
        // Outside that case, an existing entry for the same method gets the new amount.
        CheckoutState.payItems[payMethod!!] = amount
    }

    private fun updateGuiderView() {
        guider_tv.isActivated = ListUtils.isNotEmpty(guiders)
        // With guiders set, the left padding drops from 12dp to 4dp and the sticker is shown; the
        // remark and label views follow the same rule.
        val paddingLeft = if (ListUtils.isNotEmpty(guiders)) AndroidUtil.dp2px(4) else AndroidUtil.dp2px(12)
        guider_tv.setPadding(paddingLeft, 0, AndroidUtil.dp2px(12), 0)
        guider_stick_rl.visibility = if (ListUtils.isNotEmpty(guiders)) View.VISIBLE else View.GONE
    }

    private fun updateRemarkView() {
        if (remarks.isNullOrEmpty()) {
            remark_tv.isActivated = false
            remark_tv.setPadding(AndroidUtil.dp2px(12), 0, AndroidUtil.dp2px(12), 0)
            remark_stick_rl.visibility = View.GONE
        } else {
            remark_tv.isActivated = true
            remark_tv.setPadding(AndroidUtil.dp2px(4), 0, AndroidUtil.dp2px(12), 0)
            remark_stick_rl.visibility = View.VISIBLE
        }
    }

    private fun updateLabelView() {
        extData.ticketTags.also {
            if (it.isNullOrEmpty()) {
                label_tv.isActivated = false
                label_tv.setPadding(AndroidUtil.dp2px(12), 0, AndroidUtil.dp2px(12), 0)
                label_stick_rl.visibility = View.GONE
            } else {
                label_tv.isActivated = true
                label_tv.setPadding(AndroidUtil.dp2px(4), 0, AndroidUtil.dp2px(12), 0)
                label_stick_rl.visibility = View.VISIBLE
            }
        }
    }

    // 初始化会员信息+提成信息数据
    private fun initCustomerData() {

        customerData.init()

        // 提成数据
        customerData.initCommission()

        // 积分数据
        customerData.initPoint()

        // 服务费数据
        customerData.initServiceFee()

        // 积分兑换
        RamStatic.ProductSelection.sellingData.payPoint = BigDecimal.ZERO

        if (CheckoutState.sellingData!!.loginMember != null) {
            customer_name_tv.text = CheckoutState.sellingData!!.loginMember.name
            customer_ll.isActivated = true
        } else {
            customer_name_tv.text = getString(R.string.customer_login)
            customer_iv.setImageDrawable(resources.getDrawable(R.drawable.customer_pic_state))
            customer_ll.isActivated = false
        }

        // 抵扣
        val useCustomerBalance = !CheckoutState.pointExchanged &&
                CheckoutState.sellingData!!.loginMember != null &&
                payMode == 0
        customerData.updateDeduction(useCustomerBalance)

        // 刷新一下各种支付方式
        fragments.forEach {
            // Only PayMethodFragment instances are refreshed; other fragments in the list are
            // skipped.
            if (it is PayMethodFragment) {
                it.refresh()
            }
        }
    }


    private fun startOnlinePay(onlinePayPosition: Int) {
        LogService.getInstance().log("startOnlinePay onlinePayMethod..." + CheckoutState.customerPayMethod)
        CheckoutState.customerPayMethod?.let {
            // discountApplied is reloaded from AppConfig on every start, and requestOnlinePay
            // reads it to choose its request.
            discountApplied = AppConfig.discountApplied
            if (!discountApplied && it.isGeneralOpenPay) {
                discountApplied = false
                val generalRequestTag = tag + "generalCodeCheckRequest"
                OnlinePayRequests.posScanClientPay(
                    CheckoutState.preTicket!!.uid,
                    CheckoutState.onlinePayAmount,
                    it.name,
                    payData.thirdPayOrderNo,
                    generalRequestTag,
                    ApiRequest.retryPolicy() as RetryPolicy?
                )
                addTag(generalRequestTag)
                showOnlinePayDialog(onlinePayPosition, generalRequestTag)
            } else if (it.isWxFacePay) {
                startWxFacePay(it)
            } else {
                val onlinePayRequestTag = tag + "onlinePay"
                requestOnlinePay(onlinePayPosition, it.code, onlinePayRequestTag)
                showOnlinePayDialog(onlinePayPosition, onlinePayRequestTag)
            }
        }
    }

    private fun requestOnlinePay(onlinePayPosition: Int, onlinePayMethodCode: Int, tag: String) {
        // With discountApplied, payOnline is sent without the position; otherwise
        // payOnlineByTicket also carries onlinePayPosition.
        if (discountApplied) {
            OnlinePayRequests.payOnline(
                CheckoutState.preTicket!!.uid,
                payData.thirdPayOrderNo,
                CheckoutState.onlinePayAmount,
                onlinePayMethodCode,
                CheckoutState.sellingData!!.resultPlus,
                tag
            )
        } else {
            OnlinePayRequests.payOnlineByTicket(
                CheckoutState.preTicket!!.uid,
                payData.thirdPayOrderNo,
                CheckoutState.onlinePayAmount,
                onlinePayMethodCode,
                onlinePayPosition,
                CheckoutState.sellingData!!.resultPlus,
                tag
            )
        }
        addTag(tag)
    }

    //进入人脸支付
    private fun startWxFacePay(facePayMethod: SdkCustomerPayMethod) {
        showLoadingWithLog(getString(R.string.alipay_del))
        WxApiHelper.goWxFacePay(
            true,
            CheckoutState.onlinePayAmount,
            facePayMethod,
            "0",
            object : WxFacePayCallBack {
                override fun paySuccess(
                    totalAmount: String,
                    paymethod: String,
                    facePayRemark: String,
                    externalOrderNo: String
                ) {
                }

                override fun payFail(msg: String) {
                    // runOnUiThread moves the work to the main thread, where the loading dialog
                    // and messages must be handled.
                    runOnUiThread {
                        dismissLoading()
                        if (StringUtils.isNotEmpty(msg)) {
                            showShortMessage(msg)
                        }
                    }
                }

                override fun goActivateDevice(params: HashMap<*, *>?) {}
                // The face code becomes the third-party order number, and discountApplied is set
                // so the request goes through payOnline like the other discounted path.
                override fun brushFaceSuccess(faceCode: String) {
                    runOnUiThread {
                        dismissLoading()
                        payData.thirdPayOrderNo = faceCode
                        discountApplied = true
                        val onlinePayRequestTag = tag + "onlinePay"
                        OnlinePayRequests.payOnline(
                            CheckoutState.preTicket!!.uid,
                            payData.thirdPayOrderNo,
                            CheckoutState.onlinePayAmount,
                            facePayMethod.code,
                            CheckoutState.sellingData!!.resultPlus,
                            onlinePayRequestTag
                        )
                        addTag(onlinePayRequestTag)

                        // Face payment always opens the dialog with request code 10, whatever the
                        // payment position.
                        showOnlinePayDialog(10, tag + "onlinePay")
                    }
                }
            })
    }

    private fun notifyWxFacePayResult(result: Boolean) {
        // Only face payment reports its result back to WxApiHelper; other methods return without a
        // call.
        if (CheckoutState.customerPayMethod != null && CheckoutState.customerPayMethod!!.isWxFacePay) {
            if (result) {
                WxApiHelper.updateWxpayfacePaySuccess()
            } else {
                WxApiHelper.updateWxpayfacePayError()
            }
        }
    }

    private fun showOnlinePayDialog(requestCode: Int, tag: String) {
        // If a loading dialog is already showing, a second call is ignored, and the existing
        // dialog keeps its own tag and request code.
        if (activityCallback?.loadingDialog?.isAdded == true)
            return
        activityCallback?.loadingDialog =
            LoadingDialog.newInstance(tag, AndroidUtil.getString(R.string.online_pay_ing), 3, requestCode)
        activityCallback?.loadingDialog!!.show(this)
    }
}
