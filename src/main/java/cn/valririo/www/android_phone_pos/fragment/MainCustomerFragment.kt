/*
 * Shows a searchable, paged list of wholesale customers, along with the total customer count and
 * total debt. Page requests go out through WholesaleCustomerRequests under a tag, and the replies
 * come back on the event bus to onHttpResponse, which handles only tags this fragment registered.
 * The fields keyWord, currentPage, refreshing and customers are shared between the request side
 * and the response side. A fresh load sets refreshing and resets to page 1 before requesting, so
 * the reply clears the list and inserts a leading placeholder row. A load-more raises the page
 * number, and its reply is appended to the list.
 */
package cn.valririo.www.android_phone_pos.fragment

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
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.valririo.www.android_phone_pos.activity.NewWholesaleMainActivity
import cn.valririo.www.android_phone_pos.activity.WholesaleCustomerAddActivity
import cn.valririo.www.android_phone_pos.activity.WholesaleCustomerDetailActivity
import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper
import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.view.WholesaleEmptyView
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.android_phone_pos.wholesale.CashierPermissions
import cn.valririo.www.android_phone_pos.wholesale.WholesaleCustomerRequests
import cn.valririo.www.android_phone_pos.wholesale.WholesaleState
import cn.valririo.www.hangorder.NetworkUtil
import cn.valririo.www.http.vo.ApiRespondData
import app.log.Logger
import app.util.DeviceUtil
import app.util.NumberUtils
import app.util.StringUtil
import cn.valririo.www.view.BaseRecyclerViewAdapter
import cn.valririo.www.vo.WholesaleCustomer
import cn.valririo.www.vo.WholesaleCustomerPagesResult

import com.squareup.otto.Subscribe
import com.google.android.material.bottomnavigation.BottomNavigationView

import java.math.BigDecimal

class MainCustomerFragment : BaseFragment() {

    companion object {
        fun newInstance(): MainCustomerFragment {
            return MainCustomerFragment()
        }
    }

    /**
     * Rows requested per page. The end of the list is detected from the reply's own pageSize, not
     * from this value.
     */
    private val pageSize: Int = 20

    /**
     * One-based page number. Fresh loads reset it to 1, and load-more increments it before
     * requesting.
     */
    private var currentPage = 1

    /**
     * The same list is handed to CustomerAdapter as its data, so it is changed in place and then
     * notifyDataSetChanged is called. After a non-empty refresh, index 0 holds the placeholder
     * row.
     */
    private val customers: MutableList<WholesaleCustomer> = mutableListOf()

    private lateinit var customerAdapter: CustomerAdapter

    /**
     * The escaped search text, sent with every page request so that later pages continue the same
     * search. It is empty until the first search.
     */
    private var keyWord: String = ""

    /**
     * While true, the next successful reply replaces the list instead of appending to it. It
     * starts true so the first load from onViewCreated rebuilds the list.
     */
    private var refreshing = true

    /**
     * Set to the index of the row whose detail screen was opened.
     */
    private var selectedPosition = -1

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater?.inflate(R.layout.fragment_main_customer, parent, false)
        // Registering on the bus here lets onHttpResponse receive the replies to requests made in
        // onViewCreated.
        registerBus()
        return contentView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Views, and with them the adapter, must exist before the first request, because the
        // response handler touches both.
        initViews()
        showDefaultLoading()
        requestCustomers()
    }

    private fun initViews() {
        requireView().findViewById<ImageView>(R.id.leftIv).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.titleTv).setText(R.string.wholeSale_customer_list)
        requireView().findViewById<WholesaleEmptyView>(R.id.empty_v).setEmptyImageResource(R.mipmap.pic_customer)

        requireView().findViewById<ImageView>(R.id.rightIv).setOnClickListener{

            // Adding a customer needs the customer-edit permission. Request code 2001 is handled
            // in onActivityResult.
            if (!CashierPermissions.hasLoginPermission(CashierPermissions.customerEditKey)) {
                showResourceMessage(R.string.wholesale_user_not_auth)
                return@setOnClickListener
            }

            val intent = Intent(activity, WholesaleCustomerAddActivity::class.java)
            startActivityForResult(intent, 2001)
        }

        requireView().findViewById<ImageView>(R.id.clearIv).setOnClickListener {
            requireView().findViewById<EditText>(R.id.searchEt).setText("")

            // keyWord holds the last searched text, not the field's contents. A re-search happens
            // only when a filter was active, which restores the unfiltered list.
            if (!TextUtils.isEmpty(keyWord)) {
                search()
            }
        }

        requireView().findViewById<EditText>(R.id.searchEt).hint = getString(R.string.enter_customer_name)

        requireView().findViewById<EditText>(R.id.searchEt).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // IME_NULL covers the Enter key on a hardware keyboard.
                return if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    // Only the key-down event triggers a search, so one Enter press does not
                    // search twice. The soft keyboard's action arrives with a null event.
                    if (event == null || event.action == KeyEvent.ACTION_DOWN) {
                        search()
                        return true
                    } else {
                        false
                    }
                } else {
                    false
                }
            }
        })

        requireView().findViewById<EditText>(R.id.searchEt).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // INVISIBLE rather than GONE keeps the icon's space in the layout while the field
                // is empty.
                requireView().findViewById<ImageView>(R.id.clearIv).visibility = if (s.toString().isNotEmpty()) View.VISIBLE else View.INVISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        val layoutManager: LinearLayoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.customer_rv).layoutManager = layoutManager

        customerAdapter = CustomerAdapter()
        // The footer row shows the load-more state driven by loadMoreStart, loadMoreSuccess and
        // loadMoreEnd.
        customerAdapter.setShowFooter(true)
        requireView().findViewById<RecyclerView>(R.id.customer_rv).adapter = customerAdapter
        customerAdapter.setOnLoadMoreListener(object : BaseRecyclerViewAdapter.OnLoadMoreListener {
            override fun onLoadMore() {
                // refreshing stays false here, so the reply to this page is appended.
                currentPage++
                customerAdapter.loadMoreStart()
                requestCustomers()
            }
        })

        customerAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // Position 0 is the placeholder row. Positions at or past the list size are the
                // footer. For example, with 3 customers plus the placeholder the size is 4, so a
                // tap at position 4 is ignored.
                if (position == 0 || position >= customers.size) {
                    return
                }

                selectedPosition = position
                val intent = Intent(activity, WholesaleCustomerDetailActivity::class.java)
                // putExtra with an object requires WholesaleCustomer to be Parcelable or
                // Serializable.
                intent.putExtra("wholesaleCustomer", customers[position])
                startActivityForResult(intent, 2002)
            }
        })
    }

    private fun search() {
        DeviceUtil.hideKeyboard(requireView().findViewById<EditText>(R.id.searchEt))

        // When offline, a dialog is shown and keyWord, the page and the list are all left
        // unchanged.
        if (!NetworkUtil.isNetworkAvailable()){
            DialogHelper.getInstance().show(this)
            return
        }

        // The text is escaped with sqliteEscape before it is stored, and that escaped value is
        // what every page request sends.
        keyWord = StringUtil.sqliteEscape(requireView().findViewById<EditText>(R.id.searchEt).text.toString())

        showDefaultLoading()
        refreshing = true
        // Resetting to page 1 while refreshing is true makes the reply rebuild the list from
        // scratch.
        currentPage = 1
        requestCustomers()
    }

    private fun requestCustomers() {
        // The tag is the fragment tag plus a fixed suffix. addHandlerTag records it so that
        // onHttpResponse accepts replies carrying it.
        WholesaleCustomerRequests.queryCustomerPages(keyWord, pageSize, currentPage, tag + "queryCustomerPages")
        addHandlerTag(tag + "queryCustomerPages")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A customer was added. The list views are shown at once so that a previously empty screen
        // switches over, and then the current search text is re-run.
        if (requestCode == 2001) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                requireView().findViewById<WholesaleEmptyView>(R.id.empty_v).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.customer_rv).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.total_owed_ll).visibility = View.VISIBLE

                search()
            }
        } else if (requestCode == 2002) {
            // The detail screen reported a change, so the list reloads with the current search
            // text.
            if (resultCode == Activity.RESULT_OK) {
                search()
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Each time the fragment is shown again, page 1 is reloaded with the stored keyWord.
        // Unlike search, this does not check the network, show a loader or re-read the text field.
        if (!hidden) {
            customers.clear()
            customerAdapter.notifyDataSetChanged()
            refreshing = true
            currentPage = 1
            requestCustomers()
        }
    }

    @Subscribe
    fun onHttpResponse(data: ApiRespondData<*>) {
        val tag = data.tag

        // The popup is dismissed for any reply under a registered tag, whether it succeeded or
        // failed.
        if (tag in handlerTags) {
            dismissPopup()
            if (data.isSuccess) {

                if (tag == this.tag + "queryCustomerPages") {

                    Logger.log("queryCustomerPages=== ", data.raw)

                    // The cast relies on the queryCustomerPages reply carrying a
                    // WholesaleCustomerPagesResult.
                    val result = data.result as WholesaleCustomerPagesResult
                    val resultSize = result.result.size
                    if (refreshing) {
                        refreshing = false
                        customers.clear()

                        // A refresh with results gets the placeholder row first. A refresh with 0
                        // results leaves the list empty and shows the empty view instead.
                        if (resultSize > 0) {
                            // Leading "no customer" row; item clicks skip it
                            val customer = WholesaleCustomer("", null, null, AndroidUtil.getString(R.string.wholesale_no_customer), null, AndroidUtil.getString(R.string.wholesale_null_str), 0, 0, null, null, null)
                            customers.add(customer)
                            requireView().findViewById<WholesaleEmptyView>(R.id.empty_v).visibility = View.GONE
                            requireView().findViewById<RecyclerView>(R.id.customer_rv).visibility = View.VISIBLE
                            requireView().findViewById<RelativeLayout>(R.id.total_owed_ll).visibility = View.VISIBLE
                        } else {
                            requireView().findViewById<WholesaleEmptyView>(R.id.empty_v).visibility = View.VISIBLE
                            requireView().findViewById<RecyclerView>(R.id.customer_rv).visibility = View.GONE
                            requireView().findViewById<RelativeLayout>(R.id.total_owed_ll).visibility = View.GONE
                        }
                    }

                    // The totals come from the server's figures for the whole query, and every
                    // page overwrites them.
                    requireView().findViewById<TextView>(R.id.clientNumTv).text = result.totalSize.toString()
                    requireView().findViewById<TextView>(R.id.total_debt_tv).text = NumberUtils.format(result.totalDebtMoney)
                    customers.addAll(result.result)
                    customerAdapter.notifyDataSetChanged()

                    // For example, with a page size of 20, a reply of 7 rows ends loading, while a
                    // full 20 rows allows another load-more.
                    if (resultSize < result.pageSize) {
                        customerAdapter.loadMoreEnd()
                    } else {
                        customerAdapter.loadMoreSuccess()
                    }
                }
            } else {
                // No Volley error means the request itself completed, so the server's message is
                // shown. Otherwise it is a network failure: a dialog if the fragment is resumed, a
                // plain message if not.
                if (data.volleyError == null) {
                    showTextMessage(data.allErrorMessage)
                } else {
                    if (resumed) {
                        DialogHelper.getInstance().show(this)
                    } else {
                        showResourceMessage(R.string.net_error_warning)
                    }
                }
            }
        }
    }

    /**
     * The constructor calls requireView, so the adapter can only be built after the view exists,
     * as initViews does.
     */
    inner class CustomerAdapter : BaseRecyclerViewAdapter<WholesaleCustomer>(customers, requireView().findViewById<RecyclerView>(R.id.customer_rv)) {
        override fun createHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(activity).inflate(R.layout.wholesale_adapter_main_customer, parent, false)
            return ViewHolder(view)
        }

        override fun bindHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            (holder as ViewHolder).bindData(position)
        }

        override fun getViewType(position: Int): Int {
            // Every row uses this one type. TYPE_FOOTER is compared against in bindData to tell
            // footer from data rows.
            return 1
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            fun bindData(position: Int) {

                // The last data row hides its bottom divider. mDataList is the same list as
                // customers.
                if (this@CustomerAdapter.getViewType(position) != TYPE_FOOTER && position == mDataList.size - 1) {
                    itemView.findViewById<View>(R.id.bottom_dv).visibility = View.GONE
                } else {
                    itemView.findViewById<View>(R.id.bottom_dv).visibility = View.VISIBLE
                }

                val customer = mDataList[position]

                itemView.findViewById<TextView>(R.id.customer_name_tv).text = customer.name
                if (customer.tel.isEmpty()) {
                    itemView.findViewById<TextView>(R.id.customer_tel_tv).text = getString(R.string.wholesale_null_str)
                } else {
                    itemView.findViewById<TextView>(R.id.customer_tel_tv).text = customer.tel
                }

                // The amount text is set even for a null or zero debt, but it is only made visible
                // in the debt branch below.
                itemView.findViewById<TextView>(R.id.amount_owed_tv).text = NumberUtils.format(customer.debtMoney)

                // compareTo treats scale as irrelevant, so 0.00 counts as settled, whereas
                // equals(BigDecimal.ZERO) would see 0.00 as different from 0.
                if (customer.debtMoney != null && customer.debtMoney!!.compareTo(BigDecimal.ZERO) != 0) {
                    itemView.findViewById<TextView>(R.id.amount_owed_tv).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.status_tv).isActivated = true
                    itemView.findViewById<TextView>(R.id.status_tv).setCompoundDrawables(null, null, null, null)
                    itemView.findViewById<TextView>(R.id.status_tv).text = getString(R.string.wholesale_outstanding_debt)
                } else {
                    itemView.findViewById<TextView>(R.id.amount_owed_tv).visibility = View.INVISIBLE
                    itemView.findViewById<TextView>(R.id.status_tv).isActivated = false
                    val drawable = resources.getDrawable(R.mipmap.wholesale_icon_customer_debt_status)
                    // setCompoundDrawables draws nothing without bounds, so they are set here from
                    // the drawable's minimum size.
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    itemView.findViewById<TextView>(R.id.status_tv).setCompoundDrawables(drawable, null, null, null)
                    itemView.findViewById<TextView>(R.id.status_tv).text =  getString(R.string.wholesale_settlement_of)
                }

                // The order button needs the create-order permission. It stores the customer in
                // WholesaleState, flags the change on the host activity, and switches the bottom
                // navigation to the order tab.
                itemView.findViewById<Button>(R.id.orderBtn).setOnClickListener {
                    if (CashierPermissions.hasLoginPermission(CashierPermissions.createOrderKey)) {
                        WholesaleState.wholesaleCustomer = customer

                        // The cast assumes the host activity is NewWholesaleMainActivity.
                        val mainActivity = activity as NewWholesaleMainActivity
                        mainActivity.setCustomerChanged(true)
                        mainActivity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.nav_order
                    } else {
                        showResourceMessage(R.string.wholesale_user_not_auth)
                    }
                }
            }
        }
    }
}
