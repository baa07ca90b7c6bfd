/*
 * Shows a two-pane product browser: a category list beside a cursor-backed product list that
 * follows the chosen category, plus a search box, a QR scan button and an add-product button. A
 * category click, from the user or from performItemClick at position 0, runs applyCategoryIndex,
 * which closes the old cursor, queries that category's products and swaps in a new
 * MainProductAdapter. A child pick in the subcategory popup does the same through
 * applyCategoryOption. Searches from the keyboard, an InputEvent or a scan result replace the list
 * with a keyword cursor and hide the category pane, opening an add-product dialog when nothing
 * matches. Otto RefreshEvents reload the categories at once when resumed, or set refreshPending so
 * onResume reloads later.
 */
package cn.valririo.www.android_phone_pos.fragment

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import cn.valririo.www.android_phone_pos.activity.WholesaleProductAddActivity
import cn.valririo.www.android_phone_pos.activity.WholesaleProductEditActivity
import cn.valririo.www.android_phone_pos.activity.WholesaleQrCodeActivity
import cn.valririo.www.android_phone_pos.activity.comm.SaleProductProcessor
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.dialog.BarcodeNotFoundDialog
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.view.MainProductAdapter
import cn.valririo.www.android_phone_pos.view.SubCategoryPopup
import cn.valririo.www.android_phone_pos.view.WholesaleCategoryAdapter
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.app.RamState
import cn.valririo.www.database.ProductDao
import app.log.Logger
import cn.valririo.www.otto.InputEvent
import cn.valririo.www.otto.RefreshEvent
import app.util.DeviceUtil
import app.util.ListUtils
import app.util.StringUtil
import cn.valririo.www.vo.SdkCategoryOption
import com.squareup.otto.Subscribe

class MainProductFragment : BaseFragment() {

    /**
     * Kept from onCreateView so onViewCreated can inflate the list footer; it is null until
     * onCreateView runs.
     */
    private var inflater: LayoutInflater? = null

    /**
     * Set when a relevant RefreshEvent arrives while the fragment is not resumed; onResume clears
     * it and reloads once, so several background events collapse into one reload.
     */
    private var refreshPending = false
    /**
     * Set by a TYPE_PRODUCT refresh so the next category reload clicks the previously selected
     * category instead of the first; reloadCategories clears it once used.
     */
    private var restoreSelection = false
    private lateinit var mainProductCursorAdapter: MainProductAdapter
    private lateinit var footerView: View
    private lateinit var footViewTv: TextView
    private lateinit var categoryAdapter: WholesaleCategoryAdapter
    private lateinit var saleProcessor: SaleProductProcessor
    private val productDao = ProductDao.getInstance()
    private lateinit var backCategoryOption: SdkCategoryOption
    /**
     * The category whose products are shown; null until the first category click, so the add
     * button can pass null, while loadProductCursor requires it set.
     */
    private var categoryOption: SdkCategoryOption? = null
    /**
     * The one open product cursor; each path that builds a new one calls releaseProductCursor
     * first, so the old cursor is closed before being replaced.
     */
    private var productCursor: Cursor? = null

    /**
     * Handles a child pick from the subcategory popup: the header shows "parent > child" and the
     * product list switches to that child's products.
     */
    private val subcategoryPopup = object : SubCategoryPopup(){
        override fun onSubcategorySelected(parentCategoryName: String, childCategoryOption: SdkCategoryOption) {
            var eShopDisplayName = childCategoryOption.geteShopDisplayName()
            // Falls back to the category's own name when the display name is blank, e.g. parent
            // "Drinks" with a blank display name and name "Tea" gives the header "Drinks > Tea".
            if (StringUtil.isBlank(eShopDisplayName)) {
                eShopDisplayName = childCategoryOption.sdkCategory.name
            }
            getView()!!.findViewById<TextView>(R.id.product_ls_header_tv).text = "$parentCategoryName > $eShopDisplayName"
            getView()!!.findViewById<TextView>(R.id.product_ls_header_tv).visibility = View.VISIBLE
            activity.runOnUiThread {
                applyCategoryOption(childCategoryOption)
                // The footer is removed before being set again so only one copy exists; an empty
                // result shows the no-product text, otherwise the end-of-list text.
                if (getView()!!.findViewById<ListView>(R.id.product_ls).visibility == View.VISIBLE) {
                    getView()!!.findViewById<ListView>(R.id.product_ls).removeFooterView(footerView)
                    if (getView()!!.findViewById<ListView>(R.id.product_ls).adapter.count == 0) {
                        footViewTv.setText(R.string.category_no_product)
                        AndroidUtil.setListFooterState(getView()!!.findViewById<ListView>(R.id.product_ls), 60, footerView, false)
                    } else {
                        footViewTv.setText(R.string.list_end)
                        AndroidUtil.setListFooterState(getView()!!.findViewById<ListView>(R.id.product_ls), 60, footerView, true)
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        this.inflater = inflater
        contentView = inflater?.inflate(R.layout.fragment_main_product, container, false)
        // Registers with the event bus so the @Subscribe methods below receive RefreshEvent and
        // InputEvent posts.
        registerBus()
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getView()!!.findViewById<ImageView>(R.id.leftIv).visibility = View.INVISIBLE

        getView()!!.findViewById<ImageView>(R.id.funIv).visibility = View.VISIBLE

        // Opens the add-product screen preset with the current category, which is null if no
        // category has been chosen yet.
        getView()!!.findViewById<ImageView>(R.id.rightIv).setOnClickListener {
            val intent = Intent().apply {
                setClass(activity, WholesaleProductAddActivity::class.java)
                putExtra("sdkCategoryOption", categoryOption)
            }
            startActivity(intent)
        }

        // Ends a search by hiding the keyboard, emptying the box and returning to the first
        // category; clearing the text also runs the text watcher below, which clicks the first
        // category as well.
        getView()!!.findViewById<TextView>(R.id.cancelTv).setOnClickListener {
            DeviceUtil.hideKeyboard(getView()!!.findViewById<TextView>(R.id.cancelTv))
            getView()!!.findViewById<EditText>(R.id.searchEt).setText("")
            getView()!!.findViewById<EditText>(R.id.searchEt).clearFocus()
            getView()!!.findViewById<TextView>(R.id.cancelTv).visibility = View.GONE
            // Position 0 indexes RamState.categoryOptions, so the click is skipped when there are
            // no categories.
            if (RamState.categoryOptions.size > 0) {
                getView()!!.findViewById<ListView>(R.id.ctg_ls).performItemClick(null, 0, 0)
            }
        }

        getView()!!.findViewById<ImageView>(R.id.clearIv).setOnClickListener {
            getView()!!.findViewById<EditText>(R.id.searchEt).setText("")
        }

        // Starts the scanner; its result comes back through onActivityResult under request code
        // 1009.
        getView()!!.findViewById<ImageView>(R.id.funIv).setOnClickListener {
            val intent = Intent().apply {
                setClass(activity, WholesaleQrCodeActivity::class.java)
                putExtra("type", WholesaleQrCodeActivity.getTypeNormal())
            }
            startActivityForResult(intent, 1009)
        }

        // The cancel button is visible only while the search box has focus.
        getView()!!.findViewById<EditText>(R.id.searchEt).setOnFocusChangeListener { view, hasFocus ->
            getView()!!.findViewById<TextView>(R.id.cancelTv).visibility = if (hasFocus) View.VISIBLE else View.GONE
        }

        // Only the keyboard's search action is consumed by returning true; other actions fall
        // through to default handling. An empty box shows a prompt instead of searching.
        getView()!!.findViewById<EditText>(R.id.searchEt).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (TextUtils.isEmpty(getView()!!.findViewById<EditText>(R.id.searchEt).text.toString())) {
                    showResourceMessage(R.string.please_input_product_name)
                } else {
                    // Keyboard searches use query type 7, while scans and input events use 8.
                    searchProduct(getView()!!.findViewById<EditText>(R.id.searchEt).text.toString(), 7)
                }
                true
            } else {
                false
            }
        }

        getView()!!.findViewById<EditText>(R.id.searchEt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}

            // Shows the clear icon while there is text; emptying the box, by typing or via
            // clearIv, restores the first category's products.
            override fun afterTextChanged(editable: Editable?) {
                getView()!!.findViewById<ImageView>(R.id.clearIv).visibility = if (editable.toString().isNotEmpty()) View.VISIBLE else View.INVISIBLE
                val keyword = editable.toString()
                if (keyword.isEmpty()) {
                    if (RamState.categoryOptions.size > 0) {
                        getView()!!.findViewById<ListView>(R.id.ctg_ls).performItemClick(null, 0, 0)
                    }
                }
            }
        })

        saleProcessor = SaleProductProcessor.getInstance(activity as BaseActivity)
        // Inflated with the product list as parent for layout params only; attachToRoot is false,
        // so it is not added to the list here.
        footerView = inflater!!.inflate(R.layout.list_footer, getView()!!.findViewById<ListView>(R.id.product_ls), false)
        footViewTv = footerView.findViewById(R.id.tv)
        getView()!!.findViewById<ListView>(R.id.ctg_ls).setOnItemClickListener { parent, view, position, id ->
            Logger.debug("ctgLs position = $position")

            // The click position indexes RamState.categoryOptions directly, so every programmatic
            // click at 0 is guarded by a non-empty check elsewhere.
            val categoryOption = RamState.categoryOptions[position]
            val parentCategory = categoryOption.sdkCategory
            val parentCategoryUid = parentCategory.uid
            val childCategoryOptions = RamState.categoryOptionMap[parentCategoryUid]
            // When the parent has child categories the popup opens so the user can narrow down,
            // but the parent's own products are still loaded straight away by applyCategoryIndex
            // below.
            if (ListUtils.isNotEmpty(childCategoryOptions)) {
                Logger.debug("showSubcategoryPop")
                getSubcategoryPop().show(activity, view, categoryOption, childCategoryOptions)
            }else{
                // Without children, any "parent > child" header left from an earlier popup pick is
                // hidden.
                getView()!!.findViewById<TextView>(R.id.product_ls_header_tv).visibility = View.GONE
            }

            // Records the selection so reloadCategories can read it back after a refresh.
            categoryAdapter.selectedPosition = position
            applyCategoryIndex(position)
            // The footer is only adjusted while the product list is showing, the same rule as in
            // the popup handler.
            if (getView()!!.findViewById<ListView>(R.id.product_ls).visibility == View.VISIBLE) {
                getView()!!.findViewById<ListView>(R.id.product_ls).removeFooterView(footerView)
                if (getView()!!.findViewById<ListView>(R.id.product_ls).adapter.count == 0) {
                    footViewTv.setText(R.string.category_no_product)
                    AndroidUtil.setListFooterState(getView()!!.findViewById<ListView>(R.id.product_ls), 60, footerView, false)
                } else {
                    footViewTv.setText(R.string.list_end)
                    AndroidUtil.setListFooterState(getView()!!.findViewById<ListView>(R.id.product_ls), 60, footerView, true)
                }
            }
        }

        getView()!!.findViewById<ListView>(R.id.product_ls).setOnItemClickListener { _, _, position, id ->
            Logger.debug("productLs onItemClick = $position")
            // The id is the row id the cursor adapter reports for the clicked row, used to load
            // the full product.
            val sdkProduct = productDao.getProductWithJoins(id)
            val intent = Intent().apply {
                setClass(activity, WholesaleProductEditActivity::class.java)
                putExtra("sdkProduct", sdkProduct)
            }
            startActivityForResult(intent, 1007)
        }

        // Categories are loaded into RamState before the adapter is built, so categoryOptions is
        // current for the first click.
        RamState.sessionData.loadCategory()
        categoryAdapter = WholesaleCategoryAdapter(activity)
        getView()!!.findViewById<ListView>(R.id.ctg_ls).adapter = categoryAdapter
        if (getView()!!.findViewById<LinearLayout>(R.id.ctg_ll).visibility == View.GONE) {
            getView()!!.findViewById<LinearLayout>(R.id.ctg_ll).visibility = View.VISIBLE
        }
        if (RamState.categoryOptions.size > 0) {
            // The first click is posted so it runs after the list is laid out, loading the first
            // category's products when the screen opens.
            getView()!!.findViewById<ListView>(R.id.ctg_ls).post { getView()!!.findViewById<ListView>(R.id.ctg_ls).performItemClick(null, 0, 0) }
        }
    }

    /**
     * Runs a keyword search with the given query type. The category pane is hidden and the list
     * emptied before validation, so a blank keyword leaves an empty list and only a message. A
     * keyword such as "  cola " is trimmed to "cola" before querying.
     */
    private fun searchProduct(keyword: String, type: Int) {
        getView()!!.findViewById<LinearLayout>(R.id.ctg_ll).visibility = View.GONE
        getView()!!.findViewById<ListView>(R.id.product_ls).adapter = null
        Logger.debug("searchProduct keyword = $keyword")
        val name = StringUtil.trim(keyword)
        if (StringUtil.isBlank(name)) {
            showResourceMessage(R.string.wholesale_name_error_search_product)
            return
        }
        releaseProductCursor()
        productCursor = productDao.queryProductCursorByCategory(name, type, -999, RamState.sessionData.saleMode)
        // A null or empty result opens the not-found dialog with the untrimmed keyword, which the
        // dialog can pass on as searchBarcode.
        if (productCursor == null || productCursor!!.count == 0) {
            showAddProductDialog(keyword)
        } else {
            getView()!!.findViewById<TextView>(R.id.cancelTv).visibility = View.VISIBLE
            mainProductCursorAdapter = MainProductAdapter(activity, productCursor, false)
            getView()!!.findViewById<ListView>(R.id.product_ls).adapter = mainProductCursorAdapter
        }
    }

    /**
     * Shows the not-found dialog: onCancel2 returns to the first category, onOpenSettings opens
     * the add-product screen with the searched text as searchBarcode, and onQuit does nothing.
     */
    private fun showAddProductDialog(barcode: String) {
        val dialog = BarcodeNotFoundDialog.newInstance()
        dialog.show(this)
        dialog.setListener(object : BaseDialogFragment.ActionListener {
            override fun onCancel2() {
                if (RamState.categoryOptions.size > 0) {
                    getView()!!.findViewById<ListView>(R.id.ctg_ls).performItemClick(null, 0, 0)
                }
            }

            override fun onQuit() {}

            override fun onOpenSettings(data: Intent?) {
                val intent = Intent().apply {
                    setClass(activity, WholesaleProductAddActivity::class.java)
                    putExtra("searchBarcode", barcode)
                }
                startActivity(intent)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before reloading, so an event that arrives during the reload sets it
        // again for a later resume.
        if (refreshPending) {
            refreshPending = false
            refreshWhenVisible()
        }
    }

    override fun onDestroyView() {
        // When restored is false, the list is detached and the cursor closed while the view still
        // exists, before the superclass tears it down.
        if (!restored) releaseProductCursor()
        super.onDestroyView()
    }

    @Subscribe
    fun onRefreshEvent(event: RefreshEvent) {
        val type = event.type
        Logger.debug("onRefreshEvent type = $type")
        if (isDetached) return
        // Only these six types, which can change categories or products, trigger a reload; any
        // other type is ignored, as is every event while detached.
        if (type == RefreshEvent.TYPE_COMBO
                || type == RefreshEvent.TYPE_CTG
                || type == RefreshEvent.TYPE_PRODUCT
                || type == RefreshEvent.TYPE_PRODUCT_OPTION
                || type == RefreshEvent.TYPE_CTG_OPTION
                || type == RefreshEvent.TYPE_USER_OPTION) {
            Logger.debug("onRefreshEvent isFront = $resumed")
            // A product change keeps the user on the current category; category or option changes
            // return to the first one.
            if (type == RefreshEvent.TYPE_PRODUCT) {
                restoreSelection = true
            }
            if (resumed) {
                refreshWhenVisible()
            } else {
                refreshPending = true
            }
        }
    }

    @Subscribe
    fun onInputEvent(event: InputEvent) {
        // Input events of type 0 are treated as search keywords, and only while this fragment is
        // visible and resumed; empty data is ignored.
        if (visible && resumed && event.type == 0) {
            val keyword = event.data
            if (!keyword.isNullOrEmpty()) {
                searchProduct(keyword, 8)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful scan's "qrCode" extra is searched with type 8; a missing intent or extra
        // throws NullPointerException.
        if (requestCode == 1009 && resultCode == Activity.RESULT_OK) {
            val code = data!!.getStringExtra("qrCode")
            Logger.debug("xxxxx--->code=$code")
            searchProduct(code!!, 8)
        }
    }

    private fun refreshWhenVisible() {
        Logger.debug("syncFlusher")
        activity.runOnUiThread { reloadCategories() }
    }

    /**
     * Reloads categories into a fresh adapter and reselects one. The selected position is read
     * before the adapter is replaced, because the new adapter starts without it. With
     * restoreSelection set and position 2 the click goes to 2; otherwise it goes to 0 when any
     * category exists.
     */
    private fun reloadCategories() {
        activity.runOnUiThread {
            RamState.sessionData.loadCategory()
            val position = categoryAdapter.selectedPosition
            categoryAdapter = WholesaleCategoryAdapter(activity, RamState.categoryOptions)
            getView()!!.findViewById<ListView>(R.id.ctg_ls).adapter = categoryAdapter
            if (restoreSelection && position != -1) {
                restoreSelection = false
                getView()!!.findViewById<ListView>(R.id.ctg_ls).performItemClick(null, position, 0)
            } else if (categoryAdapter.count > 0) {
                getView()!!.findViewById<ListView>(R.id.ctg_ls).performItemClick(null, 0, 0)
            }
        }
    }

    // ListView holds data via its cursor adapter; detach before closing the cursor.
    private fun releaseProductCursor() {
        getView()!!.findViewById<ListView>(R.id.product_ls).adapter = null
        // The field is nulled only after an actual close.
        if (productCursor != null) {
            if (!productCursor!!.isClosed) {
                productCursor!!.close()
                productCursor = null
            }
        }
    }

    // 重新查询product_ls的数据
    private fun loadProductCursor() {
        // Starts with the chosen category's uid and adds child uids only when its parentUid is
        // non-zero: uid 5 with parentUid 2 queries [5] plus getAllChildCategoryUids(5), while uid
        // 5 with parentUid 0 queries [5] alone.
        val categoryUids: MutableList<Long> = ArrayList()
        categoryUids.add(categoryOption!!.sdkCategory.uid)
        if (categoryOption!!.sdkCategory.parentUid != 0L) {
            categoryUids.addAll(productDao.getAllChildCategoryUids(categoryUids[0]))
        }
        productCursor = ProductDao.getInstance().queryProductCursor(categoryUids)
    }

    /**
     * Returns the single popup instance, so every category click shows the same popup object.
     */
    fun getSubcategoryPop(): SubCategoryPopup {
        return subcategoryPopup
    }

    /**
     * Loads the top-level category at position, replacing cursor and adapter and showing both
     * panes; position must be a valid index into RamState.categoryOptions.
     */
    private fun applyCategoryIndex(position: Int) {
        categoryOption = RamState.categoryOptions[position]
        releaseProductCursor()
        loadProductCursor()
        mainProductCursorAdapter = MainProductAdapter(activity, productCursor, false)
        getView()!!.findViewById<ListView>(R.id.product_ls).adapter = mainProductCursorAdapter
        getView()!!.findViewById<LinearLayout>(R.id.ctg_ll).visibility = View.VISIBLE
        getView()!!.findViewById<ListView>(R.id.product_ls).visibility = View.VISIBLE
    }

    private fun applyCategoryOption(option: SdkCategoryOption){
        // An option whose categoryUid is exactly 0 is not loaded; the first top-level category is
        // clicked instead. A null categoryUid takes the load branch.
        if (!(option.categoryUid != null && option.categoryUid == 0L)) {
            backCategoryOption = option
            categoryOption = option
            releaseProductCursor()
            loadProductCursor()
            mainProductCursorAdapter = MainProductAdapter(activity, productCursor, false)
            getView()!!.findViewById<ListView>(R.id.product_ls).adapter = mainProductCursorAdapter
            getView()!!.findViewById<ListView>(R.id.product_ls).visibility = View.VISIBLE
        } else {
            // Reads index 0 without a size check, so this branch needs at least one category
            // present.
            backCategoryOption = RamState.categoryOptions[0]
            getView()!!.findViewById<ListView>(R.id.ctg_ls).performItemClick(null, 0, 0)
        }
    }

    companion object {
        fun newInstance(): MainProductFragment {
            return MainProductFragment()
        }
    }
}
