/*
 * Shows a wholesale purchase cart in a RecyclerView, with one row for each entry of a
 * LongSparseArray of product groups, and turns taps on a row into edits of the session's sale list
 * in RamState. Binding takes the group's first product and looks up related enabled products that
 * share its attribute5. From those it builds the image, a stock line across several units, and the
 * choice between plus and minus controls or a multi icon. Each holder's click listener reads a
 * type tag and a position tag set during binding, then deletes, toggles selection, opens a
 * quantity dialog or steps the quantity by one. Selection is kept in selectedProducts; the other
 * edits go to RamState.sessionData, and the adapter calls no notify method after them.
 */
package cn.valririo.www.android_phone_pos.view

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.LongSparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.dialog.QtyInputDialog
import cn.valririo.www.android_phone_pos.dialog.WarningDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.android_phone_pos.wholesale.WholesaleSettings
import cn.valririo.www.android_phone_pos.wholesale.WholesaleState
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.app.RamState
import cn.valririo.www.database.ProductDao
import cn.valririo.www.database.ProductImageDao
import cn.valririo.www.http.ApiUrls
import app.log.Logger
import cn.valririo.www.mo.Product
import app.util.DeviceUtil
import app.util.ImageUrlUtils
import app.util.NumberUtils
import app.util.StringUtil
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductImage
import cn.valririo.www.vo.SdkProductUnit
import com.android.volley.toolbox.NetworkImageView
import java.math.BigDecimal
import java.util.Collections

/**
 * Each entry of groupedProducts is one cart row that groups one or more products.
 */
class WholesalePurchaseCartAdapter(val context: Context, val groupedProducts: LongSparseArray<ArrayList<Product>>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Fetched once in init; findRelatedProducts queries it on every bind.
     */
    private val productDao: ProductDao
    private val inflater: LayoutInflater
    /**
     * Each row reads this flag only in bindData, so the setter redraws every row to swap the
     * select and delete icons.
     */
    var selectMode: Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * Holds individual products, not rows. Selecting a row adds or removes each product of its
     * group, so the count sent to countChangeListener is a product count. A row shows as activated
     * when its first product is in this list.
     */
    var selectedProducts: ArrayList<Product> = ArrayList()
    /**
     * Gets the holder's adapter position at tap time when the body of a row is tapped.
     */
    var itemClickListener: ItemClickListener? = null
    var countChangeListener: SelectedCountListener? = null

    init {
        productDao = ProductDao.getInstance()
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every holder comes from createProductHolder, so the cast holds. The position argument
        // goes unused because bindData reads adapterPosition itself.
        bindProduct(holder as ProductHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createProductHolder(parent, viewType)
    }

    fun createProductHolder(parent: ViewGroup, viewType: Int): ProductHolder {
        val view = inflater.inflate(R.layout.wholesale_adapter_purchase_product, parent, false)
        return ProductHolder(view)
    }

    override fun getItemCount(): Int {
        // One row per group key, not one per product.
        return groupedProducts.size()
    }

    fun bindProduct(holder: ProductHolder, position: Int) {
        holder.bindData()
    }

    /**
     * Returns the products shown together with this one, and index 0 of the result is always
     * filled: bindData takes it for the image and buildStockText takes its base unit as the
     * reference.
     */
    private fun findRelatedProducts(product: Product): List<SdkProduct> {
        val related = ArrayList<SdkProduct>()
        // With no attribute5 there are no relatives, so the product alone is returned.
        if (TextUtils.isEmpty(product.sdkProduct.attribute5)) {
            related.add(product.sdkProduct)
            return related
        }

        val attribute5 = product.sdkProduct.attribute5
        val selection = "attribute5=? AND enable=1"
        val products = productDao.query(selection, arrayOf(attribute5))
        for (sdkProduct in products) {
            // Moves the first product whose attribute7 is "1" to the front. The loop breaks at
            // once because the list has just been changed under its iterator.
            if ("1" == sdkProduct.attribute7) {
                products.remove(sdkProduct)
                products.add(0, sdkProduct)
                break
            }
        }
        // No enabled match falls back to the group's own product, so callers can still read index
        // 0.
        if (products.isEmpty()) {
            products.add(product.sdkProduct)
        }
        return products
    }

    /**
     * Returns the wholesale_product_stock label followed by pairs of quantity and unit name,
     * measured against the base unit of relatedProducts[0]. Products without a base unit are
     * skipped, but only after their attribute6 has been recorded.
     */
    private fun buildStockText(specifications: HashSet<String>, relatedProducts: List<SdkProduct>): String {
        val caseItemUnitHashMap = HashMap<Long, SdkProductUnit>()
        val separateStocks = HashMap<SdkProductUnit, BigDecimal>()
        var stockQty = BigDecimal.ZERO
        for (product in relatedProducts) {
            // Filling this set is a side effect that bindData relies on: more than one distinct
            // value hides the step controls.
            specifications.add(product.attribute6)
            val productUnit = product.baseUnit
            val baseLevelUnit = relatedProducts[0].baseUnit
            if (productUnit == null) {
                continue
            }

            // A unit that holds exactly one item and is not the reference base unit can't be
            // folded into the base count. Its stock is summed per unit object and shown
            // separately.
            if (productUnit.caseItemProductQuantity.compareTo(BigDecimal.ONE) == 0 && productUnit.syncProductUnit.uid != baseLevelUnit!!.syncProductUnit.uid) {
                val summedStock = if (separateStocks[productUnit] != null) {
                    separateStocks[productUnit]!!.add(product.stock)
                } else {
                    product.stock
                }

                separateStocks[productUnit] = summedStock
            } else {
                caseItemUnitHashMap[productUnit.syncProductUnit.uid] = productUnit
                // Every other unit's stock is converted to a base-unit quantity and pooled, and
                // each such unit is remembered once by uid.
                stockQty = stockQty.add(product.getWholesaleBaseUnitQty(product.stock, productUnit, baseLevelUnit))
            }
        }

        val caseUnits = ArrayList(caseItemUnitHashMap.values)
        Collections.sort(caseUnits)
        val stockText = StringBuilder()

        stockText.append(AndroidUtil.getString(R.string.wholesale_product_stock))

        // Splits the pooled quantity unit by unit in sorted order: the quotient is the count for
        // that unit and the remainder carries on to the next unit. Example: 25 base items with
        // sorted units of 12 and then 1 give 2 of the first unit, remainder 1, then 1 of the
        // second. Separate stock with the same uid is added to that count and removed so it isn't
        // printed twice.
        for (unit in caseUnits) {
            val divided = stockQty.divideAndRemainder(unit.caseItemProductQuantity)
            var caseQty = divided[0]
            val iterator = separateStocks.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                if (entry.key.syncProductUnit.uid == unit.syncProductUnit.uid) {
                    caseQty = caseQty.add(entry.value)
                    iterator.remove()
                }
            }
            stockQty = divided[1]
            stockText.append(NumberUtils.format(caseQty)).append(unit.syncProductUnit.name)
        }

        // Separate stocks whose uid matched no pooled unit come last, in HashMap iteration order.
        for (entry in separateStocks) {
            stockText.append(NumberUtils.format(entry.value)).append(entry.key.syncProductUnit.name)
        }
        return stockText.toString()
    }

    /**
     * Picks the image by barcode. The first image is the default, and any image marked as cover
     * with a non-empty path replaces it, so the last such cover wins. Paths pass through
     * ImageUrlUtils.convertPath before use.
     */
    private fun bindImage(product: SdkProduct, holder: ProductHolder) {
        // 获取该商品的所有图片
        val productImages = ProductImageDao.getInstance().queryImages("barcode=?", arrayOf(product.barcode))
        var productImage: SdkProductImage? = null
        if (productImages.size > 0) {
            productImage = productImages[0]
            productImage!!.path = ImageUrlUtils.convertPath(productImage.path)
            for (image in productImages) {
                if (TextUtils.isEmpty(image.path)) {
                    continue
                }
                if (image.isCover == 1) {
                    // 是封面则直接展示封面图
                    image.path = ImageUrlUtils.convertPath(image.path)
                    productImage = image
                }
            }
        }
        // Placeholder and error images are set on every bind, even when no image path is found
        // below.
        holder.img.setDefaultImageResId(AndroidUtil.getDefaultImageResId())
        holder.img.setErrorImageResId(AndroidUtil.getDefaultImageResId())
        val imagePath: String? = productImage?.path
        if (!StringUtil.isNullOrEmpty(imagePath)) {
            // 设置商品图片的具体链接地址
            val imgUrl = ApiUrls.getStoreImageUrl() + imagePath!!
            Logger.debug("MainProductAdapter imgUrl = $imgUrl")
            // 取缓存图片资源，然后设置是需要展示的图片
            holder.img.setImageUrl(imgUrl, ManagerApp.getImageLoader())
            // The tag holds the converted relative path, not the full URL.
            holder.img.tag = imagePath
        }
    }

    /**
     * Returns the supplier of the last match found across every product of the group and every
     * entry of WholesaleState.lastSuppliers, so a later product or entry overrides an earlier one.
     * With no list or no match, it returns the null_str string resource.
     */
    private fun getLastSupplierName(list: ArrayList<Product>): String? {
        var supplierName: String? = AndroidUtil.getString(R.string.null_str)
        if (WholesaleState.lastSuppliers != null) {
            for (product in list) {
                for (lastSupplier in WholesaleState.lastSuppliers!!) {
                    if (product.sdkProduct.uid == lastSupplier.productUid) {
                        supplierName = lastSupplier.supplierName
                    }
                }
            }
        }

        return supplierName
    }

    interface ItemClickListener {
        fun onItemClick(position: Int)
    }

    interface SelectedCountListener {
        fun onSelectedCountChanged(count: Int)
    }

    /**
     * Binds one group row and handles its controls. Holders are reused for other positions, so
     * bindData resets product and every tag each time. The one shared onClickListener reads type
     * and position from the tapped view instead of capturing them.
     */
    inner class ProductHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {

        /**
         * Type codes stored under R.id.tag_type; the when branch and the checks after it compare
         * against these. TYPE_COUNT is 0 and can't be changed from outside the holder.
         */
        val TYPE_SUB = -1
        var TYPE_COUNT = 0
            private set
        val TYPE_ADD = 1
        val TYPE_DELETE = 2
        val TYPE_SELECT = 3

        val img: NetworkImageView
        private val nameTv: TextView
        private val stockTv: TextView
        private val priceTv: TextView
        private val purchaseQtyTv: TextView
        private val subIv: ImageView
        private val addIv: ImageView
        private val countTv: TextView
        private val deleteIv: ImageView
        private val selectIv: ImageView
        private val multiIv: ImageView
        private val lastSupplierTv: TextView

        /**
         * The group's first product, set in bindData. Until the first bind it is null, and clicks
         * are ignored.
         */
        var product: Product? = null
            private set

        private val onClickListener = View.OnClickListener {
            // Rapid repeat taps are dropped before any dialog opens or any quantity changes.
            if (DeviceUtil.isFastClick()) {
                return@OnClickListener
            }

            if (product == null) {
                return@OnClickListener
            }

            // A view without an Int tag for type or position is ignored.
            val type = it.getTag(R.id.tag_type) as? Int ?: return@OnClickListener

            val position = it.getTag(R.id.tag_position) as? Int ?: return@OnClickListener
            when (type) {
                TYPE_DELETE -> {
                    val dialog = WarningDialogFragment.newInstance(AndroidUtil.getString(R.string.dialog_title_delete_product, product!!.sdkProduct.name), AndroidUtil.getString(R.string.wholesale_confirm_delete))
                    dialog.show(context as BaseActivity)
                    dialog.setListener(object : BaseDialogFragment.ActionListener {

                        override fun onOpenSettings(data: Intent?) {
                            // Deletion runs in onOpenSettings. For each product of the row's group
                            // it removes the first sale line that isWholesaleAllSameProduct
                            // matches, then breaks, because deleteProductAt shifts later indices
                            // and the loop range was fixed when the loop started.
                            for (groupProduct in groupedProducts.valueAt(position)) {
                                for (i in 0 until RamState.sessionData.saleData.products.size) {
                                    if (groupProduct.isWholesaleAllSameProduct(RamState.sessionData.saleData.products[i])) {
                                        RamState.sessionData.deleteProductAt(i)
                                        break
                                    }
                                }
                            }
                        }

                        override fun onQuit() {

                        }

                        override fun onCancel2() {

                        }

                    })
                    return@OnClickListener
                }

                TYPE_SELECT -> {
                    val products = groupedProducts.valueAt(position)
                    // Each product is toggled on its own, so a group that was partly selected ends
                    // with each product's state flipped rather than all selected or all cleared.
                    for (product in products) {
                        if (selectedProducts.contains(product)) {
                            selectedProducts.remove(product)
                        } else {
                            selectedProducts.add(product)
                        }
                    }

                    countChangeListener?.onSelectedCountChanged(selectedProducts.size)
                    // Rebinds only this row so its activated state follows selectedProducts.
                    notifyItemChanged(position)
                    return@OnClickListener
                }
            }
            // Finds the sale line for the row's first product. With no break, the last matching
            // index wins. Rows that have no sale line ignore taps on count, minus and plus.
            var currentSellIndex = -1
            for (i in 0 until RamState.sessionData.saleData.products.size) {
                val saleProduct = RamState.sessionData.saleData.products[i]
                if (product!!.isWholesaleAllSameProduct(saleProduct)) {
                    currentSellIndex = i
                }
            }
            if (currentSellIndex == -1) {
                return@OnClickListener
            }

            if (type == TYPE_COUNT) {
                // The dialog starts from the first product's own quantity, not from the group
                // total shown in purchaseQtyTv.
                val dialog = QtyInputDialog.newInstance(product!!.qty)
                dialog.show(context as BaseActivity)
                dialog.setListener(object : BaseDialogFragment.ActionListener {

                    override fun onOpenSettings(data: Intent?) {
                        // The index was found before the dialog opened, and the sale list may have
                        // shrunk since, so it is checked again.
                        if (currentSellIndex < RamState.sessionData.saleData.products.size) {
                            val qty = data?.getSerializableExtra("qty") as BigDecimal
                            // A non-zero amount is written to the row's Product and pushed to the
                            // session at the same index. Zero deletes the sale line only when the
                            // session holds exactly as many lines as there are rows; otherwise
                            // nothing changes.
                            if (qty.signum() != 0) {
                                product!!.qty = qty
                                RamState.sessionData.setSellingProduct(product, currentSellIndex, true, true)
                            } else if (RamState.sessionData.saleData.products.size == groupedProducts.size()) {
                                RamState.sessionData.deleteProductAt(currentSellIndex)
                            }
                        }
                    }

                    override fun onCancel2() {

                    }

                    override fun onQuit() {

                    }

                })
                return@OnClickListener
            }

            if (currentSellIndex >= RamState.sessionData.saleData.products.size) {
                return@OnClickListener
            }
            val sellingProduct = RamState.sessionData.saleData.products[currentSellIndex]
            val qty = sellingProduct.qty
            if (type == TYPE_SUB) {
                // Minus skips zero using equals, which also compares scale: 1 becomes -1 and 3
                // becomes 2. A result that compares equal to zero, such as 1.00 becoming 0.00,
                // deletes the sale line instead.
                val newQty = if (qty == BigDecimal.ONE) BigDecimal.ONE.negate() else qty.subtract(BigDecimal.ONE)
                if (newQty.compareTo(BigDecimal.ZERO) == 0) {
                    RamState.sessionData.deleteProductAt(currentSellIndex)
                } else {
                    val saleProduct = RamState.sessionData.saleData.products[currentSellIndex]
                    saleProduct.qty = newQty
                    RamState.sessionData.setSellingProduct(saleProduct, currentSellIndex, true, true)
                }
            } else if (type == TYPE_ADD) {
                val saleProduct = RamState.sessionData.saleData.products[currentSellIndex]
                // Plus mirrors minus: -1 jumps to 1, skipping zero, and any other value gains one,
                // so 2 becomes 3.
                val newQty = if (qty == BigDecimal.ONE.negate()) BigDecimal.ONE else qty.add(BigDecimal.ONE)
                saleProduct.qty = newQty
                RamState.sessionData.setSellingProduct(saleProduct, currentSellIndex, true, true)
            }
        }

        init {
            img = rootView.findViewById(R.id.img)
            nameTv = rootView.findViewById(R.id.name_tv)
            stockTv = rootView.findViewById(R.id.stock_tv)
            priceTv = rootView.findViewById(R.id.price_tv)
            purchaseQtyTv = rootView.findViewById(R.id.purchase_qty_tv)
            deleteIv = rootView.findViewById(R.id.delete_iv)
            selectIv = rootView.findViewById(R.id.select_iv)
            subIv = rootView.findViewById(R.id.sub_iv)
            addIv = rootView.findViewById(R.id.add_iv)
            countTv = rootView.findViewById(R.id.count_tv)
            multiIv = rootView.findViewById(R.id.multi_iv)
            lastSupplierTv = rootView.findViewById(R.id.last_supplier_tv)
        }

        /**
         * Refreshes every view and tag for the group at adapterPosition; the adapter calls it
         * through bindProduct on each onBindViewHolder.
         */
        fun bindData() {
            // Each row is one entry of groupedProducts, and its first product stands for the row.
            product = groupedProducts.valueAt(adapterPosition)[0]
            val supplierName = getLastSupplierName(groupedProducts.valueAt(adapterPosition))
            lastSupplierTv.setText(AndroidUtil.getString(R.string.last_supplier, supplierName))
            // The first related product, which may differ from the row's own product, supplies the
            // image. The name, price and count come from the row's product.
            val relatedProducts = findRelatedProducts(product!!)
            val selectProduct = relatedProducts[0]
            bindImage(selectProduct, this)
            nameTv.text = product!!.sdkProduct.name
            if (selectMode) {
                selectIv.visibility = View.VISIBLE
                deleteIv.visibility = View.GONE
            } else {
                selectIv.visibility = View.GONE
                deleteIv.visibility = View.VISIBLE
            }
            // Only the first product of the group decides whether the row shows as activated.
            itemView.isActivated = selectedProducts.contains(product)
            val specifications = HashSet<String>()
            // This call fills specifications, so it must run before the visibility check below.
            val stock = buildStockText(specifications, relatedProducts)
            stockTv.text = stock
            // Price is the sell price times the manual discount over DISCOUNT_BASE, kept to 9
            // decimals, rounded HALF_UP.
            val price = NumberUtils.format(product!!.showSellPrice.multiply(product!!.manualDiscount).divide(NumberUtils.DISCOUNT_BASE, 9, BigDecimal.ROUND_HALF_UP))
            val priceText = price + "/" + product!!.sdkProduct.baseUnit.syncProductUnit.name
            priceTv.text = priceText
            // The purchase quantity sums every product in the group, while countTv shows only the
            // first product's quantity.
            var qty = BigDecimal.ZERO
            for (p in groupedProducts.valueAt(adapterPosition)) {
                qty = qty.add(p.qty)
            }
            purchaseQtyTv.text = AndroidUtil.getString(R.string.wholesale_purchase_qty, priceText, NumberUtils.format(qty))
            // More than one attribute6 value among the related products, or attribute8 equal to
            // WholesaleSettings.trueValue, hides the minus, count and plus views and shows the
            // multi icon. Such rows can't be stepped or typed from here.
            if (specifications.size > 1 || product!!.sdkProduct.attribute8 == WholesaleSettings.trueValue) {
                subIv.visibility = View.GONE
                countTv.visibility = View.GONE
                addIv.visibility = View.GONE
                multiIv.visibility = View.VISIBLE
            } else {
                subIv.visibility = View.VISIBLE
                countTv.visibility = View.VISIBLE
                addIv.visibility = View.VISIBLE
                multiIv.visibility = View.GONE
                countTv.text = NumberUtils.format(product!!.qty)
            }
            // A tap on the row passes the position at tap time, not the position at bind time.
            itemView.setOnClickListener { itemClickListener?.onItemClick(adapterPosition) }
            // Tags are reset on every bind because the holder is recycled; the listener reads them
            // only when a view is tapped.
            subIv.setTag(R.id.tag_type, TYPE_SUB)
            subIv.setTag(R.id.tag_position, adapterPosition)
            subIv.setOnClickListener(onClickListener)
            addIv.setTag(R.id.tag_type, TYPE_ADD)
            addIv.setTag(R.id.tag_position, adapterPosition)
            addIv.setOnClickListener(onClickListener)
            countTv.setTag(R.id.tag_type, TYPE_COUNT)
            countTv.setTag(R.id.tag_position, adapterPosition)
            countTv.setOnClickListener(onClickListener)
            deleteIv.setTag(R.id.tag_type, TYPE_DELETE)
            deleteIv.setTag(R.id.tag_position, adapterPosition)
            deleteIv.setOnClickListener(onClickListener)
            selectIv.setTag(R.id.tag_type, TYPE_SELECT)
            selectIv.setTag(R.id.tag_position, adapterPosition)
            selectIv.setOnClickListener(onClickListener)
        }
    }
}
