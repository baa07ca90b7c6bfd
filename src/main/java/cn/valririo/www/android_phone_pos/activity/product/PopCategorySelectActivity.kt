/*
 * Shows a category picker as a pop-up activity. It returns the chosen SdkCategoryOption under
 * "categorySelected" with RESULT_OK, or RESULT_CANCELED when closed. The list on screen is the
 * categoryOptions field. Drilling in with a row's arrow, going back, keyword filtering and the
 * refresh event each change that field and then install a new CategoryAdapter, which reads it live
 * by position. parentUid and parentOption record which level is shown so the back button can climb
 * one level. categoryMap is built once at start and marks rows on the path to the preselected
 * category.
 */
package cn.valririo.www.android_phone_pos.activity.product

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2
import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator
import cn.valririo.www.app.RamState
import cn.valririo.www.database.TableCategory
import app.log.Logger
import cn.valririo.www.otto.RefreshEvent
import cn.valririo.www.util.Cn2SpellUtil
import app.util.ListUtils
import app.util.StringUtil
import cn.valririo.www.vo.SdkCategoryOption
import com.squareup.otto.Subscribe
import java.io.Serializable

/**
 * 分类选择弹窗。
 *
 * 功能：
 * - 点击分类即选定；有次级分类时可点击展开按钮进入次级分类
 * - 分类数量较多时显示搜索框，可按名称或拼音筛选
 * - 保留"取消"与"添加新分类"能力
 *
 *  输出：Intent.putExtra("categorySelected", SdkCategoryOption)
 */
class PopCategorySelectActivity : PopBaseActivity(), View.OnClickListener {

    /**
     * Backing list for the adapter and the item click handler. Level changes assign a new list,
     * while keyword filtering clears and refills the current one in place.
     */
    private lateinit var categoryOptions: MutableList<SdkCategoryOption>
    /**
     * Category passed in by the caller. Rows are compared to it with == to decide on the check
     * mark and the "selected" note.
     */
    private var selectedOption: SdkCategoryOption? = null
    /**
     * Category whose children are currently listed; null until the user drills in with an arrow.
     */
    private var parentOption: SdkCategoryOption? = null
    /**
     * Keys are the ancestors of selectedOption and values their subcategory lists. Only the keys
     * are read, in ViewHolder.bind.
     */
    private lateinit var categoryMap: HashMap<SdkCategoryOption, List<SdkCategoryOption>>
    /**
     * Current search text. While it is non-empty, rows hide the expand arrow and show only the
     * check mark logic.
     */
    private var keyword: String? = null
    /**
     * Uid of the category whose children are listed, with 0 meaning the root level. It is also
     * passed as the parent when adding a new category.
     */
    private var parentUid: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a session, sets restored and returns before any layout or data setup, so the
        // lateinit fields stay uninitialized.
        if (RamState.isSessionNull()) {
            restored = true
            return
        }
        setContentView(R.layout.activity_category_select)
        // initData must run before initViews, because the adapter and updateSearchVisibility read
        // categoryOptions.
        registerBus()
        initData()
        initViews()
    }

    private fun initData() {
        val intent = intent
        if (intent != null && intent.getSerializableExtra("categorySelected") != null) {
            selectedOption = intent.getSerializableExtra("categorySelected") as SdkCategoryOption
        }
        // Saves saleMode, forces it to 3 only for the loadCategory call, then restores it, so the
        // session's mode is unchanged afterwards.
        val categoryLoadType = RamState.sessionData.saleMode
        RamState.sessionData.saleMode = 3
        RamState.sessionData.loadCategory()
        RamState.sessionData.saleMode = categoryLoadType
        // The root list is a copy of RamState.categoryOptions, so later clear() calls don't touch
        // the shared list.
        categoryOptions = ArrayList(RamState.categoryOptions)
        categoryMap = HashMap(1)
        collectParentCategories(selectedOption)
    }

    // 记录已选分类的各级上级分类及其子分类
    private fun collectParentCategories(option: SdkCategoryOption?) {
        // Walks upward from the given option. For a preselected C with parent B and grandparent A,
        // it records B with its children, then A with its children, and stops when getParentOption
        // returns null. A null option records nothing.
        option?.let {
            val parentCtg = TableCategory.getInstance().getParentOption(it.categoryUid)
            if (parentCtg != null) {
                val subcategories = RamState.sessionData.getSubCategoryOptions(parentCtg.categoryUid, false)
                categoryMap[parentCtg] = subcategories
                collectParentCategories(parentCtg)
            }
        }
    }

    private fun initViews() {
        (findViewCached(R.id.close_ib) as ImageButton).setOnClickListener(this)
        (findViewCached(R.id.back_iv) as ImageView).setOnClickListener(this)

        (findViewCached(R.id.item_ls) as ListView).adapter = CategoryAdapter()

        // 点击直接返回所选分类
        (findViewCached(R.id.item_ls) as ListView).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Any row, even one with subcategories, is returned at once; drilling down happens
                // only through the arrow.
                val option = categoryOptions[position]
                val resultIntent = Intent()
                resultIntent.putExtra("categorySelected", option as Serializable)
                setResult(Activity.RESULT_OK, resultIntent)
                finish()
            }
        }

        // "添加新分类"
        val footAddCategory = LayoutInflater.from(this).inflate(R.layout.foot_add_category, null)
        footAddCategory.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // At the root parentUid is 0, so the new category is requested without a parent.
                ActivityNavigator.goToAddCategory(this@PopCategorySelectActivity, parentUid)
            }
        })
        (findViewCached(R.id.item_ls) as ListView).addFooterView(footAddCategory)
        // Evaluated once against the initial root list; a search box hidden here stays hidden
        // until a level change re-evaluates it.
        updateSearchVisibility()
        (findViewCached(R.id.keyword_et) as EditText).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each keystroke refilters from scratch.
                keyword = s.toString()
                filterCategories()
            }

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })
    }

    /**
     * An empty keyword restores the unfiltered list for the current level. Otherwise the search
     * always covers the root categories and their direct children, whatever level is shown.
     */
    private fun filterCategories() {
        if (TextUtils.isEmpty(keyword)) {
            categoryOptions = if (parentUid > 0) {
                ArrayList(RamState.sessionData.getSubCategoryOptions(parentUid, false))
            } else {
                ArrayList(RamState.categoryOptions)
            }
            (findViewCached(R.id.item_ls) as ListView).adapter = CategoryAdapter()
        } else {
            keyword = StringUtil.formatKeyword(keyword)
            // Matches are appended in tree order, so a matching child appears after its parent's
            // slot. For example, with root "Fruit" and child "Fresh fruit", the keyword "fruit"
            // lists both, in that order.
            categoryOptions.clear()
            for (sdkCategoryOption in RamState.categoryOptions) {
                if (matchKeyword(sdkCategoryOption, keyword!!)) {
                    categoryOptions.add(sdkCategoryOption)
                }
                // Only one level below the root is searched; deeper subcategories are never
                // reached.
                val uid = sdkCategoryOption.sdkCategory.uid
                val subSdkCategoryOptions = RamState.sessionData.getSubCategoryOptions(uid, false)
                if (ListUtils.isNotEmpty(subSdkCategoryOptions)) {
                    for (subSdkCategoryOption in subSdkCategoryOptions) {
                        if (matchKeyword(subSdkCategoryOption, keyword!!)) {
                            categoryOptions.add(subSdkCategoryOption)
                        }
                    }
                }
            }
            (findViewCached(R.id.item_ls) as ListView).adapter = CategoryAdapter()
        }
    }

    // 按分类名称或其拼音匹配关键字（忽略大小写）
    private fun matchKeyword(sdkCategoryOption: SdkCategoryOption, keyword: String?): Boolean {
        // Tries the name first and falls back to the spelling from Cn2SpellUtil. Both are
        // case-insensitive substring tests, so "RIN" matches "Drinks".
        val name = sdkCategoryOption.sdkCategory.name
        val key: CharSequence = keyword!!
        if (!name.contains(key, true)) {
            val spell = Cn2SpellUtil.converterToSpell(sdkCategoryOption.sdkCategory.name)
            if (!spell.contains(key, true)) {
                return false
            }
        }
        return true
    }

    private fun updateSearchVisibility() {
        // Fewer than 10 entries hide the search bar: 9 hides it and 10 shows it.
        if (categoryOptions.size < 10) {
            (findViewCached(R.id.search_ll) as LinearLayout).visibility = View.GONE
        } else {
            (findViewCached(R.id.search_ll) as LinearLayout).visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.back_iv -> {
                val currentParent = parentOption
                // At the root parentOption is null, so back does nothing.
                if (currentParent == null) return
                // If the current parent has its own parent, that parent's children are shown. If
                // getSubCategoryOptions returns null, only parentUid changes. Otherwise the view
                // returns to the root with the default title and the back button hidden.
                val grandparentOption = TableCategory.getInstance().getParentOption(currentParent.categoryUid)
                if (grandparentOption != null) {
                    parentUid = grandparentOption.categoryUid
                    val subOptions = RamState.sessionData.getSubCategoryOptions(grandparentOption.categoryUid, false)
                    if (subOptions != null) {
                        (findViewCached(R.id.title_tv) as TextView).text = grandparentOption.sdkCategory.name
                        categoryOptions = ArrayList(subOptions)
                        (findViewCached(R.id.item_ls) as ListView).adapter = CategoryAdapter()
                        parentOption = grandparentOption
                    }
                } else {
                    parentUid = 0
                    (findViewCached(R.id.back_iv) as ImageView).visibility = View.GONE
                    (findViewCached(R.id.title_tv) as TextView).text = getString(R.string.category_select)
                    categoryOptions = ArrayList(RamState.categoryOptions)
                    (findViewCached(R.id.item_ls) as ListView).adapter = CategoryAdapter()
                }
                updateSearchVisibility()
            }

            R.id.close_ib -> {
                // Closing returns no data.
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Request code 118 with RESULT_OK only shows a single-button notice. The list itself is
        // refreshed through RefreshEvent.
        if (requestCode == 118 && resultCode == Activity.RESULT_OK) {
            val dialog = ConfirmDialog2.newInstance(R.string.hys_add_category_success_notice)
            dialog.setSingleButton(true)
            dialog.show(this)
        }
    }

    /**
     * 分类刷新事件监控
     */
    @Subscribe
    fun onRefreshEvent(event: RefreshEvent) {
        val type = event.type
        Logger.debug("onRefreshEvent type = $type")
        // Only type 10 triggers work; other types are just logged. The refresh runs on the UI
        // thread because it replaces the adapter.
        when (type) {
            10 -> {
                // 新增分类后刷新列表展示
                runOnUiThread { refreshAfterCategoryAdd() }
            }
        }
    }

    private fun refreshAfterCategoryAdd() {
        // Title, back button and search bar visibility are left as they were; only the list
        // content changes.
        val currentParentUid = parentUid
        // At the root the list is reread from the table rather than from
        // RamState.categoryOptions, so a newly added top-level category shows up.
        val newOptions: MutableList<SdkCategoryOption> = if (currentParentUid <= 0) {
            TableCategory.getInstance().searchProductCtgDatas()
        } else {
            RamState.sessionData.getSubCategoryOptions(currentParentUid, false)
        }
        categoryOptions = newOptions
        (findViewCached(R.id.item_ls) as ListView).adapter = CategoryAdapter()
    }

    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Creates the map lazily and caches each lookup by id. A null result is stored too, but it
     * fails the null check, so that lookup is repeated on each call.
     */
    fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }


    /**
     * 分类列表适配器
     */
    inner class CategoryAdapter : BaseAdapter() {
        /**
         * Every method reads categoryOptions at call time, which is why callers install a fresh
         * adapter after changing the field.
         */
        override fun getItem(position: Int): Any {
            return categoryOptions[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return categoryOptions.size
        }

        /**
         * Inflates a row only when there is no recycled view and keeps its ViewHolder in the tag
         * for reuse.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View{
            val view: View
            val viewHolder: ViewHolder
            if (convertView == null) {
                view = LayoutInflater.from(this@PopCategorySelectActivity).inflate(R.layout.adapter_category_select, parent, false)
                viewHolder = ViewHolder(view)
                view.tag = viewHolder
            } else {
                view = convertView
                Logger.debugTag("chl", "================*************")
                viewHolder = view.tag as ViewHolder
            }

            viewHolder.bind(categoryOptions[position])
            return view
        }
    }

    /**
     * Looks up the four child views once per inflated row; bind then reuses them for each
     * position.
     */
    inner class ViewHolder(private var view: View) {
        private var nameTv: TextView = view.findViewById<View>(R.id.name_tv) as TextView
        private var subcategoryTv: TextView = this.view.findViewById<View>(R.id.subcategory_tv) as TextView
        private var arrowIv: ImageView = this.view.findViewById<View>(R.id.arrow_iv) as ImageView
        private var checkIv: ImageView = this.view.findViewById<View>(R.id.check_iv) as ImageView
        fun bind(categoryOption: SdkCategoryOption) {
            //绑定分类名称
            nameTv.text = categoryOption.sdkCategory.name
            // Recycled rows may still carry the note from an earlier category, so it is cleared
            // first.
            subcategoryTv.text = ""

            val uid = categoryOption.sdkCategory.uid
            // Subcategories are looked up on every bind and captured by the arrow listener.
            val options = RamState.sessionData.getSubCategoryOptions(uid, false)
            arrowIv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(getUid: View?) {
                    val subs = options
                    // parentUid is set even on the leaf path, just before the activity finishes.
                    parentUid = uid
                    if (subs != null && subs.size > 0) {
                        (findViewCached(R.id.back_iv) as ImageView).visibility = View.VISIBLE
                        (findViewCached(R.id.title_tv) as TextView).text = categoryOption.sdkCategory.name
                        // Drilling in shows the children, records this row as parentOption and
                        // re-evaluates the search bar.
                        categoryOptions = ArrayList(subs)
                        (findViewCached(R.id.item_ls) as ListView).adapter = CategoryAdapter()
                        parentOption = categoryOption
                        updateSearchVisibility()
                    } else {
                        // 点击即选定
                        val resultData = Intent()
                        resultData.putExtra("categorySelected", categoryOption as Serializable)
                        setResult(Activity.RESULT_OK, resultData)
                        finish()
                    }
                }
            })

            // 是否显示展开按钮且无勾选
            if (options != null && options.size > 0 && TextUtils.isEmpty(keyword)) {
                // Rows with children while not searching show the arrow and never the check mark.
                // They get the "selected" note when the row is the preselected category itself or
                // one of its ancestors in categoryMap.
                arrowIv.visibility = View.VISIBLE
                checkIv.visibility = View.GONE

                val selectedCategory = selectedOption?.sdkCategory
                if (selectedCategory != null && categoryOption.sdkCategory.uid == selectedCategory.uid) {
                    (subcategoryTv as TextView).text = getString(R.string.has_select_category, categoryOption.sdkCategory.name)
                } else {
                    // Linear scan of the keys by equality. The return only ends bind early,
                    // because setting the note is its last step.
                    val entries = categoryMap.entries
                    val iterator = entries.iterator()
                    while (iterator.hasNext()) {
                        val entry = iterator.next()
                        val key = entry.key
                        if (categoryOption == key) {
                            (subcategoryTv as TextView).text = getString(R.string.has_select_category, categoryOption.sdkCategory.name)
                            return
                        }
                    }
                }

            } else {
                // Leaf rows, and every row during a search, show the check mark only when they
                // equal selectedOption.
                arrowIv.visibility = View.GONE
                if (categoryOption == selectedOption) {
                    // 有勾选标记
                    checkIv.visibility = View.VISIBLE
                    checkIv.isActivated = true
                } else {
                    checkIv.visibility = View.GONE
                }

            }
        }
    }

    /**
     * Empty companion object; nothing is declared in it.
     */
    companion object
}
