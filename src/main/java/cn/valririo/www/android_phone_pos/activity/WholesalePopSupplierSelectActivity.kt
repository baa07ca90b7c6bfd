/*
 * Shows a searchable, paged list of wholesale suppliers and returns the tapped one to the caller
 * under EXTRA_SUPPLIER with RESULT_OK. Every query goes through loadSupplierPages, which sends a
 * tagged request and records the tag. The reply arrives on the Otto bus in onHttpResponse, which
 * ignores tags it did not record. The firstPage flag decides whether a reply replaces the list or
 * is appended to it. supplierList is shared by the adapter and the click handler. search() and the
 * return from the add-supplier screen reset paging, so the next reply starts a fresh list.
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

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper
import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.WholesaleSupplierRequests
import cn.valririo.www.hangorder.NetworkUtil
import cn.valririo.www.http.vo.ApiRespondData
import app.log.Logger
import app.util.DeviceUtil
import app.util.StringUtil
import cn.valririo.www.view.BaseRecyclerViewAdapter
import cn.valririo.www.vo.WholesaleSupplier
import cn.valririo.www.vo.WholesaleSupplierPagesResult

import com.squareup.otto.Subscribe

import kotlinx.android.synthetic.main.activity_wholesale_pop_supplier_select.*
import kotlinx.android.synthetic.main.wholesale_adapter_customer_select.view.*

/**
 * 批发-选择供应商（弹窗）
 *
 * 选中后以 RESULT_OK 返回 supplier（EXTRA_SUPPLIER）。
 */
class WholesalePopSupplierSelectActivity : PopBaseActivity() {

    private val pageSize = 20
    // One-based page number. The load-more listener raises it before sending the request, and a
    // failed load-more lowers it again.
    private var currentPage = 1
    // The adapter is built from this same list, so adding items here and calling
    // notifyDataSetChanged updates the rows. Item clicks also index into it.
    private val supplierList: MutableList<WholesaleSupplier> = ArrayList()
    // Holds the escaped form of the last submitted search text, not the live field content.
    private var keyWord: String = ""
    private lateinit var supplierAdapter: SupplierAdapter
    // Stays true until the first successful reply after the initial load or after a search, so
    // that reply clears the old rows before adding its own.
    private var firstPage = true
    // The caller's current supplier. It is read only to decide which row shows the check mark.
    private var selectedSupplier: WholesaleSupplier? = null

    companion object {
        const val EXTRA_SUPPLIER = "supplier"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (restored) return
        setContentView(R.layout.activity_wholesale_pop_supplier_select)

        // The safe cast leaves this null when the extra is missing or is not a WholesaleSupplier.
        selectedSupplier = intent.getSerializableExtra(EXTRA_SUPPLIER) as? WholesaleSupplier

        registerBus()
        initViews()
    }

    private fun initViews() {
        emptyV.setEmptyImageResource(R.mipmap.pic_order)

        cancelTv.setOnClickListener { finish() }
        // Request code 1022 is the one onActivityResult checks before re-running the search.
        addIv.setOnClickListener {
            val intent = Intent(this, WholesaleSupplierAddActivity::class.java)
            startActivityForResult(intent, 1022)
        }
        // The query is repeated only when the last submitted keyword was non-empty. Clearing text
        // that was never submitted sends no request.
        clearIv.setOnClickListener {
            searchEt.setText("")
            if (!TextUtils.isEmpty(keyWord)) {
                search()
            }
        }

        // IME_NULL covers a hardware Enter key, and a null event comes from the soft keyboard
        // action. Acting only on ACTION_DOWN stops Enter's down and up events from searching
        // twice.
        searchEt.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (event == null || event.action == KeyEvent.ACTION_DOWN) {
                    search()
                    true
                } else {
                    false
                }
            } else {
                false
            }
        }
        searchEt.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // INVISIBLE rather than GONE keeps the clear icon's space in the layout.
                clearIv.visibility = if (s.toString().isNotEmpty()) View.VISIBLE else View.INVISIBLE
            }
        })

        val lm = LinearLayoutManager(this)
        lm.orientation = LinearLayoutManager.VERTICAL
        customerRv.layoutManager = lm
        supplierAdapter = SupplierAdapter()
        supplierAdapter.setShowFooter(true)
        customerRv.adapter = supplierAdapter
        // The footer enters its loading state before the request goes out. On failure,
        // onHttpResponse calls loadMoreSuccess to restore it for another try.
        supplierAdapter.setOnLoadMoreListener {
            currentPage++
            supplierAdapter.loadMoreStart()
            loadSupplierPages()
        }
        supplierAdapter.setOnItemClickListener { position ->
            val data = Intent()
            data.putExtra(EXTRA_SUPPLIER, supplierList[position])
            setResult(Activity.RESULT_OK, data)
            finish()
        }

        // The first load uses the empty initial keyword, page 1 and firstPage true.
        showLoadingDefault()
        loadSupplierPages()
    }

    private fun search() {
        DeviceUtil.hideKeyboard(searchEt)
        // With no network, the keyword, page and list stay unchanged.
        if (!NetworkUtil.isNetworkAvailable()) {
            DialogHelper.getInstance().showNetError(this)
            return
        }

        keyWord = StringUtil.sqliteEscape(searchEt.text.toString())
        showLoadingDefault()
        firstPage = true
        currentPage = 1
        loadSupplierPages()
    }

    private fun loadSupplierPages() {
        // The same string is checked in onHttpResponse. Registering it with addTag lets the reply
        // pass the tags filter.
        val queryTag = this.tag + "querySupplierPages"
        WholesaleSupplierRequests.querySupplier(keyWord, pageSize, currentPage, queryTag)
        addTag(queryTag)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful add triggers a refresh. search() re-queries with the current field
        // text from page 1, so the new supplier is shown.
        if (requestCode == 1022 && Activity.RESULT_OK == resultCode) {
            emptyV.visibility = View.GONE
            customerRv.visibility = View.VISIBLE
            // 刷新列表
            search()
        }
    }

    @Subscribe
    fun onHttpResponse(apiRespondData: ApiRespondData<*>) {
        val tag = apiRespondData.tag
        // Otto delivers every ApiRespondData posted on the bus, so replies for tags this activity
        // did not record are dropped here.
        if (!tags.contains(tag)) {
            return
        }

        // The loading indicator closes on any recorded reply, success or failure.
        dismissLoading()
        if (apiRespondData.isSuccess) {
            if (tag == this.tag + "querySupplierPages") {
                Logger.log("queryCustomerPages=== ", apiRespondData.raw)

                val result = apiRespondData.result as WholesaleSupplierPagesResult
                val resultCount = result.result.size
                // Only the first page resets the list and switches between the empty view and the
                // list. Later pages just append.
                if (firstPage) {
                    firstPage = false
                    supplierList.clear()
                    if (resultCount > 0) {
                        emptyV.visibility = View.GONE
                        customerRv.visibility = View.VISIBLE
                    } else {
                        emptyV.visibility = View.VISIBLE
                        customerRv.visibility = View.GONE
                    }
                }
                supplierList.addAll(result.result)
                supplierAdapter.notifyDataSetChanged()
                // A short page means the end was reached. With a page size of 20, 7 rows call
                // loadMoreEnd, while exactly 20 rows keep load-more enabled.
                if (resultCount < result.pageSize) {
                    supplierAdapter.loadMoreEnd()
                } else {
                    supplierAdapter.loadMoreSuccess()
                }
            }
        } else {
            // Only a failed load-more rolls back the page. For example, if page 3 fails,
            // currentPage returns to 2 and the next scroll asks for 3 again. A failed first page
            // leaves firstPage true.
            if (tag == this.tag + "querySupplierPages" && !firstPage && currentPage > 1) {
                currentPage--
                supplierAdapter.loadMoreSuccess()
            }
            // A null volleyError means the server answered with an error, so its message is shown.
            // Otherwise the error is treated as a network failure.
            if (apiRespondData.volleyError == null) {
                showShortMessage(apiRespondData.allErrorMessage)
            } else {
                if (isActive) {
                    DialogHelper.getInstance().showNetError(this)
                } else {
                    showShortMessage(R.string.net_error_warning)
                }
            }
        }
    }

    inner class SupplierAdapter : BaseRecyclerViewAdapter<WholesaleSupplier>(supplierList, customerRv) {

        override fun createHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(this@WholesalePopSupplierSelectActivity).inflate(R.layout.wholesale_adapter_customer_select, parent, false)
            return ViewHolder(view)
        }

        override fun bindHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            (holder as ViewHolder).bindItem(position)
        }

        /**
         * All rows use a single view type.
         */
        override fun getViewType(position: Int): Int = 1

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            fun bindItem(position: Int) {
                val supplier = mDataList[position]
                // With no preselected supplier, the row whose uid is 0 is checked. Otherwise rows
                // are matched by uid, so two null uids also count as a match.
                if (selectedSupplier == null) {
                    itemView.checkIv.isActivated = supplier.uid != null && supplier.uid == 0L
                } else {
                    itemView.checkIv.isActivated = supplier.uid == selectedSupplier?.uid
                }
                itemView.nameTv.text = supplier.name
                itemView.telTv.text = supplier.tel
            }
        }
    }
}
