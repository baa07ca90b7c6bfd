/*
 * Collects a new product's barcode, name, category, prices, stock, unit and up to four photos,
 * then saves it on the server and uploads its images. Typing a barcode schedules a guess request
 * after a one-second pause, and the reply prefills the name and sell price. Picker screens return
 * the category, unit, photos and scan results through onActivityResult. Every network reply
 * arrives on the bus in onHttpResponse, which accepts only tags this fragment registered and
 * routes them by tag suffix: the product insert leads to image uploads, the last upload leads to a
 * cover update, and each chain ends in a success LoadingEvent. The loading dialog's action codes
 * come back through onLoadingEvent, which prints labels, resets the form or notifies the listener.
 */
package cn.valririo.www.android_phone_pos.activity.product

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.common.util.ActivityNavigator
import app.common.util.PrintLauncher
import app.common.util.ViewUtil
import app.cart.CompressConfig
import app.data.dao.CategoryTable
import cn.valririo.www.database.ProductDao
import cn.valririo.www.database.ProductImageDao
import device.api.DefaultValueSource
import app.log.Logger
import app.util.DeviceUtil
import app.util.ListUtils
import app.util.NumberUtils
import app.util.StringUtil

import com.squareup.otto.Subscribe

import cn.garravan.valririo.sync.entity.SyncProductUnit
import cn.valririo.www.android_phone_pos.activity.comm.ImageGotEvent
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.activity.comm.NetworkErrorHandler
import cn.valririo.www.android_phone_pos.activity.comm.ProductApi
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.PhotoPickerActivity
import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.app.AppSettings
import cn.valririo.www.app.RamState
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.Product
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.InputEvent
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.vo.EditProductImageResponse
import cn.valririo.www.vo.ProductUnitDto
import cn.valririo.www.vo.SdkCategoryOption
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductGuess
import cn.valririo.www.vo.SdkProductImage

import com.andreabaccega.widget.FormEditText
import com.android.volley.TimeoutError

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

import java.io.File
import java.math.BigDecimal
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

class AddProductFragment : BaseFragment(), View.OnClickListener {

    private lateinit var loadingDialog: LoadingDialog
    /**
     * Debounce timer for barcode guesses. It is replaced on every text change and cancelled in
     * onDestroyView, so no guess fires after the view is gone.
     */
    private var searchTimer: Timer? = null
    private val searchTimerName = "timer-search"
    /**
     * Quiet period in milliseconds after the last barcode edit before guessProduct runs.
     */
    private val searchDelayMs = 1000
    /**
     * Picked photo file paths, kept index-aligned with photoIds; index 0 is treated as the cover.
     * After the product is saved, this list also counts pending uploads, losing one entry per
     * upload reply.
     */
    private var photoPaths: ArrayList<String>? = null
    private var photoIds: ArrayList<Int>? = null
    /**
     * Barcode passed in the "prebarcode" argument. When it is non-empty, the barcode field is
     * locked to it.
     */
    private var preBarcode: String? = null
    /**
     * Required before submitting; addProduct stops with a toast while it is null.
     */
    private var selectedCategory: SdkCategoryOption? = null
    /**
     * Assigned only in addProduct. The response and loading-event handlers read it, so they depend
     * on a submit having run first.
     */
    private lateinit var sdkProduct: SdkProduct
    private var addListener: ProductAddNewActivity.OnProductAddListener? = null
    /**
     * Path of the photo chosen as cover. Once that image is compressed, it switches to the
     * compressed file's path, so the upload reply can be matched against it.
     */
    private var coverImagePath: String? = null
    /**
     * Server uid of the cover image. 0 means no reply was matched to the cover, and then no cover
     * update is requested.
     */
    private var coverImageUid: Long = 0
    private var selectedUnit: SyncProductUnit? = null
    private var categoryFragment: ProductAddExtMsgFragment? = null
    /**
     * Set when the fragment writes the barcode itself, so the next afterTextChanged clears the
     * flag instead of starting a guess.
     */
    private var skipSearch = false

    @SuppressLint("InflateParams")
    private fun refreshPhotoViews() {
        val photoLayout = view?.findViewById<LinearLayout>(R.id.picture_mdf_ll)
        // Remove existing photo views
        photoLayout?.removeAllViews()

        val photoCount = photoPaths?.size ?: 0

        // Add loaded photos
        if (photoCount > 0) {
            for (i in photoPaths!!.indices) {
                val photoView = LayoutInflater.from(activity).inflate(R.layout.item_photo_show, null)
                val previewImage = photoView.findViewById<View>(R.id.iv_product_add) as ImageView
                val deleteButton = photoView.findViewById<View>(R.id.iv_product_del) as ImageView

                val options = BitmapFactory.Options()
                // Decodes at a quarter of the width and height (a sixteenth of the pixels), since
                // these are small previews.
                options.inSampleSize = 4
                previewImage.setImageBitmap(BitmapFactory.decodeFile(photoPaths?.get(i), options))
                // The captured index i is valid only for this build of the strip. Removing from
                // both lists and rebuilding keeps paths and ids aligned and re-indexes the
                // remaining delete buttons.
                deleteButton.setOnClickListener {
                    photoPaths?.removeAt(i)
                    photoIds?.removeAt(i)
                    refreshPhotoViews()
                }
                view!!.findViewById<LinearLayout>(R.id.picture_mdf_ll).addView(photoView)
            }
        }

        // Add "add photo" button if less than 4 photos
        if (photoCount < 4) {
            val addPhotoView = LayoutInflater.from(activity).inflate(R.layout.item_photo_add, null, false)
            view!!.findViewById<LinearLayout>(R.id.picture_mdf_ll).addView(addPhotoView)
            val addButton = addPhotoView.findViewById<View>(R.id.fl_photo_add) as FrameLayout
            val addText = addPhotoView.findViewById<View>(R.id.tv_photo_add) as TextView

            if (photoCount > 0) {
                addText.text = "$photoCount/4"
            } else {
                addText.text = getString(R.string.product_add_image)
            }
            addButton.setOnClickListener {
                val intent = Intent(activity, PhotoPickerActivity::class.java)
                // The current selections are passed in so the picker opens with them ticked. The
                // result returns under request code 79 in onActivityResult.
                intent.putExtra("column", 4)
                intent.putExtra("MAX_COUNT", 4)
                intent.putExtra("SHOW_CAMERA", true)
                intent.putExtra("SHOW_GIF", true)
                intent.putExtra("SELECTED_PHOTOS", photoPaths)
                intent.putExtra("SELECTED_PHOTO_IDS", photoIds)
                startActivityForResult(intent, 79)
            }
        }
    }

    /**
     * Sends the product as a one-element list and registers the tag so onHttpResponse accepts the
     * reply. The dialog shares the same tag, which is how onLoadingEvent recognises its actions.
     */
    private fun submitNewProduct(product: SdkProduct?) {
        val tag = logTag + "add_product"
        val productList = ArrayList<SdkProduct?>()
        productList.add(product)
        ProductApi.Companion.insertOrUpdateProducts(productList, tag)
        addRequestTag(tag)

        // Labels for the dialog's extra buttons; the chosen action comes back through
        // onLoadingEvent.
        val funNames: Array<String?> =
            arrayOf<String?>(getString(R.string.label_print), getString(R.string.add_again), getString(R.string.back_to_menu))
        loadingDialog = LoadingDialog.getInstance(tag, ViewUtil.getString2(R.string.add_product_ing), LoadingDialog.TYPE_EX_FUN, funNames)
        loadingDialog.show(this@AddProductFragment)
    }

    /**
     * Compresses one photo with Luban and uploads the result. If compression returns no file or
     * fails, the original path is uploaded instead, so each call leads to exactly one upload
     * request.
     */
    private fun uploadCompressedImage(barcode: String, imagePath: String) {
        val uploadImageTag = logTag + "uploadImage"
        val compressedImageHandler = Luban.with(activity)
        compressedImageHandler.load(imagePath)
        // Sets Luban's size threshold below which a file is left uncompressed.
        compressedImageHandler.ignoreBy(100)
        compressedImageHandler.setTargetDir(CompressConfig.targetDir)
        compressedImageHandler.setCompressListener(object : OnCompressListener {
            override fun onStart() {
            }

            override fun onSuccess(imageFile: File?) {
                if (imageFile != null) {
                    Logger.error("chl", "setCompressListener ==" + imageFile.absolutePath)
                    // Keeps the cover path pointing at the file actually uploaded, so
                    // onHttpResponse can match the upload reply to the cover.
                    if (coverImagePath != null && coverImagePath == imagePath) {
                        coverImagePath = imageFile.absolutePath
                    }
                    ProductApi.Companion.uploadProductImage(barcode, imageFile.absolutePath, uploadImageTag)
                    addRequestTag(uploadImageTag)
                } else {
                    ProductApi.Companion.uploadProductImage(barcode, imagePath, uploadImageTag)
                    addRequestTag(uploadImageTag)
                }
            }

            override fun onError(error: Throwable?) {
                Logger.error("chl", "setCompressListener onError ==" + error?.message)
                ProductApi.Companion.uploadProductImage(barcode, imagePath, uploadImageTag)
                addRequestTag(uploadImageTag)
            }
        })
        compressedImageHandler.launch()
    }

    /**
     * Walks up the category tree, prepending each parent, so the list ends up root first. For a
     * leaf C under B under A, an empty list becomes [A, B], and the caller then appends C.
     * Recursion stops at a category with no parent.
     */
    private fun addParentCategories(currentCategory: SdkCategoryOption, categoryList: ArrayList<SdkCategoryOption?>) {
        val parentCategory = CategoryTable.getInstance().getParentOption(currentCategory.getCategoryUid())
        if (parentCategory != null) {
            categoryList.add(0, parentCategory)
            addParentCategories(parentCategory, categoryList)
        }
    }

    /**
     * Must run before initViews, which reads preBarcode to decide how the barcode field is laid
     * out.
     */
    private fun loadPreBarcode() {
        if (arguments != null) {
            preBarcode = arguments!!.getString("prebarcode")
        }
    }

    /**
     * Wires up the form. The barcode watcher is attached before any text is set, so a prefilled
     * barcode triggers a guess just like typed input.
     */
    private fun initViews() {
        view!!.findViewById<FormEditText>(R.id.barcode_et).requestFocus()

        val container = view!!
        val sellPriceLabel = container.findViewById<TextView>(R.id.sell_price_tv)
        sellPriceLabel.text = getString(R.string.product_sellprice_add)
        val buyPriceLabel = container.findViewById<TextView>(R.id.buy_price_tv)
        buyPriceLabel.text = getString(R.string.product_buyprice_add)

        setupBarcodeWatcher()

        val createBtn = view!!.findViewById<TextView>(R.id.create_btn)
        createBtn.setOnClickListener(this)
        val scanBtn = view!!.findViewById<ImageView>(R.id.scan_iv)
        scanBtn.setOnClickListener(this)
        val categoryLayout = view!!.findViewById<LinearLayout>(R.id.category_ll)
        categoryLayout.setOnClickListener(this)
        val unitLayout = view!!.findViewById<LinearLayout>(R.id.unit_ll)
        unitLayout.setOnClickListener(this)

        refreshPhotoViews()

        // With a preset barcode, scanning and code generation are hidden and the field is
        // disabled.
        if (preBarcode?.length ?: 0 > 0) {
            view!!.findViewById<View>(R.id.scan_dv).setVisibility(View.GONE)
            view!!.findViewById<ImageView>(R.id.scan_iv).setVisibility(View.GONE)
            view!!.findViewById<View>(R.id.create_dv).setVisibility(View.GONE)
            view!!.findViewById<TextView>(R.id.create_btn).setVisibility(View.GONE)
            val barcodeInput = view!!.findViewById<EditText>(R.id.barcode_et)
            barcodeInput.setEnabled(false)
            // Setting the text fires the watcher, which schedules a guess for the preset barcode.
            activity!!.runOnUiThread(Runnable {
                view!!.findViewById<FormEditText>(R.id.barcode_et).setText(preBarcode)
            })
        } else {
            val printerService = RamState.printerService
            // An active printer service that is not a DefaultValueSource hides the camera scan
            // button and points the user to scanner input. Scanner data then arrives through
            // onInputEvent.
            if (printerService != null && !(printerService is DefaultValueSource)) {
                view!!.findViewById<View>(R.id.scan_dv).setVisibility(View.GONE)
                view!!.findViewById<ImageView>(R.id.scan_iv).setVisibility(View.GONE)
                view!!.findViewById<FormEditText>(R.id.barcode_et).setHint(R.string.use_scanner_input_barcode)
            } else {
                view!!.findViewById<View>(R.id.scan_dv).setVisibility(View.VISIBLE)
                view!!.findViewById<ImageView>(R.id.scan_iv).setVisibility(View.VISIBLE)
            }
        }

        view!!.findViewById<LinearLayout>(R.id.unit_ll).setVisibility(View.VISIBLE)
        view!!.findViewById<View>(R.id.dv_unit).setVisibility(View.VISIBLE)

        // Added only once here; resetForm replaces it rather than adding a second one.
        if (categoryFragment == null) {
            categoryFragment = ProductAddExtMsgFragment.newInstance()
            fragmentManager.beginTransaction().add(R.id.single_ext_msg_fl, categoryFragment)
                .commitAllowingStateLoss()
        }
    }

    /**
     *  打开条码模版选择界面
     */
    private fun returnSelectedProduct() {
        // Quantity is one. The shared label list is replaced, not appended to, so only this
        // product is queued for printing.
        val selectedProduct = Product(sdkProduct, BigDecimal.ONE)
        val selectedList = ArrayList<Product>(1)
        selectedList.add(selectedProduct)
        RamState.appSettings.labelPrintProducts.run { clear(); addAll(selectedList) }
        ActivityNavigator.openLabelPrintTemplateSelect(activity, true)
    }

    /**
     * Requests a product guess for the current barcode. The reply is matched by tag in
     * onHttpResponse, which fills the form or reports an error, then closes the loading popup.
     */
    private fun guessProduct() {
        val tag = logTag + "guessProduct"
        ProductApi.Companion.queryProductGuess(view!!.findViewById<EditText>(R.id.barcode_et).text.toString(), tag)
        addRequestTag(tag)
        showLoadingRes(R.string.guess_product)
    }

    /**
     * Clears every input and selection so another product can be entered.
     */
    private fun resetForm() {
        // Clearing the barcode fires the watcher. It cancels any pending guess and, because the
        // field is now empty, schedules none.
        view!!.findViewById<FormEditText>(R.id.barcode_et).setText("")
        view!!.findViewById<FormEditText>(R.id.name_et).setText("")
        view!!.findViewById<TextView>(R.id.category_tv).setText("")
        selectedCategory = null
        view!!.findViewById<FormEditText>(R.id.stock_et).setText("")
        view!!.findViewById<FormEditText>(R.id.sellprice_et).setText("")
        view!!.findViewById<FormEditText>(R.id.buyprice_et).setText("")
        skipSearch = false
        photoIds?.clear()
        photoPaths?.clear()

        selectedUnit = null
        view!!.findViewById<TextView>(R.id.unit_tv).text = ""

        refreshPhotoViews()

        // A fresh ext-message fragment discards whatever the previous one held.
        categoryFragment = ProductAddExtMsgFragment.newInstance()
        fragmentManager.beginTransaction().replace(R.id.single_ext_msg_fl, categoryFragment).commitAllowingStateLoss()
    }

    /**
     * Barcode debounce: each edit cancels the previous timer and, if the field is non-empty,
     * schedules guessProduct searchDelayMs later. Typing "123" quickly leaves only the timer from
     * the "3" edit, which fires one second after it.
     */
    private fun setupBarcodeWatcher() {
        searchTimer = Timer(searchTimerName)
        view!!.findViewById<FormEditText>(R.id.barcode_et).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, priceInt: Int, priceDec: Int, dec: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, priceInt: Int, priceDec: Int, dec: Int) {
            }

            override fun afterTextChanged(editable: Editable) {
                // The ext-message fragment is told about every barcode change, including the ones
                // that skip the guess.
                categoryFragment?.setScannedBarcode(editable.toString())

                if (skipSearch) {
                    skipSearch = false
                    return
                }

                // No new guess is scheduled while a popup is showing.
                if (popupShowing) {
                    return
                }

                Logger.printChunked("afterTextChanged = " + editable)
                if (editable.length != 0) {
                    // Keeps the cursor at the end so further scanner or keyboard input appends.
                    view!!.findViewById<FormEditText>(R.id.barcode_et)
                        .setSelection(view!!.findViewById<FormEditText>(R.id.barcode_et).length())
                }

                searchTimer?.cancel()
                // A cancelled Timer cannot schedule again, so a new one is created on every
                // change.
                searchTimer = Timer(searchTimerName)
                if (view!!.findViewById<FormEditText>(R.id.barcode_et).length() > 0) {
                    searchTimer?.schedule(object : TimerTask() {
                        override fun run() {
                            // Runs on the timer thread. It checks isSafe() and resumed, then
                            // switches to the UI thread because guessProduct touches views.
                            if (this@AddProductFragment.isSafe() && this@AddProductFragment.resumed) {
                                activity!!.runOnUiThread(Runnable {
                                    guessProduct()
                                })
                            }
                        }
                    }, searchDelayMs.toLong())
                }
            }
        })
    }

    /**
     * Asks the server to mark the given image uid as the cover; its reply completes the add chain
     * in onHttpResponse.
     */
    private fun updateImages(uid: Long) {
        val tag = logTag + "updateProductImages"
        ProductApi.Companion.updateProductImage(uid, true, tag)
        addRequestTag(tag)
    }

    /**
     * Overwrites the barcode, name and sell price from the guess and leaves stock, buy price and
     * category untouched. A null guess changes nothing.
     */
    private fun applyGuess(productGuess: SdkProductGuess?) {
        if (productGuess != null) {
            view!!.findViewById<FormEditText>(R.id.barcode_et).setText(productGuess.getBarcode())
            view!!.findViewById<FormEditText>(R.id.name_et).setText(productGuess.getProductName())
            view!!.findViewById<FormEditText>(R.id.sellprice_et)
                .setText(NumberUtils.formatDefault(productGuess.getSellPrice()))
            view!!.findViewById<FormEditText>(R.id.barcode_et)
                .setSelection(view!!.findViewById<FormEditText>(R.id.barcode_et).length())
        }
    }

    /**
     * Starts one compress-and-upload per photo, all using the current barcode. The replies arrive
     * independently and are counted down in onHttpResponse.
     */
    private fun uploadAllImages() {
        if (photoPaths != null) {
            for (photoPath in photoPaths!!) {
                uploadCompressedImage(view!!.findViewById<EditText>(R.id.barcode_et).text.toString(), photoPath)
            }
        }
    }

    /**
     * Posts the success event under the add_product tag, which the loading dialog created in
     * submitNewProduct shares.
     */
    private fun notifyAddSuccess() {
        val tag = logTag + "add_product"
        val loadingEvent = LoadingEvent()
        loadingEvent.setTag(tag)
        loadingEvent.setStatus(1)
        loadingEvent.setType(4)
        loadingEvent.setMsg(ViewUtil.getString2(R.string.add_product_success))
        BusProvider.getInstance().post(loadingEvent)
    }

    /**
     * Validates the form, rejects duplicates, builds the SdkProduct and submits it.
     */
    fun addProduct() {
        // Uses the non-short-circuit and, so every field's testValidity runs and marks its own
        // error, not just the first failing field.
        var isValid = view!!.findViewById<FormEditText>(R.id.barcode_et).testValidity() and true and
                view!!.findViewById<FormEditText>(R.id.name_et).testValidity()
        // Stock is optional and only validated when entered
        if (view!!.findViewById<FormEditText>(R.id.stock_et).length() > 0) {
            isValid = isValid and view!!.findViewById<FormEditText>(R.id.stock_et).testValidity()
        }
        isValid = isValid and view!!.findViewById<FormEditText>(R.id.sellprice_et).testValidity()
        isValid = isValid and categoryFragment?.validateCustomerPrice()!!
        // The category is checked after field validation, so field errors are already shown when
        // this toast appears.
        if (selectedCategory == null) {
            showToast(R.string.select_category_first)
            return
        }

        val barcode = view!!.findViewById<EditText>(R.id.barcode_et).text.toString()
        // The ext-message fragment's barcode check can stop the submit; no message is shown from
        // here.
        if (!categoryFragment?.validateBarcodeScale(barcode)!!) {
            return
        }
        if (isValid) {
            // The duplicate check ignores case and counts only enabled products. A match hands off
            // to the activity's edit warning instead of creating a second product.
            val existingProduct: SdkProduct? = ProductDao.getInstance()
                .queryProduct("enable=1 AND lower(barcode)=?", arrayOf(barcode.lowercase(Locale.getDefault())))
            if (existingProduct != null) {
                (activity as ProductAddNewActivity).showEditWarning(Product(existingProduct, BigDecimal.ONE))
                return
            }

            // The uid is derived from the barcode, and the unit record below reuses the same uid.
            val productUid = NumberUtils.barcodeToUid(barcode)
            sdkProduct = SdkProduct(productUid)
            sdkProduct.setBarcode(barcode)
            sdkProduct.setName(view!!.findViewById<EditText>(R.id.name_et).text.toString())
            sdkProduct.setSdkCategory(selectedCategory?.getSdkCategory())
            val sellPrice = NumberUtils.stringToBigDecimal(view!!.findViewById<EditText>(R.id.sellprice_et).text.toString())
            sdkProduct.setSellPrice(sellPrice)
            sdkProduct.setBuyPrice(NumberUtils.stringToBigDecimal(view!!.findViewById<EditText>(R.id.buyprice_et).text.toString()))
            sdkProduct.setStock(NumberUtils.stringToBigDecimal(view!!.findViewById<EditText>(R.id.stock_et).text.toString()))
            sdkProduct.setEnable(1)
            sdkProduct.setPinyin(ProductApi.Companion.toPinyinInitials(view!!.findViewById<EditText>(R.id.name_et).text.toString()))
            // New products earn points, accept customer discounts and start with a customer price
            // equal to the sell price. applyExtMsg runs after these defaults are set.
            sdkProduct.setIsPoint(1)
            sdkProduct.setIsCustomerDiscount(1)
            sdkProduct.setCustomerPrice(sellPrice)
            categoryFragment?.applyExtMsg(sdkProduct)

            // A chosen unit becomes the single base unit with an exchange quantity of 1; without a
            // chosen unit, no unit list is set.
            if (selectedUnit != null) {
                val productUnits = ArrayList<ProductUnitDto>(1)
                val unitDto = ProductUnitDto()
                unitDto.setEnable(1)
                unitDto.setExchangeQuantity(BigDecimal.ONE)
                unitDto.setIsBase(1)
                unitDto.setIsRequest(0)
                unitDto.setProductUid(productUid)
                unitDto.setProductUnitUid(selectedUnit!!.getUid())
                unitDto.setUnitName(selectedUnit!!.getName())
                productUnits.add(unitDto)
                sdkProduct.setProductUnits(productUnits)
            }
            submitNewProduct(sdkProduct)
        }
    }

    fun setAddListener(listener: ProductAddNewActivity.OnProductAddListener) {
        this.addListener = listener
    }

    /**
     * The view exists by this point, which initViews needs because it dereferences view.
     */
    public override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadPreBarcode()
        initViews()
    }

    /**
     * Routes picker results by request code; 79 is the code used when refreshPhotoViews launches
     * the photo picker.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // This code's result belongs to the ext-message fragment and is forwarded unchanged.
            169 -> categoryFragment?.onActivityResult(requestCode, resultCode, data)
            79 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The picker returns the full selection, which replaces both lists rather than
                    // adding to them.
                    photoPaths = data.getStringArrayListExtra("SELECTED_PHOTOS")
                    photoIds = data.getIntegerArrayListExtra("SELECTED_PHOTO_IDS")
                    refreshPhotoViews()
                }
            }

            // Clears the label print list that returnSelectedProduct filled.
            162 -> RamState.appSettings.labelPrintProducts.clear()
            58 -> if (resultCode == Activity.RESULT_OK) {
                // A scanned code that matches an enabled product, ignoring case, opens the edit
                // warning. Otherwise the code fills the barcode field, which starts a guess.
                val scanResult: String? = data?.getStringExtra("qrCode")
                if (!StringUtil.isEmpty(scanResult)) {
                    val existingProduct: SdkProduct? = ProductDao.getInstance()
                        .queryProduct("enable=1 AND lower(barcode)=?", arrayOf(scanResult!!.lowercase(Locale.getDefault())))
                    if (existingProduct != null) {
                        (activity as ProductAddNewActivity).showEditWarning(Product(existingProduct, BigDecimal.ONE))
                    } else {
                        view!!.findViewById<FormEditText>(R.id.barcode_et).setText(scanResult)
                    }
                }
            }

            203 -> if (resultCode == Activity.RESULT_OK && data != null) {
                // The label switches to the content colour once a unit has been chosen.
                selectedUnit = data.getSerializableExtra("args_select_unit") as SyncProductUnit?
                view!!.findViewById<TextView>(R.id.unit_tv).text = selectedUnit?.getName()
                view!!.findViewById<TextView>(R.id.unit_tv)
                    .setTextColor(ViewUtil.getColor2(R.color.product_add_content))
            }

            177 -> if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // Builds the path root first. For A > B > C the label reads "A/B/C", with "A"
                    // drawn in the title colour at 12dp; a top-level category has no slash and is
                    // shown as plain text.
                    val selectedCategoryValue: SdkCategoryOption =
                        data.getSerializableExtra("categorySelected") as SdkCategoryOption
                    selectedCategory = selectedCategoryValue

                    val categoryList = ArrayList<SdkCategoryOption?>(1)
                    addParentCategories(selectedCategoryValue, categoryList)
                    categoryList.add(selectedCategoryValue)

                    val categoryNames = StringBuilder()
                    for (currentCategory in categoryList) {
                        categoryNames.append(currentCategory!!.getSdkCategory().getName()).append("/")
                    }

                    // Drops the slash appended after the last name. The list always holds at least
                    // the selected category, so the string is never empty here.
                    val ctgStr = categoryNames.substring(0, categoryNames.length - 1)
                    view!!.findViewById<TextView>(R.id.category_tv)
                        .setTextColor(ViewUtil.getColor2(R.color.product_add_content))
                    val separatorIndex = ctgStr.indexOf("/")
                    if (separatorIndex > 0) {
                        val categoryText = SpannableString(ctgStr)
                        categoryText.setSpan(
                            ForegroundColorSpan(ViewUtil.getColor2(R.color.title_text)),
                            0,
                            separatorIndex,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE
                        )
                        categoryText.setSpan(
                            AbsoluteSizeSpan(ViewUtil.getDimenPixelSize(R.dimen.dp_12)),
                            0,
                            separatorIndex,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE
                        )
                        view!!.findViewById<TextView>(R.id.category_tv).setText(categoryText)
                    } else {
                        view!!.findViewById<TextView>(R.id.category_tv).setText(ctgStr)
                    }
                }
                // Category data is reloaded after any RESULT_OK for this code, even when no data
                // came back.
                RamState.sessionData.loadCategory()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.create_btn -> {
                // The generated barcode must not start a guess, so the watcher is told to skip the
                // next change.
                skipSearch = true
                val barcodeValue: String?
                if (AppSettings.hasKitchenPrinter()) {
                    barcodeValue = NumberUtils.timestampTwoDigits()
                } else {
                    barcodeValue = NumberUtils.generateCode22()
                }
                // Without the ext-message fragment, or with its scale option off, a standard
                // generated barcode is used. Otherwise the code depends on whether a kitchen
                // printer is configured.
                view!!
                    .findViewById<FormEditText>(R.id.barcode_et)
                    .setText(if (categoryFragment == null || !categoryFragment!!.isBarcodeScaleChecked()) NumberUtils.generateBarcode() else barcodeValue)
                if (view!!.findViewById<FormEditText>(R.id.barcode_et).length() > 0) {
                    view!!.findViewById<FormEditText>(R.id.barcode_et)
                        .setSelection(view!!.findViewById<FormEditText>(R.id.barcode_et).length())
                }
            }

            R.id.scan_iv -> PrintLauncher.printDefault(activity)
            R.id.category_ll -> {
                // Hides the keyboard before the category picker opens. The picker's result comes
                // back to onActivityResult with the categorySelected extra.
                DeviceUtil.hideKeyboard(view!!.findViewById<FormEditText>(R.id.barcode_et))
                ActivityNavigator.openCategorySelect(activity, selectedCategory)
            }

            R.id.unit_ll -> ActivityNavigator.openUnitSelect(activity, selectedUnit)
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater?.inflate(R.layout.fragment_product_color_size_single, container, false)
        registerBus()
        return rootView
    }

    /**
     * Handles every API reply on the bus; tags not in handlerTags are ignored. The success chain
     * runs add_product, then uploads, then the cover update, then notifyAddSuccess. With no
     * photos, add_product notifies directly.
     */
    @Subscribe
    fun onHttpResponse(result: ApiRespondData<*>) {
        val tag = result.getTag()
        if (!handlerTags.contains(tag)) {
            return
        }

        if (result.isSuccess()) {
            if (tag.contains("add_product")) {
                if (ListUtils.isNotEmpty(photoPaths)) {
                    // The first photo becomes the cover; onImageGot moves a chosen photo to the
                    // front for this reason.
                    coverImagePath = if ((photoPaths != null)) photoPaths!!.get(0) else null
                    Logger.error("chl", "add coverImagePath ==" + coverImagePath)
                    uploadAllImages()
                } else {
                    notifyAddSuccess()
                }
            } else if (tag.contains("uploadImage")) {
                val response: EditProductImageResponse = (result.getResult() as EditProductImageResponse)
                Logger.error("chl", "data.requestJsonStr =" + result.getRequestJsonStr())
                Logger.error("chl", "TAG_ADD_PRODUCT_IMAGE uid =" + response.getUid())
                val sdkProductImage = SdkProductImage(response.getUid())
                sdkProductImage.setPath(response.getImagePath())
                sdkProductImage.setBarcode(sdkProduct.getBarcode())
                sdkProductImage.setProductName(sdkProduct.getName())
                sdkProductImage.setSdkProduct(sdkProduct)
                ProductImageDao.getInstance().saveImage(sdkProductImage)
                // The reply counts as the cover's upload when the request's JSON string is
                // contained in the cover path.
                if (coverImagePath != null && coverImagePath!!.contains(result.getRequestJsonStr())) {
                    coverImageUid = response.getUid()
                }

                // photoPaths counts pending uploads: one entry leaves the head per reply,
                // whichever image that reply was for. With 3 photos, the list is empty after the
                // third reply and the chain moves on.
                synchronized(this) {
                    if (photoPaths!!.size > 0) {
                        photoPaths!!.removeAt(0)
                    }
                }
                if (ListUtils.isEmpty(this.photoPaths)) {
                    // The cover update is sent only when a cover uid was recorded; otherwise
                    // success is posted now.
                    if (coverImageUid > 0) {
                        updateImages(coverImageUid)
                    } else {
                        notifyAddSuccess()
                    }
                }
            } else if (tag.contains("guessProduct")) { // 获取智能匹配商品
                val productGuess: SdkProductGuess = (result.getResult() as SdkProductGuess)
                applyGuess(productGuess)
                dismissPopup()
            } else if (tag.contains("updateProductImages")) {
                val dao: ProductImageDao = ProductImageDao.getInstance()
                // The cover is recorded locally only after the server has confirmed it.
                dao.setCover(sdkProduct.getBarcode(), coverImageUid)
                notifyAddSuccess()
            }
        } else if (tag.contains("add_product")) {
            // No Volley error means the server answered with a failure, so its messages go to the
            // dialog with status 2. A Volley error instead closes the dialog and, if the fragment
            // is resumed, shows the network error screen.
            if (result.getVolleyError() == null) {
                val loadingEvent = LoadingEvent()
                loadingEvent.setTag(tag)
                loadingEvent.setStatus(2)
                loadingEvent.setType(0)
                loadingEvent.setMsg(result.getAllErrorMessage())
                BusProvider.getInstance().post(loadingEvent)
            } else {
                loadingDialog.dismissAllowingStateLoss()
                if (this.resumed) {
                    NetworkErrorHandler.getInstance().show(this@AddProductFragment)
                }
            }
        } else if (tag.contains("guessProduct")) {
            dismissPopup()
            // Timeouts skip the network error screen and fall through to the toast or
            // server-message branches.
            if (result.getVolleyError() != null && result.getVolleyError().javaClass != TimeoutError::class.java) {
                if (this.resumed) {
                    NetworkErrorHandler.getInstance()
                        .show(this@AddProductFragment)
                }
            } else if (StringUtil.isEmpty(result.getMessage())) {
                showToast(R.string.guess_product_error)
            } else {
                showTextMessage(result.getMessage())
            }
        } else if (tag.contains("uploadImage")) {
            // A failed upload still counts down the list. When it empties, the product is reported
            // as added and a toast notes that an upload failed.
            photoPaths?.removeAt(0)
            if (ListUtils.isEmpty(photoPaths)) {
                notifyAddSuccess()
                dismissPopup()
                showToast(R.string.upload_image_fail)
            }
        } else if (tag.contains("updateProductImages")) {
            if (result.getVolleyError() == null) {
                val loadingEvent = LoadingEvent()
                // Posted under the add_product tag because that is the tag the open dialog listens
                // for.
                loadingEvent.setTag(logTag + "add_product")
                loadingEvent.setStatus(2)
                loadingEvent.setType(0)
                loadingEvent.setMsg(result.getAllErrorMessage())
                BusProvider.getInstance().post(loadingEvent)
            } else {
                loadingDialog.dismissAllowingStateLoss()
                if (this.resumed) {
                    NetworkErrorHandler.getInstance().show(this@AddProductFragment)
                }
            }
        }
    }

    /**
     * For type 2, moves the photo at the event's index to the front with the event's path and id,
     * making it the cover. For example, paths [a, b, c] with index 2 and path c2 become [c2, a,
     * b]; the ids move the same way.
     */
    @Subscribe
    fun onImageGot(event: ImageGotEvent) {
        if (event.getType() == 2) {
            val position = event.getIndex()
            val path = event.getPath()
            val id = event.getId()

            photoPaths?.removeAt(position)
            val updatedPaths = ArrayList<String>()
            updatedPaths.add(0, path)
            photoPaths?.let { updatedPaths.addAll(it) }
            photoPaths = updatedPaths

            photoIds?.removeAt(position)
            val updatedIds = ArrayList<Int>()
            updatedIds.add(0, id)
            photoIds?.let { updatedIds.addAll(it) }
            photoIds = updatedIds

            refreshPhotoViews()
        }
    }

    @Subscribe
    fun onInputEvent(event: InputEvent) {
        if (event.getType() == 0) {
            if (this.resumed) {
                val barcode = event.getData()
                if (StringUtil.isNotEmpty(barcode)) {
                    activity!!.runOnUiThread(Runnable {
                        view!!.findViewById<FormEditText>(R.id.barcode_et).setText(barcode)
                    })
                }
            }
        }
    }

    @Subscribe
    fun onLoadingEvent(loadingEvent: LoadingEvent) {
        if (loadingEvent.getTag() == logTag + "add_product") {
            when (loadingEvent.getActionCode()) {
                6 -> {
                    returnSelectedProduct()
                    activity!!.finish()
                }

                7 -> {
                    resetForm()
                }

                8 -> if (addListener != null) {
                    addListener!!.onProductAdded(sdkProduct)
                }
            }
        }
    }

    public override fun onDestroyView() {
        // Cancels the debounce timer before the view goes away, so no scheduled guess touches a
        // destroyed view.
        searchTimer?.cancel()
        searchTimer = null
        super.onDestroyView()
    }
}
