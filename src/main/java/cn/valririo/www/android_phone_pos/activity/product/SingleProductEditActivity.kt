/*
 * Lets a user edit one product's name, category, prices, stock, item number, unit, extra fields
 * and up to four images, then saves everything through a chain of server requests.
 * loadProductFromIntent reads the product, its stored images and the permission flags. initViews
 * then fills the form and locks or masks fields depending on industry, permissions and whether the
 * product is a multi-variant one. Saving first submits the product. Each success then arrives in
 * onHttpResponse by tag, which deletes removed images, uploads new ones, sets the cover and
 * finally posts a success LoadingEvent to the loading dialog. The image lists, pendingUploads and
 * the cover fields are state shared by these callbacks, and the dialog's button presses return
 * through onLoadingEvent.
 */
package cn.valririo.www.android_phone_pos.activity.product

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import app.customer.StockTakingApi
import app.data.dao.CategoryTable
import cn.valririo.www.database.ProductDao
import cn.valririo.www.database.ProductImageDao
import cn.valririo.www.http.ApiRequest
import cn.valririo.www.http.ApiUrls
import app.log.Logger
import app.cart.CompressConfig
import app.cart.ErrorReporter
import app.common.util.ActivityNavigator
import app.common.util.ViewUtil
import app.util.DeviceUtil
import app.util.ImageUrlUtils
import app.util.NumberUtils

import com.squareup.otto.Subscribe

import cn.garravan.valririo.sync.entity.SyncProductUnit
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.activity.comm.NetworkErrorHandler
import cn.valririo.www.android_phone_pos.activity.comm.ProductApi
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.PhotoPickerActivity
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.app.RamState
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.ProductStock
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.vo.EditProductImageResponse
import cn.valririo.www.vo.ProductUnitDto
import cn.valririo.www.vo.SdkCategoryOption
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductImage

import com.andreabaccega.widget.FormEditText
import com.android.volley.toolbox.NetworkImageView

import deadline.statebutton.StateButton

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

import java.io.File
import java.math.BigDecimal

import me.grantland.widget.AutofitTextView

/**
 * 商品编辑界面
 */
open class SingleProductEditActivity : BaseActivity(), View.OnClickListener {
    /**
     * Compared against requestCode in onActivityResult. A RESULT_OK result that carries data
     * replaces selectedCategory and redraws the category label.
     */
    private val REQUEST_SELECT_CATEGORY = 177

    /**
     * Passed to startActivityForResult when the add tile opens PhotoPickerActivity. Its result
     * replaces newImagePaths, selectedPhotoIds and coverPhotoPath.
     */
    private val REQUEST_SELECT_IMAGES = 79

    /**
     * Any result under this code clears the shared label print list, whatever the resultCode is.
     */
    private val REQUEST_LABEL_PRINT = 162

    /**
     * A RESULT_OK result with data under this code stores the picked unit in selectedUnit and
     * shows its name.
     */
    private val REQUEST_SELECT_UNIT = 203

    /**
     * On RESULT_OK this activity passes RESULT_OK on to its own caller and finishes.
     */
    private val REQUEST_SINGLE_PRODUCT_EDIT_DONE = 184

    //商品原有图片
    private var existingImages = ArrayList<SdkProductImage>()

    //删除的商品图
    private var deletedImages = ArrayList<SdkProductImage>()

    //需要上传的新图片
    private var newImagePaths = ArrayList<String>()

    //图片选择器（PhotoPickerActivity.java）要求的 IDs
    private var selectedPhotoIds = ArrayList<Int>()

    /**
     * Number of image uploads still waiting for a response. It is set to newImagePaths.size before
     * uploads start and goes down by one on every AddProductImages success or failure. The cover
     * update or the final event runs only when it reaches 0. For example, 3 new paths start it at
     * 3, and the third response ends the wait.
     */
    private var pendingUploads = 0

    /**
     * Assigned from the "product" intent extra before initViews runs. saveProduct edits its
     * sdkProduct in place and sends that object to the server.
     */
    private lateinit var product: Product

    /**
     * Null until the product's own category is loaded or the user picks one. saveProduct stops
     * with a toast while it is null, and refreshCategoryText requires it non-null.
     */
    private var selectedCategory: SdkCategoryOption? = null

    // 要设为封面的图片路径
    private var coverPhotoPath: String? = null

    // 已确认的封面 uid（用于新图片上传完成后更新封面）
    private var coverPhotoUid: Long = 0

    /**
     * Assigned only in submitProduct. Only code that runs after a save has started, such as the
     * failure branches of onHttpResponse, may read it.
     */
    private lateinit var loadingDialog: LoadingDialog

    // 权限 1369619075620503731：未授权时库存输入框不可编辑
    private var canViewStock = false

    // 权限 1369619075620456481：查看库存量
    private var canViewStockQuantity = false

    // 权限 1376879633495704861：查看进价
    private var canViewBuyPrice = false

    /**
     * Set only from the unit picker result. When non-null, saveProduct sends it as the product's
     * one base unit.
     */
    private var selectedUnit: SyncProductUnit? = null

    //扩展信息
    private var extraMessageFragment: ProductAddExtMsgFragment? = null

    /**
     * True when initViews finds more than one product sharing this product's attribute5 with
     * attribute8 = 1. While true, refreshImageList hides every delete icon and the add tile.
     */
    private var hasSameProducts = false

    //发起商品添加或编辑请求
    private fun submitProduct(product: SdkProduct) {
        // The tag ends in add_product. onHttpResponse routes on that suffix, and notifyEditSuccess
        // rebuilds the same string so its event reaches this dialog.
        val tag = "${logTag}add_product"
        val sdkProducts = ArrayList<SdkProduct>()
        sdkProducts.add(product)
        // The single product is sent as a one-element batch.
        ProductApi.Companion.insertOrUpdateProducts(sdkProducts, tag)
        // Registering the tag lets onHttpResponse accept the reply, because it ignores tags that
        // are not in requestTags.
        addRequestTag(tag)

        // The dialog listens under the same tag. Its three labels are label print, a "NONE" entry
        // and finish, and presses come back as action codes in onLoadingEvent.
        loadingDialog = LoadingDialog.newInstance(
            tag,
            ViewUtil.getString2(R.string.edit_product_ing),
            4,
            arrayOf(getString(R.string.label_print), "NONE", getString(R.string.finish))
        )
        loadingDialog.showIn(this)
    }

    // 更新商品图片，设置封面
    private fun requestUpdateImages(productUid: Long) {
        // The reply lands in the updateProductImages branch, which records the cover in the local
        // image table and ends the chain.
        val tag = "${logTag}updateProductImages"
        // Called with coverPhotoUid, the uid of the uploaded image chosen as cover.
        ProductApi.Companion.updateProductImage(productUid, true, tag)
        addRequestTag(tag)
    }

    // 刷新图片列表
    @SuppressLint("SetTextI18n")
    private fun refreshImageList() {
        // The whole strip is rebuilt on each call, so the delete handlers only change the lists
        // and call this again.
        findViewById<LinearLayout>(R.id.pictureMdfLl).removeAllViews()

        // Server images plus locally picked ones. For example, 2 existing and 1 new give 3, shown
        // as "3/4" on the add tile.
        val existSize = existingImages.size + newImagePaths.size

        if (existSize > 0) {
            for (image in existingImages) {
                val v = LayoutInflater.from(this)
                    .inflate(R.layout.item_photo_show_edit, null)
                val tvCover = v.findViewById<TextView>(R.id.tv_cover)
                val imageView = v.findViewById<NetworkImageView>(R.id.iv_product_image)
                val delImageView = v.findViewById<ImageView>(R.id.iv_product_del)
                imageView.setDefaultImageResId(ViewUtil.getProductBgSmallRes())
                imageView.setErrorImageResId(ViewUtil.getProductBgSmallRes())
                imageView.setImageUrl(ImageUrlUtils.buildImageUrl(image.path), ManagerApp.getImageLoader())
                // For products shared with other variants, server images cannot be removed from
                // here.
                if (hasSameProducts) {
                    delImageView.visibility = View.INVISIBLE
                }
                // Deletion is only recorded locally. The server delete runs after the save
                // succeeds, in continueImageSync.
                delImageView.setOnClickListener {
                    deletedImages.add(image)
                    existingImages.remove(image)
                    refreshImageList()
                }
                // Only server images can show the cover badge. Newly picked local images never get
                // it in this strip.
                if (image.isCover == 1) {
                    tvCover.visibility = View.VISIBLE
                }
                findViewById<LinearLayout>(R.id.pictureMdfLl).addView(v)
            }
            for (path in newImagePaths) {
                val v = LayoutInflater.from(this)
                    .inflate(R.layout.item_photo_show_edit, null)
                val imageView = v.findViewById<NetworkImageView>(R.id.iv_product_image)
                val delImageView = v.findViewById<ImageView>(R.id.iv_product_del)
                imageView.setLocalImage(true)
                val options = BitmapFactory.Options()
                // inSampleSize 4 decodes at a quarter of the width and height, about a sixteenth
                // of the pixels, which is enough for a thumbnail.
                options.inSampleSize = 4
                val bitmap = BitmapFactory.decodeFile(path, options)
                imageView.setImageBitmap(bitmap)
                delImageView.setOnClickListener {
                    // The index is read before removal so the picker ID at the same position can
                    // be dropped too. This keeps newImagePaths and selectedPhotoIds parallel.
                    val pos = newImagePaths.indexOf(path)
                    newImagePaths.remove(path)
                    if (pos in selectedPhotoIds.indices) {
                        selectedPhotoIds.removeAt(pos)
                    }
                    refreshImageList()
                }
                findViewById<LinearLayout>(R.id.pictureMdfLl).addView(v)
            }
        }

        // The add tile appears while fewer than four images are shown, and never for
        // shared-variant products.
        if (existSize == 0 || existSize < 4) {
            if (!hasSameProducts) {
                val v = LayoutInflater.from(this)
                    .inflate(R.layout.item_photo_add, null)
                val tvAdd = v.findViewById<TextView>(R.id.tv_photo_add)
                if (existSize == 0) {
                    tvAdd.text = getString(R.string.product_add_image)
                } else {
                    // Shows how many of the four slots are used, e.g. "2/4".
                    tvAdd.text = "$existSize/4"
                }
                v.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The limit subtracts only server images, because the current new picks
                        // are passed back as already selected. For example, 1 server image allows
                        // 3 picks in total, including ones already chosen.
                        val maxCount = 4 - existingImages.size
                        val intent =
                            Intent(this@SingleProductEditActivity, PhotoPickerActivity::class.java)
                        intent.putExtra("column", 4)
                        intent.putExtra("MAX_COUNT", maxCount)
                        intent.putExtra("SHOW_CAMERA", true)
                        intent.putExtra("SHOW_GIF", true)
                        intent.putExtra("SELECTED_PHOTOS", newImagePaths)
                        intent.putExtra("SELECTED_PHOTO_IDS", selectedPhotoIds)
                        startActivityForResult(intent, REQUEST_SELECT_IMAGES)
                    }
                })
                findViewById<LinearLayout>(R.id.pictureMdfLl).addView(v)
            }
        }
    }


    // 压缩图片后上传
    private fun compressAndUploadImage(barcode: String, imagePath: String) {
        // Every upload uses this same tag, so onHttpResponse tells the uploads apart only by
        // requestJsonStr.
        val tag = logTag + "AddProductImages"
        Luban.with(this).apply {
            load(imagePath)
            // ignoreBy(100) tells Luban to leave files under 100 KB uncompressed.
            ignoreBy(100)
            setTargetDir(CompressConfig.targetDir)
            setCompressListener(object : OnCompressListener {
                override fun onStart() {
                }

                // If compression fails, the original file is uploaded instead. Each path still
                // produces one upload, which pendingUploads counts on.
                override fun onError(throwable: Throwable?) {
                    Logger.error("chl", "setCompressListener onError ==${throwable?.message}")
                    ProductApi.Companion.uploadProductImage(barcode, imagePath, tag)
                    addRequestTag(tag)
                }

                override fun onSuccess(file: File?) {
                    if (file != null) {
                        Logger.error("chl", "setCompressListener ==" + file.absolutePath)
                        // When this path is the cover, coverPhotoPath is moved to the compressed
                        // file. The later match then checks against the file actually sent.
                        if (coverPhotoPath != null && coverPhotoPath == imagePath) {
                            coverPhotoPath = file.absolutePath
                        }
                        ProductApi.Companion.uploadProductImage(barcode, file.absolutePath, tag)
                        addRequestTag(tag)
                    } else {
                        // A null result file falls back to uploading the original path.
                        ProductApi.Companion.uploadProductImage(barcode, imagePath, tag)
                        addRequestTag(tag)
                    }
                }
            })
        }.launch()
    }


    /**
     * Must run before initViews, which reads product and the three permission flags.
     */
    private fun loadProductFromIntent() {
        val intent = intent
        if (intent != null) {
            // A missing extra, or one that is not a Product, makes this cast throw.
            product = intent.getSerializableExtra("product") as Product
            // The locally stored images for this barcode become existingImages, the starting
            // content of the image strip.
            val images =
                ProductImageDao.getInstance().queryProductImages("barcode=?", arrayOf(product.sdkProduct.barcode))
            if (images.size > 0) {
                existingImages.addAll(images)
            }
        }
        // The flags are read once per screen. They decide which fields are editable or masked, and
        // which ones saveProduct validates and writes.
        canViewStock = RamState.hasCashierAuth(1369619075620503731L)
        canViewStockQuantity = RamState.hasCashierAuth(1369619075620456481L)
        canViewBuyPrice = RamState.hasCashierAuth(1376879633495704861L)
    }


    private fun initViews() {
        findViewById<AutofitTextView>(R.id.title_tv).setText(R.string.single_product_edit)
        findViewById<TextView>(R.id.right_tv).text = getString(R.string.save)
        findViewById<TextView>(R.id.right_tv).isClickable = true
        findViewById<TextView>(R.id.right_tv).setOnClickListener(this)
        findViewById<TextView>(R.id.sellPriceTv).text = getString(R.string.product_sellprice_add)
        findViewById<TextView>(R.id.buyPriceTv).text = getString(R.string.product_buyprice_add)
        val sdkProduct = product.sdkProduct
        // For clothing or maternity industries, more than one matching product marks this one as
        // shared. It then reveals the button that opens the multi-product editor.
        if (RamState.isClothingIndustry() || RamState.isMaternityIndustry()) {
            val sameAttr5Products = ProductDao.getInstance()
                .queryProducts(
                    "attribute5=? and attribute8=1", arrayOf(sdkProduct.attribute5)
                )
            if (sameAttr5Products.size > 1) {
                hasSameProducts = true
                findViewById<RelativeLayout>(R.id.editSameProductRl).visibility = View.VISIBLE
                findViewById<View>(R.id.editSameProductDv).visibility = View.VISIBLE
                findViewById<StateButton>(R.id.editSameProductBtn).setOnClickListener(this@SingleProductEditActivity)
            }
        }
        // When attribute8 is "1", item number, name and category are locked. Color and size rows
        // show attribute1 and attribute2 only when those are non-empty.
        if (sdkProduct.attribute8 == "1") {
            findViewById<AutofitTextView>(R.id.title_tv).setText(R.string.multi_product_edit)
            //款号项锁定
            findViewById<LinearLayout>(R.id.goodsNoLl).visibility = View.VISIBLE
            findViewById<View>(R.id.goodsNoDv).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.goodsNoLl).isEnabled = false
            findViewById<FormEditText>(R.id.goodsNoEt).isEnabled = false
            //商品名称、分类锁定
            findViewById<FormEditText>(R.id.nameEt).isEnabled = false
            findViewById<LinearLayout>(R.id.categoryLl).isEnabled = false
            findViewById<ImageView>(R.id.ctgDownArrowIv).visibility = View.GONE

            //设置背景色
            findViewById<LinearLayout>(R.id.goodsNoLl).setBackgroundColor(ViewUtil.getColor2(R.color.product_edit_un_change_item))
            findViewById<TextView>(R.id.goodsNoUnChangeTv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.nameUnChangeTv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.ctgUnChangeTv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.colorUnChangeTv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.sizeUnChangeTv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.goodsNoSignTv).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.nameLl).setBackgroundColor(ViewUtil.getColor2(R.color.product_edit_un_change_item))
            findViewById<LinearLayout>(R.id.categoryLl).setBackgroundColor(ViewUtil.getColor2(R.color.product_edit_un_change_item))

            if (!sdkProduct.attribute1.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.colorLl).visibility = View.VISIBLE
                findViewById<View>(R.id.colorDv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.colorTv).text = sdkProduct.attribute1
            }
            if (!sdkProduct.attribute2.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.sizeLl).visibility = View.VISIBLE
                findViewById<View>(R.id.sizeDv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.sizeTv).text = sdkProduct.attribute2
            }
        }
        findViewById<TextView>(R.id.barcodeTv).text = sdkProduct.barcode
        findViewById<FormEditText>(R.id.nameEt).setText(sdkProduct.name)
        // Puts the cursor after the loaded name.
        findViewById<FormEditText>(R.id.nameEt).setSelection(findViewById<FormEditText>(R.id.nameEt).length())
        if (sdkProduct.attribute4 != null) {
            findViewById<FormEditText>(R.id.goodsNoEt).setText(sdkProduct.attribute4)
            findViewById<FormEditText>(R.id.goodsNoEt).setSelection(findViewById<FormEditText>(R.id.goodsNoEt).length())
        }

        // The category is loaded only when the product has one. Otherwise selectedCategory stays
        // null and saving is blocked until the user picks one.
        if (sdkProduct.sdkCategory != null) {
            selectedCategory = SdkCategoryOption()
            selectedCategory?.categoryUid = sdkProduct.categoryUid
            selectedCategory?.sdkCategory = sdkProduct.sdkCategory
            refreshCategoryText()
        }
        // The category row always stays clickable, but it is disabled above for attribute8 "1"
        // products.
        findViewById<LinearLayout>(R.id.categoryLl).setOnClickListener(this)
        findViewById<FormEditText>(R.id.sellPriceEt).setText(NumberUtils.formatDefault(sdkProduct.showSellPrice))
        // Without canViewStock the stock field is disabled and greyed. It still shows the real
        // quantity when canViewStockQuantity is set.
        if (!canViewStock) {
            findViewById<FormEditText>(R.id.stockEt).isEnabled = false
            findViewById<FormEditText>(R.id.stockEt).setBackgroundColor(ViewUtil.getColor2(R.color.disable_bg))
        }
        // Without quantity permission the field shows "***" and is disabled. saveProduct then
        // skips validating and writing stock, so the mask is never parsed.
        if (canViewStockQuantity) {
            findViewById<FormEditText>(R.id.stockEt).setText(NumberUtils.scaleQuantity(sdkProduct.stock).toString())
        } else {
            findViewById<FormEditText>(R.id.stockEt).setText("***")
            findViewById<FormEditText>(R.id.stockEt).isEnabled = false
        }
        // The buy price follows the same rule: masked, disabled and skipped on save without
        // permission.
        if (canViewBuyPrice) {
            findViewById<FormEditText>(R.id.buyPriceEt).setText(NumberUtils.formatDefault(sdkProduct.buyPrice))
        } else {
            findViewById<FormEditText>(R.id.buyPriceEt).setText("***")
            findViewById<FormEditText>(R.id.buyPriceEt).isEnabled = false
        }
        refreshImageList()
        // In fresh or retail industries the unit row is shown. It can only be picked when the
        // product has no base unit yet.
        if (RamState.isFreshIndustry() || RamState.isRetailIndustry()) {
            findViewById<LinearLayout>(R.id.unitLl).visibility = View.VISIBLE
            findViewById<View>(R.id.dvUnit).visibility = View.VISIBLE
            if (product.sdkProduct.baseUnit == null) {
                findViewById<LinearLayout>(R.id.unitLl).setOnClickListener(this)
            } else {
                //暂不支持已经设置过单位的商品，再次编辑
                findViewById<TextView>(R.id.unitTv).text = product.sdkProduct.baseUnit.syncProductUnit?.name
                findViewById<ImageView>(R.id.unitDownArrowIv).visibility = View.GONE
                findViewById<TextView>(R.id.unitUnChangeTv).visibility = View.VISIBLE
            }
        }

        // The fragment is added once. Binding is posted 300 ms later on its container, because
        // commitAllowingStateLoss does not run the transaction at once.
        if (extraMessageFragment == null) {
            extraMessageFragment = ProductAddExtMsgFragment()
            fragmentManager.beginTransaction().add(R.id.single_edit_ext_msg_fl, extraMessageFragment).commitAllowingStateLoss()
            findViewById<FrameLayout>(R.id.single_edit_ext_msg_fl).postDelayed({
                extraMessageFragment?.bindProduct(product.sdkProduct)
            }, 300)

        }
        // Wholesale relabels the price rows and shows a wholesale price filled from sellPrice2.
        if (RamState.isWholesaleIndustry()) {
            findViewById<TextView>(R.id.sellPriceTv).text = getString(R.string.product_retail_price)
            findViewById<TextView>(R.id.buyPriceTv).text = getString(R.string.product_add_buy_price)
            findViewById<View>(R.id.wholesaleLine).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.wholesaleLl).visibility = View.VISIBLE
            findViewById<FormEditText>(R.id.wholesalePriceEt).setText(NumberUtils.formatDefault(sdkProduct.sellPrice2))
        }
    }

    private fun deleteProductImages() {
        // All deleted uids go in one request whose body starts as a copy of ApiUrls.CachedValues.
        val ids = deletedImages.map {
            it.uid
        }
        val url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/product/delImage")
        val payload = HashMap<String, Any?>(ApiUrls.CachedValues)
        payload["imageUids"] = ids
        val tag = "${logTag}delProductImages"
        // The reply is routed by the delProductImages tag. Local rows are removed only after the
        // server accepts.
        val request = ApiRequest<Any>(url, payload, null, tag)
        ManagerApp.getRequestQueue().add(request)
        addRequestTag(tag)
    }


    private fun saveProduct() {
        // A category is required before any field validation runs.
        if (selectedCategory == null) {
            showToastRes(R.string.select_category_first)
            return
        }
        // The barcode scale check runs first and alone. The !! requires extraMessageFragment to
        // exist, which initViews ensures.
        var valid = extraMessageFragment?.validateBarcodeScale(product.sdkProduct.barcode)!!
        if (!valid) return
        // The non-short-circuit "and" runs every testValidity call, so each invalid field shows
        // its own error rather than only the first one.
        valid = findViewById<FormEditText>(R.id.nameEt).testValidity() and extraMessageFragment!!.validateCustomerPrice()
        valid = valid and findViewById<FormEditText>(R.id.sellPriceEt).testValidity()
        // Only fields the user is allowed to see are validated.
        if (canViewBuyPrice) {
            valid = valid and findViewById<FormEditText>(R.id.buyPriceEt).testValidity()
        }
        if (canViewStockQuantity) {
            valid = valid and findViewById<FormEditText>(R.id.stockEt).testValidity()
        }
        if (RamState.isWholesaleIndustry()) {
            valid = valid and findViewById<FormEditText>(R.id.wholesalePriceEt).testValidity()
        }

        if (valid) {
            val sdkProduct = product.sdkProduct
            sdkProduct.name = findViewById<FormEditText>(R.id.nameEt).text.toString()
            sdkProduct.sdkCategory = selectedCategory?.sdkCategory
            val retailDecimal = NumberUtils.parseDecimal(findViewById<FormEditText>(R.id.sellPriceEt).text.toString())
            // Changes are compared by value with compareTo, so 10 and 10.00 count as equal and
            // nothing is reported.
            if (retailDecimal.compareTo(sdkProduct.sellPrice) != 0) {
                ErrorReporter.reportSellPriceChange(sdkProduct.barcode, NumberUtils.formatDefault(sdkProduct.sellPrice), NumberUtils.formatDefault(retailDecimal))
            }
            sdkProduct.sellPrice = retailDecimal
            if (RamState.isWholesaleIndustry()) {
                sdkProduct.sellPrice2 = NumberUtils.parseDecimal(findViewById<FormEditText>(R.id.wholesalePriceEt).text.toString())
            }
            // Buy price and stock are written back only with permission. Otherwise the stored
            // values are kept as they are.
            if (canViewBuyPrice) {
                val buyDecimal = NumberUtils.parseDecimal(findViewById<FormEditText>(R.id.buyPriceEt).text.toString())
                if (buyDecimal.compareTo(sdkProduct.buyPrice) != 0) {
                    ErrorReporter.reportBuyPriceChange(sdkProduct.barcode, NumberUtils.formatDefault(sdkProduct.buyPrice), NumberUtils.formatDefault(buyDecimal))
                }
                sdkProduct.buyPrice = buyDecimal
            }
            if (canViewStockQuantity) {
                val stockDecimal = NumberUtils.parseDecimal(findViewById<FormEditText>(R.id.stockEt).text.toString())
                if (stockDecimal.compareTo(sdkProduct.stock) != 0) {
                    ErrorReporter.reportStockChange(sdkProduct.barcode, NumberUtils.formatDefault(sdkProduct.stock), NumberUtils.formatDefault(stockDecimal))
                }
                sdkProduct.stock = stockDecimal
            }
            // The item number is always overwritten from the field, even when it is locked or
            // empty.
            sdkProduct.attribute4 = findViewById<FormEditText>(R.id.goodsNoEt).text.toString()
            extraMessageFragment?.applyExtMsg(product.sdkProduct)
            //设置基本单位
            selectedUnit?.let {
                val productUnits = ArrayList<ProductUnitDto>(1)
                val baseDto = ProductUnitDto()
                baseDto.enable = 1
                baseDto.exchangeQuantity = BigDecimal.ONE
                baseDto.isBase = 1
                baseDto.isRequest = 0
                baseDto.productUid = product.sdkProduct.uid
                baseDto.productUnitUid = it.uid
                baseDto.unitName = it.name
                productUnits.add(baseDto)
                product.sdkProduct.productUnits = productUnits
            }
            //默认允许积分
            if (sdkProduct.isPoint == null) {
                sdkProduct.isPoint = 1
            }
            //待发起图片处理之前，先下发商品属性设置
            submitProduct(product.sdkProduct)

        }
    }

    private fun refreshCategoryText() {
        // Builds the path from root to leaf: collectCategoryPath prepends the ancestors, then the
        // selected option is appended.
        val categoryPath = ArrayList<SdkCategoryOption>(1)
        // 构建面包屑路径
        collectCategoryPath(selectedCategory, categoryPath)
        categoryPath.add(selectedCategory!!)

        val sb = StringBuilder()
        for (categoryOption in categoryPath) {
            sb.append(categoryOption.sdkCategory.name).append("/")
        }
        // Drops the trailing slash, e.g. "Food/Drinks/" becomes "Food/Drinks".
        val displayText = sb.substring(0, sb.length - 1)

        // 恢复分类名称颜色
        findViewById<TextView>(R.id.categoryTv).setTextColor(ViewUtil.getColor2(R.color.product_add_content))

        // 如果路径包含多级，设置不同颜色
        val firstSeparatorIndex = displayText.indexOf("/")
        // With a parent level, only the root segment is recolored and made smaller. For example,
        // in "Food/Drinks" the spans cover indices 0 to 4, which is "Food".
        if (firstSeparatorIndex > 0) {
            val spannableString = SpannableString(displayText)
            val blueColorSpan = ForegroundColorSpan(ViewUtil.getColor2(R.color.title_text))
            spannableString.setSpan(blueColorSpan, 0, firstSeparatorIndex,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            val smallSizeSpan = AbsoluteSizeSpan(ViewUtil.getDimenPixelSize(R.dimen.dp_12))
            spannableString.setSpan(smallSizeSpan, 0, firstSeparatorIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            findViewById<TextView>(R.id.categoryTv).text = spannableString
        } else {
            findViewById<TextView>(R.id.categoryTv).text = displayText
        }
    }

    /**
     * Walks upward through CategoryTable.getParentOption and inserts each parent at index 0, so
     * the list ends up in root-first order. The recursion stops when no parent is returned, and
     * option must be non-null.
     */
    private fun collectCategoryPath(option: SdkCategoryOption?, categoryPath: ArrayList<SdkCategoryOption>?) {
        val parentOption = CategoryTable.getInstance().getParentOption(option!!.categoryUid)
        if (parentOption != null) {
            categoryPath?.add(0, parentOption)
            collectCategoryPath(parentOption, categoryPath)
        }
    }

    /**
     * Fetches current stock for this one product. The queryStockByProductUids branch stores it
     * locally and refreshes the field.
     */
    private fun queryStock() {
        showLoadingText(getString(R.string.get_new_stock))
        val uidList = arrayListOf(product.sdkProduct.uid)
        val tag = "${logTag}queryStockByProductUids"
        StockTakingApi.queryStockByProductUids(tag, uidList)
        addRequestTag(tag)
    }


    /**
     * Deletion always comes before upload. The delete reply starts the uploads itself, so only one
     * branch runs here.
     */
    private fun continueImageSync() {
        if (deletedImages.size > 0) {
            deleteProductImages()
        } else if (newImagePaths.size > 0) {
            uploadNewImages()
        }
    }

    private fun uploadNewImages() {
        // Set before any compression starts, so each later response can count down from the full
        // batch size.
        pendingUploads = newImagePaths.size
        for (path in newImagePaths) {
            compressAndUploadImage(product.sdkProduct.barcode, path)
        }
    }

    private fun notifyEditSuccess() {
        // Rebuilds the add_product tag rather than using the tag of the step that finished. This
        // way the dialog from submitProduct gets the success event whichever request ended the
        // chain.
        val tag = logTag + "add_product"
        val editSuccessEvent = LoadingEvent()
        editSuccessEvent.tag = tag
        editSuccessEvent.status = 1
        editSuccessEvent.type = 4
        editSuccessEvent.msg = ViewUtil.getString2(R.string.edit_product_success)
        BusProvider.getInstance().post(editSuccessEvent)
    }

    private fun openPosSale() {
        // The product is handed to label printing through the label list (labelPrintProducts) with
        // quantity 1. That list is cleared when the label print result comes back.
        val labelProduct = Product(this.product.sdkProduct, BigDecimal.ONE)
        val products = ArrayList<Product>(1)
        products.add(labelProduct)
        // The shared list's contents are replaced in place rather than the list being reassigned.
        RamState.appSettings.labelPrintProducts.run { clear(); addAll(products) }
        ActivityNavigator.openLabelPrintTemplateSelect(this, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Each request code has its own handling, and unknown codes are ignored.
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_SINGLE_PRODUCT_EDIT_DONE -> {
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }

            REQUEST_SELECT_CATEGORY -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    selectedCategory = data.getSerializableExtra("categorySelected") as SdkCategoryOption
                    refreshCategoryText()
                }
            }

            REQUEST_LABEL_PRINT -> {
                RamState.appSettings.labelPrintProducts.clear()
            }

            REQUEST_SELECT_IMAGES -> {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        val addImagePaths = data.getStringArrayListExtra("SELECTED_PHOTOS")
                        // The picker returns the whole selection, so both lists are replaced
                        // rather than appended to.
                        newImagePaths.clear()
                        // The !! throws if a RESULT_OK result arrives without this extra.
                        newImagePaths.addAll(addImagePaths!!)

                        val addSelPhotoIds = data.getIntegerArrayListExtra("SELECTED_PHOTO_IDS")
                        selectedPhotoIds.clear()
                        selectedPhotoIds.addAll(addSelPhotoIds!!)
                        Logger.error("chl", "======addImagePaths===size ===" + newImagePaths.size)
                        // 处理封面图片选择
                        coverPhotoPath = data.getStringExtra("COVER_PHOTO_PATH")
                        refreshImageList()
                    }
                }
            }

            REQUEST_SELECT_UNIT -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // A null extra clears the unit and blanks its label.
                    selectedUnit = data.getSerializableExtra("args_select_unit") as SyncProductUnit?
                    findViewById<TextView>(R.id.unitTv).text = selectedUnit?.name
                }
            }

            // Results for code 169 go to the extra-info fragment unchanged.
            169 -> {
                extraMessageFragment?.onActivityResult(requestCode, resultCode, data)
            }
        }
    }


    /**
     * Receives every bus response but acts only on tags this activity registered. On success the
     * branches form the save chain: add_product, then delProductImages, then one AddProductImages
     * per file, then updateProductImages, then the success event.
     */
    @Subscribe
    fun onHttpResponse(resp: ApiRespondData<*>) {
        val tag = resp.tag
        if (requestTags.contains(tag)) {
            if (resp.isSuccess) {
                if (tag.contains("add_product")) {
                    // 如果有图片需要处理，继续图片处理流程
                    if (deletedImages.size > 0 || newImagePaths.size > 0) {
                        // 如果没有任何封面图片已选择，则自动选择第一张新图片作为封面
                        if (coverPhotoPath == null) {
                            // The automatic cover applies only when none was picked and no server
                            // images remain. For example, deleting both old images and adding two
                            // new ones makes the first new path the cover.
                            if (existingImages.size == 0) {// 没有原有图片或原有者全部被删除
                                if (newImagePaths.size > 0) {
                                    coverPhotoPath = newImagePaths[0]
                                }
                            }
                        }
                        continueImageSync()
                    } else {
                        // 没有图片需要处理，直接完成
                        notifyEditSuccess()
                    }
                } else if (tag.contains("delProductImages")) {
                    // Local image rows are removed only after the server confirms the delete.
                    for (image in deletedImages) {
                        ProductImageDao.getInstance().deleteImage(image)
                    }

                    // 删除完成后，继续上传新图片
                    if (newImagePaths.size > 0) {
                        uploadNewImages()
                    } else {
                        notifyEditSuccess()
                    }
                } else if (tag.contains("AddProductImages")) {
                    // Each upload reply is saved as a local image row for this barcode, using the
                    // server uid and path.
                    val imageResponse = resp.result as EditProductImageResponse
                    Logger.error("chl", "data.requestJsonStr =" + resp.requestJsonStr)
                    Logger.error("chl", "TAG_ADD_PRODUCT_IMAGE uid =" + imageResponse.uid)
                    val productImage = SdkProductImage(imageResponse.uid)
                    productImage.path = imageResponse.imagePath
                    productImage.barcode = product.sdkProduct.barcode
                    productImage.productName = product.sdkProduct.name
                    productImage.sdkProduct = product.sdkProduct
                    ProductImageDao.getInstance().saveImage(productImage)
                    // 检查是否为新选择的封面图片
                    if (coverPhotoPath != null && coverPhotoPath!!.contains(resp.requestJsonStr)) {
                        coverPhotoUid = imageResponse.uid
                    }
                    // The last outstanding reply decides what happens next.
                    pendingUploads--
                    if (pendingUploads == 0) {
                        // A positive coverPhotoUid means the cover upload was matched, so the
                        // cover request runs. Otherwise the chain ends here.
                        if (coverPhotoUid > 0) {
                            // 更新封面
                            requestUpdateImages(coverPhotoUid)
                        } else {
                            notifyEditSuccess()
                        }
                    }
                } else if (tag.contains("updateProductImages")) {
                    // The new cover is recorded locally only after the server accepts it.
                    ProductImageDao.getInstance().updateCoverPhoto(product.sdkProduct.barcode, coverPhotoUid)
                    notifyEditSuccess()
                } else if (tag == "${logTag}queryStockByProductUids") {
                    dismissLoading()
                    // Only the first entry is used, because a single uid was queried.
                    val stocks = resp.result as Array<ProductStock>
                    if (stocks.isNotEmpty()) {
                        ProductDao.getInstance().updateStock(stocks[0].productUid, stocks[0].stock)
                        // Reloads the product from the local table so the field shows the stored
                        // stock.
                        ProductDao.getInstance().refreshProduct(product)
                        if (canViewStockQuantity) {
                            findViewById<FormEditText>(R.id.stockEt).setText(NumberUtils.formatDefault(product.sdkProduct.stock))
                        }
                    }
                }
            } else {
                // A null volleyError means the server answered with an error, so the dialog gets a
                // status 2 event with the message. Otherwise it is a network error: the dialog is
                // closed and the network handler runs if the screen is resumed.
                if (tag.contains("add_product")) {
                    if (resp.volleyError == null) {
                        val editFailEvent = LoadingEvent()
                        editFailEvent.tag = tag
                        editFailEvent.status = 2
                        editFailEvent.type = 0
                        editFailEvent.msg = resp.allErrorMessage
                        BusProvider.getInstance().post(editFailEvent)
                    } else {
                        loadingDialog.dismissAllowingStateLoss()
                        if (resumed) {
                            NetworkErrorHandler.getInstance().handle(this)
                        }
                    }
                } else if (tag.contains("delProductImages")) {
                    // A failed delete does not stop pending uploads. They still run, and no
                    // failure event is sent in that case.
                    if (newImagePaths.size > 0) {
                        uploadNewImages()
                    } else {
                        if (resp.volleyError == null) {
                            val editFailEvent = LoadingEvent()
                            editFailEvent.tag = tag
                            editFailEvent.status = 2
                            editFailEvent.type = 0
                            editFailEvent.msg = resp.allErrorMessage
                            BusProvider.getInstance().post(editFailEvent)
                        } else {
                            loadingDialog.dismissAllowingStateLoss()
                            if (resumed) {
                                NetworkErrorHandler.getInstance().handle(this)
                            }
                        }
                    }
                } else if (tag.contains("AddProductImages")) {
                    // Failures count down too. The error event is posted only when the failing
                    // reply is the last one outstanding.
                    pendingUploads--
                    if (pendingUploads == 0) {
                        if (resp.volleyError == null) {
                            val editFailEvent = LoadingEvent()
                            editFailEvent.tag = tag
                            editFailEvent.status = 2
                            editFailEvent.type = 0
                            editFailEvent.msg = resp.allErrorMessage
                            BusProvider.getInstance().post(editFailEvent)
                        } else {
                            loadingDialog.dismissAllowingStateLoss()
                            if (resumed) {
                                NetworkErrorHandler.getInstance().handle(this)
                            }
                        }
                    }
                } else if (tag.contains("updateProductImages")) {
                    if (resp.volleyError == null) {
                        val editFailEvent = LoadingEvent()
                        editFailEvent.tag = tag
                        editFailEvent.status = 2
                        editFailEvent.type = 0
                        editFailEvent.msg = resp.allErrorMessage
                        BusProvider.getInstance().post(editFailEvent)
                    } else {
                        loadingDialog.dismissAllowingStateLoss()
                        if (resumed) {
                            NetworkErrorHandler.getInstance().handle(this)
                        }
                    }
                } else if (tag == "${logTag}queryStockByProductUids") {
                    // A stock query failure shows the server message as a toast, or the network
                    // handler when resumed.
                    dismissLoading()
                    if (resp.volleyError == null) {
                        showToastText(resp.allErrorMessage)
                    } else if (resumed) {
                        NetworkErrorHandler.getInstance().handle(this)
                    }
                }
            }
        }
    }

    @Subscribe
    fun onLoadingEvent(loadingEvent: LoadingEvent) {
        // Only events carrying this activity's add_product tag are handled. Action code 6 hands
        // the product to label printing and closes, while 8 returns RESULT_OK and closes.
        if (loadingEvent.tag == "${logTag}add_product") {
            when (loadingEvent.actionCode) {
                6 -> {
                    openPosSale()
                    finish()
                }

                8 -> {
                    setResult(RESULT_OK)
                    finish()
                }
            }
        }
    }


    override fun onFirstFocus(): Boolean {
        // Stock is fetched when the window first gets focus, not in onCreate.
        queryStock()
        return super.onFirstFocus()
    }

    override fun onTitleLeftClick(view: View?) {
        DeviceUtil.preventDoubleClick(view)
        super.onTitleLeftClick(view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_product_edit)
        // The bus is registered before any request can be sent. loadProductFromIntent must run
        // before initViews.
        registerBus()
        loadProductFromIntent()
        initViews()
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.editSameProductBtn -> {
                // Opens the multi-product editor with this product. The button is only wired when
                // hasSameProducts is set.
                ActivityNavigator.openMultiProductEdit(this, product)
            }

            R.id.right_tv -> {
                saveProduct()
            }

            R.id.categoryLl -> {
                DeviceUtil.preventDoubleClick(v)
                // The current selection is passed so the picker can start from it.
                ActivityNavigator.openCategorySelect(this, selectedCategory)
            }

            R.id.unitLl -> {
                ActivityNavigator.openUnitSelect(this, selectedUnit)
            }
        }
    }
}
