/*
 * Collects the data for a new wholesale product (name, category, brand, units with prices,
 * specifications, photos, stock and barcodes) and submits it as one or more SdkProduct rows. The
 * sub-screens are opened with startActivityForResult, and onActivityResult writes their results
 * back into fields such as unitRelatePrices and specificationNames. rebuildProducts turns those
 * fields into sdkProducts, one row per specification and unit, or one per attribute combination
 * when WholesaleSettings.multiSpecies is 1. preserveStock then carries the stock already entered
 * over to the rebuilt rows. Network replies come in on the Otto bus in onHttpResponse and are
 * matched by tag. The save proceeds in order: save the products, upload the photos one reply at a
 * time, optionally set the cover image, then post a LoadingEvent that onLoadingEvent turns into a
 * finish or a form reset.
 */
package cn.valririo.www.android_phone_pos.activity

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import cn.garravan.valririo.sync.entity.SyncProductExtBarcodes
import cn.garravan.valririo.sync.entity.SyncProductUnit
import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.activity.comm.ProductRequests
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.dialog.WarningDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.view.ItemDecoration
import cn.valririo.www.android_phone_pos.view.ProductUnitAdapter
import cn.valririo.www.android_phone_pos.view.UnitClickListener
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.android_phone_pos.wholesale.ProductZdwlRequests
import cn.valririo.www.android_phone_pos.wholesale.WholesaleSettings
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.app.RamState
import cn.valririo.www.database.CategoryDao
import cn.valririo.www.database.ProductImageDao
import cn.valririo.www.database.ProductUnitDao
import app.log.Logger
import cn.valririo.www.hangorder.ImageConfig
import cn.valririo.www.http.ApiRequest
import cn.valririo.www.http.ApiUrls
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.SdkProductBrand
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.LoadingEvent
import app.util.DeviceUtil
import app.util.DateUtil
import app.util.ListUtils
import app.util.NumberUtils
import cn.valririo.www.vo.EditProductImageResponse
import cn.valririo.www.vo.ProductUnitDto
import cn.valririo.www.vo.SdkCategoryOption
import cn.valririo.www.vo.SdkCustomerCategory
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductCustomerPrice
import cn.valririo.www.vo.SdkProductGuess
import cn.valririo.www.vo.SdkProductImage
import cn.valririo.www.vo.SdkProductSpecificationAttribute
import cn.valririo.www.vo.SdkProductUnit
import cn.valririo.www.vo.WholesaleProductUnitRelatePrice
import com.squareup.otto.Subscribe
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import kotlinx.android.synthetic.main.activity_wholesale_product_add.*
import java.io.File
import java.math.BigDecimal
import kotlin.math.abs

class WholesaleProductAddActivity : BaseActivity(), View.OnClickListener {

    /**
     * The request codes tell the sub-screens apart in onActivityResult. Each TAG_ constant is
     * appended to this.tag, so onHttpResponse can tell which of this screen's requests a bus reply
     * belongs to.
     */
    companion object {
        private const val REQUEST_PHOTO = 1003
        private const val REQUEST_UNIT = 1004
        private const val REQUEST_STOCK = 1005
        private const val REQUEST_BARCODE = 1006
        private const val REQUEST_CATEGORY = 177
        private const val REQUEST_SPECIES = 1001
        private const val REQUEST_BRAND = 1002
        private const val REQUEST_MULTI_SPECIES = 1028

        private const val TAG_ADD_PRODUCT = "add_product"
        private const val TAG_ADD_UNIT = "add_unit"
        private const val TAG_UPLOAD_IMAGE = "uploadImage"
        private const val TAG_CUSTOMER_CATEGORY = "getCustomerCategories"
    }

    /**
     * This is the barcode passed in by the caller. When it is non-empty, onFirstFocus asks the
     * server to guess a product name for it and attaches it to the first product as an extended
     * barcode.
     */
    private var searchBarcode: String? = null
    /**
     * Holds the local paths of the photos chosen in the upload screen. During saving it also works
     * as a countdown: each image-upload reply removes one entry, and an empty list means every
     * upload has answered.
     */
    private var selectedPhotos = ArrayList<String>()
    private var selectedPhotoIds = ArrayList<Int>()
    /**
     * Holds the chosen cover photo. uploadImage may swap it for the compressed file's path so that
     * it still matches the path that was actually uploaded.
     */
    private var coverImagePath: String? = null
    /**
     * Holds the server uid of the uploaded cover image. 0 means no cover was matched, in which
     * case the cover-update request is skipped.
     */
    private var coverImageUid = 0L
    /**
     * Set by the save buttons just before saveProduct and read in onLoadingEvent. 0 finishes the
     * screen with the products; 1 keeps the form open for entering another product.
     */
    private var saveMode = 0
    private var categoryOption: SdkCategoryOption? = null
    /**
     * Holds the specification names used when multiSpecies is 0. Each name multiplies the number
     * of product rows by the number of units.
     */
    private var specificationNames = ArrayList<String>()
    /**
     * These two attribute groups are used when multiSpecies is 1. Every product row carries at
     * most one name from each group.
     */
    private var attributeGroup1 = ArrayList<SdkProductSpecificationAttribute>()
    private var attributeGroup2 = ArrayList<SdkProductSpecificationAttribute>()
    private var brand: SdkProductBrand? = null
    private lateinit var productUnitAdapter: ProductUnitAdapter
    /**
     * The selected units with their prices. Index 0 is treated as the base unit: units added later
     * get prices scaled from it, and buildProductWithAttributes prices from it alone.
     */
    private var unitRelatePrices = ArrayList<WholesaleProductUnitRelatePrice>()
    /**
     * Holds the product rows that will be submitted. rebuildProducts rebuilds it, and the stock
     * and barcode screens replace it wholesale.
     */
    private var sdkProducts = ArrayList<SdkProduct>()
    /**
     * Holds one empty customer price per customer category, built from the server reply. Each unit
     * receives its own copies of these.
     */
    private var customerPriceTemplates = ArrayList<SdkProductCustomerPrice>()
    /**
     * Created only in submitProducts. The network-failure branches of onHttpResponse dismiss it,
     * and they are reached only for tags that a submit or an image update added.
     */
    private lateinit var loadingDialog: LoadingDialog

    /**
     * Does the same thing as tapping unitAddLl. It is handed to every ProductUnitAdapter built
     * here, so that tapping a unit row opens the unit editor with the current list.
     */
    private val unitListener = object : UnitClickListener {
        override fun onUnitClick() {
            val intent = Intent(activityRef, WholesaleProductUnitActivity::class.java)
            intent.putExtra("ENTITY", unitRelatePrices)
            intent.putExtra("MULTI_SPECIES", WholesaleSettings.instance.multiSpecies == 1)
            startActivityForResult(intent, REQUEST_UNIT)
        }
    }

    /**
     * A restored instance returns before the layout is set, so none of the setup below runs for
     * it. A category option passed in is kept only when its category uid is positive.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (restored) {
            return
        }
        setContentView(R.layout.activity_wholesale_product_add)
        val option = intent.getSerializableExtra("sdkCategoryOption") as SdkCategoryOption?
        searchBarcode = intent.getStringExtra("searchBarcode")
        if (option != null) {
            val category = option.sdkCategory
            if (category!!.uid > 0) {
                categoryOption = option
            }
        }
        registerBus()
        titleTv.setText(R.string.title_add_product)
        rightIv.visibility = View.INVISIBLE
        productIv.setOnClickListener(this)
        specificationLl.setOnClickListener(this)
        brandLl.setOnClickListener(this)
        unitAddLl.setOnClickListener(this)
        categoryLl.setOnClickListener(this)
        stockLl.setOnClickListener(this)
        barcodeLl.setOnClickListener(this)
        productIv.setLocalImage(true)
        saveBtn.setOnClickListener(this)
        saveCopyBtn.setOnClickListener(this)
        multiSpeciesLl.setOnClickListener(this)
        productIv.setDefaultImageResId(R.mipmap.icon_add_pic_1)
        productIv.setErrorImageResId(R.mipmap.icon_add_pic_1)
        productUnitRv.layoutManager = LinearLayoutManager(this)
        productUnitRv.addItemDecoration(ItemDecoration(1, 0, 0))
        productUnitRv.setHasFixedSize(true)
        productUnitRv.isNestedScrollingEnabled = false
        // Hides the keyboard only when a scroll moves by more than 10 pixels, so small jitters
        // while typing leave the keyboard open.
        scrollView.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(view: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                if (abs(scrollY - oldScrollY) > 10) {
                    DeviceUtil.hideKeyboard(scrollView)
                }
            }
        })
        // Shows either the single specification row or the two-group multi-species rows, based on
        // the same multiSpecies flag that rebuildProducts switches on.
        if (WholesaleSettings.instance.multiSpecies == 1) {
            specificationLl.visibility = View.GONE
            specificationLl2.visibility = View.VISIBLE
            multiSpeciesLl.visibility = View.VISIBLE
        } else {
            specificationLl.visibility = View.VISIBLE
            specificationLl2.visibility = View.GONE
            multiSpeciesLl.visibility = View.GONE
        }
        initDefaultValues()
    }

    /**
     * Seeds a state in which a product can be saved straight away. It adds one default
     * specification name in mode 0 and falls back to the first root category when none was passed
     * in. It picks the first unit whose enable is null or anything but -1, with a case quantity of
     * 1. With one name and one unit, rebuildProducts then yields exactly one product.
     */
    private fun initDefaultValues() {
        if (WholesaleSettings.instance.multiSpecies == 0) {
            specificationNames.add(getString(R.string.default_specification))
        }
        specificationTv.text = AndroidUtil.getString(R.string.wholesale_species_size, specificationNames.size)
        if (categoryOption == null) {
            val rootOptions = CategoryDao.getInstance().rootOptions
            if (rootOptions.size != 0) {
                categoryOption = rootOptions[0]
            }
        }
        val selectedOption = categoryOption
        if (selectedOption != null) {
            // Builds the display path from the root down to the chosen category. For example, a
            // category Snacks under Food becomes "Food/Snacks"; the substring drops the trailing
            // slash that the loop leaves.
            val categoryList = ArrayList<SdkCategoryOption>(1)
            appendParentCategories(selectedOption, categoryList)
            categoryList.add(selectedOption)
            val sb = StringBuilder()
            for (opt in categoryList) {
                val cat = opt.sdkCategory
                sb.append(cat.name).append("/")
            }
            val path = sb.substring(0, sb.length - 1)
            categoryTv.text = path
        }
        val filteredUnits = ArrayList<SyncProductUnit>()
        for (unit in RamState.productUnits) {
            val enable = unit.enable
            if (enable == null || enable != -1) {
                filteredUnits.add(unit)
            }
        }
        val defaultUnit = if (filteredUnits.isNotEmpty()) filteredUnits[0] else null
        if (defaultUnit != null) {
            val unitPrice = WholesaleProductUnitRelatePrice()
            unitPrice.syncProductUnit = defaultUnit
            unitPrice.caseItemProductQuantity = BigDecimal.ONE
            unitRelatePrices.add(unitPrice)
        }
        rebuildProducts()
    }

    /**
     * Starts the customer-category load and, when a barcode was passed in, the name guess. Both
     * requests return later through onHttpResponse. The searched barcode is attached at once to
     * the current first product's new extendedBarcodeList.
     */
    override fun onFirstFocus(): Boolean {
        loadCustomerCategories()
        val barcode = searchBarcode
        if (!barcode.isNullOrEmpty()) {
            requestProductGuess(barcode)
            if (sdkProducts.isNotEmpty()) {
                sdkProducts[0].extendedBarcodeList = ArrayList<SyncProductExtBarcodes>()
                val extBarcode = SyncProductExtBarcodes()
                extBarcode.uid = NumberUtils.newUid()
                extBarcode.userId = RamState.account.valririoTocken.userId
                extBarcode.productUid = sdkProducts[0].uid
                extBarcode.extBarcode = searchBarcode
                extBarcode.createdDatetime = DateUtil.currentDateTime()
                sdkProducts[0].extendedBarcodeList.add(extBarcode)
            }
        }
        return super.onFirstFocus()
    }

    /**
     * Copies the shared cached parameters into a new HashMap before adding a fresh random value,
     * so the shared map is left unchanged. addTag registers the tag so that onHttpResponse accepts
     * the reply.
     */
    private fun loadCustomerCategories() {
        val url = ApiUrls.buildApiUrl("auth/customercategories/get/")
        val bodyMap = HashMap(ApiUrls.CachedValues)
        bodyMap["random"] = NumberUtils.newUid()
        val req = ApiRequest(url, bodyMap, Array<SdkCustomerCategory>::class.java, this.tag + TAG_CUSTOMER_CATEGORY)
        ManagerApp.getRequestQueue().add(req)
        addTag(this.tag + TAG_CUSTOMER_CATEGORY)
        showLoadingRes(R.string.get_customer_category)
    }

    /**
     * Sends the barcode to the product-guess endpoint. The reply is handled in the guessTag branch
     * of onHttpResponse, which fills in the product name.
     */
    private fun requestProductGuess(barcode: String) {
        val url = ApiUrls.buildApiUrl("auth/pad/productguess/get/")
        val bodyMap = HashMap(ApiUrls.CachedValues)
        bodyMap["barcode"] = barcode
        val req = ApiRequest(url, bodyMap, SdkProductGuess::class.java, this.tag + guessTag)
        ManagerApp.getRequestQueue().add(req)
        addTag(this.tag + guessTag)
        showLoadingRes(R.string.guess_product)
    }

    /**
     * Declared below its users, but as a property it is initialised when the object is
     * constructed, which is before onCreate or any request can read it.
     */
    private val guessTag: String = "guessProduct"

    /**
     * Routes each tap to a sub-screen, or to a save. Stock and barcode share the same
     * preconditions: a specification must exist for the current mode, and at least one unit must
     * be chosen. Either check failing shows a message and opens nothing.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.productIv -> {
                val intent = Intent(this, WholesaleUploadPictureActivity::class.java)
                intent.putExtra("SELECTED_PHOTOS", selectedPhotos)
                intent.putExtra("SELECTED_PHOTO_IDS", selectedPhotoIds)
                intent.putExtra("cover_path", coverImagePath)
                startActivityForResult(intent, REQUEST_PHOTO)
            }
            R.id.specificationLl -> {
                val intent = Intent(activityRef, SpecificationAddActivity::class.java)
                intent.putStringArrayListExtra("INTENT_SPECIFICATION", specificationNames)
                startActivityForResult(intent, REQUEST_SPECIES)
            }
            R.id.multiSpeciesLl -> {
                val intent = Intent(activityRef, MultiSpeciesActivity::class.java)
                intent.putExtra("ATTRIBUTE_GROUP_1", attributeGroup1)
                intent.putExtra("ATTRIBUTE_GROUP_2", attributeGroup2)
                startActivityForResult(intent, REQUEST_MULTI_SPECIES)
            }
            R.id.brandLl -> {
                val intent = Intent(this, BrandAddActivity::class.java)
                intent.putExtra("ENTITY", brand)
                startActivityForResult(intent, REQUEST_BRAND)
            }
            R.id.unitAddLl -> {
                val intent = Intent(this, WholesaleProductUnitActivity::class.java)
                intent.putExtra("ENTITY", unitRelatePrices)
                intent.putExtra("MULTI_SPECIES", WholesaleSettings.instance.multiSpecies == 1)
                startActivityForResult(intent, REQUEST_UNIT)
            }
            R.id.categoryLl -> {
                val intent = Intent(activityRef, WholesalePopCategorySelectActivity::class.java)
                if (categoryOption != null) {
                    intent.putExtra("categorySelected", categoryOption)
                }
                startActivityForResult(intent, REQUEST_CATEGORY)
            }
            R.id.stockLl -> {
                if (WholesaleSettings.instance.multiSpecies == 0 && specificationNames.isEmpty()) {
                    showShortMessage(R.string.please_add_species_first)
                    return
                }
                if (WholesaleSettings.instance.multiSpecies == 1) {
                    if (attributeGroup1.isEmpty() && attributeGroup2.isEmpty()) {
                        showShortMessage(R.string.please_select_multi_species_first)
                        return
                    }
                }
                if (unitRelatePrices.isEmpty()) {
                    showShortMessage(R.string.please_add_product_unit_first)
                    return
                }
                val intent = Intent(activityRef, WholesaleStockActivity::class.java)
                intent.putExtra("ENTITY", sdkProducts)
                // SPECIFICATION_SIZE is the number of specification combinations. For example, 3
                // names in group 1 and 2 in group 2 give 6; with group 2 empty it is 3. When group
                // 1 is empty, the flat name count is sent instead.
                val isMulti = attributeGroup1.isNotEmpty()
                intent.putExtra("MULTI_SPECIES", isMulti)
                if (isMulti) {
                    var size = attributeGroup1.size
                    if (attributeGroup2.isNotEmpty()) {
                        size = attributeGroup1.size * attributeGroup2.size
                    }
                    intent.putExtra("SPECIFICATION_SIZE", size)
                } else {
                    intent.putExtra("SPECIFICATION_SIZE", specificationNames.size)
                }
                intent.putExtra("PRODUCT_UNIT_SIZE", unitRelatePrices.size)
                startActivityForResult(intent, REQUEST_STOCK)
            }
            R.id.barcodeLl -> {
                if (WholesaleSettings.instance.multiSpecies == 0 && specificationNames.isEmpty()) {
                    showShortMessage(R.string.please_add_species_first)
                    return
                }
                if (WholesaleSettings.instance.multiSpecies == 1) {
                    if (attributeGroup1.isEmpty() && attributeGroup2.isEmpty()) {
                        showShortMessage(R.string.please_select_multi_species_first)
                        return
                    }
                }
                if (unitRelatePrices.isEmpty()) {
                    showShortMessage(R.string.please_add_product_unit_first)
                    return
                }
                val intent = Intent(activityRef, WholesaleBarcodeActivity::class.java)
                intent.putExtra("ENTITY", sdkProducts)
                intent.putExtra("UNIT", unitRelatePrices)
                val isMulti = attributeGroup1.isNotEmpty()
                intent.putExtra("MULTI_SPECIES", isMulti)
                if (isMulti) {
                    var size = attributeGroup1.size
                    if (attributeGroup2.isNotEmpty()) {
                        size = attributeGroup1.size * attributeGroup2.size
                    }
                    intent.putExtra("SPECIFICATION_SIZE", size)
                } else {
                    intent.putExtra("SPECIFICATION_SIZE", specificationNames.size)
                }
                startActivityForResult(intent, REQUEST_BARCODE)
            }
            // saveMode has to be set before saveProduct, because onLoadingEvent reads it only
            // after the asynchronous save chain has finished.
            R.id.saveBtn -> {
                saveMode = 0
                saveProduct()
            }
            R.id.saveCopyBtn -> {
                saveMode = 1
                saveProduct()
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back always asks for confirmation, because leaving discards the unsaved form.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitConfirm()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The title-bar back arrow goes through the same confirmation as the hardware back key.
     */
    override fun onTitleLeftClick(view: View?) {
        showExitConfirm()
    }

    /**
     * Leaves the screen with RESULT_CANCELED only through the dialog listener's onOpenSettings
     * callback. The cancel and quit callbacks do nothing, so the user stays on the form.
     */
    private fun showExitConfirm() {
        val message = AndroidUtil.getString(R.string.wholesale_product_no_save_error)
        val okText = AndroidUtil.getString(R.string.ok)
        val dialog = WarningDialogFragment.newInstance(message, okText)
        dialog.show(this)
        dialog.setListener(object : BaseDialogFragment.ActionListener {
            override fun onCancel2() {}
            override fun onQuit() {}
            override fun onOpenSettings(intent: Intent?) {
                this@WholesaleProductAddActivity.setResult(Activity.RESULT_CANCELED)
                this@WholesaleProductAddActivity.finish()
            }
        })
    }

    /**
     * Validates the form, then copies the shared form values onto every prepared product before
     * submitting them all at once. Each product is matched to its unit price by unit uid. A
     * product with no matching unit stops the save before anything is sent.
     */
    private fun saveProduct() {
        if (!productNameEt.testValidity()) {
            return
        }
        if (categoryOption == null) {
            showShortMessage(R.string.select_category_first)
            return
        }
        if (unitRelatePrices.isEmpty()) {
            showShortMessage(R.string.wholesale_select_unit_first)
            return
        }
        // A single group id is shared by all rows of this save. It is stored as attribute5 only
        // when there is more than one row; for example, 2 names × 2 units gives 4 rows with the
        // same attribute5.
        val goodsNo = NumberUtils.newGroupId().toString()
        for (product in sdkProducts) {
            var matchingPrice: WholesaleProductUnitRelatePrice? = null
            for (unitPrice in unitRelatePrices) {
                val selected = product.sdkProductUnit.syncProductUnit
                if (selected.uid == unitPrice.syncProductUnit.uid) {
                    matchingPrice = unitPrice
                    break
                }
            }
            if (matchingPrice == null) {
                showShortMessage(R.string.wholesale_error_input_price)
                return
            }
            product.name = productNameEt.text.toString()
            product.setPinyin(ProductRequests.toPinyin(productNameEt.text.toString()))
            product.attribute4 = goodsNoEt.text.toString()
            product.attribute5 = if (sdkProducts.size > 1) goodsNo else null
            val selectedBrand = brand
            if (selectedBrand != null && selectedBrand.uid != 0L) {
                product.brandUid = selectedBrand.uid
            }
            // In multi-species mode, attribute8 becomes "1" exactly when attribute5 is set.
            // submitProducts reads attribute8 on the first row to choose how the batch is saved.
            if (WholesaleSettings.instance.multiSpecies == 1) {
                product.attribute6 = specificationEt.text.toString()
                product.attribute8 = if (product.attribute5.isNullOrEmpty()) null else "1"
            }
            product.attribute10 = attributeEt.text.toString().trim()
            product.description = descriptionEt.text.toString().trim()
            product.sdkCategory = categoryOption?.sdkCategory
            // Missing prices are saved as zero. The customer price follows the wholesale price.
            product.sellPrice = matchingPrice.retailPrice ?: BigDecimal.ZERO
            product.sellPrice2 = matchingPrice.wholesalePrice ?: BigDecimal.ZERO
            product.buyPrice = matchingPrice.purchasePrice ?: BigDecimal.ZERO
            product.customerPrice = product.sellPrice2
            product.createdDatetime = DateUtil.currentDateTime()
            product.updatedDatetime = product.createdDatetime
            // Only customer prices that have a value are attached. If every entry is empty, the
            // product's existing customer price list is left unchanged.
            val priceList = matchingPrice.sdkProductCustomerPrices
            if (priceList != null) {
                val pricedList = priceList.filter { it.price != null }
                if (pricedList.isNotEmpty()) {
                    product.sdkProductCustomerPriceList = pricedList
                }
            }
        }
        submitProducts(sdkProducts)
    }

    /**
     * Creates a row with a fresh uid, which is derived from a new uid string that also becomes the
     * barcode. Prices, unit and specification are filled in by rebuildProducts.
     */
    private fun buildDefaultProduct(): SdkProduct {
        val barcodeStr = NumberUtils.newUid().toString()
        val product = SdkProduct(NumberUtils.toUid(barcodeStr))
        product.barcode = barcodeStr
        product.name = productNameEt.text.toString()
        product.setPinyin(ProductRequests.toPinyin(productNameEt.text.toString()))
        val selectedCategory = categoryOption
        product.sdkCategory = selectedCategory?.sdkCategory
        product.isCustomerDiscount = 0
        product.enable = 1
        product.isPoint = 1
        product.createdDatetime = DateUtil.currentDateTime()
        product.updatedDatetime = product.createdDatetime
        return product
    }

    /**
     * Builds one multi-species row. Its prices and unit always come from the first unit in
     * unitRelatePrices, so every row is created with the base unit, with exchange and case
     * quantities of 1.
     */
    private fun buildProductWithAttributes(attr1: String?, attr2: String?): SdkProduct {
        val barcodeStr = NumberUtils.newUid().toString()
        val product = SdkProduct(NumberUtils.toUid(barcodeStr))
        product.barcode = barcodeStr
        product.name = productNameEt.text.toString()
        product.setPinyin(ProductRequests.toPinyin(productNameEt.text.toString()))
        val selectedCategory = categoryOption
        val pricing = if (unitRelatePrices.isNotEmpty()) unitRelatePrices[0] else null
        product.sdkCategory = selectedCategory?.sdkCategory
        product.isCustomerDiscount = 0
        product.enable = 1
        product.isPoint = 1
        product.createdDatetime = DateUtil.currentDateTime()
        product.updatedDatetime = product.createdDatetime
        if (pricing != null) {
            product.sellPrice = pricing.retailPrice
            product.sellPrice2 = pricing.wholesalePrice
            product.buyPrice = pricing.purchasePrice
            product.customerPrice = product.sellPrice2
            val productUnit = SdkProductUnit()
            productUnit.syncProductUnit = pricing.syncProductUnit
            productUnit.caseItemProductQuantity = pricing.caseItemProductQuantity
            product.sdkProductUnit = productUnit
            val unitDto = ProductUnitDto()
            unitDto.isBase = 1
            unitDto.exchangeQuantity = BigDecimal.ONE
            unitDto.caseItemProductQuantity = BigDecimal.ONE
            unitDto.enable = 1
            unitDto.isRequest = 0
            unitDto.productUid = product.uid
            unitDto.productUnitUid = pricing.syncProductUnit.uid
            product.productUnit = unitDto
        }
        product.attribute1 = attr1
        product.attribute2 = attr2
        product.attribute6 = specificationEt.text.toString()
        return product
    }

    /**
     * The first row's attribute8 decides the save flag for the whole batch. The loading dialog
     * uses the same tag string that notifySaveSuccess and the failure branch put on their
     * LoadingEvent.
     */
    private fun submitProducts(products: ArrayList<SdkProduct>) {
        val noMulti = products[0].attribute8.isNullOrEmpty()
        val submitTag = tag + TAG_ADD_PRODUCT
        ProductZdwlRequests.saveProducts(noMulti, products, submitTag)
        addTag(submitTag)
        loadingDialog = LoadingDialog.getInstance(submitTag, AndroidUtil.getString(R.string.add_product_ing))
        loadingDialog.show(this)
    }

    /**
     * Compresses the image with Luban and uploads the result. Files below the ignoreBy threshold
     * are left uncompressed. On a null result or a compression error, the original path is
     * uploaded instead, so every selected photo still produces exactly one upload request.
     */
    private fun uploadImage(productUid: String, imagePath: String) {
        val uploadTag = tag + TAG_UPLOAD_IMAGE
        Luban.with(this).load(imagePath).ignoreBy(100).setTargetDir(ImageConfig.compressDir).setCompressListener(object : OnCompressListener {
            override fun onStart() {}
            override fun onSuccess(compressed: File?) {
                if (compressed != null) {
                    Logger.logWithTag("dev", "setCompressListener ==" + compressed.absolutePath)
                    // Moves the cover path to the compressed file, so that the comparison in
                    // onHttpResponse can recognise the cover's upload.
                    if (coverImagePath != null && coverImagePath == imagePath) {
                        coverImagePath = compressed.absolutePath
                    }
                    ProductRequests.uploadProductImage(productUid, compressed.absolutePath, uploadTag)
                    addTag(uploadTag)
                } else {
                    ProductRequests.uploadProductImage(productUid, imagePath, uploadTag)
                    addTag(uploadTag)
                }
            }

            override fun onError(e: Throwable?) {
                Logger.logWithTag("dev", "setCompressListener onError ==" + e?.message)
                ProductRequests.uploadProductImage(productUid, imagePath, uploadTag)
                addTag(uploadTag)
            }
        }).launch()
    }

    /**
     * Every photo is attached to the first product's barcode. The uploads run independently, so
     * their replies may arrive in any order. That is why the response handler treats
     * selectedPhotos as a counter rather than tracking which photo finished.
     */
    private fun uploadProductImages() {
        val productUid = sdkProducts[0].barcode
        coverImageUid = 0L
        for (path in selectedPhotos) {
            uploadImage(productUid, path)
        }
    }

    /**
     * Posts the success event (status 1, type 0) under the save tag. This is the last step of a
     * successful save, whether or not images were uploaded.
     */
    private fun notifySaveSuccess() {
        val saveTag = tag + TAG_ADD_PRODUCT
        val event = LoadingEvent()
        event.tag = saveTag
        event.status = 1
        event.type = 0
        event.msg = AndroidUtil.getString(R.string.add_product_success)
        BusProvider.getInstance().post(event)
    }

    /**
     * Handles every bus reply, but ignores tags this screen did not register. The tag checks use
     * contains, except for unit addition, which must equal this.tag plus TAG_ADD_UNIT.
     */
    @Subscribe
    fun onHttpResponse(responseData: ApiRespondData<*>) {
        val respondTag = responseData.tag
        if (!tags.contains(respondTag)) {
            return
        }
        if (responseData.isSuccess) {
            if (respondTag.contains(TAG_ADD_PRODUCT)) {
                if (ListUtils.isNotEmpty(selectedPhotos)) {
                    uploadProductImages()
                } else {
                    notifySaveSuccess()
                }
            } else if (respondTag.contains(TAG_UPLOAD_IMAGE)) {
                // Records the uploaded image locally against the first product. The cover uid is
                // captured when the request string of this reply equals coverImagePath.
                val imgResp = responseData.result as EditProductImageResponse
                Logger.logWithTag("dev", "data.requestJsonStr =" + responseData.requestJsonStr)
                Logger.logWithTag("dev", "TAG_ADD_PRODUCT_IMAGE uid =" + imgResp.uid)
                val productImage = SdkProductImage(imgResp.uid)
                val firstProduct = sdkProducts[0]
                productImage.path = imgResp.imagePath
                productImage.barcode = firstProduct.barcode
                productImage.productName = firstProduct.name
                productImage.sdkProduct = firstProduct
                ProductImageDao.getInstance().insert(productImage)
                if (coverImagePath != null && coverImagePath!!.equals(responseData.requestJsonStr)) {
                    coverImageUid = imgResp.uid
                }
                // Removes one entry per reply, whichever photo it was for. When the list reaches
                // empty, the cover is set if one was matched; otherwise success is reported
                // directly.
                synchronized(this) {
                    if (selectedPhotos.size > 0) {
                        selectedPhotos.removeAt(0)
                    }
                }
                if (ListUtils.isEmpty(selectedPhotos)) {
                    if (coverImageUid > 0) {
                        updateProductImages(coverImageUid)
                    } else {
                        notifySaveSuccess()
                    }
                }
            } else if (respondTag.contains("updateProductImages")) {
                notifySaveSuccess()
            } else if (respondTag == this.tag + TAG_ADD_UNIT) {
                showShortMessage(R.string.add_unit_success_notice)
                // Refreshes the cached unit list from the database and appends the new unit with a
                // case quantity of 1. rebuildProducts then rebuilds every row, so stock that was
                // already entered is not carried over on this path.
                val newUnit = responseData.result as SyncProductUnit?
                if (newUnit != null) {
                    ProductUnitDao.getInstance().insertIfAbsent(newUnit)
                    RamState.productUnits = ProductUnitDao.getInstance().query(null, null)
                    val unitPrice = WholesaleProductUnitRelatePrice()
                    unitPrice.syncProductUnit = newUnit
                    unitPrice.caseItemProductQuantity = BigDecimal.ONE
                    unitRelatePrices.add(unitPrice)
                    productUnitAdapter = ProductUnitAdapter(unitRelatePrices, unitListener, false)
                    productUnitRv.adapter = productUnitAdapter
                    rebuildProducts()
                }
            } else if (respondTag.contains(TAG_CUSTOMER_CATEGORY)) {
                dismissLoading()
                // Adds one header view per customer category. It then gives every unit its own
                // fresh copies of the empty price templates, replacing any customer prices that
                // unit had.
                val categories = responseData.result as? Array<SdkCustomerCategory>
                if (categories != null) {
                    customerPriceTemplates.clear()
                    for (category in categories) {
                        val priceTemplate = SdkProductCustomerPrice()
                        priceTemplate.name = category.name
                        priceTemplate.categoryUid = category.uid
                        customerPriceTemplates.add(priceTemplate)
                        val titleView = layoutInflater.inflate(
                            R.layout.include_category_title,
                            priceTitleLl,
                            false
                        )
                        titleView.findViewById<TextView>(R.id.categoryTv).text = category.name
                        priceTitleLl.addView(titleView)
                    }
                    for (unitPrice in unitRelatePrices) {
                        unitPrice.sdkProductCustomerPrices = ArrayList<SdkProductCustomerPrice>()
                        for (template in customerPriceTemplates) {
                            unitPrice.sdkProductCustomerPrices.add(template.copyCustomerPrice())
                        }
                    }
                    productUnitAdapter = ProductUnitAdapter(unitRelatePrices, unitListener, false)
                    productUnitRv.adapter = productUnitAdapter
                }
            } else if (respondTag.contains(guessTag)) {
                dismissLoading()
                productGuess = responseData.result as? SdkProductGuess
                fillProductName(productGuess)
            }
        } else {
            // A save failure without a volley error is a server-side rejection. It is posted as a
            // status 2 event carrying the server's message. A transport failure instead closes the
            // dialog and, if the screen is still active, shows the network dialog.
            if (respondTag.contains(TAG_ADD_PRODUCT)) {
                if (responseData.volleyError == null) {
                    val event = LoadingEvent()
                    event.tag = respondTag
                    event.status = 2
                    event.type = 0
                    event.msg = responseData.allErrorMessage
                    BusProvider.getInstance().post(event)
                } else {
                    loadingDialog.dismissAllowingStateLoss()
                    if (isActive) {
                        DialogHelper.getInstance().show(this)
                    }
                }
            } else if (respondTag.contains(TAG_UPLOAD_IMAGE)) {
                // A failed upload still counts down the list. When the last reply is a failure,
                // the save is still reported as a success, followed by an upload-failure message.
                selectedPhotos.removeAt(0)
                if (ListUtils.isEmpty(selectedPhotos)) {
                    notifySaveSuccess()
                    dismissLoading()
                    showShortMessage(R.string.upload_image_fail)
                }
            } else if (respondTag.contains("updateProductImages")) {
                if (responseData.volleyError == null) {
                    val event = LoadingEvent()
                    event.tag = respondTag
                    event.status = 2
                    event.type = 0
                    event.msg = responseData.allErrorMessage
                    BusProvider.getInstance().post(event)
                } else {
                    loadingDialog.dismissAllowingStateLoss()
                    if (isActive) {
                        DialogHelper.getInstance().show(this)
                    }
                }
            } else if (respondTag.contains(TAG_CUSTOMER_CATEGORY)) {
                dismissLoading()
                showShortMessage(R.string.net_error_warning)
            } else if (respondTag.contains(guessTag)) {
                dismissLoading()
                showShortMessage(R.string.guess_product_error)
            }
        }
    }

    /**
     * Sends the cover image uid with the flag true. Its reply goes to the updateProductImages
     * branches, which end the save chain.
     */
    private fun updateProductImages(productImageUid: Long) {
        val updateTag = tag + "updateProductImages"
        ProductRequests.updateProductImage(productImageUid, true, updateTag)
        addTag(updateTag)
    }

    /**
     * Keeps the last guess reply. Only its product name is used, in fillProductName.
     */
    private var productGuess: SdkProductGuess? = null

    private fun fillProductName(guess: SdkProductGuess?) {
        if (guess != null) {
            productNameEt.setText(guess.productName)
        }
    }

    /**
     * Reacts only to events whose callBackCode is 1. In copy mode it keeps the name, prices, units
     * and specifications, but gives each row a new uid and barcode. It keeps the unit record's
     * product uid consistent with the row and clears stock and extended barcodes, so the next save
     * creates new products.
     */
    @Subscribe
    fun onLoadingEvent(event: LoadingEvent) {
        if (event.callBackCode != 1) {
            return
        }
        when (saveMode) {
            0 -> finishWithProduct()
            1 -> {
                productIv.setImageResource(R.mipmap.icon_add_pic_1)
                goodsNoEt.setText("")
                for (product in sdkProducts) {
                    val newBarcode = NumberUtils.newUid().toString()
                    product.uid = NumberUtils.toUid(newBarcode)
                    product.productUnit?.productUid = product.uid
                    product.barcode = newBarcode
                    product.stock = null
                    product.extendedBarcodeList = null
                }
            }
        }
    }

    /**
     * Returns every saved row to the caller under "sdkProduct" with RESULT_OK.
     */
    private fun finishWithProduct() {
        val data = Intent()
        data.putExtra("sdkProduct", sdkProducts)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    /**
     * Every branch except brand needs RESULT_OK and data. The specification, unit and
     * multi-species branches rebuild the rows through preserveStock. The stock and barcode
     * branches replace sdkProducts with the edited list without rebuilding.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_PHOTO -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    selectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS")
                    selectedPhotoIds = data.getIntegerArrayListExtra("SELECTED_PHOTO_IDS")
                    coverImagePath = data.getStringExtra("cover_path")
                    if (!coverImagePath.isNullOrEmpty()) {
                        // An inSampleSize of 4 decodes the cover at a quarter of its width and
                        // height, which is enough for the thumbnail preview.
                        val options = BitmapFactory.Options()
                        options.inSampleSize = 4
                        val bitmap = BitmapFactory.decodeFile(coverImagePath, options)
                        productIv.setImageBitmap(bitmap)
                    }
                    for (photoPath in selectedPhotos) {
                        Logger.log("path = " + photoPath)
                    }
                }
            }
            REQUEST_SPECIES -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val names = data.getSerializableExtra("INTENT_SPECIFICATION") as ArrayList<String>
                    specificationTv.text = AndroidUtil.getString(R.string.wholesale_species_size, names.size)
                    specificationNames = names
                    preserveStock()
                }
            }
            REQUEST_BRAND -> {
                if (resultCode == Activity.RESULT_OK) {
                    // RESULT_OK with no data clears the brand, while a cancelled result keeps the
                    // current one.
                    val selected = if (data != null) data.getSerializableExtra("ENTITY") else null
                    brand = selected as? SdkProductBrand
                    brandTv.text = brand?.name
                }
            }
            REQUEST_UNIT -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    unitRelatePrices = data.getSerializableExtra("ENTITY") as ArrayList<WholesaleProductUnitRelatePrice>
                    // Only units newly added in the editor, and never the base unit at index 0,
                    // have their prices scaled from the base unit by their case quantity. For
                    // example, a base wholesale price of 10 with a quantity of 12 gives 120.
                    // Clearing isNewAdd stops a later return from scaling them again.
                    for (i in 1 until unitRelatePrices.size) {
                        val unitPrice = unitRelatePrices[i]
                        if (unitPrice.isNewAdd) {
                            val baseUnit = unitRelatePrices[0]
                            val factor = unitPrice.caseItemProductQuantity
                            unitPrice.wholesalePrice = baseUnit.wholesalePrice?.multiply(factor)
                            unitPrice.retailPrice = baseUnit.retailPrice?.multiply(factor)
                            unitPrice.purchasePrice = baseUnit.purchasePrice?.multiply(factor)
                            unitPrice.isNewAdd = false
                            unitPrice.sdkProductCustomerPrices = ArrayList<SdkProductCustomerPrice>()
                            // Each new unit's customer price is the base unit's price for the same
                            // customer category, multiplied by the same factor. It is null when
                            // the base unit has no price for that category.
                            for (template in customerPriceTemplates) {
                                val basePrice = baseUnit.sdkProductCustomerPrices
                                    .firstOrNull { it.categoryUid == template.categoryUid }
                                val newPrice = template.copyCustomerPrice()
                                newPrice.price = basePrice?.price?.multiply(factor)
                                unitPrice.sdkProductCustomerPrices.add(newPrice)
                            }
                        }
                    }
                    productUnitAdapter = ProductUnitAdapter(unitRelatePrices, unitListener, false)
                    productUnitRv.adapter = productUnitAdapter
                    preserveStock()
                }
            }
            REQUEST_STOCK -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    sdkProducts = data.getSerializableExtra("ENTITY") as ArrayList<SdkProduct>
                }
            }
            REQUEST_CATEGORY -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    categoryOption = data.getSerializableExtra("categorySelected") as SdkCategoryOption
                    val categoryList = ArrayList<SdkCategoryOption>(1)
                    appendParentCategories(categoryOption!!, categoryList)
                    categoryList.add(categoryOption!!)
                    val sb = StringBuilder()
                    for (opt in categoryList) {
                        val cat = opt.sdkCategory
                        sb.append(cat.name).append("/")
                    }
                    val path = sb.substring(0, sb.length - 1)
                    categoryTv.text = path
                }
            }
            REQUEST_BARCODE -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    sdkProducts = data.getSerializableExtra("ENTITY") as ArrayList<SdkProduct>
                }
            }
            REQUEST_MULTI_SPECIES -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    attributeGroup1 = data.getSerializableExtra("ATTRIBUTE_GROUP_1") as ArrayList<SdkProductSpecificationAttribute>
                    attributeGroup2 = data.getSerializableExtra("ATTRIBUTE_GROUP_2") as ArrayList<SdkProductSpecificationAttribute>
                    // The label shows the sum of both groups, for example 3 + 2 = 5, while the
                    // number of rows built is their product, 6.
                    val totalAttrs = attributeGroup1.size + attributeGroup2.size
                    multiSpeciesTv.text = AndroidUtil.getString(R.string.wholesale_species_size, totalAttrs)
                    preserveStock()
                }
            }
        }
    }

    /**
     * Walks up the category tree, inserting each parent at the front so that the list reads from
     * root to leaf. For example, Snacks under Food under Goods yields [Goods, Food]. It stops when
     * getParentOption returns null.
     */
    private fun appendParentCategories(option: SdkCategoryOption, result: ArrayList<SdkCategoryOption>) {
        val parent = CategoryDao.getInstance().getParentOption(option.categoryUid)
        if (parent != null) {
            result.add(0, parent)
            appendParentCategories(parent, result)
        }
    }

    /**
     * Clears sdkProducts in place and builds new rows, each with a fresh uid. In mode 0 there is
     * one row per specification per unit; for example, 2 names and 3 units give 6 rows. Only the
     * first of those rows is flagged with attribute7 "1" and a case quantity of 1.
     */
    private fun rebuildProducts() {
        sdkProducts.clear()
        when (WholesaleSettings.instance.multiSpecies) {
            0 -> {
                for (i in specificationNames.indices) {
                    for ((j, unitPrice) in unitRelatePrices.withIndex()) {
                        val product = buildDefaultProduct()
                        product.attribute6 = specificationNames[i]
                        product.sellPrice = unitPrice.retailPrice
                        product.sellPrice2 = unitPrice.wholesalePrice
                        product.buyPrice = unitPrice.purchasePrice
                        product.customerPrice = product.sellPrice2
                        val productUnit = SdkProductUnit()
                        productUnit.syncProductUnit = unitPrice.syncProductUnit
                        productUnit.caseItemProductQuantity = unitPrice.caseItemProductQuantity
                        product.sdkProductUnit = productUnit
                        val unitDto = ProductUnitDto()
                        unitDto.isBase = 1
                        unitDto.exchangeQuantity = BigDecimal.ONE
                        if (i == 0 && j == 0) {
                            product.attribute7 = "1"
                            unitDto.caseItemProductQuantity = BigDecimal.ONE
                        } else {
                            unitDto.caseItemProductQuantity = unitPrice.caseItemProductQuantity
                        }
                        unitDto.enable = 1
                        unitDto.isRequest = 0
                        unitDto.productUid = product.uid
                        unitDto.productUnitUid = unitPrice.syncProductUnit.uid
                        product.productUnit = unitDto
                        sdkProducts.add(product)
                    }
                }
            }
            else -> {
                // In multi-species mode, the rows form the cross product of the non-empty groups.
                // With both groups empty, a single row without attributes is built.
                if (attributeGroup1.isEmpty() && attributeGroup2.isEmpty()) {
                    val product = buildProductWithAttributes(null, null)
                    sdkProducts.add(product)
                } else if (attributeGroup1.isEmpty()) {
                    for (attr2 in attributeGroup2) {
                        val product = buildProductWithAttributes(null, attr2.name)
                        sdkProducts.add(product)
                    }
                } else if (attributeGroup2.isEmpty()) {
                    for (attr1 in attributeGroup1) {
                        val product = buildProductWithAttributes(attr1.name, null)
                        sdkProducts.add(product)
                    }
                } else {
                    for (attr1 in attributeGroup1) {
                        for (attr2 in attributeGroup2) {
                            val product = buildProductWithAttributes(attr1.name, attr2.name)
                            sdkProducts.add(product)
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the rows after the specifications or units have changed. With no units it returns
     * before rebuilding, so the existing rows stay as they are.
     */
    private fun preserveStock() {
        if (unitRelatePrices.isEmpty()) {
            return
        }
        // The old rows are copied first, because rebuildProducts clears the same list object that
        // holds them.
        val oldProducts = ArrayList<SdkProduct>()
        oldProducts.addAll(sdkProducts)
        rebuildProducts()
        for (newProduct in sdkProducts) {
            for (oldProduct in oldProducts) {
                // A new product takes stock and extended barcodes from the first old product that
                // has stock with the same attribute6, attributes and unit uid. Products with no
                // match start empty.
                if (oldProduct.stock == null) {
                    continue
                }
                if (oldProduct.attribute6 != newProduct.attribute6) {
                    continue
                }
                if (oldProduct.attribute1 != newProduct.attribute1 || oldProduct.attribute2 != newProduct.attribute2) {
                    continue
                }
                if (oldProduct.sdkProductUnit.syncProductUnit.uid != newProduct.sdkProductUnit.syncProductUnit.uid) {
                    continue
                }
                newProduct.stock = oldProduct.stock
                newProduct.extendedBarcodeList = oldProduct.extendedBarcodeList
                break
            }
        }
    }
}
