/*
 * Collects search criteria for several wholesale report screens and hands them back to the calling
 * screen as result extras. onCreate reads the starting criteria from intent extras into fields.
 * initViews then uses the type extra to choose the title and which inputs show, and fills in the
 * current values. Clicks on presets, date labels and selector rows update those fields, either
 * directly, through a date dialog, or through sub-activities whose answers arrive in
 * onActivityResult keyed by request code. The OK button packs the fields into a result intent,
 * while back and cancel finish with finishWithCancel; all view lookups go through findCachedView.
 */
package cn.valririo.www.android_phone_pos.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.dialog.DateSelectDialog
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.DateRangeHelper
import app.util.DeviceUtil as ClickGuard
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.WholesaleCustomer
import com.andreabaccega.widget.FormEditText
import java.text.SimpleDateFormat
import java.util.HashMap

/**
 * Acts as its own click listener, so onClick dispatches on the clicked view id for every control
 * registered in initViews.
 */
class WholesaleDebtDetailSearchActivity : BaseActivity(), View.OnClickListener {

    /**
     * Created on the first findCachedView call; maps view ids to the views already found.
     */
    private var viewCache: HashMap<Int, View>? = null
    private var beginDate: String? = null
    private var endDate: String? = null
    /**
     * Selects the screen variant, 0 to 9, read from argsType with 0 when absent; it fixes the
     * title, the visible inputs and which optional extras OK returns.
     */
    private var type: Int = 0
    private var sn: String? = null
    private var cashier: SdkCashier? = null
    private var customer: WholesaleCustomer? = null
    /**
     * Index into queryStateArray for the receipt state; it comes from argsQueryState, is changed
     * by the selector result and is returned only when type is 6.
     */
    private var queryState: Int = 0
    /**
     * Loaded only in initViews when type is 6; reading it for any other type throws
     * UninitializedPropertyAccessException, which applies to the receipt state row click and to
     * request 1017.
     */
    private lateinit var queryStateArray: Array<out String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When restored is true, onCreate stops right after super, so the layout, bus
        // registration, arguments and views are all skipped.
        if (restored) return
        setContentView(R.layout.wholesale_activity_debt_detail_search)
        registerBus()
        // initArgs must run before initViews, which reads the fields it fills, such as type, the
        // dates and the selections.
        initArgs()
        initViews()
    }

    private fun initArgs() {
        // These extra keys are the same ones the OK branch writes back, so extras from an earlier
        // result are read here as starting values.
        beginDate = intent.getStringExtra("argsBeginDate")
        endDate = intent.getStringExtra("argsEndDate")
        sn = intent.getStringExtra("argsSn")
        type = intent.getIntExtra("argsType", 0)
        cashier = intent.getSerializableExtra("argsSelectCashier") as SdkCashier?
        customer = intent.getParcelableExtra("argsSelectCustomer")
        queryState = intent.getIntExtra("argsQueryState", 0)
    }

    private fun initViews() {
        (findCachedView(R.id.leftIv) as ImageView).setOnClickListener(this)
        (findCachedView(R.id.rightIv) as ImageView).visibility = View.GONE

        // A type with no matching branch keeps whatever title and field visibility the layout
        // sets.
        when (type) {
            0 -> {
                (findCachedView(R.id.titleTv) as TextView).text = getString(R.string.wholesale_debt_detail_search)
                (findCachedView(R.id.order_sn_et) as FormEditText).visibility = View.VISIBLE
            }
            1 -> {
                (findCachedView(R.id.titleTv) as TextView).text = getString(R.string.wholesale_supplier_debt_detail_search)
                (findCachedView(R.id.order_sn_et) as FormEditText).visibility = View.GONE
            }
            2 -> {
                (findCachedView(R.id.titleTv) as TextView).text = getString(R.string.wholesale_sell_summary_analyse_search)
                (findCachedView(R.id.order_sn_et) as FormEditText).visibility = View.GONE
            }
            // For type 3 the order number field is reused as a free-text name field, with a
            // product name hint and plain text input; its text still goes back under argsSn.
            3 -> {
                (findCachedView(R.id.titleTv) as TextView).text = getString(R.string.wholesale_sell_analyse_search)
                (findCachedView(R.id.order_sn_et) as FormEditText).visibility = View.VISIBLE
                (findCachedView(R.id.order_sn_et) as FormEditText).setHint(R.string.product_add_name_hint)
                (findCachedView(R.id.order_sn_et) as FormEditText).inputType = InputType.TYPE_CLASS_TEXT
            }
            4 -> {
                (findCachedView(R.id.titleTv) as TextView).text = getString(R.string.wholesale_employee_analyse_search)
                (findCachedView(R.id.order_sn_et) as FormEditText).visibility = View.GONE
                (findCachedView(R.id.employee_ll) as LinearLayout).visibility = View.VISIBLE
            }
            5 -> {
                (findCachedView(R.id.titleTv) as TextView).text = getString(R.string.wholesale_customer_sale_analyse_search)
                (findCachedView(R.id.order_sn_et) as FormEditText).visibility = View.GONE
                (findCachedView(R.id.customer_ll) as LinearLayout).visibility = View.VISIBLE
            }
            6 -> {
                (findCachedView(R.id.titleTv) as TextView).text = getString(R.string.wholesale_customer_receipt_detail_search)
                (findCachedView(R.id.order_sn_et) as FormEditText).visibility = View.VISIBLE
                (findCachedView(R.id.receipt_state_ll) as LinearLayout).visibility = View.VISIBLE
            }
            7 -> {
                (findCachedView(R.id.titleTv) as TextView).text = getString(R.string.wholeSale_title_customer_refund_log_search)
                (findCachedView(R.id.order_sn_et) as FormEditText).visibility = View.VISIBLE
            }
            8 -> {
                (findCachedView(R.id.titleTv) as TextView).text = getString(R.string.wholeSale_title_supplier_receipt_detail_search)
                (findCachedView(R.id.order_sn_et) as FormEditText).visibility = View.VISIBLE
            }
            9 -> {
                (findCachedView(R.id.titleTv) as TextView).text = getString(R.string.wholeSale_title_supplier_refund_log_search)
                (findCachedView(R.id.order_sn_et) as FormEditText).visibility = View.VISIBLE
            }
        }

        if (cashier != null) {
            (findCachedView(R.id.employee_tv) as TextView).text = cashier?.name
        }
        if (customer != null) {
            (findCachedView(R.id.customer_tv) as TextView).text = customer?.name
        }

        // Only type 6 loads the state names, and queryState must be a valid index into them or the
        // next line throws.
        if (type == 6) {
            queryStateArray = resources.getStringArray(R.array.wholesale_receipt_state)
            (findCachedView(R.id.receipt_state_tv) as TextView).text = queryStateArray[queryState]
        }

        (findCachedView(R.id.today_btn) as Button).setOnClickListener(this)
        (findCachedView(R.id.month_btn) as Button).setOnClickListener(this)
        (findCachedView(R.id.year_btn) as Button).setOnClickListener(this)
        (findCachedView(R.id.employee_ll) as LinearLayout).setOnClickListener(this)
        (findCachedView(R.id.customer_ll) as LinearLayout).setOnClickListener(this)
        (findCachedView(R.id.receipt_state_ll) as LinearLayout).setOnClickListener(this)

        // With both dates given, the labels show them and a preset is highlighted only if
        // getDateRangeType matches one. Otherwise performClick runs onClick for the year button,
        // filling both dates with the year period; this works because that button's listener is
        // set just above.
        if (beginDate != null && endDate != null) {
            (findCachedView(R.id.begin_date_tv) as TextView).text = beginDate
            (findCachedView(R.id.end_date_tv) as TextView).text = endDate

            val rangeType = getDateRangeType()
            if (rangeType != null) {
                updateRangeButtons(rangeType)
            }
        } else {
            (findCachedView(R.id.year_btn) as Button).performClick()
        }

        // setSelection puts the cursor after the restored text.
        if (!sn.isNullOrEmpty()) {
            (findCachedView(R.id.order_sn_et) as FormEditText).setText(sn)
            (findCachedView(R.id.order_sn_et) as FormEditText).setSelection((findCachedView(R.id.order_sn_et) as FormEditText).length())
        }

        (findCachedView(R.id.begin_date_tv) as TextView).isActivated = true
        (findCachedView(R.id.begin_date_tv) as TextView).setOnClickListener(this)
        (findCachedView(R.id.end_date_tv) as TextView).setOnClickListener(this)
        (findCachedView(R.id.cancel_btn) as Button).setOnClickListener(this)
        (findCachedView(R.id.ok_btn) as Button).setOnClickListener(this)
    }

    // Maps the chosen begin/end dates back to the day, month or year preset, if one fits
    fun getDateRangeType(): Int? {
        // Both strings must be in yyyy-MM-dd form, otherwise parse throws a ParseException.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        val parsedBeginDate = simpleDateFormat.parse(beginDate)
        val parsedEndDate = simpleDateFormat.parse(endDate)
        // Whole days between the dates, truncated by integer division; for example, a begin on the
        // 1st and an end on the 31st of the same month gives 30.
        val diff = (parsedEndDate.time - parsedBeginDate.time) / (24 * 60 * 60 * 1000)

        var type: Int? = null
        // A diff of 0 means begin and end fall on the same day.
        if (diff == 0L) {
            type = DateRangeHelper.TYPE_DAY
        } else if (diff == 27L || diff == 28L || diff == 29L || diff == 30L) {
            // A 27 to 30 day span counts as a month only if both dates share the same month field,
            // so a span reaching into the next month yields null. Example: the 1st to the 30th of
            // a 30-day month gives 29 with the same month, so TYPE_MONTH.
            if (parsedBeginDate.month == parsedEndDate.month) {
                type = DateRangeHelper.TYPE_MONTH
            }
        } else if (diff == 364L || diff == 365L) {
            // A 364 or 365 day span is taken as the year preset without checking which year either
            // date falls in.
            type = DateRangeHelper.TYPE_YEAR
        }

        // A null result means no preset fits, and the caller then leaves the preset buttons
        // untouched.
        return type
    }

    override fun onClick(v: View?) {
        // v may be null, in which case no branch matches and nothing happens.
        when (v?.id) {
            R.id.leftIv -> {
                ClickGuard.hideKeyboard(findCachedView(R.id.order_sn_et) as FormEditText)
                finishWithCancel()
            }
            // Each preset highlights its own button, then asks DateRangeHelper for the period
            // start and end strings and shows them in the two labels.
            R.id.today_btn -> {
                updateRangeButtons(DateRangeHelper.TYPE_DAY)
                beginDate = DateRangeHelper.getPeriodStart(DateRangeHelper.TYPE_DAY)
                endDate = DateRangeHelper.getPeriodEnd(DateRangeHelper.TYPE_DAY)
                (findCachedView(R.id.begin_date_tv) as TextView).text = beginDate
                (findCachedView(R.id.end_date_tv) as TextView).text = endDate
            }
            R.id.month_btn -> {
                updateRangeButtons(DateRangeHelper.TYPE_MONTH)
                beginDate = DateRangeHelper.getPeriodStart(DateRangeHelper.TYPE_MONTH)
                endDate = DateRangeHelper.getPeriodEnd(DateRangeHelper.TYPE_MONTH)
                (findCachedView(R.id.begin_date_tv) as TextView).text = beginDate
                (findCachedView(R.id.end_date_tv) as TextView).text = endDate
            }
            R.id.year_btn -> {
                updateRangeButtons(DateRangeHelper.TYPE_YEAR)
                beginDate = DateRangeHelper.getPeriodStart(DateRangeHelper.TYPE_YEAR)
                endDate = DateRangeHelper.getPeriodEnd(DateRangeHelper.TYPE_YEAR)
                (findCachedView(R.id.begin_date_tv) as TextView).text = beginDate
                (findCachedView(R.id.end_date_tv) as TextView).text = endDate
            }
            // isActivated marks which label is being edited; pickDate(0) then edits the begin
            // date.
            R.id.begin_date_tv -> {
                (findCachedView(R.id.begin_date_tv) as TextView).isActivated = true
                (findCachedView(R.id.end_date_tv) as TextView).isActivated = false
                pickDate(0)
            }
            R.id.end_date_tv -> {
                (findCachedView(R.id.begin_date_tv) as TextView).isActivated = false
                (findCachedView(R.id.end_date_tv) as TextView).isActivated = true
                pickDate(1)
            }
            R.id.cancel_btn -> {
                ClickGuard.hideKeyboard(findCachedView(R.id.order_sn_et) as FormEditText)
                finishWithCancel()
            }
            // The request codes 3002, 1012 and 1017 are what onActivityResult matches to route
            // each selector's answer.
            R.id.employee_ll -> {
                val intent = Intent(this, WholesalePopCashierSelectActivity::class.java)
                // The current cashier goes out under the key cashier, and the answer is read back
                // under that same key.
                intent.putExtra("cashier", cashier)
                startActivityForResult(intent, 3002)
            }
            R.id.customer_ll -> {
                val intent = Intent(activityRef, WholesalePopCustomerSelectActivity::class.java)
                // The current customer goes out under customer, but the answer is read back under
                // wholesaleCustomer.
                intent.putExtra("customer", customer)
                startActivityForResult(intent, 1012)
            }
            R.id.receipt_state_ll -> {
                val intent = Intent(this, WholesaleSingleSelector::class.java)
                intent.putExtra("title", getString(R.string.wholesale_select_receipt_state))
                // The selector receives the current index as defaultPosition and its answer is
                // read back under the same key.
                intent.putExtra("defaultPosition", queryState)
                intent.putExtra("value_array", queryStateArray)
                startActivityForResult(intent, 1017)
            }
            R.id.ok_btn -> {
                ClickGuard.hideKeyboard(findCachedView(R.id.order_sn_et) as FormEditText)
                // sn is always returned, as an empty string when the field is blank, even for
                // types where the field is hidden.
                sn = (findCachedView(R.id.order_sn_et) as FormEditText).text.toString()
                val intent = Intent()
                intent.putExtra("argsBeginDate", beginDate)
                intent.putExtra("argsEndDate", endDate)
                intent.putExtra("argsSn", sn)
                // Each selection is returned only for the type that shows its row, so a caller
                // using another type gets no such extra.
                if (type == 4) intent.putExtra("argsSelectCashier", cashier)
                if (type == 5) intent.putExtra("argsSelectCustomer", customer)
                if (type == 6) intent.putExtra("argsQueryState", queryState)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both selector branches return early, so only request 1017 reaches the receipt state
        // check below.
        if (requestCode == 3002) {
            if (resultCode == Activity.RESULT_OK) {
                // If data is null on success, the cast yields a null cashier and the label text is
                // set to null.
                cashier = data?.getSerializableExtra("cashier") as SdkCashier?
                (findCachedView(R.id.employee_tv) as TextView).text = cashier?.name
            }
            return
        } else if (requestCode == 1012) {
            if (resultCode == Activity.RESULT_OK) {
                customer = data!!.getParcelableExtra("wholesaleCustomer")
                (findCachedView(R.id.customer_tv) as TextView).text = customer?.name
            }
            return
        }

        if (requestCode == 1017 && resultCode == Activity.RESULT_OK && data != null) {
            // Keeps the current queryState when the extra is missing.
            queryState = data.getIntExtra("defaultPosition", queryState)
            (findCachedView(R.id.receipt_state_tv) as TextView).text = queryStateArray[queryState]
        }
    }

    // dateIndex 0 edits the begin date, any other value the end date
    private fun pickDate(dateIndex: Int) {
        // The dialog opens at the date being edited.
        val dialog = DateSelectDialog.newInstance(if (dateIndex == 0) beginDate else endDate)
        // The dialog reports the chosen date through onOpenSettings in the date extra; a null
        // intent leaves the dates unchanged.
        dialog.setListener(object : BaseDialogFragment.ActionListener {
            override fun onOpenSettings(intent: Intent?) {
                if (intent != null) {
                    if (dateIndex == 0) {
                        beginDate = intent.getStringExtra("date")
                        (findCachedView(R.id.begin_date_tv) as TextView).text = beginDate
                    } else {
                        endDate = intent.getStringExtra("date")
                        (findCachedView(R.id.end_date_tv) as TextView).text = endDate
                    }
                }
            }

            // Cancel and quit leave both dates as they were.
            override fun onCancel2() {}

            override fun onQuit() {}
        })
        dialog.show(this)
    }

    /**
     * Activates exactly one preset button for TYPE_DAY, TYPE_MONTH or TYPE_YEAR; any other value
     * changes nothing. Picking dates by hand does not call this, so the last highlighted preset
     * stays lit.
     */
    private fun updateRangeButtons(rangeType: Int) {
        if (rangeType == DateRangeHelper.TYPE_DAY) {
            (findCachedView(R.id.today_btn) as Button).isActivated = true
            (findCachedView(R.id.month_btn) as Button).isActivated = false
            (findCachedView(R.id.year_btn) as Button).isActivated = false
        } else if (rangeType == DateRangeHelper.TYPE_MONTH) {
            (findCachedView(R.id.today_btn) as Button).isActivated = false
            (findCachedView(R.id.month_btn) as Button).isActivated = true
            (findCachedView(R.id.year_btn) as Button).isActivated = false
        } else if (rangeType == DateRangeHelper.TYPE_YEAR) {
            (findCachedView(R.id.today_btn) as Button).isActivated = false
            (findCachedView(R.id.month_btn) as Button).isActivated = false
            (findCachedView(R.id.year_btn) as Button).isActivated = true
        }
    }

    /**
     * Calls findViewById once per id and returns the stored view afterwards. A null result is
     * stored too, but because it reads back as a miss, that id is searched again on the next call.
     */
    fun findCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![viewId]
        if (view == null) {
            view = findViewById(viewId)
            viewCache!![viewId] = view
        }
        return view
    }
}
