/*
 * Edits a group of products that share one attribute4 value and have attribute8 set to 1, treating
 * each as one color-size combination of a single item. On first focus it loads those products from
 * the local database into the shared RamState.colorSizeProducts list, works out the selected
 * colors and sizes from them, and asks the server for fresh stock; picking more colors or sizes
 * adds generated combinations to the same list. Saving validates the form, copies the name,
 * prices, category and extra fields onto every item, rejects new barcodes that already exist or
 * repeat, and submits all items in one request. After the server accepts them, the activity
 * deletes removed images, compresses and uploads new ones, and links images to every product of
 * their color. It then posts a success LoadingEvent on the save tag, whose action codes decide
 * whether label printing opens before the screen closes.
 */
package cn.valririo.www.android_phone_pos.activity.product

import android.annotation.SuppressLint
import android.app.Activity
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
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.common.util.ActivityNavigator
import app.common.util.ViewUtil
import app.data.dao.CategoryTable
import app.data.dao.ProductColorSizeBaseDao
import cn.valririo.www.database.ProductDao
import cn.valririo.www.database.ProductImageDao
import app.cart.CompressConfig
import app.cart.ErrorReporter
import app.customer.StockTakingApi
import app.http.queue.ResponseListener
import app.log.Logger
import app.util.DeviceUtil
import app.util.ImageUrlUtils
import app.util.NumberUtils

import com.squareup.otto.Subscribe

import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.activity.comm.NetworkErrorHandler
import cn.valririo.www.android_phone_pos.activity.comm.ProductApi
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.app.RamState
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.ProductStock
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.view.PredicateLayout
import cn.valririo.www.vo.ColorSizeProduct
import cn.valririo.www.vo.SdkCategoryOption
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductColorSize
import cn.valririo.www.vo.SdkProductImage
import cn.valririo.www.vo.SdkProductImageUpload

import com.andreabaccega.widget.FormEditText
import com.android.volley.toolbox.NetworkImageView

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

import java.io.File
import java.math.BigDecimal
import java.util.concurrent.atomic.AtomicInteger

import me.grantland.widget.AutofitTextView

/**
 * Receives server responses and loading events through the Otto bus registered in onCreate, and
 * acts as click listener both for its own views and for the loading dialog's function buttons.
 */
class MultiProductEditActivity : BaseActivity(), View.OnClickListener {

    /**
     * Images whose upload succeeded during the current save; uploadImages replaces it with a new
     * list and saveImages links its entries to products.
     */
    private var uploadedImages = ArrayList<SdkProductImageUpload>()

    /**
     * Mirrors the unify-price checkbox inside its listener, where it decides which price rows are
     * visible.
     */
    private var unifyPrice = true /* 统一售价 */
    /**
     * The product passed in the intent; its sdkProduct supplies the shared attribute4, name,
     * category and prices shown on first display, and the attribute4 copied onto generated items.
     */
    private lateinit var product: Product
    private lateinit var loadingDialog: LoadingDialog
    /**
     * Second copy of the loaded rows, kept apart from the edited items so save can compare old
     * sell price, buy price and stock per uid; queryStocks also takes its uids.
     */
    private var originalProducts: List<SdkProduct>? = null /* 原商品集合 */
    /**
     * Colors in use, filled from the database on load and replaced by the color settings result;
     * colors found in the database carry isUnRemove and their existing images.
     */
    private var selectedColors = ArrayList<SdkProductColorSize>() /* 选择的颜色 */
    /**
     * Sizes in use; entries loaded from the database are marked isUnRemove, which
     * generateColorSizeProducts reads to skip pairs that already exist.
     */
    private var selectedSizes = ArrayList<SdkProductColorSize>() /* 选择的颜码 */
    /**
     * Category applied to all items on save; starts from the source product's category and is
     * replaced by the category picker result.
     */
    private lateinit var selectedCategoryOption: SdkCategoryOption /* 选择分类 */
    /**
     * Keys of generated pairs, each a color number followed by a size number, so "01" and "M" give
     * "01M"; a key present here stops the same pair from being generated twice.
     */
    private val generatedKeys = ArrayList<String?>(1) /* 已生成的颜色+尺码编号 */
    /**
     * Permission flags read once in readIntentExtras; when stock editing is denied, onFirstFocus
     * disables the stock row.
     */
    private var canEditStock = false
    private var canViewStock = false
    /**
     * When false the buy price field is masked and disabled, and save neither overwrites buy
     * prices nor reports buy price changes.
     */
    private var canViewBuyPrice = false
    /**
     * Fragment for extra product fields; onSaveClick unwraps its validation result with !!, so it
     * must have been added before saving.
     */
    private var extFragment: ProductAddExtMsgFragment? = null
    /**
     * Sum of buy prices over items that have one; stays null when no item has a buy price, which
     * the summary shows as not set.
     */
    private var totalBuyPrice: BigDecimal? = null
    /**
     * Sum of item stock; loadExistingProducts adds to it and refreshSummary recomputes it from
     * zero.
     */
    private var totalStock: BigDecimal = BigDecimal.ZERO
    /**
     * False when the last refreshSummary found an item without a sell price; starts true before
     * any summary has run.
     */
    private var sellPriceSet: Boolean = true
    /**
     * Number of uploads still running; it is only initialized when there are new images, and every
     * finished upload lowers it whether it failed or not.
     */
    private lateinit var pendingImageCount: AtomicInteger

    /**
     * Order matters here: readIntentExtras sets the lateinit product and resets the shared list,
     * and initViews reads product straight away.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multi_product_edit)
        // Registration lets onHttpResponse and onLoadingEvent receive the events posted on the
        // bus.
        registerBus()
        readIntentExtras()
        initViews()
    }

    /**
     * loadExistingProducts has to run first, because queryStocks needs originalProducts and the
     * two show calls need the colors and sizes it collects; totalStock is also only known after
     * it.
     */
    override fun onFirstFocus(): Boolean {
        loadExistingProducts() /* 先加载出来然后再刷新 */
        queryStocks()
        showColorSelection(selectedColors)
        showSizeSelection(selectedSizes)
        // 更新库存统计
        if (totalStock > BigDecimal.ZERO) {
            // A positive total shows the count, for example 5 pieces over all items; zero shows
            // the not-set text.
            findViewById<TextView>(R.id.stockTv).text = getString(R.string.all_count, NumberUtils.formatDefault(totalStock))
            findViewById<TextView>(R.id.stockTv).isActivated = true
        } else {
            findViewById<TextView>(R.id.stockTv).text = getString(R.string.has_not_set)
            findViewById<TextView>(R.id.stockTv).isActivated = false
        }
        // Missing view permission masks the total with *** and disables the stock row, overriding
        // the text set just above.
        if (!canViewStock) {
            findViewById<TextView>(R.id.stockTv).text = "***"
            findViewById<TextView>(R.id.stockTv).isActivated = false
            findViewById<LinearLayout>(R.id.stockLl).isEnabled = false
        }
        // Missing edit permission also greys the row and hides its arrow; this check is
        // independent of the view check, so both can apply at once.
        if (!canEditStock) {
            findViewById<LinearLayout>(R.id.stockLl).isEnabled = false
            findViewById<TextView>(R.id.stockTv).setBackgroundColor(ViewUtil.getColor2(R.color.disable_bg))
            findViewById<ImageView>(R.id.stockArrowIv).visibility = View.GONE
        }
        return super.onFirstFocus()
    }

    @Subscribe
    fun onHttpResponse(data: ApiRespondData<*>) {
        // Only responses whose tag this activity registered through addRequestTag are handled, so
        // other screens' responses on the same bus are ignored.
        if (this.requestTags.contains(data.tag)) {
            if (data.isSuccess) {
                // A successful product save starts the image steps; the save tag is matched with
                // contains rather than equality.
                if ((data.tag as String).contains("add_product")) {
                    syncImages()
                } else if (data.tag == logTag + "queryStockByProductUids") {
                    dismissLoading()
                    val productStocks = data.result as Array<ProductStock>
                    for (productStock in productStocks) {
                        ProductDao.getInstance().updateStock(productStock.productUid, productStock.stock)
                    }
                    if (RamState.colorSizeProducts != null) {
                        for (colorSizeProduct in RamState.colorSizeProducts) {
                            ProductDao.getInstance().refreshProductCache(colorSizeProduct.sdkProduct)
                        }
                    }
                }
            } else {
                // A save failure without a network error is a server-side rejection; its message
                // goes back to the loading dialog as a LoadingEvent with status 2 on the save tag
                // instead of dismissing the dialog here.
                if ((data.tag as String).contains("add_product") && data.volleyError == null) {
                    val loadingEvent = LoadingEvent()
                    loadingEvent.tag = data.tag
                    loadingEvent.status = 2
                    loadingEvent.type = 0
                    loadingEvent.msg = data.allErrorMessage
                    BusProvider.getInstance().post(loadingEvent)
                } else if (data.tag == logTag + "queryStockByProductUids") {
                    dismissLoading()
                    // A server message is shown as a toast; a network error goes to the shared
                    // handler only while the activity is active.
                    if (data.volleyError == null) {
                        showToastText(data.allErrorMessage)
                    } else if (isActive) {
                        NetworkErrorHandler.getInstance().handle(this)
                    }
                } else if ((data.tag as String).contains("add_product")) {
                    this.loadingDialog.dismissAllowingStateLoss()
                    if (isActive) {
                        NetworkErrorHandler.getInstance().handle(this)
                    }
                }
            }
        }
    }

    @Subscribe
    fun onLoadingEvent(loadingEvent: LoadingEvent) {
        if (loadingEvent.tag == logTag + "add_product") {
            when (loadingEvent.actionCode) {
                6 -> {
                    // This must run before the shared list is cleared, because it builds its
                    // product list from RamState.colorSizeProducts.
                    openProductEditPage()

                    RamState.colorSizeProducts.clear()
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                // Closes without opening the label print page.
                8 -> {
                    RamState.colorSizeProducts.clear()
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                else -> {}
            }
        }
    }

    /**
     * Hides the soft keyboard before the normal back handling runs.
     */
    override fun onTitleLeftClick(v: View?) {
        DeviceUtil.hideKeyboard(v)
        super.onTitleLeftClick(v)
    }

    /**
     * Fills the form from the source product and wires the clicks; it needs product and the
     * permission flags, so readIntentExtras must have run first.
     */
    private fun initViews() {
        val product = this.product.sdkProduct
        findViewById<AutofitTextView>(R.id.title_tv).setText(R.string.multi_product_edit)
        findViewById<TextView>(R.id.right_tv).setText(R.string.save)
        findViewById<TextView>(R.id.right_tv).isClickable = true
        findViewById<TextView>(R.id.right_tv).setOnClickListener(this)

        findViewById<TextView>(R.id.sellPriceTv).text = getString(R.string.product_sellprice_add)
        findViewById<TextView>(R.id.buyPriceTv).text = getString(R.string.product_buyprice_add)

        findViewById<LinearLayout>(R.id.categoryLl).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.colorLl).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.sizeLl).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.stockLl).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.singleBarcodeSetLl).setOnClickListener(this)

        // attribute4 is shown unchanged; it is also the value every item of this group shares and
        // the prefix of generated barcodes.
        findViewById<TextView>(R.id.goodsNoTv).text = product.attribute4

        findViewById<FormEditText>(R.id.nameEt).setText(product.name)
        // Puts the cursor after the existing name.
        findViewById<FormEditText>(R.id.nameEt).setSelection(product.name.length)
        // A fresh option holding only the product's category uid and category, which is all
        // updateCategoryText and the picker read from it.
        selectedCategoryOption = SdkCategoryOption()
        selectedCategoryOption.categoryUid = product.categoryUid
        selectedCategoryOption.sdkCategory = product.sdkCategory
        updateCategoryText()

        findViewById<FormEditText>(R.id.sellPriceEt).setText(NumberUtils.formatDefault(product.sellPrice))
        // Without buy price permission the field shows *** and is disabled, and onSaveClick then
        // never parses it.
        if (canViewBuyPrice) {
            findViewById<FormEditText>(R.id.buyPriceEt).setText(NumberUtils.formatDefault(product.buyPrice))
        } else {
            findViewById<FormEditText>(R.id.buyPriceEt).setText("***")
            findViewById<FormEditText>(R.id.buyPriceEt).isEnabled = false
        }
        findViewById<LinearLayout>(R.id.unifySellPriceLl).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.unifyBuyPriceLl).setOnClickListener(this)

        // Checked means one sell price and one buy price for all items, typed in here; unchecked
        // hides those fields and shows the rows that open per-item price setting.
        findViewById<CheckBox>(R.id.unifyPriceCb).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                unifyPrice = isChecked
                if (unifyPrice) {
                    findViewById<LinearLayout>(R.id.sellPriceLl).visibility = View.VISIBLE
                    findViewById<View>(R.id.sellPriceDv).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.buyPriceLl).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.unifySellPriceLl).visibility = View.GONE
                    findViewById<View>(R.id.unifyBuyPriceDv).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.unifyBuyPriceLl).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.sellPriceLl).visibility = View.GONE
                    findViewById<View>(R.id.sellPriceDv).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.buyPriceLl).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.unifySellPriceLl).visibility = View.VISIBLE
                    findViewById<View>(R.id.unifyBuyPriceDv).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.unifyBuyPriceLl).visibility = View.VISIBLE
                }
            }
        })
        findViewById<LinearLayout>(R.id.singleBarcodeSetLl).setOnClickListener(this)

        /* 加载商品扩展信息fragment */
        if (this.extFragment == null) {
            // The null check keeps the fragment from being added twice if initViews runs again.
            this.extFragment = ProductAddExtMsgFragment.newInstance()
            // The transaction is only scheduled by commitAllowingStateLoss, so bindProduct is
            // posted 300 ms later rather than being called right after it.
            this.fragmentManager.beginTransaction().add(R.id.multi_edit_ext_msg_fl, this.extFragment).commitAllowingStateLoss()

            findViewById<FrameLayout>(R.id.multi_edit_ext_msg_fl).postDelayed(object : Runnable {
                override fun run() {
                    extFragment?.bindProduct(this@MultiProductEditActivity.product.sdkProduct)
                }
            }, 300)
        }
    }

    /**
     * Shows the category path root first, for example parent Apparel and child Shirts give
     * "Apparel/Shirts"; the part before the first slash, here index 0 to 7 ("Apparel"), gets the
     * title color and a 12dp text size.
     */
    private fun updateCategoryText() {
        val chain = ArrayList<SdkCategoryOption>(1)
        // collectCategoryChain fills in the ancestors root first; the selected option is appended
        // as the last element.
        collectCategoryChain(selectedCategoryOption, chain)
        chain.add(selectedCategoryOption)

        val sb = StringBuilder()
        for (categoryOption in chain) {
            sb.append(categoryOption.sdkCategory.name).append("/")
        }

        // Drops the trailing slash; the chain always holds at least the selected option, so the
        // builder is never empty here.
        val categoryName = sb.substring(0, sb.length - 1)
        findViewById<TextView>(R.id.categoryTv).setTextColor(ViewUtil.getColor2(R.color.product_add_content))
        val sepIndex = categoryName.indexOf("/")
        // No slash, or one at index 0, means a single level or an empty first name, so plain text
        // is shown.
        if (sepIndex > 0) {
            val ssb = SpannableString(categoryName)
            ssb.setSpan(ForegroundColorSpan(ViewUtil.getColor2(R.color.title_text)), 0, sepIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            ssb.setSpan(AbsoluteSizeSpan(ViewUtil.getDimenPixelSize(R.dimen.dp_12)), 0, sepIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            findViewById<TextView>(R.id.categoryTv).text = ssb
        } else {
            findViewById<TextView>(R.id.categoryTv).text = categoryName
        }
    }

    /**
     * Reorders the shared list so items of the same color (attribute1) sit together and marks the
     * final item of each group with last. Groups follow HashMap iteration order, so group order
     * may change, while items inside a group keep their list order. Example: Red-S, Blue-S, Red-M
     * become Red-S, Red-M (last), Blue-S (last), or the same with the Blue group first.
     */
    private fun groupColorSizeProducts() {
        val colorProductMap = HashMap<String?, ArrayList<ColorSizeProduct>>()

        for (colorSizeProduct in RamState.colorSizeProducts) {
            // Every flag is cleared first, so after regrouping only the group ends carry last.
            colorSizeProduct.last = false

            if (colorProductMap.containsKey(colorSizeProduct.sdkProduct.attribute1)) {
                val products = colorProductMap[colorSizeProduct.sdkProduct.attribute1]
                products?.add(colorSizeProduct)
            } else {
                val products = ArrayList<ColorSizeProduct>()
                products.add(colorSizeProduct)
                colorProductMap[colorSizeProduct.sdkProduct.attribute1] = products
            }
        }

        // The list is rebuilt in place, so every holder of RamState.colorSizeProducts sees the new
        // order.
        RamState.colorSizeProducts.clear()
        for (entry in colorProductMap.entries) {
            val products = entry.value
            val lastOne = products[products.size - 1]
            lastOne.last = true

            RamState.colorSizeProducts.addAll(products)
        }
    }

    /**
     * Reads the source product, resets the shared list and reads the three permission flags by
     * their fixed authority ids.
     */
    private fun readIntentExtras() {
        val intent = intent
        if (intent != null) {
            this.product = intent.getSerializableExtra("product") as Product
        }

        // The shared list is created when absent and emptied otherwise, so items from an earlier
        // screen never carry over.
        if (RamState.colorSizeProducts == null) {
            RamState.colorSizeProducts = ArrayList<ColorSizeProduct>()
        } else {
            RamState.colorSizeProducts.clear()
        }

        canEditStock = RamState.hasCashierAuth(1369619075620503731L)
        canViewStock = RamState.hasCashierAuth(1369619075620456481L)
        canViewBuyPrice = RamState.hasCashierAuth(1376879633495704861L)
    }

    /**
     * Rebuilds the shared list from the database rows of this attribute4 group and collects the
     * colors and sizes they use. Since rows are sorted by attribute1, a change of attribute1
     * between neighbours marks the previous item as last of its color, and the final item is
     * marked after the loop; for Red-S, Red-M, Blue-S this marks Red-M and Blue-S.
     */
    private fun loadExistingProducts() {
        RamState.colorSizeProducts.clear()
        // Both queries use the same filter and the same attribute1 ordering; the price and stock
        // comparison at save pairs items by uid.
        val dbProducts = ProductDao.getInstance().queryProducts("attribute4=? AND attribute8=1", arrayOf(product.sdkProduct.attribute4), "attribute1 ASC")
        originalProducts = ProductDao.getInstance().queryProducts("attribute4=? AND attribute8=1", arrayOf(product.sdkProduct.attribute4), "attribute1 ASC")
        val len = dbProducts.size
        var origin: ColorSizeProduct? = null
        for (i in 0 until len) {
            val dbProduct = dbProducts[i]
            // Looks up color records by attribute1 (type 1) and size records by attribute2 (type
            // 2), ignoring letter case.
            val colorSizes = ProductColorSizeBaseDao.getInstance().queryColorSizes("type=? AND name=? COLLATE NOCASE or (type=? AND name=? COLLATE NOCASE)", arrayOf("1", dbProduct.attribute1, "2", dbProduct.attribute2))
            for (cs in colorSizes) {
                // Records found here are marked isUnRemove, which generateColorSizeProducts uses
                // to tell loaded colors and sizes from newly picked ones.
                cs.isUnRemove = true
                // Each color is added once, with the images of the first row found for it, queried
                // by that row's barcode.
                if (cs.type == 1 && !selectedColors.contains(cs)) {
                    val existImages = ProductImageDao.getInstance().queryImages("barcode=?", arrayOf(dbProduct.barcode))
                    cs.existImages = ArrayList<SdkProductImage>(existImages)
                    selectedColors.add(cs)
                } else if (cs.type == 2 && !selectedSizes.contains(cs)) {
                    selectedSizes.add(cs)
                }
            }

            // A null stock adds nothing to the total.
            if (dbProduct.stock != null) {
                totalStock = totalStock.add(dbProduct.stock)
            }

            val colorSizeProduct = ColorSizeProduct()

            var selectedColor: SdkProductColorSize? = null

            for (color in selectedColors) {
                if (color.name == dbProduct.attribute1) {
                    selectedColor = color
                    break
                }
            }

            var selectedSize: SdkProductColorSize? = null
            for (size in selectedSizes) {
                if (size.name == dbProduct.attribute2) {
                    selectedSize = size
                    break
                }
            }

            // Color and size numbers stay null when no collected record has exactly the row's
            // name.
            colorSizeProduct.colorNumber = selectedColor?.number
            colorSizeProduct.sizeNumber = selectedSize?.number
            // Loaded items get no defaultBarcode, so save skips barcode checks for them and
            // generateColorSizeProducts never removes them.
            colorSizeProduct.sdkProduct = dbProduct

            if (origin != null && dbProduct.attribute1 != origin.sdkProduct.attribute1) {
                origin.setLast(true)
            }

            RamState.colorSizeProducts.add(colorSizeProduct)

            origin = colorSizeProduct
        }
        origin?.setLast(true)
    }

    override fun onClick(v: View?) {
        // Routes clicks to save or to the setting screens; the three stock and price rows pass 1,
        // 2 or 5 as the second argument, and only the per-item price rows pass the current colors
        // and sizes.
        when (v?.id) {
            R.id.right_tv -> onSaveClick()
            R.id.categoryLl -> {
                DeviceUtil.hideKeyboard(v)
                ActivityNavigator.openCategorySelect(this, selectedCategoryOption)
            }
            R.id.colorLl -> ActivityNavigator.openProductColorSizeSetting(this, 1, selectedColors)
            R.id.sizeLl -> ActivityNavigator.openProductColorSizeSetting(this, 2, selectedSizes)
            R.id.stockLl -> ActivityNavigator.openProductStockAndPriceSetting(this, 1, null, null)
            R.id.unifySellPriceLl, R.id.unifyBuyPriceLl -> ActivityNavigator.openProductStockAndPriceSetting(this, 2, selectedColors, selectedSizes)

            R.id.singleBarcodeSetLl -> ActivityNavigator.openProductStockAndPriceSetting(this, 5, null, null)
            else -> {}
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each handled request code has its own branch; results for any other code are ignored.
        when (requestCode) {
            // A picked category replaces the selection and refreshes the path text.
            177 -> if (resultCode == Activity.RESULT_OK && data != null) {
                this.selectedCategoryOption = data.getSerializableExtra("categorySelected") as SdkCategoryOption
                updateCategoryText()
            }
            178 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // intentType 1 makes the returned list replace the colors and any other value
                    // replaces the sizes; either way the pairs are rebuilt right after.
                    if (data.getIntExtra("intentType", 1) == 1) {
                        selectedColors = data.getSerializableExtra("intentSelected") as ArrayList<SdkProductColorSize>
                        showColorSelection(selectedColors)
                        generateColorSizeProducts()
                    } else {
                        selectedSizes = data.getSerializableExtra("intentSelected") as ArrayList<SdkProductColorSize>
                        showSizeSelection(selectedSizes)
                        generateColorSizeProducts()
                    }
                }
            }
            162 -> {
                // Empties the label list that openProductEditPage filled.
                RamState.appSettings.labelPrintProducts.clear()
            }
            // Recomputes the totals and set states from the shared items.
            179 -> refreshSummary()

            169 -> {
                // Forwarded so the extra-info fragment can handle its own result.
                extFragment?.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Recomputes stock, the buy price total and the sell price state from the shared list.
     * Example: stocks 3, null and 2 give 5; buy prices null, 10 and null give 10 and show set; a
     * single null sell price makes sell price show not set.
     */
    private fun refreshSummary() {
        totalStock = BigDecimal.ZERO
        totalBuyPrice = null
        sellPriceSet = true

        for (colorSizeProduct in RamState.colorSizeProducts) {
            val product = colorSizeProduct.sdkProduct
            if (product.stock != null) {
                totalStock = totalStock.add(product.stock)
            }
            if (product.sellPrice == null) {
                sellPriceSet = false
            }
            if (product.buyPrice != null) {
                if (totalBuyPrice == null) {
                    totalBuyPrice = BigDecimal.ZERO
                }
                totalBuyPrice = totalBuyPrice?.add(product.buyPrice)
            }
        }

        // 更新库存统计
        if (totalStock > BigDecimal.ZERO) {
            findViewById<TextView>(R.id.stockTv).text = getString(R.string.all_count, NumberUtils.formatDefault(totalStock))
            findViewById<TextView>(R.id.stockTv).isActivated = true
        } else {
            findViewById<TextView>(R.id.stockTv).text = getString(R.string.has_not_set)
            findViewById<TextView>(R.id.stockTv).isActivated = false
        }

        if (sellPriceSet) {
            findViewById<TextView>(R.id.singleSellPriceTv).text = getString(R.string.has_set)
            findViewById<TextView>(R.id.singleSellPriceTv).isActivated = true
        } else {
            findViewById<TextView>(R.id.singleSellPriceTv).text = getString(R.string.has_not_set)
            findViewById<TextView>(R.id.singleSellPriceTv).isActivated = false
        }

        if (totalBuyPrice != null) {
            findViewById<TextView>(R.id.singleBuyPriceTv).text = getString(R.string.has_set)
            findViewById<TextView>(R.id.singleBuyPriceTv).isActivated = true
        } else {
            findViewById<TextView>(R.id.singleBuyPriceTv).text = getString(R.string.has_not_set)
            findViewById<TextView>(R.id.singleBuyPriceTv).isActivated = false
        }
    }

    /**
     * Brings the generated items in line with the selected colors and sizes, then regroups them.
     * Generated items (those with defaultBarcode) whose color or size number is no longer selected
     * are removed and their keys freed; loaded items are never removed here. New pairs are added
     * only for unused keys, and a loaded color is paired only with sizes not loaded from the
     * database. Example: loaded Red with S and M, plus newly picked L and Blue, yields Red-L,
     * Blue-S, Blue-M and Blue-L.
     */
    private fun generateColorSizeProducts() {
        val removed = RamState.colorSizeProducts.filter { !it.defaultBarcode.isNullOrEmpty() && (selectedColors.none { c -> c.number == it.colorNumber } || selectedSizes.none { s -> s.number == it.sizeNumber }) }
        RamState.colorSizeProducts.removeAll(removed)
        for (removedProduct in removed) {
            // Freeing the key lets the same pair be generated again if it is picked once more.
            generatedKeys.remove(removedProduct.colorNumber + removedProduct.sizeNumber)
        }
        for (color in selectedColors) {
            if (color.isUnRemove) {
                for (size in selectedSizes) {
                    if (!size.isUnRemove) {
                        if (!generatedKeys.contains(color.number + size.number)) {
                            generatedKeys.add(color.number + size.number)

                            RamState.colorSizeProducts.add(createColorSizeProduct(color, size))
                        }
                    }
                }
            } else {
                for (size in selectedSizes) {
                    if (!generatedKeys.contains(color.number + size.number)) {
                        generatedKeys.add(color.number + size.number)
                        RamState.colorSizeProducts.add(createColorSizeProduct(color, size))
                    }
                }
            }
        }

        groupColorSizeProducts()
    }

    /**
     * Builds a new item with a fresh timestamp uid, zero stock, attribute8 "1" as the load filter
     * expects, and attribute4 and attribute5 copied from the source product. Its barcode joins
     * attribute4, a dash, and the color and size numbers, so A100, 01 and M give A100-01M; the
     * same value is stored as defaultBarcode, which marks the item as generated.
     */
    private fun createColorSizeProduct(color: SdkProductColorSize, size: SdkProductColorSize): ColorSizeProduct {
        val productUid = NumberUtils.generateTimestampId()

        val colorSizeProduct = ColorSizeProduct()
        colorSizeProduct.colorNumber = color.number
        colorSizeProduct.sizeNumber = size.number
        val product = SdkProduct(productUid)
        product.attribute1 = color.name
        product.attribute2 = size.name
        product.attribute4 = this.product.sdkProduct.attribute4
        product.attribute5 = product.attribute4
        product.attribute8 = "1"
        product.barcode = product.attribute4 + "-" + color.number + size.number
        product.stock = BigDecimal.ZERO
        colorSizeProduct.sdkProduct = product
        colorSizeProduct.defaultBarcode = product.barcode
        return colorSizeProduct
    }

    /**
     * Walks up the parents recursively and inserts each at the front, so the chain ends root
     * first; for Shirts under Tops under Apparel it yields Apparel, Tops. Recursion stops when
     * getParentOption returns null.
     */
    private fun collectCategoryChain(categoryOption: SdkCategoryOption, chain: ArrayList<SdkCategoryOption>) {
        val parent = CategoryTable.getInstance().getParentOption(categoryOption.categoryUid)
        if (parent != null) {
            chain.add(0, parent)
            collectCategoryChain(parent, chain)
        }
    }

    @SuppressLint("InflateParams")
    private fun showSizeSelection(sizes: ArrayList<SdkProductColorSize>) {
        if (sizes.isEmpty()) {
            findViewById<TextView>(R.id.sizeNoSetTv).visibility = View.VISIBLE
            findViewById<PredicateLayout>(R.id.selectSizePl).visibility = View.GONE
        } else {
            findViewById<PredicateLayout>(R.id.selectSizePl).removeAllViews()
            findViewById<TextView>(R.id.sizeNoSetTv).visibility = View.GONE
            findViewById<PredicateLayout>(R.id.selectSizePl).visibility = View.VISIBLE
            for (size in sizes) {
                // Inflated without a parent; the chip is attached to the layout afterwards.
                val colorItem = LayoutInflater.from(this).inflate(R.layout.select_color_size_item_mini, null)
                val colorSizeTv = colorItem.findViewById<TextView>(R.id.colorSizeTv)

                colorSizeTv.text = size.name

                findViewById<PredicateLayout>(R.id.selectSizePl).addView(colorItem)
            }
        }
    }

    @SuppressLint("InflateParams")
    private fun showColorSelection(colors: ArrayList<SdkProductColorSize>) {
        if (colors.isEmpty()) {
            findViewById<TextView>(R.id.colorNoSetTv).visibility = View.VISIBLE
            findViewById<PredicateLayout>(R.id.selectColorPl).visibility = View.GONE
        } else {
            findViewById<PredicateLayout>(R.id.selectColorPl).removeAllViews()
            findViewById<TextView>(R.id.colorNoSetTv).visibility = View.GONE
            findViewById<PredicateLayout>(R.id.selectColorPl).visibility = View.VISIBLE
            for (color in colors) {
                val colorItem = LayoutInflater.from(this).inflate(R.layout.select_color_size_item_mini, null)
                val colorSizeTv = colorItem.findViewById<TextView>(R.id.colorSizeTv)
                val ivProductImage = colorItem.findViewById<NetworkImageView>(R.id.ivProductImage)

                colorSizeTv.text = color.name

                ivProductImage.visibility = View.VISIBLE
                ivProductImage.setErrorImageResId(R.drawable.ic_no_picture)
                ivProductImage.setDefaultImageResId(R.drawable.ic_no_picture)

                // Counts both images already saved and paths added during this session.
                if ((color.existImages.size + color.addImagePaths.size) > 0) {
                    ivProductImage.setDefaultImageResId(R.drawable.ic_have_picture)

                    var cover: SdkProductImage? = null
                    for (image in color.existImages) {
                        if (image.isCover == 1) {
                            cover = image
                            break
                        }
                    }

                    if (cover != null) {
                        ivProductImage.setImageUrl(ImageUrlUtils.buildUrl(cover.path), ManagerApp.getImageLoader())
                    } else if (!TextUtils.isEmpty(color.coverImagePath)) {
                        ivProductImage.setLocalImage(true)

                        val options = BitmapFactory.Options()
                        // inSampleSize 4 decodes at a quarter of the width and height, one
                        // sixteenth of the pixels.
                        options.inSampleSize = 4
                        ivProductImage.setImageBitmap(BitmapFactory.decodeFile(color.coverImagePath, options))
                    }
                }
                findViewById<PredicateLayout>(R.id.selectColorPl).addView(colorItem)
            }
        }
    }

    /**
     * Validates the form, copies the shared fields onto every item and submits them all, or stops
     * with a toast. Validators are combined with the non-short-circuit and, so every one of them
     * runs and shows its own error.
     */
    private fun onSaveClick() {
        var checkResult = findViewById<FormEditText>(R.id.nameEt).testValidity()
        // The fragment's result is unwrapped with !!, so extFragment must exist at this point.
        checkResult = checkResult and extFragment?.validateCustomerPrice()!!

        if (findViewById<CheckBox>(R.id.unifyPriceCb).isChecked) {
            checkResult = checkResult and findViewById<FormEditText>(R.id.sellPriceEt).testValidity()
        } else {
            // In per-item price mode this uses sellPriceSet from refreshSummary and also checks
            // each item, since generated items may lack a sell price.
            if (!sellPriceSet || RamState.colorSizeProducts.any { it.sdkProduct.sellPrice == null }) {
                showToastRes(R.string.product_add_sell_price_hint)
                return
            }
        }

        if (checkResult) {
            var barcodeExist = false
            var barcodeRepeat = false
            // Maps each generated barcode to the first item that has it; a later item with the
            // same barcode marks both as repeated.
            val groupedByCode = HashMap<String?, ColorSizeProduct>()
            val newAdd = ArrayList<SdkProduct>(RamState.colorSizeProducts.size)
            for (i in RamState.colorSizeProducts.indices) {
                val colorSizeProduct = RamState.colorSizeProducts[i]
                // Only generated items are checked against the database and each other; loaded
                // items keep their barcodes unchecked.
                if (!colorSizeProduct.defaultBarcode.isNullOrEmpty()) {
                    val existInDb = ProductDao.getInstance().existsByBarcode(colorSizeProduct.sdkProduct.barcode)
                    colorSizeProduct.isBarcodeExist = existInDb
                    if (existInDb) {
                        barcodeExist = true
                    }

                    if (groupedByCode.containsKey(colorSizeProduct.sdkProduct.barcode)) {
                        groupedByCode[colorSizeProduct.sdkProduct.barcode]?.isBarcodeRepeat = true
                        colorSizeProduct.isBarcodeRepeat = true
                        barcodeRepeat = true
                    } else {
                        colorSizeProduct.isBarcodeRepeat = false
                        groupedByCode[colorSizeProduct.sdkProduct.barcode] = colorSizeProduct
                    }
                }

                // The name and, in unified mode, the prices come from the form; in per-item mode
                // the prices already set on each item are kept.
                colorSizeProduct.sdkProduct.name = findViewById<FormEditText>(R.id.nameEt).text.toString()
                if (findViewById<CheckBox>(R.id.unifyPriceCb).isChecked) {
                    // Buy price is copied only with buy price permission, since the field holds
                    // *** otherwise.
                    if (canViewBuyPrice) {
                        colorSizeProduct.sdkProduct.buyPrice = NumberUtils.parseDecimal(findViewById<FormEditText>(R.id.buyPriceEt).text.toString())
                    }
                    colorSizeProduct.sdkProduct.sellPrice = NumberUtils.parseDecimal(findViewById<FormEditText>(R.id.sellPriceEt).text.toString())
                }

                // Only loaded items find an original; generated items have fresh uids and are
                // never reported.
                val original = originalProducts!!.firstOrNull { it.uid == colorSizeProduct.sdkProduct.uid }
                if (original != null) {
                    // Change reports stop once any barcode conflict has been found among the items
                    // checked so far, this one included.
                    if (!barcodeExist && !barcodeRepeat) { /* 变更价格 */
                        if (original.sellPrice.compareTo(colorSizeProduct.sdkProduct.sellPrice) != 0) {
                            ErrorReporter.reportSellPriceChange(colorSizeProduct.sdkProduct.barcode,
                                NumberUtils.formatDefault(original.sellPrice), NumberUtils.formatDefault(colorSizeProduct.sdkProduct.sellPrice))
                        }
                    }
                    if (!barcodeExist && !barcodeRepeat && canViewBuyPrice) { /* 进价价格 */
                        if (original.buyPrice.compareTo(colorSizeProduct.sdkProduct.buyPrice) != 0) {
                            ErrorReporter.reportBuyPriceChange(colorSizeProduct.sdkProduct.barcode,
                                NumberUtils.formatDefault(original.buyPrice), NumberUtils.formatDefault(colorSizeProduct.sdkProduct.buyPrice))
                        }
                    }
                    if (!barcodeExist && !barcodeRepeat && canViewStock) { /* 变更库存 */
                        // Stock changes are reported only when the original stock is known.
                        if (original.stock != null && original.stock.compareTo(colorSizeProduct.sdkProduct.stock) != 0) {
                            ErrorReporter.reportStockChange(colorSizeProduct.sdkProduct.barcode,
                                NumberUtils.formatDefault(original.stock), NumberUtils.formatDefault(colorSizeProduct.sdkProduct.stock))
                        }
                    }
                }

                colorSizeProduct.sdkProduct.sdkCategory = selectedCategoryOption.sdkCategory

                // Every item is saved enabled, with isPoint 1 and the pinyin initials of the name.
                colorSizeProduct.sdkProduct.enable = 1
                colorSizeProduct.sdkProduct.pinyin = ProductApi.Companion.toPinyinInitials(findViewById<FormEditText>(R.id.nameEt).text.toString())
                colorSizeProduct.sdkProduct.isPoint = 1

                // The fragment may overwrite fields, isPoint among them; if isPoint is null
                // afterwards it falls back to 1.
                extFragment?.applyExtMsg(colorSizeProduct.sdkProduct)

                if (colorSizeProduct.sdkProduct.isPoint == null) {
                    colorSizeProduct.sdkProduct.isPoint = 1
                }

                newAdd.add(colorSizeProduct.sdkProduct)
            }

            // Any conflict blocks the whole batch, and only a toast is shown.
            if (!barcodeExist && !barcodeRepeat) {
                submitProducts(newAdd)
            } else {
                showToastRes(R.string.repeat_barcode_product)
            }
        }
    }

    /**
     * Sends all items in one request under the save tag and registers the tag so onHttpResponse
     * takes the answer; the loading dialog uses the same tag and three function names, with this
     * activity as its click listener.
     */
    private fun submitProducts(products: ArrayList<SdkProduct>) {
        val tag = logTag + "add_product"
        ProductApi.Companion.insertOrUpdateProducts(products, tag)
        this.addRequestTag(tag)

        val funNames = arrayOf(getString(R.string.label_print), "NONE", getString(R.string.finish))
        this.loadingDialog = LoadingDialog.getInstance(tag, ViewUtil.getString2(R.string.edit_product_ing), LoadingDialog.TYPE_EX_FUN, funNames)
        loadingDialog.setOnFunClickListener(this)
        loadingDialog.showIn(this)
    }

    /**
     * First image step after a successful save; deletion runs before upload only when some color
     * has images marked for deletion.
     */
    private fun syncImages() {
        var delImageCount = 0
        for (color in selectedColors) {
            delImageCount += color.delImages.size
        }

        if (delImageCount > 0) {
            deleteImages()
        } else {
            uploadImages()
        }
    }

    /**
     * Collects the uid of every database image row whose path matches an image marked for
     * deletion, across all colors, and deletes them in one call. On success the uploads follow; on
     * error the dialog is dismissed and the chain stops, so no upload and no success event
     * follows.
     */
    private fun deleteImages() {
        val images = ArrayList<Long>()
        for (color in selectedColors) {
            for (image in color.delImages) {
                val sdkProductImages = ProductImageDao.getInstance().queryImages("path=?", arrayOf(image.path))
                for (sdkProductImage in sdkProductImages) {
                    images.add(sdkProductImage.uid)
                }
            }
        }
        ProductApi.Companion.deleteProductImages(images, object : ResponseListener {
            override fun error(data: ApiRespondData<*>?) {
                loadingDialog.dismissAllowingStateLoss()
                if (isActive) {
                    NetworkErrorHandler.getInstance().handle(this@MultiProductEditActivity)
                } else {
                    showToastRes(R.string.net_error_warning)
                }
            }

            override fun success(data: ApiRespondData<*>?) {
                uploadImages()
            }
        })
    }

    /**
     * Builds one upload per newly added path, each with its own save path under the user's id, and
     * marks the one matching the color's cover path. With neither new nor existing images it
     * reports success at once, and with only existing images it calls saveImages with the empty
     * list. Otherwise every image is compressed and uploaded, and the last upload to finish calls
     * saveImages.
     */
    private fun uploadImages() {
        val imageUploads = ArrayList<SdkProductImageUpload>()
        // Reset on every save so images from an earlier attempt are not linked twice.
        uploadedImages = ArrayList()

        var existCount = 0
        for (color in selectedColors) {
            existCount += color.existImages.size
        }

        for (color in selectedColors) {
            for (addImagePath in color.addImagePaths) {
                val savePath = "productImages/" + RamState.account.valririoTocken.userId + "/" + NumberUtils.generateTimestampId() + ".jpg"
                val upload = SdkProductImageUpload()
                upload.colorNumber = color.number
                upload.isCover = if (color.getCoverImagePath() == addImagePath) 1 else 0
                upload.path = addImagePath
                upload.savePath = savePath
                imageUploads.add(upload)
            }
        }

        if (imageUploads.size == 0 && existCount == 0) {
            notifyEditSuccess()
        } else {
            if (imageUploads.size == 0) { // 没有新增图片但是有旧图片
                saveImages(uploadedImages)
            } else {
                // Set before any compression starts, so no finished upload can bring the count to
                // zero early.
                pendingImageCount = AtomicInteger(imageUploads.size)
                for (upload in imageUploads) {
                    // 先压缩图片，无论压缩成功与否都继续上传
                    val builder = Luban.with(this@MultiProductEditActivity)
                    builder.load(upload.path)
                    // Luban leaves files under 100 KB uncompressed.
                    builder.ignoreBy(100)
                    builder.setTargetDir(CompressConfig.targetDir)
                    builder.setCompressListener(object : OnCompressListener {
                        override fun onStart() {}

                        override fun onSuccess(file: File?) {
                            // A compressed file replaces the path; without one the original path
                            // is uploaded.
                            if (file != null) {
                                Logger.error("dev", "setCompressListener ==" + file.absolutePath)
                                upload.path = file.absolutePath
                                uploadImage(upload)
                            } else {
                                uploadImage(upload)
                            }
                        }

                        override fun onError(e: Throwable?) {
                            Logger.error("dev", "setCompressListener onError ==" + e?.message)
                            uploadImage(upload)
                        }
                    })
                    builder.launch()
                }
            }
        }
    }

    /**
     * Uploads one image to its save path; both outcomes lower the counter, only successful
     * responses are kept, and the reply that brings the counter to zero runs saveImages. Example:
     * with 3 uploads of which one fails, saveImages receives 2 images after the third reply.
     */
    private fun uploadImage(upload: SdkProductImageUpload) {
        ProductApi.Companion.uploadImageToPath(upload.savePath, upload.path, object : ResponseListener {
            override fun error(data: ApiRespondData<*>?) {
                pendingImageCount.decrementAndGet()
                if (pendingImageCount.get() == 0) {
                    saveImages(uploadedImages)
                }
            }

            override fun success(data: ApiRespondData<*>?) {
                pendingImageCount.decrementAndGet()
                if (data!!.isSuccess) {
                    uploadedImages.add(upload)
                }
                if (pendingImageCount.get() == 0) {
                    saveImages(uploadedImages)
                }
            }
        })
    }

    /**
     * Builds the full image list for the save: every existing image row is sent again with its uid
     * and productUid, and every uploaded image is attached to each item of its color. Items are
     * grouped by colorNumber in list order. Example: color 01 with sizes S, M and L and two
     * uploaded images gives six new records.
     */
    private fun saveImages(uploadedImages: ArrayList<SdkProductImageUpload>) {
        val images = ArrayList<SdkProductImage>()
        val groupedColorSizes = LinkedHashMap<String?, ArrayList<ColorSizeProduct>>()

        for (colorSizeProduct in RamState.colorSizeProducts) {
            var sizes = groupedColorSizes[colorSizeProduct.colorNumber]
            if (sizes == null) {
                sizes = ArrayList<ColorSizeProduct>()
                groupedColorSizes[colorSizeProduct.colorNumber] = sizes
            }
            sizes.add(colorSizeProduct)
        }

        for (color in selectedColors) {
            for (image in color.existImages) {
                val dbImages = ProductImageDao.getInstance().queryImages("path=?", arrayOf(image.path))
                for (dbImage in dbImages) {
                    val sdkProductImage = SdkProductImage()
                    sdkProductImage.path = image.path
                    sdkProductImage.isCover = image.isCover
                    sdkProductImage.uid = dbImage.uid
                    sdkProductImage.productUid = dbImage.productUid
                    images.add(sdkProductImage)
                }
            }
        }

        for ((colorNumber, colors) in groupedColorSizes) {
            val colorUploadImages = ArrayList<SdkProductImageUpload>()
            for (uploadedImage in uploadedImages) {
                if (uploadedImage.colorNumber == colorNumber) {
                    colorUploadImages.add(uploadedImage)
                }
            }
            for (colorSizeProduct in colors) {
                for (uri in colorUploadImages) {
                    val image = SdkProductImage()
                    image.productUid = colorSizeProduct.sdkProduct.uid
                    image.path = uri.savePath
                    image.isCover = uri.isCover
                    images.add(image)
                }
            }
        }

        // Success is reported even when the image update fails, after a toast with the server
        // message or a network warning.
        if (images.isNotEmpty()) {
            ProductApi.Companion.updateProductImages(images, object : ResponseListener {
                override fun error(data: ApiRespondData<*>?) {
                    showToastText(data?.message ?: getString(R.string.net_error_warning))
                    notifyEditSuccess()
                }

                override fun success(data: ApiRespondData<*>?) {
                    notifyEditSuccess()
                }
            })
        } else {
            notifyEditSuccess()
        }
    }

    /**
     * Opens label print template selection for every item of this group.
     */
    private fun openProductEditPage() {
        val products = ArrayList<Product>(RamState.colorSizeProducts.size)
        for (colorSizeProduct in RamState.colorSizeProducts) {
            val product = Product(colorSizeProduct.sdkProduct, BigDecimal.ONE)
            products.add(product)
        }

        // The products are handed over through the label list, each with quantity one; the
        // result for request code 162 clears this list again.
        RamState.appSettings.labelPrintProducts.run { clear(); addAll(products) }
        ActivityNavigator.openLabelPrintTemplateSelect(this@MultiProductEditActivity, false)
    }

    /**
     * Asks the server for the current stock of every loaded product by uid and shows a loading
     * text that onHttpResponse dismisses when the reply comes. Nothing is sent while
     * originalProducts is null.
     */
    private fun queryStocks() {
        if (originalProducts != null) {
            showLoadingText(getString(R.string.get_new_stock))
            val uids = ArrayList<Long>()
            for (product in originalProducts!!) {
                uids.add(product.uid)
            }

            val tag = logTag + "queryStockByProductUids"
            StockTakingApi.queryStockByProductUids(tag, uids)
            this.addRequestTag(tag)
        }
    }

    /**
     * Posts the final success event with status 1, type 4 and the success message on the save tag
     * the loading dialog was created with; every image path ends here, including after an image
     * update error.
     */
    private fun notifyEditSuccess() {
        val tag = logTag + "add_product"
        val loadingEvent = LoadingEvent()
        loadingEvent.tag = tag
        loadingEvent.status = 1
        loadingEvent.type = 4
        loadingEvent.msg = ViewUtil.getString2(R.string.edit_product_success)
        BusProvider.getInstance().post(loadingEvent)
    }
}
