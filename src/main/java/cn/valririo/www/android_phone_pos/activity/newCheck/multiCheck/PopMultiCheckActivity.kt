/*
 * Shows a dialog-style activity where the user enters a counted quantity for one product, and
 * optionally one batch of it, during stock taking, then hands the product back to the caller with
 * its new quantity and unit. onCreate reads the product, list position, batch and caller code from
 * the intent, fills the views through setProduct, and attaches a number keyboard whose text, which
 * may be a sum such as "3+2", is totalled into the current quantity view and priced by
 * updateAmounts. Confirming on the keyboard usually calls returnResult at once. For a plan of type
 * 2 that has no child plan yet, it first creates a plan, queries unfinished plans, joins the
 * matching child plan, and only then returns; each step is driven by a tagged HTTP response
 * arriving on the Otto bus. Views are looked up once and kept in viewCache.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.garravan.valririo.sync.entity.SyncProductBatch
import cn.garravan.valririo.sync.entity.SyncProductUnit
import cn.garravan.valririo.sync.entity.SyncStockTakingPlan
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanParticipant
import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingPlanState
import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.app.AppSettings
import cn.valririo.www.app.RamState
import cn.valririo.www.database.StockBatchTable
import app.data.dao.StockTakingPlanProductBatchStockItemDao
import cn.valririo.www.http.vo.ApiRespondData
import app.log.Logger
import cn.valririo.www.mo.Product
import cn.valririo.www.order.StockTakingApi
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.NewCheckEvent
import app.util.DateUtil
import app.util.ListUtils
import cn.valririo.www.util.prefixCurrencySymbol
import cn.valririo.www.util.toShowString
import app.util.NumberUtils
import app.util.StringUtil
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductUnit
import com.squareup.otto.Subscribe
import java.io.Serializable
import java.math.BigDecimal
import java.util.Date
import java.util.HashMap

class PopMultiCheckActivity : PopBaseActivity(), View.OnClickListener {
    /**
     * List position taken from the intent and put back unchanged in the result, so the caller can
     * find its row; -1 when the extra is absent.
     */
    private var position = -1
    /**
     * Set in onCreate from a cashier permission before setProduct runs; when false, the stock
     * figure is shown as "***".
     */
    private var showStock = false
    private var product: Product? = null

    /**
     * Batch of the product being checked
     */
    private var productBatch: SyncProductBatch? = null

    /**
     * Units of the product
     */
    private var productUnits: List<SdkProductUnit>? = null

    /**
     * Caller of this dialog; 1 means adjustment
     */
    private var from = 0

    /**
     * Quantity entered by the user
     */
    private var inputText: String? = null

    /**
     * Child plan of the current stock-taking plan
     */
    private var plan: SyncStockTakingPlan? = null

    /**
     * Time the child plan was requested
     */
    private var dateTime: Date? = null

    /**
     * Unit of the entered quantity
     */
    private var selectedUnit: SdkProductUnit? = null

    /**
     * Unit selector
     */
    private var unitPopup: PopupWindow? = null

    /**
     * View cache
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Previously entered quantity
     */
    private var lastInputQty: BigDecimal? = null

    /**
     * Number keyboard
     */
    private lateinit var keyboardFragment: NumberKeyboardFragment

    /**
     * Assigned both in onCreate and in setProduct; reading it before either has run throws.
     */
    private lateinit var sdkProduct: SdkProduct

    /**
     * Evaluated once when the activity is constructed, from a cashier permission with a fixed id;
     * it decides whether updateAmounts shows the buy amount or "***".
     */
    private val showBuyAmount = RamState.hasCashierAuth(1376879633495704861L)

    /**
     * Shows the product, its stock and the previously entered quantity
     */
    fun setProduct(product: Product) {
        this.product = product
        this.sdkProduct = product.getSdkProduct()
        lastInputQty = product.qty
        Logger.log("PopProductCheck lastInputQty = ", lastInputQty ?: "null")
        Logger.debug("PopProductCheck checkZero = " + RamState.sessionData.stockCheckEnabled)
        // Starts as the product's own unit; for a batch, a stored stock-taking record below can
        // replace it together with lastInputQty.
        var productUnitUid: Long? = product.getProductUnitUid()
        (findViewCached(R.id.barcode_tv) as TextView).text = sdkProduct.barcode
        (findViewCached(R.id.name_tv) as TextView).text = sdkProduct.name
        if (productBatch != null) {
            (findViewCached(R.id.batch_no_tv) as TextView).text = productBatch!!.batchNo
            // Looks for an earlier count of this batch by the current plan, participant, product
            // uid and batch number, so that reopening the dialog shows the saved count and unit.
            val stockTakingStockList = StockTakingPlanProductBatchStockItemDao.getInstance().query("stockTakingPlanUid=? AND participantUid=? AND productUid=? AND productBatchNo=?",
                    arrayOf("" + StockTakingPlanState.plan.uid, "" + StockTakingPlanState.getParticipantUid(), sdkProduct.uid.toString() + "", productBatch!!.batchNo))
            if (ListUtils.isNotEmpty(stockTakingStockList)) {
                productUnitUid = stockTakingStockList[0].takingStockUnitUid
                // Only the first matching row is used.
                lastInputQty = stockTakingStockList[0].takingStock
            }
            findViewCached(R.id.batch_no_dv).visibility = View.VISIBLE
            (findViewCached(R.id.batch_no_ll) as LinearLayout).visibility = View.VISIBLE
        } else {
            findViewCached(R.id.batch_no_dv).visibility = View.GONE
            (findViewCached(R.id.batch_no_ll) as LinearLayout).visibility = View.GONE
        }
        productUnits = sdkProduct.sdkProductUnits
        if (productUnits != null && productUnits!!.isNotEmpty()) {
            Logger.log("productUnitUid = ", productUnitUid ?: "null")
            // A uid of null or 0 both mean no unit was chosen.
            if (productUnitUid == null || productUnitUid == 0L) {
                // No unit given, use the base unit
                selectedUnit = sdkProduct.baseUnit
            } else {
                // Linear search of the product's units for the one whose sync uid equals
                // productUnitUid.
                for (productUnit in productUnits!!) {
                    val sdkProductUnit = productUnit.syncProductUnit
                    val uid = sdkProductUnit.uid
                    if ((productUnitUid != null) && (uid == productUnitUid)) {
                        selectedUnit = productUnit
                        break
                    }
                }
                if (selectedUnit == null) {
                    // Given unit not found, use the base unit
                    selectedUnit = sdkProduct.baseUnit
                }
            }
        }
        // The same text goes to both the quantity view and the expression view, so the keyboard
        // continues from the previous count; with no earlier quantity both read "0".
        val input = if (lastInputQty == null) "0" else NumberUtils.format(lastInputQty)
        Logger.debug("input = $input")
        (findViewCached(R.id.current_stock_tv) as TextView).text = input
        (findViewCached(R.id.expression_tv) as TextView).text = input
        (findViewCached(R.id.current_stock_tv) as TextView).isActivated = true
        (findViewCached(R.id.current_stock_str_tv) as TextView).text = if (from == 1) getString(R.string.adjust) else getString(R.string.check_item_cnt_str)
        if (showStock) {
            if (productBatch != null) {
                if (from == 1) {
                    // When adjusting a batch, a local batch stock row wins over the batch's own
                    // figure; its newStock is also written into productBatch.currentStock, so the
                    // batch returned by returnResult carries it.
                    val productBatchStockList = StockBatchTable.getInstance().query("productUid=? AND productBatchNo=?", arrayOf(productBatch?.productUid.toString(), productBatch?.batchNo))
                    if (productBatchStockList.isNotEmpty()) {
                        (findViewCached(R.id.stock_str_tv) as TextView).text = getString(R.string.check_item_cnt_str)
                        (findViewCached(R.id.stock_tv) as TextView).text = NumberUtils.format(productBatchStockList[0].newStock)
                        productBatch!!.currentStock = productBatchStockList[0].newStock
                    } else {
                        (findViewCached(R.id.stock_str_tv) as TextView).text = getString(R.string.stock)
                        (findViewCached(R.id.stock_tv) as TextView).text = NumberUtils.format(productBatch!!.currentStock)
                    }
                } else {
                    (findViewCached(R.id.stock_tv) as TextView).text = NumberUtils.format(productBatch!!.currentStock)
                }
            } else {
                // Only when adjusting: adjustType 1 labels the figure as stock, any other non-null
                // type labels it as the counted quantity.
                if (from == 1 && product.adjustType != null) {
                    val type = product.adjustType
                    if (type != null && type == 1) {
                        (findViewCached(R.id.stock_str_tv) as TextView).text = getString(R.string.stock)
                    } else {
                        (findViewCached(R.id.stock_str_tv) as TextView).text = getString(R.string.check_item_cnt_str)
                    }
                }
                (findViewCached(R.id.stock_tv) as TextView).text = NumberUtils.format(sdkProduct.stock)
            }
        } else {
            (findViewCached(R.id.stock_tv) as TextView).text = "***"
        }
        // Runs after the quantity text is set, because updateAmounts reads the current quantity
        // view.
        updateAmounts()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_multi_check)
        registerBus()
        // The batch object travels under the key "productBatchUid"; returnResult writes it back
        // under the same key.
        product = intent.getSerializableExtra("product") as Product?
        position = intent.getIntExtra("position", -1)
        productBatch = intent.getSerializableExtra("productBatchUid") as? SyncProductBatch
        from = intent.getIntExtra("from", 0)
        if (product == null) {
            showShortMessage(R.string.product_not_exist)
            finish()
            return
        }
        sdkProduct = product!!.getSdkProduct()
        // Must be set before setProduct, which reads showStock; from and productBatch likewise
        // have to be read from the intent before that call.
        showStock = RamState.hasCashierAuth(1369619075620456481L)
        setProduct(product!!)
        // The unit row is hidden when the product has no units or the session stock-check flag is
        // on; otherwise it shows the unit chosen by setProduct.
        if (productUnits == null || productUnits!!.size == 0 || RamState.sessionData.stockCheckEnabled) {
            findViewCached(R.id.dv).visibility = View.GONE
            (findViewCached(R.id.unit_ll) as LinearLayout).visibility = View.GONE
        } else {
            (findViewCached(R.id.current_unit_tv) as TextView).text = selectedUnit!!.syncProductUnit.name
            findViewCached(R.id.dv).visibility = View.VISIBLE
            (findViewCached(R.id.unit_ll) as LinearLayout).visibility = View.VISIBLE
        }
        keyboardFragment = NumberKeyboardFragment.newInstance()
        // The keyboard mode depends on the session flag: mode 2 is set before the fragment is
        // added, and mode 3 is set only after the input view is attached.
        if (RamState.sessionData.stockCheckEnabled) {
            keyboardFragment.setMode(2)
        }
        fragmentManager.beginTransaction().add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.javaClass.name).commit()
        keyboardFragment.setInputView(findViewCached(R.id.expression_tv) as TextView)
        if (!RamState.sessionData.stockCheckEnabled) {
            keyboardFragment.setMode(3)
        }
        keyboardFragment.setOnInputListener(object : NumberKeyboardFragment.OnInputListener {
            override fun onInput(text: String?) {
                // Reads the already-totalled quantity view rather than the text passed to the
                // listener, so an expression such as "3+2" is returned as 5.
                inputText = (findViewCached(R.id.current_stock_tv) as TextView).text.toString()
                if (StringUtil.isEmpty(inputText)) {
                    showShortMessage(R.string.input_first)
                    return
                }
                // For plan type 2 a child plan is required; if none exists one is requested, and
                // the result is returned later from onHttpRespond.
                if (StockTakingPlanState.plan.planType == 2) {
                    plan = StockTakingPlanState.findCheckChildPlan(StockTakingPlanState.plan)
                    if (plan == null) {
                        dateTime = DateUtil.getDateTime()
                        // The request tag plus "createPlan" is registered with addTag so that the
                        // response can be matched in onHttpRespond; dateTime is kept so the new
                        // child plan can be recognised by its creation date.
                        StockTakingApi.createCheckLackPlan(tag, StockTakingPlanState.plan.uid, dateTime)
                        addTag("" + tag + "createPlan")
                        showLoadingDefault()
                    } else {
                        returnResult()
                    }
                } else {
                    returnResult()
                }
            }
        })
        (findViewCached(R.id.expression_tv) as TextView).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                val text = editable.toString()
                // Splits the expression on "+": "7" shows 7, "3+" shows 3 while the second term is
                // still empty, and "3+2" shows the sum 5. The amounts are recomputed after each
                // change.
                val nums = text.split("+")
                if (nums.size == 1 || (nums.size == 2 && TextUtils.isEmpty(nums[1]))) {
                    (findViewCached(R.id.current_stock_tv) as TextView).text = nums[0]
                    updateAmounts()
                } else {
                    val total = NumberUtils.parseDecimal(nums[0]).add(NumberUtils.parseDecimal(nums[1]))
                    (findViewCached(R.id.current_stock_tv) as TextView).text = NumberUtils.format(total)
                    updateAmounts()
                }
                // The expression line is visible only while it contains a "+"; otherwise the
                // quantity view alone shows the number.
                if (text.contains("+")) {
                    (findViewCached(R.id.expression_tv) as TextView).visibility = View.VISIBLE
                } else {
                    (findViewCached(R.id.expression_tv) as TextView).visibility = View.INVISIBLE
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
        })

        (findViewCached(R.id.cancel_btn) as TextView).setOnClickListener(this)
        (findViewCached(R.id.current_stock_ll) as LinearLayout).setOnClickListener(this)
        (findViewCached(R.id.unit_ll) as LinearLayout).setOnClickListener(this)
    }

    /**
     * Parses the current quantity and converts it to base units with the selected unit's uid. It
     * multiplies that quantity by sellPrice for the sale amount and by buyPrice for the buy
     * amount, the buy amount showing only with permission. Text that does not parse, or an empty
     * view, leaves inputQty null, and both amounts are cleared.
     */
    private fun updateAmounts() {
        var inputQty: BigDecimal? = null
        try {
            if ((findViewCached(R.id.current_stock_tv) as TextView).length() > 0) {
                inputQty = BigDecimal((findViewCached(R.id.current_stock_tv) as TextView).text.toString())
            }
        } catch (ignored: Exception) {
        }
        if (inputQty != null) {
            if (selectedUnit != null && selectedUnit!!.syncProductUnit != null) {
                // Prices are per base unit, so a quantity entered in another unit is first
                // converted through getBaseUnitQty before multiplying.
                inputQty = sdkProduct.getBaseUnitQty(inputQty, selectedUnit!!.syncProductUnit.uid)
            }
            val curSaleAmount = sdkProduct.sellPrice.multiply(inputQty)
            val saleAmount = curSaleAmount.toShowString().prefixCurrencySymbol()
            (findViewCached(R.id.sale_amount_tv) as TextView).text = getString(R.string.sale_amount_ph, saleAmount)

            if (showBuyAmount) {
                val totalBuyPrice = sdkProduct.buyPrice.multiply(inputQty)
                val buyPrice = totalBuyPrice.toShowString().prefixCurrencySymbol()
                (findViewCached(R.id.buy_amount_tv) as TextView).text = getString(R.string.buy_amount_ph, buyPrice)
            } else {
                (findViewCached(R.id.buy_amount_tv) as TextView).text = getString(R.string.buy_amount_ph, "***")
            }
        } else {
            (findViewCached(R.id.sale_amount_tv) as TextView).text = ""
            (findViewCached(R.id.buy_amount_tv) as TextView).text = ""
        }
    }

    override fun onResume() {
        super.onResume()
        // System UI is hidden only in uiMode 4.
        if (AppSettings.uiMode == 4) {
            hideSystemUi()
        }
    }

    override fun onFirstFocus(): Boolean {
        (findViewCached(R.id.current_stock_ll) as LinearLayout).performClick()
        return super.onFirstFocus()
    }

    /**
     * Lists productUnits for the unit popup. It is reached only by clicking the unit row, and
     * onCreate makes that row visible only when units exist.
     */
    inner class UnitAdapter : BaseAdapter() {
        override fun getCount(): Int {
            return productUnits!!.size
        }

        override fun getItem(position: Int): Any {
            return productUnits!![position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reuses convertView when given, keeping its holder in the view tag.
            var v = convertView ?: View.inflate(parent.context, R.layout.adapter_text, null)
            var holder = v.tag as? UnitViewHolder
            if (holder == null) {
                holder = UnitViewHolder(v)
                v.tag = holder
            }
            // Rebinds only when the holder last showed a different position.
            if (holder.position != position) {
                holder.bindUnit(position)
            }
            return v
        }

        inner class UnitViewHolder(rootView: View) {
            /**
             * Last position bound into this view, -1 until bindUnit runs; getView compares against
             * it.
             */
            var position = -1
                private set
            private val textView = rootView.findViewById(R.id.text_tv) as TextView

            fun bindUnit(position: Int) {
                val productUnit = productUnits!![position]
                textView.text = productUnit.syncProductUnit.name
                this.position = position
            }
        }
    }

    /**
     * Shows the unit selector
     */
    private fun showUnitPopup() {
        // Prevents opening a second popup while one is already showing.
        if (unitPopup != null && unitPopup!!.isShowing) {
            return
        }
        unitPopup = PopupWindow(this)
        val view = View.inflate(this, R.layout.pop_discard_reason_selector, null)
        (view.findViewById<View>(R.id.reason_list) as ListView).also {
            it.adapter = UnitAdapter()
            it.onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Choosing a unit updates the label, closes the popup and reprices, since the
                    // same number now converts to a different base quantity.
                    selectedUnit = productUnits!![position]
                    (findViewCached(R.id.current_unit_tv) as TextView).text = selectedUnit!!.syncProductUnit.name
                    unitPopup!!.dismiss()
                    updateAmounts()
                }
            }
        }
        unitPopup?.let {
            it.contentView = view
            it.width = AndroidUtil.dpToPx(180)
            it.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.white_rect))
            // Touching outside dismisses the popup; focusable lets it take touch and key events
            // while open.
            it.isOutsideTouchable = true
            it.isFocusable = true
            it.showAsDropDown(findViewCached(R.id.unit_ll) as LinearLayout)
        }
    }

    /**
     * Builds the result from inputText, which onInput filled from the totalled quantity view. The
     * unit name and uid are overwritten only when a unit is selected; otherwise the product keeps
     * its previous unit.
     */
    private fun returnResult() {
        val data = Intent()
        val qty: BigDecimal? = NumberUtils.parseDecimal(inputText)
        product!!.setQty(qty)
        Logger.debug("PopCheckInputFragment qty = $qty")
        Logger.debug("back selectedUnit = $selectedUnit")
        if (selectedUnit != null) {
            val syncProductUnit: SyncProductUnit = selectedUnit!!.syncProductUnit
            Logger.debug("back selectedUnit.name = " + syncProductUnit.name)
            product!!.productUnitName = syncProductUnit.name
            product!!.productUnitUid = syncProductUnit.uid
        }
        // Uses the same extra keys that onCreate reads, so the caller can read the result back the
        // same way.
        data.putExtra("product", product as Serializable?)
        data.putExtra("position", position)
        data.putExtra("productBatchUid", productBatch as Serializable?)
        setResult(RESULT_OK, data)
        finish()
    }

    /**
     * Cancel finishes with RESULT_CANCELED, and the product is left unchanged.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.cancel_btn -> {
                setResult(RESULT_CANCELED)
                finish()
            }

            R.id.unit_ll -> showUnitPopup()
            R.id.current_stock_ll -> (findViewCached(R.id.current_stock_ll) as LinearLayout).isSelected = true
        }
    }

    /**
     * Handles three chained responses, matched by the activity tag plus a suffix: createPlan
     * triggers a query of unfinished plans, the query triggers joining the matching child plan,
     * and a successful join returns the result.
     */
    @Subscribe
    fun onHttpRespond(data: ApiRespondData<*>) {
        val respondTag = data.tag
        if (respondTag == tag + "createPlan") {
            // A failed creation only shows the error; the dialog stays open so the user can try
            // again.
            if (data.isSuccess) {
                StockTakingApi.queryUncompletePlans(tag)
                addTag("" + tag + "queryUnCompletePlan")
                showLoadingRes(R.string.get_stock_taking)
            } else {
                dismissLoading()
                showShortMessage(data.allErrorMessage)
            }
        } else if (respondTag == tag + "queryUnCompletePlan") {
            if (data.isSuccess) {
                val plans = data.result as Array<SyncStockTakingPlan>
                if (plans != null && plans.isNotEmpty() && ListUtils.isNotEmpty(plans[0].childrenPlans)) {
                    val myPlans = plans[0].childrenPlans
                    for (myPlan in myPlans) {
                        // Accepts only a child plan created by the logged-in cashier, with status
                        // 1, whose formatted creation date equals that of dateTime saved when
                        // creation was requested. The first plan that passes is used.
                        if (myPlan.createCashierUid == null || (myPlan.createCashierUid != RamState.cashierData.loginCashier.uid) || myPlan.status != 1 || !(DateUtil.formatDate(dateTime) == DateUtil.formatDate(myPlan.createTime))) {
                            continue
                        }
                        plan = myPlan
                        if (plan != null) {
                            // Makes the found child plan the current plan and posts NewCheckEvent
                            // so other subscribers can refresh before the join request is sent.
                            StockTakingPlanState.setPlan(plan!!)
                            BusProvider.getInstance().post(NewCheckEvent())
                        }
                        StockTakingApi.joinPlan(tag, plan!!.uid, RamState.cashierData.loginCashier.uid)
                        addTag("" + tag + "cashierJoinPlan")
                        showLoadingDefault()
                        return
                    }
                    // Reached when no child plan passes the filter.
                    dismissLoading()
                    showShortMessage(R.string.create_lack_project_fail)
                } else {
                    dismissLoading()
                    showShortMessage(R.string.create_lack_project_fail)
                }
            } else {
                dismissLoading()
                showShortMessage(data.allErrorMessage)
                // Unlike a failed creation, a failed query closes the dialog with a cancel result.
                finishWithCancel()
            }
        } else if (respondTag == tag + "cashierJoinPlan") {
            dismissLoading()
            if (data.isSuccess) {
                // The participant returned by the join is stored in the shared plan state before
                // the result is sent back.
                StockTakingPlanState.participant = data.result as SyncStockTakingPlanParticipant
                returnResult()
            } else {
                showShortMessage(data.allErrorMessage)
            }
        }
    }

    /**
     * Creates the map on first use and stores each findViewById result by id, so later lookups
     * skip the view tree; the return value is asserted non-null.
     */
    fun findViewCached(id: Int): View {
        if (viewCache == null) {
            viewCache = HashMap<Int, View>()
        }
        var v = viewCache!![id]
        if (v == null) {
            v = findViewById<View>(id)
            viewCache!![id] = v
        }
        return v!!
    }

    companion object {
        /**
         * Request code 103, under which callers start this activity and match its result.
         */
        val REQUEST_CODE = 103
        // Java callers read it as Companion.getRequestCode(), Kotlin callers as requestCode.
        val requestCode: Int get() = REQUEST_CODE
    }

    override fun onTitleRightClick(v: View) {
    }
}
