/*
 * Runs the dish-ordering screen for a restaurant table: a category list drives a product list
 * backed by a database cursor, a combo adapter or a pass-product cursor, and taps add or remove
 * dishes in the cart held in RamState.sessionData. Adding goes through SaleProductProcessor, or
 * through CaseProductProcessor first for products that are not simple, while child screens return
 * picks, detail edits, price changes and customer changes through onActivityResult. CaculateEvent
 * posts that carry a product list replace both cart lists and refresh the totals and every
 * adapter. PendingOrderNotifyEvent posts carrying this screen's tag close it with a result. Unless
 * the screen was restored, onFirstFocus selects the first category.
 */
package cn.valririo.www.android_phone_pos.activity.chineseFood

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import cn.valririo.www.android_phone_pos.activity.checkout.ShoppingCarActivity
import cn.valririo.www.android_phone_pos.activity.checkout.ShoppingCarFunActivity
import cn.valririo.www.android_phone_pos.activity.chineseFood.adapter.CategoryAdapter2
import cn.valririo.www.android_phone_pos.activity.chineseFood.adapter.ChineseFoodProductCursorAdapter
import cn.valririo.www.android_phone_pos.activity.chineseFood.adapter.ComboAdapter
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog
import cn.valririo.www.android_phone_pos.activity.comm.CaseProductProcessor
import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2
import cn.valririo.www.android_phone_pos.activity.comm.SaleProductProcessor
import cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew
import cn.valririo.www.android_phone_pos.activity.main.ComboItemListener
import cn.valririo.www.android_phone_pos.activity.main.PopProductSelectActivity
import cn.valririo.www.android_phone_pos.activity.main.ProductDetailActivity
import cn.valririo.www.android_phone_pos.activity.main.ProductImageListener
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.android_phone_pos.view.SubCategoryPopup
import cn.valririo.www.app.AppConstants
import cn.valririo.www.app.RamState
import cn.valririo.www.database.ComboGroupTable
import cn.valririo.www.database.ProductDao
import cn.valririo.www.hangorder.HangOrderManager
import cn.valririo.www.hostclient.communication.common.ActionType
import cn.valririo.www.hostclient.communication.common.NotifyType
import cn.valririo.www.hostclient.communication.entity.CallBackParam
import cn.valririo.www.hostclient.objects.request.KaiTaiAndAddPendingOrderRequest
import app.log.Logger
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.SelectValue
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.CaculateEvent
import cn.valririo.www.otto.PendingOrderNotifyEvent
import cn.valririo.www.otto.RefreshEvent
import app.sale.guard.WeightingHandler
import app.util.DeviceUtil
import app.util.ListUtils
import app.util.NumberUtils
import app.util.StringUtil
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.SdkCategoryOption
import cn.valririo.www.vo.SdkCurrentPrice
import cn.valririo.www.vo.SdkProduct
import com.squareup.otto.Subscribe
import java.io.Serializable
import java.math.BigDecimal
import kotlinx.android.synthetic.main.activity_chinese_food_take_order.*
import kotlinx.android.synthetic.main.list_footer.view.*

/**
 * 中餐点单页面
 * 支持开台模式和修改备餐单模式
 */
class ChineseFoodTakeOrderActivity : ShoppingCarFunActivity(), View.OnClickListener {

    // 商品列表适配器
    private var productAdapter: ChineseFoodProductCursorAdapter? = null
    // Adapter used only when the selected category's uid is -997; it is backed by
    // queryPassProductCursor and driven by passProductListener, and is kept apart from
    // productAdapter so onCaculateEvent can refresh whichever one is attached.
    private var passProductAdapter: ChineseFoodProductCursorAdapter? = null
    // Built in selectCategory over RamState.sessionData.comboGroups when the category uid is -998;
    // it has no cursor, so clearProductList is not involved when it is shown.
    private var comboAdapter: ComboAdapter? = null

    // Footer inflated once in initViews and reused; every category switch removes it and adds it
    // back with either the no-product or the list-end text, so it must not be used before
    // initViews runs.
    private lateinit var footView: View
    // Time of the last accepted addProductByUid call; calls less than 30 ms later are dropped,
    // e.g. an accepted tap at 1000 ms makes a tap at 1020 ms do nothing, while one at 1031 ms goes
    // through.
    private var lastClickTime: Long = 0

    // 各种监听器
    private var productListener: ProductImageListener? = null
    // Listener for rows of the -997 list: image taps open the product detail, bind adds the
    // product directly and remove subtracts it.
    private var passProductListener: ProductImageListener? = null
    // Listener for the combo rows; onAdd only acts while the first category option is the selected
    // one.
    private var comboItemListener: ComboItemListener? = null

    // 分类相关
    private var categoryOption: SdkCategoryOption? = null
    private var pendingCategoryOption: SdkCategoryOption? = null
    // Cursor that currently backs productAdapter or passProductAdapter; clearProductList closes it
    // before loadProductList queries a new one.
    private var mCursor: Cursor? = null

    // 开台信息
    private var pendingKaiTaiRequest: KaiTaiAndAddPendingOrderRequest? = null
    // Row version passed in by the caller; checkAndSubmitOrder compares it with the table's
    // pending order through HangOrderManager.isRowVersionMatch before building a request.
    private var orderRowVersion: String? = null

    // 是否是修改备餐单模式
    private var isOrderModify: Boolean = false

    // Assigned in onCreate after the listeners are built; the listeners only reach it when they
    // are invoked, which happens after onCreate has finished.
    private lateinit var saleProductProcessor: SaleProductProcessor

    // 是否显示 +1 提示
    private var showPlusOneToast: Boolean = false

    // 延迟上单
    private val values = ArrayList<SelectValue>()
    // Cart lines chosen in the select-value screen; it is passed back to startSelectValue as the
    // preselection and, on request code 269, its uids are matched against each line's batchAddUid
    // to set that line's flag.
    private val delaySelectedValues = ArrayList<SelectValue>()
    // Built over RamState.categoryOptions, so a list position here is also an index into that
    // list.
    private lateinit var categoryAdapter: CategoryAdapter2

    // 子分类弹出窗口
    private var categoryPopup: SubCategoryPopup = object : SubCategoryPopup() {
        // Called when a child category is picked in the popup: the header shows "parent > child",
        // where the child part is the eShop display name or, when that is null or empty, the
        // category's own name; e.g. parent "Drinks" with an empty display name and name "Tea"
        // gives "Drinks > Tea".
        override fun onSubcategorySelected(parentCategoryName: String, childCategoryOption: SdkCategoryOption) {
            val childCategoryName = childCategoryOption.geteShopDisplayName().let { name ->
                if (StringUtil.isNullOrEmpty(name)) childCategoryOption.sdkCategory.name else name
            }
            val category = "$parentCategoryName > $childCategoryName"
            product_ls_header_tv.text = category
            product_ls_header_tv.visibility = View.VISIBLE

            // changeCategory reloads the list for the child category, so the footer check below
            // counts the child's rows, not the parent's.
            changeCategory(childCategoryOption)
            if (product_ls.visibility == View.VISIBLE) {
                // The footer is removed before it is added so that repeated switches never stack
                // two footers; the text and the last argument of addListFooter follow whether the
                // new adapter has any rows.
                product_ls.removeFooterView(footView)
                if (product_ls.adapter.count == 0) {
                    footView.tv.setText(R.string.category_no_product)
                    AndroidUtil.addListFooter(product_ls, 60, footView, false)
                } else {
                    footView.tv.setText(R.string.list_end)
                    AndroidUtil.addListFooter(product_ls, 60, footView, true)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before the views exist, so the @Subscribe handlers below can receive events from this
        // point on.
        registerBus()
        setContentView(R.layout.activity_chinese_food_take_order)

        // 传入的订单版本号
        orderRowVersion = intent.getStringExtra("orderRowVersion")

        // Views come first because initListeners' callbacks and refreshCustomer touch the
        // synthetic view properties; the sale processor is attached afterwards with
        // AddedProductListener as its sale listener.
        initViews()
        initListeners()
        saleProductProcessor = SaleProductProcessor.getSaleProductProcessor(this)
        saleProductProcessor.setSaleListener(AddedProductListener())

        // Passing false updates the customer icon and minimum amount without recalculating the
        // discount. isOrderModify is then true only when the cart already held products at
        // creation, and it is later passed to buildPendingOrderRequest.
        refreshCustomer(false)

        // 判断是否是修改备餐单模式
        isOrderModify = RamState.sessionData.saleData.products.isNotEmpty()
    }

    private fun initViews() {
        cart_root_ll.setBackgroundColor(AndroidUtil.getColor(R.color.transparent))
        // The cart area stays disabled until onCaculateEvent sees a couponAmount above zero.
        cart_ll.isEnabled = false
        left_iv.setOnClickListener(this)
        no_code_iv.setOnClickListener(this)
        search_iv.setOnClickListener(this)
        customer_iv.setOnClickListener(this)
        checkout_btn.setOnClickListener(this)
        cart_iv.setOnClickListener(this)
        delay_production_tv.setOnClickListener(this)

        // Categories must be loaded before CategoryAdapter2 is built on RamState.categoryOptions
        // and before the click listener indexes that list by position.
        RamState.sessionData.loadCategory()

        categoryAdapter = CategoryAdapter2(this, RamState.categoryOptions)
        ctg_ls.adapter = categoryAdapter

        // Inflated with product_ls as parent but not attached, so it gets the list's layout
        // params; it is attached later through AndroidUtil.addListFooter.
        footView = LayoutInflater.from(this).inflate(R.layout.list_footer, product_ls, false)

        // A category with children opens the popup, but the parent's own products are still loaded
        // below through selectCategory; picking a child later replaces them. Without children the
        // "parent > child" header is hidden.
        ctg_ls.setOnItemClickListener { _, view, position, _ ->
            val fatherCategoryOption = RamState.categoryOptions[position]
            // 有子分类时弹出子分类窗口
            val childCategoryList = RamState.categoryOptionMap[fatherCategoryOption.sdkCategory.uid]
            if (ListUtils.isNotEmpty(childCategoryList)) {
                getCategoryPopup().show(activity, view, fatherCategoryOption, childCategoryList)
            } else {
                product_ls_header_tv.visibility = View.GONE
            }

            // The adapter's highlight is set before selectCategory so the list and the highlighted
            // row always refer to the same position.
            this.categoryAdapter.setSelectedPosition(position)
            selectCategory(position)

            if (product_ls.visibility == View.VISIBLE) {
                product_ls.removeFooterView(footView)
                if (product_ls.adapter.count == 0) {
                    footView.tv.setText(R.string.category_no_product)
                    AndroidUtil.addListFooter(product_ls, 60, footView, false)
                } else {
                    footView.tv.setText(R.string.list_end)
                    AndroidUtil.addListFooter(product_ls, 60, footView, true)
                }
            }
        }

        // The row id is passed to addProductByUid as a product uid, so a plain row tap goes
        // through the same 30 ms gate and variant lookup as the add button.
        product_ls.setOnItemClickListener { _, _, _, id ->
            addProductByUid(id)
        }
    }

    private fun initListeners() {
        comboItemListener = object : ComboItemListener {
            // Removes one combo instance per tap: it finds the first group product that has no
            // mainProduct and whose groupUid equals the combo's promotion rule uid, deletes that
            // group and stops, so two instances of one combo become one.
            override fun onSubtract(position: Int) {
                // 减套装内的子商品
                val sdkPromotionCombo = RamState.sessionData.comboGroups[position]
                val count = RamState.sessionData.groupProducts.size
                for (i in 0 until count) {
                    val product = RamState.sessionData.groupProducts[i]
                    if (product.mainProduct == null && product.groupUid != null && product.groupUid == sdkPromotionCombo.sdkPromotionRule.uid) {
                        RamState.sessionData.deleteGroup(i, true)
                        break
                    }
                }
            }

            override fun onAdd(position: Int, productIv: ImageView?, detailIv: ImageView) {
                // Identity comparison: the click only opens the combo selector while the selected
                // categoryOption is the very object at RamState.categoryOptions[0].
                if (RamState.sessionData.comboGroups.isNotEmpty() && categoryOption === RamState.categoryOptions[0]) {
                    this@ChineseFoodTakeOrderActivity.onComboItemClick(position)
                }
            }

            override fun onCountClick(position: Int) {
                // 无需处理
            }
        }

        passProductListener = object : ProductImageListener {
            // Opens the detail screen with a quantity of one and no cart position, unlike
            // productListener, which looks up the existing cart line.
            override fun onImageClick(uid: Long) {
                val product = ProductDao.getInstance().getEnabledProductByUid(uid)
                val selectedProduct = Product(product, BigDecimal.ONE)
                val intent = Intent()
                intent.setClass(activity, ProductDetailActivity::class.java)
                intent.putExtra("product", selectedProduct as Serializable)
                ActivityNavigator.startProductDetail(activity, intent)
            }

            override fun bindImages(uid: Long, view: ImageView?, detailIv: ImageView?) {
                // A rapid repeat of the add tap is ignored, so a double tap adds a single portion.
                if (DeviceUtil.isFastClick()) {
                    return
                }

                val product = ProductDao.getInstance().getEnabledProductByUid(uid)
                this@ChineseFoodTakeOrderActivity.addProduct(product)
            }

            override fun onRemove(uid: Long) {
                if (DeviceUtil.isFastClick()) {
                    return
                }

                // Subtracts by product straight away, without the barcode-prefix lookup that
                // selectProductByUid performs.
                RamState.sessionData.subtractProduct(ProductDao.getInstance().getEnabledProductByUid(uid))
            }

            override fun onSelect(uid: Long) {
                // 无需处理
            }
        }

        productListener = object : ProductImageListener {
            // For a barcode containing "-", the product is looked up as a variant family: no match
            // shows an error, several open the picker, and exactly one opens the detail screen.
            // For other barcodes the detail screen opens directly and can edit the existing cart
            // line.
            override fun onImageClick(uid: Long) {
                val dao = ProductDao.getInstance()
                val product: SdkProduct? = dao.getEnabledProductByUid(uid)
                if (product == null) {
                    this@ChineseFoodTakeOrderActivity.showShortMessage(this@ChineseFoodTakeOrderActivity.getString(R.string.product_not_exist))
                    return
                }

                val barcode = product.firstPartBarcode
                // The starting quantity is the product's quantity step from RamState, not a fixed
                // one.
                val selectedProduct = Product(product, RamState.getQuantityStep(product))
                selectedProduct.showBarcode = barcode

                if (barcode.contains("-")) {
                    val cursor = dao.queryCategoryProductCursor(barcode, 1, 1)
                    if (cursor != null) {
                        if (cursor.count == 0) {
                            this@ChineseFoodTakeOrderActivity.showShortMessage(this@ChineseFoodTakeOrderActivity.getString(R.string.product_not_exist))
                        } else if (cursor.count > 1) {
                            val intent = Intent(this@ChineseFoodTakeOrderActivity, PopProductSelectActivity::class.java)
                            intent.putExtra("preBarcode", barcode)
                            intent.putExtra("searchType", 1)
                            intent.putExtra("target", 1)
                            ActivityNavigator.startPopProductSelect(activity, intent)
                        } else {
                            val intent = Intent()
                            intent.setClass(activity, ProductDetailActivity::class.java)
                            intent.putExtra("product", selectedProduct as Serializable)
                            ActivityNavigator.startProductDetail(activity, intent)
                        }
                        // The cursor is only needed for its count and is closed in every branch
                        // once the count has been read.
                        cursor.close()
                    }
                } else {
                    // position stays -1 when the product is not in the cart; if it sits at cart
                    // index 2, position becomes 2 and the cart quantity is copied so the detail
                    // screen starts from that line.
                    var position = -1
                    val selectedCount = RamState.sessionData.saleData.products.size
                    for (i in 0 until selectedCount) {
                        val cartProduct = RamState.sessionData.saleData.products[i]
                        if (cartProduct.sdkProduct.uid == uid) {
                            position = i
                            selectedProduct.qty = RamState.sessionData.saleData.products[i].qty
                            break
                        }
                    }

                    val intent = Intent()
                    intent.setClass(activity, ProductDetailActivity::class.java)
                    intent.putExtra("product", selectedProduct as Serializable)
                    intent.putExtra("position", position)
                    ActivityNavigator.startProductDetail(activity, intent)
                }
            }

            // On the normal list, the add button uses addProductByUid and the remove button uses
            // selectProductByUid, so both go through variant handling.
            override fun bindImages(uid: Long, view: ImageView?, detailIv: ImageView?) {
                this@ChineseFoodTakeOrderActivity.addProductByUid(uid)
            }

            override fun onRemove(uid: Long) {
                this@ChineseFoodTakeOrderActivity.selectProductByUid(uid)
            }

            override fun onSelect(uid: Long) {
                // 无需处理
            }
        }
    }

    // Does nothing when there are no combo groups or when checkManagerCannotSell returns true;
    // otherwise it loads the group's combos from ComboGroupTable and stores them in
    // saleData.promotionCombos before opening the combo selector.
    private fun onComboItemClick(position: Int) {
        Logger.debug("comboItemClickListener position = $position")
        if (RamState.sessionData.comboGroups.size > 0) {
            if (RamState.sessionData.checkManagerCannotSell()) {
                return
            }
            val promotionCombo = RamState.sessionData.comboGroups[position]
            // The query is by the combo group's uid; an empty result shows a toast instead of
            // opening an empty selector.
            val combos = ComboGroupTable.getInstance().query("promotionComboGroupUid=?", arrayOf("${promotionCombo.uid}"))
            Logger.debug("combos.size = ${combos.size}")
            if (combos.size == 0) {
                this@ChineseFoodTakeOrderActivity.showToast(R.string.combo_product_not_exist)
            } else {
                RamState.sessionData.saleData.promotionCombos = combos
                ActivityNavigator.startComboSelect(this, promotionCombo.comboName, combos, promotionCombo.comboPrice, promotionCombo.comboPriceMax, -1)
            }
        }
    }

    // Removes one unit of a product, or of one of its variants. The barcode is cut after the first
    // "-", e.g. "1001-02" has the "-" at index 4 and becomes "1001-", and every cart line whose
    // barcode contains that prefix, or whose product equals this one, is collected.
    fun selectProductByUid(uid: Long) {
        if (DeviceUtil.isFastClick()) {
            return
        }

        val product = ProductDao.getInstance().getEnabledProductByUid(uid)
        if (product == null) {
            showToast(R.string.product_has_changed)
        } else {
            var barcode = product.barcode
            val index = barcode.indexOf("-")
            if (index > -1) {
                barcode = barcode.substring(0, index + 1)
            }

            val selectedProducts = ArrayList<Product>(4)
            for (cartProduct in RamState.sessionData.saleData.products) {
                // Without a "-" the whole barcode is used for contains, so "12" also matches a
                // cart line with barcode "123".
                if (cartProduct.sdkProduct.barcode.contains(barcode) || product == cartProduct.sdkProduct) {
                    selectedProducts.add(cartProduct)
                }
            }

            // One match is subtracted at once; several are stored for a picker; zero matches do
            // nothing.
            if (selectedProducts.size == 1) {
                RamState.sessionData.subtractProduct(selectedProducts[0].sdkProduct)
            } else if (selectedProducts.size > 1) {
                // The requestCode 170 branch of onActivityResult reads this list by the returned
                // choosePosition and then clears it.
                RamState.sessionData.saleData.pendingProducts = selectedProducts
                ActivityNavigator.startPopSelectedProduct(activity, barcode)
            }
        }
    }

    private fun addProduct(product: SdkProduct) {
        // The variable named price holds the quantity step, which becomes the starting quantity of
        // the new line.
        val price = RamState.getQuantityStep(product)
        val selectedProduct = Product(product, price)
        // Simple products go straight to the sale processor; others first run through
        // CaseProductProcessor, which calls back caseProductSuccess before the sale is made.
        if (RamState.sessionData.isSimpleProduct(selectedProduct)) {
            saleProductProcessor.saleProduct(selectedProduct)
        } else {
            DeviceUtil.resetClickTime()

            var flow = CaseProductProcessor(activity, object : CaseProductProcessor.CaseProductListener {
                override fun caseProductSuccess(selectedProduct: Product) {
                    saleProductProcessor.saleProduct(selectedProduct)
                }
            })
            // caseProduct returning false is reported as insufficient stock; in that case no sale
            // is made.
            if (!flow.caseProduct(selectedProduct, BigDecimal.ONE)) {
                showToast(R.string.stock_not_enough)
            }
        }
    }

    private fun addProductByUid(uid: Long) {
        // Debounce: a second call within 30 ms of the last accepted one returns without any
        // lookup.
        if (System.currentTimeMillis() - lastClickTime < 30) {
            return
        }
        lastClickTime = System.currentTimeMillis()

        val product = ProductDao.getInstance().getEnabledProductByUid(uid)
        if (product == null) {
            this@ChineseFoodTakeOrderActivity.showToast(R.string.product_not_found)
        } else {
            val barcodeHead = product.firstPartBarcode
            val price = RamState.getQuantityStep(product)
            val selectedProduct = Product(product, price)
            selectedProduct.showBarcode = barcodeHead

            val attr5 = product.attribute5
            // The search type is chosen in order: 5 when attribute5 is set, otherwise 1 when the
            // barcode head contains "-", otherwise 4; e.g. an empty attribute5 and head "2001-"
            // give 1.
            val searchType = if (!TextUtils.isEmpty(attr5)) 5 else if (barcodeHead.contains("-")) 1 else 4

            // Type 5 searches by attribute5 and the other types by the barcode head; more than one
            // hit opens the picker with both values, exactly one adds the product, and none does
            // nothing.
            val cursor = if (searchType == 5) {
                ProductDao.getInstance().queryCategoryProductCursor(attr5, searchType, 1)
            } else {
                ProductDao.getInstance().queryCategoryProductCursor(barcodeHead, searchType, 1)
            }
            if (cursor != null) {
                if (cursor.count > 1) {
                    val intent = Intent(activity, PopProductSelectActivity::class.java)
                    intent.putExtra("preBarcode", barcodeHead)
                    intent.putExtra("attribute5", attr5)
                    intent.putExtra("searchType", searchType)
                    ActivityNavigator.startPopProductSelect(activity, intent)
                } else if (cursor.count == 1) {
                    addProduct(product)
                }
                cursor.close()
            }
        }
    }

    fun getCategoryPopup(): SubCategoryPopup {
        return categoryPopup
    }

    // A category uid of 0 is redirected to the first category option through a simulated list
    // click, which re-runs the ctg_ls listener; any other category becomes current and its
    // products are reloaded.
    private fun changeCategory(categoryOption: SdkCategoryOption) {
        if (categoryOption.categoryUid == 0L) {
            this.pendingCategoryOption = RamState.categoryOptions[0]
            ctg_ls.performItemClick(null, 0, 0)
        } else {
            this.pendingCategoryOption = categoryOption
            this.categoryOption = categoryOption
            clearProductList()
            loadProductList()
        }
    }

    // Returns false at once for a restored screen. Otherwise it selects the first category, or
    // shows a one-button hint when there are no categories, recalculates the discount if the cart
    // has products, and returns true.
    override fun onFirstFocus(): Boolean {
        super.onFirstFocus()
        if (restored) {
            return false
        } else {
            if (categoryAdapter.count > 0) {
                ctg_ls?.performItemClick(null, 0, 0)
            } else {
                val confirmDialog = ConfirmDialog2.newInstance(R.string.product_empty_hint)
                confirmDialog.setOneButton(true)
                confirmDialog.show(this)
            }

            refreshCartIfEmpty()

            return true
        }
    }

    // The adapter is detached before the cursor is closed so the list never reads from a closed
    // cursor.
    private fun clearProductList() {
        product_ls?.adapter = null

        if (mCursor != null) {
            if (!mCursor!!.isClosed) {
                mCursor!!.close()
                mCursor = null
            }
        }
    }

    // categoryOption must be set first (it is force-unwrapped). A category whose own parentUid is
    // not 0 also pulls in all descendant category uids, e.g. uid 12 with parent 3 queries 12 plus
    // its children; a category with parentUid 0 queries only its own uid.
    private fun loadProductList() {
        if (categoryOption!!.sdkCategory.uid == -997L) {
            val dao = ProductDao.getInstance()
            mCursor = dao.queryPassProductCursor()
            // The count is read once here for logging, which also makes the cursor run its query
            // before the adapter is attached.
            Logger.log("chl", " passproduct cursor size = ", mCursor!!.count)
            passProductAdapter = ChineseFoodProductCursorAdapter(this, mCursor!!, passProductListener)
            product_ls?.adapter = passProductAdapter
        } else {
            var categoryUidList = ArrayList<Long>()
            categoryUidList.add(categoryOption!!.sdkCategory.uid)
            if (categoryOption!!.sdkCategory.parentUid != 0L) {
                categoryUidList.addAll(ProductDao.getInstance().getAllChildCategoryUids(categoryUidList[0]))
            }

            mCursor = ProductDao.getInstance().queryProductCursor(categoryUidList)
            Logger.log("chl", " === mCursor count ==", mCursor!!.count.toString())
            productAdapter = ChineseFoodProductCursorAdapter(this, mCursor!!, productListener)
            product_ls?.adapter = productAdapter
        }
    }

    // categoryOption is set first so onAdd's identity check and loadProductList both see the new
    // category; uid -998 shows combo groups instead of a cursor list.
    private fun selectCategory(position: Int) {
        categoryOption = RamState.categoryOptions[position]
        if (RamState.categoryOptions[position].sdkCategory.uid == -998L) {
            comboAdapter = ComboAdapter(this, RamState.sessionData.comboGroups, comboItemListener)
            product_ls?.adapter = comboAdapter
        } else {
            clearProductList()
            loadProductList()
        }
    }

    // resumeAfterCustomerSet runs before the base class cancels the screen.
    override fun finishWithCancel() {
        resumeAfterCustomerSet()
        super.finishWithCancel()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.left_iv -> {
                finishWithCancel()
            }
            R.id.no_code_iv -> {
                // When RamState requires authorisation for this permission id, the no-code screen
                // only opens after the AuthDialog succeeds; cancelling the dialog leaves the
                // screen as it is.
                if (RamState.needAuth(1369635735297559806L)) {
                    var auth = AuthDialog.newInstance(1369635735297559806L)
                    auth.setListener(object : AuthDialog.AuthCallback {
                        override fun onAuthorized(authCashier: SdkCashier) {
                            ActivityNavigator.startNoCodeProduct(activity)
                        }

                        override fun onCancel() {
                            // 未授权
                        }
                    })
                    auth.show(this)
                } else {
                    ActivityNavigator.startNoCodeProduct(this)
                }
            }
            R.id.search_iv -> {
                // -999L and 1000 are passed through to the search screen unchanged.
                ActivityNavigator.startProductSearch(this, -999L, 1000)
            }
            R.id.customer_iv -> {
                openCustomerDetail()
            }
            R.id.checkout_btn -> {
                checkAndSubmitOrder()
            }
            R.id.cart_iv -> {
                if (ListUtils.isNotEmpty(RamState.sessionData.saleData.productList)) {
                    ActivityNavigator.startShoppingCar(this)
                } else {
                    showToast(R.string.car_empty)
                }
            }
            R.id.delay_production_tv -> {
                // 打开延迟上单界面
                if (ListUtils.isNotEmpty(RamState.sessionData.saleData.productList)) {
                    // The list is rebuilt from the current cart on every open; each cart line must
                    // have a non-null batchAddUid, because it becomes the value uid that request
                    // code 269 later matches.
                    values.clear()
                    for (product in RamState.sessionData.saleData.productList) {
                        values.add(SelectValue(product.sdkProduct.name, product.batchAddUid!!))
                    }
                    ActivityNavigator.startSelectValue(activity, values, delaySelectedValues, 1)
                } else {
                    showToast(R.string.car_empty)
                }
            }
        }
    }

    /**
     * 检查并提交备餐单
     */
    private fun checkAndSubmitOrder() {
        // Returns with no message when there is no table list; only the first table in the list is
        // checked and used.
        if (RamState.sessionData.saleData.restaurantTables == null) {
            return
        }

        val table = RamState.sessionData.saleData.restaurantTables[0]

        // 检查是否有其他分机在该桌台下单
        if (table.tableStatus != null && table.tableStatus.pendingOrderUid > 0) {
            // The check only runs when the table already has a pending order uid above 0; if the
            // passed row version does not match it, a non-cancelable one-button dialog ends the
            // screen with a failure result whichever button is pressed.
            if (!HangOrderManager.isRowVersionMatch(table.tableStatus.pendingOrderUid, orderRowVersion)) {
                val confirmDialog = ConfirmDialog2.newInstanceText("已有其他分机在该桌台下单，请确认后重新操作")
                confirmDialog.setOneButton(true)
                confirmDialog.setCancelable(false)
                confirmDialog.setListener(object : BaseDialogFragment.ActionListener {
                    override fun onOpenSettings(intent: Intent?) {
                        finishWithFailure()
                    }

                    override fun onQuit() {
                        finishWithFailure()
                    }

                    override fun onCancel2() {
                    }
                })
                confirmDialog.show(this)
                return
            }
        }

        // 检查是否有商品
        if (!ListUtils.isNotEmpty(RamState.sessionData.saleData.productList)) {
            showToast(R.string.car_empty)
            return
        }

        // 检查桌台信息
        if (RamState.sessionData.saleData.restaurantTables == null) {
            showShortMessage("找不到桌台")
            return
        }

        // 构建请求
        pendingKaiTaiRequest = buildPendingOrderRequest(isOrderModify)

    }

    // With no customer, the customer search opens; with one, the current customer is passed to the
    // detail screen.
    private fun openCustomerDetail() {
        if (RamState.sessionData.saleData.customer == null) {
            ActivityNavigator.startCustomerSearch(this)
        } else {
            val intent = Intent(this, CustomerDetailActivityNew::class.java)
            intent.putExtra("sdkCustomer", RamState.sessionData.saleData.customer as Serializable)
            ActivityNavigator.startCustomerDetail(this, intent)
        }
    }

    // Dispatches on request code; most branches act only on RESULT_OK, while 249 also handles
    // other result codes and 269 combines its code and result check in one condition.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 12) {
            if (resultCode == Activity.RESULT_OK) {
                // The returned product is added to the session directly, without
                // SaleProductProcessor.
                val selectedProduct = data!!.getSerializableExtra("product") as Product
                RamState.sessionData.addProduct(selectedProduct)
            }
        } else if (requestCode == 170) {
            if (resultCode == Activity.RESULT_OK) {
                // choosePosition defaults to -1, even when no data comes back; pendingProducts is
                // cleared before removal so the stale list is not reused by a later pick.
                val position = data?.getIntExtra("choosePosition", -1) ?: -1
                if (position > -1) {
                    val selectedProduct = RamState.sessionData.saleData.pendingProducts[position]
                    RamState.sessionData.saleData.pendingProducts.clear()
                    RamState.sessionData.removeProductFromSelling(selectedProduct)
                }
            }
        } else if (requestCode == 9) {
            if (resultCode == Activity.RESULT_OK) {
                val position = data!!.getIntExtra("position", -1)
                val selectedProduct = data.getSerializableExtra("product") as Product
                if (position != -1) {
                    var existPos = -1
                    val selectedCount = RamState.sessionData.saleData.products.size
                    for (i in 0 until selectedCount) {
                        if (RamState.sessionData.saleData.products[i].isAllSameProduct(selectedProduct)) {
                            existPos = i
                            break
                        }
                    }

                    if (existPos == -1) {
                        saleProductProcessor.saleProduct(selectedProduct)
                    } else {
                        if (selectedProduct.qty.compareTo(BigDecimal.ZERO) > 0) {
                            RamState.sessionData.setProductAt(selectedProduct, existPos)
                        } else {
                            RamState.sessionData.deleteProductAt(existPos)
                        }
                    }
                } else {
                    saleProductProcessor.saleProduct(selectedProduct)
                }
            }
        } else if (requestCode == 249) {
            // Result 99 re-runs the whole submit check; any other result goes to handleResultCode.
            if (resultCode == 99) {
                checkAndSubmitOrder()
            } else {
                handleResultCode(resultCode)
            }
        } else if (requestCode == 27 || requestCode == CustomerDetailActivityNew.getRequestCode()) {
            if (resultCode == Activity.RESULT_OK) {
                // Passing true also recalculates the discount for the new customer.
                refreshCustomer(true)
            }
        } else if (requestCode == 11) {
            if (resultCode == Activity.RESULT_OK) {
                val chooseProduct = data!!.getSerializableExtra("sdkProduct") as SdkProduct
                // The new price is stored on the product and written to the database, and an
                // SdkCurrentPrice records the change, e.g. old 20 and new 18 gives a 20 to 18
                // record; then one unit is sold at the new price.
                val newPrice = data.getSerializableExtra("currentPrice") as BigDecimal
                val oldPrice = chooseProduct.sellPrice

                chooseProduct.sellPrice = newPrice
                ProductDao.getInstance().updateProduct(chooseProduct, 0)

                val currentPrice = SdkCurrentPrice()
                currentPrice.productUid = chooseProduct.uid
                currentPrice.productBarcode = chooseProduct.barcode
                currentPrice.oldPrice = oldPrice
                currentPrice.currentPrice = newPrice
                RamState.sessionData.currentPrices.add(currentPrice)

                val product = Product(chooseProduct, BigDecimal.ONE)
                saleProductProcessor.saleProduct(product)
            }
        } else if (requestCode == 8) {
            if (resultCode == Activity.RESULT_OK) {
                val chooseProduct = data!!.getSerializableExtra("chooseProduct") as SdkProduct
                // Goes through addProduct, so a product that is not simple still runs the case
                // flow.
                addProduct(chooseProduct)
            }
        } else if (requestCode == 14) {
            if (resultCode == Activity.RESULT_OK) {
                val product = data!!.getSerializableExtra("product") as Product
                // The returned product is sold as it is, with whatever quantity it carries.
                saleProductProcessor.saleProduct(product)
            }
        } else if (requestCode == 269 && resultCode == Activity.RESULT_OK) {
            // 延迟上单返回结果处理
            delaySelectedValues.clear()
            // The extra is force-unwrapped. The label then gets a count suffix, e.g. three picks
            // show "(3)", and each cart line's flag becomes 5 when its batchAddUid is among the
            // picks or 0 otherwise, so lines that are no longer picked are reset.
            delaySelectedValues.addAll(data!!.getParcelableArrayListExtra<SelectValue>("valueSelected")!!)

            if (delaySelectedValues.size == 0) {
                delay_production_tv.text = "等叫"
            } else {
                delay_production_tv.text = "等叫(" + delaySelectedValues.size + ")"
            }

            for (product in RamState.sessionData.saleData.productList) {
                val selectValue = delaySelectedValues.firstOrNull { it.uid == product.batchAddUid }
                if (selectValue == null) {
                    product.flag = 0
                } else {
                    product.flag = 5
                }
            }
        }
    }

    // Result 1 drops the customer requirement and resets the checkout view; RESULT_OK resumes
    // after the customer was set; 998 triggers the title-right action; every other code is
    // ignored.
    private fun handleResultCode(resultCode: Int) {
        if (resultCode != 1 && resultCode != Activity.RESULT_OK) {
            if (resultCode == 998) {
                onTitleRightClick(null)
            }
        } else {
            if (resultCode == 1) {
                RamState.sessionData.setRequireCustomer(false)
                setCheckoutEnabled(false)
            } else {
                resumeAfterCustomerSet()
            }
        }
    }

    override fun onHangCompleted() {
        TODO("not implemented")
    }

    // Resets the cart summary to zero and a disabled state; customer_iv is shown selected when
    // enable is false. If there are categories, the first one is clicked again so the product list
    // reloads.
    override fun setCheckoutEnabled(enable: Boolean) {
        customer_iv.isSelected = !enable
        total_cnt_tv.visibility = View.GONE
        cart_ll.isEnabled = false
        total_amount_tv.text = AppConstants.currencySymbol + " 0.00"

        categoryAdapter.notifyDataSetChanged()

        // 自动选中第一个类目
        if (RamState.categoryOptions.size > 0) {
            ctg_ls.performItemClick(null, 0, 0)
        }
    }

    /**
     * 设置会员结账等相关信息
     */
    private fun refreshCustomer(ignoreUnitsLimit: Boolean) {
        Logger.log("chl", "  ChineseFood Take order customer change")

        val sellingData = RamState.sessionData.saleData
        // applyProductDiscount is set on every call. With a customer, minimumAmount comes from the
        // customer category's discount when that category has a non-zero uid, otherwise from the
        // customer's own discount; without a customer it is NumberUtils.NO_DISCOUNT.
        sellingData.applyProductDiscount = true

        if (sellingData.customer != null) {
            customer_iv.isSelected = true

            // This may open a dialog, but the code below does not wait for it; the dialog's
            // buttons recalculate on their own.
            checkPointExProducts()

            val loginMemberCategory = sellingData.customer.sdkCustomerCategory
            if (loginMemberCategory != null && loginMemberCategory.uid != 0L) {
                sellingData.minimumAmount = loginMemberCategory.discount
            } else {
                sellingData.minimumAmount = sellingData.customer.discount
            }
        } else {
            customer_iv.isSelected = false
            sellingData.minimumAmount = NumberUtils.NO_DISCOUNT
        }

        if (ignoreUnitsLimit) {
            // Recalculation only happens when the caller passes true, as the customer-result
            // branch does; onCreate passes false.
            RamState.sessionData.recalculateDiscount()
        }
    }

    // Recalculates the discount only when the cart already has products.
    private fun refreshCartIfEmpty() {
        if (ListUtils.isNotEmpty(RamState.sessionData.saleData.products)) {
            RamState.sessionData.recalculateDiscount()
        }
    }

    // Only asks while saleData.pointMode is 0: the first cart product that can use points exchange
    // opens a dialog and returns true. Each button sets pointMode to 1 or -1, recalculates and
    // calls this again, and that call returns false because pointMode is no longer 0, so the
    // dialog appears at most once until pointMode returns to 0.
    fun checkPointExProducts(): Boolean {
        for (product in RamState.sessionData.saleData.products) {
            val sdkProduct = product.sdkProduct
            if (RamState.sessionData.saleData.pointMode == 0) {
                if (RamState.sessionData.canUsePointsExchange(sdkProduct)) {
                    val confirmDialog = ConfirmDialog2.newInstanceWithTitle(R.string.warning, R.string.confirm_use_ex_product)
                    confirmDialog.setListener(object : BaseDialogFragment.ActionListener {
                        override fun onOpenSettings(intent: Intent?) {
                            RamState.sessionData.saleData.pointMode = 1
                            RamState.sessionData.recalculateDiscount()
                            checkPointExProducts()
                        }

                        override fun onCancel2() {
                            RamState.sessionData.saleData.pointMode = -1
                            RamState.sessionData.recalculateDiscount()
                            checkPointExProducts()
                        }

                        override fun onQuit() {
                            RamState.sessionData.saleData.pointMode = -1
                            RamState.sessionData.recalculateDiscount()
                            checkPointExProducts()
                        }
                    })
                    confirmDialog.show(this)
                    return true
                }
            }
        }

        return false
    }

    @Subscribe
    fun onCaculateEvent(event: CaculateEvent?) {
        // Only an event carrying a product list refreshes the cart; the steps after that block run
        // for every event, including a null one.
        val resultPlus = event?.resultPlus

        if (resultPlus != null) {
            // products and productList are both replaced with the same list so the cart, the
            // delay-production picker and the checkout checks see identical lines.
            RamState.sessionData.saleData.products.clear()
            RamState.sessionData.saleData.products.addAll(resultPlus)
            RamState.sessionData.saleData.productList.clear()
            RamState.sessionData.saleData.productList.addAll(resultPlus)

            total_amount_tv.text = AppConstants.currencySymbol + " " + NumberUtils.format(RamState.sessionData.saleData.totalDiscount)

            // total_cnt_tv shows couponAmount and is only visible, with the cart enabled, when
            // that amount is above zero.
            if (RamState.sessionData.saleData.couponAmount.compareTo(BigDecimal.ZERO) > 0) {
                total_cnt_tv.visibility = View.VISIBLE
                total_cnt_tv.text = NumberUtils.format(RamState.sessionData.saleData.couponAmount)
                cart_ll.isEnabled = true
            } else {
                total_cnt_tv.visibility = View.GONE
                cart_ll.isEnabled = false
            }

            // A RefreshEvent of type 19 is re-posted, then every adapter that exists is notified;
            // adapters that were never built are skipped by the null-safe calls.
            val e = RefreshEvent()
            e.setType(19)
            BusProvider.getInstance().post(e)

            categoryAdapter.notifyDataSetChanged()

            comboAdapter?.notifyDataSetChanged()
            passProductAdapter?.notifyDataSetChanged()
            productAdapter?.notifyDataSetChanged()
        }

        showPassProductUseDialog()
        // While a hang receipt is in progress and this screen is active, loading ends and, unless
        // checkPassProductCustomer returns true, the hang checkout screen opens.
        if (isActive && RamState.sessionData.isHangReceipt) {
            dismissLoading()
            if (!checkPassProductCustomer()) {
                val intent = Intent(this, ShoppingCarActivity::class.java)
                intent.putExtra("hangCheckout", true)
                ActivityNavigator.startHangCheckout(this, intent)
            }
        }

        // In sale mode 1 the selling lock is released once the cart becomes empty.
        if (RamState.sessionData.saleMode == 1 && RamState.sessionData.sellingLocked) {
            if (ListUtils.isEmpty(RamState.sessionData.saleData.products)) {
                RamState.sessionData.sellingLocked = false
            }
        }
    }

    /**
     * 备餐单推送相关事件处理
     */
    @Subscribe
    fun onPendingOrderNotifyEvent(event: PendingOrderNotifyEvent) {
        Logger.debug("点菜页面onPendingOrderNotifyEvent")
        // The work is moved onto the UI thread because it dismisses loading, shows dialogs and
        // finishes the activity.
        runOnUiThread {
            when (event.notifyType) {
                NotifyType.NOTIFY_ACTION -> {
                    val callbackParam = event.getCallbackParam() as CallBackParam
                    // Only callbacks whose actionTag equals this screen's tag are handled, so
                    // results for actions started elsewhere are ignored.
                    if (callbackParam.actionTag == tag) {
                        dismissLoading()

                        if (event.getReturnCode() == 0) {
                            // 成功下单
                            if (callbackParam.actionType == ActionType.KaiTaiAndAddPendingOrder.type || callbackParam.actionType == ActionType.AddPendingOrder.type) {
                                finishOrderSaved()
                            } else if (callbackParam.actionType == ActionType.ModifyPendingOrder.type) {
                                finishOrderModified()
                            }
                        } else {
                            var errorMsg = event.message
                            // A failure shows the event message, or a default text when it is
                            // null; both dialog buttons end the screen with a failure result.
                            var confirmDialog = ConfirmDialog2.newInstanceText(if (errorMsg != null) errorMsg else "下单失败")
                            confirmDialog.setOneButton(true)
                            confirmDialog.setListener(object : BaseDialogFragment.ActionListener {
                                override fun onOpenSettings(intent: Intent?) {
                                    finishWithFailure()
                                }

                                override fun onQuit() {
                                    finishWithFailure()
                                }

                                override fun onCancel2() {
                                }
                            })
                            confirmDialog.show(this)
                        }
                    }
                }
                else -> {}
            }
        }
    }

    // Does nothing unless a request was built by checkAndSubmitOrder. When the request opened the
    // table, its status is copied onto the first table, which is returned as "argu_table" with
    // RESULT_OK before the selling data is cleared.
    private fun finishOrderSaved() {
        if (pendingKaiTaiRequest == null) {
            return
        }

        val table = RamState.sessionData.saleData.restaurantTables[0]

        if (pendingKaiTaiRequest!!.kaiTaiRequestModel != null) {
            table.tableStatus = pendingKaiTaiRequest!!.kaiTaiRequestModel.status
        }

        val intent = Intent()
        intent.putExtra("argu_table", table as Serializable)
        setResult(Activity.RESULT_OK, intent)
        resumeAfterCustomerSet()
        RamState.sessionData.clearSelling(true)

        finish()
    }

    // Same guard as finishOrderSaved, but returns RESULT_OK with no table extra before clearing
    // the selling data.
    private fun finishOrderModified() {
        if (pendingKaiTaiRequest == null) {
            return
        }

        resumeAfterCustomerSet()
        setResult(Activity.RESULT_OK)
        RamState.sessionData.clearSelling(true)
        finish()
    }

    // Returns RESULT_FIRST_USER and, unlike the success paths, leaves the selling data in RamState
    // uncleared.
    private fun finishWithFailure() {
        resumeAfterCustomerSet()
        setResult(Activity.RESULT_FIRST_USER)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    // Set as the sale processor's listener in onCreate; the base WeightingHandler processing runs
    // first, then the "+1" message is shown once and the flag is reset, so each setting of
    // showPlusOneToast gives at most one message.
    private inner class AddedProductListener : WeightingHandler() {
        override fun processProduct(product: Product) {
            super.processProduct(product)

            if (showPlusOneToast) {
                this@ChineseFoodTakeOrderActivity.showShortMessage(product.sdkProduct.name + " +1")
                showPlusOneToast = false
            }
        }
    }

    companion object
}
