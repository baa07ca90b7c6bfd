/*
 * Lets the user choose a base unit and up to two extra units for a wholesale product, each with a
 * quantity relative to the base, and returns the edited list to the caller. onCreate reads the
 * list from the intent and takes its first entry out as the base. The adapter shows the remaining
 * entries as editable rows. Changing a unit in the base selector or in a row also rewrites any
 * SdkProduct whose unit matches. Saving checks the rows; if rows tied to existing products were
 * deleted, it first asks for confirmation and sends a delete request, whose response in
 * onHttpResponse finishes the screen the same way.
 */
package cn.valririo.www.android_phone_pos.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import cn.garravan.valririo.sync.entity.SyncProductUnit
import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.dialog.InputDialogFragment
import cn.valririo.www.android_phone_pos.dialog.WarningDialogFragment
import cn.valririo.www.android_phone_pos.dialog.WholesaleUnitSelector
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.android_phone_pos.wholesale.ProductZdwlRequests
import cn.valririo.www.app.RamState
import cn.valririo.www.database.ProductDao
import cn.valririo.www.database.ProductUnitDao
import cn.valririo.www.http.vo.ApiRespondData
import app.util.DeviceUtil
import app.util.NumberUtils
import cn.valririo.www.vo.ProductUnitDto
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductUnit
import cn.valririo.www.vo.WholesaleProductUnitRelatePrice
import com.andreabaccega.widget.FormEditText
import com.squareup.otto.Subscribe

class WholesaleProductUnitActivity : BaseActivity(), View.OnClickListener {

    /**
     * Base unit currently shown. It comes from the first incoming entry or from the base selector,
     * and stays null until one of them sets it.
     */
    private var baseProductUnit: SyncProductUnit? = null
    /**
     * Entry removed from index 0 of the incoming list. Both finishing paths put it back at index
     * 0, so the result keeps the base-first order the caller sent.
     */
    private var baseRelatePrice: WholesaleProductUnitRelatePrice? = null
    /**
     * Non-base rows backing the adapter; after onCreate the base entry is not in this list until
     * the screen finishes.
     */
    private var unitRelatePrices: ArrayList<WholesaleProductUnitRelatePrice> = ArrayList()
    /**
     * Optional products whose unit references are rewritten when the base or a row unit changes,
     * and are returned as SDK_PRODUCTS.
     */
    private var sdkProducts: ArrayList<SdkProduct>? = null
    /**
     * Uids of products whose unit rows were deleted; when non-empty, saving goes through the
     * confirmation and delete request instead of finishing directly.
     */
    private var deletedProductUids: ArrayList<Long> = ArrayList()

    /**
     * When true, the add-row button is hidden, so only the rows passed in can be edited or
     * removed.
     */
    private var multiSpecies: Boolean = false

    private lateinit var adapter: ProductUnitAdapter2

    override fun onCreate(savedInstanceState: Bundle?) {
        // If restored is true, nothing below runs, including super.onCreate.
        if (restored) {
            return
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wholesale_activity_product_unit)
        // Registering on the bus is what lets the @Subscribe method onHttpResponse receive request
        // results.
        registerBus()

        // The caller must supply ENTITY, because the cast is to a non-null list type; SDK_PRODUCTS
        // may be absent and then stays null.
        unitRelatePrices = intent.getSerializableExtra("ENTITY") as ArrayList<WholesaleProductUnitRelatePrice>
        sdkProducts = intent.getSerializableExtra("SDK_PRODUCTS") as? ArrayList<SdkProduct>
        multiSpecies = intent.getBooleanExtra("MULTI_SPECIES", false)
        findViewById<TextView>(R.id.titleTv).setText(R.string.title_select_product_unit)

        // Example: an incoming list [piece, box, case] gives base piece and rows [box, case].
        if (unitRelatePrices.size > 0) {
            baseRelatePrice = unitRelatePrices.removeAt(0)
            baseProductUnit = baseRelatePrice?.syncProductUnit
            findViewById<TextView>(R.id.baseUnitTv).setTextColor(AndroidUtil.getColor(R.color.item_text_normal))
            findViewById<TextView>(R.id.baseUnitTv).text = baseProductUnit?.name
        }

        if (multiSpecies) {
            findViewById<LinearLayout>(R.id.productUnitAddLl).visibility = View.GONE
        }

        findViewById<ImageView>(R.id.rightIv).visibility = View.INVISIBLE

        findViewById<LinearLayout>(R.id.baseUnitLl).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.productUnitAddLl).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.unitAddLl).setOnClickListener(this)
        findViewById<Button>(R.id.saveBtn).setOnClickListener(this)

        adapter = ProductUnitAdapter2()

        findViewById<ListView>(R.id.productUnitLs).adapter = adapter
    }

    override fun onTitleLeftClick(v: View?) {
        DeviceUtil.guard(v)
        super.onTitleLeftClick(v)
    }

    /**
     * Dispatches the four clickable areas: base unit selection, adding a row, creating a new unit
     * name, and saving.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.baseUnitLl -> {
                // The selector is given every unit already in use, the base plus each row's unit,
                // as its selectedUnits.
                val unitSelector = WholesaleUnitSelector.newInstance()
                unitSelector.show(activityRef)
                val units = mutableListOf<SyncProductUnit>()
                if (baseProductUnit != null) {
                    units.add(baseProductUnit!!)
                }

                unitRelatePrices.forEach {
                    if (it.syncProductUnit != null) {
                        units.add(it.syncProductUnit)
                    }
                }

                unitSelector.selectedUnits = ArrayList(units)
                unitSelector.setListener(object : BaseDialogFragment.ActionListener {
                    override fun onOpenSettings(intent: Intent?) {
                        if (intent != null) {
                            // The selector returns the chosen unit under the "intent" key.
                            baseProductUnit = intent.getSerializableExtra("intent") as SyncProductUnit?

                            if (baseRelatePrice == null) {
                                // A base entry created here gets quantity 1, since the base is
                                // counted against itself.
                                baseRelatePrice = WholesaleProductUnitRelatePrice()
                                baseRelatePrice!!.caseItemProductQuantity = 1.toBigDecimal()
                            }

                            // Products are rewritten only when the base unit actually changes;
                            // picking the same uid again only refreshes the label.
                            if (baseRelatePrice!!.syncProductUnit == null || baseRelatePrice!!.syncProductUnit.uid != baseProductUnit!!.uid) {

                                sdkProducts?.forEach { sdkProduct ->
                                    val productUnit = sdkProduct.productUnit

                                    // If a base already existed, only products whose unit uid
                                    // equals the old base uid are moved to the new base.
                                    // Otherwise, or when a product has no ProductUnitDto, the
                                    // product gets a fresh SdkProductUnit and a ProductUnitDto
                                    // marked enabled and base, with exchange and case quantities
                                    // of 1.
                                    if (baseRelatePrice!!.syncProductUnit != null && productUnit != null) {
                                        if (productUnit.productUnitUid == baseRelatePrice!!.syncProductUnit.uid) {
                                            val sdkProductUnit = sdkProduct.sdkProductUnit
                                            sdkProductUnit.syncProductUnit = baseProductUnit
                                            productUnit.productUnitUid = baseProductUnit!!.uid
                                        }
                                    } else {
                                        val sdkProductUnit = SdkProductUnit()
                                        sdkProductUnit.syncProductUnit = baseProductUnit
                                        sdkProductUnit.caseItemProductQuantity = 1.toBigDecimal()
                                        sdkProduct.sdkProductUnit = sdkProductUnit

                                        val unitDto = ProductUnitDto()
                                        unitDto.enable = 1
                                        unitDto.exchangeQuantity = 1.toBigDecimal()
                                        unitDto.caseItemProductQuantity = 1.toBigDecimal()
                                        unitDto.isBase = 1
                                        unitDto.isRequest = 0
                                        unitDto.productUid = sdkProduct.uid
                                        unitDto.productUnitUid = baseProductUnit!!.uid
                                        sdkProduct.productUnit = unitDto
                                    }
                                }

                                // This is assigned after the loop because the loop compares each
                                // product against the old base uid.
                                baseRelatePrice!!.syncProductUnit = baseProductUnit
                            }

                            findViewById<TextView>(R.id.baseUnitTv).setTextColor(AndroidUtil.getColor(R.color.item_text_normal))
                            findViewById<TextView>(R.id.baseUnitTv).text = baseProductUnit?.name

                            adapter.notifyDataSetChanged()
                        }
                    }

                    override fun onCancel2() {

                    }

                    override fun onQuit() {

                    }
                })
            }
            R.id.productUnitAddLl -> {
                // A row needs a base to be relative to, so adding one is refused until a base is
                // chosen.
                if (baseProductUnit == null) {
                    showShortMessage(R.string.please_select_base_unit)
                    return
                }
                // At most two extra rows are allowed: with two present the add is refused, which
                // caps the list at base plus two.
                if (unitRelatePrices.size == 2) {
                    showShortMessage(R.string.error_support_more)
                    return
                }

                val unitRelatePrice = WholesaleProductUnitRelatePrice()
                // Rows added here start with no unit and no quantity, and save will reject them
                // until both are filled in.
                unitRelatePrice.isNewAdd = true

                unitRelatePrices.add(unitRelatePrice)
                adapter.notifyDataSetChanged()
            }
            R.id.unitAddLl -> {
                var inputDialog = InputDialogFragment.newInstanceWithReminder(
                    getString(R.string.dialog_title_unit_add),
                    getString(R.string.reminder_unit_add)
                )
                inputDialog.show(activityRef)
                inputDialog.setListener(object : BaseDialogFragment.ActionListener {
                    override fun onCancel2() {

                    }

                    override fun onQuit() {

                    }

                    override fun onOpenSettings(intent: Intent?) {
                        if (intent != null) {
                            val unitName = intent.getStringExtra("msg")
                            // The dialog returns the typed name under "msg"; the new unit is
                            // created on the server, and this list is left unchanged.
                            submitAddUnit(unitName!!)
                        }
                    }
                })
            }
            R.id.saveBtn -> {
                if (baseProductUnit == null) {
                    showShortMessage(R.string.please_select_base_unit)
                    return
                }

                // Every row needs a unit and a non-zero quantity. The quantity is null when the
                // typed text could not be parsed: "abc" gives null and "0" gives signum 0, so both
                // are rejected, while "2.5" or a negative value passes.
                for (unitRelatePrice in unitRelatePrices) {
                    if (unitRelatePrice.syncProductUnit == null) {
                        showShortMessage(R.string.please_select_product_unit)
                        return
                    }
                    if (unitRelatePrice.caseItemProductQuantity == null || unitRelatePrice.caseItemProductQuantity.signum() == 0) {
                        showShortMessage(R.string.please_input_exchange_quantity)
                        return
                    }
                }

                // When rows tied to products were deleted, finishing is postponed: confirming
                // sends the delete request, and the delete branch of onHttpResponse builds and
                // returns the result.
                if (deletedProductUids.isNotEmpty()) {
                    val warningDialog = WarningDialogFragment.newInstance(
                            AndroidUtil.getString(R.string.wholesale_remove_unit_hint),
                            AndroidUtil.getString(R.string.continue_str)
                    )

                    warningDialog.show(this)
                    warningDialog.setListener(object : BaseDialogFragment.ActionListener {
                        override fun onOpenSettings(intent: Intent?) {
                            submitDeleteProducts(deletedProductUids)
                        }

                        override fun onCancel2() {

                        }

                        override fun onQuit() {

                        }
                    })
                    return
                }

                DeviceUtil.guard(findViewById<Button>(R.id.saveBtn))
                // baseRelatePrice is non-null here because baseProductUnit is only set alongside
                // it, in onCreate or by the base selector.
                unitRelatePrices.add(0, baseRelatePrice!!)

                val intent = Intent()
                intent.putExtra("ENTITY", unitRelatePrices)
                // SDK_PRODUCTS is only returned when at least one product remains.
                if (sdkProducts != null && sdkProducts!!.isNotEmpty()) {
                    intent.putExtra("SDK_PRODUCTS", sdkProducts)
                }
                setResult(Activity.RESULT_OK, intent)

                finish()
            }
        }
    }

    private fun submitAddUnit(unitName: String) {
        // The request tag is this screen's tag plus the add_unit suffix; responses are later
        // matched with contains on that suffix.
        var addUnitTag = "$tag$add_unit"
        ProductZdwlRequests.addUnitOfBusinessUser(unitName, addUnitTag)
        // Registering the tag makes onHttpResponse accept the matching response instead of
        // ignoring it.
        addTag(addUnitTag)

        showLoadingDefault()
    }

    @Subscribe
    fun onHttpResponse(httpResponse: ApiRespondData<*>) {
        val tag = httpResponse.tag
        if (!tags.contains(tag)) return

        dismissLoading()

        if (httpResponse.isSuccess) {
            if (tag.contains(add_unit)) {
                showShortMessage(R.string.add_unit_success_notice)

                // On success the created unit is the response result; a null result only shows the
                // notice.
                val productUnit = httpResponse.result as SyncProductUnit?

                if (productUnit != null) {
                    // After the new unit is stored, the full unit list is reloaded into
                    // RamState.productUnits so later selectors include it.
                    ProductUnitDao.getInstance().insertIfAbsent(productUnit)
                    RamState.productUnits = ProductUnitDao.getInstance().query(null, null)
                }
            } else if (tag.contains(delete_product)) {
                showShortMessage(R.string.wholesale_delete_success)
                // 更新缓存并退出
                for (uid in deletedProductUids) {
                    // Each deleted uid is toggled in the local product table, and the first
                    // product with that uid is removed from sdkProducts, so it is not returned.
                    ProductDao.getInstance().toggleEnableByUid(uid)

                    // deletedProductUids is only filled when sdkProducts is non-null, which is why
                    // it is dereferenced here without a check.
                    val sdkProductsIterator = sdkProducts!!.iterator()
                    while (sdkProductsIterator.hasNext()) {
                        val sdkProduct = sdkProductsIterator.next()
                        if (sdkProduct.uid == uid) {
                            sdkProductsIterator.remove()
                            break
                        }
                    }
                }

                // Same finish as the save button path: base back at index 0, rows and remaining
                // products returned with RESULT_OK.
                DeviceUtil.guard(findViewById<Button>(R.id.saveBtn))
                unitRelatePrices.add(0, baseRelatePrice!!)

                val intent = Intent()
                intent.putExtra("ENTITY", unitRelatePrices)
                if (sdkProducts != null && sdkProducts!!.isNotEmpty()) {
                    intent.putExtra("SDK_PRODUCTS", sdkProducts)
                }
                setResult(Activity.RESULT_OK, intent)

                finish()
            }
        } else {
            // On failure, a response without a network error shows the server's message. A network
            // error shows a dialog, and only while the activity is active.
            if (tag.contains(add_unit) || tag.contains(delete_product)) {
                if (httpResponse.volleyError == null) {
                    showShortMessage(httpResponse.allErrorMessage)
                } else {
                    if (isActive) {
                        DialogHelper.newInstance().show(this@WholesaleProductUnitActivity)
                    }
                }
            }
        }
    }

    private fun submitDeleteProducts(deleteUids: ArrayList<Long>) {
        val deleteTag = "$tag$delete_product"
        ProductZdwlRequests.logicDeleteProducts(deleteUids, deleteTag)
        addTag(deleteTag)
        showLoadingDefault()
    }

    /**
     * Rows map one-to-one to unitRelatePrices by position; the view holder is cached in the view
     * tag and rebound when views are recycled.
     */
    inner class ProductUnitAdapter2 : BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val unitRelatePrice = unitRelatePrices[position]
            val view = convertView ?: layoutInflater.inflate(R.layout.item_unit_relation, parent, false)
            val holder = if (view.tag == null) {
                UnitViewHolder(view)
            } else {
                view.tag as UnitViewHolder
            }
            holder.bind(position, unitRelatePrice)

            view.tag = holder
            return view
        }

        override fun getItem(position: Int): Any = unitRelatePrices[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getCount(): Int {
            return unitRelatePrices.size
        }
    }

    /**
     * Binds one row: unit label, base label, quantity field, unit selector and delete button.
     * Every listener is reattached on each bind, so it captures the current row and position.
     */
    inner class UnitViewHolder(view: View) {
        private val unitLl: LinearLayout = view.findViewById(R.id.unitLl)
        private val unitTv: TextView = view.findViewById(R.id.unitTv)
        private val baseUnitTv: TextView = view.findViewById(R.id.baseUnitTv)
        private val quantityEt: FormEditText = view.findViewById(R.id.inputEt)
        private val deleteIv: ImageView = view.findViewById(R.id.deleteIv)
        /**
         * Watcher attached by the previous bind; it is kept so a recycled view stops writing into
         * the row it showed before.
         */
        private var boundTextWatcher: TextWatcher? = null

        fun bind(position: Int, unitRelatePrice: WholesaleProductUnitRelatePrice) {
            if (unitRelatePrice.syncProductUnit == null) {
                unitTv.text = AndroidUtil.getString(R.string.please_select_product_unit)
                unitTv.setTextColor(AndroidUtil.getColor(R.color.item_text_light))
            } else {
                unitTv.text = unitRelatePrice.syncProductUnit.name
                unitTv.setTextColor(AndroidUtil.getColor(R.color.item_text_normal))
            }
            // Every row shows the base unit's name as the reference for its quantity.
            baseUnitTv.text = baseProductUnit?.name

            // The old watcher is removed before setText, otherwise filling the field would write
            // the new row's text into the previous row.
            boundTextWatcher?.let { quantityEt.removeTextChangedListener(it) }
            boundTextWatcher = null

            if (unitRelatePrice.caseItemProductQuantity == null) {
                quantityEt.setText("")
            } else {
                quantityEt.setText(NumberUtils.format(unitRelatePrice.caseItemProductQuantity))
            }

            // Puts the cursor at the end of the shown quantity.
            quantityEt.setSelection(quantityEt.text.length)

            unitLl.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val unitSelector = WholesaleUnitSelector.newInstance()

                    val units = mutableListOf<SyncProductUnit>()
                    // The selector receives the base and all row units as already used; the base
                    // is dereferenced without a check.
                    units.add(baseProductUnit!!)
                    unitRelatePrices.forEach {
                        if (it.syncProductUnit != null) {
                            units.add(it.syncProductUnit)
                        }
                    }

                    unitSelector.selectedUnits = ArrayList(units)
                    unitSelector.show(activityRef)
                    unitSelector.setListener(object : BaseDialogFragment.ActionListener {
                        override fun onOpenSettings(intent: Intent?) {
                            if (intent != null) {
                                val newUnit = intent.getSerializableExtra("intent") as SyncProductUnit

                                // Choosing the row's current unit again changes nothing.
                                if (unitRelatePrice.syncProductUnit != null && newUnit.uid == unitRelatePrice.syncProductUnit.uid) {
                                    return
                                }

                                // Products whose unit matches this row's old unit are pointed at
                                // the new unit in both their SdkProductUnit and their
                                // ProductUnitDto.
                                if (sdkProducts != null && unitRelatePrice.syncProductUnit != null) {
                                    sdkProducts!!.forEach { sdkProduct ->
                                        val sdkProductUnit = sdkProduct.sdkProductUnit
                                        if (sdkProductUnit.syncProductUnit.uid == unitRelatePrice.syncProductUnit.uid) {
                                            sdkProduct.sdkProductUnit.syncProductUnit = newUnit
                                            sdkProduct.productUnit.productUnitUid = newUnit.uid
                                        }
                                    }
                                }

                                unitRelatePrice.syncProductUnit = newUnit
                                adapter.notifyDataSetChanged()
                            }
                        }

                        override fun onCancel2() {

                        }

                        override fun onQuit() {

                        }
                    })
                }
            })

            deleteIv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Only rows with isEdit set collect product uids for deletion: each product
                    // using this row's unit is queued. Newly added rows are just dropped.
                    if (sdkProducts != null && unitRelatePrice.isEdit) {
                        sdkProducts!!.forEach { sdkProduct ->
                            val sdkProductUnit = sdkProduct.sdkProductUnit
                            if (sdkProductUnit.syncProductUnit.uid == unitRelatePrices[position].syncProductUnit.uid) {
                                deletedProductUids.add(sdkProduct.uid)
                            }
                        }
                    }

                    // The removal uses the position captured at bind time; notifyDataSetChanged
                    // rebinds all rows, so later rows get their new positions.
                    unitRelatePrices.removeAt(position)
                    adapter.notifyDataSetChanged()
                }
            })

            // Writes the typed exchange quantity back to the row
            val quantityTextWatcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Text that cannot be parsed, including an empty field, stores null, which
                    // save then rejects.
                    unitRelatePrice.caseItemProductQuantity = s?.toString()?.toBigDecimalOrNull()
                }
            }
            boundTextWatcher = quantityTextWatcher
            // The watcher is attached only while the field has focus, so text set by bind on
            // unfocused recycled views is never written back; user typing happens while focused.
            if (quantityEt.hasFocus()) {
                quantityEt.addTextChangedListener(quantityTextWatcher)
            }
            // This replaces the previous row's focus listener, so gaining focus attaches this
            // row's watcher and losing focus removes it, along with the highlight color.
            quantityEt.onFocusChangeListener = object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    if (hasFocus) {
                        quantityEt.setTextColor(AndroidUtil.getColor(R.color.color_pink))
                        quantityEt.addTextChangedListener(quantityTextWatcher)
                    } else {
                        quantityEt.setTextColor(AndroidUtil.getColor(R.color.item_text_normal))
                        quantityEt.removeTextChangedListener(quantityTextWatcher)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Suffixes appended to the screen tag to tell the add-unit and delete-product responses
         * apart.
         */
        private const val add_unit = "add_unit"
        private const val delete_product = "delete_product"
    }
}
