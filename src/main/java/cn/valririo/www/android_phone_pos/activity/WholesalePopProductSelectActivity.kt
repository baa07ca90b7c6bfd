/*
 * Shows a pop-up where a quantity can be entered for each variant of one product and writes the
 * result into the sale held in RamState.sessionData. onCreate must call loadProducts before
 * buildProductList and before reading sdkProducts[0], because both use the variants it fills.
 * buildProductList turns each variant into a row in the shared products list: a copy of a sale
 * line that already exists, or a new row with zero quantity. ViewHolder writes typed or stepped
 * quantities into products. submit then removes sale lines that dropped to zero, checks stock in
 * saveCaseProducts and adds or replaces lines through updateSellingList.
 */
package cn.valririo.www.android_phone_pos.activity

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valririo.www.android_phone_pos.activity.comm.CaseProductProcessor
import cn.valririo.www.android_phone_pos.activity.comm.SaleProductProcessor
import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.view.ItemDecoration
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.app.RamState
import cn.valririo.www.database.ProductDao
import cn.valririo.www.database.ProductImageDao
import cn.valririo.www.http.ApiUrls
import app.log.Logger
import cn.valririo.www.mo.Product
import app.util.ImageUrlUtils
import app.util.NumberUtils
import app.util.StringUtil
import cn.valririo.www.view.RoundAngleImageView2
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductImage
import cn.valririo.www.vo.SdkProductUnit
import com.andreabaccega.widget.FormEditText
import me.grantland.widget.AutofitTextView
import java.math.BigDecimal

/**
 * 选择规格
 */
class WholesalePopProductSelectActivity : PopBaseActivity() {

    /**
     * Comes from the SDK_PRODUCT extra and is set at the start of onCreate, before any other
     * method reads it.
     */
    lateinit var sdkProduct: SdkProduct
    /**
     * Comes from the PRICE_TYPE extra and defaults to 0. A value of 0 shows sellPrice2 on new
     * rows; any other value shows sellPrice.
     */
    private var priceType = 0

    /**
     * Holds every variant on screen, filled by loadProducts with the first variant whose
     * attribute7 is "1" moved to index 0.
     */
    private val sdkProducts = ArrayList<SdkProduct>()
    /**
     * Row models shared by the adapter, the view holders and submit; updateQty writes row
     * quantities here.
     */
    val products = ArrayList<Product>()
    private val processor = SaleProductProcessor.create(this)
    /**
     * True when at least one variant already has a line in the sale. This lets submit accept an
     * all-zero selection, which then removes those lines.
     */
    private var hasExisting = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wholesale_pop_product_select)

        sdkProduct = intent.getSerializableExtra(SDK_PRODUCT) as SdkProduct

        priceType = intent.getIntExtra(PRICE_TYPE, 0)
        loadProducts()
        buildProductList()

        val imgIv = findViewById<RoundAngleImageView2>(R.id.img)
        // The header image and the item name come from index 0 and from the passed product, not
        // from the row being edited.
        bindImage(imgIv, sdkProducts[0])
        findViewById<AutofitTextView>(R.id.nameTv).text = sdkProduct.name
        findViewById<TextView>(R.id.stockTv).text = buildStockText(sdkProducts)

        val manager = LinearLayoutManager(this@WholesalePopProductSelectActivity)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = manager
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(ItemDecoration(1, 0, 0))
        val adapter = ProductAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        findViewById<ImageView>(R.id.closeIv).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.okBtn).setOnClickListener {
            submit()
        }
    }

    /**
     * Starts with the first image stored for the barcode, then switches to the last image marked
     * isCover == 1 that has a non-empty path; each chosen path goes through
     * ImageUrlUtils.resolvePath. Placeholders are set first, so a variant without an image keeps
     * the placeholder; otherwise the store image base URL plus the path is loaded.
     */
    private fun bindImage(imgIv: RoundAngleImageView2, sdkProduct: SdkProduct) {
        var image: SdkProductImage? = null
        var imageList =
            ProductImageDao.getInstance().queryImages("barcode=?", arrayOf(sdkProduct.barcode))
        if (imageList.size > 0) {
            image = imageList[0]
            image.path = ImageUrlUtils.resolvePath(image.path)

            for (productImage in imageList) {
                if (!TextUtils.isEmpty(productImage.path) && productImage.isCover == 1) {
                    productImage.path = ImageUrlUtils.resolvePath(productImage.path)
                    image = productImage
                }
            }
        }
        imgIv.setDefaultImageResId(AndroidUtil.placeholderImage())
        imgIv.setErrorImageResId(AndroidUtil.placeholderImage())
        if (!StringUtil.isEmpty(image?.path)) {
            val url: String = ApiUrls.getStoreImageUrl() + image?.path
            Logger.debug("MainProductAdapter imgUrl = $url")
            imgIv.setImageUrl(url, ManagerApp.getImageLoader())
        }
    }

    /**
     * 构建选中列表
     */
    private fun buildProductList() {
        // Records the uids already in the sale so that the second loop does not add a zero row for
        // them.
        val existIds = HashSet<Long>()
        for (sdk in sdkProducts) {
            // Every sale line with a matching uid gives its own row, so two lines for one variant
            // yield two rows.
            for (existing in RamState.sessionData.saleData.products) {
                val existingSdk = existing.sdkProduct
                if (existingSdk.uid == sdk.uid) {
                    hasExisting = true
                    existIds.add(sdk.uid)
                    // The row is a copy, so the sale line stays unchanged until submit. oldQty
                    // keeps the quantity the sale already had, which submit uses to remove lines
                    // and saveCaseProducts uses to compute the stock delta.
                    val product = existing.deepCopy()
                    product.oldQty = existing.qty
                    products.add(product)
                }
            }
        }

        for (sdk in sdkProducts) {
            if (!existIds.contains(sdk.uid)) {
                // A new row starts at zero with a fresh batch id, so updateSellingList finds no
                // sale line with that batch and adds it through processor.
                val product = Product(sdk, BigDecimal.ZERO)
                product.batchId = NumberUtils.newBatchId()
                // For example, with priceType 0 the row shows sellPrice2; with priceType 1 it
                // shows sellPrice.
                val sellPrice = if (priceType == 0) product.sdkProduct.sellPrice2 else product.sdkProduct.sellPrice
                product.showSellPrice = sellPrice
                products.add(product)
            }
        }
    }

    /**
     * 读取全部规格的商品资料
     */
    private fun loadProducts() {
        // Variants are the enabled products that share this product's attribute5; a product
        // without attribute5 is its own only variant.
        if (!TextUtils.isEmpty(sdkProduct.attribute5)) {
            sdkProducts.addAll(ProductDao.getInstance().queryProducts("attribute5=? AND enable=1", arrayOf(sdkProduct.attribute5)))
            // Moves the first variant with attribute7 equal to "1" to the front. The break right
            // after the remove and add is required, because going on with the for loop over a
            // changed ArrayList throws ConcurrentModificationException.
            for (sdkProduct in sdkProducts) {
                if (sdkProduct.attribute7 == "1") {
                    sdkProducts.remove(sdkProduct)
                    sdkProducts.add(0, sdkProduct)
                    break
                }
            }
        } else {
            sdkProducts.add(sdkProduct)
        }
    }

    /**
     * 显示库存描述
     */
    private fun buildStockText(list: List<SdkProduct>): String {
        // Adds the stock of all variants into one amount in the first variant's base unit, then
        // writes it as counts per unit. unitMap holds the converted units by uid; restStocks holds
        // stock that is kept apart per unit.
        val unitMap: MutableMap<Long, SdkProductUnit> = HashMap()
        val restStocks: MutableMap<SdkProductUnit, BigDecimal> = HashMap()
        var stock = BigDecimal.ZERO

        // 累计总库存
        for (sdkProduct in list) {
            val unit = sdkProduct.baseUnit
            // Every variant is measured against the base unit of list[0], which loadProducts has
            // put first.
            val baseUnit = list[0].baseUnit

            // 换算数量为1且不是基本单位的，单独累计
            if (unit != null && unit.caseItemProductQuantity.compareTo(BigDecimal.ONE) == 0 && unit.syncProductUnit.uid != baseUnit!!.syncProductUnit.uid) {
                // A unit that holds exactly 1 item but is not the first variant's unit is not
                // converted. Its stock is summed separately and later added to the count of a
                // listed unit with the same uid, or appended at the end.
                val restStock: BigDecimal = if (restStocks[unit] != null) {
                    restStocks[unit]!!.add(sdkProduct.stock)
                } else {
                    sdkProduct.stock
                }
                restStocks[unit] = restStock
                continue
            }

            if (unit != null) {
                unitMap[unit.syncProductUnit.uid] = unit
                // getWholesaleBaseUnitQty converts this variant's stock into the first variant's
                // base unit before it is added to the running total.
                stock = stock.add(sdkProduct.getWholesaleBaseUnitQty(sdkProduct.stock, unit, baseUnit))
            }
        }

        val units: MutableList<SdkProductUnit> = ArrayList(unitMap.values)
        // The units use SdkProductUnit's natural order, and that order decides which unit gets the
        // larger share of the total.
        units.sort()

        val sBuilder = StringBuilder()
        sBuilder.append(AndroidUtil.getString(R.string.wholesale_product_stock))

        for (unit in units) {
            // For example, a total of 25 with units of 12 and then 1 gives 2 of the first unit
            // (remainder 1) and then 1 of the second.
            val divide = stock.divideAndRemainder(unit.caseItemProductQuantity)
            var count = divide[0]
            // Separate stock for the same unit uid is added to this count and removed from
            // restStocks, so the final loop does not print it twice.
            val iterator = restStocks.entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                val uId = entry.key.syncProductUnit.uid
                if (uId == unit.syncProductUnit.uid) {
                    count = count.add(entry.value)
                    iterator.remove()
                }
            }
            // Only the remainder moves on to the next, later-sorted unit.
            stock = divide[1]
            sBuilder.append(NumberUtils.format(count)).append(unit.syncProductUnit.name)
        }
        // Separate stock whose uid matched no listed unit is appended after the breakdown.
        for ((key, value) in restStocks) {
            sBuilder.append(NumberUtils.format(value)).append(key.syncProductUnit.name)
        }

        return sBuilder.toString()
    }

    private fun submit() {
        val selectedResult = ArrayList<Product>()
        // 记录已更新的商品
        for (product in products) {
            // Rows with a non-zero quantity are copied, so changes to the copies leave products
            // untouched. A negative quantity also counts as non-zero.
            if (product.qty != null && product.qty.signum() != 0) {
                selectedResult.add(product.deepCopy())
            }
        }

        // An empty selection is rejected only when none of the variants was already in the sale.
        if (!hasExisting && selectedResult.isEmpty()) {
            showShortMessage(R.string.qty_error)
            return
        }

        // 更新原先已存在的数量
        for (existOld in products) {
            // A matching copy (same uid) takes over the row's oldQty. A row with no copy but a
            // non-null oldQty came from the sale and has now dropped to zero.
            var exists = false
            for (existNew in selectedResult) {
                //sdk uid 决定了同一个规格
                if (existOld.sdkProduct.uid == existNew.sdkProduct.uid) {
                    existNew.oldQty = existOld.oldQty
                    exists = true
                    break
                }
            }

            // 该批次没有购买数量了
            val toDelete = if (!exists) existOld.oldQty != null else false
            if (toDelete) {
                var index = 0
                for (saleProduct in RamState.sessionData.saleData.products) {
                    // Only the first sale line that isWholesaleAllSameProduct matches is removed.
                    if (saleProduct.isWholesaleAllSameProduct(existOld)) {
                        // Break right after removing, because the index and the iteration over
                        // the sale's products stop matching once the list changes.
                        RamState.sessionData.removeProductAt(index)
                        break
                    }
                    index++
                }
            }
        }

        // 先更新总库存，后更新到订单
        saveCaseProducts(selectedResult)
        for (item in selectedResult) {
            updateSellingList(item)
        }
        // RESULT_OK tells the caller that the sale may have changed.
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * 算库存
     */
    private fun saveCaseProducts(selectedResult: ArrayList<Product>) {
        for (item in selectedResult) {
            // For example, oldQty 3 and a new quantity 5 give a delta of 2. A new row has no
            // oldQty, so its full quantity is the delta.
            val oldQty = item.oldQty ?: BigDecimal.ZERO
            val forDecrease = item.qty.subtract(oldQty)
            // When the session reports enough stock for the delta, nothing is processed. Otherwise
            // CaseProductProcessor runs with the delta, and its result is only logged.
            if (RamState.sessionData.hasEnoughStock(item.sdkProduct, forDecrease)) {
                continue
            }

            val caseProductResult = CaseProductProcessor(
                this@WholesalePopProductSelectActivity,
                ProductSplitSuccessCallback
            ).process(item, forDecrease)
            Logger.debug("xxx----->caseProductResult====$caseProductResult")
        }
    }

    /**
     * 更新下面显示列表
     */
    private fun updateSellingList(item: Product) {
        // position stays -1 unless a sale line passes both isSameProduct and an equal batchId.
        var position = -1
        var index = 0
        val saleProducts: List<Product> = RamState.sessionData.saleData.products
        for (salesProduct in saleProducts) {
            if (item.isSameProduct(salesProduct) && item.batchId == salesProduct.batchId) {
                position = index
                break
            }
            index++
        }

        if (position == -1) {
            // With no match the item is added through processor; otherwise it replaces the sale
            // line in place.
            processor.add(item)
        } else {
            RamState.sessionData.setProductAt(item, position)
        }
    }

    /**
     * The body is empty, so a click on the title's left side does nothing on this screen.
     */
    override fun onTitleLeftClick(view: View) {
    }

    /**
     * Shows one row per entry of products, in the order buildProductList created them.
     */
    inner class ProductAdapter: RecyclerView.Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = layoutInflater.inflate(R.layout.wholesale_adapter_pop_product_select, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind()
        }

        override fun getItemCount(): Int {
            return products.size
        }
    }

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        /**
         * Mirrors the number in countEt; readInput refreshes it before each step.
         */
        var inputQty: BigDecimal = BigDecimal.ZERO
        lateinit var product: Product

        /**
         * Parses the text after every change and stores it in products through updateQty.
         */
        private val watcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                val qty = NumberUtils.parseDecimal(editable.toString())
                updateQty(product, qty)
            }
        }

        fun bind() {
            // The row is looked up again on each bind, so a recycled holder always edits the entry
            // at its current position.
            product = products[adapterPosition]
            val sdkProduct = product.sdkProduct
            val unitName = sdkProduct.baseUnit?.syncProductUnit?.name
            // Shows the price followed by "/" and the base unit name, or only the price when the
            // variant has no unit name.
            itemView.findViewById<TextView>(R.id.priceTv).text = (NumberUtils.format(product.showSellPrice)
                    + if (unitName != null) "/$unitName" else "")

            inputQty = product.qty
            itemView.findViewById<FormEditText>(R.id.countEt).setText(NumberUtils.format(inputQty))
            itemView.findViewById<FormEditText>(R.id.countEt).setSelection(itemView.findViewById<FormEditText>(R.id.countEt).length())

            itemView.findViewById<ImageView>(R.id.subIv).setOnClickListener {
                // Reads the field first, so a typed number is the base for the step. For example,
                // a field showing "3" becomes 2 with this button and 4 with the add button.
                readInput()
                inputQty = inputQty.subtract(BigDecimal.ONE)
                updateQty(product, inputQty)
                itemView.findViewById<FormEditText>(R.id.countEt).setText(NumberUtils.format(inputQty))
                itemView.findViewById<FormEditText>(R.id.countEt).setSelection(itemView.findViewById<FormEditText>(R.id.countEt).length())
            }
            itemView.findViewById<ImageView>(R.id.addIv).setOnClickListener {
                readInput()
                inputQty = inputQty.add(BigDecimal.ONE)
                updateQty(product, inputQty)
                itemView.findViewById<FormEditText>(R.id.countEt).setText(NumberUtils.format(inputQty))
                itemView.findViewById<FormEditText>(R.id.countEt).setSelection(itemView.findViewById<FormEditText>(R.id.countEt).length())
            }
            // The watcher is attached only while the field has focus, so the text that bind sets
            // on an unfocused row does not pass through it.
            itemView.findViewById<FormEditText>(R.id.countEt).onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    itemView.findViewById<FormEditText>(R.id.countEt).addTextChangedListener(watcher)
                } else {
                    itemView.findViewById<FormEditText>(R.id.countEt).removeTextChangedListener(watcher)
                }

            }
        }

        /**
         * Changes only the first row in products with the same uid as plu. The row is found by uid
         * rather than by position.
         */
        fun updateQty(plu: Product, qty: BigDecimal) {
            for (product in products) {
                if (product.sdkProduct.uid == plu.sdkProduct.uid) {
                    product.qty = qty
                    break
                }
            }
        }

        private fun readInput() {
            val text: String = itemView.findViewById<FormEditText>(R.id.countEt).text.toString()
            // Empty text, a lone sign or a lone decimal point counts as zero. Any other text that
            // is not a number makes the BigDecimal constructor throw.
            inputQty = if ("" == text || "+" == text || "-" == text || "." == text) {
                BigDecimal.ZERO
            } else {
                BigDecimal(text)
            }
        }
    }

    /**
     * One stateless listener is shared by every CaseProductProcessor that saveCaseProducts
     * creates.
     */
    object ProductSplitSuccessCallback : CaseProductProcessor.CaseProductListener {

        // Nothing to do when a case product was split: the caller reads the result of process().
        override fun caseProductSuccess(product: Product?) {
        }

    }

    companion object {
        /**
         * Intent extra keys; the caller passes the SdkProduct under SDK_PRODUCT and the price type
         * as an Int under PRICE_TYPE.
         */
        const val SDK_PRODUCT = "SDK_PRODUCT"
        const val PRICE_TYPE = "priceType"
    }
}
