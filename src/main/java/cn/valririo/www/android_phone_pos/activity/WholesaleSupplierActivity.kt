/*
 * Shows a searchable, paged list of wholesale suppliers, with buttons to add a supplier, open one
 * supplier's details, open the purchase cart, or start a purchase order with or without a chosen
 * supplier. Each page request goes out through WholesaleSupplierRequests under a tag made from the
 * activity tag. The reply comes back on the Otto bus to onHttpResponse, which either replaces the
 * list or appends the page. keyWord, currentPage and refreshing are shared by the search,
 * load-more and reply paths. A search resets to page 1 with refreshing set, load-more raises the
 * page first, and a failed load-more lowers it again. Coming back from the add or detail screen
 * with RESULT_OK runs a fresh search.
 */
package cn.valririo.www.android_phone_pos.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.CashierPermissions
import cn.valririo.www.android_phone_pos.wholesale.WholesaleState
import cn.valririo.www.android_phone_pos.wholesale.WholesaleSupplierRequests
import cn.valririo.www.app.RamState
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.hangorder.NetworkUtil
import app.log.Logger
import app.util.DeviceUtil
import app.util.NumberUtils
import app.util.StringUtil
import cn.valririo.www.view.BaseRecyclerViewAdapter
import cn.valririo.www.vo.WholesaleSupplier
import cn.valririo.www.vo.WholesaleSupplierPagesResult
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.activity_wholesale_supplier.*
import java.io.Serializable
import java.math.BigDecimal

class WholesaleSupplierActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        if (restored) return
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wholesale_supplier)
        // Registering on the bus before the first request lets onHttpResponse receive that
        // request's reply.
        registerBus()
        // A FROM value of 1 opens the cart at once (see below); a missing extra gives 0, which
        // shows only the list.
        fromSource = intent.getIntExtra("FROM", 0)
        initViews()
        // The first load needs no reset, because refreshing and currentPage already start at true
        // and 1, so its reply replaces the list and sets the empty-state views.
        showLoadingDefault()
        requestSupplierPages()
        //供应商下单入口跳转
        if (fromSource == 1) {
            // performClick runs the cart listener, so this works only after initViews has set that
            // listener.
            shoppingCartFb.performClick()
        }
    }


    private var fromSource = 0

    private lateinit var supplierAdapter: SupplierAdapter

    //每页的供应商数目
    private val pageSize = 20

    //当前页的索引
    private var currentPage = 1

    //供应商分页列表
    private val supplierList: MutableList<WholesaleSupplier> = mutableListOf()

    /**
     * The last submitted, escaped search text, sent with every page request, so load-more pages
     * come from the same query even if the field has been edited since.
     */
    private var keyWord = ""

    /**
     * While true, the next successful page reply clears the list and chooses between the empty
     * view and the list instead of appending. It starts true so the load from onCreate acts as a
     * refresh.
     */
    private var refreshing = true

    private var selectedIndex = -1

    private fun initViews() {
        titleTv.setText(R.string.title_supplier)
        rightIv.setImageResource(R.mipmap.add_user)
        rightIv.setOnClickListener {
            val intent = Intent(this@WholesaleSupplierActivity, WholesaleSupplierAddActivity::class.java)
            // Request code 1022 is matched in onActivityResult, where RESULT_OK reloads the list.
            startActivityForResult(intent, 1022)
        }
        funIv.visibility = View.VISIBLE
        funIv.setImageResource(R.mipmap.supplier_order)
        funIv.setOnClickListener {
            if (CashierPermissions.hasLoginPermission(CashierPermissions.createOrderKey))
            {
                // Clearing the shared supplier opens the purchase screen with no supplier chosen,
                // unlike the per-row order button, which sets one.
                WholesaleState.supplier = null
                val purchaseIntent = Intent(this@WholesaleSupplierActivity, WholesalePurchaseActivity::class.java)
                startActivity(purchaseIntent)
            } else {
                showShortMessage(R.string.wholesale_user_not_auth)
            }
        }
        clearIv.setOnClickListener {
            searchEt.setText("")
            // keyWord holds the last submitted search, not the field text. The list is reloaded
            // only when a keyword was in effect; clearing text that was never searched sends no
            // request.
            if (TextUtils.isEmpty(keyWord).not()) {
                startSearch()
            }
        }
        shoppingCartFb.setOnClickListener {
            val intent = Intent(this@WholesaleSupplierActivity, WholesalePurchaseCartActivity::class.java)
            startActivity(intent)
        }
        //解决悬浮球限制范围错误
        shoppingCartFb.post {
            Logger.log("xxxx--->height=" + contentFl.height)
            shoppingCartFb.setScreenHeight(contentFl.height)
        }
        searchEt.setHint(getString(R.string.enter_supplier_name))
        searchEt.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                //点击搜索按钮时触发事件
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (actionId == EditorInfo.IME_ACTION_UNSPECIFIED && event != null && event.action == KeyEvent.ACTION_DOWN)) {
                    startSearch()
                    return true
                }
                return false
            }
        })
        searchEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // INVISIBLE rather than GONE keeps the icon's space, so the search field does not
                // change width as text appears.
                clearIv.visibility = if (s.toString().isNotEmpty()) View.VISIBLE else View.INVISIBLE
            }
        })
        val lm = LinearLayoutManager(this)
        lm.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = lm
        supplierAdapter = SupplierAdapter()
        supplierAdapter.setShowFooter(true)
        recyclerView.adapter = supplierAdapter
        supplierAdapter.setOnLoadMoreListener(object : BaseRecyclerViewAdapter.OnLoadMoreListener {
            override fun onLoadMore() {
                // The page is raised before the request; if the request fails, onHttpResponse
                // lowers it again so the same page is asked for next time.
                currentPage++
                supplierAdapter.loadMoreStart()
                requestSupplierPages()
            }
        })
        supplierAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                selectedIndex = position
                val intent = Intent(this@WholesaleSupplierActivity, WholesaleSupplierDetailActivity::class.java)
                // The chosen supplier goes to the detail screen; request code 1023 reloads the
                // list on RESULT_OK.
                intent.putExtra("wholesaleSupplier", supplierList[position] as Serializable)
                startActivityForResult(intent, 1023)
            }
        })
    }

    override fun onTitleLeftClick(v: View?) {
        // Leaving is blocked while the shared session cart still holds products; the user only
        // sees a message.
        val shoppingCart = RamState.sessionData.saleData.productList
        if (shoppingCart.isNotEmpty()) {
            showShortMessage(R.string.purchase_cart_no_empty)
            return
        }
        super.onTitleLeftClick(v)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Sends the hardware back key through the same cart check; returning true stops the
            // default back handling.
            onTitleLeftClick(null)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun startSearch() {
        DeviceUtil.hideKeyboard(searchEt)
        // When offline, the old keyword, page and list are kept, and only the dialog is shown.
        if (!NetworkUtil.isNetworkAvailable()) {
            DialogHelper.getInstance().showLoginDialog(this@WholesaleSupplierActivity)
            return
        }
        keyWord = StringUtil.sqliteEscape(searchEt.text.toString())

        showLoadingDefault()
        refreshing = true
        // Resetting to page 1 with refreshing set makes the reply replace the list instead of
        // appending to it.
        currentPage = 1
        requestSupplierPages()
    }

    private fun requestSupplierPages() {
        // onHttpResponse matches replies by this same string, and addTag records it so the reply
        // passes the tags check there.
        val queryTag = tag + "querySupplierPages"
        WholesaleSupplierRequests.querySupplier(keyWord, pageSize, currentPage, queryTag)
        addTag(queryTag)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1022) {
            if (resultCode == Activity.RESULT_OK) {
                // After a supplier is added, the list views are shown again in case the empty view
                // was up; the search reply then sets the final visibility.
                emptyView.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
                totalLl.visibility = View.VISIBLE

                startSearch()
            }
        } else if (requestCode == 1023) {
            if (resultCode == Activity.RESULT_OK) {
                startSearch()
            }
        }
    }


    @Subscribe
    fun onHttpResponse(data: ApiRespondData<*>) {
        val tag = data.tag

        // The bus is shared, so events whose tag this activity did not record are ignored. For
        // recorded tags the loading indicator is dismissed whether the reply succeeded or failed.
        if (tags.contains(tag).not()) return
        dismissLoading()

        if (data.isSuccess) {
            if (tag == this.tag + "querySupplierPages") {
                Logger.debug("data=== ", data.raw)
                val result = data.result as WholesaleSupplierPagesResult
                // pageCount is the number of suppliers in this page, not the total count.
                val pageCount = result.result.size
                if (refreshing) {
                    refreshing = false
                    supplierList.clear()
                    //用于控制列表view的刷新
                    if (pageCount > 0) {
                        emptyView.visibility = View.GONE
                        recyclerView.visibility = View.VISIBLE
                        totalLl.visibility = View.VISIBLE
                    } else {
                        emptyView.visibility = View.VISIBLE
                        recyclerView.visibility = View.GONE
                        totalLl.visibility = View.GONE
                    }
                }
                totalDebtTv.text = NumberUtils.format(result.totalAmountOfUnSettleAmount)
                totalCountTv.text = getString(R.string.supplier_count, result.totalSize)
                // The totals above are replaced on every page, while the suppliers are appended,
                // so after a refresh the list holds only this page.
                supplierList.addAll(result.result)
                supplierAdapter.notifyDataSetChanged()
                // A short page means there is nothing more to load. With the reply's pageSize at
                // 20, 7 rows end loading, while 20 rows allow another load-more.
                if (pageCount < result.pageSize) {
                    supplierAdapter.loadMoreEnd()
                } else {
                    supplierAdapter.loadMoreSuccess()
                }
            }
        } else {
            // Only a failed load-more rolls the page back. For example, if page 3 fails,
            // currentPage returns to 2, so the next load-more asks for 3 again. A failed refresh
            // leaves refreshing true, so the next success still replaces the list.
            if (tag == this.tag + "querySupplierPages" && !refreshing) {
                currentPage--
                supplierAdapter.loadMoreSuccess()
            }
            // With no volley error the server's own error text is shown. A volley error opens the
            // login dialog while the activity is active, and a generic network warning otherwise.
            if (data.volleyError == null) {
                showShortMessage(data.allErrorMessage)
            } else if (isActive) {
                DialogHelper.getInstance().showLoginDialog(this@WholesaleSupplierActivity)
            } else {
                showShortMessage(R.string.net_error_warning)
            }
        }
    }

    companion object {
    }

    /**
     * The adapter is built over supplierList and recyclerView, so it must be created after the
     * view exists. The reply handler changes supplierList and then calls notifyDataSetChanged.
     */
    inner class SupplierAdapter : BaseRecyclerViewAdapter<WholesaleSupplier>(supplierList, recyclerView) {

        override fun createHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val v = layoutInflater.inflate(R.layout.wholesale_adapter_supplier, parent, false)
            return ViewHolder(v)
        }

        override fun bindHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            (holder as ViewHolder).bindData(position)
        }

        override fun getViewType(position: Int): Int {
            // Every position reports type 1, so all rows inflate the supplier layout.
            return 1
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bindData(position: Int) {
                // The divider under a row is hidden only for the last entry in mDataList.
                if (getViewType(position) == TYPE_FOOTER || position != mDataList.size - 1) {
                    itemView.findViewById<View>(R.id.bottomDv).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<View>(R.id.bottomDv).visibility = View.GONE
                }
                val supplier = mDataList[position]
                itemView.findViewById<TextView>(R.id.nameTv).text = supplier.name
                // A null or empty phone number shows the placeholder string instead of a blank.
                if (supplier.tel == null || supplier.tel.isEmpty()) {
                    itemView.findViewById<TextView>(R.id.telTv).text = getString(R.string.wholesale_null_str)
                } else {
                    itemView.findViewById<TextView>(R.id.telTv).text = supplier.tel
                }
                itemView.findViewById<TextView>(R.id.addressTv).text = supplier.address

                itemView.findViewById<TextView>(R.id.addressTv).visibility = if (supplier.address != null && supplier.address.isNotEmpty()) View.VISIBLE else View.GONE

                itemView.findViewById<TextView>(R.id.debtTv).text = NumberUtils.format(supplier.unSettlementAmount)
                // compareTo is used so that any zero, such as 0.00, counts as settled whatever its
                // scale. A non-zero amount shows the debt and an active status text with no icon.
                // A null or zero amount hides the debt and shows the status icon.
                if (supplier.unSettlementAmount != null && supplier.unSettlementAmount.compareTo(BigDecimal.ZERO) != 0) {
                    itemView.findViewById<TextView>(R.id.debtTv).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.statusTv).isActivated = true
                    itemView.findViewById<TextView>(R.id.statusTv).setCompoundDrawables(null, null, null, null)
                    itemView.findViewById<TextView>(R.id.statusTv).text = getString(R.string.wholesale_purchase_debt)
                } else {
                    // INVISIBLE keeps the debt column's space, so rows stay aligned.
                    itemView.findViewById<TextView>(R.id.debtTv).visibility = View.INVISIBLE
                    itemView.findViewById<TextView>(R.id.statusTv).isActivated = false
                    val drawable = resources.getDrawable(R.mipmap.wholesale_icon_customer_debt_status)
                    // setCompoundDrawables draws only drawables whose bounds are set, so the
                    // bounds come from the drawable's minimum size.
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    itemView.findViewById<TextView>(R.id.statusTv).setCompoundDrawables(drawable, null, null, null)
                    itemView.findViewById<TextView>(R.id.statusTv).text = getString(R.string.wholesale_settlement_of)
                }
                itemView.findViewById<Button>(R.id.orderBtn).setOnClickListener {
                    if (CashierPermissions.hasLoginPermission(CashierPermissions.createOrderKey))
                    {
                        // The row's supplier is put in shared WholesaleState before the purchase
                        // screen opens, so the order starts with this supplier chosen.
                        WholesaleState.supplier = supplier
                        val purchaseIntent = Intent(this@WholesaleSupplierActivity, WholesalePurchaseActivity::class.java)
                        startActivity(purchaseIntent)
                    } else {
                        showShortMessage(R.string.wholesale_user_not_auth)
                    }
                }
            }
        }
    }


}
