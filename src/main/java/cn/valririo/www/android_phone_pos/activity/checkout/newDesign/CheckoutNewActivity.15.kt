package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.view.View
import cn.valririo.www.android_phone_pos.activity.ActivityDialogHolder
import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper
import cn.valririo.www.android_phone_pos.activity.comm.ForceCheckoutDialog
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.app.RamStatic
import cn.valririo.www.hangorder.HangOrderApi
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.log.Logger
import cn.valririo.www.order.CustomerRequester
import cn.valririo.www.order.OnlinePayRequests
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.ClientDisplayEvent
import cn.valririo.www.service.common.EventPoster
import cn.valririo.www.service.log.LogService
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkOnlinePayCancelResult
import cn.valririo.www.vo.SdkOnlinePayResult
import com.android.volley.TimeoutError
import com.d.b.Subscribe

class CheckoutNewActivity : BaseActivity(), View.OnClickListener {
    private lateinit var customerData: CustomerData
    private lateinit var payData: CheckoutPayOrderBuilder
    private var activityCallback: ActivityDialogHolder? = null
    private lateinit var extData: ExtData
    private var couponSyncPending = false
    private lateinit var statusData: PrePayState
    private var callback: ForceCheckoutDialog? = null
    private var discountApplied = false

    /**
     * 处理网络回调
     */
    @Subscribe
    fun onHttpRespond(data: ApiRespondData<*>) {
        val tag = data.tag
        Logger.d("PayFragment respondTag = $tag")
        // The bus delivers every response to every subscriber, so only tags this activity
        // registered in `tags` are handled and all others are ignored.
        if (!tags.contains(tag)) return
        Logger.d("data.isSuccess() = ${data.isSuccess()}")

        dismissLoading()
        if (data.isSuccess()) {
            when {
                // Coupons are applied one request at a time. Each success drops the head coupon,
                // which is the one just confirmed, and sends the next under the same tag. Once the
                // list is empty, discounts are allowed and checkout is retried.
                tag == this.tag + "use-coupon" -> {
                    if (CheckoutState.getPromotionCoupons().size > 0) {
                        CheckoutState.getPromotionCoupons().removeAt(0)
                    }
                    if (CheckoutState.getPromotionCoupons().size > 0) {
                        CustomerRequester.usePromotionCoupon(CheckoutState.getPromotionCoupons()[0], tag)
                    } else {
                        couponSyncPending = false
                        CheckoutState.setAllowDiscount(true)
                        tryCheckout()
                    }
                }

                tag == this.tag + "onlinePay" || tag == this.tag + "generalCodeCheckRequest" -> {
                    if (data.result != null) {
                        LogService.getInstance()
                            .log("在线支付返回成功：${JsonUtil.getGson().toJson(data.result)}")
                        if (tag == this.tag + "onlinePay") {
                            val result = data.result as SdkOnlinePayResult?
                            if (result != null) {
                                // Only the `onlinePay` result carries a coupon fee.
                                // `generalCodeCheckRequest` updates just the order numbers.
                                extData.setCouponFee(result.couponFee)
                                payData.setLocalOrderNo(result.localOrderNo)
                                payData.setExternalOrderNo(result.externalOrderNo)
                            }
                        } else if (tag == this.tag + "generalCodeCheckRequest") {
                            val result = data.result as SdkOnlinePayResult?
                            if (result != null) {
                                payData.setLocalOrderNo(result.localOrderNo)
                                payData.setExternalOrderNo(result.externalOrderNo)
                            }
                        }
                    } else {
                        LogService.getInstance().log("在线支付返回成功：${data.raw}")
                    }

                    // There are three outcomes. With `discountApplied`, the response goes to the
                    // holder with code 0. Otherwise an open force-checkout dialog is closed and
                    // checkout is retried with coupons allowed. Failing both, a success message is
                    // shown.
                    if (discountApplied) {
                        activityCallback?.handleRespond(data, tag, 0)
                    } else if (callback != null && callback!!.isAdded) {
                        LogService.getInstance()
                            .log("CheckoutNewActivity respondTag.equals(tag + TAG_ONLINE_PAY) && forceCheckoutDialog != null ...")
                        callback?.dismissAllowingStateLoss()
                        CheckoutState.setAllowCoupon(true)
                        tryCheckout()
                    } else {
                        activityCallback?.showResultId(tag, cn.valririo.www.android_phone_pos.newWholesale.R.string.pay_success)
                    }
                }

                // A successful status poll needs no action here.
                tag == this.tag + "waitOnlinePayStatus" -> {
                }

                tag == this.tag + "searchCustomers" -> {
                    dismissLoading()
                    val customer = data.result as? SdkCustomer
                    if (customer == null) {
                        dismissLoading()
                        showShortMessage(cn.valririo.www.android_phone_pos.newWholesale.R.string.search_no_customers)
                    } else {
                        // `!!` throws if there is no selling data.
                        CheckoutState.getSellingData()!!.loginMember = customer
                        customerData.setSearching(false)
                        customerData.showMember(CheckoutState.getSellingData()!!.loginMember)
                        tryCheckout()
                    }
                }

                tag == this.tag + "onlinePayCancel" -> {
                    // The tag is dropped, so any later response under it is ignored.
                    tags.remove(tag)
                    if (discountApplied) {
                        activityCallback?.handleRespond(data, tag, 1)
                        // The order numbers are cleared after the holder has handled the cancel,
                        // so the next payment does not reuse them.
                        payData.setLocalOrderNo(null)
                        payData.setExternalOrderNo(null)
                        payData.setThirdPayOrderNo(null)
                    } else {
                        var cancelResult: SdkOnlinePayCancelResult? = data.result as? SdkOnlinePayCancelResult
                        Logger.d("cancelResult = $cancelResult")
                        if (cancelResult != null) {
                            LogService.getInstance()
                                .log("取消支付的结果：${JsonUtil.getGson().toJson(cancelResult)}")
                            // A cancel can find the payment already completed, and that is
                            // reported as paid rather than cancelled.
                            if (cancelResult.isPayed) {
                                activityCallback?.showResultText(tag, AndroidUtil.getString(cn.valririo.www.android_phone_pos.newWholesale.R.string.pay_success_already))
                            } else {
                                activityCallback?.showResultId(tag, cn.valririo.www.android_phone_pos.newWholesale.R.string.pay_cancel_already)
                            }
                        } else {
                            LogService.getInstance().log("取消支付的结果：${getString(cn.valririo.www.android_phone_pos.newWholesale.R.string.pay_cancel_already)}")
                            activityCallback?.showResultId(tag, cn.valririo.www.android_phone_pos.newWholesale.R.string.pay_cancel_already)
                        }
                    }
                }

                tag == this.tag + "delHangOrderTemp" -> {
                    // Parked orders are deleted one by one under the same tag. Each success
                    // removes the head id and deletes the next; when none remain, checkout
                    // resumes. `!!` throws if the id list is null.
                    if (extData.getHangOrderIds()!!.size > 0) {
                        extData.getHangOrderIds()?.removeAt(0)
                    }

                    if (extData.getHangOrderIds()!!.size > 0) {
                        showLoadingWithLog("删除挂单中...")
                        HangOrderApi.deleteHangOrder(extData.getHangOrderIds()!![0].toLong(), tag)
                        addTag(tag)
                    } else {
                        tryCheckout()
                    }
                }
            }
        } else {
            // Any failure, network or server, resets the pre-pay state to 0.
            statusData.setPrePay(0)
            val volleyError = data.volleyError
            Logger.d("volleyError = $volleyError")

            if (volleyError != null) {
                if (tag == this.tag + "onlinePay" || tag == this.tag + "generalCodeCheckRequest") {
                    LogService.getInstance().log("在线支付返回失败：ticketUid: ${RamStatic.productSelection.ticketUid}, VolleyError")
                }
                if (tag == this.tag + "waitOnlinePayStatus") {
                    activityCallback?.loadingDialog?.dismissAllowingStateLoss()
                    // A poll that times out is sent again for the same local order number and its
                    // tag is registered again. Any other network error posts
                    // `ClientDisplayEvent(6)` to both buses.
                    if (volleyError::class.java == TimeoutError::class.java) {
                        val getPayTag = this.tag + "waitOnlinePayStatus"
                        OnlinePayRequests.waitQrCodePaying(payData.getLocalOrderNo(), getPayTag)
                        addTag(getPayTag)
                    } else {
                        ClientDisplayEvent(6).let {
                            BusProvider.getInstance().post(it)
                            EventPoster.post(it)
                        }
                    }
                } else {
                    Logger.d("loadingDialog dismiss")
                    dismissLoading()
                    activityCallback?.loadingDialog?.dismissAllowingStateLoss()
                    // If coupons are allowed, a failed coupon drops every pending coupon and
                    // checkout goes on without them. The return skips the error dialog. Otherwise
                    // `resetCoupon()` runs and the error is still shown.
                    if (tag == this.tag + "use-coupon") {
                        if (CheckoutState.isAllowCoupon()) {
                            CheckoutState.getPromotionCoupons().clear()
                            CheckoutState.getSellingData()!!.promotionCoupons = null
                            tryCheckout()
                            return
                        } else {
                            resetCoupon()
                        }
                    }
                    // Dialogs are only shown while the activity is active; otherwise a toast is
                    // used.
                    if (isActive) {
                        if (tag == this.tag + "onlinePay" || tag == this.tag + "generalCodeCheckRequest") {
                            showNetErrorDialog()
                        } else {
                            DialogHelper.getInstance().showRetryDialog(this)
                        }
                    } else {
                        showShortMessage(cn.valririo.www.android_phone_pos.newWholesale.R.string.net_error_warning)
                    }
                    notifyWxFacePayResult(false)
                }
            } else {
                // A server-side error with no network error ends this tag, so it is unregistered.
                tags.remove(tag)
                if (tag == this.tag + "onlinePay" || tag == this.tag + "onlinePayCancel" || tag == this.tag + "generalCodeCheckRequest") {
                    if (tag == this.tag + "onlinePay" || tag == this.tag + "generalCodeCheckRequest") {
                        LogService.getInstance().log("在线支付返回失败：ticketUid: ${RamStatic.productSelection.ticketUid}, ${data.allErrorMessage}")
                    }
                    if (tag == this.tag + "onlinePayCancel") {
                        LogService.getInstance().log("在线支付取消失败：ticketUid: ${RamStatic.productSelection.ticketUid}, ${data.allErrorMessage}")
                    }
                    // The web order number is assigned as the pre-ticket uid before the error is
                    // shown.
                    CheckoutState.assignPreTicketUid(extData.getWebOrderNo())
                    activityCallback?.showErrorText(tag, data.allErrorMessage)
                } else {
                    showShortMessage(data.allErrorMessage)
                    if (tag == this.tag + "use-coupon") {
                        if (CheckoutState.isAllowCoupon()) {
                            CheckoutState.getPromotionCoupons().clear()
                            CheckoutState.getSellingData()!!.promotionCoupons = null
                            tryCheckout()
                        } else {
                            resetCoupon()
                        }
                    } else if (tag == this.tag + "waitOnlinePayStatus") {
                        ClientDisplayEvent(6).let {
                            BusProvider.getInstance().post(it)
                            EventPoster.post(it)
                        }
                    } else if (tag == this.tag + "searchCustomers") {
                        dismissLoading()
                    }
                }
            }
        }
    }
}
