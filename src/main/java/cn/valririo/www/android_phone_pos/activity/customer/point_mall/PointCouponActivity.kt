/*
 * Shows one coupon that can be bought with points and checks whether the customer may exchange for
 * it. onCreate reads the exchange rule, coupon and customer from the intent extras and fills the
 * view. onExchange runs local checks in order: the rule's time expression, excluded dates, then
 * the point balance. Only if all pass does it ask the server for exchange counts. The reply comes
 * back on the event bus to onHttpResponse, which checks the total and per-customer limits and
 * closes the screen with RESULT_OK when neither is used up.
 */
package cn.valririo.www.android_phone_pos.activity.customer.point_mall

import android.os.Bundle
import android.view.View
import app.checkout.discount3.TimeExpression
import app.customer.CustomerHelper
import app.util.DateUtil
import app.util.NumberUtils
import com.squareup.otto.Subscribe
import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeRule
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.CountCustomerExchangeTimesDto
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkPromotionCoupon
import kotlinx.android.synthetic.main.activity_point_coupon_detail.*

class PointCouponActivity : BaseActivity() {

    // These three are set only from intent extras in onCreate, so any use before onCreate throws
    // because they are lateinit.
    private lateinit var syncCustomerPointExchangeRule: SyncCustomerPointExchangeRule
    private lateinit var sdkCustomer: SdkCustomer
    private lateinit var sdkPromotionCoupon: SdkPromotionCoupon

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_point_coupon_detail)
        // Registering before any request is sent lets onHttpResponse receive the reply to the
        // count request made in onExchange.
        registerBus()
        // The casts expect the caller to pass all three extras under these keys; a missing extra
        // makes the cast fail and the activity crashes.
        syncCustomerPointExchangeRule = intent.getSerializableExtra("syncCustomerPointExchangeRule") as SyncCustomerPointExchangeRule
        sdkPromotionCoupon = intent.getSerializableExtra("coupon") as SdkPromotionCoupon
        sdkCustomer = intent.getSerializableExtra("sdkCustomer") as SdkCustomer

        name_tv.text = sdkPromotionCoupon.name
        val start = sdkPromotionCoupon.avaliableBeginTime
        val end = sdkPromotionCoupon.avaliableEndTime

        // The validity row shows only when both ends are present; otherwise it is emptied and set
        // to GONE so no blank row remains.
        if (start != null && end != null) {
            datetime_tv.text = start + " - " + end
            datetime_tv.visibility = View.VISIBLE
        } else {
            datetime_tv.text = ""
            datetime_tv.visibility = View.GONE
        }

        scope_tv.text = sdkPromotionCoupon.description
        ok_btn.isEnabled = true
    }

    // The checks run from cheapest to dearest, and each failure shows a toast and returns before
    // any network call is made.
    fun onExchange(view: View) {
        val cronExpression = syncCustomerPointExchangeRule.cronExpression
        if (cronExpression != null && !cronExpression.isEmpty()) {
            val now = java.util.Date()
            // A null or empty cron expression means the rule has no time restriction and this
            // check is skipped.
            if (!TimeExpression.matchesDateRule(now, syncCustomerPointExchangeRule.cronExpression, null)) {
                showToastRes(R.string.point_exchange_datetime_warning)
                return
            }
        }

        val excludeDateTime = syncCustomerPointExchangeRule.excludeDateTime
        if (excludeDateTime != null && !excludeDateTime.isEmpty()) {
            val today = DateUtil.getTodayString()
            // The rule is rejected when its excluded dates contain today's date string.
            if (excludeDateTime.contains(today)) {
                showToastRes(R.string.point_exchange_today_invalid)
                return
            }
        }

        // For example, pointToExchange 500 against a balance of 320 builds a toast from the string
        // resources with both numbers formatted, and stops there.
        if (syncCustomerPointExchangeRule.pointToExchange > sdkCustomer.point) {
            val customerPoint = StringBuilder(32)
            customerPoint.append(getString(R.string.point_ex_less_1))
                    .append(NumberUtils.formatDefault(syncCustomerPointExchangeRule.pointToExchange))
                    .append(getString(R.string.point_ex_less_2))
                    .append(NumberUtils.formatDefault(sdkCustomer.point))
                    .append(getString(R.string.customer_point_2))
            showToastText(customerPoint.toString())
            return
        }

        // The loading indicator shown here is dismissed only in onHttpResponse when the reply with
        // the matching tag arrives.
        showLoadingDefault()
        // The tag carries logTag so this activity can pick its own reply out of all bus traffic.
        CustomerHelper.countExchangeTimes(sdkCustomer.uid, syncCustomerPointExchangeRule.uid, "${logTag}countCustomerExchangeTimes")
    }

    @Subscribe
    fun onHttpResponse(responseData: ApiRespondData<*>) {
        val tag = responseData.tag
        // The bus delivers every ApiRespondData to every subscriber, so replies with other tags
        // are ignored here.
        if (tag == "${logTag}countCustomerExchangeTimes") {
            dismissLoading()
            if (responseData.isSuccess) {
                val result = responseData.result as? Array<CountCustomerExchangeTimesDto>
                // A missing or empty result gives no limit data, and the exchange is then allowed.
                if (result != null && result.isNotEmpty()) {
                    // Reject when the rule's total or per-customer exchange limit has been reached
                    if (result[0].exchangedQuantity != null
                            && result[0].maxQuantity != null) {
                        // For example, maxQuantity 100 with exchangedQuantity 100 rejects the
                        // exchange; both values must be non-null for the check to run.
                        if (result[0].maxQuantity <= result[0].exchangedQuantity) {
                            showToastRes(R.string.coupon_exchange_time_use_up)
                            return
                        }
                    }

                    if (result[0].customerExchangeQuantity != null
                            && result[0].exchangePersonLimit != null) {
                        // Same rule per customer: a limit of 3 with 3 exchanges already made by
                        // this customer is rejected.
                        if (result[0].exchangePersonLimit <= result[0].customerExchangeQuantity) {
                            showToastRes(R.string.customer_exchange_time_use_up)
                            return
                        }
                    }
                }

                // RESULT_OK is returned only after every check has passed.
                setResult(RESULT_OK)
                // No exchange is made on this screen; the caller learns of success only through
                // RESULT_OK.
                finish()
            } else {
                // On a failed request the screen stays open so the user can try again.
                showToastText(responseData.allErrorMessage)
            }
        }
    }
}
