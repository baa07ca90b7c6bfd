/*
 * A pop-up screen that searches cashiers and hands the one the user taps back to the calling
 * screen. onCreate reads the current choice from the "cashier" extra, wires the search field,
 * clear button and list in initViews, then runs a first search with the field empty.
 * searchCashiers escapes the typed text, queries CashierDao, refills the list the adapter reads,
 * and switches between the list and the empty view. Tapping a row returns that cashier under
 * "cashier" with RESULT_OK; cancel only calls finish.
 */
package cn.valririo.www.android_phone_pos.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.view.WholesaleEmptyView
import app.data.dao.CashierDao
import app.util.DeviceUtil
import app.util.StringUtil
import cn.valririo.www.view.BaseRecyclerViewAdapter
import cn.valririo.www.vo.SdkCashier
import java.io.Serializable

class WholesalePopCashierSelectActivity : PopBaseActivity() {
    private var selectedCashier: SdkCashier? = null
    private lateinit var cashierAdapter: CashierAdapter
    /**
     * This list is handed to CashierAdapter as its data, and searchCashiers clears and refills it
     * in place rather than reassigning it, so the adapter and the click handler index the same
     * rows.
     */
    private val cashiers: MutableList<SdkCashier> = ArrayList()
    /**
     * Holds the escaped text of the last search; the clear button checks it to skip a query when
     * the last search was already blank.
     */
    private var keyWord = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (restored) {
            return
        }
        setContentView(R.layout.activity_wholesale_pop_cashier_select)
        // Read before initViews so rows bound later can mark the current choice; with no extra it
        // stays null.
        selectedCashier = intent.getSerializableExtra("cashier") as SdkCashier?
        initViews()
        // The first query uses the empty field, so the list opens with whatever queryCashiers
        // returns for an empty key word.
        searchCashiers()
    }

    private fun initViews() {
        (findViewById(R.id.emptyV) as WholesaleEmptyView).setEmptyImageResource(R.mipmap.pic_customer)
        (findViewById(R.id.cancelTv) as TextView).setOnClickListener { finish() }
        (findViewById(R.id.clearIv) as ImageView).setOnClickListener {
            (findViewById(R.id.searchEt) as EditText).setText("")
            // After a search for "ab", clearing reruns the query with an empty key word; if the
            // last search was already empty, the list is left as it is.
            if (!TextUtils.isEmpty(keyWord)) {
                searchCashiers()
            }
        }
        (findViewById(R.id.searchEt) as EditText).setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if ((actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH)) {
                // A search or enter action that arrives without a KeyEvent searches at once.
                if (event == null) {
                    searchCashiers()
                    return@OnEditorActionListener true
                }
                // A hardware enter key sends both a down and an up event; acting only on
                // ACTION_DOWN keeps one key press to one search.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    searchCashiers()
                    return@OnEditorActionListener true
                }
            }
            // Other actions are not consumed, so the field keeps its default handling for them.
            false
        })
        (findViewById(R.id.searchEt) as EditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // The clear icon shows only while there is text; INVISIBLE keeps its space in the
            // layout.
            override fun afterTextChanged(s: Editable?) {
                (findViewById(R.id.clearIv) as ImageView).visibility = if (s.toString().length > 0) View.VISIBLE else View.INVISIBLE
            }
        })
        val mLayoutManager = LinearLayoutManager(this)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        (findViewById(R.id.cashierRv) as RecyclerView).layoutManager = mLayoutManager
        cashierAdapter = CashierAdapter()
        cashierAdapter.setShowFooter(true)
        (findViewById(R.id.cashierRv) as RecyclerView).adapter = cashierAdapter
        cashierAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                val intent = Intent()
                // position indexes cashiers, the same list the adapter binds from.
                intent.putExtra("cashier", cashiers[position] as Serializable)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
    }

    private fun searchCashiers() {
        DeviceUtil.hideKeyboard(findViewById(R.id.searchEt) as EditText)
        // The stored key word is the escaped form, so the clear button compares against what was
        // actually queried.
        keyWord = StringUtil.sqliteEscape(
            (findViewById(R.id.searchEt) as EditText).text.toString()
        )
        val list = CashierDao.getInstance().queryCashiers(keyWord)
        cashiers.clear()
        cashiers.addAll(list)
        // An empty result hides the list and shows the empty view, and a non-empty result does the
        // reverse.
        if (list.isNotEmpty()) {
            (findViewById(R.id.emptyV) as WholesaleEmptyView).visibility = View.GONE
            (findViewById(R.id.cashierRv) as RecyclerView).visibility = View.VISIBLE
        } else {
            (findViewById(R.id.emptyV) as WholesaleEmptyView).visibility = View.VISIBLE
            (findViewById(R.id.cashierRv) as RecyclerView).visibility = View.GONE
        }
        cashierAdapter.notifyDataSetChanged()
        // All matches come from one query, so loadMoreEnd follows every refill.
        cashierAdapter.loadMoreEnd()
    }

    /**
     * Its constructor looks up cashierRv, so it can only be built after setContentView, which is
     * why initViews creates it.
     */
    inner class CashierAdapter : BaseRecyclerViewAdapter<SdkCashier>(cashiers, findViewById(R.id.cashierRv) as RecyclerView) {
        override fun createHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(this@WholesalePopCashierSelectActivity).inflate(R.layout.wholesale_adapter_customer_select, parent, false)
            return ViewHolder(view)
        }

        override fun bindHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            (holder as ViewHolder).bindCashier(position)
        }

        override fun getViewType(position: Int): Int {
            return 1
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bindCashier(position: Int) {
                val cashier = mDataList[position]
                // Only the row whose uid equals the passed-in cashier's uid is shown checked;
                // tapping never moves the check because the screen finishes at once.
                itemView.findViewById<ImageView>(R.id.checkIv).isActivated = cashier.uid == selectedCashier?.uid
                itemView.findViewById<TextView>(R.id.nameTv).text = cashier.name
                itemView.findViewById<TextView>(R.id.telTv).text = cashier.tel
            }
        }
    }

    companion object
}
