/*
 * Shows a wholesale product list beside a category list, and lets the user browse by category or
 * subcategory, search by keyword or scanned code, and open screens to add or edit products. Each
 * category selection goes through the category list's item click listener, which closes the
 * previous cursor, queries the products for that category and swaps in a new cursor adapter plus
 * an end-of-list footer. Bus events either re-run a search or rebuild the categories, and a
 * rebuild that arrives while the fragment is not resumed waits for the next onResume. The current
 * cursor lives in productCursor and is closed before each new query and when the view is
 * destroyed.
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
import app.common.util.ViewUtil
import cn.valririo.www.database.ProductDao
import app.log.Logger
import app.util.DeviceUtil
import app.util.ListUtils
import app.util.StringUtil
import com.squareup.otto.Subscribe
import cn.valririo.www.android_phone_pos.activity.WholesaleProductAddActivity
import cn.valririo.www.android_phone_pos.activity.WholesaleProductEditActivity
import cn.valririo.www.android_phone_pos.activity.WholesaleQrCodeActivity
import cn.valririo.www.android_phone_pos.activity.comm.ProductActionChain
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.dialog.BarcodeNotFoundDialog
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.view.WholesaleCategoryAdapter
import cn.valririo.www.android_phone_pos.view.WholesaleProductAdapter
import cn.valririo.www.android_phone_pos.view.WholesaleSubcategoryPopup
import cn.valririo.www.app.RamState
import cn.valririo.www.otto.InputEvent
import cn.valririo.www.otto.RefreshEvent
import cn.valririo.www.vo.SdkCategoryOption

class WholesaleProductFragment : BaseFragment() {

    private val productDao: ProductDao = ProductDao.getInstance()
    /**
     * Cursor behind the product list; it is replaced on every category change or search, so the
     * old one must be closed first.
     */
    private var productCursor: Cursor? = null
    private var inflater: LayoutInflater? = null
    private var categoryOption: SdkCategoryOption? = null
    /**
     * Set only by applyCategory, to the chosen subcategory or, when its category uid is 0, to the
     * first category.
     */
    private lateinit var backCategoryOption: SdkCategoryOption
    /**
     * Set when a refresh event arrives while the fragment is not resumed; onResume consumes it and
     * runs the deferred rebuild.
     */
    private var pendingRefresh = false
    /**
     * Set by a product refresh so the next category rebuild re-selects the current category
     * instead of the first one.
     */
    private var restorePosition = false
    private lateinit var categoryAdapter: WholesaleCategoryAdapter
    private lateinit var mainProductCursorAdapter: WholesaleProductAdapter
    private lateinit var footerView: View
    private lateinit var footViewTv: TextView

    /**
     * Loads the product cursor for the current {@code categoryOption}, adding the uids from
     * {@code getSubcategoryUids} when it has a parent.
     */
    private fun loadProductCursor() {
        // The category's own uid always comes first, so ctgUids[0] below is that uid.
        val ctgUids = ArrayList<Long>()
        ctgUids.add(categoryOption!!.sdkCategory.uid)
        // Child uids are added only when the selected category itself has a non-zero parentUid; a
        // category with parentUid 0 is queried by its own uid alone.
        if (categoryOption!!.sdkCategory.parentUid != 0L) {
            ctgUids.addAll(productDao.getChildCategoryUids(ctgUids[0]))
        }
        productCursor = ProductDao.getInstance().queryByCategoryUids(ctgUids)
    }

    private fun clearProductCursor() {
        val productLs = requireView().findViewById<ListView>(R.id.product_ls)
        // The adapter is detached before the cursor is closed, so the list does not read from a
        // closed cursor.
        productLs.adapter = null
        // An already closed cursor is left untouched, and productCursor keeps pointing to it.
        if ((productCursor != null) && !productCursor!!.isClosed) {
            productCursor!!.close()
            productCursor = null
        }
    }

    private fun searchProducts(keyword: String, searchType: Int) {
        // A search hides the category column; selecting a category through the list shows it
        // again.
        requireView().findViewById<LinearLayout>(R.id.ctg_ll).visibility = View.GONE
        val productLs = requireView().findViewById<ListView>(R.id.product_ls)
        productLs.adapter = null
        Logger.printChunked("searchProduct keyword = $keyword")
        val trimKeyword = StringUtil.trim(keyword)
        if (!StringUtil.isEmpty(trimKeyword)) {
            clearProductCursor()
            // The trimmed keyword is sent with the caller's search type (7 from the search box, 8
            // from scanned or input codes) and the session's sale mode.
            productCursor = productDao.queryByBarcode(trimKeyword, searchType, -999L, RamState.sessionData.saleMode)
            if ((productCursor != null) && (productCursor!!.count != 0)) {
                requireView().findViewById<TextView>(R.id.cancelTv).visibility = View.VISIBLE
                mainProductCursorAdapter = WholesaleProductAdapter(activity, productCursor, false)
                productLs.adapter = mainProductCursorAdapter
            } else {
                // With no match, the untrimmed keyword is handed to the dialog, which can pass it
                // on to the add-product screen.
                showAddProductDialog(keyword)
            }
        } else {
            showResourceMessage(R.string.wholesale_name_error_search_product)
        }
    }

    private fun applyCategory(childCtg: SdkCategoryOption) {
        // This checks categoryUid, while loadProductCursor queries by sdkCategory.uid.
        if (childCtg.categoryUid != 0L) {
            backCategoryOption = childCtg
            categoryOption = backCategoryOption
            clearProductCursor()
            loadProductCursor()
            mainProductCursorAdapter = WholesaleProductAdapter(activity, productCursor, false)
            requireView().findViewById<ListView>(R.id.product_ls).adapter = mainProductCursorAdapter
            requireView().findViewById<ListView>(R.id.product_ls).visibility = View.VISIBLE
        } else {
            // A category uid of 0 falls back to the first category
            backCategoryOption = RamState.categoryOptions[0]
            // Clicking position 0 runs the category list's click listener, which sets
            // categoryOption and reloads the products for the first category.
            requireView().findViewById<ListView>(R.id.ctg_ls).performItemClick(null, 0, 0L)
        }
    }

    val subcategoryPop: WholesaleSubcategoryPopup = object : WholesaleSubcategoryPopup() {
        override fun onSubcategorySelected(parentCategoryName: String, childCategoryOption: SdkCategoryOption) {
            // The shop display name is preferred, and the category's own name is the fallback when
            // it is empty, giving a header such as "Drinks > Tea".
            var subCtgName: String? = childCategoryOption.geteShopDisplayName()
            if (StringUtil.isEmpty(subCtgName)) {
                subCtgName = childCategoryOption.sdkCategory.name
            }
            requireView().findViewById<TextView>(R.id.product_ls_header_tv).text = "$parentCategoryName > $subCtgName"
            requireView().findViewById<TextView>(R.id.product_ls_header_tv).visibility = View.VISIBLE
            // Applying the category and rebuilding the footer run on the UI thread, after the
            // header has been updated.
            activity!!.runOnUiThread {
                applyCategory(childCategoryOption)
                if (requireView().findViewById<ListView>(R.id.product_ls).visibility == View.VISIBLE) {
                    // The footer is removed before it is added again, so repeated selections never
                    // stack several footers on the list.
                    requireView().findViewById<ListView>(R.id.product_ls).removeFooterView(footerView)
                    // An empty category gets the no-product text and a list with rows gets the
                    // end-of-list text; the boolean passed to addEndFooterView follows the same
                    // split.
                    if (requireView().findViewById<ListView>(R.id.product_ls).adapter.count == 0) {
                        footViewTv.setText(R.string.category_no_product)
                        ViewUtil.addEndFooterView(requireView().findViewById(R.id.product_ls), 60, footerView, false)
                    } else {
                        footViewTv.setText(R.string.list_end)
                        ViewUtil.addEndFooterView(requireView().findViewById(R.id.product_ls), 60, footerView, true)
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Kept so onViewCreated can inflate the list footer.
        this.inflater = inflater
        contentView = inflater?.inflate(R.layout.fragment_main_product, container, false)
        // Registering here lets the @Subscribe methods below receive InputEvent and RefreshEvent
        // posts.
        registerBus()
        return contentView
    }

    override fun onDestroyView() {
        // The cursor is closed only when the base class's restored flag is false.
        if (!restored) {
            clearProductCursor()
        }
        super.onDestroyView()
    }

    @Subscribe
    fun onInputEvent(inputEvent: InputEvent) {
        // Input events are ignored unless the fragment is both visible and resumed, so a hidden
        // tab does not react to a scan.
        if (!(visible && resumed)) {
            return
        }
        // Only type 0 events with non-empty data start a barcode search, using search type 8.
        if (inputEvent.type == 0) {
            val barcode = inputEvent.data
            if ((barcode != null) && (barcode.length != 0)) {
                searchProducts(barcode, 8)
            }
        }
    }

    @Subscribe
    fun onRefreshEvent(refreshEvent: RefreshEvent) {
        val eventType = refreshEvent.type
        Logger.printChunked("onRefreshEvent type = $eventType")
        if (isDetached) {
            return
        }
        // Six kinds of change (combo, category, product, product option, category option, user
        // option) lead to a category rebuild; any other type is only logged.
        if ((eventType == RefreshEvent.TYPE_COMBO) || (eventType == RefreshEvent.TYPE_CTG) || (eventType == RefreshEvent.TYPE_PRODUCT) || (eventType == RefreshEvent.TYPE_PRODUCT_OPTION) || (eventType == RefreshEvent.TYPE_CTG_OPTION) || (eventType == RefreshEvent.TYPE_USER_OPTION)) {
            Logger.printChunked("onRefreshEvent isFront = $resumed")
            if (eventType == RefreshEvent.TYPE_PRODUCT) {
                restorePosition = true
            }
            // When not in front, the rebuild is postponed until onResume by setting
            // pendingRefresh.
            if (resumed) {
                scheduleSync()
            } else {
                pendingRefresh = true
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (pendingRefresh) {
            pendingRefresh = false
            scheduleSync()
        }
    }

    private fun scheduleSync() {
        Logger.printChunked("syncFlusher")
        // runOnUiThread runs the block at once when already on the UI thread and otherwise posts
        // it there.
        activity!!.runOnUiThread {
            reloadCategories()
        }
    }

    private fun reloadCategories() {
        activity!!.runOnUiThread {
            RamState.sessionData.loadCategory()
            // The selection is read from the old adapter before it is replaced, because the new
            // adapter starts without it.
            val selectedPosition = categoryAdapter.selectedPosition
            categoryAdapter = WholesaleCategoryAdapter(activity, RamState.categoryOptions)
            requireView().findViewById<ListView>(R.id.ctg_ls).adapter = categoryAdapter
            // Example: with position 3 selected, a product refresh re-clicks position 3, while a
            // category refresh clicks position 0. restorePosition is cleared only on this path, so
            // it stays set when nothing was selected.
            if (restorePosition && (selectedPosition != -1)) {
                restorePosition = false
                requireView().findViewById<ListView>(R.id.ctg_ls).performItemClick(null, selectedPosition, 0L)
            } else if (categoryAdapter.count > 0) {
                requireView().findViewById<ListView>(R.id.ctg_ls).performItemClick(null, 0, 0L)
            }
        }
    }

    private fun showCategoryProducts(position: Int) {
        // The position indexes RamState.categoryOptions directly, so it must match the order of
        // the category adapter's rows.
        categoryOption = RamState.categoryOptions[position]
        clearProductCursor()
        loadProductCursor()
        mainProductCursorAdapter = WholesaleProductAdapter(activity, productCursor, false)
        requireView().findViewById<ListView>(R.id.product_ls).adapter = mainProductCursorAdapter
        // Showing the category column undoes the GONE set by searchProducts.
        requireView().findViewById<LinearLayout>(R.id.ctg_ll).visibility = View.VISIBLE
        requireView().findViewById<ListView>(R.id.product_ls).visibility = View.VISIBLE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.leftIv).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.funIv).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.rightIv).setOnClickListener {
            val addIntent = Intent(activity, WholesaleProductAddActivity::class.java)
            // The add screen receives the currently browsed category, which is null until a
            // category has been selected.
            addIntent.putExtra("sdkCategoryOption", categoryOption)
            startActivity(addIntent)
        }

        requireView().findViewById<TextView>(R.id.cancelTv).setOnClickListener { v ->
            DeviceUtil.hideKeyboard(requireView().findViewById<TextView>(R.id.cancelTv))
            // Clearing the text also fires the text watcher below, which selects the first
            // category when categories exist.
            requireView().findViewById<EditText>(R.id.searchEt).setText("")
            requireView().findViewById<EditText>(R.id.searchEt).clearFocus()
            v.visibility = View.GONE
            if (RamState.categoryOptions.size > 0) {
                requireView().findViewById<ListView>(R.id.ctg_ls).performItemClick(null, 0, 0L)
            }
        }

        requireView().findViewById<ImageView>(R.id.clearIv).setOnClickListener {
            // The text watcher then hides this icon and returns to the first category.
            requireView().findViewById<EditText>(R.id.searchEt).setText("")
        }

        requireView().findViewById<ImageView>(R.id.funIv).setOnClickListener {
            val scanIntent = Intent(activity, WholesaleQrCodeActivity::class.java)
            scanIntent.putExtra("type", WholesaleQrCodeActivity.getTypeNormal())
            // Request code 1009 is matched in onActivityResult to read the scanned code.
            startActivityForResult(scanIntent, 1009)
        }

        // The cancel button is visible only while the search box has focus; a successful search
        // also shows it.
        requireView().findViewById<EditText>(R.id.searchEt).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                requireView().findViewById<View>(R.id.cancelTv).visibility = View.VISIBLE
            } else {
                requireView().findViewById<View>(R.id.cancelTv).visibility = View.GONE
            }
        }

        requireView().findViewById<EditText>(R.id.searchEt).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if ((TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.searchEt).text.toString()))) {
                    showResourceMessage(R.string.please_input_product_name)
                } else {
                    searchProducts(requireView().findViewById<EditText>(R.id.searchEt).text.toString(), 7)
                }
                true
            } else {
                false
            }
        }

        requireView().findViewById<EditText>(R.id.searchEt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The clear icon uses INVISIBLE rather than GONE, so the search box keeps its
                // width.
                requireView().findViewById<View>(R.id.clearIv).visibility = if (s.toString().length > 0) View.VISIBLE else View.INVISIBLE
                // Emptying the box, by typing or by code, leaves search results and goes back to
                // the first category.
                if ((s.toString().length == 0) && RamState.categoryOptions.size > 0) {
                    requireView().findViewById<ListView>(R.id.ctg_ls).performItemClick(null, 0, 0L)
                }
            }
        })

        ProductActionChain.create(activity as BaseActivity)

        // The footer is inflated with the product list as parent for its layout params but not
        // attached; it is added and removed later as the category changes.
        footerView = inflater!!.inflate(R.layout.list_footer, requireView().findViewById<ListView>(R.id.product_ls), false)
        footViewTv = footerView.findViewById<View>(R.id.tv) as TextView

        requireView().findViewById<ListView>(R.id.product_ls).setOnItemClickListener { _, _, position, id ->
            Logger.printChunked("productLs onItemClick = $position")
            // For a cursor-backed list, id is the row id, used here as the product uid for the
            // lookup.
            val sdkProduct = productDao.getProductByUid(id)
            val editIntent = Intent(activity, WholesaleProductEditActivity::class.java)
            editIntent.putExtra("sdkProduct", sdkProduct)
            startActivityForResult(editIntent, 1007)
        }

        requireView().findViewById<ListView>(R.id.ctg_ls).setOnItemClickListener { _, view, position, _ ->
            Logger.printChunked("ctgLs position = $position")
            val ctgOpt = RamState.categoryOptions[position]
            val ctgUid = ctgOpt.sdkCategory.uid
            // Subcategories come from categoryOptionMap keyed by the parent uid; a non-empty list
            // opens the popup, whose selection later replaces the products through applyCategory.
            val subOpts = RamState.categoryOptionMap[ctgUid]
            if (ListUtils.isNotEmpty(subOpts)) {
                Logger.printChunked("showSubcategoryPop")
                subcategoryPop.showPopup((activity), view, ctgOpt, subOpts)
            } else {
                // A category without subcategories hides the "parent > child" header left from an
                // earlier subcategory choice.
                requireView().findViewById<View>(R.id.product_ls_header_tv).visibility = View.GONE
            }

            // The parent category's products are always shown first, even while the subcategory
            // popup is open.
            categoryAdapter.setSelectedPosition(position)
            showCategoryProducts(position)
            if (requireView().findViewById<ListView>(R.id.product_ls).visibility == View.VISIBLE) {
                requireView().findViewById<ListView>(R.id.product_ls).removeFooterView(footerView)
                if (requireView().findViewById<ListView>(R.id.product_ls).adapter.count == 0) {
                    footViewTv.setText(R.string.category_no_product)
                    ViewUtil.addEndFooterView(requireView().findViewById(R.id.product_ls), 60, footerView, false)
                } else {
                    footViewTv.setText(R.string.list_end)
                    ViewUtil.addEndFooterView(requireView().findViewById(R.id.product_ls), 60, footerView, true)
                }
            }
        }

        RamState.sessionData.loadCategory()
        // This first adapter is built from the activity alone, while reloadCategories passes
        // RamState.categoryOptions explicitly.
        categoryAdapter = WholesaleCategoryAdapter(activity)
        requireView().findViewById<ListView>(R.id.ctg_ls).adapter = categoryAdapter
        if (requireView().findViewById<LinearLayout>(R.id.ctg_ll).visibility == View.GONE) {
            requireView().findViewById<LinearLayout>(R.id.ctg_ll).visibility = View.VISIBLE
        }

        if (RamState.categoryOptions.size > 0) {
            // The first click is posted so it runs after the list has been laid out with its
            // adapter rows.
            requireView().findViewById<ListView>(R.id.ctg_ls).post {
                requireView().findViewById<ListView>(R.id.ctg_ls).performItemClick(null, 0, 0L)
            }
        }
    }

    private fun showAddProductDialog(barcode: String) {
        val addProductDialog = BarcodeNotFoundDialog.newInstance()
        // The listener is set just after show; onResult opens the add screen with the searched
        // code, and onCancelled returns to the first category.
        addProductDialog.show(this)
        addProductDialog.setListener(object : BaseDialogFragment.DialogListener {
            override fun onOpened() {
            }

            override fun onResult(data: Intent?) {
                val addIntent = Intent(activity, WholesaleProductAddActivity::class.java)
                // The barcode here is the untrimmed text passed into searchProducts.
                addIntent.putExtra("searchBarcode", barcode)
                startActivity(addIntent)
            }

            override fun onCancelled() {
                // Cancelling leaves the hidden search state by re-selecting the first category,
                // which shows the category column again.
                if (RamState.categoryOptions.size > 0) {
                    requireView().findViewById<ListView>(R.id.ctg_ls).performItemClick(null, 0, 0L)
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful scan request is handled, and its code is searched with type 8, the
        // same as a scanned input event.
        if ((requestCode == 1009) && (resultCode == Activity.RESULT_OK)) {
            val code = data!!.getStringExtra("qrCode")
            Logger.printChunked("xxxxx--->code=$code")
            searchProducts(code, 8)
        }
    }

    companion object {
        fun newInstance(): WholesaleProductFragment = WholesaleProductFragment()
    }
}
