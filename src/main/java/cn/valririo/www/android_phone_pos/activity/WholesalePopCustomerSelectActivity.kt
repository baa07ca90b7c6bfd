/*
 * Shows a pop-up list of wholesale customers that can be searched and paged, and returns the one
 * the user taps to the calling screen. onCreate reads the currently selected customer from the
 * intent, registers on the event bus and builds the views, and initViews then shows a loader and
 * requests page 1. Each request goes out through WholesaleCustomerRequests with a tag. The reply
 * comes back on the bus in onHttpResponse, which fills the shared customers list that
 * CustomerAdapter draws. A search or a successful add resets firstPage and currentPage so the next
 * reply replaces the list, while load-more advances the page and appends to it.
 */
package cn.valririo.www.android_phone_pos.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.android_phone_pos.wholesale.WholesaleCustomerRequests
import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.hangorder.NetworkUtil
import cn.valririo.www.http.vo.ApiRespondData
import app.log.Logger
import app.util.DeviceUtil
import app.util.StringUtil
import cn.valririo.www.view.BaseRecyclerViewAdapter
import cn.valririo.www.vo.WholesaleCustomer
import cn.valririo.www.vo.WholesaleCustomerPagesResult

import com.squareup.otto.Subscribe

import kotlinx.android.synthetic.main.activity_wholesale_pop_customer_select.*
import kotlinx.android.synthetic.main.wholesale_adapter_customer_select.view.*

class WholesalePopCustomerSelectActivity : PopBaseActivity() {

    private val pageSize: Int = 20
    // Pages start at 1. The page number is raised before a load-more request and lowered again if
    // that request fails, so a failed load-more does not skip a page.
    private var currentPage: Int = 1

    private lateinit var customerAdapter: CustomerAdapter
    // The adapter is built over this same list instance, so adapter positions index straight into
    // it. After a first page with results, index 0 holds the "no customer" row.
    private val customers: MutableList<WholesaleCustomer> = ArrayList()

    // Holds the escaped text of the last search, not what is in the field now. Load-more requests
    // reuse it, so paging stays inside the same search.
    private var keyWord: String = ""
    // True while the next successful reply should replace the list instead of adding to it.
    // searchCustomers sets it and the first successful page reply clears it.
    private var firstPage: Boolean = true

    private var selectedCustomer: WholesaleCustomer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When restored is true, none of the layout, bus registration or first load below runs.
        if (restored) {
            return
        }
        setContentView(R.layout.activity_wholesale_pop_customer_select)
        // This customer only decides which row shows as checked in ViewHolder.bind. When it is
        // null, the uid-0 "no customer" row is checked.
        selectedCustomer = intent.getParcelableExtra<Parcelable>("customer") as? WholesaleCustomer
        registerBus()
        initViews()
    }

    private fun initViews() {
        emptyV.setEmptyImageResource(R.mipmap.pic_customer)

        cancelTv.setOnClickListener {
            finish()
        }

        addIv.setOnClickListener {
            val intent = Intent(this@WholesalePopCustomerSelectActivity, WholesaleCustomerAddActivity::class.java)
            startActivityForResult(intent, REQUEST_ADD_CUSTOMER)
        }

        clearIv.setOnClickListener {
            // It only queries again when the last search had a keyword, because with an empty
            // keyWord the list already shows unfiltered results. searchCustomers then reads the
            // empty field, so keyWord becomes empty too.
            searchEt.setText("")
            if (!TextUtils.isEmpty(keyWord)) {
                searchCustomers()
            }
        }

        //搜索客户
        searchEt.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                // The search runs on the key-down event, or at once when the keyboard supplies no
                // key event, so one key press does not trigger two searches.
                if (event == null || event.action == KeyEvent.ACTION_DOWN) {
                    searchCustomers()
                    return@setOnEditorActionListener true
                }
            }

            return@setOnEditorActionListener false
        }

        searchEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // The clear icon is made INVISIBLE rather than GONE, so it keeps its space and the
                // search field does not shift.
                clearIv.visibility = if (s.toString().isEmpty()) View.INVISIBLE else View.VISIBLE
            }
        })

        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        customerRv.layoutManager = layoutManager
        customerAdapter = CustomerAdapter()
        customerAdapter.setShowFooter(true)
        customerRv.adapter = customerAdapter
        customerAdapter.setOnLoadMoreListener {
            // The page number is raised before the request goes out. onHttpResponse lowers it
            // again if the request fails.
            currentPage++
            customerAdapter.loadMoreStart()
            loadCustomers()
        }
        customerAdapter.setOnItemClickListener { position ->
            val resultIntent = Intent()
            // position maps directly into customers. Choosing row 0 returns the placeholder
            // customer, whose first constructor argument is the empty string and whose numeric
            // fields are 0.
            resultIntent.putExtra("wholesaleCustomer", customers[position] as Parcelable)
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }

        showLoadingDefault()
        // This first load runs with firstPage true, page 1 and an empty keyWord, so the reply
        // builds the whole list from scratch.
        loadCustomers()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterBus()
    }

    private fun searchCustomers() {
        DeviceUtil.hideKeyboard(searchEt)
        // The network check comes before keyWord or any paging state changes, so showing the
        // offline dialog leaves the current list and page untouched.
        if (!NetworkUtil.isOnline()) {
            DialogHelper.getInstance().showDialog(this)
            return
        }

        keyWord = StringUtil.sqliteEscape(searchEt.text.toString())
        showLoadingDefault()
        firstPage = true
        currentPage = 1
        loadCustomers()
    }

    private fun loadCustomers() {
        WholesaleCustomerRequests.queryCustomerPages(keyWord, pageSize, currentPage, tag + "queryCustomerPages")
        // The same tag string is registered here so that onHttpResponse can recognise the reply
        // through tags.contains.
        addTag(tag + "queryCustomerPages")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            REQUEST_ADD_CUSTOMER -> {
                // After a customer is added, the current field text is searched again from page 1
                // so the new customer can appear. The list is made visible first in case it was
                // empty before.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    emptyV.visibility = View.GONE
                    customerRv.visibility = View.VISIBLE
                    searchCustomers()
                }
            }
        }
    }

    @Subscribe
    fun onHttpResponse(data: ApiRespondData<*>) {
        val tag = data.tag
        // Responses whose tag was not registered by this activity are ignored, and for those the
        // loader stays as it is.
        if (tags.contains(tag)) {
            dismissLoading()

            if (data.isSuccess) {
                when (tag) {
                    this.tag + "queryCustomerPages" -> {
                        Logger.info("queryCustomerPages=== ", data.getRaw())
                        val result = data.result as WholesaleCustomerPagesResult
                        // This counts only the customers in this page's reply, not the whole
                        // result set.
                        val total = result.result.size
                        if (firstPage) {
                            firstPage = false
                            customers.clear()

                            // The "no customer" placeholder is added only when the first page has
                            // results. An empty result shows the empty view and no placeholder
                            // row.
                            if (total > 0) {
                                // 首项为“不选择客户”
                                val customer = WholesaleCustomer("", null, null, AndroidUtil.getString(R.string.wholesale_no_customer), null, AndroidUtil.getString(R.string.wholesale_null_str),
                                        0, 0, null, null, null)
                                customers.add(customer)
                                emptyV.visibility = View.GONE
                                customerRv.visibility = View.VISIBLE
                            } else {
                                emptyV.visibility = View.VISIBLE
                                customerRv.visibility = View.GONE
                            }
                        }

                        customers.addAll(result.result)
                        customerAdapter.notifyDataSetChanged()
                        // The reply's own pageSize is compared, not the local one. For example,
                        // with 20 per page a reply of 7 rows ends loading. A full page of 20 keeps
                        // load-more enabled, and a following reply with 0 rows ends it.
                        if (total < result.pageSize) {
                            customerAdapter.loadMoreEnd()
                        } else {
                            customerAdapter.loadMoreSuccess()
                        }
                    }
                }
            } else {
                // Only a failed load-more is rolled back. A failed first page leaves firstPage
                // true, so the next successful reply still replaces the list.
                if (tag == this.tag + "queryCustomerPages" && !firstPage) {
                    currentPage--
                    customerAdapter.loadMoreSuccess()
                }
                // When volleyError is null, the server sent an error message, which is shown as
                // is. Otherwise the request failed at the network level, and isActive decides
                // between the dialog and a short message.
                if (data.volleyError == null) {
                    showShortMessage(data.allErrorMessage)
                } else {
                    if (isActive) {
                        DialogHelper.getInstance().showDialog(this)
                    } else {
                        showShortMessage(R.string.net_error_warning)
                    }
                }
            }
        }
    }

    inner class CustomerAdapter : BaseRecyclerViewAdapter<WholesaleCustomer>(customers, customerRv) {
        override fun getViewType(position: Int): Int {
            // Every data row uses the same view type and the same layout.
            return 1
        }

        override fun createHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(this@WholesalePopCustomerSelectActivity).inflate(R.layout.wholesale_adapter_customer_select, parent, false)
            return ViewHolder(view)
        }

        override fun bindHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            (holder as ViewHolder).bind(position)
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            fun bind(position: Int) {
                val customer = mDataList[position]
                if (selectedCustomer == null) {
                    // With no customer passed in, the uid-0 placeholder row is marked checked.
                    // Otherwise the row whose uid matches the passed customer's uid is marked
                    // checked.
                    itemView.checkIv.isActivated = customer.uid == 0L
                } else {
                    itemView.checkIv.isActivated = customer.uid == selectedCustomer?.uid
                }
                itemView.nameTv.text = customer.name
                itemView.telTv.text = customer.tel
            }
        }
    }

    companion object {
        /**
         * This request code is matched in onActivityResult to tell when the add-customer screen
         * has returned.
         */
        private const val REQUEST_ADD_CUSTOMER = 2001
    }
}
