/*
 * Shows a customer's point-exchange rules as a two-tab list of products and coupons, after syncing
 * those rules into the local database. On first focus a background task registers the rule entity,
 * backs up its tables and syncs them. Progress comes back over the event bus: 100 opens the
 * product tab, and -1 shows a toast and finishes with cancel. Each tab click closes the previous
 * cursor, runs a date-filtered join for its gift type and binds a matching adapter. Results from
 * the screen opened with request code 236 are passed back to this screen's caller.
 */
package cn.valririo.www.android_phone_pos.activity.customer.point_mall

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.common.util.ActivityNavigator
import app.common.util.ViewUtil
import app.data.dao.DatabaseHelper
import app.log.Logger
import app.util.DateUtil

import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeRule
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.otto.ProgressEvent
import cn.valririo.www.otto.RefreshEvent
import cn.valririo.www.vo.SdkCustomer

import com.squareup.otto.Subscribe
import com.tencent.wcdb.DatabaseUtils

import me.grantland.widget.AutofitTextView

class PointMallMainActivity : BasePointExchangeActivity(), View.OnClickListener {

    /** Drops the list of the other tab before the new one is queried. */
    private fun resetPaging() {
        cursor?.close()
        cursor = null
    }

    /**
     * Queries enabled rules of the given gift type whose start date is null or not after today and
     * whose end date is null or not before today. The LEFT JOIN keeps rules without items, giving
     * null item columns. The computed _id is rule uid times 32 plus item uid, or plus 0 with no
     * item: rule 3 with item 5 gives 101, and rule 3 with no item gives 96.
     */
    private fun loadExchangeItems(giftType: Int) {
        val nowDate = DateUtil.getTodayString()
        cursor = DatabaseHelper.getDatabase().query(
            "CustomerPointExchangeRule rule" +
                    " LEFT JOIN CustomerPointExchangeRuleItem item ON rule.uid=item.customerPointExchangeRuleUid",
            arrayOf(
                "rule.*", "item.uid", "item.giftQuantity", "item.amountToExchange", "item.pointToExchange",
                "(rule.uid * 32 + IFNULL(item.uid, 0)) AS _id"
            ),
            "enable=1 AND giftType=? AND (startDate ISNULL OR startDate<=?)" +
                    " AND (endDate ISNULL OR endDate>=?)",
            arrayOf(giftType.toString(), nowDate, nowDate),
            null, null, null
        )
        DatabaseUtils.dumpCursor(cursor)
        // Gift type 0 binds the product adapter and any other value binds the coupon adapter, both
        // over the cursor just assigned.
        findViewById<RecyclerView>(R.id.rv).adapter = if (giftType == 0) {
            PointProductAdapter(this, cursor!!)
        } else {
            PointCouponAdapter(this, cursor!!)
        }
    }

    override fun onFirstFocus(): Boolean {
        showLoadingDefault()
        // The sync runs off the main thread, and its outcome arrives later through onProgress.
        Thread(ExchangeRuleSyncTask).start()
        return super.onFirstFocus()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 236) {
            // Only RESULT_OK and the custom code 1 are forwarded with their data and close the
            // mall; any other result code leaves it open.
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, data)
                finish()
            } else if (resultCode == 1) {
                setResult(1, data)
                finish()
            }
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.right_iv -> {
                val customer = sdkCustomer
                // The search screen receives the customer and whether the product tab is currently
                // the active one.
                ActivityNavigator.openPointSearch(
                    this@PointMallMainActivity, customer,
                    findViewById<TextView>(R.id.product_tv).isActivated
                )
            }

            R.id.product_tv -> {
                // 兑换商品页
                findViewById<View>(R.id.product_indicator).visibility = View.VISIBLE
                findViewById<View>(R.id.coupon_indicator).visibility = View.GONE

                findViewById<TextView>(R.id.product_tv).isActivated = true
                findViewById<TextView>(R.id.coupon_tv).isActivated = false
                // The previous tab's cursor is closed before the new query replaces the field.
                resetPaging()
                loadExchangeItems(0)
            }

            R.id.coupon_tv -> {
                // 兑换优惠券页
                findViewById<View>(R.id.product_indicator).visibility = View.GONE
                findViewById<View>(R.id.coupon_indicator).visibility = View.VISIBLE

                findViewById<TextView>(R.id.product_tv).isActivated = false
                findViewById<TextView>(R.id.coupon_tv).isActivated = true
                resetPaging()
                loadExchangeItems(1)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_customer_point_mall_main)
        // The @Subscribe handlers below only receive events once the bus is registered.
        registerBus()
        // A missing or differently typed extra makes this cast throw, so callers must pass an
        // SdkCustomer under this key.
        sdkCustomer = intent.getSerializableExtra("sdkCustomer") as SdkCustomer
        point = sdkCustomer.point
        findViewById<AutofitTextView>(R.id.title_tv).setText(R.string.point_mall)
        findViewById<ImageView>(R.id.right_iv).setImageResource(R.drawable.icon_customer_search)
        findViewById<ImageView>(R.id.right_iv).setColorFilter(ViewUtil.getColor2(R.color.white))
        findViewById<ImageView>(R.id.right_iv).setOnClickListener(this)

        findViewById<TextView>(R.id.product_tv).setOnClickListener(this)
        findViewById<TextView>(R.id.coupon_tv).setOnClickListener(this)
        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        findViewById<RecyclerView>(R.id.rv).addItemDecoration(PointItemDecoration())
    }

    @Subscribe
    override fun onHttpResponse(data: ApiRespondData<*>) {
        super.onHttpResponse(data)
    }

    @Subscribe
    override fun onLoadingEvent(event: LoadingEvent) {
        super.onLoadingEvent(event)
    }

    @Subscribe
    fun onProgress(event: ProgressEvent) {
        // Progress events can still arrive after the screen starts finishing, and they are ignored
        // then.
        if (isFinishing) {
            return
        }
        // The handling below touches views, so it is posted to the main thread.
        runOnUiThread {
            val progress = event.progress
            Logger.printChunked("XXXXXX progress = ${event.progress}")
            // Only 100 and -1 trigger any action; every other progress value is just logged.
            if (progress == 100) {
                // 同步成功
                dismissLoading()
                // Success passes false to the backup cleanup and failure passes true, and both
                // clear the registered list so the next sync starts empty.
                DatabaseHelper.cleanupRegisteredBackups(false)
                DatabaseHelper.registeredEntities.clear()
                // The simulated click runs the product-tab branch of onClick, which loads gift
                // type 0 for the first display.
                findViewById<TextView>(R.id.product_tv).performClick()
            } else if (progress == -1) {
                // 同步失败
                dismissLoading()
                showToastRes(R.string.get_customer_exchange_rule_fail)
                DatabaseHelper.cleanupRegisteredBackups(true)
                DatabaseHelper.registeredEntities.clear()
                finishWithCancel()
            }
        }
    }

    @Subscribe
    override fun onRefreshEvent(event: RefreshEvent) {
        super.onRefreshEvent(event)
    }

    /**
     * Registers only the exchange-rule entity, then backs up its tables before syncing, in that
     * order.
     */
    private object ExchangeRuleSyncTask : Runnable {
        override fun run() {
            // 同步积分兑换规则
            DatabaseHelper.registeredEntities.clear()
            DatabaseHelper.registeredEntities.add(SyncCustomerPointExchangeRule::class.java)
            DatabaseHelper.backupRegisteredTables()
            DatabaseHelper.syncRegisteredEntities()
        }
    }

}
