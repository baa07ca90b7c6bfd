/*
 * Searches locally stored point-exchange rules by keyword, either for gift products or for
 * coupons, and lists the matches. onCreate copies the customer and their point balance from the
 * intent into fields inherited from BasePointExchangeActivity and sets the title and hint for the
 * mode. A search key action then runs a SQL query, keeps its cursor in the inherited cursor field,
 * and wraps it in PointProductAdapter or PointCouponAdapter. The three @Subscribe overrides only
 * call super; they are re-annotated so Otto, which reads annotations on the registered class,
 * delivers events to them.
 */
package cn.valririo.www.android_phone_pos.activity.customer.point_mall

import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.util.ViewUtil
import app.data.dao.DatabaseHelper
import app.util.DateUtil
import com.squareup.otto.Subscribe
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.otto.RefreshEvent
import cn.valririo.www.vo.SdkCustomer
import com.tencent.wcdb.DatabaseUtils
import me.grantland.widget.AutofitTextView

class PointSearchActivity : BasePointExchangeActivity() {
    /**
     * True searches gift products; the intent extra "productMode" set to false switches to
     * coupons.
     */
    private var productMode = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_point_coupon_search)
        registerBus()

        val sdkCustomer = intent.getSerializableExtra("sdkCustomer") as SdkCustomer
        this.sdkCustomer = sdkCustomer
        val point = this.sdkCustomer.point
        this.point = point
        productMode = intent.getBooleanExtra("productMode", true)

        findViewById<ImageView>(R.id.clear_iv).setOnClickListener { view ->
            findViewById<EditText>(R.id.keyword_et).setText("")
            // Clearing the keyword also removes the current results.
            findViewById<RecyclerView>(R.id.rv).adapter = null
        }

        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rv).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv).addItemDecoration(PointItemDecoration())

        if (productMode) {
            findViewById<AutofitTextView>(R.id.title_tv).text = getString(R.string.search_point_exchange_product)
            findViewById<EditText>(R.id.keyword_et).hint = ViewUtil.getString2(R.string.point_mall_search_product_hint)
        } else {
            findViewById<AutofitTextView>(R.id.title_tv).text = getString(R.string.search_point_exchange_coupon)
            findViewById<EditText>(R.id.keyword_et).hint = ViewUtil.getString2(R.string.point_mall_search_coupon_hint)
        }
        findViewById<EditText>(R.id.keyword_et).setOnEditorActionListener { v, actionId, event ->
            if ((event == null || event.action == KeyEvent.ACTION_DOWN)
                    && (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL)) {
                val keywordTmp = findViewById<EditText>(R.id.keyword_et).text.toString()
                val keyword = keywordTmp.trim()
                // A keyword that is blank after trimming shows a prompt and runs no query.
                if (keyword.isEmpty()) {
                    showToastRes(R.string.input_first)
                    return@setOnEditorActionListener false
                }

                // Compared as text with startDate and endDate; a null date leaves that end of the
                // range open.
                val today = DateUtil.getNowDateTimeStr()

                if (productMode) {
                    // The LEFT JOIN keeps rules without items and yields one row per item
                    // otherwise; _id is rule.uid * 32 + item uid (0 if none), so rule 3 with item
                    // 5 gives 101. Products match on name or barcode, with giftType "0".
                    cursor = DatabaseHelper.getDatabase().query("CustomerPointExchangeRule rule JOIN product on giftUId = product.uid LEFT JOIN CustomerPointExchangeRuleItem item ON rule.uid=item.customerPointExchangeRuleUid",
                            arrayOf("rule.*", "item.uid", "item.giftQuantity", "item.amountToExchange",
                                    "item.pointToExchange", "(rule.uid * 32 + IFNULL(item.uid, 0)) AS _id"),
                            "rule.enable=1 AND product.enable=1 AND giftType=? AND (rule.startDate ISNULL OR rule.startDate<=?) AND (rule.endDate ISNULL OR rule.endDate>=?) AND (product.name LIKE ? OR product.barcode LIKE ?)",
                            arrayOf("0", today, today, "%$keyword%", "%$keyword%"),
                            null, null, null)
                    // Writes every row of the result to the log.
                    DatabaseUtils.dumpCursor(cursor)
                    findViewById<RecyclerView>(R.id.rv).adapter = PointProductAdapter(this@PointSearchActivity, cursor!!)
                } else {
                    // Coupon rules use giftType "1", are joined to promotionCoupon and match on
                    // name only; each row's _id is the rule uid.
                    cursor = DatabaseHelper.getDatabase().query("CustomerPointExchangeRule rule JOIN promotionCoupon pc on giftUId = pc.uid",
                            arrayOf("rule.*", "rule.uid AS _id"),
                            "rule.enable=1 AND pc.enable=1 AND giftType=? AND (rule.startDate ISNULL OR rule.startDate<=?) AND (rule.endDate ISNULL OR rule.endDate>=?) AND (pc.name LIKE ?)",
                            arrayOf("1", today, today, "%$keyword%"),
                            null, null, null)
                    DatabaseUtils.dumpCursor(cursor)
                    findViewById<RecyclerView>(R.id.rv).adapter = PointCouponAdapter(this@PointSearchActivity, cursor!!)
                }
            }

            // Returning false leaves the editor's default action handling in place.
            return@setOnEditorActionListener false
        }
    }

    @Subscribe
    override fun onHttpResponse(response: ApiRespondData<*>) {
        super.onHttpResponse(response)
    }

    @Subscribe
    override fun onLoadingEvent(event: LoadingEvent) {
        super.onLoadingEvent(event)
    }

    @Subscribe
    override fun onRefreshEvent(event: RefreshEvent) {
        super.onRefreshEvent(event)
    }
}
