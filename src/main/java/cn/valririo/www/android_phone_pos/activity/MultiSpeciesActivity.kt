/*
 * Lets the user pick at most two product specifications and the attribute values under each, then
 * hands them back to the caller as two attribute lists. Incoming selections are loaded into a map
 * keyed by specification uid, and every locally stored specification is listed. Tapping a row
 * opens SpecificationAttributeActivity to choose a subset of values, while the check icon or name
 * toggles all of a specification's stored values at once. Attribute-screen results and
 * add-specification responses from the event bus update the map or list and refresh the adapter.
 * Leaving through back or the title's left button writes the map's first two entries into the same
 * extras.
 */
package cn.valririo.www.android_phone_pos.activity

import android.content.Intent
import android.os.Bundle
import android.util.LongSparseArray
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.dialog.InputDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.ProductZdwlRequests
import cn.valririo.www.database.ProductSpecificationAttributeDao
import cn.valririo.www.database.ProductSpecificationDao
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.vo.SdkProductSpecification
import cn.valririo.www.vo.SdkProductSpecificationAttribute
import com.squareup.otto.Subscribe

/**
 * 多规格选择页
 */
class MultiSpeciesActivity : BaseActivity() {

    /**
     * These keys are used both to read the incoming selection and to write the result.
     */
    companion object {
        const val PARAM_LIST_SELECT_1 = "ATTRIBUTE_GROUP_1"
        const val PARAM_LIST_SELECT_2 = "ATTRIBUTE_GROUP_2"
    }

    private lateinit var productSpecifications: ArrayList<SdkProductSpecification>
    private lateinit var adapter: SpecificationAdapter
    /**
     * Maps a specification uid to its chosen attributes and holds only non-empty groups.
     * LongSparseArray keeps keys sorted ascending, so index 0 is the smaller uid, not the first
     * one chosen.
     */
    private val attributeGroupsBySpec: LongSparseArray<java.util.ArrayList<SdkProductSpecificationAttribute>> = LongSparseArray(2)
    /**
     * Uid of the row whose attribute screen was last opened. It stays -1 until a row is clicked
     * and is read when that screen returns.
     */
    private var selectedSpecificationUid = -1L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returns before any layout or data setup when restored is true.
        if (restored) return

        setContentView(R.layout.activity_specification_add)

        // Registration lets the @Subscribe handler onHttpResponse receive request results.
        registerBus()

        (findViewById<View>(R.id.titleTv) as TextView).setText(R.string.title_specification)

        // 提取多规格参数
        val groupList1 = intent.getSerializableExtra(PARAM_LIST_SELECT_1) as ArrayList<SdkProductSpecificationAttribute>
        val groupList2 = intent.getSerializableExtra(PARAM_LIST_SELECT_2) as ArrayList<SdkProductSpecificationAttribute>
        // Each group is keyed by its first element's specificationUid, and empty lists are
        // skipped. If both groups carry the same uid, the second replaces the first.
        if (groupList1.isNotEmpty()) {
            attributeGroupsBySpec.put(groupList1[0].specificationUid, groupList1)
        }
        if (groupList2.isNotEmpty()) {
            attributeGroupsBySpec.put(groupList2[0].specificationUid, groupList2)
        }

        // Loads every stored specification. The adapter reads this property on each call, so
        // reassigning it changes what the list shows after the next notify.
        productSpecifications = ProductSpecificationDao.getInstance().query(null, null)

        // 初始化数据
        adapter = SpecificationAdapter()
        findViewById<ListView>(R.id.listView).adapter = adapter
        findViewById<ListView>(R.id.listView).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val productSpecification = productSpecifications[position]
                // Stored so onActivityResult knows which specification the returned attributes
                // belong to.
                selectedSpecificationUid = productSpecification.uid

                // 打开规格属性选择
                val intent = Intent(this@MultiSpeciesActivity, SpecificationAttributeActivity::class.java)
                intent.putExtra("INTENT_PRODUCT_SPECIFICATION", productSpecification)
                // Passes the current selection for this specification, or an empty list if it has
                // none.
                intent.putExtra("INTENT_SPECIFICATION_ATTRIBUTE", attributeGroupsBySpec[productSpecification.uid] ?: arrayListOf<SdkProductSpecificationAttribute>())
                // Request code 1026 is matched in onActivityResult.
                startActivityForResult(intent, 1026)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 1026 && resultCode == RESULT_OK) {
            val attributes =
                data!!.getSerializableExtra("INTENT_SPECIFICATION_ATTRIBUTE") as java.util.ArrayList<SdkProductSpecificationAttribute>

            // A non-empty result replaces that specification's group, and an empty result
            // deselects it.
            if (attributes.isNotEmpty()) {
                // Enforces the two-specification limit by rejecting only a specification not
                // already selected when two are held. For example, with uids 3 and 7 stored, a
                // result for 9 is refused, while a result for 3 replaces its group.
                if ((attributeGroupsBySpec[selectedSpecificationUid]?.size ?: 0) == 0 && attributeGroupsBySpec.size() > 1) {
                    showShortMessage(R.string.only_allow_two_specification)
                    return
                }
                attributeGroupsBySpec.put(selectedSpecificationUid, attributes)
            } else {
                attributeGroupsBySpec.remove(selectedSpecificationUid)
            }

            // Posting defers the refresh until the list view's message queue runs.
            findViewById<View>(R.id.listView).post { adapter.notifyDataSetChanged() }
        }
    }

    @Subscribe
    fun onHttpResponse(data: ApiRespondData<*>) {
        val tag = data.tag
        // Ignores bus events whose tag was never registered through addTag.
        if (!tags.contains(tag)) {
            return
        }

        dismissLoading()
        if (data.isSuccess) {
            // Only a successful add-specification response changes data. It saves the new
            // specification if absent, reloads the full list and redraws.
            if (tag == this.tag + "add_product_specification") {
                val specification = data.result as SdkProductSpecification?
                if (specification != null) {
                    ProductSpecificationDao.getInstance().saveIfAbsent(specification)
                    productSpecifications = ProductSpecificationDao.getInstance().query(null, null)
                    runOnUiThread { adapter.notifyDataSetChanged() }
                }
            }
        } else {
            // A volleyError indicates a transport failure, shown as a toast or a dialog depending
            // on isActive. Any other failure shows the server's message.
            if (data.volleyError != null) {
                if (!isActive) {
                    showShortMessage(R.string.net_error_warning)
                } else {
                    DialogHelper.getInstance().showNetworkErrorDialog(this)
                }
            } else {
                showShortMessage(data.allErrorMessage)
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Routes the back key through the same result path as the title's left button, so leaving
        // always returns the selection.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onTitleLeftClick(null)
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onTitleLeftClick(view: View?) {
        // 返回已选中的规格键值集
        val group1 = if (attributeGroupsBySpec.size() > 0) attributeGroupsBySpec.valueAt(0) else arrayListOf<SdkProductSpecificationAttribute>()
        intent.putExtra(PARAM_LIST_SELECT_1, group1)
        val group2 = if (attributeGroupsBySpec.size() > 1) attributeGroupsBySpec.valueAt(1) else arrayListOf<SdkProductSpecificationAttribute>()
        intent.putExtra(PARAM_LIST_SELECT_2, group2)
        // The activity's own launch intent, now overwritten with the result extras, is returned.
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onTitleRightClick(view: View?) {
        // 新建规格
        val inputDialogFragment = InputDialogFragment.newInstanceWithReminder(getString(R.string.title_specification_add), getString(R.string.reminder_specification))
        inputDialogFragment.show(activityRef)
        inputDialogFragment.setListener(object : BaseDialogFragment.ActionListener {
            override fun onOpenSettings(intent: Intent?) {
                if (intent != null) {
                    showLoadingDefault()
                    val name = intent.getStringExtra("msg")
                    // This tag must equal the one checked in onHttpResponse.
                    val intentTag = this@MultiSpeciesActivity.tag + "add_product_specification"
                    ProductZdwlRequests.saveProductSpecification(name, null, intentTag)
                    addTag(intentTag)
                }
            }

            override fun onCancel2() {
            }

            override fun onQuit() {
            }
        })
    }

    /**
     * Selects all stored attributes of a specification, or clears it if already selected.
     */
    private fun toggleSpecification(specUid: Long) {
        val attributes = ProductSpecificationAttributeDao.getInstance().query("specificationUid=?", arrayOf(specUid.toString()))
        // A specification with no stored attributes cannot be selected.
        if (attributes.isEmpty()) {
            showShortMessage(R.string.wholesale_add_specification_attribute_first)
            return
        }
        // 不允许超过 2 个多规格
        val currentValues = attributeGroupsBySpec[specUid]
        // Applies the same two-specification limit as onActivityResult, so deselecting an existing
        // entry is always allowed.
        if ((currentValues?.size ?: 0) == 0 && attributeGroupsBySpec.size() > 1) {
            showShortMessage(R.string.only_allow_two_specification)
            return
        }
        if (attributeGroupsBySpec[specUid] == null || attributeGroupsBySpec[specUid].isEmpty()) {
            attributeGroupsBySpec.put(specUid, attributes)
        } else {
            attributeGroupsBySpec.remove(specUid)
        }

        adapter.notifyDataSetChanged()
    }

    inner class SpecificationAdapter : BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var cv = convertView
            if (cv == null) {
                cv = layoutInflater.inflate(R.layout.item_multi_species, parent, false)!!
            }

            // Reuses the holder kept in the view's tag, so recycled rows keep their looked-up
            // views.
            val holder = if (cv.tag == null) {
                ViewHolder2(cv)
            } else {
                cv.tag as ViewHolder2
            }

            holder.bind(productSpecifications[position])

            cv.tag = holder

            return cv
        }

        override fun getItem(position: Int): Any {
            return productSpecifications[position]
        }

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getCount(): Int = productSpecifications.size
    }

    inner class ViewHolder2(view: View) {
        private val nameTv: TextView = view.findViewById(R.id.nameTv)
        private val checkIv: ImageView = view.findViewById(R.id.checkIv)
        private val countTv: TextView = view.findViewById(R.id.countTv)

        private var boundSpecification: SdkProductSpecification? = null
        /**
         * The listener reads boundSpecification when clicked, so a recycled row toggles whichever
         * specification was bound last.
         */
        private val clickListener: View.OnClickListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                toggleSpecification(boundSpecification!!.uid)
            }
        }

        fun bind(productSpecification: SdkProductSpecification) {
            this.boundSpecification = productSpecification

            val currentValues = attributeGroupsBySpec[productSpecification.uid]
            // A specification absent from the map counts as 0, which leaves its check icon
            // unactivated.
            val count = currentValues?.size ?: 0

            nameTv.text = productSpecification.name
            countTv.text = count.toString()
            checkIv.isActivated = count > 0

            checkIv.setOnClickListener(clickListener)
            nameTv.setOnClickListener(clickListener)
        }
    }
}
