/*
 * Edits one product variant and hands it back to the caller as an activity result. The variant's
 * specification text, stock, unit and extended barcodes can change, and for multi-species products
 * so can its two attribute names. onCreate reads the product, its sibling products and the offered
 * units from the launching intent. It then chooses which rows show by add/edit mode and the
 * multi-species flag, and wires the click handlers. Barcodes added by dialog or scanner pass
 * through isBarcodeValid before entering barcodeList, which refreshBarcodeList redraws after every
 * change; form values reach sdkProduct only when save passes its checks.
 */
package cn.valririo.www.android_phone_pos.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.garravan.valririo.sync.entity.SyncProductExtBarcodes
import cn.garravan.valririo.sync.entity.SyncProductUnit
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.dialog.InputDialogFragment
import cn.valririo.www.android_phone_pos.dialog.WholesaleUnitSelector
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.android_phone_pos.wholesale.WholesaleSettings
import cn.valririo.www.app.RamState
import cn.valririo.www.database.ProductSpecificationAttributeDao
import cn.valririo.www.database.ProductSpecificationDao
import app.util.DeviceUtil
import app.util.DateUtil
import app.util.NumberUtils
import cn.valririo.www.vo.ProductUnitDto
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductSpecification
import cn.valririo.www.vo.SdkProductSpecificationAttribute
import cn.valririo.www.vo.SdkProductUnit
import cn.valririo.www.vo.WholesaleProductUnitRelatePrice
import com.andreabaccega.widget.FormEditText
import java.math.BigDecimal

class EditSpecificationProductActivity : BaseActivity() {
    /**
     * 0 opens the screen for adding a product, 1 for editing one; the base-unit check on save and
     * the preset attributes in loadSpecifications apply only in mode 1.
     */
    private var type: Int = 0
    private lateinit var sdkProduct: SdkProduct
    /**
     * Sibling products passed in by the caller, used to rebuild specification attributes and, on
     * save in edit mode, to find a base-unit sibling with the same specification.
     */
    private lateinit var sdkProducts: ArrayList<SdkProduct>
    /**
     * Units with their retail, wholesale and purchase prices that the unit picker offers; null
     * when the launching intent carried none.
     */
    private var selectedUnits: ArrayList<WholesaleProductUnitRelatePrice>? = null
    /**
     * Working list of extended barcodes shown in barcodeLl and written back to the product on
     * save.
     */
    private var barcodeList = mutableListOf<SyncProductExtBarcodes>()
    /**
     * Attributes found by name from the siblings' attribute1 values; only the first entry decides
     * which specification is looked up.
     */
    private var selectedAttributeGroup1 = arrayListOf<SdkProductSpecificationAttribute>()
    private var selectedAttributeGroup2 = arrayListOf<SdkProductSpecificationAttribute>()
    /**
     * Specifications exchanged with MultiSpeciesEditActivity; position 0 maps to attribute1 and
     * position 1 to attribute2.
     */
    private var selectedProductSpecies = arrayListOf<SdkProductSpecification>()

    /**
     * Intent extra keys shared with the caller and MultiSpeciesEditActivity, plus the request
     * codes onActivityResult uses to tell scan results from species-edit results.
     */
    companion object {
        const val SDK_PRODUCTS = "SDK_PRODUCTS"
        const val SELECTED_UNITS = "SELECTED_UNITS"
        const val ENTITY = "ENTITY"
        const val TYPE = "TYPE"

        const val SELECT_ATTRIBUTE_GROUP_1 = "SELECT_ATTRIBUTE_GROUP_1"
        const val SELECT_ATTRIBUTE_GROUP_2 = "SELECT_ATTRIBUTE_GROUP_2"
        const val SELECT_PRODUCT_SPECIES = "SELECT_PRODUCT_SPECIES"

        const val REQUEST_CODE_SCAN = 1009
        const val REQUEST_CODE_MULTI_SPECIES = 1029
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the base class reports a restored instance, nothing is inflated or wired.
        if (restored) {
            return
        }
        setContentView(R.layout.activity_edit_specification_product)
        registerBus()

        findViewById<ImageView>(R.id.rightIv).visibility = View.INVISIBLE
        type = intent.getIntExtra(TYPE, 0)
        // ENTITY and SDK_PRODUCTS must be present, since the plain casts throw on a missing extra;
        // SELECTED_UNITS uses a safe cast and may be absent.
        sdkProduct = intent.getSerializableExtra(ENTITY) as SdkProduct
        sdkProducts = intent.getSerializableExtra(SDK_PRODUCTS) as ArrayList<SdkProduct>
        // Takes the list the product's getter returns when there is one, so barcode edits act on
        // that list.
        if (sdkProduct.extendedBarcodeList != null) {
            barcodeList = sdkProduct.extendedBarcodeList
        }
        selectedUnits = intent.getSerializableExtra(SELECTED_UNITS) as? ArrayList<WholesaleProductUnitRelatePrice>

        // Add mode always offers the unit picker; edit mode offers it only when the product has no
        // unit yet, and also shows the current unit and attribute names.
        if (type == 0) {
            findViewById<LinearLayout>(R.id.wholesaleUnitLl).visibility = View.VISIBLE
            findViewById<TextView>(R.id.titleTv).text = getString(R.string.add_specification_product)
        } else if (type == 1) {
            if (sdkProduct.sdkProductUnit == null) {
                findViewById<LinearLayout>(R.id.wholesaleUnitLl).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.wholesaleUnitLl).visibility = View.GONE
            }
            findViewById<TextView>(R.id.titleTv).text = getString(R.string.edit_specification_product)

            findViewById<TextView>(R.id.unitTv).text = sdkProduct.baseUnit?.syncProductUnit?.name
            // e.g. attribute1 "Red" with attribute2 "XL" shows "Red/XL"; with attribute2 empty
            // only "Red" shows.
            findViewById<TextView>(R.id.multiSpeciesTv).text =
                    "${sdkProduct.attribute1}${if (sdkProduct.attribute2.isNullOrEmpty()) "" else "/${sdkProduct.attribute2}"}"
        }

        findViewById<FormEditText>(R.id.specificationEt).setText(sdkProduct.attribute6)
        findViewById<FormEditText>(R.id.specificationEt).requestFocus()

        if (sdkProduct.stock != null) {
            findViewById<FormEditText>(R.id.wholesaleStockEt).setText(NumberUtils.formatNumber(sdkProduct.stock))
        }

        // Multi-species products hide the plain species row and the unit picker, overriding the
        // visibility chosen above, and edit their attributes through MultiSpeciesEditActivity
        // instead.
        if (sdkProduct.attribute8 == WholesaleSettings.instance.trueValue) {
            findViewById<LinearLayout>(R.id.speciesLl).visibility = View.GONE
            findViewById<LinearLayout>(R.id.wholesaleUnitLl).visibility = View.GONE
            findViewById<LinearLayout>(R.id.multiSpeciesLl).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.speciesLl).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.multiSpeciesLl).visibility = View.GONE
        }

        // Must run after type, sdkProduct and sdkProducts are set, since it reads all three.
        loadSpecifications()
        refreshBarcodeList()

        // Sends the current groups and specifications so the species editor starts from them; its
        // answer arrives in onActivityResult under REQUEST_CODE_MULTI_SPECIES.
        findViewById<LinearLayout>(R.id.multiSpeciesLl).setOnClickListener {
            val multiSpeciesEditIntent = Intent(activityRef, MultiSpeciesEditActivity::class.java)
            multiSpeciesEditIntent.putExtra(SELECT_PRODUCT_SPECIES, selectedProductSpecies)
            multiSpeciesEditIntent.putExtra(SELECT_ATTRIBUTE_GROUP_1, selectedAttributeGroup1)
            multiSpeciesEditIntent.putExtra(SELECT_ATTRIBUTE_GROUP_2, selectedAttributeGroup2)
            startActivityForResult(multiSpeciesEditIntent, REQUEST_CODE_MULTI_SPECIES)
        }

        findViewById<ImageView>(R.id.addIv).setOnClickListener {
            val title: String = getString(R.string.dialog_title_barcode_add)
            val message = getString(R.string.please_input_barcode)
            // The current specification text is shown as a pink subtitle so the user sees which
            // variant the barcode belongs to.
            val warningContent: String = findViewById<FormEditText>(R.id.specificationEt).text.toString()
            val inputDialogFragment = InputDialogFragment.newInstanceWithSubTitleColor(title, message, warningContent, R.color.color_pink, InputType.TYPE_CLASS_TEXT)
            inputDialogFragment.show(activityRef)
            // The dialog runs this check before accepting input; a duplicate shows a message and
            // is rejected.
            inputDialogFragment.setInputValidator {
                isBarcodeValid(it)
            }
            inputDialogFragment.setListener(object : BaseDialogFragment.ActionListener {
                override fun onOpenSettings(intent: Intent?) {
                    intent?.let {
                        // The dialog delivers the entered text under "msg"; the new entry is tied
                        // to this product's uid and the current account's user.
                        val barcode = intent.getStringExtra("msg")
                        val extBarcode = SyncProductExtBarcodes()
                        extBarcode.uid = NumberUtils.generateUid()
                        extBarcode.userId = RamState.account.valririoTocken.userId
                        extBarcode.productUid = sdkProduct.uid
                        extBarcode.extBarcode = barcode
                        extBarcode.createdDatetime = DateUtil.nowDateTime()
                        barcodeList.add(extBarcode)
                        refreshBarcodeList()
                    }
                }

                override fun onCancel2() {
                }

                override fun onQuit() {
                }
            })
        }

        findViewById<ImageView>(R.id.scanIv).setOnClickListener {
            val scanIntent = Intent(activityRef, WholesaleQrCodeActivity::class.java)
            scanIntent.putExtra("type", WholesaleQrCodeActivity.getTypeNormal())
            startActivityForResult(scanIntent, REQUEST_CODE_SCAN)
        }
        findViewById<Button>(R.id.saveBtn).setOnClickListener {
            // Specification validity is enforced only when attribute8 is null or empty, so a
            // multi-species product can save even when the specification field fails its check.
            if (!findViewById<FormEditText>(R.id.specificationEt).testValidity() && sdkProduct.attribute8.isNullOrEmpty()) {
                return@setOnClickListener
            }
            // A unit must be set, either given with the product or chosen through the unit picker.
            if (sdkProduct.productUnit == null) {
                showShortMessage(R.string.please_select_product_unit)
                return@setOnClickListener
            }
            // e.g. editing a 12-per-case product with specification "500ml" saves only if some
            // sibling has caseItemProductQuantity equal to 1 and attribute6 "500ml"; compareTo
            // makes 1.00 count as 1.
            if (type == 1) {
                // A product in a larger unit needs a base-unit product with the same specification
                if (BigDecimal.ONE < sdkProduct.productUnit.caseItemProductQuantity) {
                    val specification = findViewById<FormEditText>(R.id.specificationEt).text.toString()
                    var baseUnit: String? = null
                    var isExistBaseSpecification = false
                    // baseUnit ends as the unit name of the last base-unit sibling and is only
                    // used to fill the toast text.
                    sdkProducts.forEach {
                        if (it.productUnit.caseItemProductQuantity?.compareTo(BigDecimal.ONE) == 0) {
                            baseUnit = it.sdkProductUnit.syncProductUnit.name
                            if (it.attribute6 == specification) {
                                isExistBaseSpecification = true
                            }
                        }
                    }
                    if (!isExistBaseSpecification) {
                        showToastText(getString(R.string.wholesale_no_exist_base_product
                                , baseUnit
                                , specification))
                        return@setOnClickListener
                    }
                }
            }

            // Form values are copied onto the product only after every check passes, so a rejected
            // save leaves these fields as they were.
            sdkProduct.attribute6 = findViewById<FormEditText>(R.id.specificationEt).text.toString()
            sdkProduct.stock = NumberUtils.parseDecimal(findViewById<FormEditText>(R.id.wholesaleStockEt).text.toString())
            sdkProduct.extendedBarcodeList = barcodeList

            // The caller receives the edited product together with the mode, so it can tell an
            // added product from an edited one.
            val data = Intent()
            data.putExtra(ENTITY, sdkProduct)
            data.putExtra(TYPE, type)
            setResult(Activity.RESULT_OK, data)
            finish()
        }

        findViewById<LinearLayout>(R.id.wholesaleUnitLl).setOnClickListener {
            val list = arrayListOf<SyncProductUnit>()
            // Only the unit part of each priced entry is handed to the selector.
            selectedUnits?.mapTo(list) { it.syncProductUnit }
            val wholesaleUnitSelector = WholesaleUnitSelector.newInstance().also { it.selectedUnits = list }
            wholesaleUnitSelector.show(activityRef)
            wholesaleUnitSelector.setListener(object : BaseDialogFragment.ActionListener {
                override fun onOpenSettings(intent: Intent?) {
                    intent?.let {
                        // The selector returns the chosen unit under "intent"; both unit labels
                        // are updated even when no priced entry matches.
                        val productUnit = intent.getSerializableExtra("intent") as SyncProductUnit
                        findViewById<TextView>(R.id.wholesaleUnitTv).text = productUnit.name
                        findViewById<TextView>(R.id.unitTv).text = productUnit.name

                        // Matching is by unit uid; the first match copies its prices, with the
                        // customer price set to the wholesale price, and makes the chosen unit the
                        // product's base unit.
                        selectedUnits!!.forEach {
                            if (it.syncProductUnit.uid == productUnit.uid) {
                                sdkProduct.sellPrice = it.retailPrice
                                sdkProduct.sellPrice2 = it.wholesalePrice
                                sdkProduct.buyPrice = it.purchasePrice
                                sdkProduct.customerPrice = sdkProduct.sellPrice2

                                val sdkProductUnit = SdkProductUnit()
                                sdkProductUnit.syncProductUnit = productUnit
                                sdkProductUnit.caseItemProductQuantity = it.caseItemProductQuantity
                                sdkProductUnit.isBase = true
                                sdkProductUnit.isRequest = false
                                sdkProduct.sdkProductUnit = sdkProductUnit

                                // Replaces any earlier ProductUnitDto with exchange quantity 1;
                                // the caseItemProductQuantity copied here is what the save check
                                // compares against 1.
                                sdkProduct.productUnit = ProductUnitDto()
                                sdkProduct.productUnit.enable = 1
                                sdkProduct.productUnit.exchangeQuantity = BigDecimal.ONE
                                sdkProduct.productUnit.caseItemProductQuantity = it.caseItemProductQuantity
                                sdkProduct.productUnit.isBase = 1
                                sdkProduct.productUnit.isRequest = 0
                                sdkProduct.productUnit.productUid = sdkProduct.uid
                                sdkProduct.productUnit.productUnitUid = it.syncProductUnit.uid
                                // forEach is inline, so this return leaves onOpenSettings and
                                // later entries are not examined. If nothing matches, productUnit
                                // is not changed here, so save can still ask for a unit.
                                return
                            }
                        }
                    }
                }

                override fun onCancel2() {
                }

                override fun onQuit() {
                }
            })
        }
    }

    /**
     * Rebuilds the attribute groups and the selected specifications from the sibling products, so
     * MultiSpeciesEditActivity opens with the current choices; it only appends to the existing
     * lists.
     */
    private fun loadSpecifications() {
        if (sdkProduct.attribute8 == WholesaleSettings.instance.trueValue) {
            sdkProducts.forEach {
                // Attributes are looked up by name and the first row wins; each sibling adds one
                // entry, so a group can hold the same attribute several times.
                val specificationAttributes1 = ProductSpecificationAttributeDao.getInstance().query("name=?", arrayOf(it.attribute1))
                if (specificationAttributes1.isNotEmpty()) {
                    selectedAttributeGroup1.add(specificationAttributes1[0])
                }
                if (!it.attribute2.isNullOrEmpty()) {
                    val specificationAttributes2 = ProductSpecificationAttributeDao.getInstance().query("name=?", arrayOf(it.attribute2))
                    if (specificationAttributes2.isNotEmpty()) {
                        selectedAttributeGroup2.add(specificationAttributes2[0])
                    }
                }
            }
        }

        // Only the first attribute of each group selects a specification; in edit mode that
        // attribute is also preset as the specification's selected value.
        if (selectedAttributeGroup1.isNotEmpty()) {
            val specifications = ProductSpecificationDao.getInstance().query("uid=?", arrayOf(selectedAttributeGroup1[0].specificationUid.toString()))
            if (specifications.isNotEmpty()) {
                val sdkProductSpecification = specifications[0]
                if (type == 1) {
                    sdkProductSpecification.selectedSpecificationAttribute = selectedAttributeGroup1[0]
                }
                selectedProductSpecies.add(sdkProductSpecification)
            }
        }
        // Appended after group 1's specification, so it sits at position 1 only when that earlier
        // lookup found a row.
        if (selectedAttributeGroup2.isNotEmpty()) {
            val specifications = ProductSpecificationDao.getInstance().query("uid=?", arrayOf(selectedAttributeGroup2[0].specificationUid.toString()))
            if (specifications.isNotEmpty()) {
                val sdkProductSpecification = specifications[0]
                if (type == 1) {
                    sdkProductSpecification.selectedSpecificationAttribute = selectedAttributeGroup2[0]
                }
                selectedProductSpecies.add(sdkProductSpecification)
            }
        }
    }

    /**
     * Returns false and shows a message when any value repeats, found by comparing a set and a
     * list of the same values. e.g. existing "A","B" plus candidate "A" gives a set of 2 against a
     * list of 3. A repeat already among the existing entries also fails.
     */
    private fun isBarcodeValid(barcode: String): Boolean {
        val barcodeSet = HashSet<String?>()
        val barcodeList = ArrayList<String?>()
        barcodeSet.add(barcode)
        barcodeList.add(barcode)
        this.barcodeList.forEach {
            barcodeSet.add(it.extBarcode)
            barcodeList.add(it.extBarcode)
        }

        if (barcodeSet.size != barcodeList.size) {
            showShortMessage(R.string.wholesale_barcode_repeat)
            return false
        }

        return true
    }

    /**
     * Rebuilds every row from scratch. Each delete handler captures its index i, so after a
     * removal the whole list must be redrawn for the remaining indices to match their rows again.
     */
    fun refreshBarcodeList() {
        findViewById<LinearLayout>(R.id.barcodeLl).removeAllViews()
        if (barcodeList.isNotEmpty()) {
            findViewById<LinearLayout>(R.id.barcodeLl).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.barcodeLl).visibility = View.GONE
        }
        for (i in barcodeList.indices) {
            val extBarcode = barcodeList[i]
            val childView = layoutInflater.inflate(R.layout.include_layout_barcode, findViewById<LinearLayout>(R.id.barcodeLl), false)
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            // Every row after the first gets a 10dp top margin to space the rows apart.
            if (i != 0) {
                layoutParams.setMargins(0, AndroidUtil.dpToPx(10), 0, 0)
            }
            childView.layoutParams = layoutParams
            val barcodeTv = childView.findViewById<TextView>(R.id.barcodeTv)
            val deleteIv = childView.findViewById<ImageView>(R.id.deleteIv)
            barcodeTv.text = extBarcode.extBarcode
            deleteIv.setOnClickListener {
                barcodeList.removeAt(i)
                refreshBarcodeList()
            }
            findViewById<LinearLayout>(R.id.barcodeLl).addView(childView)
        }
    }

    override fun onTitleLeftClick(v: View?) {
        // The view is passed to DeviceUtil.guard before the base class handles the back action.
        DeviceUtil.guard(v)
        super.onTitleLeftClick(v)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Scanned codes go through the same duplicate check and build the same kind of entry as
        // the manual dialog path.
        if (requestCode == REQUEST_CODE_SCAN) {
            if (resultCode == Activity.RESULT_OK) {
                // The scanner returns its text under "qrCode".
                val barcode = data!!.getStringExtra("qrCode")
                if (!isBarcodeValid(barcode)) {
                    return
                }
                val extBarcode = SyncProductExtBarcodes()
                extBarcode.uid = NumberUtils.generateUid()
                extBarcode.userId = RamState.account.valririoTocken.userId
                extBarcode.productUid = sdkProduct.uid
                extBarcode.extBarcode = barcode
                extBarcode.createdDatetime = DateUtil.nowDateTime()
                barcodeList.add(extBarcode)
                refreshBarcodeList()
            }
        } else if (requestCode == REQUEST_CODE_MULTI_SPECIES) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The returned list replaces the current one, so the next launch of
                // MultiSpeciesEditActivity starts from these choices.
                selectedProductSpecies = data.getSerializableExtra(SELECT_PRODUCT_SPECIES) as ArrayList<SdkProductSpecification>
                if (selectedProductSpecies.size > 0) {
                    val sdkProductSpecification = selectedProductSpecies[0]
                    val selectedSpecificationAttribute = sdkProductSpecification.selectedSpecificationAttribute
                    sdkProduct.attribute1 = selectedSpecificationAttribute?.name
                }
                // When only one specification is returned, attribute2 keeps its previous value.
                if (selectedProductSpecies.size > 1) {
                    val sdkProductSpecification = selectedProductSpecies[1]
                    val selectedSpecificationAttribute = sdkProductSpecification.selectedSpecificationAttribute
                    sdkProduct.attribute2 = selectedSpecificationAttribute?.name
                }

                findViewById<TextView>(R.id.multiSpeciesTv).text =
                        "${sdkProduct.attribute1}${if (sdkProduct.attribute2.isNullOrEmpty()) "" else "/${sdkProduct.attribute2}"}"
            }
        }
    }
}
