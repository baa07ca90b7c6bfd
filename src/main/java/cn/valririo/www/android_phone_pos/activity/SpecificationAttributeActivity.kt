/*
 * Lets the user pick attributes of one product specification from a list read from the local
 * attribute table, and add new attributes through a dialog that sends them to the server. onCreate
 * reads the specification, the single-select flag and the already selected attributes from the
 * intent, queries the DAO by specification uid and binds the list through SpecificationAdapter and
 * AttributeViewHolder, whose row and check taps both go to toggleSelection. In multi-select mode
 * the save button returns the whole selectedAttributes list; in single-select mode a tap returns
 * that one attribute and finishes. Add results arrive over the Otto bus in onHttpResponse, which
 * stores them locally, re-queries and refreshes the list.
 */
package cn.valririo.www.android_phone_pos.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.dialog.SpecificationAttributeAddDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.ProductZdwlRequests
import cn.valririo.www.database.ProductSpecificationAttributeDao
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.vo.ProductSpecificationAttribute
import cn.valririo.www.vo.SdkProductSpecification
import cn.valririo.www.vo.SdkProductSpecificationAttribute
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.activity_specification_attribute.*

class SpecificationAttributeActivity : BaseActivity() {

    private lateinit var specificationAttributes: java.util.ArrayList<SdkProductSpecificationAttribute>
    private lateinit var productSpecification: SdkProductSpecification
    // Selection is tested with contains and remove, so the equality of
    // SdkProductSpecificationAttribute decides which rows show as checked; onCreate replaces this
    // list with the one passed in the intent.
    private var selectedAttributes = ArrayList<SdkProductSpecificationAttribute>()
    private var singleSelect = false
    private lateinit var adapter: SpecificationAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Returns before the layout is set and before the lateinit fields are assigned, so the
        // setup below runs only on a fresh start.
        if (restored) {
            return
        }

        setContentView(R.layout.activity_specification_attribute)
        // Registering on the bus is what lets onHttpResponse receive the add request's reply.
        registerBus()

        titleTv.setText(R.string.title_specification_attribute)
        productSpecification = intent.getSerializableExtra("INTENT_PRODUCT_SPECIFICATION") as SdkProductSpecification
        singleSelect = intent.getBooleanExtra("IS_SINGLE_SELECT", false)
        // The caller must pass this extra as an ArrayList; a missing value fails the non-null
        // cast.
        selectedAttributes = intent.getSerializableExtra("INTENT_SPECIFICATION_ATTRIBUTE") as ArrayList<SdkProductSpecificationAttribute>
        // The uid is bound as a string argument to the specificationUid filter, so only this
        // specification's attributes are listed.
        specificationAttributes = ProductSpecificationAttributeDao.getInstance().query("specificationUid=?", arrayOf("${productSpecification.uid}"))

        specificationTv.text = getString(R.string.product_specification_name, productSpecification.name)

        adapter = SpecificationAdapter()
        listView.adapter = adapter
        // With no attributes the list container is hidden and the empty view is shown instead.
        if (specificationAttributes.size == 0) {
            specificationAttributeLl.visibility = View.GONE
            emptyView.visibility = View.VISIBLE
        } else {
            specificationAttributeLl.visibility = View.VISIBLE
            emptyView.visibility = View.GONE
        }

        if (singleSelect) {
            // The save bar is not needed in single-select mode, because toggleSelection already
            // finishes with the tapped attribute.
            saveLl.visibility = View.GONE
        }

        // The position indexes the same specificationAttributes list that the adapter reads, so
        // the tapped row and the toggled attribute match.
        listView.setOnItemClickListener { _, _, position, _ ->
            val attribute = specificationAttributes[position]
            toggleSelection(attribute)
        }

        saveBtn.setOnClickListener {
            val intent = Intent()
            intent.putExtra("INTENT_SPECIFICATION_ATTRIBUTE", selectedAttributes)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    @Subscribe
    fun onHttpResponse(data: ApiRespondData<*>) {
        val tag = data.tag
        // Only replies whose tag was registered through addTag are handled; other responses on the
        // bus are ignored.
        if (!tags.contains(tag)) return

        dismissLoading()
        if (data.isSuccess) {
            // The tag is the activity tag plus this suffix, the same string built in
            // onTitleRightClick.
            if (tag == "${this.tag}add_product_specification_attribute") {
                showShortMessage(R.string.wholeSale_role_add_success)
                // A null result skips the inserts, but the list is still re-queried and redrawn
                // below.
                val attributes = data.result as Array<SdkProductSpecificationAttribute>?
                attributes?.forEach { specificationAttribute ->
                    ProductSpecificationAttributeDao.getInstance().insertIfAbsent(specificationAttribute)
                }
                // The list is read again from the DAO rather than appended to, so it shows what
                // the table now holds for this specification.
                specificationAttributes = ProductSpecificationAttributeDao.getInstance().query("specificationUid=?", arrayOf("${productSpecification.uid}"))
                runOnUiThread {
                    if (specificationAttributes.size == 0) {
                        specificationAttributeLl.visibility = View.GONE
                        emptyView.visibility = View.VISIBLE
                    } else {
                        // The adapter reads the specificationAttributes field, so notifying it
                        // after the reassignment shows the new rows.
                        adapter.notifyDataSetChanged()
                        specificationAttributeLl.visibility = View.VISIBLE
                        emptyView.visibility = View.GONE
                    }
                }
            }
        } else {
            // A null volleyError means the server replied with an error message; otherwise the
            // request failed on the network, shown as a dialog when the activity is active and as
            // a toast when not.
            if (data.volleyError == null) {
                showShortMessage(data.allErrorMessage)
            } else {
                if (isActive) {
                    DialogHelper.getInstance().showNetError(this)
                } else {
                    showShortMessage(R.string.net_error_warning)
                }
            }
        }
    }

    override fun onTitleRightClick(view: View?) {
        val attributeAddDialogFragment = SpecificationAttributeAddDialogFragment.newInstance()
        attributeAddDialogFragment.show(activityRef)
        attributeAddDialogFragment.setListener(object : BaseDialogFragment.ActionListener {
            override fun onCancel2() {}
            override fun onQuit() {}
            // The dialog hands back its result here, with the new attributes in the "msg" extra.
            override fun onOpenSettings(intent: Intent?) {
                intent?.let {
                    showLoadingDefault()
                    val attributes = it.getSerializableExtra("msg") as java.util.ArrayList<ProductSpecificationAttribute>
                    // The request tag and the one registered next must be identical for
                    // onHttpResponse to accept the reply.
                    ProductZdwlRequests.saveProductSpecificationAttributes(productSpecification.uid, attributes, this@SpecificationAttributeActivity.tag + "add_product_specification_attribute")
                    addTag(this@SpecificationAttributeActivity.tag + "add_product_specification_attribute")
                }
            }
        })
    }

    // Adds the attribute if absent and removes it if present: with [A] selected, tapping A leaves
    // [] and tapping B gives [A, B].
    private fun toggleSelection(attribute: SdkProductSpecificationAttribute) {
        if (selectedAttributes.contains(attribute)) {
            selectedAttributes.remove(attribute)
        } else {
            selectedAttributes.add(attribute)
        }
        adapter.notifyDataSetChanged()
        // In single-select mode the tapped attribute is returned right away
        if (singleSelect) {
            val intent = Intent()
            // Single-select returns one attribute under the same extra name that save uses for the
            // whole list.
            intent.putExtra("INTENT_SPECIFICATION_ATTRIBUTE", attribute)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    inner class SpecificationAdapter : BaseAdapter() {
        override fun getCount() = specificationAttributes.size

        override fun getItem(position: Int) = specificationAttributes[position]

        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var cv = convertView
            if (cv == null) {
                cv = layoutInflater.inflate(R.layout.item_multi_species, parent, false)
            }
            // The holder is cached in the view's tag, so a recycled row reuses its looked-up
            // views.
            var holder = cv!!.tag
            if (holder == null) {
                holder = AttributeViewHolder(cv)
            } else {
                holder = holder as AttributeViewHolder
            }

            val attribute = getItem(position)
            // bind sets a fresh click listener each time, so a recycled row toggles the attribute
            // it now shows.
            holder.bind(attribute)
            cv.tag = holder
            return cv
        }
    }

    inner class AttributeViewHolder(view: View) {
        private val nameTv: TextView = view.findViewById(R.id.nameTv)
        private val checkIv: ImageView = view.findViewById(R.id.checkIv)
        private val funIv: ImageView = view.findViewById(R.id.funIv)

        fun bind(specificationAttribute: SdkProductSpecificationAttribute) {
            nameTv.text = specificationAttribute.name
            // The check icon's activated state mirrors membership in selectedAttributes.
            checkIv.isActivated = selectedAttributes.contains(specificationAttribute)
            // INVISIBLE hides the icon but keeps its space in the row layout.
            funIv.visibility = View.INVISIBLE

            checkIv.setOnClickListener {
                toggleSelection(specificationAttribute)
            }
        }
    }

    companion object
}
