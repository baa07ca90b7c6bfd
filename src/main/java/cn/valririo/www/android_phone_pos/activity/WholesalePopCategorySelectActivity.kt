/*
 * Lets the user pick a product category, drill into subcategories, step back up, and add new
 * categories through a server request. The selected category goes back to the caller under
 * "categorySelected" with RESULT_OK, and closing returns RESULT_CANCELED. initData fills
 * categoryOptions and categoryMap before initViews, because the views read both. Each navigation,
 * search or refresh replaces categoryOptions and sets a new CategoryAdapter2. ViewHolder2, the row
 * binder, reads and writes the activity's parentUid, curCategory and categoryOptions, so row
 * clicks change what the whole screen shows. A TYPE_CTG RefreshEvent from the bus reloads the list
 * for the current parentUid.
 */
package cn.valririo.www.android_phone_pos.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.android_phone_pos.dialog.InputDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.app.RamState
import cn.valririo.www.database.TableCategory
import cn.valririo.www.http.ApiUrls
import cn.valririo.www.http.request.ApiCallback
import cn.valririo.www.http.request.ApiClient
import cn.valririo.www.http.vo.ApiRespondData
import app.log.Logger
import cn.valririo.www.otto.RefreshEvent
import app.util.NumberUtils
import app.util.StringUtil
import cn.valririo.www.vo.SdkCategoryOption

import com.squareup.otto.Subscribe

/**
 * 批发最新的选择商品分类界面
 */
class WholesalePopCategorySelectActivity : PopBaseActivity(), View.OnClickListener {
    /**
     * Backs the list. The adapter reads this field on every call, and after each reassignment a
     * new adapter is set so the ListView redraws from it.
     */
    private lateinit var categoryOptions: MutableList<SdkCategoryOption>
    /**
     * Category whose children are being shown; null at the top level. back_iv walks it up one
     * level, and right_ib uses it for the dialog subtitle.
     */
    private var curCategory: SdkCategoryOption? = null
    /**
     * Category passed in by the caller. It drives the subtitle path and the "already selected"
     * markers on rows.
     */
    private var categorySelected: SdkCategoryOption? = null
    /**
     * A non-empty keyword hides the drill-down arrows in bind, because search results are a flat
     * list.
     */
    private var searchKeyword: String? = ""
    /**
     * Uid of the parent whose children are listed; 0 means the top level. It is the parent for
     * categories added from right_ib and the source for loadCategories.
     */
    private var parentUid: Long = 0L
    /**
     * Maps each ancestor of categorySelected to that ancestor's children. It is filled by
     * loadParentChain and used to build the path text and to mark rows on the selected path.
     */
    private lateinit var categoryMap: HashMap<SdkCategoryOption, MutableList<SdkCategoryOption>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the base class reports restored, all setup is skipped, including the layout and bus
        // registration.
        if (restored) return
        setContentView(R.layout.wholesale_activity_category_select)

        // Registration lets onRefreshEvent receive category refreshes while this screen is open.
        registerBus()
        initData()
        initViews()
    }

    private fun initData() {
        intent?.let {
            if (it.getSerializableExtra("categorySelected") != null) {
                // The cast assumes the extra is an SdkCategoryOption and throws otherwise.
                categorySelected = it.getSerializableExtra("categorySelected") as SdkCategoryOption
            }
        }

        // The mode is switched to 3 only for this refresh and then put back.
        // RamState.categoryOptions is rebuilt in that mode while RamState.sessionData keeps its
        // previous mode for other screens.
        val oldSelection = RamState.sessionData.saleMode
        RamState.sessionData.saleMode = 3
        RamState.sessionData.loadCategory()
        RamState.sessionData.saleMode = oldSelection

        // Copying means later reassignments of categoryOptions never change the list in RamState.
        categoryOptions = ArrayList<SdkCategoryOption>()
        categoryOptions.addAll(RamState.categoryOptions)
        categoryMap = HashMap(1)

        loadParentChain(categorySelected)
    }

    /**
     * Recurses from option up to the root. Example: selected C under B under A gives
     * B→children(B), then A→children(A), and stops when getParentOption returns null. A null or
     * root option adds nothing.
     */
    private fun loadParentChain(option: SdkCategoryOption?) {
        if (option != null) {
            val parent = TableCategory.getInstance().getParentOption(option.categoryUid)
            if (parent != null) {
                val children = RamState.sessionData.getSubCategoryOptions(parent.categoryUid, false)
                categoryMap.put(parent, children)
                loadParentChain(parent)
            }
        }
    }

    private fun initViews() {
        findViewById<ImageButton>(R.id.right_ib).setOnClickListener(this)

        findViewById<ImageView>(R.id.back_iv).setOnClickListener(this)

        findViewById<TextView>(R.id.cancel_tv).setOnClickListener(this)

        // A row click selects that row directly even if it has children; only the arrow drills
        // down.
        findViewById<ListView>(R.id.item_ls).adapter = CategoryAdapter2()

        findViewById<ListView>(R.id.item_ls).setOnItemClickListener { parent, view, position, id ->
            val selectedCategory = categoryOptions[position]
            val resultIntent = Intent()
            resultIntent.putExtra("categorySelected", selectedCategory)
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }

        // hide search layout
        hideSearchLayout()

        // Each text change rebuilds the list from scratch through filterCategoryList.
        findViewById<EditText>(R.id.keyword_et).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                searchKeyword = s.toString()
                filterCategoryList()
            }
        })

        // Example: with A→B→C and C selected, appendCategoryPath gives "A-B", then "/C" is added,
        // so the subtitle shows "A-B/C". A top-level selection shows just its name.
        if (categorySelected != null) {
            val sb = StringBuilder()
            val subTitleTv = findViewById<TextView>(R.id.sub_title_tv)
            subTitleTv.visibility = View.VISIBLE
            appendCategoryPath(categorySelected!!, sb)
            if (sb.isNotEmpty()){
                sb.append("/")
            }
            sb.append(categorySelected!!.sdkCategory.name)
            subTitleTv.text = getString(R.string.wholesale_has_select_category,sb)
        }
    }

    /**
     * Finds the map key whose children contain category, prepends that key's name (joined by "-"),
     * and recurses on the key until no key contains it. Matching relies on SdkCategoryOption
     * equality, and the first key found wins.
     */
    private fun appendCategoryPath(category: SdkCategoryOption, sb: StringBuilder): StringBuilder {
        var parent: SdkCategoryOption? = null

        for ((key, value) in categoryMap) {
            var isBreak = false
            for (categoryOption in value) {
                if (category == categoryOption) {
                    parent = key
                    if (sb.isNotEmpty()) {
                        sb.insert(0, "-")
                    }
                    sb.insert(0, key.sdkCategory.name)
                    isBreak = true
                    break
                }
            }
            if (isBreak) {
                break
            }
        }

        return if (parent == null) {
            sb
        } else {
            appendCategoryPath(parent, sb)
        }
    }

    /**
     * An empty keyword restores the full top-level list from RamState. Otherwise the escaped
     * keyword is stored back and used to query the category table.
     */
    private fun filterCategoryList() {
        if (TextUtils.isEmpty(searchKeyword)) {
            categoryOptions = ArrayList(RamState.categoryOptions)
            findViewById<ListView>(R.id.item_ls).adapter = CategoryAdapter2()
        } else {
            searchKeyword = StringUtil.escapeKeyword(searchKeyword)
            categoryOptions = TableCategory.getInstance().searchCategories(searchKeyword)
            findViewById<ListView>(R.id.item_ls).adapter = CategoryAdapter2()
        }
    }

    private fun hideSearchLayout() {
        findViewById<LinearLayout>(R.id.search_ll).visibility = View.GONE
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.back_iv -> {
                // 添加返回按钮的处理逻辑
                if (curCategory != null) {
                    val parent = TableCategory.getInstance().getParentOption(curCategory!!.categoryUid)
                    if (parent != null) {
                        parentUid = parent.categoryUid
                        val categories = RamState.sessionData.getSubCategoryOptions(parent.categoryUid, false)
                        if (categories != null) {
                            findViewById<TextView>(R.id.title_tv).text = parent.sdkCategory.name
                            categoryOptions = ArrayList(categories)
                            findViewById<ListView>(R.id.item_ls).adapter = CategoryAdapter2()
                            curCategory = parent
                        }
                    } else {
                        parentUid = 0L
                        curCategory = null
                        findViewById<ImageView>(R.id.back_iv).visibility = View.GONE
                        findViewById<TextView>(R.id.title_tv).text = getString(R.string.category_select)
                        categoryOptions = ArrayList(RamState.categoryOptions)
                        findViewById<ListView>(R.id.item_ls).adapter = CategoryAdapter2()
                    }
                    hideSearchLayout()
                }
            }

            R.id.close_ib -> {
                // Cancels without result data.
                setResult(Activity.RESULT_CANCELED)
                finish()
            }

            R.id.cancel_tv -> {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }

            // Opens a name input dialog. The new category is created under parentUid, which is 0
            // at the top level.
            R.id.right_ib -> {
                // 添加右侧按钮的处理逻辑
                val title = getString(R.string.dialog_title_category_add)
                val dialog: InputDialogFragment = if (curCategory == null) {
                    InputDialogFragment.newInstanceWithReminder(title, title)
                } else {
                    val subTitle = getString(R.string.dialog_sub_title_category_add, curCategory!!.sdkCategory.name)
                    InputDialogFragment.newInstanceWithSubTitleAndReminder(title, title, subTitle)
                }
                dialog.show(activityRef)
                // The entered name arrives in the "msg" extra of onOpenSettings; a null intent is
                // ignored.
                dialog.setListener(object : BaseDialogFragment.ActionListener {
                    override fun onCancel2() {}

                    override fun onOpenSettings(intent: Intent?) {
                        if (intent != null) {
                            val categoryName = intent.getStringExtra("msg")!!
                            addCategory(categoryName, parentUid)
                        }
                    }

                    override fun onQuit() {}
                })
            }
        }
    }

    private fun addCategory(categoryName: String, parentUid: Long) {
        // The duplicate check matches the name against every category in the table, whatever its
        // parent.
        val categories = TableCategory.getInstance().queryCategories("name=?", arrayOf(categoryName))
        if (categories.isNotEmpty()) {
            showShortMessage(getString(R.string.wholesale_category_exist, categoryName))
            return
        }
        showLoadingDefault()

        // 准备API调用参数
        val url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "/pos/v1/product/batchAddCategory")
        // Copies the shared cached values into a new map, so the request-specific keys below do
        // not change ApiUrls.CachedValues.
        val params = HashMap<String, Any>(ApiUrls.CachedValues)
        params["productCategorys"] = buildCategoryParams(categoryName, parentUid)
        params["account"] = RamState.account.account

        ApiClient.sendRequest(url, this, params, null, null, object : ApiCallback {
            override fun success(respondData: ApiRespondData<*>) {
                Logger.debug("success...state.." + respondData.status + "...errormessage=" + respondData.allErrorMessage + "...message=" + respondData.message)
                dismissLoading()
                // A response with status "error" (case-insensitive) is treated as a failure even
                // though it came through success. Only a non-error status shows the confirmation;
                // the list itself is reloaded only by onRefreshEvent.
                if ("error".equals(respondData.status, ignoreCase = true)) {
                    showShortMessage(respondData.allErrorMessage)
                    return
                }
                val confirmDialog = ConfirmDialog2.newInstance(R.string.hys_add_category_success_notice)
                confirmDialog.setOneButton(true)
                confirmDialog.show(activityRef)
            }

            override fun error(resultData: ApiRespondData<*>) {
                Logger.debug("error...state.." + resultData.status + "...RequestJsonStr..." + resultData.requestJsonStr)
                dismissLoading()
                showShortMessage(resultData.allErrorMessage)
            }
        })
    }

    /**
     * Builds a one-element list for the batch endpoint. The uid is generated on the client, and
     * the category starts enabled with order 0.
     */
    private fun buildCategoryParams(categoryName: String, parentUid: Long): List<Any>{
        val productCategorys = ArrayList<Any>()
        val category = HashMap<String, Any>()
        category["categoryUid"] = NumberUtils.generateUid()
        category["categoryParentUid"] = parentUid
        category["categoryName"] = categoryName
        category["enable"] = 1
        category["categoryOrder"] = 0
        productCategorys.add(category)
        return productCategorys
    }

    /**
     * Otto calls this on the posting thread, so the reload is moved to the UI thread. Events of
     * other types are only logged.
     */
    @Subscribe
    fun onRefreshEvent(event: RefreshEvent) {
        val type = event.type
        Logger.debug("onRefreshEvent type = $type")
        if (type == RefreshEvent.TYPE_CTG) {
            runOnUiThread {
                loadCategories()
            }
        }
    }

    /**
     * At the top level the list comes from the category table, not from RamState. Below it, the
     * children of parentUid are loaded, and !! throws if they are null.
     */
    private fun loadCategories() {
        var categories: MutableList<SdkCategoryOption>
        if (parentUid <= 0L) {
            categories = TableCategory.getInstance().searchProductCtgDatas()
        } else {
            categories = RamState.sessionData.getSubCategoryOptions(parentUid, false)!!
        }
        this.categoryOptions = categories
        findViewById<ListView>(R.id.item_ls).adapter = CategoryAdapter2()
    }

    /**
     * Each instance reads the activity's current categoryOptions, so building a new one after a
     * reassignment is enough to refresh the list.
     */
    inner class CategoryAdapter2 : BaseAdapter() {

        override fun getCount(): Int {
            return categoryOptions.size
        }

        override fun getItem(position: Int): Any {
            return categoryOptions[position]
        }

        override fun getItemId(position: Int): Long {
            // The row position serves as the id; ids are not stable across list changes.
            return position.toLong()
        }

        /**
         * Reuses convertView when possible and keeps its ViewHolder2 in the view tag, so
         * findViewById runs only when a row is first inflated.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view: View
            val holder: ViewHolder2

            if (convertView == null) {
                // 创建新视图
                view = LayoutInflater.from(this@WholesalePopCategorySelectActivity).inflate(R.layout.wholesale_adapter_category_select, parent, false)
                holder = ViewHolder2(view)
                view.tag = holder
            } else {
                Logger.tagDebug("chl", "================*************")
                // 复用视图
                view = convertView
                holder = view.tag as ViewHolder2
            }

            val category = categoryOptions[position]
            holder.bind(category) // 使用 bind 方法处理数据绑定

            return view
        }
    }

    /**
     * Looks up the row's child views once at construction.
     */
    inner class ViewHolder2(private val view: View) {
        private val nameTv: TextView
        private val subcategoryTv: TextView
        private val addCategoryTv: TextView
        private val arrowIv: ImageView
        init {
            nameTv = view.findViewById(R.id.name_tv)
            subcategoryTv = view.findViewById(R.id.subcategory_tv)
            addCategoryTv = view.findViewById(R.id.add_category_tv)
            arrowIv = view.findViewById(R.id.arrow_iv)
        }

        /**
         * Resets the subtitle first because rows are recycled. It then looks up this row's
         * children once and attaches click listeners that capture this row's uid and option.
         * Visibility is set last.
         */
        fun bind(categoryOption: SdkCategoryOption) {
            // 设置 name TextView
            nameTv.text = categoryOption.sdkCategory.name

            // 设置 subcategory TextView
            subcategoryTv.text = ""

            // 找到拥有子分类（第二级）
            val uid = categoryOption.sdkCategory.uid
            val subcategories = RamState.sessionData.getSubCategoryOptions(uid, false)


            // 设置 arrow ImageView 的点击事件
            arrowIv.setOnClickListener {
                parentUid = uid
                if (subcategories != null && subcategories.size > 0) {
                    findViewById<ImageView>(R.id.back_iv).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.title_tv).text = categoryOption.sdkCategory.name
                    categoryOptions = ArrayList(subcategories)
                    findViewById<ListView>(R.id.item_ls).adapter = CategoryAdapter2()
                    curCategory = categoryOption

                    // hide search layout
                    hideSearchLayout()
                } else {
                    val returnIntent = Intent()
                    returnIntent.putExtra("categorySelected", categoryOption)
                    setResult(Activity.RESULT_OK, returnIntent)
                    finish()                }
            }

            // 设置 add_category TextView 的点击事件
            addCategoryTv.setOnClickListener {
                val title = getString(R.string.dialog_title_category_add)
                val subTitle = getString(R.string.dialog_sub_title_category_add, categoryOption.sdkCategory.name)
                val dialog = InputDialogFragment.newInstanceWithSubTitleAndReminder(title, title, subTitle)
                dialog.show(activityRef)
                dialog.setListener(object : BaseDialogFragment.ActionListener{
                    override fun onCancel2() {

                    }

                    override fun onOpenSettings(intent: Intent?) {
                        if (intent != null) {
                            val categoryName = intent.getStringExtra("msg")
                            addCategory(categoryName!!, uid)
                        }
                    }

                    override fun onQuit() {

                    }

                })
            }

            // 根据条件设置 arrow_iv 的显示
            if (subcategories != null && subcategories.size > 0 && TextUtils.isEmpty(searchKeyword)) {
                arrowIv.visibility = View.VISIBLE
                val categoryUid = categoryOption.sdkCategory.uid
                if (categorySelected != null && categorySelected?.sdkCategory != null
                    && categoryUid == categorySelected?.sdkCategory!!.uid) {
                    subcategoryTv.text = getString(R.string.has_select_category, categoryOption.sdkCategory.name)
                } else {
                    var isFound = false
                    for ((key, _) in categoryMap) {
                        if (categoryOption == key) {
                            isFound = true
                            break
                        }
                    }
                    if (!isFound) {
                        // In this branch subcategories is non-empty, so the add button is always
                        // hidden here. The early return skips the same assignment below.
                        addCategoryTv.visibility = if (curCategory != null || !(subcategories == null || subcategories.size <= 0)) View.GONE else View.VISIBLE
                        return
                    } else {
                        subcategoryTv.text = getString(R.string.has_select_category, categoryOption.sdkCategory.name)
                    }
                }
            } else {
                arrowIv.visibility = View.GONE
            }
            // The add button shows only at the top level for rows without children. Examples: a
            // top-level leaf shows VISIBLE, a top-level parent shows GONE, and any row while
            // drilled in shows GONE.
            addCategoryTv.visibility = if (curCategory != null || !(subcategories == null || subcategories.size <= 0)) View.GONE else View.VISIBLE
        }
    }

    companion object {
    }
}
