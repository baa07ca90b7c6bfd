/*
 * Lists the locally stored product brands and lets the user add, rename or delete them through
 * dialogs. Each action sends a request through ProductZdwlRequests under a tag made of the
 * activity tag plus a fixed suffix, registers that tag and shows a loading view. The reply comes
 * back on the event bus to onHttpResponse, which matches the suffix. On success it updates the
 * local DAO and brandList, then refreshes the adapter. Before sending a rename or delete, the
 * row's brand, the new name and the row position are saved in fields, because the response handler
 * reads them later. A brand RefreshEvent reloads the whole list from the DAO.
 */
package cn.valririo.www.android_phone_pos.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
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
import cn.valririo.www.android_phone_pos.wholesale.ProductZdwlRequests
import cn.valririo.www.database.ProductBrandDao
import cn.valririo.www.http.vo.ApiRespondData
import app.log.Logger
import cn.valririo.www.mo.SdkProductBrand
import cn.valririo.www.otto.RefreshEvent
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.activity_wholesale_brand_setting.*
import kotlinx.android.synthetic.main.item_brand_edit.view.*

class WholesaleBrandSettingActivity : BaseActivity(), View.OnClickListener {
    // Filled from the DAO in loadBrands, then changed in place by the add and delete responses;
    // the adapter and holders index into it by position.
    private lateinit var brandList: ArrayList<SdkProductBrand>
    private lateinit var adapter: BrandAdapter

    // Set by the edit and delete dialogs just before their request; the update_brand and
    // delete_brand branches act on this object, and the update branch does nothing while it is
    // null.
    private var selectedBrand: SdkProductBrand? = null
    private var brandName: String? = null
    // Row index passed to notifyItemRemoved when a delete succeeds; it stays -1 until an edit or
    // delete dialog is confirmed.
    private var editPosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        // When restored is set, setContentView and registerBus are skipped, so no view or
        // bus subscriber exists for this instance.
        super.onCreate(savedInstanceState)
        if (restored) {
            return
        }
        setContentView(R.layout.activity_wholesale_brand_setting)
        initBaseView()

        registerBus()

        titleTv.setText(R.string.title_brand_setting)

        loadBrands()
    }

    // Runs from onCreate and again on a brand RefreshEvent; each call replaces brandList and
    // attaches a new adapter, so all rows are rebuilt from the DAO.
    private fun loadBrands() {
        brandList = ProductBrandDao.getInstance().queryBrands(null, null)
        adapter = BrandAdapter()
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this@WholesaleBrandSettingActivity)
        // The RecyclerView keeps its decorations across reloads, so this check stops a second
        // divider from being added on each refresh.
        if (recyclerView.itemDecorationCount == 0) recyclerView.addItemDecoration(ItemDecoration(1, 0, 0))
    }

    override fun onTitleRightClick(titleRightTv: View?) {
        // The dialog returns the typed text in the Intent extra "msg", and it goes straight to
        // addBrand; the !! throws if that extra is missing.
        val inputDialogFragment = InputDialogFragment.newInstanceWithReminder(getString(R.string.dialog_title_brand_add), getString(R.string.reminder_brand_add))
        inputDialogFragment.show(activityRef)
        inputDialogFragment.setListener(object : BaseDialogFragment.ActionListener {
            override fun onOpenSettings(data: Intent?) {
                data?.let {
                    val name = it.getStringExtra("msg")!!
                    addBrand(name)
                }
            }

            override fun onCancel2() {
            }

            override fun onQuit() {
            }
        })
    }

    override fun onClick(v: View?) {
    }

    private fun addBrand(name: String) {
        // onHttpResponse processes only tags recorded by addTag and picks the branch by this
        // suffix, so the response is tied to this screen and this action.
        val addTag = tag + "add_brand"
        ProductZdwlRequests.addBrand(name, addTag)
        addTag(addTag)
        showLoadingDefault()
    }

    private fun updateBrand(name: String, id: Long) {
        val updateTag = tag + "update_brand"
        ProductZdwlRequests.updateBrandName(name, id, updateTag)
        addTag(updateTag)
        showLoadingDefault()
    }

    private fun deleteBrand(id: Long) {
        val deleteTag = tag + "delete_brand"
        ProductZdwlRequests.deleteBrand(id, deleteTag)
        addTag(deleteTag)
        showLoadingDefault()
    }

    // Gets every ApiRespondData posted on the bus but ignores tags not in tags. Add inserts the
    // brand from the server into the DAO and at the top of the list. Update writes brandName into
    // selectedBrand and saves it. Delete removes selectedBrand from the DAO and the list. Of the
    // failures, only add reports anything: its error message when there is no volleyError,
    // otherwise a DialogHelper dialog while the activity is active.
    @Subscribe
    fun onHttpResponse(data: ApiRespondData<*>) {
        data.let {
            val tag = it.tag

            if (tags.contains(tag)) {
                dismissLoading()
                if (it.isSuccess) {
                    if (tag.contains("add_brand")) {
                        showShortMessage(R.string.add_brand_success_notice)
                        // A null result returns after the success toast, so neither the DAO nor
                        // the list changes.
                        val brand = it.result as SdkProductBrand? ?: return
                        ProductBrandDao.getInstance().insertBrand(brand)
                        brandList.add(0, brand)
                        runOnUiThread { adapter.notifyDataSetChanged() }
                    } else if (tag.contains("update_brand")) {
                        showShortMessage(R.string.update_brand_success_notice)
                        selectedBrand?.let { brand ->
                            brand.name = brandName
                            ProductBrandDao.getInstance().updateBrand(brand)
                            runOnUiThread { adapter.notifyDataSetChanged() }
                        }
                    } else if (tag.contains("delete_brand")) {
                        showShortMessage(R.string.delete_brand_success_notice)
                        ProductBrandDao.getInstance().deleteBrand(selectedBrand)
                        brandList.remove(selectedBrand)
                        // Only the row at editPosition is animated out; this assumes the list has
                        // not shifted since the delete dialog was confirmed.
                        runOnUiThread { adapter.notifyItemRemoved(editPosition) }
                    }
                } else {
                    if (tag.contains("add_brand")) {
                        if (it.volleyError == null) {
                            showShortMessage(it.allErrorMessage)
                        } else if (isActive) {
                            DialogHelper.getInstance().show(this)
                        }
                    }
                }
            }
        }
    }

    @Subscribe
    fun onRefreshEvent(event: RefreshEvent) {
        val type = event.type
        Logger.debug("onRefreshEvent type = $type")
        // Other refresh types are only logged.
        if (type == RefreshEvent.TYPE_BRAND) {
            runOnUiThread { loadBrands() }
        }
    }

    inner class BrandAdapter : RecyclerView.Adapter<Holder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val view = layoutInflater.inflate(R.layout.item_brand_edit, parent, false)
            return Holder(view)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.bindView()
        }

        /**
         * Reads brandList on every call, so adds and removals change the row count once the
         * adapter is notified.
         */
        override fun getItemCount(): Int = brandList.size
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView() {
            // The row reads its brand through adapterPosition, not the position passed to
            // onBindViewHolder.
            val brand = brandList[adapterPosition]
            itemView.nameTv.text = brand.name

            itemView.editIv.setOnClickListener {
                // The dialog is pre-filled with the current name. The list and DAO change only
                // when the update_brand response succeeds, not when the dialog is confirmed.
                val inputDialogFragment = InputDialogFragment.newInstanceWithMsg(getString(R.string.dialog_title_brand_edit), brandList[adapterPosition].name, 0)
                inputDialogFragment.show(activityRef)
                inputDialogFragment.setListener(object : BaseDialogFragment.ActionListener {
                    override fun onOpenSettings(data: Intent?) {
                        data?.let {
                            editPosition = adapterPosition
                            selectedBrand = brandList[adapterPosition]
                            brandName = it.getStringExtra("msg")
                            updateBrand(brandName!!, brandList[adapterPosition].uid)
                        }
                    }

                    override fun onCancel2() {
                    }

                    override fun onQuit() {
                    }
                })
            }

            itemView.deleteIv.setOnClickListener {
                val content = AndroidUtil.getString(R.string.wholesale_warning_delete_brand)
                val btnStr = AndroidUtil.getString(R.string.wholesale_continue)
                val dialog = WarningDialogFragment.newInstance(content, btnStr)
                dialog.show(this@WholesaleBrandSettingActivity)
                dialog.setListener(object : BaseDialogFragment.ActionListener {
                    override fun onOpenSettings(data: Intent?) {
                        // The position and brand are captured when the warning is confirmed, not
                        // when the row was bound, and the delete_brand branch uses them later.
                        editPosition = adapterPosition
                        selectedBrand = brandList[adapterPosition]
                        deleteBrand(brandList[adapterPosition].uid)
                    }

                    override fun onCancel2() {
                    }

                    override fun onQuit() {
                    }
                })
            }
        }
    }

    companion object
}
