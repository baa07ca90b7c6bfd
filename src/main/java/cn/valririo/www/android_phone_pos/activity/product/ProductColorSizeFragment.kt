/*
 * Builds one goods number into a set of SKUs, one for each chosen color and size pair, saves them
 * in a single request, and then uploads their photos. Results from the category picker, the color
 * and size selectors and the photo picker return through onActivityResult. Scanner input, cover
 * reordering, HTTP replies and loading-dialog actions arrive as bus events on the @Subscribe
 * methods. After the save reply, shared photos are compressed, uploaded and recorded under the
 * goods number, then each color's photos are linked to every SKU of that color. Counters that drop
 * on both success and error move each upload stage on once its last reply arrives.
 */
package cn.valririo.www.android_phone_pos.activity.product

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator
import cn.valririo.www.android_phone_pos.wholesale.ScannerLauncher
import cn.valririo.www.android_phone_pos.activity.comm.ImageEvent
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper
import cn.valririo.www.android_phone_pos.activity.comm.ProductRequests
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.ImageEditActivity
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.PhotoPickerActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.app.RamState
import cn.valririo.www.database.CategoryDao
import cn.valririo.www.database.ProductDao
import cn.valririo.www.database.ProductImageDao
import cn.valririo.www.hangorder.ImageConfig
import cn.valririo.www.hardware.scanner.CameraScanner
import cn.valririo.www.http.request.ApiCallback
import cn.valririo.www.http.vo.ApiRespondData
import app.util.DeviceUtil
import app.util.ListUtils
import app.util.NumberUtils
import app.util.StringUtil
import app.log.Logger
import cn.valririo.www.mo.Product
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.InputEvent
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.view.PredicateLayout
import cn.valririo.www.vo.ColorSizeProduct
import cn.valririo.www.vo.EditProductImageResponse
import cn.valririo.www.vo.SdkCategoryOption
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductColorSize
import cn.valririo.www.vo.SdkProductImage
import cn.valririo.www.vo.SdkProductImageUpload
import cn.valririo.www.vo.SdkProductSpuImage

import com.andreabaccega.widget.FormEditText
import com.android.volley.toolbox.NetworkImageView
import com.squareup.otto.Subscribe

import java.io.File
import java.math.BigDecimal
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

/**
 * Adds one goods number in several colors and sizes. Every color and size pair becomes its own SKU
 * in RamState.colorSizeProducts, and all of them are saved together before any photos are
 * uploaded. For example, 3 colors and 4 sizes give 12 SKUs.
 */
class ProductColorSizeFragment : BaseFragment(), View.OnClickListener {

    /**
     * Set from outside and used only by loading-dialog action 8, which passes it the first SKU of
     * RamState.colorSizeProducts.
     */
    private var addNewListener: ProductAddNewActivity.OnProductAddListener? = null
    /**
     * Created and attached once in setupViews. It receives the request codes forwarded from
     * onActivityResult, checks the customer price in validateAndSave and fills extra fields into
     * every SKU before saving.
     */
    private var extMsgFragment: ProductExtMsgFragment? = null

    fun setAddNewListener(listener: ProductAddNewActivity.OnProductAddListener) {
        this.addNewListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        contentView = inflater?.inflate(R.layout.fragment_product_color_size_multi, container, false)
        registerBus()
        return contentView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list is emptied before any listener is wired, so a selector result can never merge
        // with SKUs left over from an earlier screen.
        resetColorSizeProducts()
        setupViews()
    }

    /**
     * RamState.colorSizeProducts outlives this fragment. It is created once and emptied for each
     * new view, which drops SKUs left from an earlier session.
     */
    private fun resetColorSizeProducts() {
        if (RamState.colorSizeProducts == null) {
            RamState.colorSizeProducts = ArrayList()
        } else {
            RamState.colorSizeProducts.clear()
        }
    }

    /**
     * Assigned only in showAddProgress. The error paths that dismiss it run only after a save has
     * started, which is what guarantees it has been set.
     */
    private lateinit var loadingDialog: LoadingDialog

    /**
     * Wires every click target, chooses how the goods number is entered, draws the photo row, sets
     * up the price-mode checkbox and attaches the extra-message form.
     */
    private fun setupViews() {
        view.findViewById<FormEditText>(R.id.goodsNoEt).requestFocus()
        // With no scanner or a camera scanner, the scan icon opens ScannerLauncher. With any other
        // scanner, codes arrive through onInputEvent, so the icon and its divider are hidden and
        // the hint tells the user to scan.
        if (RamState.scanner == null || RamState.scanner is CameraScanner) {
            view.findViewById<View>(R.id.scanDv).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.scanIv).visibility = View.VISIBLE
        } else {
            view.findViewById<View>(R.id.scanDv).visibility = View.GONE
            view.findViewById<ImageView>(R.id.scanIv).visibility = View.GONE
            view.findViewById<FormEditText>(R.id.goodsNoEt).setHint(R.string.use_scanner_input_goods_no)
        }
        refreshPhotoViews()
        view.findViewById<LinearLayout>(R.id.categoryLl).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.scanIv).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.colorLl).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.sizeLl).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.stockLl).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.singleBarcodeSetLl).setOnClickListener(this)
        view.findViewById<TextView>(R.id.create_btn).setOnClickListener(this)
        view.findViewById<TextView>(R.id.sellPriceTv).text =
            getString(R.string.product_sellprice_add)
        view.findViewById<TextView>(R.id.buyPriceTv).text =
            getString(R.string.product_buyprice_add)
        view.findViewById<LinearLayout>(R.id.unifySellPriceLl).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.unifyBuyPriceLl).setOnClickListener(this)
        // When checked, one sell and buy price is typed for all SKUs. When unchecked, the per-SKU
        // price entries are shown instead. validateAndSave reads the checkbox directly, not
        // unifyPriceChecked.
        view.findViewById<CheckBox>(R.id.unifyPriceCb)
            .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    unifyPriceChecked = isChecked
                    if (unifyPriceChecked) {
                        view.findViewById<LinearLayout>(R.id.sellPriceLl).visibility = View.VISIBLE
                        view.findViewById<View>(R.id.sellPriceDv).visibility = View.VISIBLE
                        view.findViewById<LinearLayout>(R.id.buyPriceLl).visibility = View.VISIBLE
                        view.findViewById<LinearLayout>(R.id.unifySellPriceLl).visibility = View.GONE
                        view.findViewById<View>(R.id.unifyBuyPriceDv).visibility = View.GONE
                        view.findViewById<LinearLayout>(R.id.unifyBuyPriceLl).visibility = View.GONE
                    } else {
                        view.findViewById<LinearLayout>(R.id.sellPriceLl).visibility = View.GONE
                        view.findViewById<View>(R.id.sellPriceDv).visibility = View.GONE
                        view.findViewById<LinearLayout>(R.id.buyPriceLl).visibility = View.GONE
                        view.findViewById<LinearLayout>(R.id.unifySellPriceLl).visibility = View.VISIBLE
                        view.findViewById<View>(R.id.unifyBuyPriceDv).visibility = View.VISIBLE
                        view.findViewById<LinearLayout>(R.id.unifyBuyPriceLl).visibility = View.VISIBLE
                    }
                }
            })
        // The null check keeps a second copy from being added if the view is built again.
        // commitAllowingStateLoss lets the add go through even after the host has saved its state.
        if (extMsgFragment == null){
            extMsgFragment=ProductExtMsgFragment.newInstance()
            fragmentManager.beginTransaction().add(R.id.multi_ext_msg_fl, extMsgFragment as Fragment).commitAllowingStateLoss()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.scanIv -> {
                ScannerLauncher.startScan(activity)
            }

            R.id.categoryLl -> {
                DeviceUtil.hideKeyboard(view.findViewById<FormEditText>(R.id.goodsNoEt))
                ActivityNavigator.openCategory(activity, selectedCategory)
            }

            // A goods number is required first because buildColorSizeProducts copies the field's
            // current text into every SKU's goods number and barcode. The selector is opened with
            // 1 here, and an intentType of 1 is read back as colors in onActivityResult.
            R.id.colorLl -> if (isGoodsNoEmpty()) {
                showResourceMessage(R.string.enter_goods_no_first)
                return
            } else {
                ActivityNavigator.openSelector(activity, this, 1, selectedColors)
            }

            R.id.sizeLl -> if (isGoodsNoEmpty()) {
                showResourceMessage(R.string.enter_goods_no_first)
                return
            } else {
                ActivityNavigator.openSelector(activity, this, 2, selectedSizes)
            }

            // Stock, price and barcode settings all act on the SKUs built from colors times sizes,
            // so these screens need at least one of each. isColorAndSizeSelected shows the message
            // for whichever is missing.
            R.id.stockLl ->if (isColorAndSizeSelected()) {
                ActivityNavigator.openColorSizeSetting(activity, this, 1, null, null)
            }

            R.id.unifySellPriceLl -> if (isColorAndSizeSelected()) {
                ActivityNavigator.openColorSizeSetting(activity, this, 2, selectedColors, selectedSizes)
            }

            R.id.unifyBuyPriceLl -> if (isColorAndSizeSelected()) {
                ActivityNavigator.openColorSizeSetting(activity, this, 2, selectedColors, selectedSizes)
            }

            R.id.singleBarcodeSetLl -> if (isColorAndSizeSelected()) {
                ActivityNavigator.openColorSizeSetting(activity, this, 3, null, null)
            }

            // Fills the goods number with a generated value. The cursor is then placed after the
            // last character, but only when the field is not empty.
            R.id.create_btn -> {
                view.findViewById<FormEditText>(R.id.goodsNoEt).setText(
                    NumberUtils.generateGoodsNo().toString()
                )
                if (view.findViewById<FormEditText>(R.id.goodsNoEt).length() > 0) {
                    view.findViewById<FormEditText>(R.id.goodsNoEt).setSelection(
                        view.findViewById<FormEditText>(R.id.goodsNoEt).length()
                    )
                }
            }
            else -> {}
        }
    }

    /**
     * Only a length of zero counts as empty, so a field holding only spaces passes this check.
     */
    private fun isGoodsNoEmpty(): Boolean {
        val goodsNoEt = view.findViewById<FormEditText>(R.id.goodsNoEt)
        return goodsNoEt.getText().toString().length == 0
    }

    /**
     * Colors are checked before sizes, so when both are missing the user sees only the color
     * message.
     */
    private fun isColorAndSizeSelected(): Boolean {
        if (selectedColors.isEmpty()) {
            showResourceMessage(R.string.select_color_first)
            return false
        } else if (selectedSizes.isEmpty()) {
            showResourceMessage(R.string.select_size_first)
            return false
        }
        return true
    }

    /**
     * Routes each result by request code. Only some branches check resultCode, so codes 162 and
     * 179 act even when the launched screen was cancelled.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // These codes belong to the extra-message form, so their results are passed to it
            // unchanged.
            0, 1, 2, 3, 169, 276 -> {
                extMsgFragment?.onActivityResult(requestCode, resultCode, data)
            }

            // A code returned in the "qrCode" extra replaces the goods number, and the cursor goes
            // to its end so the user can keep typing.
            58 -> if(resultCode == Activity.RESULT_OK) {
                val barcode = data?.getStringExtra("qrCode")
                if (barcode != null) {
                    view.findViewById<FormEditText>(R.id.goodsNoEt).setText(barcode)
                    view.findViewById<FormEditText>(R.id.goodsNoEt).setSelection(view.findViewById<FormEditText>(R.id.goodsNoEt).length())
                }
            }

            // 79 is the request code used by the photo picker in refreshPhotoViews. An explicit
            // cover path wins. Otherwise the first selected photo becomes the cover. With no cover
            // and no photos, coverImagePath keeps its previous value.
            79 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    selectedPhotoPaths = data.getStringArrayListExtra("SELECTED_PHOTOS")
                    selectedPhotoIds = data.getIntegerArrayListExtra("SELECTED_PHOTO_IDS")
                    val coverPhotoPath = data.getStringExtra("COVER_PHOTO_PATH")
                    if (coverPhotoPath.isNullOrEmpty()) {
                        if ((selectedPhotoPaths?.size ?: 0) > 0) {
                            coverImagePath = selectedPhotoPaths!![0]
                        }
                    } else {
                        coverImagePath = coverPhotoPath
                    }
                    refreshPhotoViews()
                }
            }

            // Only empties the sale list that passProductsToSale fills before opening the product
            // list.
            162 -> {
                RamState.sessionData.saleData.products.clear()
            }

            // The reloaded category cache is requested even when data is null, as long as the
            // result is OK.
            177 -> if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    selectedCategory = data.getSerializableExtra("categorySelected") as SdkCategoryOption
                    val options = ArrayList<SdkCategoryOption>(1)
                    // loadCategoryChain inserts ancestors at the front, and the chosen category is
                    // added last, so the list runs from root to leaf. The capacity of 1 is only a
                    // starting size.
                    loadCategoryChain(selectedCategory!!, options)
                    options.add(selectedCategory!!)
                    val categoryNames = StringBuilder()
                    for (option in options) {
                        categoryNames.append(option.getSdkCategory().name).append("/")
                    }
                    // Removes the trailing "/". The list always holds at least the chosen
                    // category, so the string is never empty here.
                    val categoryFull = categoryNames.substring(0, categoryNames.length - 1)
                    view.findViewById<TextView>(R.id.categoryTv).setTextColor(AndroidUtil.getColor(R.color.product_add_content))
                    var categoryParent: CharSequence = categoryFull
                    // For the path "A/B/C" the last separator is at 3, so "A/B" is drawn smaller
                    // in the title color and "C" keeps the content color. A top-level name has no
                    // separator, gives -1 and is shown plain.
                    val separatorIndex = categoryFull.lastIndexOf("/")
                    if (separatorIndex > 0) {
                        val spannableString = SpannableString(categoryParent)
                        spannableString.setSpan(
                            ForegroundColorSpan(AndroidUtil.getColor(R.color.title_text)),
                            0, separatorIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE
                        )
                        spannableString.setSpan(
                            AbsoluteSizeSpan(AndroidUtil.getDimen(R.dimen.dp_12)),
                            0, separatorIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE
                        )
                        view.findViewById<TextView>(R.id.categoryTv).text = spannableString
                    } else {
                        view.findViewById<TextView>(R.id.categoryTv).text = categoryParent
                    }
                }
                RamState.sessionData.loadCategory()
            }

            // Each selection rebuilds every SKU from scratch, so any stock, price or barcode set
            // on individual SKUs before changing colors or sizes is lost. The summary row is not
            // recalculated here.
            178 -> if(resultCode == Activity.RESULT_OK && data != null) {
                val intentType = data.getIntExtra("intentType", 1)
                if (intentType == 1) {
                    selectedColors = data.getSerializableExtra("intentSelected") as ArrayList<SdkProductColorSize>
                    showSelectedColors(selectedColors)
                    buildColorSizeProducts()
                } else {
                    selectedSizes = data.getSerializableExtra("intentSelected") as ArrayList<SdkProductColorSize>
                    showSelectedSizes(selectedSizes)
                    buildColorSizeProducts()
                }
            }

            // A result with this code only recomputes the stock and price summary from
            // RamState.colorSizeProducts, whatever its resultCode.
            179 -> {
                refreshSummary()
            }
        }

    }

    /**
     * Only input events of type 0 are taken, and only while this fragment is resumed, so a screen
     * in the background does not grab scans. The text is set inside runOnUiThread because bus
     * events may be posted from another thread.
     */
    @Subscribe
    fun onInputEvent(inputEvent: InputEvent) {
        if (inputEvent.getType() == 0 && resumed) {
            val barcode = inputEvent.getData()
            if (StringUtil.isBarcode(barcode)) {
                activity.runOnUiThread(object : Runnable {
                    override fun run() {
                        view.findViewById<FormEditText>(R.id.goodsNoEt).setText(barcode)
                        view.findViewById<FormEditText>(R.id.goodsNoEt).setSelection(barcode.length)
                    }
                })
            }
        }
    }

    /**
     * An image event of type 2 makes the photo at the given index the cover and moves it to the
     * front. For paths [a, b, c] and index 2 carrying c, the result is [c, a, b]. The ids are
     * reordered the same way, so both lists stay aligned.
     */
    @Subscribe
    fun onImageGot(imageEvent: ImageEvent) {
        if (imageEvent.getType() == 2) {
            val position = imageEvent.getIndex()
            val path = imageEvent.getPath()
            val photoId = imageEvent.getId()
            coverImagePath = path
            if (selectedPhotoPaths != null) {
                selectedPhotoPaths!!.removeAt(position)
            }
            val tempPaths = ArrayList<String>()
            tempPaths.add(0, path)
            if (selectedPhotoPaths != null) {
                tempPaths.addAll(selectedPhotoPaths!!)
            }
            selectedPhotoPaths = tempPaths
            if (selectedPhotoIds != null) {
                selectedPhotoIds!!.removeAt(position)
            }
            val tempIds = ArrayList<Int>()
            tempIds.add(0, photoId)
            if (selectedPhotoIds != null) {
                tempIds.addAll(selectedPhotoIds!!)
            }
            selectedPhotoIds = tempIds
            refreshPhotoViews()
        }
    }

    /**
     * These two lists run in parallel: position i of each describes the same photo. Every removal
     * and reorder touches both lists at the same index to keep them aligned.
     */
    private var selectedPhotoPaths: ArrayList<String>? = null
    private var selectedPhotoIds: ArrayList<Int>? = null
    /**
     * The whole row is rebuilt on every call, so the index captured by each thumbnail's listeners
     * always matches the photo's current position in the lists.
     */
    private fun refreshPhotoViews() {
        val pictureMdfLl = view?.findViewById<LinearLayout>(R.id.pictureMdfLl)
        pictureMdfLl?.removeAllViews()
        var photoCount = 0
        if (selectedPhotoPaths != null) photoCount = selectedPhotoPaths!!.size
        if (photoCount > 0) {

            for (i in selectedPhotoPaths!!.indices) {
                val photoView = LayoutInflater.from(activity).inflate(R.layout.item_photo_show, null, false)
                val photo = photoView.findViewById<ImageView>(R.id.iv_product_add)
                val delPhoto = photoView.findViewById<ImageView>(R.id.iv_product_del)
                val options = BitmapFactory.Options()
                // An inSampleSize of 4 decodes a quarter of the width and height, which is one
                // sixteenth of the pixels, and is enough for a thumbnail.
                options.inSampleSize = 4
                photo.setImageBitmap(BitmapFactory.decodeFile(selectedPhotoPaths?.get(i), options))
                val index = i
                delPhoto.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Removes the same position from paths and ids, then redraws so the
                        // remaining thumbnails capture their new positions.
                        selectedPhotoPaths?.removeAt(index)
                        selectedPhotoIds?.removeAt(index)
                        refreshPhotoViews()
                    }
                })
                // Opens the editor for this one photo with its path, its position and this
                // fragment's TAG, using request code 80.
                photo.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val intent =
                            Intent(this@ProductColorSizeFragment.activity, ImageEditActivity::class.java)
                        val bundle = Bundle()
                        bundle.putString("PATHS", selectedPhotoPaths?.get(index))
                        bundle.putInt("ARG_CURRENT_ITEM", index)
                        bundle.putString("ARG_TAG", TAG)
                        intent.putExtra("bundle", bundle)
                        startActivityForResult(intent, 80)
                    }
                })
                view.findViewById<LinearLayout>(R.id.pictureMdfLl).addView(photoView)
            }
        }
        // The add tile appears only while fewer than 4 photos are chosen, labelled for example
        // "2/4". The picker receives the current paths and ids and the same limit of 4.
        if (photoCount < 4) {
            val photoView = LayoutInflater.from(activity).inflate(R.layout.item_photo_add, null, false)
            view.findViewById<LinearLayout>(R.id.pictureMdfLl).addView(photoView)
            val frameLayout = photoView.findViewById<FrameLayout>(R.id.fl_photo_add)
            val photoAdd = photoView.findViewById<TextView>(R.id.tv_photo_add)
            if (photoCount > 0) {
                photoAdd.text = "$photoCount/4"
            } else {
                photoAdd.text = getString(R.string.product_add_image)
            }
            frameLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(this@ProductColorSizeFragment.activity, PhotoPickerActivity::class.java)
                    intent.putExtra("column", 4)
                    intent.putExtra("MAX_COUNT", 4)
                    intent.putExtra("SHOW_CAMERA", true)
                    intent.putExtra("SHOW_GIF", true)
                    intent.putExtra("SELECTED_PHOTOS", selectedPhotoPaths)
                    intent.putExtra("SELECTED_PHOTO_IDS", selectedPhotoIds)
                    startActivityForResult(intent, 79)
                }
            })
        }
    }


    /**
     * Walks up through getParentOption, inserting each parent at index 0 until none is found. For
     * a chain A > B > C starting at C, options becomes [A, B] and the caller appends C.
     */
    private fun loadCategoryChain(category: SdkCategoryOption, options: ArrayList<SdkCategoryOption>) {
        val categoryDao = CategoryDao.getInstance()
        val parentOption = categoryDao.getParentOption(category.categoryUid)
        if (parentOption != null) {
            options.add(0, parentOption)
            loadCategoryChain(parentOption, options)
        }
    }


    /**
     * Path of the photo treated as the cover. It may be replaced by the compressed copy's path
     * during upload so the cover comparison still matches.
     */
    private var coverImagePath: String? = null
    private var selectedCategory: SdkCategoryOption? = null
    private val TAG = this.javaClass.simpleName
    /**
     * Mirrors the checkbox and starts true, matching the initial state where the shared sell and
     * buy price fields are visible.
     */
    private var unifyPriceChecked = true
    /**
     * The chosen colors and sizes. Their product, colors times sizes, is the number of SKUs in
     * RamState.colorSizeProducts.
     */
    private var selectedColors = ArrayList<SdkProductColorSize>()
    private var selectedSizes = ArrayList<SdkProductColorSize>()
    /**
     * Totals recomputed by refreshSummary. allSellPriceSet starts true, so the per-SKU sell price
     * check in validateAndSave blocks only after refreshSummary has found a missing price.
     */
    private var totalStock = BigDecimal.ZERO
    private var totalBuyPrice = BigDecimal.ZERO
    private var allSellPriceSet = true

    /**
     * Redraws the color chips from scratch. A chip shows the have-picture placeholder when the
     * color has added photos, and decodes its cover at quarter size when a cover path is set.
     */
    private fun showSelectedColors(selectedColors: ArrayList<SdkProductColorSize>) {
        if (selectedColors.isEmpty()) {
            view.findViewById<TextView>(R.id.colorNoSetTv).visibility = View.VISIBLE
            view.findViewById<PredicateLayout>(R.id.selectColorPl).visibility = View.GONE
        } else {
            view.findViewById<PredicateLayout>(R.id.selectColorPl).removeAllViews()
            view.findViewById<TextView>(R.id.colorNoSetTv).visibility = View.GONE
            view.findViewById<PredicateLayout>(R.id.selectColorPl).visibility = View.VISIBLE
            val colorIterator = selectedColors.iterator()

            while (colorIterator.hasNext()) {
                val color = colorIterator.next()
                val itemView = LayoutInflater.from(activity).inflate(R.layout.select_color_size_item_mini, null)
                itemView.findViewById<TextView>(R.id.colorSizeTv).text = color.name
                val ivColorPicture = itemView.findViewById<NetworkImageView>(R.id.ivProductImage)
                ivColorPicture.visibility = View.VISIBLE
                ivColorPicture.setErrorImageResId(R.drawable.ic_no_picture)
                ivColorPicture.setDefaultImageResId(R.drawable.ic_no_picture)
                val imagePathsSize = color.addImagePaths.size
                ivColorPicture.setLocalImage(true)
                if (imagePathsSize > 0) {
                    ivColorPicture.setDefaultImageResId(R.drawable.ic_have_picture)
                    if (!TextUtils.isEmpty(color.coverImagePath)) {
                        val options = BitmapFactory.Options()
                        options.inSampleSize = 4
                        ivColorPicture.setImageBitmap(BitmapFactory.decodeFile(color.coverImagePath, options))
                    }
                }
                view.findViewById<PredicateLayout>(R.id.selectColorPl).addView(itemView)
            }
        }

    }

    /**
     * Size chips show only the name, with no image.
     */
    private fun showSelectedSizes(selectedSizes: ArrayList<SdkProductColorSize>) {
        if (selectedSizes.isEmpty()) {
            view.findViewById<TextView>(R.id.sizeNoSetTv).visibility = View.VISIBLE
            view.findViewById<PredicateLayout>(R.id.selectSizePl).visibility = View.GONE
        } else {
            view.findViewById<PredicateLayout>(R.id.selectSizePl).removeAllViews()
            view.findViewById<TextView>(R.id.sizeNoSetTv).visibility = View.GONE
            view.findViewById<PredicateLayout>(R.id.selectSizePl).visibility = View.VISIBLE
            val sizeIterator = selectedSizes.iterator()

            while (sizeIterator.hasNext()) {
                val size = sizeIterator.next()
                val itemView = LayoutInflater.from(activity).inflate(R.layout.select_color_size_item_mini, null)
                itemView.findViewById<TextView>(R.id.colorSizeTv).text = size.name
                view.findViewById<PredicateLayout>(R.id.selectSizePl).addView(itemView)
            }
        }

    }


    /**
     * Builds one SKU for each color and size, color by color. For example, 2 colors and 3 sizes
     * add 6 entries in the order c1s1, c1s2, c1s3, c2s1 and so on. The uid generated here is
     * replaced in validateAndSave by one derived from the barcode.
     */
    private fun buildColorSizeProducts() {
        RamState.colorSizeProducts.clear()
        if (selectedColors.isNotEmpty() && selectedSizes.isNotEmpty()) {
            var colorIndex = 0
            val colorCount = selectedColors.size
            val colorIterator = selectedColors.iterator()


            while (colorIterator.hasNext()) {
                val color = colorIterator.next()
                var sizeIndex = 0
                val sizeIterator = selectedSizes.iterator()

                while (sizeIterator.hasNext()) {
                    val size = sizeIterator.next()
                    val uid = NumberUtils.generateUid()
                    val csp = ColorSizeProduct()
                    csp.colorNumber = color.number
                    csp.sizeNumber = size.number
                    val colorSizeSdkProduct = SdkProduct(uid)
                    colorSizeSdkProduct.attribute1 = color.name
                    colorSizeSdkProduct.attribute2 = size.name
                    // The goods number is read from the field at build time. Changing it
                    // afterwards does not update existing SKUs until colors or sizes are chosen
                    // again.
                    colorSizeSdkProduct.attribute4 = view.findViewById<FormEditText>(R.id.goodsNoEt).text.toString()
                    colorSizeSdkProduct.attribute5 = colorSizeSdkProduct.attribute4
                    colorSizeSdkProduct.attribute8 = "1"
                    // The barcode is made by joining goods number, color number and size number.
                    // For goods number "A100", color "01" and size "3", it is "A100013".
                    colorSizeSdkProduct.barcode = colorSizeSdkProduct.attribute4 + color.number + size.number
                    csp.defaultBarcode = colorSizeSdkProduct.barcode
                    // Marks the last size of every color except the final one, and only when there
                    // is more than one color. With 3 colors and 4 sizes, the flag is set on (color
                    // 1, size 4) and (color 2, size 4).
                    if (colorCount > 1 && colorIndex < colorCount - 1 && sizeIndex == selectedSizes.size - 1) {
                        csp.isLast = true
                    }

                    csp.sdkProduct = colorSizeSdkProduct
                    RamState.colorSizeProducts.add(csp)
                    ++sizeIndex
                }

                ++colorIndex
            }

        }
    }

    /**
     * Sums stock and buy price over all SKUs, skipping nulls, and flags any SKU without a sell
     * price. For stocks 2, null and 3, the total is 5, shown through the all_count string.
     */
    private fun refreshSummary() {
        totalStock = BigDecimal.ZERO
        allSellPriceSet = true
        totalBuyPrice = BigDecimal.ZERO
        val productIterator = RamState.colorSizeProducts.iterator()

        while (productIterator.hasNext()) {
            val product = productIterator.next()
            val sdkProduct = product.sdkProduct
            if (sdkProduct.stock != null) {
                totalStock = totalStock.add(sdkProduct.stock)
            }
            if (sdkProduct.sellPrice == null) {
                allSellPriceSet = false
            }
            if (sdkProduct.buyPrice != null) {
                totalBuyPrice = totalBuyPrice.add(sdkProduct.buyPrice)
            }
        }
        // A total of zero or less counts as not set. isActivated switches the label's
        // activated-state styling.
        if (totalStock <= BigDecimal.ZERO) {
            view.findViewById<TextView>(R.id.stockTv).text = getString(R.string.has_not_set)
            view.findViewById<TextView>(R.id.stockTv).isActivated = false
        } else {
            view.findViewById<TextView>(R.id.stockTv).text = getString(R.string.all_count, NumberUtils.format(totalStock))
            view.findViewById<TextView>(R.id.stockTv).isActivated = true
        }
        if (allSellPriceSet) {
            view.findViewById<TextView>(R.id.singleSellPriceTv).text = getString(R.string.has_set)
            view.findViewById<TextView>(R.id.singleSellPriceTv).isActivated = true
        } else {
            view.findViewById<TextView>(R.id.singleSellPriceTv).text = getString(R.string.has_not_set)
            view.findViewById<TextView>(R.id.singleSellPriceTv).isActivated = false
        }
        // The buy price shows as set only when the sum is above zero, so all-zero buy prices read
        // as not set.
        if (totalBuyPrice > BigDecimal.ZERO) {
            view.findViewById<TextView>(R.id.singleBuyPriceTv).text = getString(R.string.has_set)
            view.findViewById<TextView>(R.id.singleBuyPriceTv).isActivated = true
        } else {
            view.findViewById<TextView>(R.id.singleBuyPriceTv).text = getString(R.string.has_not_set)
            view.findViewById<TextView>(R.id.singleBuyPriceTv).isActivated = false
        }
    }


    /**
     * 验证保存
     */
    fun validateAndSave() {
        // The non-short-circuit and runs every testValidity call, so each invalid field shows its
        // own error at once instead of stopping at the first.
        var valid = (view.findViewById<FormEditText>(R.id.goodsNoEt)).testValidity() and (view.findViewById<FormEditText>(R.id.nameEt)).testValidity()
        val isChecked = extMsgFragment?.isCustomerPriceValid()!!
        valid = valid and isChecked
        // Only the first true branch runs. With the unified checkbox on, the typed sell price is
        // validated and allSellPriceSet is never consulted. With it off, the per-SKU flag from
        // refreshSummary decides.
        when {
            selectedCategory == null -> {
                showResourceMessage(R.string.select_category_first)
                return
            }

            selectedColors.isEmpty() -> {
                showResourceMessage(R.string.select_color_first)
                return
            }

            selectedSizes.isEmpty() -> {
                showResourceMessage(R.string.select_size_first)
                return
            }

            view.findViewById<CheckBox>(R.id.unifyPriceCb).isChecked -> {
                valid = valid and (view.findViewById<FormEditText>(R.id.sellPriceEt)).testValidity()
            }

            !allSellPriceSet -> {
                showResourceMessage(R.string.product_add_sell_price_hint)
                return
            }
        }
        // Maps each exact barcode to the first SKU that used it, to find repeats within this
        // batch.
        val barCodeMap = HashMap<String, ColorSizeProduct>()
        var barcodeRepeat = false
        var barcodeExistProduct: SdkProduct? = null
        var barcodeExist = false
        if (valid) {
            val inputProducts = ArrayList<SdkProduct>(RamState.colorSizeProducts.size)
            // The SKUs are filled in even when saving is then refused, so the flags and fields set
            // here stay on RamState.colorSizeProducts for the next attempt.
            for (product in RamState.colorSizeProducts) {
                // The lookup against enabled stored products ignores case, while the repeat check
                // below compares barcodes exactly. So "AB1" and "ab1" in one batch are not repeats
                // of each other, but either one matches a stored "Ab1".
                val skuProductExist = ProductDao.getInstance().queryProduct("enable=1 AND lower(barcode)=?", arrayOf(product.sdkProduct.barcode.lowercase(Locale.getDefault())))
                if (skuProductExist != null) {
                    product.setBarcodeExist(true)
                    if (barcodeExistProduct == null) {
                        barcodeExistProduct = skuProductExist
                    }
                    barcodeExist = true
                }
                // Both the earlier SKU and this one are flagged. A SKU that is not a repeat has
                // its flag cleared, so flags from an earlier attempt do not linger.
                if (barCodeMap.containsKey(product.sdkProduct.barcode)) {
                    val sameBarcodeCsp = barCodeMap[product.sdkProduct.barcode]
                    sameBarcodeCsp?.isBarcodeRepeat = true
                    product.setBarcodeRepeat(true)
                    barcodeRepeat = true
                } else {
                    product.setBarcodeRepeat(false)
                    barCodeMap[product.sdkProduct.barcode] = product
                }
                product.sdkProduct.name=view.findViewById<FormEditText>(R.id.nameEt).text.toString()
                // In unified mode the typed prices overwrite every SKU's prices. Otherwise the
                // per-SKU prices set elsewhere stay as they are.
                if (view.findViewById<CheckBox>(R.id.unifyPriceCb).isChecked) {
                    product.sdkProduct.sellPrice = NumberUtils.parse(view.findViewById<FormEditText>(
                        R.id.sellPriceEt
                    ).text.toString())
                    product.sdkProduct.buyPrice = NumberUtils.parse(view.findViewById<FormEditText>(
                        R.id.buyPriceEt
                    ).text.toString())
                }
                product.sdkProduct.sdkCategory = selectedCategory?.sdkCategory
                product.sdkProduct.enable = 1
                product.sdkProduct.pinyin = ProductRequests.toPinyin(view.findViewById<FormEditText>(R.id.nameEt).text.toString())
                product.sdkProduct.isPoint = 1
                // The customer price always starts equal to the sell price.
                product.sdkProduct.customerPrice = product.sdkProduct.sellPrice
                product.sdkProduct.isCustomerDiscount = 1
                extMsgFragment?.fillProduct(product.sdkProduct)
                // The uid is derived from the barcode, so SKUs with the same barcode would get the
                // same uid. Saving goes ahead only when no barcode repeats.
                product.sdkProduct.uid = NumberUtils.barcodeToUid(product.sdkProduct.barcode)
                inputProducts.add(product.sdkProduct)
            }

            // A barcode that already exists outranks a repeat. The edit warning opens the first
            // stored product found, wrapped with quantity one.
            if (!barcodeRepeat && !barcodeExist) {
                showAddProgress(inputProducts)
            } else if (barcodeExistProduct != null) {
                (activity as ProductAddNewActivity).showEditWarning(Product(barcodeExistProduct, BigDecimal.ONE))
            } else {
                showResourceMessage(R.string.repeat_barcode_product)
            }
        }
    }

    /**
     * The request tag is this fragment's tag plus "add_product". It is registered with
     * addHandlerTag so onHttpResponse accepts the reply. The dialog opened under the same tag
     * offers print, add again and back to menu, and its choices return as action codes to
     * onLoadingEvent.
     */
    private fun showAddProgress(inputProducts: ArrayList<SdkProduct>) {
        val tagAdd = tag + "add_product"
        ProductRequests.saveProducts(inputProducts, tagAdd)
        addHandlerTag(tagAdd)
        val funNames = arrayOf(
            getString(R.string.label_print),
            getString(R.string.add_again),
            getString(R.string.back_to_menu)
        )
        loadingDialog = LoadingDialog.getInstance(
            tagAdd,
            AndroidUtil.getString(R.string.add_product_ing),
            LoadingDialog.TYPE_EX_FUN,
            funNames
        )
        loadingDialog.show(this)
    }

    /**
     * Collected by the upload callbacks and recreated at the start of each upload pass, so records
     * from an earlier save are not sent again.
     */
    private var spuImages = ArrayList<SdkProductSpuImage>()
    private var imageUploads = ArrayList<SdkProductImageUpload>()


    /**
     * Set to the number of shared photos in uploadSpuImages before any upload starts. The
     * callbacks in uploadSpuImageFile count it down.
     */
    private lateinit var addSpuImageCounter: AtomicInteger

    /**
     * Compresses each shared photo, then uploads it. When compression fails or gives no file, the
     * original is uploaded, so every photo produces exactly one upload and the counter can reach
     * zero. Luban leaves files under 100 KB as they are.
     */
    private fun uploadSpuImages() {
        spuImages = ArrayList()
        addSpuImageCounter = AtomicInteger(selectedPhotoPaths!!.size)

        for ((index, pv) in selectedPhotoPaths!!.withIndex()) {

            Luban.with(activity).load(pv).ignoreBy(100).setTargetDir(ImageConfig.compressDir).setCompressListener(object : OnCompressListener {
                override fun onStart() {}

                override fun onSuccess(file: File?) {
                    if (file != null) {
                        Logger.log("dev", "setCompressListener ==" + file.absolutePath)
                        if (coverImagePath != null) {
                            // When the cover was compressed, its new path replaces coverImagePath,
                            // so uploadSpuImageFile can still recognize it by path.
                            if (coverImagePath == pv) {
                                coverImagePath = file.absolutePath
                            }
                        }
                        // The index is the photo's position in the selection, which keeps the
                        // saved order even though uploads finish in any order.
                        uploadSpuImageFile(file.absolutePath,index)
                    } else {
                        uploadSpuImageFile(pv, index)
                    }

                }

                override fun onError(e: Throwable?) {
                    Logger.log("dev", "setCompressListener onError ==" + (e?.message))
                    uploadSpuImageFile(pv, index)
                }
            }).launch()
        }
    }

    /**
     * Uploads one file to "productImages/<userId>/<generated uid>.jpg" and, on success, records it
     * against the goods number read from the field. Failed uploads are simply left out of the
     * list.
     */
    private fun uploadSpuImageFile(pv: String, index: Int) {
        val spu = view.findViewById<FormEditText>(R.id.goodsNoEt).text.toString()
        val path = "productImages/" + RamState.account.userId + "/" + NumberUtils.generateUid() + ".jpg"
        ProductRequests.uploadImages(path, pv, object : ApiCallback {
            override fun success(response: ApiRespondData<*>) {
                // The counter drops before the success check, so a rejected upload still counts as
                // finished. Whichever reply brings it to zero submits the collected records.
                addSpuImageCounter.decrementAndGet()
                if (response.isSuccess) {
                    val spuImage = SdkProductSpuImage()
                    spuImage.spu = spu
                    spuImage.path = path
                    spuImage.isCover = if (pv == coverImagePath) 1 else 0
                    spuImage.orderIndex = index
                    spuImages.add(spuImage)
                }
                if (addSpuImageCounter.get() == 0) {
                    submitSpuImages(spuImages)
                }
            }

            override fun error(response: ApiRespondData<*>?) {
                addSpuImageCounter.decrementAndGet()
                if (addSpuImageCounter.get() == 0) {
                    submitSpuImages(spuImages)
                }
            }
        })
    }

    /**
     * With no recorded shared images, it goes straight to the per-color images. If the record
     * update fails, the dialog is closed, the color images are not uploaded, and the error dialog
     * appears only while resumed.
     */
    private fun submitSpuImages(spuImages: java.util.ArrayList<SdkProductSpuImage>) {
        if (spuImages.isNotEmpty()) {
            ProductRequests.updateProductSpuImages(spuImages, object : ApiCallback {
                override fun success(response: ApiRespondData<*>?) {
                    uploadSkuImages()
                }

                override fun error(response: ApiRespondData<*>?) {
                    loadingDialog.dismissAllowingStateLoss()
                    if (resumed) {
                        DialogHelper.getInstance().show(this@ProductColorSizeFragment)
                    }
                }
            })
        } else {
            uploadSkuImages()
        }
    }

    private lateinit var addImageCounter: AtomicInteger

    /**
     * Uploads one color image to its prepared save path. Success and error both lower
     * addImageCounter, and the reply that brings it to zero submits every upload that succeeded.
     */
    private fun uploadImage(uploadImage: SdkProductImageUpload) {
        val path = uploadImage.savePath
        val filePath = uploadImage.path

        ProductRequests.uploadImages(path, filePath, object : ApiCallback {
            override fun success(response: ApiRespondData<*>) {
                addImageCounter.decrementAndGet()
                if (response.isSuccess) {
                    imageUploads.add(uploadImage)
                }
                if (addImageCounter.get() == 0) {
                    submitSkuImages(imageUploads)
                }
            }

            override fun error(response: ApiRespondData<*>?) {
                addImageCounter.decrementAndGet()
                if (addImageCounter.get() == 0) {
                    submitSkuImages(imageUploads)
                }
            }

        })
    }

    /**
     * Prepares one upload for every photo added to every chosen color, each with a new save path
     * under the account's folder. With none, the add is reported as done right away.
     */
    private fun uploadSkuImages() {
        val uploadImages = ArrayList<SdkProductImageUpload>()
        imageUploads = ArrayList()

        for (color in selectedColors) {
            for (pv in color.addImagePaths) {
                val path = "productImages/" + RamState.account.userId + "/" + NumberUtils.generateUid() + ".jpg"
                val sdkProductImage = SdkProductImageUpload()
                sdkProductImage.colorNumber = color.number
                // The cover is marked by comparing against the color's own cover path, before
                // compression changes upload.path.
                sdkProductImage.isCover = if (color.coverImagePath == pv) 1 else 0
                sdkProductImage.path = pv
                sdkProductImage.savePath = path
                uploadImages.add(sdkProductImage)
            }
        }

        if (uploadImages.size == 0) {
            notifyAddProductSuccess()
        } else {
            // Set before any compression starts, so no callback can bring it to zero early.
            addImageCounter = AtomicInteger(uploadImages.size)

            for (upload in uploadImages) {
                Luban.with(activity).load(upload.path).ignoreBy(100).setTargetDir(ImageConfig.compressDir).setCompressListener(object : OnCompressListener {
                    override fun onStart() {}

                    override fun onSuccess(file: File?) {
                        if (file != null) {
                            Logger.log("dev", "setCompressListener ==" + file.absolutePath)
                            upload.path = file.absolutePath
                            uploadImage(upload)
                        } else {
                            uploadImage(upload)
                        }

                    }

                    override fun onError(e: Throwable?) {
                        Logger.log("dev", "setCompressListener onError ==" + (e?.message))
                        uploadImage(upload)
                    }
                }).launch()
            }
        }
    }

    /**
     * Groups SKUs by color number and links every SKU to each uploaded image of its color. A color
     * with 2 images and 4 sizes gives 8 records.
     */
    private fun submitSkuImages(imageUploads: java.util.ArrayList<SdkProductImageUpload>) {
        val skuImages = ArrayList<SdkProductImage>()
        val productsByColor = RamState.colorSizeProducts.groupBy { it.colorNumber }
        for ((color, products) in productsByColor) {
            val colorUploadImages = imageUploads.filter { it.colorNumber == color }
            for (product in products) {
                for (uploadImage in colorUploadImages) {
                    val productImage = SdkProductImage()
                    productImage.productUid = product.sdkProduct.uid
                    productImage.path = uploadImage.savePath
                    productImage.isCover = uploadImage.isCover
                    skuImages.add(productImage)
                }
            }
        }

        if (skuImages.isNotEmpty()) {
            ProductRequests.updateProductImages(skuImages, object : ApiCallback {
                override fun success(response: ApiRespondData<*>?) {
                    notifyAddProductSuccess()
                }

                // The products are already saved at this point, so an image-link failure only
                // shows a message and then still reports success.
                override fun error(response: ApiRespondData<*>?) {
                    val msg = response?.message ?: getString(R.string.net_error_warning)
                    showTextMessage(msg)
                    notifyAddProductSuccess()
                }
            })
        } else {
            notifyAddProductSuccess()
        }
    }

    /**
     * Posts a LoadingEvent with status 1 and type 4, using the same tag as the dialog from
     * showAddProgress, carrying the success text.
     */
    private fun notifyAddProductSuccess() {
        val tagAdd = tag + "add_product"
        val event = LoadingEvent()
        event.tag = tagAdd
        event.status = 1
        event.type = 4
        event.msg = AndroidUtil.getString(R.string.add_product_success)
        BusProvider.getInstance().post(event)
    }

    /**
     * Only replies whose tags were registered through addHandlerTag are handled, and branches are
     * picked by the text inside the tag. "add_product" is tested first.
     */
    @Subscribe
    fun onHttpResponse(respondData: ApiRespondData<*>) {
        val tag = respondData.tag
        if (handlerTags.contains(tag)) {
            if (respondData.isSuccess) {
                when {
                    // Once the products are saved, the first selected photo is taken as the cover
                    // before the shared upload. Without photos, only the per-color images are
                    // uploaded.
                    tag.contains("add_product") -> {
                        if (ListUtils.isNotEmpty(selectedPhotoPaths)) {
                            coverImagePath = selectedPhotoPaths?.get(0)
                            uploadSpuImages()
                        } else {
                            uploadSkuImages()
                        }
                        return
                    }

                    // Stores a local image record tied to the first SKU, keeps its uid when the
                    // request string equals the cover path, and drops the first pending path.
                    // After the last path, the cover is updated if one was recorded, and success
                    // is reported otherwise.
                    tag.contains("uploadImage") -> {
                        val responseData = respondData.result as EditProductImageResponse
                        Logger.log("dev", "data.requestJsonStr =" + respondData.requestJsonStr)
                        Logger.log("dev", "TAG_ADD_PRODUCT_IMAGE uid =" + responseData.uid)
                        val image = SdkProductImage(responseData.uid)
                        val sdkProduct = RamState.colorSizeProducts[0].sdkProduct
                        image.path = responseData.imagePath
                        image.barcode = sdkProduct.barcode
                        image.productName = sdkProduct.name
                        image.sdkProduct = sdkProduct
                        ProductImageDao.getInstance().insert(image)
                        if (coverImagePath != null && coverImagePath!!.equals(respondData.requestJsonStr)) {
                            coverImageUid = responseData.uid
                        }
                        selectedPhotoPaths?.removeAt(0)
                        if (ListUtils.isEmpty(selectedPhotoPaths)) {
                            if (coverImageUid > 0L) {
                                updateProductImageRecords(coverImageUid)
                            } else {
                                notifyAddProductSuccess()
                            }
                        }
                        return
                    }

                    tag.contains("updateProductImages") -> {
                        val sdkProduct = RamState.colorSizeProducts[0].sdkProduct
                        ProductImageDao.getInstance().setCover(sdkProduct.barcode, coverImageUid)
                        notifyAddProductSuccess()
                        return
                    }
                }
            } else {
                // A server-side refusal, with no network error, is posted to the dialog as status
                // 2 with the server message. A network error closes the dialog and shows the error
                // dialog, but only while resumed.
                if (tag.contains("add_product")) {
                    if (respondData.volleyError == null) {
                        val event = LoadingEvent()
                        event.tag = tag
                        event.status = 2
                        event.type = 0
                        event.msg = respondData.allErrorMessage
                        BusProvider.getInstance().post(event)
                    } else {
                        loadingDialog.dismissAllowingStateLoss()
                        if (resumed) {
                            DialogHelper.getInstance().show(this)
                        }
                    }
                } else if (tag.contains("uploadImage")) {
                    // Each failed reply still removes one pending path. Only when none remain is
                    // the popup dismissed and the failure shown.
                    selectedPhotoPaths?.removeAt(0)
                    if (ListUtils.isEmpty(selectedPhotoPaths)) {
                        dismissPopup()
                        showResourceMessage(R.string.upload_image_fail)
                    }
                } else if (tag.contains("updateProductImages")) {
                    if (respondData.volleyError == null) {
                        val event = LoadingEvent()
                        event.tag = tag
                        event.status = 2
                        event.type = 0
                        event.msg = respondData.allErrorMessage
                        BusProvider.getInstance().post(event)
                    } else {
                        loadingDialog.dismissAllowingStateLoss()
                        if (resumed) {
                            DialogHelper.getInstance().show(this)
                        }
                    }
                }
            }
        }
    }

    /**
     * Zero means no cover uid has been recorded. The uploadImage branch updates the cover only
     * when this value is above zero.
     */
    private var coverImageUid: Long = 0
    @Subscribe
    fun onLoadingEvent(loadingEvent: LoadingEvent) {
        // Action codes come from the dialog opened in showAddProgress with the same tag. 6 wraps
        // every SKU in a Product for the product list and closes the screen, 7 clears the form,
        // and 8 hands the first SKU to addNewListener. Every path empties
        // RamState.colorSizeProducts.
        if (loadingEvent.tag == tag + "add_product") {
            when (loadingEvent.actionCode) {
                6 -> {
                    passProductsToSale()
                    RamState.colorSizeProducts.clear()
                    activity.finish()
                }

                7 -> resetForm()
                8 -> {
                    if (addNewListener != null) {
                         val sdkProduct=RamState.colorSizeProducts[0].sdkProduct
                        addNewListener?.onProductAdded(sdkProduct)
                    }
                    RamState.colorSizeProducts.clear()
                }
            }
        }

    }

    /**
     * Wraps every SKU with quantity one as the sale list, then opens the product list.
     */
    private fun passProductsToSale() {
        val products = ArrayList<Product>(RamState.colorSizeProducts.size)

        for (product in RamState.colorSizeProducts) {
            products.add(Product(product.sdkProduct, BigDecimal.ONE))
        }

        RamState.sessionData.saleData.products = products
        ActivityNavigator.openProductList(activity, false)
    }

    /**
     * Clears the SKUs, text fields, category, chips, stock label, price fields and photos, and
     * puts the checkbox back to unified pricing. The chip containers are only hidden, and they are
     * refilled on the next selection.
     */
    private fun resetForm() {
        RamState.colorSizeProducts.clear()

        view.findViewById<FormEditText>(R.id.goodsNoEt).setText("")
        view.findViewById<FormEditText>(R.id.nameEt).setText("")
        view.findViewById<TextView>(R.id.categoryTv).text = ""
        selectedCategory = null
        view.findViewById<TextView>(R.id.colorNoSetTv).visibility = View.VISIBLE
        view.findViewById<PredicateLayout>(R.id.selectColorPl).visibility = View.GONE
        view.findViewById<TextView>(R.id.sizeNoSetTv).visibility = View.VISIBLE
        view.findViewById<PredicateLayout>(R.id.selectSizePl).visibility = View.GONE

        view.findViewById<TextView>(R.id.stockTv).text = getString(R.string.has_not_set)
        view.findViewById<TextView>(R.id.stockTv).isActivated = false
        view.findViewById<CheckBox>(R.id.unifyPriceCb).isChecked = true
        view.findViewById<FormEditText>(R.id.sellPriceEt).setText("")
        view.findViewById<FormEditText>(R.id.buyPriceEt).setText("")


        selectedPhotoIds?.clear()
        selectedPhotoPaths?.clear()
        refreshPhotoViews()
        selectedColors.clear()
        selectedSizes.clear()
    }

    /**
     * The reply to this request comes back under its own tag. Because the tag is registered here,
     * onHttpResponse can set the cover locally and report success.
     */
    private fun updateProductImageRecords(productImageUid: Long) {
        val tag = tag + "updateProductImages"
        ProductRequests.updateProductImage(productImageUid, true, tag)
        addHandlerTag(tag)
    }

}
