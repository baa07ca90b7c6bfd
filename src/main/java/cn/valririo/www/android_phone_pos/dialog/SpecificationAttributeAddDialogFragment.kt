/*
 * Collects one or more new specification attribute names in an editable list, checks them and
 * hands them to the listener. onCreateDialog builds the view, seeds one blank entry and wires the
 * add, cancel, save and key handlers. The inner adapter binds each entry to an EditText whose
 * watcher writes the trimmed text back into the shared attributes list. Save runs validateInput
 * first, then dismisses and sends the list as the Serializable extra "msg" through onOpenSettings;
 * cancel, by button or by onCancel, calls onCancel2 instead.
 */
package cn.valririo.www.android_phone_pos.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.view.RecyclerViewItemDecoration
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.database.ProductSpecificationAttributeDao
import app.util.DeviceUtil
import cn.valririo.www.view.BaseRecyclerViewAdapter
import cn.valririo.www.vo.ProductSpecificationAttribute

import java.io.Serializable
import java.util.HashMap
import java.util.HashSet

class SpecificationAttributeAddDialogFragment : BaseDialogFragment() {

    private lateinit var rootView: View
    private var mContext: Context? = null
    /**
     * Backing list for the rows: it is given to the adapter's constructor, grown by the add
     * action, shrunk by each row's delete icon, written by each row's watcher, and sent as the
     * save result.
     */
    private val attributes = ArrayList<ProductSpecificationAttribute>()

    private var cache: HashMap<Any, Any>? = null

    private lateinit var adapter: SpecificationAttributeAdapter

    /**
     * Tells the listener before the base class handles the cancel.
     */
    override fun onCancel(dialog: DialogInterface?) {
        listener?.onCancel2()
        super.onCancel(dialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        mContext = dialog.context

        val window = dialog.window
        val layoutParams = window?.attributes
        // Offsets the window 100dp on y from where its gravity would place it.
        layoutParams?.y = AndroidUtil.dp(100)
        dialog.window?.attributes = layoutParams
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        rootView = inflater.inflate(R.layout.dialog_specification_attribute_add, null, false)

        // Starts with one blank entry so a field is shown at once; a blank entry still fails
        // validation.
        attributes.add(ProductSpecificationAttribute(null, ""))

        val linearLayoutManager = LinearLayoutManager(mContext)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        rootView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager

        rootView.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            RecyclerViewItemDecoration(
                AndroidUtil.dp(12),
                0,
                0,
                AndroidUtil.getColor(R.color.white)
            )
        )

        adapter = SpecificationAttributeAdapter()
        rootView.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        rootView.findViewById<TextView>(R.id.addTv).setOnClickListener {
            attributes.add(ProductSpecificationAttribute(null, ""))
            // The new entry is last, so with one row present the list grows to 2 and the insert is
            // reported at index 1.
            adapter.notifyItemInserted(attributes.size - 1)
        }

        rootView.findViewById<Button>(R.id.cancelBtn).setOnClickListener {
            DeviceUtil.guard(rootView.findViewById<Button>(R.id.cancelBtn))
            dismiss()
            listener?.onCancel2()
        }

        rootView.findViewById<Button>(R.id.saveBtn).setOnClickListener {
            // Validation runs before dismiss, so on failure the dialog stays open with the message
            // shown.
            if (!validateInput()) return@setOnClickListener

            DeviceUtil.guard(rootView.findViewById<Button>(R.id.saveBtn))
            dismiss()
            listener?.let {
                val intent = Intent()
                // The attributes list itself is put in the intent, so the listener sees the names
                // exactly as the watchers left them.
                intent.putExtra("msg", attributes as Serializable)
                it.onOpenSettings(intent)
            }
        }
        dialog.setContentView(rootView)

        // Only ACTION_DOWN events act, so one key press triggers once. Back is consumed with no
        // action, so it does not close the dialog. Escape dismisses directly. Enter goes through
        // the save button, so it gets the same validation. Other keys return false and keep their
        // default handling.
        dialog.setOnKeyListener { _, keyCode, keyEvent ->
            if (keyEvent?.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_BACK -> {
                        return@setOnKeyListener true
                    }

                    KeyEvent.KEYCODE_ESCAPE -> {
                        DeviceUtil.guard(rootView.findViewById<Button>(R.id.cancelBtn))
                        dismiss()
                        return@setOnKeyListener true
                    }

                    KeyEvent.KEYCODE_ENTER -> {
                        rootView.findViewById<Button>(R.id.saveBtn).performClick()
                        return@setOnKeyListener true
                    }
                }
            }
            false
        }
        return dialog
    }

    /**
     * Checks stop at the first failure and show its message. The list must be non-empty. Each name
     * must be non-blank and not already returned by the DAO's "name=?" query. No name may repeat
     * within the list. Example: two rows both "red", neither stored, pass the loop, but the set
     * holds 1 name against 2 entries, so the repeat message shows.
     */
    private fun validateInput(): Boolean {

        //验证是否有属性
        if (attributes.size == 0) {
            showResourceMessage(R.string.please_add_product_specification_attribute_first)
            return false
        }

        //验证属性值是否为空、是否已经存在
        for (attribute in attributes) {
            if (attribute.productSpecificationAttributeName.isEmpty()) {
                showResourceMessage(R.string.wholesale_hint_input_specification_attribute)
                return false
            }
            val count = ProductSpecificationAttributeDao.getInstance().query(
                "name=?",
                arrayOf(attribute.productSpecificationAttributeName)
            ).size
            if (count > 0) {
                showResourceMessage(R.string.specification_attribute_exist)
                return false
            }
        }

        //验证是否有重复属性
        val attributeNames = HashSet<String>()
        for (attribute in attributes) {
            attributeNames.add(attribute.productSpecificationAttributeName)
        }
        // A set drops repeated names, so any duplicate makes its size smaller than the list's.
        if (attributes.size != attributeNames.size) {
            showResourceMessage(R.string.specification_attribute_repeat)
            return false
        }

        return true
    }

    inner class SpecificationAttributeAdapter :
        BaseRecyclerViewAdapter<ProductSpecificationAttribute>(
            attributes,
            rootView.findViewById<RecyclerView>(R.id.recyclerView)
        ) {
        override fun createHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_add_specification_attribute, parent, false)
            return ViewHolder(view)
        }

        override fun bindHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            (holder as ViewHolder).bind(this.mDataList[position])
        }

        /**
         * Every row uses the same layout, so one constant view type is enough.
         */
        override fun getViewType(position: Int): Int {
            return 1
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            /**
             * One watcher per holder. It writes to the entry at the holder's current
             * adapterPosition, so edits follow the row after inserts or removals above it.
             */
            private val textWatcher = object : TextWatcher {
                override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(
                    charSequence: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {

                }

                override fun afterTextChanged(editable: Editable?) {
                    val attribute = attributes[adapterPosition]
                    // Trimming means stored names carry no outer spaces; an all-space entry
                    // becomes empty and is rejected as blank.
                    attribute.productSpecificationAttributeName = editable.toString().trim()
                }

            }

            fun bind(specificationAttribute: ProductSpecificationAttribute) {

                // Shows the entry's current name when the row is bound or rebound.
                itemView.findViewById<EditText>(R.id.contentEt).setText(
                    specificationAttribute.productSpecificationAttributeName
                )

                itemView.findViewById<ImageView>(R.id.deleteIv).setOnClickListener {
                    // Removes the entry and reports removal at that same index. Deleting every row
                    // leaves an empty list, which validateInput reports.
                    attributes.removeAt(adapterPosition)
                    adapter.notifyItemRemoved(adapterPosition)
                }

                itemView.findViewById<EditText>(R.id.contentEt).addTextChangedListener(
                    textWatcher
                )

            }

        }

    }

    override fun onResume() {
        super.onResume()
        // Applied on each resume: the width comes from the dimension resource and the height wraps
        // the content.
        dialog.window?.setLayout(
            AndroidUtil.getDimen(R.dimen.wholesale_dialog_width),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    fun clearCache() {
        cache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    companion object {
        fun newInstance(): SpecificationAttributeAddDialogFragment {
            return SpecificationAttributeAddDialogFragment()
        }
    }
}
