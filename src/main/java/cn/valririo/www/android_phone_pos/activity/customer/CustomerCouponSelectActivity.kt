/*
 * Screen where the cashier picks promotion coupons for the current sale. initData gathers the
 * customer's coupons from the session sale, or else from the launching intent, and filters them
 * into the list shown. It also pre-ticks coupons already attached to the sale and puts manual ones
 * on top. Tapping a row toggles it in selectedCoupons. Typing or scanning a code sends a
 * validation request whose reply comes back on the event bus to onHttpRespond, which puts the
 * coupon at the head of the list. Confirm writes the selection back to the session sale and closes
 * with RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.activity.customer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.android_phone_pos.wholesale.ScannerLauncher
import cn.valririo.www.app.RamState
import cn.valririo.www.database.DatabaseHolder
import cn.valririo.www.http.vo.ApiRespondData
import app.log.Logger
import cn.valririo.www.mo.CustomerCoupon
import cn.valririo.www.mo.CustomerCouponStatus
import app.customer.CustomerHelper as CustomerRequester
import app.util.DeviceUtil
import app.util.DateUtil
import app.util.ListUtils
import app.util.StringUtil
import cn.valririo.www.view.BaseRecyclerViewAdapter
import cn.valririo.www.vo.CustomerPromotionCoupon
import cn.valririo.www.vo.SdkPromotionCoupon

import com.squareup.otto.Subscribe

import kotlinx.android.synthetic.main.activity_checkout_coupon.*

import me.grantland.widget.AutofitTextView

/**
 * 选择优惠券的界面
 */
class CustomerCouponSelectActivity : BaseActivity(), View.OnClickListener {

    /**
     * Read from the intent in initData; the value 1 hides the manual code input row in initViews.
     */
    private var fromCustomerCenter = 0

    /**
     * Created in initViews; null only before that runs.
     */
    private var couponAdapter: CouponAdapter? = null

    /**
     * Backing list for the adapter and the list bindItem reads by position; initData may replace
     * it, so the adapter must be built afterwards.
     */
    private var validCoupons: ArrayList<CustomerPromotionCoupon> = ArrayList()
    /**
     * Coupons the user has ticked; on confirm this same list object is stored on the session sale.
     */
    private val selectedCoupons = ArrayList<CustomerPromotionCoupon>()
    /**
     * Raw customer coupons before filtering, taken from the session sale or the intent extra.
     */
    private val customerCoupons = ArrayList<CustomerCoupon>()
    /**
     * Created with the activity and attached to keyboardFl in initViews; it drives inputEt instead
     * of the system keyboard.
     */
    private val keyboardFragment = NumberKeyboardFragment.newInstance()

    /**
     * The bus is registered before any request can be sent, and initData runs before initViews
     * because the adapter wraps validCoupons as it stands at that moment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout_coupon)
        registerBus()

        initData()
        initViews()
    }

    /**
     * The companion lists are shared by every instance and are cleared to null here.
     */
    override fun onDestroy() {
        excludedCoupons = null
        pendingCoupons = null
        super.onDestroy()
    }

    /**
     * When there are neither customer coupons nor usable ones, the number keyboard is opened so a
     * code can be typed straight away.
     */
    override fun onFirstFocus(): Boolean {
        if (ListUtils.isEmpty(customerCoupons) && ListUtils.isEmpty(validCoupons)) {
            if (keyboardFl.visibility == View.GONE) {
                keyboardFl.visibility = View.VISIBLE
            }
        }
        return super.onFirstFocus()
    }

    private fun initData() {
        // Missing extra defaults to 0, which keeps the input row visible.
        fromCustomerCenter = intent.getIntExtra("fromCustomerCenter", 0)
        // Session coupons take priority; the intent extra is only read when the session list is
        // empty.
        if (ListUtils.isNotEmpty(RamState.sessionData.saleData.customerCoupons)) {
            customerCoupons.addAll(RamState.sessionData.saleData.customerCoupons)
        } else {
            val couponsObj = intent.getSerializableExtra("customerCoupons")
            if (couponsObj != null) {
                customerCoupons.addAll(couponsObj as ArrayList<CustomerCoupon>)
            }
        }
        // With no customer coupons validCoupons stays the empty list, and only manual coupons can
        // be added to it below.
        if (customerCoupons.isNotEmpty()) {
            // The shared pending and excluded lists are passed along so the helper can leave those
            // coupons out of the usable set.
            validCoupons = CustomerRequester.filterUsableCoupons(customerCoupons, pendingCoupons, excludedCoupons) as ArrayList<CustomerPromotionCoupon>
        }
        // Coupons already attached to the sale start out ticked.
        if (ListUtils.isNotEmpty(RamState.sessionData.saleData.promotionCoupons)) {
            selectedCoupons.addAll(RamState.sessionData.saleData.promotionCoupons)
        }

        // Must come after validCoupons is assigned, or the inserted coupons would be lost when it
        // is replaced.
        addManualCoupons()
    }

    /**
     * 把不在列表中的已选优惠券（手动添加的，或未登录会员时）加到列表顶部
     */
    private fun addManualCoupons() {
        // Each missing coupon is inserted at index 0, so their order is reversed: session coupons
        // [A, B], both absent, end up as [B, A, ...rest].
        if (ListUtils.isNotEmpty(RamState.sessionData.saleData.promotionCoupons)) {
            for (coupon in RamState.sessionData.saleData.promotionCoupons) {
                if (validCoupons.contains(coupon)) {
                    continue
                }
                // A coupon the list lacks is added only if it was entered by hand or no customer
                // is attached to the sale; others are dropped from view but stay selected.
                if (coupon.isManualAdd || (RamState.sessionData.saleData.customer == null)) {
                    validCoupons.add(0, coupon)
                }
            }
        }
    }

    private fun initViews() {
        if (fromCustomerCenter == 1) {
            inputLl.visibility = View.GONE
        }

        // The scan icon follows the device's scan setting.
        if (DeviceUtil.isScanEnabled()) {
            scanIv.visibility = View.VISIBLE
        } else {
            scanIv.visibility = View.GONE
        }

        // Only the in-app number keyboard should edit this field.
        AndroidUtil.disableSystemKeyboard(inputEt)
        title_tv.text = getString(R.string.coupon)
        right_iv.setImageResource(R.drawable.ic_disable_coupon)

        val ctx: Context = this
        val couponLayoutManager = LinearLayoutManager(ctx)
        couponLayoutManager.orientation = LinearLayoutManager.VERTICAL
        couponRecyclerView.layoutManager = couponLayoutManager
        // Adds 12dp spacing around rows, see CouponDecoration.
        couponRecyclerView.addItemDecoration(CouponDecoration())

        couponAdapter = CouponAdapter(ctx, validCoupons, couponRecyclerView)
        couponAdapter?.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // The tapped row is mapped to its promotion coupon; that result, not the row
                // object, is what gets added to or removed from selectedCoupons.
                val coupon = validCoupons[position]
                val promotionCoupon = CustomerRequester.findPromotionCoupon(coupon)
                if (promotionCoupon != null) {
                    // Deselecting needs no check, but a new selection is allowed only when the
                    // promotionrule table holds at least one row with enable=1 and forRShop=1 for
                    // the coupon's uid.
                    if (selectedCoupons.contains(promotionCoupon)) {
                        selectedCoupons.remove(promotionCoupon)
                    } else if (DatabaseHolder.count("promotionrule", "promotionCouponUid=? AND enable=1 AND forRShop=1", arrayOf(promotionCoupon.promotionCoupon.uid.toString())) > 0) {
                        selectedCoupons.add(promotionCoupon)
                    } else {
                        showShortMessage(R.string.coupon_not_valid)
                    }
                    // Redraws only this row so its select icon reflects the new state.
                    couponAdapter?.notifyItemChanged(position)
                } else {
                    showShortMessage(R.string.coupon_not_valid)
                }
            }
        })

        couponRecyclerView.adapter = couponAdapter
        // The keyboard writes into inputEt; its mode and its container are set before its input
        // listener is attached.
        keyboardFragment.bindInput(inputEt)
        keyboardFragment.setMode(8)
        fragmentManager.beginTransaction()
                .add(R.id.keyboardFl, keyboardFragment, keyboardFragment.javaClass.name)
                .commit()
        // The keyboard reports special keys as text: CLOSE hides the panel, OK submits a non-empty
        // code, and anything else is ignored here.
        keyboardFragment.setOnInputListener(object : NumberKeyboardFragment.OnInputListener {
            override fun onInput(text: String) {
                Logger.log("chl", "合券！！！！！！")
                if ("CLOSE" == text) {
                    keyboardFl.visibility = View.GONE
                } else if ("OK" == text) {
                    if (inputEt.text.toString().isNotEmpty()) {
                        checkCoupon(inputEt.text.toString())
                    }
                }
            }
        })

        // Hidden at start; onFirstFocus or a tap on inputEt opens it.
        keyboardFl.visibility = View.GONE
        // The check button starts disabled; from then on the watcher keeps activated and enabled
        // both equal to whether the input has text.
        checkCouponTv.isActivated = true
        checkCouponTv.isEnabled = false

        checkCouponTv.setOnClickListener(this)
        inputEt.setOnClickListener(this)

        inputEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                checkCouponTv.isActivated = inputEt.text.toString().isNotEmpty()
                checkCouponTv.isEnabled = inputEt.text.toString().isNotEmpty()
            }
        })

        confirmBtn.setOnClickListener(this)
        scanIv.setOnClickListener(this)
        right_iv.setOnClickListener(this)
    }

    /**
     * 获取输入的优惠券
     */
    private fun checkCoupon(coupon: String) {
        // The activity tag plus a suffix marks this request; recording it with addTag lets
        // onHttpRespond accept the matching reply, and the loading dialog stays until that reply
        // arrives.
        val tag = tag + "valid-coupon"
        CustomerRequester.validatePromotionCoupon(coupon, tag)
        addTag(tag)
        showLoadingDefault()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.inputEt -> {
                //输入键盘
                if (keyboardFl.visibility == View.GONE) {
                    keyboardFl.visibility = View.VISIBLE
                }
            }
            R.id.scanIv -> {
                ScannerLauncher.launch(this)
            }
            // Re-checks the text, so an empty input never sends a request.
            R.id.checkCouponTv -> {
                if (inputEt.text.toString().isNotEmpty()) {
                    checkCoupon(inputEt.text.toString())
                }
            }
            R.id.confirmBtn -> {
                // The list is handed over as-is; later changes to selectedCoupons would show on
                // the sale too.
                RamState.sessionData.saleData.promotionCoupons = selectedCoupons
                setResult(Activity.RESULT_OK)
                finish()
            }
            R.id.right_iv -> {
                ActivityNavigator.openMenu(this)
            }
        }
    }

    /**
     * Back first closes an open keyboard panel and consumes the key; only with the panel hidden
     * does it reach the base class.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && keyboardFl.visibility == View.VISIBLE) {
            keyboardFl.visibility = View.GONE
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This branch takes a qrCode string, places it in inputEt with the cursor at the end, and
        // triggers the same check as tapping the button.
        if (requestCode == 58) {
            if (resultCode == Activity.RESULT_OK) {
                val couponCode = data?.getStringExtra("qrCode")
                if (!StringUtil.isEmpty(couponCode)) {
                    inputEt.setText(couponCode)
                    inputEt.setSelection(inputEt.length())
                    checkCouponTv.performClick()
                }
            }
        } else if (requestCode == 202) {
            if (resultCode == Activity.RESULT_OK) {
                val coupon = data?.getSerializableExtra("args_coupon")
                if (coupon != null) {
                    if (!selectedCoupons.contains(coupon)) {
                        selectedCoupons.add(coupon as CustomerPromotionCoupon)
                        couponAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Otto delivers every posted ApiRespondData, so replies whose tag this screen never recorded
     * are ignored.
     */
    @Subscribe
    fun onHttpRespond(data: ApiRespondData<*>) {
        if (!tags.contains(data.tag)) {
            return
        }

        dismissLoading()
        if (data.isSuccess) {
            if (keyboardFl.visibility == View.VISIBLE) {
                keyboardFl.visibility = View.GONE
            }
            // The built coupon uses the code still in inputEt, so editing the field before the
            // reply arrives changes which code is stored.
            val coupon = data.result as SdkPromotionCoupon
            Logger.log("chl", "sdkPromotionCoupon  ====== ${coupon.name}")
            val result = CustomerPromotionCoupon.Builder(true, inputEt.text.toString(), coupon).create()

            // Same active-rule test as row taps: with a rule the detail screen opens, otherwise a
            // message is shown.
            if (DatabaseHolder.count("promotionrule", "promotionCouponUid=? AND enable=1 AND forRShop=1", arrayOf(result.promotionCoupon.uid.toString())) > 0) {
                ActivityNavigator.openCouponDetail(this, result, CustomerCouponStatus.VALID)
            } else {
                showShortMessage(R.string.coupon_not_valid)
            }

            // The coupon is added to the list whether or not it passed the rule test, so an
            // unusable code still shows, styled as such by bindItem.
            keyboardFragment.clear()
            if (!validCoupons.contains(result)) {
                validCoupons.add(0, result)
                // The adapter is given the same list again and re-attached before a full refresh,
                // so the new head row appears.
                couponAdapter?.setDataList(validCoupons)
                couponRecyclerView.adapter = couponAdapter
                couponAdapter?.notifyDataSetChanged()
            } else {
                // A duplicate is not added twice; the list scrolls to the copy that is already
                // there.
                val position = validCoupons.indexOf(result)
                if (position != -1) {
                    couponRecyclerView.smoothScrollToPosition(position)
                }
            }
        } else {
            // The input is cleared on failure too; a transport error gives the generic network
            // message, otherwise the server's message is shown.
            keyboardFragment.clear()
            if (data.volleyError != null) {
                showShortMessage(R.string.net_error_warning)
            } else {
                showShortMessage(data.allErrorMessage)
            }
        }
    }

    /**
     * Every row gets 12dp left, right and bottom, and only the first also gets 12dp on top, so the
     * gap between two rows is 12dp, not 24dp.
     */
    inner class CouponDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)

            val size = AndroidUtil.dimenPx(R.dimen.dp_12)
            val position = parent.getChildAdapterPosition(view)
            if (position == 0) {
                outRect.top = size
            }
            outRect.left = size
            outRect.right = size
            outRect.bottom = size
        }
    }

    /**
     * Single-layout adapter over the coupon list; rows are drawn by ViewHolder.bindItem.
     */
    inner class CouponAdapter(private val context: Context, dataList: List<CustomerPromotionCoupon>, recyclerView: RecyclerView) : BaseRecyclerViewAdapter<CustomerPromotionCoupon>(dataList, recyclerView) {

        override fun createHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val itemView = LayoutInflater.from(context).inflate(R.layout.adapter_checkout_coupon, parent, false)
            return ViewHolder(itemView)
        }

        /**
         * Binding is delegated to the holder, which reads the activity's validCoupons by position.
         */
        override fun bindHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            (holder as ViewHolder).bindItem(position)
        }

        /**
         * Every row uses the one layout, so a fixed type is returned.
         */
        override fun getViewType(position: Int): Int {
            return 1100
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            private val selectIv: ImageView = itemView.findViewById(R.id.selectIv)
            private val codeTv: TextView = itemView.findViewById(R.id.codeTv)
            private val nameTv: AutofitTextView = itemView.findViewById(R.id.nameTv)
            private val dateTimeTv: TextView = itemView.findViewById(R.id.dateTimeTv)
            private val detailTv: TextView = itemView.findViewById(R.id.detailTv)
            private val scopeTv: TextView = itemView.findViewById(R.id.scopeTv)

            private val rootLayout: RelativeLayout = itemView.findViewById(R.id.root_ll)
            private val codeLayout: LinearLayout = itemView.findViewById(R.id.code_ll)
            private val codeDivider: View = itemView.findViewById(R.id.code_dv)

            /**
             * Rows with a promotion coupon are shown as not yet valid or usable, with dates, scope
             * and optional code row; rows without one get a fixed invalid label.
             */
            fun bindItem(position: Int) {
                val coupon = validCoupons[position]
                val promotionCoupon = coupon.promotionCoupon

                codeTv.text = coupon.code
                val status = CustomerRequester.formatCouponPeriod(coupon)
                if (promotionCoupon != null) {
                    // Times are compared as strings, so the suffix is added to the current time
                    // before it is checked against the stored start times.
                    val today = DateUtil.nowDateTime() + ".0"
                    // 优惠券开始时间
                    var startTime = promotionCoupon.startDate
                    // The effective start is the later of the promotion's start and the coupon's
                    // own start; an empty coupon start leaves the promotion's start in place.
                    val createdDateTime = coupon.startDate
                    if (!StringUtil.isEmpty(createdDateTime)) {
                        if (createdDateTime.compareTo(startTime) > 0) {
                            startTime = createdDateTime
                        }
                    }

                    val couponName = StringBuilder()
                    if (startTime.compareTo(today) > 0) {
                        // 优惠券未到有效期
                        couponName.append("[").append(getString(R.string.invalid)).append("] ").append(promotionCoupon.name)
                        // A coupon whose start sorts after now gets the invalid prefix, and its
                        // row is disabled with no select icon or detail link.
                        itemView.isEnabled = false
                        selectIv.visibility = View.INVISIBLE
                        detailTv.visibility = View.INVISIBLE
                    } else {
                        couponName.append(promotionCoupon.name)
                        itemView.isEnabled = true
                        selectIv.visibility = View.VISIBLE
                        detailTv.visibility = View.VISIBLE
                    }

                    // The tick reflects whether this row's coupon is in selectedCoupons.
                    selectIv.isActivated = selectedCoupons.contains(coupon)
                    nameTv.text = couponName.toString()
                    val startDateTime = promotionCoupon.avaliableBeginTime
                    val endDateTime = promotionCoupon.avaliableEndTime
                    // The time range is appended only when both begin and end exist; otherwise
                    // just the period text is shown.
                    val dateTimeStr = if (startDateTime != null && endDateTime != null) {
                        "$status  $startDateTime -- $endDateTime"
                    } else {
                        status
                    }

                    dateTimeTv.text = dateTimeStr
                    detailTv.setOnClickListener {
                        Logger.log("chl", "详情")
                        ActivityNavigator.openCouponDetail(this@CustomerCouponSelectActivity, coupon, CustomerCouponStatus.VALID)
                    }
                    scopeTv.text = CustomerRequester.describeCouponScope(promotionCoupon.uid)
                    // The code row is shown only for coupons entered by hand.
                    if (coupon.isManualAdd) {
                        codeLayout.visibility = View.VISIBLE
                        codeDivider.visibility = View.VISIBLE
                    } else {
                        codeLayout.visibility = View.GONE
                        codeDivider.visibility = View.GONE
                    }
                    // The selected flag marks a row with no active rule row for this uid, the same
                    // test used when tapping and validating.
                    rootLayout.isSelected = (DatabaseHolder.count("promotionrule", "promotionCouponUid=? AND enable=1 AND forRShop=1", arrayOf(promotionCoupon.uid.toString())) == 0L)
                } else {
                    //优惠券无匹配的促销索引
                    selectIv.visibility = View.INVISIBLE
                    // With no matching promotion the row cannot be ticked or opened and is given
                    // the same selected flag as a coupon without a rule.
                    detailTv.visibility = View.INVISIBLE
                    nameTv.setText(R.string.coupon_invalid)
                    dateTimeTv.text = status
                    codeLayout.visibility = View.GONE
                    codeDivider.visibility = View.GONE
                    rootLayout.isSelected = true
                }
            }
        }
    }

    companion object {
        /**
         * Shared by all instances and read elsewhere through the getters below; initData passes
         * both to the usable-coupon filter, and onDestroy sets both to null.
         */
        private var pendingCoupons: ArrayList<CustomerPromotionCoupon>? = ArrayList()
        private var excludedCoupons: ArrayList<CustomerPromotionCoupon>? = ArrayList()

        fun getPendingCouponList(): ArrayList<CustomerPromotionCoupon>? {
            return pendingCoupons
        }

        fun getExcludedCouponList(): ArrayList<CustomerPromotionCoupon>? {
            return excludedCoupons
        }
    }

}
