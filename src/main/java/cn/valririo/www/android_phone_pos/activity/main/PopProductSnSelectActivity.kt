/*
 * Shows a pop-up list of serial numbers for the Product passed in the "product" extra, loaded once
 * in onCreate from ProductSnDao by the product's uid and a state value chosen from the session's
 * sale mode. productSnList keeps the full result, while showProductSnList is the filtered copy the
 * adapter draws from. Each edit in snEt rebuilds that copy and redraws the list. Tapping a row
 * stores it in selectedSn, which the adapter's convert uses to mark that row. OK sends the product
 * back with the chosen serial as RESULT_OK, and close or Cancel return RESULT_CANCELED.
 */
package cn.valririo.www.android_phone_pos.activity.main

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import app.data.dao.ProductSnDao
import cn.garravan.valririo.sync.entity.SyncProductSN
import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.app.RamState
import cn.valririo.www.mo.Product
import cn.valririo.www.view.CommonAdapter.CommonAdapter
import cn.valririo.www.view.CommonAdapter.ViewHolder

class PopProductSnSelectActivity : PopBaseActivity(), View.OnClickListener {
    private lateinit var snAdapter: CommonAdapter<SyncProductSN>
    /**
     * Null until a row is tapped. Filtering never clears it, so a selection hidden by the current
     * filter still counts when OK is pressed.
     */
    private var selectedSn: SyncProductSN? = null
    /**
     * Created on first use by findCachedViewById and keyed by view id.
     */
    private var findViewCache: HashMap<Int, View?>? = null
    private lateinit var product: Product
    private lateinit var productSnList: ArrayList<SyncProductSN>
    /**
     * The adapter is built over this exact list object, so it is refilled in place with clear and
     * addAll rather than replaced; a new list would not reach the ListView.
     */
    private val showProductSnList by lazy { ArrayList<SyncProductSN>() }

    private fun cancelAndFinish() {
        // The close button and Cancel both end here.
        setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * A null keyword leaves the list untouched and an empty one restores every row. Otherwise only
     * rows whose sn contains the keyword as a case-sensitive substring stay: "12" keeps "A123" and
     * "0125" but drops "A132".
     */
    private fun filterSnList(keyword: String?) {
        if (keyword != null) {
            showProductSnList.clear()
            if (keyword.isEmpty()) {
                showProductSnList.addAll(productSnList)
            } else {
                showProductSnList.addAll(productSnList.filter { it.sn.contains(keyword) })
            }
            snAdapter.notifyDataSetChanged()
        }
    }

    /**
     * The nested checks route close_ib and cancelBtn to cancelAndFinish and okBtn to the confirm
     * path. Any other id, or a null view, does nothing.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        if (id == null || id != R.id.close_ib) {
            if (id == null || id != R.id.cancelBtn) {
                if (id != null && id == R.id.okBtn) {
                    // With no selection the pop-up stays open and only shows a warning.
                    if (selectedSn != null) {
                        val data = Intent()
                        // The incoming Product itself is updated with setEnableSn(1) and the
                        // chosen sn, then returned under the same "product" key.
                        product.setEnableSn(1)
                        product.setProductSn(selectedSn!!.sn)
                        data.putExtra("product", product)
                        setResult(RESULT_OK, data)
                        finish()
                    } else {
                        showToastRes(R.string.select_product_sn_warning)
                    }
                }
            } else {
                cancelAndFinish()
            }
        } else {
            cancelAndFinish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pop_activity_product_sn_select)
        // There is no fallback, so the cast throws if the extra is missing or is not a Product.
        product = getIntent().getSerializableExtra("product") as Product
        // A saleMode of 2 queries state 2, and every other mode queries state 1.
        val snState = if (RamState.sessionData.saleMode == 2) 2 else 1
        productSnList = ProductSnDao.getInstance().queryProductSns(
            "productUid=? and state=?",
            arrayOf(product.sdkProduct.uid.toString(), snState.toString())
        )
        // Fills the shown list before the adapter exists, so the first draw shows every serial.
        showProductSnList.addAll(productSnList)
        (findCachedViewById(R.id.close_ib) as ImageButton).setOnClickListener(this)
        (findCachedViewById(R.id.cancelBtn) as TextView).setOnClickListener(this)
        (findCachedViewById(R.id.okBtn) as TextView).setOnClickListener(this)
        val titleTv = findCachedViewById(R.id.titleTv) as TextView
        titleTv.text = getString(R.string.select_product_sn, product.sdkProduct.name)
        snAdapter = object : CommonAdapter<SyncProductSN>(this, showProductSnList, R.layout.adapter_single_radio2) {
            override fun convert(holder: ViewHolder?, item: SyncProductSN?, position: Int) {
                // Reads from showProductSnList by position, which is the same list the adapter was
                // given.
                val productSn: SyncProductSN = showProductSnList[position]
                holder?.setText(R.id.nameTv, productSn.sn)
                // Matching is by sn string rather than by object, so the highlight survives
                // refiltering. Rows that share the selected sn are all activated.
                if (selectedSn != null) {
                    if (productSn.sn == selectedSn!!.sn) {
                        holder?.setActivated(R.id.root_ll, true)
                    } else {
                        holder?.setActivated(R.id.root_ll, false)
                    }
                } else {
                    holder?.setActivated(R.id.root_ll, false)
                }
            }
        }
        val snLv = findCachedViewById(R.id.snLv) as ListView
        snLv.adapter = snAdapter
        (findCachedViewById(R.id.snLv) as ListView).onItemClickListener =
            AdapterView.OnItemClickListener { _, _, position, _ ->
                selectedSn = showProductSnList[position]
                // Redraws the rows so convert moves the activated state to the new selection.
                snAdapter.notifyDataSetChanged()
            }
        (findCachedViewById(R.id.snEt) as EditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                if (editable != null) {
                    val snIv = findCachedViewById(R.id.snIv) as ImageView
                    snIv.isActivated = editable.length > 0
                    // Runs on every edit, so clearing the field restores the full list.
                    filterSnList(editable.toString())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    // Looks a view up once and keeps it for later calls
    fun findCachedViewById(id: Int): View? {
        if (findViewCache == null) {
            findViewCache = HashMap()
        }
        var view = findViewCache!![id]
        if (view == null) {
            view = findViewById(id)
            findViewCache!![id] = view
        }
        return view
    }
}
