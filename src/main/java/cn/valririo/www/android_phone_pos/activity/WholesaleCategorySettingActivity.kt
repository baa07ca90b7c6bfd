/*
 * Shows product categories one level at a time and lets the user add, rename and delete them
 * through server requests. Tapping a row with children drills into them, and the back arrow or
 * Back key climbs to the parent through CategoryDao. curCategory and parentUid track the level on
 * screen, categoryOptions holds its rows, and each level change installs a fresh adapter that
 * reads categoryOptions directly. Rename and delete go through ProductZdwlRequests under a tag
 * registered with addTag; their answers arrive on the bus in onHttpResponse, which matches the tag
 * and updates the local database and list. Adding posts with ApiClient and only shows a notice,
 * and the list is rebuilt when a category or product RefreshEvent arrives.
 */
package cn.valririo.www.android_phone_pos.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2
import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.dialog.InputDialogFragment
import cn.valririo.www.android_phone_pos.dialog.WarningDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.android_phone_pos.wholesale.ProductZdwlRequests
import cn.valririo.www.app.RamState
import cn.valririo.www.database.CategoryDao
import cn.valririo.www.http.ApiUrls
import cn.valririo.www.http.request.ApiCallback
import cn.valririo.www.http.request.ApiClient
import cn.valririo.www.http.vo.ApiRespondData
import app.log.Logger
import cn.valririo.www.otto.RefreshEvent
import app.util.NumberUtils
import cn.valririo.www.vo.SdkCategoryOption
import com.squareup.otto.Subscribe

class WholesaleCategorySettingActivity : BaseActivity(), View.OnClickListener {
    /**
     * Seed for loadParentCategories; while it is null, that walk records nothing.
     */
    private var startCategory: SdkCategoryOption? = null
    /**
     * Category whose children are on screen, or null at the root level; it decides whether back
     * closes the screen, whether the add dialog shows a subtitle, and whether row add icons are
     * visible.
     */
    private var curCategory: SdkCategoryOption? = null
    /**
     * Rows of the current level; the adapter reads this directly, so each reassignment is followed
     * by setting a new adapter.
     */
    private lateinit var categoryOptions: List<SdkCategoryOption>
    /**
     * Filled by loadParentCategories, mapping each ancestor to its list of subcategories.
     */
    private lateinit var categoryMap: HashMap<SdkCategoryOption, List<SdkCategoryOption>>
    /**
     * Row whose rename or delete request is in flight, kept so onHttpResponse knows which local
     * row to change once the server answers.
     */
    private var editCategory: SdkCategoryOption? = null
    /**
     * New name typed in the rename dialog; it is written to the local row only after the server
     * confirms the update.
     */
    private var editName: String? = null
    /**
     * Uid of the level on screen, 0 at the root; the header add button uses it as the new
     * category's parent, and reloadCategories uses it to choose root or sub list.
     */
    private var parentUid: Long = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // For a restored instance, setup stops here: no layout, no bus registration and no data
        // load.
        if (restored) {
            return
        }
        setContentView(R.layout.wholesale_activity_category_setting)
        // Bus registration lets the @Subscribe methods below receive HTTP responses and refresh
        // events.
        registerBus()
        // Data must load before the views, because the adapter set in initViews reads the lateinit
        // categoryOptions and would throw if it were not yet assigned.
        initCategoryData()
        initViews()
    }

    private fun initCategoryData() {
        // start: 加载分类数据
        val oldSelectMode: Int = RamState.sessionData.saleMode
        // saleMode is switched to 3 only around loadCategory and then put back, so the session's
        // mode is the same after the load as before.
        RamState.sessionData.saleMode = 3
        RamState.sessionData.loadCategory()
        RamState.sessionData.saleMode = oldSelectMode
        // end

        // start: 获取根目录分类
        categoryOptions = ArrayList<SdkCategoryOption>(RamState.categoryOptions)
        // 关键映射
        categoryMap = HashMap<SdkCategoryOption, List<SdkCategoryOption>>(1)
        loadParentCategories(startCategory)
    }

    /**
     * Walks upward recursively, storing each parent's subcategories and stopping when
     * getParentOption returns null; for C under B under A, starting at C records B and then A.
     */
    private fun loadParentCategories(option: SdkCategoryOption?) {
        if (option != null) {
            val parentCtg = CategoryDao.getInstance().getParentOption(option.categoryUid)
            if (parentCtg != null) {
                val subcategories = RamState.sessionData.getSubCategoryOptions(parentCtg.categoryUid, false)
                categoryMap[parentCtg] = subcategories
                loadParentCategories(parentCtg)
            }
        }
    }

    private fun initViews() {
        val titleTv = findViewById<TextView>(R.id.titleTv)
        titleTv.text = getString(R.string.wholesale_title_category_setting)
        val leftIv = findViewById<ImageView>(R.id.leftIv)
        leftIv.setOnClickListener(this)
        val rightIv = findViewById<ImageView>(R.id.rightIv)
        rightIv.setOnClickListener(this)
        val listView = findViewById<ListView>(R.id.listView)
        listView.setAdapter(CategoryAdapter2())
        // Only rows that have children open a new level; tapping a leaf does nothing.
        listView.setOnItemClickListener { parent, view, position, id ->
            val option = categoryOptions[position]
            val uid = option.sdkCategory.uid
            val subcategories = RamState.sessionData.getSubCategoryOptions(uid, false)
            if (subcategories.size > 0) {
                parentUid = uid
                categoryOptions = ArrayList<SdkCategoryOption>(subcategories)
                listView.setAdapter(CategoryAdapter2())
                // The tapped row becomes the current level so the back arrow can climb from it.
                curCategory = option
            }
        }
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.leftIv -> {
                // At the root level, back closes the screen.
                if (curCategory == null) {
                    finish()
                    return
                }
                // Going up shows the parent's children, i.e. the current category and its
                // siblings; if B sits under A, back from B's children lists A's children and makes
                // A current.
                val option = CategoryDao.getInstance().getParentOption(curCategory!!.categoryUid)
                if (option != null) {
                    parentUid = option.categoryUid
                    val subcategories = RamState.sessionData.getSubCategoryOptions(option.categoryUid, false)
                    if (subcategories != null) {
                        categoryOptions = ArrayList<SdkCategoryOption>(subcategories)
                        findViewById<ListView>(R.id.listView).setAdapter(CategoryAdapter2())
                        curCategory = option
                    }
                } else {
                    // No parent means the current category is top level, so the screen returns to
                    // the root list and the row add icons reappear.
                    parentUid = 0
                    curCategory = null
                    categoryOptions = ArrayList<SdkCategoryOption>(RamState.categoryOptions)
                    findViewById<ListView>(R.id.listView).setAdapter(CategoryAdapter2())
                }
            }

            R.id.rightIv -> {
                run {
                    var dialog: InputDialogFragment? = null
                    val title = getString(R.string.dialog_title_category_add)
                    val currentCategory = curCategory
                    // At the root the dialog has only a title; inside a level the subtitle names
                    // the current category, which is where parentUid places the new entry.
                    if (currentCategory == null) {
                        dialog = InputDialogFragment.newInstanceWithReminder(title, title)
                    } else {
                        val name = currentCategory.sdkCategory.name
                        val subTitle = getString(R.string.dialog_sub_title_category_add, name)
                        dialog = InputDialogFragment.newInstanceWithSubTitleAndReminder(title, title, subTitle)
                    }
                    dialog.show(activityRef)
                    dialog.setListener(object : BaseDialogFragment.ActionListener {
                        override fun onOpenSettings(data: Intent?) {
                            if (data != null) {
                                // The typed text comes back in the "msg" extra; the !! throws if
                                // that extra is missing.
                                val name = data.getStringExtra("msg")!!
                                run { createCategory(name, parentUid) }
                            }
                        }

                        override fun onCancel2() {}

                        override fun onQuit() {}
                    })
                }
            }


            else -> {}
        }
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        var rtn = false
        when (keyCode) {
            // Hardware Back is routed through the back arrow, so it climbs one level and finishes
            // the activity only at the root.
            KeyEvent.KEYCODE_BACK -> {
                findViewById<ImageView>(R.id.leftIv).performClick()
                rtn = true
            }

            else -> {
                rtn = super.onKeyDown(keyCode, event)
            }
        }
        return rtn
    }


    private fun saveCategory(name: String, uid: Long) {
        // The suffix on the activity tag lets onHttpResponse both accept only this screen's
        // responses and tell an update from a delete.
        val updateTag = tag + "update_category"
        ProductZdwlRequests.updateCategoryName(name, uid, updateTag)
        addTag(updateTag)
        // The loading indicator stays up until onHttpResponse dismisses it.
        showLoadingDefault()
    }


    private fun deleteCategory(uid: Long) {
        val deleteTag = tag + "delete_category"
        ProductZdwlRequests.logicDeleteProductCategory(uid, deleteTag)
        addTag(deleteTag)
        showLoadingDefault()
    }

    private fun createCategory(name: String, parentUid: Long) {
        // The duplicate check matches the exact name across the whole local category table,
        // whatever the parent, so a name used under any category is refused.
        val sameCtg =
            CategoryDao.getInstance().queryCategories("name=?", arrayOf<String>(name))
        if (sameCtg.isNotEmpty()) {
            showShortMessage(getString(R.string.wholesale_category_exist, name))
            return
        }
        showLoadingDefault()
        val url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "/pos/v1/product/batchAddCategory")
        // Starting from a copy of ApiUrls.CachedValues adds the request fields without changing
        // the shared map.
        val bodies = java.util.HashMap<String, Any?>(ApiUrls.CachedValues)
        bodies["productCategorys"] = buildCategoryParams(name, parentUid)
        bodies["account"] = RamState.account.account
        ApiClient.request(url, this, bodies, null, null, object : ApiCallback {
            override fun success(response: ApiRespondData<*>) {
                Logger.info(
                    "success...state.." + response.status + "...errormessage="
                            + response.allErrorMessage + "...message=" + response.message
                )
                dismissLoading()
                // Status is compared ignoring case; anything other than "error" counts as success,
                // and the list itself is not changed here but waits for a refresh event.
                if ("error".equals(response.status, ignoreCase = true)) {
                    showShortMessage(response.allErrorMessage)
                    return
                }
                val dialog = ConfirmDialog2.newInstance(R.string.hys_add_category_success_notice)
                dialog.setCancelable(true)
                dialog.show(activityRef)
            }

            // On a transport error the user only sees the loading indicator disappear; the details
            // go to the log.
            override fun error(response: ApiRespondData<*>) {
                Logger.info("error...state.." + response.status + "...RequestJsonStr..." + response.requestJsonStr)
                dismissLoading()
            }
        })
    }

    /**
     * Builds a one-element list holding a field map, with the uid generated on the client; name
     * "Tea" under root gives [{categoryUid: new uid, categoryParentUid: 0, categoryName: "Tea",
     * enable: 1, categoryOrder: 0}].
     */
    private fun buildCategoryParams(name: String, parentUid: Long): MutableList<Any> {
        val params = ArrayList<Any>()
        val fieldMap = java.util.HashMap<String, Any>()
        fieldMap["categoryUid"] = NumberUtils.generateUid()
        fieldMap["categoryParentUid"] = parentUid
        fieldMap["categoryName"] = name
        fieldMap["enable"] = 1
        fieldMap["categoryOrder"] = 0
        params.add(fieldMap)
        return params
    }

    @Subscribe
    fun onHttpResponse(data: ApiRespondData<*>) {
        val tag = data.getTag()
        // Responses whose tag this activity did not register through addTag are ignored.
        if (tags.contains(tag)) {
            dismissLoading()
            run {
                if (data.isSuccess) {
                    run {
                        // Each branch returns from the enclosing run once handled, so a tag is
                        // treated as at most one kind of operation.
                        if (tag.contains("update_category")) {
                            run {
                                showShortMessage(R.string.update_category_success_notice)
                                val category = editCategory
                                if (category != null) {
                                    // The local name changes only after the server confirms; the
                                    // adapter swap runs on the UI thread because the bus may
                                    // deliver this on another thread.
                                    category.sdkCategory.name = editName
                                    CategoryDao.getInstance().updateCategory(category.sdkCategory)
                                    runOnUiThread { findViewById<ListView>(R.id.listView).setAdapter(CategoryAdapter2()) }
                                }
                            }
                            return@run
                        }
                        if (tag.contains("delete_category")) {
                            showShortMessage(R.string.delete_category_success_notice)
                            // The row is removed from the database and from the in-memory list by
                            // equality; the cast relies on categoryOptions holding a mutable list
                            // at that point.
                            CategoryDao.getInstance().deleteCategoryByUid(editCategory!!.categoryUid)
                            (categoryOptions as MutableList<SdkCategoryOption>).remove(editCategory!!)
                            runOnUiThread { findViewById<ListView>(R.id.listView).setAdapter(CategoryAdapter2()) }
                            return@run
                        }
                    }
                } else {
                    if (tag.contains("update_category") || tag.contains("delete_category")) {
                        // With no Volley error the server itself answered with a failure, so its
                        // message is shown; a network-level failure shows the DialogHelper dialog,
                        // only while the activity is active.
                        if (data.getVolleyError() == null) {
                            showShortMessage(data.allErrorMessage)
                        } else {
                            if (this.isActive) {
                                DialogHelper.newInstance().show(this)
                            }
                        }
                        return@run
                    }
                }
            }
        }
    }

    @Subscribe
    fun onRefreshEvent(event: RefreshEvent) {
        val type = event.type
        Logger.info("onRefreshEvent type = $type")
        // Type 10 (categories) or 11, which the push's data refresh (SyncManager.onRefresh) posts
        // once the synced rows, a category added here among them, are stored, reloads the
        // categories; the reload runs on the UI thread because it replaces the adapter.
        if (type == RefreshEvent.TYPE_CTG || type == RefreshEvent.TYPE_PRODUCT) {
            runOnUiThread { this.reloadCategories() }
        }
    }

    private fun reloadCategories() {
        // Root level comes from the DAO's root options and any other level from the session's
        // children of parentUid; the !! throws if that lookup returns null.
        val options: List<SdkCategoryOption>? = if (parentUid <= 0) {
            CategoryDao.getInstance().rootOptions
        } else {
            RamState.sessionData.getSubCategoryOptions(parentUid, false)
        }
        categoryOptions = options!!
        findViewById<ListView>(R.id.listView).setAdapter(CategoryAdapter2())
    }


    inner class CategoryAdapter2 : BaseAdapter() {
        /**
         * Standard view recycling: the holder is stored in the view's tag on first inflation and
         * reused for later rows.
         */
        override fun getView(position: Int, view: View?, parent: ViewGroup): View {
            var holder: CategoryViewHolder
            var convertView: View? = view
            if (convertView == null) {
                val inflater = LayoutInflater.from(this@WholesaleCategorySettingActivity)
                convertView =
                    inflater.inflate(R.layout.wholesale_adapter_category_edit, parent, false)
                holder = CategoryViewHolder(convertView)
                convertView.setTag(holder)
            } else {
                Logger.debug("dev", "================*************")
                holder = convertView.getTag() as CategoryViewHolder
            }
            // The row is read from categoryOptions at bind time, so it reflects whichever level is
            // currently assigned.
            val category: SdkCategoryOption = categoryOptions[position]
            holder.bind(category)
            return convertView!!
        }

        override fun getItem(position: Int): Any {
            return categoryOptions[position]
        }

        /**
         * Item ids are just positions, so they change whenever the list changes.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return categoryOptions.size
        }
    }


    /**
     * Binds one category row and wires its rename, add-child and delete actions.
     */
    inner class CategoryViewHolder(private val itemView: View) {
        fun bind(option: SdkCategoryOption) {
            val category = option.sdkCategory
            val uid = category.uid
            // Children are looked up on every bind; the count drives the name suffix, the delete
            // icon and the delete guard.
            val subOptions = RamState.sessionData.getSubCategoryOptions(uid, false)
            val nameTv = itemView.findViewById<TextView>(R.id.nameTv)
            // A category "Drinks" with 3 children reads "Drinks(3)"; one without children shows
            // just "Drinks".
            nameTv.text =
                (option.sdkCategory.name + (if (subOptions.size > 0) "(" + subOptions.size + ")" else ""))
            nameTv.setOnClickListener(View.OnClickListener {
                val dialog = InputDialogFragment.newInstanceWithMsg(
                    getString(R.string.dialog_title_category_edit),
                    option.sdkCategory.name,
                    0
                )
                dialog.show(activityRef)
                dialog.setListener(object : BaseDialogFragment.ActionListener {
                    override fun onOpenSettings(data: Intent?) {
                        if (data != null) {
                            // The row and new name are stored only when the user confirms, just
                            // before the request is sent.
                            editCategory = option
                            editName = data.getStringExtra("msg")
                            val name = editName!!
                            run { saveCategory(name, uid) }
                        }
                    }

                    override fun onCancel2() {}

                    override fun onQuit() {}
                })
            })
            val addIv = itemView.findViewById<ImageView>(R.id.addIv)
            // Per-row add icons appear only at the root level; inside a level, new categories come
            // from the header button under parentUid.
            addIv.setVisibility(if (curCategory != null) View.GONE else View.VISIBLE)
            addIv.setOnClickListener(View.OnClickListener {
                val dialog = InputDialogFragment.newInstanceWithSubTitleAndReminder(
                    getString(R.string.dialog_title_category_add),
                    getString(R.string.dialog_title_category_add),
                    getString(
                        R.string.dialog_sub_title_category_add,
                        option.sdkCategory.name
                    )
                )
                dialog.show(activityRef)
                dialog.setListener(object : BaseDialogFragment.ActionListener {
                    override fun onOpenSettings(data: Intent?) {
                        if (data != null) {
                            val name = data.getStringExtra("msg")!!
                            // A child added from a row goes under that row's uid, not under
                            // parentUid.
                            run { createCategory(name, uid) }
                        }
                    }

                    override fun onCancel2() {}

                    override fun onQuit() {}
                })
            })
            // A category that still has children gets the disabled delete icon, and clicking it
            // shows a message instead of deleting.
            if (subOptions.size > 0) {
                itemView.findViewById<ImageView>(R.id.deleteIv)
                    .setImageResource(R.mipmap.icon_delete_disable)
            } else {
                itemView.findViewById<ImageView>(R.id.deleteIv)
                    .setImageResource(R.mipmap.icon_wholesale_delete)
            }
            itemView.findViewById<ImageView>(R.id.deleteIv).setOnClickListener {
                // subOptions is captured at bind time, so this guard uses the child count from the
                // last bind of this row.
                if (subOptions.size > 0) {
                    showShortMessage(R.string.wholesale_please_delete_sub_category_first)
                    return@setOnClickListener
                }
                val dialog = WarningDialogFragment.newInstance(
                    AndroidUtil.getString(R.string.wholesale_warning_delete_category),
                    AndroidUtil.getString(R.string.wholesale_continue)
                )
                dialog.show(this@WholesaleCategorySettingActivity)
                dialog.setListener(object : BaseDialogFragment.ActionListener {
                    override fun onOpenSettings(data: Intent?) {
                        // Confirming is enough here; the dialog's Intent is not read, and the
                        // request uses this row's uid.
                        editCategory = option
                        run { deleteCategory(uid) }
                    }

                    override fun onCancel2() {}

                    override fun onQuit() {}
                })
            }
        }
    }
}
