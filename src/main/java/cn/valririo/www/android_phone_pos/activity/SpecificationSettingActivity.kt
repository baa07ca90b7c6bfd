/*
 * Shows the locally stored product specifications in a list. It also lets the user toggle the
 * multi-species setting, add a specification through an input dialog, open a specification to edit
 * its attributes, and delete one. Add and delete requests carry a tag made of the activity's tag
 * plus an action suffix, and addTag registers that tag. onHttpResponse, which is subscribed on the
 * event bus, then handles the matching reply: it updates the local DAO, reloads the whole list and
 * refreshes the adapter. Coming back from the attribute screen with RESULT_OK also reloads the
 * list.
 */
package cn.valririo.www.android_phone_pos.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.dialog.InputDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.ProductZdwlRequests
import cn.valririo.www.android_phone_pos.wholesale.WholesaleSettings
import cn.valririo.www.database.ProductDao
import cn.valririo.www.database.ProductSpecificationAttributeDao
import cn.valririo.www.database.ProductSpecificationDao
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.vo.SdkProductSpecification
import com.squareup.otto.Subscribe

class SpecificationSettingActivity : BaseActivity() {
    /**
     * Each reload replaces this list with a new one, and the adapter reads it directly, so every
     * reassignment is followed by notifyDataSetChanged.
     */
    private lateinit var productSpecifications: ArrayList<SdkProductSpecification>
    private lateinit var adapter: SpecificationAdapter
    /**
     * Set only by a delete click and read when the delete response arrives, because that response
     * handler deletes this object rather than anything taken from the reply.
     */
    private var selectedSpecification: SdkProductSpecification? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the base class reports restored, setup stops here, so the layout, bus registration
        // and lateinit fields are not set up on this path.
        if (restored) return
        setContentView(R.layout.activity_specification_setting)
        // Bus registration is what lets onHttpResponse receive request replies.
        registerBus()
        findViewById<TextView>(R.id.titleTv).setText(R.string.title_specification_setting)
        // The checkbox gets its saved state before the listener is attached, so setting the
        // initial value does not write back to WholesaleSettings.
        findViewById<CheckBox>(R.id.statusCb).isChecked = WholesaleSettings.multiSpecies == 1
        findViewById<CheckBox>(R.id.statusCb).setOnCheckedChangeListener(CheckedChangeListener)
        productSpecifications = ProductSpecificationDao.getInstance().searchDatas(null, null)
        adapter = SpecificationAdapter()
        findViewById<ListView>(R.id.listView).adapter = adapter
        findViewById<ListView>(R.id.listView).onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                val specification = productSpecifications[position]
                val intent = Intent(this, SpecificationAttributeSettingActivity::class.java)
                intent.putExtra("INTENT_SPECIFICATION_ATTRIBUTE", specification)
                // onActivityResult does not check this request code; any RESULT_OK result triggers
                // a reload.
                startActivityForResult(intent, 1026)
            }
    }

    @Subscribe
    fun onHttpResponse(data: ApiRespondData<*>) {
        val tag = data.tag
        // Only tags this activity registered are handled, so other responses on the bus are
        // ignored.
        if (tags.contains(tag)) {
            dismissLoading()
            if (data.isSuccess) {
                if (tag == this.tag + "add_product_specification") {
                    // A null result on a successful add saves nothing and leaves the list
                    // unchanged.
                    val specification = data.result as SdkProductSpecification?
                    if (specification != null) {
                        val dao = ProductSpecificationDao.getInstance()
                        // The saved row is not inserted into the list; the full list is read again
                        // from the DAO so it matches the database.
                        dao.saveIfAbsent(specification)
                        productSpecifications = dao.searchDatas(null, null)
                        runOnUiThread { adapter.notifyDataSetChanged() }
                    }
                } else if (tag == this.tag + "delete_product_specification") {
                    ProductSpecificationDao.getInstance().delete(selectedSpecification)
                    productSpecifications = ProductSpecificationDao.getInstance().searchDatas(null, null)
                    runOnUiThread { adapter.notifyDataSetChanged() }
                }
            } else {
                // With no volleyError the server's own error message is shown. A network error
                // shows a dialog while the activity is active, and a short message otherwise.
                if (data.volleyError == null) this.showShortMessage(data.allErrorMessage)
                else if (isActive) DialogHelper.getInstance().showNetError(this)
                else showShortMessage(R.string.net_error_warning)
            }
        }
    }

    override fun onTitleRightClick(view: View) {
        val dialogFragment =
            InputDialogFragment.newInstanceWithReminder(
                getString(R.string.title_specification_add),
                getString(R.string.reminder_specification)
            )
        dialogFragment.show(activityRef)
        dialogFragment.setListener(object : BaseDialogFragment.ActionListener {
            override fun onOpenSettings(intent: Intent?) {
                if (intent != null) {
                    showLoadingDefault()
                    // The name typed by the user arrives in the "msg" extra and is sent with a
                    // null second argument.
                    val specification = intent.getStringExtra("msg")
                    val tag = this@SpecificationSettingActivity.tag + "add_product_specification"
                    ProductZdwlRequests.saveProductSpecification(specification, null, tag)
                    // Registering the tag is what lets onHttpResponse accept the reply for this
                    // add.
                    addTag(tag)
                }
            }

            override fun onQuit() {
            }

            override fun onCancel2() {
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            val dao = ProductSpecificationDao.getInstance()
            productSpecifications = dao.searchDatas(null, null)
            runOnUiThread { adapter.notifyDataSetChanged() }
        }
    }

    inner class SpecificationAdapter : BaseAdapter() {
        override fun getCount(): Int {
            return productSpecifications.size
        }

        override fun getItem(position: Int): Any {
            return productSpecifications[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(pos: Int, convertView: View?, parent: ViewGroup?): View {
            val view = convertView ?: layoutInflater.inflate(R.layout.item_multi_species, parent, false)
            // A freshly inflated view has no tag, so it gets a new Holder; a recycled view reuses
            // the Holder stored in its tag.
            val holder = (if (view.tag == null) Holder(view) else view.tag) as Holder
            val specification = productSpecifications[pos]
            holder.bind(specification)
            view.tag = holder
            return view
        }
    }

    /**
     * A single shared listener that writes the checkbox state straight to settings: checked stores
     * 1, unchecked stores 0.
     */
    private object CheckedChangeListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(button: CompoundButton?, checked: Boolean) {
            WholesaleSettings.multiSpecies = if (checked) 1 else 0
        }
    }

    inner class Holder(view: View) {
        private val nameTv: TextView = view.findViewById(R.id.nameTv)
        private val checkIv: ImageView = view.findViewById(R.id.checkIv)
        private val countTv: TextView = view.findViewById(R.id.countTv)
        private val funIv: ImageView = view.findViewById(R.id.funIv)
        private var boundSpecification: SdkProductSpecification? = null

        fun bind(sdkProductSpecification: SdkProductSpecification) {
            boundSpecification = sdkProductSpecification
            nameTv.text = sdkProductSpecification.name
            // The row layout is shared with other lists, so the check mark and count are hidden
            // here and only the delete icon is shown.
            checkIv.visibility = View.GONE
            countTv.visibility = View.INVISIBLE
            funIv.setImageResource(R.mipmap.icon_red_delete)
            funIv.setOnClickListener {
                // Refuse deletion while any product still uses one of this specification's attributes
                val dao = ProductSpecificationAttributeDao.getInstance()
                val attributes = dao.query("specificationUid=?", arrayOf(sdkProductSpecification.uid.toString()))
                // Products are matched by attribute name only. Example: if this specification has
                // attributes "Red" and "Blue" and any product has attribute1 or attribute2 equal
                // to "Blue", a message is shown and no delete request is sent. An attribute with
                // the same name under another specification also blocks deletion.
                for (specificationAttribute in attributes) {
                    val sdkProducts =
                        ProductDao.getInstance()
                            .queryProducts(
                                "attribute1=? or attribute2=?",
                                arrayOf(specificationAttribute.name, specificationAttribute.name)
                            )
                    if (!sdkProducts.isEmpty()) {
                        showShortMessage(R.string.attribute_exit_in_product)
                        return@setOnClickListener
                    }
                }
                // This must be set before the request goes out, because the delete response
                // removes whatever selectedSpecification holds at that moment.
                selectedSpecification = sdkProductSpecification
                showLoadingDefault()
                val deleteTag = tag + "delete_product_specification"
                ProductZdwlRequests.deleteProductSpecification(sdkProductSpecification.uid, deleteTag)
                addTag(deleteTag)
            }
        }
    }
}
