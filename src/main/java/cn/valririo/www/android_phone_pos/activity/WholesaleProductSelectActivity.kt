/*
 * Lets the user enter quantities for one product and its variants (items sharing attribute5) on a
 * wholesale or purchase order, then writes them into the sale in RamState.sessionData. onCreate
 * loads the sibling items, builds the per-unit price table and stock text, and fills unitProducts,
 * which ProductAdapter shows as a header, item rows and a footer. Edits go through
 * updateProductQty, which keeps multiSelectedProducts in step and refreshes the total. priceType,
 * discount, showSellPrice and currentPrice are shared by every total, header bind and submit.
 * submitProducts copies the nonzero rows, carries batch ids, and adds or replaces sale entries
 * before closing.
 */
package cn.valririo.www.android_phone_pos.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.garravan.valririo.sync.entity.SyncProductUnit
import cn.valririo.www.android_phone_pos.activity.comm.CaseProductProcessor
import cn.valririo.www.android_phone_pos.activity.comm.SaleProductProcessor
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.dialog.DecimalInputDialog
import cn.valririo.www.android_phone_pos.dialog.QtyInputDialog
import cn.valririo.www.android_phone_pos.dialog.WarningDialogFragment
import cn.valririo.www.android_phone_pos.dialog.WholesaleUnitSelectDialog
import cn.valririo.www.android_phone_pos.fragment.WholesaleNumberKeyboard
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.android_phone_pos.wholesale.WholesaleSettings
import cn.valririo.www.android_phone_pos.wholesale.WholesaleState
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.app.RamState
import cn.valririo.www.database.ProductCustomerPriceDao
import cn.valririo.www.database.ProductDao
import cn.valririo.www.database.ProductImageDao
import cn.valririo.www.database.ProductSpecificationDao
import cn.valririo.www.http.ApiUrls
import app.log.Logger
import cn.valririo.www.mo.Product
import app.util.DeviceUtil
import app.util.ImageUrlUtils
import app.util.NumberUtils
import app.util.StringUtil
import cn.valririo.www.view.PredicateLayout
import cn.valririo.www.view.RoundAngleImageView2
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductImage
import cn.valririo.www.vo.SdkProductUnit
import cn.valririo.www.vo.WholesaleLastPrice
import cn.valririo.www.vo.WholesaleProductUnitRelatePrice
import me.grantland.widget.AutofitTextView
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 批发订单商品选择页。
 *
 * priceType 为 3 时为采购订单，其余为普通批发订单（0=批发价，1=零售价，2=客户价）。
 * 传入已选商品（PRODUCTS）时为编辑模式，回填数量与金额。
 */
class WholesaleProductSelectActivity : BaseActivity() {

    companion object

    // ------------------------------------------------------------------
    // 上下文状态
    // ------------------------------------------------------------------

    /** 传入的商品。 */
    private lateinit var sdkProduct: SdkProduct

    /** 编辑时传入的已选商品。 */
    private var editProducts: ArrayList<Product>? = null

    /** 同 attribute5 的所有商品。 */
    private val sdkProducts = ArrayList<SdkProduct>()

    /** 当前单位或属性下展示的商品。 */
    private val unitProducts = ArrayList<Product>()

    /** 多选商品列表，用于底栏汇总显示。 */
    private val multiSelectedProducts = ArrayList<Product>()

    /** 可选的属性（attribute1）。 */
    private val selectedAttributes = HashSet<String>()

    /** 当前选中的属性 1。 */
    private var attribute1: String? = null

    /** 当前选中的属性 2。 */
    private var attribute2: String? = null

    /** 合计金额。 */
    private var totalAmount: BigDecimal = BigDecimal.ZERO

    /** 当前选中的售价类型：0=批发价，1=零售价，2=客户价，3=采购价。 */
    private var priceType: Int = 0

    /** 手工折扣（百分比）。 */
    private var discount: BigDecimal = NumberUtils.HUNDRED

    /** 手工折扣类型。 */
    private var manualDiscountType: Int = 0

    /** 当前售价（= 原价 * 折扣）。 */
    private var currentPrice: BigDecimal = BigDecimal.ZERO

    /** 当前选中的原价。 */
    private var showSellPrice: BigDecimal = BigDecimal.ZERO

    /** 商品备注（编辑订单时回显）。 */
    private var remark: String? = null

    /** 主商品（attribute7 为 "1" 的商品，默认为传入的商品）。 */
    private lateinit var mainSdkProduct: SdkProduct

    /** 是否存在客户价。 */
    private var hasCustomerPrice = false

    /** 单位价格列表。 */
    private lateinit var unitRelatePrices: ArrayList<WholesaleProductUnitRelatePrice>

    /** 当前选中单位下的价格信息。 */
    private lateinit var currentUnitRelatePrice: WholesaleProductUnitRelatePrice

    /** 商品规格（attribute6）集合，用于单品/多选 UI 切换。 */
    private lateinit var speciesMap: HashSet<String>

    /** 库存格式化后的字符串（仅 UI 显示）。 */
    private var stockText: String? = null

    /** 上次供应商名。 */
    private var lastSupplier: String = AndroidUtil.getString(R.string.null_str)

    /**
     * Obtained once when the activity instance is constructed; saveSaleProduct uses it to append a
     * record to the sale whenever no existing entry is replaced.
     */
    private val processor: SaleProductProcessor = SaleProductProcessor.getSaleProductProcessor(this)

    /** 列表适配器（head / content / foot 三类视图）。 */
    private lateinit var adapter: ProductAdapter

    /** 属性展开状态，用于显示/隐藏底栏属性列表。 */
    private var attributeExpanded = false

    /** 数字键盘。 */
    private val numberKeyboard = WholesaleNumberKeyboard.newInstance()

    /** 多选汇总的总数量。 */
    private var multiSelectedQty: BigDecimal = BigDecimal.ZERO

    /**
     * 核心流程：
     * 1. 解析 intent 中的 SdkProduct / Product / priceType。
     * 2. loadSdkProducts 拉同款商品；buildStockText 生成库存文案；buildUnitPrices 建单位表。
     * 3. 若多属性：rebuildAttributeProducts；否则按当前单位 filterUnitProducts。
     * 4. 若编辑：回填数量 / 金额。
     * 5. priceType = 3 时渲染"采购订单"标题，并初始化采购价。
     * 6. 挂 RecyclerView adapter，滚动到传入商品的位置。
     * 7. 绑 okBtn / 列表滚动事件。
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When BaseActivity reports a restored instance, setup stops here and none of the lateinit
        // state below is assigned.
        if (restored) return
        setContentView(R.layout.activity_wholesale_product_select)
        findViewById<ImageView>(R.id.rightIv).visibility = View.INVISIBLE

        // SDK_PRODUCT is required, because the non-null cast fails if the extra is missing.
        // PRODUCTS is optional, and its absence means a new entry rather than an edit.
        sdkProduct = intent.getSerializableExtra("SDK_PRODUCT") as SdkProduct
        @Suppress("UNCHECKED_CAST")
        editProducts = intent.getSerializableExtra("PRODUCTS") as? ArrayList<Product>
        priceType = intent.getIntExtra("priceType", 0)

        // mainSdkProduct starts as the passed item and may be replaced by loadSdkProducts.
        // attribute1 and attribute2 are read before that replacement, so the initial attribute tab
        // follows the passed item.
        mainSdkProduct = sdkProduct
        attribute1 = mainSdkProduct.attribute1
        attribute2 = mainSdkProduct.attribute2

        // Order matters here. buildStockText and buildUnitPrices both read sdkProducts.
        // buildUnitPrices also assigns speciesMap and currentUnitRelatePrice, which the branch
        // below and the adapter choice need.
        loadSdkProducts()
        stockText = buildStockText(sdkProducts)
        buildUnitPrices(sdkProducts)

        // With attribute8 set, the rows are the items of the current attribute1, and every
        // distinct non-empty attribute1 becomes a tab. Otherwise the rows are the items sold in
        // the passed item's unit.
        if (mainSdkProduct.attribute8 == WholesaleSettings.trueValue) {
            rebuildAttributeProducts()
            for (product in sdkProducts) {
                if (!product.attribute1.isNullOrEmpty()) {
                    selectedAttributes.add(product.attribute1!!)
                }
            }
        } else {
            filterUnitProducts(currentUnitRelatePrice.syncProductUnit)
        }

        val totalTv: TextView
        // Local copy so the nullable property can be smart-cast. The restored remark, discount and
        // price come from the first passed product and apply to every row.
        val editProducts = this.editProducts
        if (editProducts != null) {
            remark = editProducts[0].remarks
            manualDiscountType = editProducts[0].manualDiacountType
            discount = editProducts[0].manualDiscount
            showSellPrice = editProducts[0].showSellPrice
            // Rebuilds the discounted price. For example, showSellPrice 20.00 with discount 85
            // gives 20.00 × 85 / 100 = 17.00, rounded half up to two places.
            currentPrice = showSellPrice.multiply(discount).divide(NumberUtils.HUNDRED, 2, BigDecimal.ROUND_HALF_UP)
            // For sales, the price type is inferred from which original price matches. Equal to
            // sellPrice2 gives 0 and equal to sellPrice gives 1; anything else is treated as a
            // customer price (2). compareTo ignores scale, so 10.0 and 10.00 match.
            if (priceType != 3) {
                priceType = when {
                    showSellPrice.compareTo(unitProducts[0].sdkProduct.sellPrice2) == 0 -> 0
                    showSellPrice.compareTo(unitProducts[0].sdkProduct.sellPrice) == 0 -> 1
                    else -> 2
                }
            }
            totalAmount = BigDecimal.ZERO
            // In multi-attribute mode the passed products become the multi-selection, and their
            // quantities and amounts are summed. The rows are then rebuilt so the current
            // attribute's rows show those quantities.
            if (mainSdkProduct.attribute8 == WholesaleSettings.trueValue) {
                for (product in editProducts) {
                    multiSelectedQty = multiSelectedQty.add(product.qty)
                    totalAmount = totalAmount.add(product.amount)
                    multiSelectedProducts.add(product)
                }
                rebuildAttributeProducts()
            } else {
                // Otherwise each passed product's quantity and amount are copied onto the row with
                // the same item uid. A passed product with no matching row adds nothing to the
                // total.
                for (product in editProducts) {
                    for (unitProduct in unitProducts) {
                        if (product.sdkProduct.uid == unitProduct.sdkProduct.uid) {
                            unitProduct.qty = product.qty
                            unitProduct.amount = product.amount
                            totalAmount = totalAmount.add(product.amount)
                            break
                        }
                    }
                }
            }
            // Only edits show a starting total here. A new entry leaves this view as it is until a
            // header bind or quantity change recomputes it.
            totalTv = findViewById(R.id.totalAmountTv)
            totalTv.text = NumberUtils.format(totalAmount)
        }

        if (priceType == 3) {
            findViewById<TextView>(R.id.titleTv).text = AndroidUtil.getString(R.string.wholesale_title_purchase_order)
            // A new purchase entry starts at the current unit's purchase price with no discount
            // applied; an edit keeps the price restored above.
            if (editProducts == null || editProducts.isEmpty()) {
                showSellPrice = currentUnitRelatePrice.purchasePrice
                currentPrice = showSellPrice
            }
        } else {
            findViewById<TextView>(R.id.titleTv).text = AndroidUtil.getString(R.string.wholesale_title_order)
        }

        val productRv = findViewById<RecyclerView>(R.id.productRv)
        productRv.layoutManager = LinearLayoutManager(this)
        // With a single species and no attribute8, the adapter gets an empty list, so the list
        // holds only header and footer and the header's own quantity field edits unitProducts[0].
        // Otherwise every unit product gets its own row. The unit-change handlers repeat the same
        // choice.
        adapter = if (speciesMap.size <= 1 && mainSdkProduct.attribute8 != WholesaleSettings.trueValue) {
            ProductAdapter(ArrayList())
        } else {
            ProductAdapter(unitProducts)
        }
        findViewById<RecyclerView>(R.id.productRv).adapter = adapter

        // More than two items means at least one item row. Positions are offset by one for the
        // header, so the passed item at index 0 scrolls to position 1. If the item is not found,
        // the list scrolls to the header.
        if (adapter.itemCount > 2) {
            var pos = 0
            for ((idx, unitProduct) in unitProducts.withIndex()) {
                if (unitProduct.sdkProduct.uid == sdkProduct.uid) {
                    pos = idx + 1
                    break
                }
            }
            findViewById<RecyclerView>(R.id.productRv).smoothScrollToPosition(pos)
        }

        findViewById<Button>(R.id.okBtn).setOnClickListener { submitProducts() }
        // Starting to drag the list hides the system keyboard and pops the number keyboard
        // fragment, which ends any field edit in progress.
        findViewById<RecyclerView>(R.id.productRv).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    DeviceUtil.hideKeyboard(findViewById<RecyclerView>(R.id.productRv))
                    closeFragment()
                }
            }
        })
    }

    /**
     * 取第一条匹配商品的上次下单价作为当前售价，并据此反算折扣；无匹配时折扣复位为 100。
     */
    private fun findLastOrderPrice(products: List<Product>) {
        // match is declared outside the loop, and the search stops at the first product in list
        // order that has a recorded last price.
        var match: WholesaleLastPrice? = null
        for (product in products) {
            val lastPrices = WholesaleState.lastPrices
            if (lastPrices != null) {
                for (lastPrice in lastPrices) {
                    if (lastPrice.productUid == product.sdkProduct.uid) {
                        match = lastPrice
                        break
                    }
                }
            }
            // The last price replaces currentPrice, and the discount is back-computed from it:
            // original 20.00 and last price 15.00 give 15.00 × 100 / 20.00 = 75.000000000 at scale
            // 9. A zero original keeps the discount at 100 instead of dividing. refreshTotal then
            // re-derives 15.00 from that discount.
            if (match != null) {
                currentPrice = match.lastOrderPrice
                discount = if (showSellPrice.signum() == 0) {
                    NumberUtils.HUNDRED
                } else {
                    currentPrice.multiply(NumberUtils.HUNDRED)
                        .divide(showSellPrice, 9, RoundingMode.HALF_UP)
                }
                refreshTotal(discount)
                return
            }
        }
        // When no product has a recorded last price, only the discount is reset; currentPrice
        // keeps its value.
        discount = NumberUtils.HUNDRED
    }

    /** 查上次下单记录拿供应商。 */
    private fun loadLastSupplier() {
        // Matches are applied without stopping, so the supplier of the last matching record for
        // the last matching row is kept. When nothing matches, lastSupplier keeps its previous
        // value.
        if (WholesaleState.lastSuppliers != null) {
            for (product in unitProducts) {
                val lastSuppliers = WholesaleState.lastSuppliers!!
                for (last in lastSuppliers) {
                    if (product.sdkProduct.uid == last.productUid) {
                        lastSupplier = last.supplierName
                    }
                }
            }
        }
    }

    /**
     * 提交所选商品：
     * - 数量为 0 的不进结果集。
     * - 编辑模式回写 oldQty，已删除的商品从售卖列表移除。
     * - 新录入时采购订单不允许重复录入同方向数量的同一商品，并沿用已录入同款商品的批次号。
     * - 非采购订单逐个做箱规检查。
     */
    private fun submitProducts() {
        val productResultRecord = ArrayList<Product>()
        // In edit mode the old batchId is kept so that saveSaleProduct can find the same entries
        // in the sale's products. A new entry uses the default id unless findBatchId finds an
        // earlier one.
        val batchId = editProducts?.get(0)?.batchId ?: NumberUtils.defaultBatchId()
        // Multi-attribute mode submits the selection accumulated across all attributes; otherwise
        // only the rows of the current unit are submitted.
        val records = if (mainSdkProduct.attribute8 == WholesaleSettings.trueValue) {
            multiSelectedProducts
        } else {
            unitProducts
        }
        for (product in records) {
            // Rows with a null or zero quantity are skipped, while negative quantities are kept.
            // Each kept row goes through deepCopy, and then the screen-wide price, remark, manual
            // discount and batch id are written onto the copy.
            if (product.qty != null && product.qty.signum() != 0) {
                val record = product.deepCopy()
                productResultRecord.add(record)
                record.showSellPrice = showSellPrice
                record.remarks = remark
                record.manualDiacountType = manualDiscountType
                record.manualDiscount = discount
                record.batchId = batchId
            }
        }

        // A new entry with no quantities is rejected with a message. An edit may submit nothing,
        // in which case the loop below removes every previously entered product.
        if (editProducts == null && productResultRecord.isEmpty()) {
            showShortMessage(R.string.qty_error)
            return
        }

        // For each product passed in for editing, a surviving record gets the previous quantity as
        // oldQty, which logCaseResults uses to measure the change. A product no longer submitted
        // is removed from the sale's products, first match only.
        if (editProducts != null) {
            for (oldRecord in editProducts!!) {
                var editing: Product? = null
                for (record in productResultRecord) {
                    if (record.sdkProduct.uid == oldRecord.sdkProduct.uid) {
                        editing = record
                        break
                    }
                }
                if (editing != null) {
                    editing.oldQty = oldRecord.qty
                } else {
                    // 原有商品已被删除
                    for ((index, product) in RamState.sessionData.saleData.products.withIndex()) {
                        if (product.isWholesaleAllSameProduct(oldRecord)) {
                            RamState.sessionData.removeProductAt(index)
                            break
                        }
                    }
                }
            }
        } else { // 新的录入
            // Purchase orders refuse a new entry whose item is already in productList with a
            // quantity of the same sign. For example, +3 against an existing +5 is refused, while
            // −3 against +5 is allowed. The refusal returns before anything is saved.
            if (priceType == 3) { // 采购订单
                for (newRecord in productResultRecord) {
                    for (oldPlus in RamState.sessionData.saleData.productList) {
                        if (newRecord.sdkProduct.uid == oldPlus.sdkProduct.uid &&
                            newRecord.qty.signum() == oldPlus.qty.signum()
                        ) {
                            // 不能录入 数量方向相同 的同一商品
                            showShortMessage(R.string.wholesale_purchase_product_repeat)
                            return
                        }
                    }
                }
            }
            // 沿用已录入同款商品的批次号
            val batch = findBatchId(unitProducts)
            if (batch != 0L) {
                for (record in productResultRecord) {
                    record.batchId = batch
                }
            }
        }

        // Stock and case handling runs only for sales, and it runs before any record is saved.
        if (priceType != 3) {
            logCaseResults(productResultRecord)
        }

        // mode is 1 for purchase records and 0 for sale records. Each record is then added or
        // replaces its old entry, and the screen closes.
        for (record in productResultRecord) {
            record.mode = if (priceType == 3) 1 else 0
            saveSaleProduct(record)
        }
        finish()
    }

    /** 在 productList 里查找当前商品先前录入过的批次号。 */
    private fun findBatchId(products: List<Product>): Long {
        // Products are tried in order, and the first one with any matching entry decides the
        // result; 0 is returned when none matches.
        for (product in products) {
            // productList is scanned from its end, so the most recent matching entry gives the
            // batch id.
            for (i in RamState.sessionData.saleData.productList.size - 1 downTo 0) {
                val record = RamState.sessionData.saleData.productList[i]
                if (product.isAllSameProduct(record)) {
                    return record.batchId
                }
            }
        }
        return 0L
    }

    /** 数量变化未通过箱规校验时，交由 CaseProductProcessor 处理并记录结果。 */
    private fun logCaseResults(productResultRecord: ArrayList<Product>) {
        for (product in productResultRecord) {
            // The change is measured against oldQty, which is null for a new entry and then counts
            // as zero. For example, old 5 and new 8 give a difference of 3. Only a difference that
            // hasEnoughStock rejects goes to a fresh CaseProductProcessor, and its return value is
            // written to the debug log.
            val old = product.oldQty ?: BigDecimal.ZERO
            val diff = product.qty.subtract(old)
            if (!RamState.sessionData.hasEnoughStock(product.sdkProduct, diff)) {
                val processor = CaseProductProcessor(this, CaseProductProcessor.Listener { })
                val result = processor.process(product, diff)
                Logger.debug("xxx----->caseProductResult====$result")
            }
        }
    }

    /** 编辑时更新售卖列表中同批次的同一商品，否则新增。 */
    private fun saveSaleProduct(product: Product) {
        // When editing, the entry to replace must be the same product with the same batchId, which
        // is why submitProducts keeps the old batch id. With no match, or for a new entry, the
        // record is appended through the processor.
        if (editProducts != null) {
            var matchIdx = -1
            for ((index, saledProduct) in RamState.sessionData.saleData.products.withIndex()) {
                if (product.isSameProduct(saledProduct) && product.batchId == saledProduct.batchId) {
                    matchIdx = index
                    break
                }
            }
            if (matchIdx == -1) {
                processor.addProduct(product)
            } else {
                RamState.sessionData.setProductAt(product, matchIdx)
            }
        } else {
            processor.addProduct(product)
        }
    }

    /** 拉同 attribute5 的商品集合，mainSdkProduct 指向 attribute7 为 "1" 的主商品并移到首位。 */
    private fun loadSdkProducts() {
        if (TextUtils.isEmpty(sdkProduct.attribute5)) { // 没有 attribute5 的直接 add
            sdkProducts.add(sdkProduct)
        } else {
            // Only enabled items that share the passed item's attribute5 are loaded, so the passed
            // item is in this list only if it matches that query.
            val list = ProductDao.getInstance().queryProducts("attribute5=? AND enable=1", arrayOf(sdkProduct.attribute5))
            sdkProducts.addAll(list)
            // The first item with attribute7 "1" becomes the main item and moves to index 0. The
            // loop breaks right after changing the list, so iteration never continues over the
            // modified list. With no such item, the DAO order stays and the passed item remains
            // main.
            for (product in sdkProducts) {
                if (product.attribute7 == "1") {
                    mainSdkProduct = product
                    sdkProducts.remove(product)
                    sdkProducts.add(0, product)
                    break
                }
            }
        }
    }

    /**
     * 按单位 uid 去重，建立 WholesaleProductUnitRelatePrice 列表，并选出传入商品的单位作为当前单位。
     */
    private fun buildUnitPrices(sdkProducts: ArrayList<SdkProduct>) {
        // speciesMap collects attribute6 from every item, including items with no base unit. Its
        // size, together with attribute8, decides between the single-field and per-row layouts.
        speciesMap = HashSet()
        val priceMap = HashMap<Long, WholesaleProductUnitRelatePrice>()
        for (product in sdkProducts) {
            speciesMap.add(product.attribute6)
            val baseUnit = product.baseUnit ?: continue
            val price = WholesaleProductUnitRelatePrice()
            val unit = baseUnit.syncProductUnit
            price.syncProductUnit = unit
            price.caseItemProductQuantity = baseUnit.caseItemProductQuantity
            price.wholesalePrice = product.sellPrice2
            price.retailPrice = product.sellPrice
            price.purchasePrice = product.buyPrice
            // Entries are keyed by unit uid, so when several items share a unit, the item
            // processed last supplies that unit's prices.
            priceMap[unit.uid] = price
        }

        // The list follows HashMap iteration order, so the unit tabs are not in item order.
        unitRelatePrices = ArrayList(priceMap.values)
        val baseUnit = sdkProduct.baseUnit
        val syncUnit = baseUnit.syncProductUnit
        // currentUnitRelatePrice is assigned only when the passed item's base unit uid appears in
        // the table.
        for (price in unitRelatePrices) {
            if (price.syncProductUnit.uid == syncUnit.uid) {
                currentUnitRelatePrice = price
                break
            }
        }
    }

    /**
     * 把库存换算成按单位分段的展示文案。
     *
     * - 换算数量为 1 且单位不同于首个商品单位的，单独按单位累计库存。
     * - 其余商品库存折算为基本单位数量后，按各单位的换算数量依次整除。
     */
    private fun buildStockText(sdkProducts: List<SdkProduct>): String {
        val baseUnitMap = HashMap<Long, SdkProductUnit>()
        val singleStock = HashMap<SdkProductUnit, BigDecimal>()
        var totalStock = BigDecimal.ZERO

        // Items whose unit converts at 1 and differs from the first item's unit are counted per
        // unit in singleStock. All other items are converted with getWholesaleBaseUnitQty, summed
        // into totalStock, and their units kept by uid. Items with no base unit are ignored.
        for (product in sdkProducts) {
            val unit = product.baseUnit
            val baseUnitOfProduct = sdkProducts[0].baseUnit
            if (unit != null) {
                if (unit.caseItemProductQuantity.compareTo(BigDecimal.ONE) == 0 &&
                    unit.syncProductUnit.uid != baseUnitOfProduct.syncProductUnit.uid
                ) {
                    // 单独累计
                    val stock = singleStock[unit]?.add(product.stock) ?: product.stock
                    singleStock[unit] = stock
                } else {
                    baseUnitMap[unit.syncProductUnit.uid] = unit
                    totalStock = totalStock.add(product.getWholesaleBaseUnitQty(product.stock, unit, baseUnitOfProduct))
                }
            }
        }

        // Units are sorted by SdkProductUnit's natural order, and totalStock is then split among
        // them in that order.
        val unitList = ArrayList(baseUnitMap.values)
        unitList.sort()
        val stockText = StringBuilder()
        stockText.append(AndroidUtil.getString(R.string.wholesale_product_stock))

        for (unit in unitList) {
            // Each unit takes the whole multiples of its conversion quantity and passes the
            // remainder on. For example, 30 base units with units sorted as 12 then 1 give 2 and
            // remainder 6, then 6 and remainder 0. A conversion quantity of zero makes
            // divideAndRemainder throw.
            val box = totalStock.divideAndRemainder(unit.caseItemProductQuantity)
            var merged = box[0]
            // Separately counted stock with the same unit uid is added to this unit's figure and
            // removed, so the loop below does not print it again.
            val unitStockIter = singleStock.entries.iterator()
            while (unitStockIter.hasNext()) {
                val entry = unitStockIter.next()
                if (entry.key.syncProductUnit.uid == unit.syncProductUnit.uid) {
                    merged = merged.add(entry.value)
                    unitStockIter.remove()
                }
            }
            totalStock = box[1]
            stockText.append(NumberUtils.format(merged))
            stockText.append(unit.syncProductUnit.name)
        }

        // 剩余的单独累计库存补全显示
        for (entry in singleStock.entries) {
            stockText.append(NumberUtils.format(entry.value))
            stockText.append(entry.key.syncProductUnit.name)
        }

        return stockText.toString()
    }

    override fun onTitleLeftClick(v: View) {
        // Hides the system keyboard before the base class handles the title's back action.
        DeviceUtil.hideKeyboard(findViewById<TextView>(R.id.titleTv))
        super.onTitleLeftClick(v)
    }

    /** 按指定单位筛选 sdkProducts，加到 unitProducts（供 adapter 渲染）。 */
    private fun filterUnitProducts(unit: SyncProductUnit) {
        // Rows are recreated as new Product objects with no quantity, so a unit switch discards
        // the quantities entered on the current rows. The last supplier is then looked up again
        // for the new rows.
        unitProducts.clear()
        for (product in sdkProducts) {
            val baseUnit = product.baseUnit ?: continue
            if (baseUnit.syncProductUnit.uid == unit.uid) {
                unitProducts.add(Product(product, null))
            }
        }
        loadLastSupplier()
    }

    /** 按当前属性 [attribute1] 重新构造 unitProducts，并回填已选数量。 */
    private fun rebuildAttributeProducts() {
        // Only items whose attribute1 equals the current attribute1 become rows. Each row is a new
        // Product whose quantity is copied by uid from multiSelectedProducts, so selections made
        // under other attributes survive tab switches.
        unitProducts.clear()
        for (sku in sdkProducts) {
            if (sku.attribute1 != attribute1) continue
            var picked: Product? = null
            val product = Product(sku, null)
            for (chosen in multiSelectedProducts) {
                if (chosen.sdkProduct.uid == sku.uid) {
                    picked = chosen
                    break
                }
            }
            if (picked != null) {
                product.qty = picked.qty
            }
            unitProducts.add(product)
        }
        loadLastSupplier()
    }

    /** 加载商品图片，优先取封面图。 */
    private fun loadProductImage(view: RoundAngleImageView2, product: SdkProduct) {
        // Images are looked up by barcode. The first image is the fallback, and any cover image
        // with a non-empty path replaces it, with the last such cover winning.
        val productImages = ProductImageDao.getInstance().queryImages("barcode=?", arrayOf(product.barcode))
        var productImage: SdkProductImage? = null
        if (productImages.size > 0) {
            productImage = productImages[0]
            productImage.path = ImageUrlUtils.toLocalPath(productImage.path)
            for (image in productImages) {
                if (!TextUtils.isEmpty(image.path) && image.isCover == 1) {
                    image.path = ImageUrlUtils.toLocalPath(image.path)
                    productImage = image
                }
            }
        }
        // The default and error images are set before any URL, so an item without an image path
        // shows the default background.
        view.setDefaultImageResId(R.drawable.wholesale_product_bg_default)
        view.setErrorImageResId(R.drawable.wholesale_product_bg_default)
        val path = productImage?.path
        if (!StringUtil.isEmpty(path)) {
            // The stored path is appended to the store image base URL and loaded through the app's
            // shared image loader.
            val imgUrl = ApiUrls.getStoreImageUrl() + path
            Logger.debug("MainProductAdapter imgUrl = $imgUrl")
            view.setImageUrl(imgUrl, ManagerApp.getImageLoader())
        }
    }

    /**
     * 行内数量变更：维护 multiSelectedProducts（含归零清理），并刷新合计金额。
     */
    fun updateProductQty(plu: Product, qty: BigDecimal) {
        // Only a product present in unitProducts is updated; any other product is ignored.
        val pluIndex = unitProducts.indexOf(plu)
        if (pluIndex == -1) return
        unitProducts[pluIndex].qty = qty

        // In multi-attribute mode, a nonzero quantity adds or replaces the selection entry and a
        // zero removes it. multiSelectedQty is then re-summed, and the footer, which is the last
        // adapter item, is redrawn.
        if (mainSdkProduct.attribute8 == WholesaleSettings.trueValue) {
            val idx = multiSelectedProducts.indexOf(plu)
            if (idx == -1) {
                if (plu.qty.signum() != 0) multiSelectedProducts.add(plu)
            } else {
                if (plu.qty.signum() != 0) {
                    multiSelectedProducts[idx] = plu
                } else {
                    multiSelectedProducts.removeAt(idx)
                }
            }
            multiSelectedQty = BigDecimal.ZERO
            for (multi in multiSelectedProducts) {
                multiSelectedQty = multiSelectedQty.add(multi.qty)
            }
            adapter.notifyItemChanged(adapter.itemCount - 1)
        }

        // Purchase totals keep the fixed currentPrice. refreshTotal would reset the price from
        // getPriceByType, which for the purchase type returns the item's buy price instead of a
        // manually entered one.
        if (priceType == 3) {
            recalculateTotal()
        } else {
            refreshTotal(discount)
        }
    }

    /** 按折扣 discountPercent 重算当前售价与合计金额。 */
    private fun refreshTotal(discountPercent: BigDecimal) {
        totalAmount = BigDecimal.ZERO
        showSellPrice = getPriceByType(priceType)
        // showSellPrice is reset from the price type on every call, and then the discount is
        // applied. For example, 12.35 at 85 gives 10.4975, rounded half up to 10.50. Each row's
        // quantity times that rounded price is summed, with null quantities counting as zero.
        currentPrice = showSellPrice.multiply(discountPercent)
        currentPrice = currentPrice.divide(NumberUtils.HUNDRED, 2, BigDecimal.ROUND_HALF_UP)
        val products = if (mainSdkProduct.attribute8 == WholesaleSettings.trueValue) {
            multiSelectedProducts
        } else {
            unitProducts
        }
        for (product in products) {
            var qty = product.qty
            if (qty == null) qty = BigDecimal.ZERO
            totalAmount = totalAmount.add(currentPrice.multiply(qty))
        }

        findViewById<TextView>(R.id.totalAmountTv).text = NumberUtils.format(totalAmount)
    }

    /** 按价格类型取商品原价（客户价按客户分类查询）。 */
    private fun getPriceByType(type: Int): BigDecimal {
        // All prices come from unitProducts[0], so the list must be non-empty; an empty list
        // throws. Type 0 returns sellPrice2, type 1 returns sellPrice, and any type other than 0,
        // 1 or 2 returns buyPrice.
        return when {
            type == 0 -> unitProducts[0].sdkProduct.sellPrice2
            type == 1 -> unitProducts[0].sdkProduct.sellPrice
            type != 2 -> unitProducts[0].sdkProduct.buyPrice
            else -> {
                val wholesaleCustomer = WholesaleState.wholesaleCustomer
                val categoryUid = wholesaleCustomer?.customerCategoryUid
                // A customer price is queried when the customer's category uid is null or
                // non-zero. A category uid of exactly zero falls back to sellPrice2 without a
                // query.
                if (categoryUid == null || categoryUid != 0L) {
                    val prices = ProductCustomerPriceDao.getInstance().query(
                        "productUid=? AND categoryUid=?",
                        arrayOf(unitProducts[0].sdkProduct.uid.toString(), categoryUid.toString())
                    )
                    // hasCustomerPrice is updated only on this path. When no customer price row
                    // exists, sellPrice2 is used.
                    hasCustomerPrice = prices.isNotEmpty()
                    if (hasCustomerPrice) prices[0].price else unitProducts[0].sdkProduct.sellPrice2
                } else {
                    unitProducts[0].sdkProduct.sellPrice2
                }
            }
        }
    }

    /** 按当前售价重新加总，不改动折扣。 */
    private fun recalculateTotal() {
        // Unlike refreshTotal, this leaves showSellPrice, currentPrice and discount untouched.
        // Purchase pricing needs that after a manual price or unit change.
        totalAmount = BigDecimal.ZERO
        val products = if (mainSdkProduct.attribute8 == WholesaleSettings.trueValue) {
            multiSelectedProducts
        } else {
            unitProducts
        }
        for (product in products) {
            var qty = product.qty
            if (qty == null) qty = BigDecimal.ZERO
            totalAmount = totalAmount.add(currentPrice.multiply(qty))
        }

        findViewById<TextView>(R.id.totalAmountTv).text = NumberUtils.format(totalAmount)
    }

    /** 为某条商品的数量输入框绑定数字键盘，输入变更即写回数量。 */
    private fun bindQtyInput(qtyEt: EditText, product: Product) {
        // The number keyboard is one shared fragment, so each call replaces its listeners and only
        // the most recently bound field receives input.
        DeviceUtil.hideKeyboard(qtyEt)
        numberKeyboard.setInputType(2)
        numberKeyboard.selectView(qtyEt)
        openFragment(numberKeyboard)
        numberKeyboard.setInputListener(object : WholesaleNumberKeyboard.InputListener {
            // The keyboard has already changed the field's text when onInput runs. The whole text
            // is parsed and pushed through updateProductQty on every key press, and the cursor is
            // kept at the end.
            override fun onInput(input: String): Boolean {
                val qty = qtyEt.text.toString()
                qtyEt.setSelection(qty.length)
                val decimal = NumberUtils.str2Decimal(qty)
                updateProductQty(product, decimal)
                return true
            }
        })
        numberKeyboard.setOkListener(object : WholesaleNumberKeyboard.OkListener {
            // Confirming clears the field's selection highlight and focus, then pops the keyboard.
            override fun onOk(intent: Intent?): Boolean {
                qtyEt.isSelected = false
                qtyEt.setHighlightColor(AndroidUtil.getColor(R.color.transparent))
                qtyEt.clearFocus()
                closeFragment()
                return true
            }
        })
    }

    /** 收起当前 Fragment（键盘等）。 */
    fun closeFragment() {
        // Does nothing when no fragment is open. Otherwise it pops the back stack synchronously
        // and records whichever fragment then occupies content_ll, which may be none.
        if (currentFragment != null) {
            fragmentManager.popBackStackImmediate()
            currentFragment = fragmentManager.findFragmentById(R.id.content_ll) as BaseFragment?
        }
    }

    /**
     * 三类 ViewHolder：HeadViewHolder / ContentViewHolder / FootViewHolder。
     * 头部展示商品信息及价格、折扣等字段；内容行展示数量输入；尾部展示多选汇总与备注。
     */
    inner class ProductAdapter(private val products: ArrayList<Product>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Position 0 is the header, positions 1 to products.size are item rows, and products.size
         * + 1 is the footer.
         */
        private val headType = 0
        private val productType = 1
        private val footType = 2

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == headType) {
                HeadViewHolder(layoutInflater.inflate(R.layout.item_head_product_select, parent, false))
            } else if (viewType == productType) {
                ContentViewHolder(layoutInflater.inflate(R.layout.item_product_add, parent, false))
            } else {
                FootViewHolder(layoutInflater.inflate(R.layout.item_product_select_foot, parent, false))
            }
        }

        override fun getItemViewType(position: Int): Int {
            return when (position) {
                0 -> headType
                products.size + 1 -> footType
                else -> productType
            }
        }

        /**
         * The count is always two more than the products, so an empty list still shows a header
         * and a footer.
         */
        override fun getItemCount(): Int = products.size + 2

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            // The header shows unitProducts[0] when the adapter's list is empty (single mode).
            // Item rows look up their own product from adapterPosition.
            when (viewHolder) {
                is HeadViewHolder -> viewHolder.bind(if (products.isEmpty()) unitProducts[0] else products[0])
                is ContentViewHolder -> viewHolder.bind(products)
                else -> (viewHolder as FootViewHolder).bindFooter()
            }
        }
    }

    /**
     * 首部 ViewHolder：上次供应商、售价/折扣/采购价切换、单位与属性 tab，以及单品数量输入框的键盘绑定。
     */
    inner class HeadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /** 更新价格类型 tab 的激活状态(wholesaleTv/retailTv/customerTv 三选一)。  */
        private fun setModeTabState(type: Int) {
            // Any other type, such as the purchase type, leaves all three tabs as they are.
            when (type) {
                0 -> {
                    itemView.findViewById<TextView>(R.id.wholesaleTv).isActivated = true
                    itemView.findViewById<TextView>(R.id.retailTv).isActivated = false
                    itemView.findViewById<TextView>(R.id.customerTv).isActivated = false
                }
                1 -> {
                    itemView.findViewById<TextView>(R.id.retailTv).isActivated = true
                    itemView.findViewById<TextView>(R.id.wholesaleTv).isActivated = false
                    itemView.findViewById<TextView>(R.id.customerTv).isActivated = false
                }
                2 -> {
                    itemView.findViewById<TextView>(R.id.wholesaleTv).isActivated = false
                    itemView.findViewById<TextView>(R.id.retailTv).isActivated = false
                    itemView.findViewById<TextView>(R.id.customerTv).isActivated = true
                }
            }
        }

        /** 根据单位列表组装单位按钮；切单位会重置 unitProducts。  */
        private fun bindUnitTabs() {
            // The unit tabs are rebuilt on every header bind, one tab per entry in the price
            // table, with the current unit activated.
            itemView.findViewById<PredicateLayout>(R.id.unitPl).removeAllViews()
            for (unitRelatePrice in unitRelatePrices) {
                val view = layoutInflater.inflate(R.layout.include_unit, itemView.findViewById<PredicateLayout>(R.id.unitPl), false)
                val unitTv = view.findViewById<TextView>(R.id.unitTv)
                unitTv.text = unitRelatePrice.syncProductUnit.name
                unitTv.isActivated = currentUnitRelatePrice.syncProductUnit.uid == unitRelatePrice.syncProductUnit.uid
                unitTv.tag = unitRelatePrice.syncProductUnit
                itemView.findViewById<PredicateLayout>(R.id.unitPl).addView(view)
                unitTv.setOnClickListener {
                    val syncProductUnit = unitTv.tag as SyncProductUnit
                    // Choosing a different unit switches the price entry and rebuilds rows with
                    // empty quantities. It then applies any last order price, blanks the total
                    // text, and installs a fresh adapter, which rebinds the header as well.
                    if (currentUnitRelatePrice.syncProductUnit.uid != syncProductUnit.uid) {
                        for (price in unitRelatePrices) {
                            if (price.syncProductUnit.uid == syncProductUnit.uid) {
                                currentUnitRelatePrice = price
                                break
                            }
                        }
                        filterUnitProducts(syncProductUnit)
                        findLastOrderPrice(unitProducts)
                        totalAmount = BigDecimal.ZERO
                        findViewById<TextView>(R.id.totalAmountTv).text = ""
                        adapter = if (speciesMap.size <= 1 && mainSdkProduct.attribute8 != WholesaleSettings.trueValue) {
                            ProductAdapter(ArrayList())
                        } else {
                            ProductAdapter(unitProducts)
                        }
                        findViewById<RecyclerView>(R.id.productRv).adapter = adapter
                    }
                }
            }
        }

        /**
         * 绑定头部视图。
         *
         * @param product 头部展示的商品
         */
        fun bind(product: Product) {
            // The supplier label, image and title always describe the main item, not the product
            // passed to this bind.
            itemView.findViewById<TextView>(R.id.lastSupplierTv).text = AndroidUtil.getString(R.string.last_supplier, lastSupplier)
            val img = itemView.findViewById<RoundAngleImageView2>(R.id.img)
            loadProductImage(img, mainSdkProduct)
            // Multi-attribute items show the main item's attribute6 after a dash in the title.
            val nameTvText = if (mainSdkProduct.attribute8 == WholesaleSettings.trueValue) {
                if (!mainSdkProduct.attribute6.isNullOrEmpty()) "-${mainSdkProduct.attribute6}" else ""
            } else ""
            itemView.findViewById<AutofitTextView>(R.id.nameTv).text = mainSdkProduct.name + nameTvText
            itemView.findViewById<TextView>(R.id.stockTv).text = stockText

            // Sale price types show price tabs, unit tabs and the discount; any other type shows
            // the purchase unit, purchase price and last supplier. In both cases, binding the
            // header recomputes the total.
            if (priceType == 0 || priceType == 1 || priceType == 2) {
                itemView.findViewById<LinearLayout>(R.id.priceTypeLl).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.unitLl).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.discountLl).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.sellPriceLl).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.lastSupplierTv).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.purchaseUnitLl).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.purchasePriceLl).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.purchasePriceLl2).visibility = View.GONE
                refreshTotal(discount)
            } else {
                itemView.findViewById<LinearLayout>(R.id.priceTypeLl).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.unitLl).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.discountLl).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.sellPriceLl).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.lastSupplierTv).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.purchaseUnitLl).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.purchasePriceLl).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.purchasePriceLl2).visibility = View.VISIBLE
                recalculateTotal()
            }

            // Each of the three tab labels calls getPriceByType, and the customer label's call
            // also updates hasCustomerPrice.
            itemView.findViewById<TextView>(R.id.wholesaleTv).text =
                getString(R.string.selected_wholesale_price, NumberUtils.format(getPriceByType(0)))
            itemView.findViewById<TextView>(R.id.retailTv).text =
                getString(R.string.selected_retail_price, NumberUtils.format(getPriceByType(1)))
            itemView.findViewById<TextView>(R.id.customerTv).text =
                getString(R.string.selected_customer_price, NumberUtils.format(getPriceByType(2)))
            // This runs after the tab labels, so a recorded last price overrides the discount and
            // price computed above before they are displayed.
            findLastOrderPrice(unitProducts)
            val wholesaleCustomer = WholesaleState.wholesaleCustomer
            // INVISIBLE rather than GONE keeps the tab's space when no customer, or a customer
            // with uid 0, is set.
            itemView.findViewById<TextView>(R.id.customerTv).visibility =
                if (wholesaleCustomer == null || wholesaleCustomer.uid == 0L) View.INVISIBLE else View.VISIBLE
            setModeTabState(priceType)
            bindUnitTabs()
            val name = currentUnitRelatePrice.syncProductUnit?.name
            itemView.findViewById<TextView>(R.id.discountTv).text = NumberUtils.format(discount)
            itemView.findViewById<EditText>(R.id.sellPriceTv).setText(NumberUtils.format(currentPrice))
            itemView.findViewById<TextView>(R.id.buyPriceTv).text =
                StringBuilder().also { sb ->
                    sb.append(NumberUtils.format(currentUnitRelatePrice.purchasePrice))
                    sb.append(if (name != null) "/$name" else "")
                }.toString()
            itemView.findViewById<TextView>(R.id.purchaseUnitTv).text = name
            itemView.findViewById<TextView>(R.id.purchasePriceTv).text = NumberUtils.format(currentPrice)

            // In single mode the header carries the only quantity field, and that field edits
            // unitProducts[0].
            if (speciesMap.size <= 1 && mainSdkProduct.attribute8 != WholesaleSettings.trueValue) {
                itemView.findViewById<LinearLayout>(R.id.singleLl).visibility = View.VISIBLE
                val qty = product.qty
                itemView.findViewById<EditText>(R.id.singleCountEt).setText(if (qty == null) "" else NumberUtils.format(qty))
                if (sdkProduct.uid == sdkProduct.uid) {
                    // Focuses the field and attaches the shared keyboard to it on every bind.
                    itemView.findViewById<EditText>(R.id.singleCountEt).requestFocus()
                    val editText = itemView.findViewById<EditText>(R.id.singleCountEt)
                    bindQtyInput(editText, unitProducts[0])
                }
            } else {
                itemView.findViewById<LinearLayout>(R.id.singleLl).visibility = View.GONE
            }

            // Multi-attribute mode shows the attribute tabs and the bulk entry button. The
            // specification labels come from ProductSpecificationDao, looked up with the current
            // attribute values.
            if (mainSdkProduct.attribute8 == WholesaleSettings.trueValue) {
                itemView.findViewById<LinearLayout>(R.id.attrLl).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.bulkOrderLl).visibility = View.VISIBLE
                val specification1 = ProductSpecificationDao.getInstance().findNameByAttrName(attribute1)
                itemView.findViewById<TextView>(R.id.specification1Tv).text = specification1 ?: ""
                val specification2 = ProductSpecificationDao.getInstance().findNameByAttrName(attribute2)
                itemView.findViewById<TextView>(R.id.specification2Tv).text = specification2 ?: ""
                itemView.findViewById<TextView>(R.id.batchTv).setOnClickListener {
                    val qtyInputDialog = QtyInputDialog.newInstanceWithTitle(
                        getString(R.string.wholesale_title_batch_order),
                        BigDecimal.ONE
                    )
                    qtyInputDialog.show(activityRef)
                    qtyInputDialog.setListener(object : BaseDialogFragment.ActionListener {
                        override fun onCancel2() {}
                        override fun onQuit() {}
                        override fun onOpenSettings(intent: Intent?) {
                            val qty = intent?.getSerializableExtra("qty") as BigDecimal
                            // The bulk quantity is applied to every row of the current attribute
                            // through updateProductQty; an entry of zero changes nothing.
                            if (qty.signum() != 0) {
                                for (product in unitProducts) {
                                    updateProductQty(product, qty)
                                    adapter.notifyDataSetChanged()
                                }
                            }
                        }
                    })
                }
                bindAttributeTags()
            }

            // Each price tab sets priceType, recomputes the price and total with the current
            // discount, and shows the new price in the field.
            itemView.findViewById<TextView>(R.id.wholesaleTv).setOnClickListener {
                priceType = 0
                setModeTabState(priceType)
                refreshTotal(discount)
                itemView.findViewById<EditText>(R.id.sellPriceTv).setText(NumberUtils.format(currentPrice))
            }

            itemView.findViewById<TextView>(R.id.retailTv).setOnClickListener {
                priceType = 1
                setModeTabState(priceType)
                refreshTotal(discount)
                itemView.findViewById<EditText>(R.id.sellPriceTv).setText(NumberUtils.format(currentPrice))
            }

            itemView.findViewById<TextView>(R.id.customerTv).setOnClickListener {
                priceType = 2
                setModeTabState(priceType)
                refreshTotal(discount)
                itemView.findViewById<EditText>(R.id.sellPriceTv).setText(NumberUtils.format(currentPrice))
            }

            itemView.findViewById<LinearLayout>(R.id.discountLl).setOnClickListener {
                // The discount is blocked for a zero original price, because discount and price
                // are derived from each other by division.
                if (showSellPrice.signum() == 0) {
                    showShortMessage(R.string.wholesale_can_no_edit_zero_price_discount)
                    return@setOnClickListener
                }
                DeviceUtil.hideKeyboard(itemView)
                numberKeyboard.setInputType(0)
                numberKeyboard.selectView(itemView.findViewById<TextView>(R.id.discountTv))
                this@WholesaleProductSelectActivity.openFragment(numberKeyboard)
                numberKeyboard.setInputListener(object : WholesaleNumberKeyboard.InputListener {
                    override fun onInput(input: String): Boolean {
                        val textView = itemView.findViewById<TextView>(R.id.discountTv)
                        val discountText = textView.text.toString()
                        // An empty field counts as 100, meaning no discount. Any edit sets the
                        // discount type to 0 and recomputes the price, so 20.00 at 90 shows 18.00.
                        discount = if (TextUtils.isEmpty(discountText)) {
                            NumberUtils.HUNDRED
                        } else {
                            NumberUtils.str2Decimal(discountText)
                        }
                        itemView.findViewById<TextView>(R.id.discountTv).text = NumberUtils.format(discount)
                        manualDiscountType = 0
                        refreshTotal(discount)
                        itemView.findViewById<EditText>(R.id.sellPriceTv).setText(NumberUtils.format(currentPrice))
                        return true
                    }
                })
                numberKeyboard.setOkListener(object : WholesaleNumberKeyboard.OkListener {
                    override fun onOk(intent: Intent?): Boolean {
                        val textView = itemView.findViewById<TextView>(R.id.discountTv)
                        textView.isSelected = false
                        itemView.findViewById<TextView>(R.id.discountTv)
                            .setHighlightColor(AndroidUtil.getColor(R.color.transparent))
                        closeFragment()
                        return true
                    }
                })
            }

            // Editing is blocked for a zero original price. Returning true consumes the touch
            // event in both cases.
            itemView.findViewById<EditText>(R.id.sellPriceTv).setOnTouchListener { _, _ ->
                if (showSellPrice.signum() == 0) {
                    showShortMessage(R.string.wholesale_can_no_edit_zero_price)
                    return@setOnTouchListener true
                }
                DeviceUtil.hideKeyboard(itemView)
                numberKeyboard.setInputType(0)
                numberKeyboard.selectView(itemView.findViewById<EditText>(R.id.sellPriceTv))
                this@WholesaleProductSelectActivity.openFragment(numberKeyboard)
                numberKeyboard.setInputListener(object : WholesaleNumberKeyboard.InputListener {
                    override fun onInput(input: String): Boolean {
                        val editText = itemView.findViewById<EditText>(R.id.sellPriceTv)
                        val sellPriceText = editText.text.toString()
                        currentPrice = NumberUtils.str2Decimal(sellPriceText)
                        manualDiscountType = 0
                        itemView.findViewById<EditText>(R.id.sellPriceTv).setText(NumberUtils.format(currentPrice))
                        itemView.findViewById<EditText>(R.id.sellPriceTv).setSelection(itemView.findViewById<EditText>(R.id.sellPriceTv).length())
                        // The typed price back-computes the discount: original 20.00 and typed 18
                        // give 18 × 100 / 20.00 = 90 at scale 9. refreshTotal then re-derives the
                        // displayed total from that discount.
                        discount = if (showSellPrice.signum() == 0) {
                            NumberUtils.HUNDRED
                        } else {
                            currentPrice.multiply(NumberUtils.HUNDRED).divide(showSellPrice, 9, RoundingMode.HALF_UP)
                        }
                        itemView.findViewById<TextView>(R.id.discountTv).text = NumberUtils.format(discount)
                        refreshTotal(discount)
                        return true
                    }
                })
                numberKeyboard.setOkListener(object : WholesaleNumberKeyboard.OkListener {
                    override fun onOk(intent: Intent?): Boolean {
                        val editText = itemView.findViewById<EditText>(R.id.sellPriceTv)
                        editText.isSelected = false
                        itemView.findViewById<EditText>(R.id.sellPriceTv)
                            .setHighlightColor(AndroidUtil.getColor(R.color.transparent))
                        closeFragment()
                        return true
                    }
                })
                true
            }

            itemView.findViewById<EditText>(R.id.singleCountEt).setOnTouchListener { _, _ ->
                val editText = itemView.findViewById<EditText>(R.id.singleCountEt)
                bindQtyInput(editText, unitProducts[0])
                true
            }

            // Purchase mode picks a unit in a dialog, and the label always shows the picked unit.
            // Only a different unit resets the price to that unit's purchase price, rebuilds rows
            // with empty quantities and installs a new adapter.
            itemView.findViewById<LinearLayout>(R.id.purchaseUnitLl).setOnClickListener {
                val dialog =
                    WholesaleUnitSelectDialog.newInstance(mainSdkProduct.name, currentUnitRelatePrice, unitRelatePrices)
                dialog.show(activityRef)
                dialog.setListener(object : BaseDialogFragment.ActionListener {
                    override fun onCancel2() {}
                    override fun onQuit() {}
                    override fun onOpenSettings(intent: Intent?) {
                        if (intent != null) {
                            val price = intent.getSerializableExtra("CURRENT_UNIT") as WholesaleProductUnitRelatePrice
                            val textView = itemView.findViewById<TextView>(R.id.purchaseUnitTv)
                            textView.text = price.syncProductUnit.name
                            if (currentUnitRelatePrice.syncProductUnit.uid != price.syncProductUnit.uid) {
                                for (price2 in unitRelatePrices) {
                                    if (price2.syncProductUnit.uid == price.syncProductUnit.uid) {
                                        currentUnitRelatePrice = price2
                                        currentPrice = currentUnitRelatePrice.purchasePrice
                                        showSellPrice = currentPrice
                                        break
                                    }
                                }
                                filterUnitProducts(price.syncProductUnit)
                                totalAmount = BigDecimal.ZERO
                                findViewById<TextView>(R.id.totalAmountTv).text = ""
                                adapter = if (speciesMap.size <= 1 && mainSdkProduct.attribute8 != WholesaleSettings.trueValue) {
                                    ProductAdapter(ArrayList())
                                } else {
                                    ProductAdapter(unitProducts)
                                }
                                findViewById<RecyclerView>(R.id.productRv).adapter = adapter
                            }
                        }
                    }
                })
            }

            // A manually entered purchase price becomes both showSellPrice and currentPrice, and
            // the total is re-summed without touching the discount.
            itemView.findViewById<LinearLayout>(R.id.purchasePriceLl2).setOnClickListener {
                val textView = itemView.findViewById<TextView>(R.id.purchasePriceTv)
                val purchasePrice = NumberUtils.str2Decimal(textView.text.toString())
                val dialog = DecimalInputDialog.newInstance(0, purchasePrice)
                dialog.show(activityRef)
                dialog.setListener(object : BaseDialogFragment.ActionListener {
                    override fun onCancel2() {}
                    override fun onQuit() {}
                    override fun onOpenSettings(intent: Intent?) {
                        currentPrice = intent!!.getSerializableExtra("value") as BigDecimal
                        showSellPrice = currentPrice
                        itemView.findViewById<TextView>(R.id.purchasePriceTv).text = NumberUtils.format(currentPrice)
                        recalculateTotal()
                    }
                })
            }

        }

        /** 重置 + 重建属性 tab 条（点击后按属性重建 unitProducts）。 */
        private fun bindAttributeTags() {
            itemView.findViewById<PredicateLayout>(R.id.attrPl).removeAllViews()
            // Tags follow HashSet iteration order, and the tag matching the current attribute1 is
            // activated.
            for (attribute in selectedAttributes) {
                val view = layoutInflater.inflate(R.layout.include_attribute, itemView.findViewById<PredicateLayout>(R.id.attrPl), false)
                val attributeTv = view.findViewById<TextView>(R.id.attributeTv)
                attributeTv.text = attribute
                attributeTv.isActivated = attribute == attribute1
                itemView.findViewById<PredicateLayout>(R.id.attrPl).addView(view)
                attributeTv.setOnClickListener {
                    // Switching attribute closes the keyboard, rebuilds rows for the new attribute
                    // and redraws the tags. It then tells the adapter the old rows after the
                    // header were removed and the new ones inserted, which leaves the header and
                    // footer in place.
                    closeFragment()
                    attribute1 = attribute
                    val oldItemCount = unitProducts.size
                    rebuildAttributeProducts()
                    bindAttributeTags()
                    adapter.notifyItemRangeRemoved(1, oldItemCount)
                    adapter.notifyItemRangeInserted(1, unitProducts.size)
                }
            }
        }
    }

    /**
     * 底栏 ViewHolder：多选属性商品汇总 + 清空按钮 + 备注输入框。
     */
    inner class FootViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Kept so that a rebind can detach the watcher it added earlier, which keeps recycled
         * views from stacking watchers.
         */
        private var remarkWatcher: TextWatcher? = null

        /** 绑定底栏视图。 */
        fun bindFooter() {
            // The summary section shows only in multi-attribute mode with at least one selection.
            if (mainSdkProduct.attribute8 != WholesaleSettings.trueValue || multiSelectedProducts.isEmpty()) {
                itemView.findViewById<View>(R.id.attributeDivider).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.selectedAttributeLl).visibility = View.GONE
            } else {
                itemView.findViewById<View>(R.id.attributeDivider).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.selectedAttributeLl).visibility = View.VISIBLE
            }

            // The summary gives the number of selected items and their total quantity, labelled
            // with the current unit's name.
            itemView.findViewById<TextView>(R.id.gatherAttributeTv).text =
                getString(
                    R.string.wholesale_selected_multi_species,
                    multiSelectedProducts.size,
                    NumberUtils.format(multiSelectedQty),
                    currentUnitRelatePrice.syncProductUnit.name
                )

            val info = StringBuilder()
            // Builds one line per selection, showing both attributes, the quantity and the unit,
            // joined with newlines.
            for ((i, product) in multiSelectedProducts.withIndex()) {
                val sdkProduct = product.sdkProduct
                val attribute2 = sdkProduct.attribute2 ?: ""
                info.append(getString(
                    R.string.wholesale_selected_attribute,
                    sdkProduct.attribute1, attribute2, NumberUtils.format(product.qty), currentUnitRelatePrice.syncProductUnit.name
                ))
                if (i != multiSelectedProducts.size - 1) info.append("\n")
            }

            itemView.findViewById<TextView>(R.id.selectedAttributeTv).visibility = if (attributeExpanded) View.VISIBLE else View.GONE
            itemView.findViewById<TextView>(R.id.selectedAttributeTv).text = info.toString()

            // attributeExpanded is activity state, so the expanded or collapsed list survives
            // rebinding.
            itemView.findViewById<TextView>(R.id.gatherAttributeTv).setOnClickListener {
                attributeExpanded = !attributeExpanded
                itemView.findViewById<TextView>(R.id.selectedAttributeTv).visibility = if (attributeExpanded) View.VISIBLE else View.GONE
            }

            // After confirmation, clearing empties the selection, rebuilds the current rows with
            // no quantities, and redraws the whole list.
            itemView.findViewById<TextView>(R.id.clearTv).setOnClickListener {
                val warningDialog =
                    WarningDialogFragment.newInstance(getString(R.string.wholesale_clear_selected_attributes), getString(R.string.ok))
                warningDialog.show(activityRef)
                warningDialog.setListener(object : BaseDialogFragment.ActionListener {
                    override fun onOpenSettings(intent: Intent?) {
                        multiSelectedProducts.clear()
                        rebuildAttributeProducts()
                        adapter.notifyDataSetChanged()
                    }

                    override fun onCancel2() {}

                    override fun onQuit() {}
                })
            }

            // The old watcher is removed before setText, so restoring the remark does not pass
            // through it. The new watcher then copies every edit into remark for submitProducts.
            remarkWatcher?.let { itemView.findViewById<EditText>(R.id.remarkEt).removeTextChangedListener(it) }
            itemView.findViewById<EditText>(R.id.remarkEt).setText(remark)
            remarkWatcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(editable: Editable?) {
                    remark = editable.toString()
                }
            }
            itemView.findViewById<EditText>(R.id.remarkEt).addTextChangedListener(remarkWatcher)
        }
    }

    /**
     * 内容行 ViewHolder：单品数量输入，含 -/+ 按钮快捷。
     */
    inner class ContentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private lateinit var product: Product
        private val nameTv: TextView
        private val stockTv: TextView
        private val unitTv: TextView
        private val subIv: ImageView
        private val addIv: ImageView
        private val countEt: EditText
        /**
         * Working quantity for the minus and plus buttons; readCountInput refreshes it from the
         * field before each step.
         */
        private var qty: BigDecimal? = BigDecimal.ZERO

        init {
            nameTv = view.findViewById(R.id.nameTv)
            stockTv = view.findViewById(R.id.stockTv)
            unitTv = view.findViewById(R.id.unitTv)
            subIv = view.findViewById(R.id.subIv)
            addIv = view.findViewById(R.id.addIv)
            countEt = view.findViewById(R.id.countEt)
        }

        /**
         * 绑定内容行视图。
         *
         * @param products 当前列表中的商品
         */
        fun bind(products: ArrayList<Product>) {
            // Item rows start at adapter position 1, hence the minus one.
            product = products[adapterPosition - 1]
            val sdkProduct = product.sdkProduct
            val baseUnit = sdkProduct.baseUnit
            val name = baseUnit?.syncProductUnit?.name
            val display: String?
            if (mainSdkProduct.attribute8 == WholesaleSettings.trueValue) {
                display = if (sdkProduct.attribute2.isNullOrEmpty()) "/${sdkProduct.attribute6}" else sdkProduct.attribute2
            } else {
                display = "${sdkProduct.name}/${sdkProduct.attribute6}"
            }
            nameTv.text = display
            stockTv.text = AndroidUtil.getString(R.string.wholesale_stock_show, NumberUtils.format(sdkProduct.stock), name)
            unitTv.text = name
            qty = product.qty
            countEt.setText(if (qty == null) "" else NumberUtils.format(qty!!))
            countEt.setSelection(countEt.length())

            // The row for the item this screen opened with takes focus and the keyboard on every
            // bind.
            if (sdkProduct.uid == this@WholesaleProductSelectActivity.sdkProduct.uid) {
                countEt.requestFocus()
                bindQtyInput(countEt, product)
            }

            // Each press parses the field, steps by one and pushes the result through
            // updateProductQty. No lower bound applies, so quantities can go below zero.
            subIv.setOnClickListener {
                readCountInput()
                qty = qty!!.subtract(BigDecimal.ONE)
                updateProductQty(product, qty!!)
                countEt.setText(NumberUtils.format(qty!!))
                countEt.setSelection(countEt.length())
            }

            addIv.setOnClickListener {
                readCountInput()
                qty = qty!!.add(BigDecimal.ONE)
                updateProductQty(product, qty!!)
                countEt.setText(NumberUtils.format(qty!!))
                countEt.setSelection(countEt.length())
            }

            countEt.setOnTouchListener { _, _ ->
                bindQtyInput(countEt, product)
                true
            }
        }

        // 防止在加减时遇到 "+" / "-" 造成异常，兜底按 0 处理。
        private fun readCountInput() {
            val countInput = countEt.text.toString()
            // Apart from the empty and sign-only cases, text that BigDecimal cannot parse makes
            // the constructor throw NumberFormatException.
            qty = if (countInput == "" || countInput == "+" || countInput == "-") {
                BigDecimal.ZERO
            } else {
                BigDecimal(countInput)
            }
        }
    }
}
