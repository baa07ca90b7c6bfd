/*
 * Edits a product specification's name and its list of attribute names. The specification comes
 * from the launching intent and its attributes from the local DAO, and both feed a ListView where
 * rows can be added, edited and deleted. Saving validates the rows, sends the specification name,
 * and only after that reply arrives sends the attributes, then finishes with RESULT_OK. Replies
 * arrive through the Otto bus subscriber and are told apart by tag strings registered with addTag.
 * A delete stores the row and its position in fields that the reply handler reads later.
 */
package cn.valririo.www.android_phone_pos.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView

import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.dialog.WarningDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.ProductZdwlRequests
import cn.valririo.www.database.ProductSpecificationAttributeDao
import cn.valririo.www.database.ProductSpecificationDao
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.vo.ProductSpecificationAttribute
import cn.valririo.www.vo.SdkProductSpecification
import cn.valririo.www.vo.SdkProductSpecificationAttribute

import com.andreabaccega.widget.FormEditText
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.activity_specification_attribute_setting.*

class SpecificationAttributeSettingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When restored is set, the method returns before the layout, the bus and every lateinit
        // field below are set up.
        if (restored) return
        setContentView(R.layout.activity_specification_attribute_setting)
        registerBus()

        titleTv.setText(R.string.title_edit_specification_attribute)
        // The intent must carry a SdkProductSpecification under
        // SPECIFICATION_ATTRIBUTE_INTENT_TAG, or this non-null cast throws.
        productSpecification = intent
            .getSerializableExtra(SPECIFICATION_ATTRIBUTE_INTENT_TAG) as SdkProductSpecification

        // The returned list is the mutable list behind the adapter, and every add and delete on
        // this screen changes it in place.
        specificationAttributes = ProductSpecificationAttributeDao.getInstance()
            .query("specificationUid=?", arrayOf(productSpecification.uid.toString()))

        specificationEt.setText(productSpecification.name)
        // Puts the cursor after the last character of the prefilled name.
        specificationEt.setSelection(productSpecification.name.length)

        adapter = SpecificationAdapter()

        listView.adapter = adapter

        refreshEmptyState()

        saveBtn.setOnClickListener {
            saveSpecification()
        }

    }

    // Only replies whose tag was registered through addTag are handled. The three suffixes on
    // this.tag tell the specification save, the attribute save and the delete apart.
    @Subscribe
    fun onHttpResponse(data: ApiRespondData<*>) {
        val tag = data.tag
        if (tags.contains(tag)) {
            dismissLoading()
            if (data.isSuccess) {
                if (tag == this.tag + "add_product_specification") {
                    productSpecification.name = specificationEt.text.toString().trim()
                    //保存到本地
                    ProductSpecificationDao.getInstance().update(productSpecification)
                    // The list was built in saveSpecification. When it is empty, no second request
                    // is sent and the screen closes at once.
                    if (productSpecificationAttributes!!.isNotEmpty()) {
                        val saveTag = this.tag + "add_product_specification_attribute"
                        ProductZdwlRequests.saveProductSpecificationAttributes(productSpecification.uid.toLong(), productSpecificationAttributes!!, saveTag)
                        addTag(saveTag)
                    } else {
                        setResult(RESULT_OK)
                        finish()
                    }

                } else if (tag == this.tag + "add_product_specification_attribute") {
                    showShortMessage(R.string.wholeSale_role_add_success)
                    // The server's saved attributes are written to the local DAO before the screen
                    // closes.
                    val result = data.result as Array<SdkProductSpecificationAttribute>?
                    result?.forEach { ProductSpecificationAttributeDao.getInstance().save(it) }
                    setResult(RESULT_OK)
                    finish()
                } else if (tag == this.tag + "delete_product_specification_attribute") {
                    showShortMessage(R.string.wholesale_delete_success)
                    // specificationAttribute and selectedPosition were set by the delete
                    // confirmation just before the request, so this removes that same row.
                    ProductSpecificationAttributeDao.getInstance().delete(specificationAttribute)
                    specificationAttributes.removeAt(selectedPosition)
                    adapter.notifyDataSetChanged()
                    refreshEmptyState()
                }
            } else {
                // With no volleyError the server itself rejected the call and its message is
                // shown. A network error shows a dialog while the activity is active and a short
                // message otherwise.
                if (data.volleyError == null) {
                    showShortMessage(data.allErrorMessage)
                } else if (isActive) {
                    DialogHelper.getInstance().showNetError(this)
                } else {
                    showShortMessage(R.string.net_error_warning)
                }
            }
        }
    }

    // Appends a blank attribute and shows the list directly, because the list cannot be empty
    // after the add.
    override fun onTitleRightClick(v: View?) {
        specificationAttributes.add(SdkProductSpecificationAttribute())
        specificationAttributeLl.visibility = View.VISIBLE
        emptyView.visibility = View.GONE
        adapter.notifyDataSetChanged()
    }

    // Reads specificationAttributes directly, so notifyDataSetChanged must follow each change to
    // that list. Item ids are just positions.
    inner class SpecificationAdapter : BaseAdapter() {
        override fun getView(i: Int, view: View?, parent: ViewGroup?): View {
            var convertView = view
            val holder: Holder

            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_specification_attribute_setting, parent, false)
            }
            // A recycled row reuses the Holder kept in its tag rather than looking up its views
            // again.
            holder = if (convertView!!.tag == null) Holder(convertView)
            else convertView.tag as Holder

            holder.bind(i, specificationAttributes[i])

            convertView.tag = holder
            return convertView
        }

        override fun getItem(i: Int): Any {
            return specificationAttributes[i]
        }

        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        override fun getCount(): Int {
            return specificationAttributes.size
        }
    }

    inner class Holder(view: View) {
        private var nameEt: FormEditText = view.findViewById(R.id.nameEt)
        private var deleteIv: ImageView = view.findViewById(R.id.deleteIv)

        // Copies edits into the bound attribute; attached only while the field has focus
        private val nameWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                specificationAttribute.name = s.toString()
            }
        }

        private lateinit var specificationAttribute: SdkProductSpecificationAttribute

        fun bind(position: Int, specificationAttribute: SdkProductSpecificationAttribute) {
            this.specificationAttribute = specificationAttribute
            nameEt.setText(specificationAttribute.name)

            // The watcher is added only while the field has focus, so the setText in bind does not
            // fire it on an unfocused recycled row.
            nameEt.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    nameEt.addTextChangedListener(nameWatcher)
                } else {
                    nameEt.removeTextChangedListener(nameWatcher)
                }
            }

            deleteIv.setOnClickListener {
                // A uid of 0 marks a row never saved on the server. It is dropped locally with no
                // request, while a saved row needs confirmation and a server delete.
                if (specificationAttribute.uid == 0L) {
                    specificationAttributes.removeAt(position)
                    adapter.notifyDataSetChanged()
                    refreshEmptyState()
                } else {
                    val content = getString(R.string.wholesale_delete_specification_attribute_warning, specificationAttribute.name)
                    val left = getString(R.string.ok)
                    WarningDialogFragment.newInstance(content, left).apply {
                        setListener(object : BaseDialogFragment.ActionListener {
                            override fun onCancel2() {

                            }

                            // This listener's onOpenSettings is the confirm action of the warning
                            // dialog. It records the row for the reply handler before sending the
                            // request.
                            override fun onOpenSettings(intent: Intent?) {
                                selectedPosition = position
                                this@SpecificationAttributeSettingActivity.specificationAttribute = specificationAttribute
                                deleteSpecificationAttribute(specificationAttribute.uid.toLong())
                            }

                            override fun onQuit() {

                            }

                        })
                        show(activityRef)
                    }

                }
            }
        }

    }

    // Checks run in order, and the first failure stops the save: the name field's own validation,
    // then an empty attribute name, then duplicate names.
    fun saveSpecification() {
        if (!specificationEt.testValidity()) {
            return
        }
        for (item in specificationAttributes) {
            // isNullOrEmpty lets names made only of spaces through.
            if (item.name.isNullOrEmpty()) {
                showShortMessage(R.string.please_input_specification_attribute_name)
                return
            }
        }

        productSpecificationAttributes = arrayListOf()

        specificationAttributes.forEach {
            // Rows with uid 0 are sent with a null uid and the others keep their uid.
            productSpecificationAttributes!!.add(
                ProductSpecificationAttribute(
                    if (it.uid == 0L) null else it.uid,
                    it.name
                )
            )
        }
        // Names are compared exactly, case and spaces included. For example, rows "S", "M", "S"
        // give a set of size 2 against 3 rows, so the duplicate message is shown and nothing is
        // sent.
        val attributeNames = HashSet<String>()
        productSpecificationAttributes!!.forEach {
            attributeNames.add(it.productSpecificationAttributeName)
        }
        if (specificationAttributes.size != attributeNames.size) {
            showShortMessage(R.string.specification_attribute_repeat)
            return
        }

        productSpecification.name = specificationEt.text.toString().trim()

        // The loading indicator is dismissed in onHttpResponse once a reply with a registered tag
        // arrives.
        showLoadingDefault()
        val saveTag = tag + "add_product_specification"
        // Only the name is sent here. The attributes go out from onHttpResponse after this request
        // succeeds.
        ProductZdwlRequests.saveProductSpecification(productSpecification.name, productSpecification.uid.toLong(), saveTag)
        addTag(saveTag)
    }

    fun deleteSpecificationAttribute(specificationAttributeUid: Long) {
        showLoadingDefault()
        val deleteTag = tag + "delete_product_specification_attribute"
        // Sends both the specification uid and the attribute uid. The local row is removed only
        // when the success reply arrives.
        ProductZdwlRequests.deleteProductSpecificationAttribute(productSpecification.uid.toLong(), specificationAttributeUid, deleteTag)
        addTag(deleteTag)
    }

    // Shows the empty view in place of the list whenever no attributes remain.
    fun refreshEmptyState() {
        if (specificationAttributes.size == 0) {
            specificationAttributeLl.visibility = View.GONE
            emptyView.visibility = View.VISIBLE
        } else {
            specificationAttributeLl.visibility = View.VISIBLE
            emptyView.visibility = View.GONE
        }
    }


    private lateinit var adapter: SpecificationAdapter
    private lateinit var specificationAttributes: ArrayList<SdkProductSpecificationAttribute>
    private lateinit var productSpecification: SdkProductSpecification
    // Row waiting on a server delete, and selectedPosition is its index in
    // specificationAttributes.
    private var specificationAttribute: SdkProductSpecificationAttribute? = null
    // Request payload built by saveSpecification and read again in the first success reply.
    private var productSpecificationAttributes: ArrayList<ProductSpecificationAttribute>? = null
    private var selectedPosition: Int = -1

    companion object {
        /**
         * Intent extra key under which callers must pass the SdkProductSpecification.
         */
        const val SPECIFICATION_ATTRIBUTE_INTENT_TAG = "INTENT_SPECIFICATION_ATTRIBUTE"
    }
}
