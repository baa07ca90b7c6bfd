/*
 * Shows the wholesale customer categories in a list and lets the user add, rename and delete them.
 * When the window first gains focus, a fetch request is queued. Each action sends a request under
 * a tag made of the activity tag plus a fixed suffix and registers that tag. onHttpResponse
 * receives replies from the event bus and matches the suffix to change sdkCustomerCategories and
 * notify the adapter. selectPosition, editingCategory and pendingName carry the latest dialog
 * choice to its reply, so a reply always acts on the row chosen last.
 */
package cn.valririo.www.android_phone_pos.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.dialog.InputDialogFragment
import cn.valririo.www.android_phone_pos.dialog.WarningDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.view.ItemDecoration
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.android_phone_pos.wholesale.WholesaleRequests
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.http.ApiRequest
import cn.valririo.www.http.ApiUrls
import cn.valririo.www.http.vo.ApiRespondData
import app.util.NumberUtils
import cn.valririo.www.vo.SdkCustomerCategory
import com.squareup.otto.Subscribe

class WholesaleCustomerCategorySettingActivity : BaseActivity() {
    /**
     * Backing list for the adapter. It is filled by the fetch reply, gains added categories at
     * index 0 and loses deleted ones at selectPosition.
     */
    private val sdkCustomerCategories = ArrayList<SdkCustomerCategory>()
    private lateinit var adapter: CustomerCategoryAdapter
    /**
     * Row index saved when a rename or delete is confirmed and read again when the reply arrives.
     * It stays -1 until a row is chosen.
     */
    private var selectPosition = -1
    /**
     * Set only when a rename is confirmed. The update reply uses it to tell a rename from an add,
     * and both the add path and the rename reply set it back to null.
     */
    private var editingCategory: SdkCustomerCategory? = null
    /**
     * Name typed for a rename. It is written into the list entry only after the server confirms
     * the change.
     */
    private var pendingName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        if (restored) return
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_wholesale_customer_category_setting)
        initBaseView()
        // Without this registration, onHttpResponse would receive no replies from the bus.
        registerBus()

        findViewById<TextView>(R.id.titleTv).setText(R.string.wholesale_customer_category_setting)

        // The adapter is attached later, once the fetch reply arrives.
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(ItemDecoration(1, 0, 0))
    }

    override fun onFirstFocus(): Boolean {
        loadCategories()
        return super.onFirstFocus()
    }

    private fun loadCategories() {
        val url = ApiUrls.buildApiUrl("auth/customercategories/get/")
        // Copies the shared cached parameters, so adding the random value leaves
        // ApiUrls.CachedValues unchanged.
        val params = HashMap<String, Any>(ApiUrls.CachedValues)
        params["random"] = NumberUtils.getRandom()
        val request = ApiRequest(
            url,
            params,
            Array<SdkCustomerCategory>::class.java,
            "$tag" + "getCustomerCategories"
        )
        ManagerApp.getRequestQueue().add(request)
        // onHttpResponse drops any reply whose tag was not added here.
        addTag("$tag" + "getCustomerCategories")
        showLoadingRes(R.string.get_customer_category)
    }

    override fun onTitleRightClick(view: View?) {
        val dialogFragment = InputDialogFragment.newInstanceWithReminder(
            this.getString(R.string.dialog_title_customer_category_add),
            this.getString(R.string.reminder_customer_category_add)
        )
        dialogFragment.show(activityRef)
        dialogFragment.setListener(object : BaseDialogFragment.ActionListener {
            override fun onCancel2() {
            }

            override fun onOpenSettings(intent: Intent?) {
                // The dialog returns the typed name in the "msg" extra.
                intent?.let {
                    val name = intent.getStringExtra("msg")
                    // A null editingCategory makes the update reply take the add branch.
                    editingCategory = null
                    // The add path passes a null uid, while the rename path passes the row's uid.
                    requestUpdateCategory(name, null)
                }
            }

            override fun onQuit() {
            }
        })
    }


    /**
     * Add and rename share one tag, so the reply handler needs editingCategory to tell them apart.
     */
    private fun requestUpdateCategory(name: String, uid: Long?) {
        val updateTag = "$tag" + "update_customer_category"
        WholesaleRequests.saveCustomerCategory(name, uid, updateTag)
        addTag(updateTag)
        showLoadingDefault()
    }

    private fun requestDeleteCategory(uid: Long) {
        val deleteTag = "$tag" + "delete_customer_category"
        WholesaleRequests.logicDeleteCustomerCategory(uid, deleteTag)
        addTag(deleteTag)
        showLoadingDefault()
    }

    @Subscribe
    fun onHttpResponse(response: ApiRespondData<*>) {
        // Other screens' replies also travel on the bus, so only tags registered by this activity
        // are handled.
        if (!tags.contains(response.tag)) {
            return
        }

        dismissLoading()

        if (response.isSuccess) {
            val tag = response.tag
            // Tags are matched by substring because each one is the activity tag followed by a
            // fixed suffix.
            if (tag.contains("getCustomerCategories")) {
                //同步成功
                val categories = response.result as? Array<SdkCustomerCategory>
                categories?.forEach { category ->
                    if (category.isPoint == null) {
                        category.isPoint = 1
                    }
                    sdkCustomerCategories.add(category)
                }

                // A new adapter is created for every fetch reply and bound to the list.
                adapter = CustomerCategoryAdapter()
                findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

                return
            } else if (tag.contains("update_customer_category")) {
                if (editingCategory != null) {
                    showShortMessage(R.string.edit_customer_category_success_notice)
                    editingCategory = null
                    // For example, confirming a rename on row 2 saved selectPosition = 2. Here
                    // entry 2 takes pendingName, and only that row is redrawn.
                    sdkCustomerCategories[selectPosition].name = pendingName
                    runOnUiThread {
                        adapter.notifyItemChanged(selectPosition)
                    }
                } else {
                    showShortMessage(R.string.add_customer_category_success_notice)
                    (response.result as SdkCustomerCategory?)?.let {
                        // The returned category goes to the top, matching notifyItemInserted(0).
                        sdkCustomerCategories.add(0, it)
                        runOnUiThread {
                            adapter.notifyItemInserted(0)
                        }
                    }
                }
                return
            } else if (tag.contains("delete_customer_category")) {
                showShortMessage(R.string.delete_customer_category_success_notice)
                // The list removal and the notify both use the index saved when the delete was
                // confirmed.
                sdkCustomerCategories.removeAt(selectPosition)
                runOnUiThread {
                    adapter.notifyItemRemoved(selectPosition)
                }
                return
            }
        } else {
            if (response.volleyError == null) {
                //请求返回的错误码
                showShortMessage(response.allErrorMessage)
            } else {
                // For network errors, the helper dialog is shown only while the activity is
                // active.
                if (this@WholesaleCustomerCategorySettingActivity.isActive) {
                    DialogHelper.newInstance().show(this@WholesaleCustomerCategorySettingActivity)
                }
            }
        }

    }


    inner class CustomerCategoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Each row is inflated from item_brand_edit, which holds nameTv, editIv and deleteIv.
            val itemView = layoutInflater.inflate(R.layout.item_brand_edit, parent, false)
            return Holder(itemView)
        }

        override fun getItemCount(): Int {
            return sdkCustomerCategories.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder as Holder
            holder.bind()
        }
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind() {
            // The row reads its data through adapterPosition. The click handlers read it again
            // when clicked, so they use the row's current index.
            val category = sdkCustomerCategories[adapterPosition]
            itemView.findViewById<TextView>(R.id.nameTv).text = category.name
            itemView.findViewById<ImageView>(R.id.editIv).setOnClickListener {
                val dialogFragment = InputDialogFragment.newInstanceWithMsg(
                    this@WholesaleCustomerCategorySettingActivity.getString(R.string.dialog_title_customer_category_edit),
                    sdkCustomerCategories[adapterPosition].name,
                    0
                )
                dialogFragment.show(activityRef)
                dialogFragment.setListener(object : BaseDialogFragment.ActionListener {
                    override fun onCancel2() {
                    }

                    override fun onOpenSettings(intent: Intent?) {
                        intent?.let {
                            // Saves the row, the category and the new name at confirm time so the
                            // update reply can apply them.
                            selectPosition = adapterPosition
                            editingCategory = category
                            pendingName = intent.getStringExtra("msg")
                            requestUpdateCategory(pendingName!!, category.uid)
                        }
                    }

                    override fun onQuit() {
                    }
                })
            }

            itemView.findViewById<ImageView>(R.id.deleteIv).setOnClickListener {
                val warningDialog = WarningDialogFragment.newInstance(
                    AndroidUtil.getString(R.string.wholesale_warning_delete_customer_category),
                    AndroidUtil.getString(R.string.wholesale_continue)
                )
                warningDialog.show(this@WholesaleCustomerCategorySettingActivity)
                warningDialog.setListener(object : BaseDialogFragment.ActionListener {
                    override fun onOpenSettings(intent: Intent?) {
                        // Only the uid is sent here. The row leaves the list only after a
                        // successful reply.
                        selectPosition = adapterPosition
                        requestDeleteCategory(category.uid)
                    }

                    override fun onCancel2() {
                    }

                    override fun onQuit() {
                    }

                })
            }
        }
    }
}
