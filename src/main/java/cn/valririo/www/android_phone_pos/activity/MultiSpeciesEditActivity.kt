/*
 * Lets the user pick one attribute for each of several product specifications and returns the
 * edited list to the caller. The specifications and two attribute groups arrive as intent extras.
 * Tapping a row opens SpecificationAttributeActivity in single-select mode, and onActivityResult
 * writes the chosen attribute back into the matching specification before refreshing the list.
 * Save checks that every specification has a selection and that the combination is not a repeat,
 * then returns the list with RESULT_OK. The title's left button returns RESULT_CANCELED.
 */
package cn.valririo.www.android_phone_pos.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.LongSparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.TextView
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.vo.SdkProductSpecification
import cn.valririo.www.vo.SdkProductSpecificationAttribute
import kotlinx.android.synthetic.main.activity_multi_species_edit.*

class MultiSpeciesEditActivity : BaseActivity() {
    // Existing attributes keyed by specification uid; at most two groups are stored, and
    // isAttributeTaken reads them.
    private val attributeGroups = LongSparseArray<ArrayList<SdkProductSpecificationAttribute>>()
    private lateinit var selectProductSpecies: ArrayList<SdkProductSpecification>
    private lateinit var adapter: SpecificationAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When restored is true, the method returns before the layout, extras and listeners are
        // set up, so the lateinit fields stay unassigned.
        if (restored) {
            return
        }

        setContentView(R.layout.activity_multi_species_edit)
        registerBus()

        titleTv.setText(R.string.title_specification)
        rightIv.visibility = View.GONE

        // Unchecked casts; the caller must supply all three extras under these keys or the cast
        // fails.
        selectProductSpecies = intent.getSerializableExtra("SELECT_PRODUCT_SPECIES") as ArrayList<SdkProductSpecification>
        val species1 = intent.getSerializableExtra("SELECT_ATTRIBUTE_GROUP_1") as ArrayList<SdkProductSpecificationAttribute>
        val species2 = intent.getSerializableExtra("SELECT_ATTRIBUTE_GROUP_2") as ArrayList<SdkProductSpecificationAttribute>
        // Each group is keyed by the specificationUid of its first element, so every attribute in
        // a group is taken to share it; an empty group is not stored.
        if (species1.isNotEmpty()) {
            attributeGroups.put(species1[0].specificationUid, species1)
        }
        if (species2.isNotEmpty()) {
            attributeGroups.put(species2[0].specificationUid, species2)
        }
        adapter = SpecificationAdapter()
        listView.adapter = adapter
        listView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // The adapter reads this same list, so the clicked position maps directly to a
                // specification.
                val specification = selectProductSpecies[position]
                val specificationIntent = Intent(this@MultiSpeciesEditActivity, SpecificationAttributeActivity::class.java)
                specificationIntent.putExtra("INTENT_PRODUCT_SPECIFICATION", specification)
                // The current selection goes out as a list of zero or one items.
                val list: java.util.ArrayList<SdkProductSpecificationAttribute> = java.util.ArrayList<SdkProductSpecificationAttribute>()
                val selectedSpecificationAttribute = specification.selectedSpecificationAttribute
                if (selectedSpecificationAttribute != null) {
                    list.add(selectedSpecificationAttribute)
                }
                specificationIntent.putExtra("INTENT_SPECIFICATION_ATTRIBUTE", list);
                specificationIntent.putExtra("IS_SINGLE_SELECT", true)
                // Request code 1026 is matched in onActivityResult.
                startActivityForResult(specificationIntent, 1026)
            }
        }

        saveBtn.setOnClickListener {
            // Save stops at the first specification without a selection, so isAttributeTaken later
            // always has a non-null selection to read.
            for (specification in selectProductSpecies) {
                if (specification.selectedSpecificationAttribute == null) {
                    showShortMessage(R.string.wholesale_select_attribute_hint)
                    return@setOnClickListener
                }
            }

            //检查属性重复
            // Counts as a repeat only when every selected attribute is already in its group
            var isRepeat = true
            // With &&, once a specification is not taken the remaining calls are skipped; for two
            // specifications, true then false gives false and the save goes ahead.
            for (specification in selectProductSpecies) {
                isRepeat = isRepeat && isAttributeTaken(specification)
            }
            if (isRepeat) {
                showShortMessage(R.string.wholesale_attribute_repeat)
                return@setOnClickListener
            }

            val data = android.content.Intent()
            // The same objects that onActivityResult updated are returned.
            data.putExtra("SELECT_PRODUCT_SPECIES", selectProductSpecies)
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1026 && resultCode == RESULT_OK) {
            // The returned attribute is stored on every specification whose uid equals its
            // specificationUid; if none match, nothing changes.
            val intentSelectAttribute: SdkProductSpecificationAttribute = data!!.getSerializableExtra("INTENT_SPECIFICATION_ATTRIBUTE") as SdkProductSpecificationAttribute
            for (specification in selectProductSpecies) {
                if (intentSelectAttribute.specificationUid == specification.uid) {
                    specification.selectedSpecificationAttribute = intentSelectAttribute
                }
            }

            //刷新
            listView.post {
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onTitleLeftClick(v: View?) {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }


    /**
     * 该属性是否已经被选择，判断其它项是否占用了该属性
     *
     * @param checkSpecification 待检查的属性
     * @return true 被占用，false 没被占用
     */
    private fun isAttributeTaken(checkSpecification: SdkProductSpecification): Boolean {
        // The group is found by the selected attribute's specificationUid, and the selection is
        // taken when any member has the same uid.
        for (specification in attributeGroups.get(checkSpecification.selectedSpecificationAttribute.specificationUid)) {
            if (specification.uid == checkSpecification.selectedSpecificationAttribute.uid) {
                return true
            }
        }

        return false
    }

    // Caches a row's two text views, so findViewById runs once per inflated row.
    inner class ViewHolder2(view: View) {
        private val nameTv: TextView = view.findViewById<TextView>(R.id.nameTv)
        private val selectTv: TextView = view.findViewById<TextView>(R.id.selectTv)

        private var specification: SdkProductSpecification? = null

        fun bind(sdkProductSpecification: SdkProductSpecification) {
            specification = sdkProductSpecification
            nameTv.text = sdkProductSpecification.name
            // With no selection the text is set to null, which clears whatever a recycled row
            // showed.
            selectTv.text = sdkProductSpecification.selectedSpecificationAttribute?.name
        }
    }

    inner class SpecificationAdapter : BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            if (view == null) {
                view = layoutInflater.inflate(R.layout.item_multi_species_edit, parent, false)!!
            }

            // A holder stored in the tag by an earlier call is reused; only a fresh view gets a
            // new holder.
            val holder = if (view.tag == null) {
                ViewHolder2(view)
            } else {
                view.tag as ViewHolder2
            }
            holder.bind(selectProductSpecies[position])
            view.tag = holder
            return view
        }

        override fun getItem(position: Int): Any {
            return selectProductSpecies[position]
        }

        /**
         * Row ids are positions, so they change if the list order changes.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return selectProductSpecies.size
        }
    }

    companion object

}
