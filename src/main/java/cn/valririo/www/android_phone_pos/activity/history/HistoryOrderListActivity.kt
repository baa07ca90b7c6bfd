/*
 * Shows recent, non-reversed sales tickets in a list backed by a database cursor, and lets the
 * user filter them by a serial-number fragment typed into a title search box. onFirstFocus loads
 * the unfiltered list, and typing reloads it after a half-second pause. Each reload closes the
 * previous cursor and builds a fresh adapter around the new one. The inner adapter fills each row
 * with serial, item quantity total, customer name, amount and refund/upload indicators, running
 * two extra queries per row. Upload states from bus events override the stored sentState on the
 * current adapter only.
 */
package cn.valririo.www.android_phone_pos.activity.history

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import butterknife.ButterKnife

import cn.valririo.www.android_phone_pos.newWholesale.R.id.keyword_et
import cn.valririo.www.android_phone_pos.newWholesale.R.id.order_ls
import cn.valririo.www.android_phone_pos.newWholesale.R.id.right_tv
import cn.valririo.www.android_phone_pos.newWholesale.R.id.title_search_ll
import cn.valririo.www.android_phone_pos.newWholesale.R.id.title_tv
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator
import cn.valririo.www.app.AppConstants
import cn.valririo.www.database.CustomerManager
import cn.valririo.www.database.DatabaseHolder
import cn.valririo.www.database.TicketDao
import cn.valririo.www.hangorder.PosSettings
import app.log.Logger
import cn.valririo.www.mo.TicketCustomer
import cn.valririo.www.otto.TicketUploadEvent
import app.util.DeviceUtil
import app.util.DateUtil
import app.util.ListUtils
import cn.valririo.www.vo.SdkCustomer

import com.squareup.otto.Subscribe

import java.util.Timer
import java.util.TimerTask

import me.grantland.widget.AutofitTextView

/**
 * desc:历史销售单页面
 */
class HistoryOrderListActivity : BaseActivity() {
    companion object {}

    private val ticketTable = TicketDao.getInstance()
    /**
     * Owned by this activity: closed and replaced on every reload, then closed and cleared in
     * onDestroy.
     */
    private var orderCursor: Cursor? = null
    /**
     * Recreated on each reload, so an upload-status map set on an earlier adapter is dropped until
     * the next upload event arrives.
     */
    private var orderAdapter: HistoryOrderAdapter? = null
    /**
     * Set first in onDestroy so a search timer that fires after teardown skips reloading on a
     * finished screen.
     */
    private var destroyed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_order_list)
        ButterKnife.bind(this)
        registerBus()

        findViewById<TextView>(right_tv).apply {
            isClickable = true
        }

        // CursorAdapter reports the cursor's _id column as the row id, so the id passed here
        // identifies the ticket to open.
        findViewById<ListView>(order_ls).setOnItemClickListener { _, _, _, id ->
            if (orderCursor!!.count > 0) {
                ActivityNavigator.openOrderDetail(this, id)
            }
        }

        findViewById<EditText>(keyword_et).addTextChangedListener(object : TextWatcher {
            // Debounce: each edit cancels the pending timer and starts a new one, because a
            // cancelled Timer cannot schedule again; typing "12" then "3" within 500 ms runs a
            // single search for "123".
            private var timer = Timer()
            private val delay = 500L

            override fun afterTextChanged(s: Editable) {
                timer.cancel()
                timer = Timer()
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        // TimerTask runs on the timer's background thread, so the query and the
                        // adapter swap are moved onto the UI thread.
                        runOnUiThread {
                            if (destroyed) return@runOnUiThread
                            showLoadingDefault()
                            // s is the live Editable, so its text is read when the timer fires and
                            // reflects the latest input.
                            reloadOrders(s.toString())
                            dismissLoading()
                        }
                    }
                }, delay)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

    override fun onDestroy() {
        destroyed = true
        if (orderCursor != null) {
            if (!orderCursor!!.isClosed) {
                orderCursor!!.close()
            }

            orderCursor = null
        }

        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // For request code 56, result code 1 also closes this screen, while RESULT_OK reloads the
        // unfiltered list through onFirstFocus.
        if (requestCode == 56) {
            if (resultCode == 1) {
                finish()
            } else if (resultCode == RESULT_OK) {
                onFirstFocus()
            }
        }
    }

    /**
     * Toggles between title mode and search mode, using the title's visibility as the current
     * state.
     */
    override fun onTitleRightClick(view: View) {
        if (findViewById<AutofitTextView>(title_tv).visibility == View.VISIBLE) {
            findViewById<AutofitTextView>(title_tv).visibility = View.GONE
            findViewById<LinearLayout>(title_search_ll).visibility = View.VISIBLE
            findViewById<TextView>(right_tv).setText(R.string.cancel)
            DeviceUtil.showKeyboard(findViewById<EditText>(keyword_et))
        } else {
            // Clearing a non-empty keyword fires the text watcher, so the unfiltered list comes
            // back after the 500 ms delay.
            if (findViewById<EditText>(keyword_et).length() > 0) {
                findViewById<EditText>(keyword_et).setText("")
            }

            findViewById<LinearLayout>(title_search_ll).visibility = View.GONE
            findViewById<AutofitTextView>(title_tv).visibility = View.VISIBLE
            findViewById<TextView>(right_tv).setText(R.string.search)
            DeviceUtil.hideKeyboard(findViewById<EditText>(keyword_et))
        }
    }

    override fun onFirstFocus(): Boolean {
        reloadOrders("")
        return super.onFirstFocus()
    }

    /**
     * The old cursor is closed before the reference is replaced, so it cannot leak. A new adapter
     * is then bound to the list.
     */
    private fun reloadOrders(keyword: String?) {
        if (orderCursor != null && !orderCursor!!.isClosed) {
            orderCursor!!.close()
        }

        orderCursor = queryOrders(keyword)
        orderCursor!!.moveToFirst()

        orderAdapter = HistoryOrderAdapter(this, orderCursor!!, true)
        findViewById<ListView>(order_ls).adapter = orderAdapter
    }

    /**
     * The settings type picks how far back to look: 0, 1, 2 and 3 give 7, 10, 15 and 30 days. Any
     * other value keeps 7, so type 2 gives days = -15.
     */
    private fun queryOrders(keyword: String?): Cursor {
        var days = -7
        when (PosSettings.getHistoryDaysType()) {
            0 -> days = -7
            1 -> days = -10
            2 -> days = -15
            3 -> days = -30
        }
        val startDateTime = DateUtil.getDateNearStr(days)
        val isKeywordEmpty = keyword.isNullOrEmpty()
        // Without a keyword, tickets whose sn ends in 9999 are excluded only when sentState is 10.
        // With a keyword, that exclusion is not applied, and the keyword is bound as a parameter
        // wrapped in % so it matches anywhere in sn.
        return when {
            isKeywordEmpty -> ticketTable.searchTicketCursor(
                "reversed=? AND datetime>=? AND (sn NOT LIKE '%9999' OR sentState!=?)",
                arrayOf("0", startDateTime, "10"))
            else -> ticketTable.searchTicketCursor("sn like ? AND reversed=? AND datetime>=?",
                arrayOf("%$keyword%", "0", startDateTime))
        }
    }

    /**
     * Upload events may arrive off the main thread, so the map is handed to the adapter via
     * runOnUiThread, which also redraws the rows.
     */
    @Subscribe
    fun onTicketUploadEvent(event: TicketUploadEvent) {
        Logger.log("onTicketUploadEvent = " + event.ticketStatusMap)
        runOnUiThread {
            orderAdapter?.setTicketStatusMap(event.ticketStatusMap)
        }
    }

    inner class HistoryOrderAdapter
    constructor(context: Context, c: Cursor, autoRequery: Boolean) : CursorAdapter(context, c, autoRequery) {
        private val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Maps ticket _id to an upload state and stays null until the first upload event, so rows
        // fall back to the stored sentState.
        private var ticketStatusMap: HashMap<Long, Int>? = null

        fun setTicketStatusMap(ticketStatusMap: HashMap<Long, Int>) {
            this.ticketStatusMap = ticketStatusMap
            notifyDataSetChanged()
        }

        // The Holder is stored in the view's tag so recycled rows reuse their looked-up child
        // views in bindView.
        override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View {
            val view = inflater.inflate(R.layout.adapter_history_order, parent, false)
            view.tag = Holder(view)
            return view
        }

        override fun bindView(view: View, context: Context, cursor: Cursor) {
            val holder = view.tag as Holder
            holder.bind(cursor)
        }

        inner class Holder(rootView: View) {
            private val snView: TextView = rootView.findViewById(R.id.sn_tv)
            private val typeView: TextView = rootView.findViewById(R.id.type_tv)
            private val uploadStatusView: ImageView = rootView.findViewById(R.id.upload_status_iv)
            private val infoView: TextView = rootView.findViewById(R.id.ntf_msg_tv)
            private val amountView: TextView = rootView.findViewById(R.id.amount_tv)

            /**
             * The customer name comes from the first TicketCustomer whose sn matches. It falls
             * back to the no_customer text when there is none, its customer is null or its uid is
             * 0.
             */
            fun bind(cursor: Cursor) {
                snView.text = cursor.getString(cursor.getColumnIndex("sn"))
                var customerName: String = resources.getString(R.string.no_customer)
                val tickets = CustomerManager.getInstance().queryTicketCustomers("sn=?", arrayOf(snView.text.toString()))
                if (ListUtils.isNotEmpty(tickets)) {
                    val ticketCustomer: TicketCustomer = tickets[0]
                    val customer: SdkCustomer? = ticketCustomer.sdkCustomer
                    if (customer != null && customer.uid != 0L) {
                        customerName = customer.name
                    }
                }

                // Sums item quantities for this ticket's _id. SUM yields NULL when the ticket has
                // no items, which the ?: "0" below turns into "0".
                val sql = "SELECT SUM(quantity) AS allQuantity from ticketitem WHERE ticketUid=" + cursor.getLong(cursor.getColumnIndex("_id"))

                var allQuantity: String? = "0"
                val quantityCursor = DatabaseHolder.getDatabase().rawQuery(sql, null)
                // The quantity cursor is closed on every non-null path, since it is opened for
                // each bound row.
                if (quantityCursor != null) {
                    if (quantityCursor.count > 0) {
                        val index = quantityCursor.getColumnIndex("allQuantity")
                        quantityCursor.moveToFirst()
                        Logger.log("allQuantity index = $index")
                        if (index > -1) {
                            allQuantity = quantityCursor.getString(index) ?: "0"
                        }
                    }
                    quantityCursor.close()
                }

                infoView.text = getString(R.string.history_order_info, allQuantity, customerName)
                amountView.text = AppConstants.currencySymbol + cursor.getString(cursor.getColumnIndex("totalAmount"))

                bindStatus(cursor)
            }

            private fun bindStatus(cursor: Cursor) {
                // Refund values 1 and 3 show the type label, and every other value hides it.
                val isRefund = cursor.getInt(cursor.getColumnIndex("refund"))
                if (isRefund == 1 || isRefund == 3) {
                    typeView.visibility = View.VISIBLE
                } else {
                    typeView.visibility = View.GONE
                }

                // A status from the event map takes precedence over the stored sentState. For
                // example, with a map of {42 → 2}, row _id 42 is activated whatever its sentState;
                // rows missing from the map use sentState.
                var status: Int? = null
                if (ticketStatusMap != null) {
                    status = ticketStatusMap!![cursor.getLong(cursor.getColumnIndex("_id"))]
                }

                if (status == null) {
                    status = cursor.getInt(cursor.getColumnIndex("sentState"))
                }

                // The icon is activated only for states 0, 2 and 4.
                uploadStatusView.isActivated = (status == 0 || status == 2 || status == 4)
            }
        }
    }
}
