/*
 * Shows the wholesale cart as a RecyclerView with one row per group in a LongSparseArray, using
 * the group's first Product for the name, image, price and stepper count, and the whole group for
 * the total quantity. Each row's buttons carry a type tag and a position tag. One click listener
 * per holder reads those tags and then does one of three things: it toggles the group in
 * selectedProducts, it deletes the group's lines from RamState.sessionData after a confirm dialog,
 * or it finds the matching sale line and changes its quantity through
 * sessionData.setSellingProduct. When stock is short, a deep copy goes to CaseProductProcessor
 * with the callback object for the typed path or the step path. Edits to sessionData do not notify
 * this adapter; only selectMode and selection toggles redraw rows here.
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
import cn.valririo.www.android_phone_pos.activity.comm.CaseProductProcessor
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.dialog.QtyInputDialog
import cn.valririo.www.android_phone_pos.dialog.WarningDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.android_phone_pos.wholesale.WholesaleSettings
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
import cn.valririo.www.view.RoundAngleImageView2
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductImage
import cn.valririo.www.vo.SdkProductUnit
import java.math.BigDecimal
import java.util.Collections

/**
 * Rows are addressed with valueAt(position), so row order follows the sparse array's key order.
 * Assigning a new groupedProducts does not notify the adapter by itself.
 */
class WholesaleShoppingCartAdapter(val context: Context, var groupedProducts: LongSparseArray<ArrayList<Product>>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val productDao: ProductDao

    /**
     * Holds individual cart lines rather than groups, and membership is tested with Product
     * equality. The count passed to onSelectionChanged is therefore a number of lines.
     */
    var selectedProducts: ArrayList<Product>
    /**
     * Redraws every row so each one swaps between its select icon and its delete icon.
     */
    var selectMode: Boolean = false
        set(selectMode) {
            field = selectMode
            notifyDataSetChanged()
        }
    var onItemClickListener: OnItemClickListener? = null
    var onSelectionChangedListener: OnSelectionChangedListener? = null

    init {
        productDao = ProductDao.getInstance()
        selectedProducts = ArrayList()
    }

    override fun getItemCount(): Int {
        return groupedProducts.size()
    }

    /**
     * The position argument is ignored because bind() reads adapterPosition itself.
     */
    fun bindProductHolder(holder: ProductHolder, position: Int) {
        holder.bind()
    }

    fun createProductHolder(parent: ViewGroup, position: Int): ProductHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.wholesale_adapter_shopping_product, parent, false)
        return ProductHolder(view)
    }

    /**
     * viewType is ignored, since every row uses the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createProductHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindProductHolder(holder as ProductHolder, position)
    }

    /**
     * With no attribute5, returns only the product's own SdkProduct. Otherwise it returns all
     * enabled products that share attribute5, with the first one whose attribute7 is "1" moved to
     * the front. If the query finds none, it falls back to the product's own SdkProduct. The
     * result is never empty, so callers may index [0].
     */
    private fun findSdkProducts(product: Product): List<SdkProduct> {
        val sdkProducts = ArrayList<SdkProduct>()
        if (TextUtils.isEmpty(product.sdkProduct.attribute5)) {
            sdkProducts.add(product.sdkProduct)
        } else {
            val products = productDao.query("attribute5=? AND enable=1", arrayOf<String>(product.sdkProduct.attribute5))

            // 主品放到最前面
            for (sdkProduct in products) {
                // The break right after moving the item keeps the for loop from stepping on
                // through a list it has just changed.
                if ("1" == sdkProduct.attribute7) {
                    products.remove(sdkProduct)
                    products.add(0, sdkProduct)
                    break
                }
            }
            if (products.isEmpty()) {
                products.add(product.sdkProduct)
            }

            return products
        }
        return sdkProducts
    }

    /**
     * Adds each product's attribute6 to colors, which the caller uses to count colours. Units with
     * a case quantity of 1 that differ from the first product's base unit keep their own per-unit
     * stock total. All other stock is converted into the first product's base unit and summed.
     * Products with a null baseUnit add only their colour. The sorted units then split that sum
     * greedily. For example, with units ordered 12 then 1, a total of 25 gives 2 of the first and
     * 1 of the second.
     */
    private fun buildStockText(colors: HashSet<String>, sdkProducts: List<SdkProduct>): String {
        val baseUnitProducts = HashMap<Long, SdkProductUnit>()
        // Keyed by the SdkProductUnit object itself, so stocks merge only when those unit objects
        // are equal.
        val otherUnitProducts = HashMap<SdkProductUnit, BigDecimal>()
        var totalQty = BigDecimal.ZERO
        for (sdkProduct in sdkProducts) {
            colors.add(sdkProduct.attribute6)
            val baseUnit = sdkProduct.baseUnit
            if (baseUnit != null) {
                if (baseUnit.caseItemProductQuantity.compareTo(BigDecimal.ONE) == 0 && baseUnit.syncProductUnit.uid != sdkProducts[0].baseUnit.syncProductUnit.uid) {
                    //只考虑非基本单位
                    otherUnitProducts[baseUnit] = if (otherUnitProducts[baseUnit] != null) otherUnitProducts[baseUnit]!!.add(sdkProduct.stock) else sdkProduct.stock
                } else {
                    baseUnitProducts[baseUnit.syncProductUnit.uid] = baseUnit
                    totalQty = totalQty.add(sdkProduct.getWholesaleBaseUnitQty(sdkProduct.stock, baseUnit, sdkProducts[0].baseUnit))
                }
            }
        }
        // Units are deduplicated by uid, and the last unit seen for each uid is kept.
        val units = ArrayList(baseUnitProducts.values)

        Collections.sort(units)

        val builder = StringBuilder()
        builder.append(AndroidUtil.getString(R.string.wholesale_product_stock))
        for (unit in units) {
            // The quotient is this unit's count. A zero caseItemProductQuantity makes BigDecimal
            // throw ArithmeticException.
            val divided = totalQty.divideAndRemainder(unit.caseItemProductQuantity)
            var qty = divided[0]

            // Separately tracked stock in the same unit is added to this unit's count and removed,
            // so it is not printed again below.
            val iter = otherUnitProducts.entries.iterator()
            while (iter.hasNext()) {
                val entry = iter.next()
                if (entry.key.syncProductUnit.uid == unit.syncProductUnit.uid) {
                    qty = qty.add(entry.value)
                    iter.remove()
                }
            }
            // Only the remainder is carried on to the next, smaller split.
            totalQty = divided[1]

            builder.append(NumberUtils.format(qty)).append(unit.syncProductUnit.name)
        }
        // Appends units that matched none of the sorted units, in HashMap order.
        for ((key, value) in otherUnitProducts) {
            builder.append(NumberUtils.format(value)).append(key.syncProductUnit.name)
        }
        return builder.toString()
    }

    /**
     * Receives the row's adapterPosition at the moment of the click.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * Receives selectedProducts.size, which counts lines, not rows.
     */
    interface OnSelectionChangedListener {
        fun onSelectionChanged(count: Int)
    }

    inner class ProductHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {

        /**
         * Set to the group's first line on each bind; the click handler works on it.
         */
        var product: Product? = null
            private set

        /**
         * Stored under R.id.tag_type on the matching buttons so the shared listener can tell which
         * one was pressed.
         */
        val TYPE_SUBTRACT = -1
        val TYPE_EDIT = 0
        val TYPE_ADD = 1
        val TYPE_DELETE = 2
        val TYPE_SELECT = 3

        /**
         * Shared by the subtract, add, count, delete and select buttons of this holder. A view
         * missing either tag is ignored.
         */
        private val onClickListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                if (DeviceUtil.isFastClick()) {
                    return
                }

                if (product == null) {
                    return
                }
                val type = v.getTag(R.id.tag_type) as? Int ?: return
                val position = v.getTag(R.id.tag_position) as? Int ?: return

                // Confirming the dialog arrives through onOpenSettings. Position is captured at
                // click time, but the group is only read when the user confirms.
                if (type == TYPE_DELETE) {
                    val title = AndroidUtil.getString(R.string.dialog_title_delete_product, product!!.sdkProduct.name)
                    val message = AndroidUtil.getString(R.string.wholesale_confirm_delete)

                    val dialog = WarningDialogFragment.newInstance(title, message)
                    dialog.show(context as BaseActivity)

                    dialog.setListener(object : BaseDialogFragment.ActionListener {
                        override fun onOpenSettings(intent: Intent?) {
                            val productArrayList = groupedProducts.valueAt(position)
                            for (groupProduct in productArrayList) {
                                // Deletes only the first matching sale line for each group member.
                                // The break matters because deleteProductAt shifts later indices.
                                for (j in RamState.sessionData.saleData.products.indices) {
                                    if (groupProduct.isWholesaleAllSameProduct(RamState.sessionData.saleData.products[j])) {
                                        RamState.sessionData.deleteProductAt(j)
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

                    return
                } else if (type == TYPE_SELECT) {
                    val productArrayList = groupedProducts.valueAt(position)
                    for (groupProduct in productArrayList) {
                        if (selectedProducts.contains(groupProduct)) {
                            selectedProducts.remove(groupProduct)
                        } else {
                            selectedProducts.add(groupProduct)
                        }
                    }
                    onSelectionChangedListener?.onSelectionChanged(selectedProducts.size)
                    notifyItemChanged(position)
                    return
                }

                // The loop has no break, so the last sale line matching product wins. If nothing
                // matches, the click does nothing.
                var index = -1
                for (j in RamState.sessionData.saleData.products.indices) {
                    val saleProduct = RamState.sessionData.saleData.products[j]
                    if (product!!.isWholesaleAllSameProduct(saleProduct)) {
                        index = j
                    }
                }

                if (index == -1) {
                    return
                }

                // The dialog starts from the first line's quantity and returns the new value in
                // the "qty" extra.
                if (type == TYPE_EDIT) {
                    // show edit qty dialog
                    val qty = product!!.qty

                    val dialog = QtyInputDialog.newInstance(qty)
                    dialog.show(context as BaseActivity)
                    dialog.setListener(object : BaseDialogFragment.ActionListener {
                        override fun onOpenSettings(intent: Intent?) {
                            // Rechecks the index because the sale list may have shrunk while the
                            // dialog was open.
                            if (index < RamState.sessionData.saleData.products.size) {
                                val inputQty = intent?.getSerializableExtra("qty") as BigDecimal
                                // A zero entered while the list and group sizes differ leaves the
                                // line unchanged.
                                if (inputQty!!.signum() == 0) {
                                    // force to delete if list size same with grouped products size
                                    if (RamState.sessionData.saleData.products.size == groupedProducts.size()) {
                                        RamState.sessionData.deleteProductAt(index)
                                    }
                                } else {
                                    // subQty is the increase. For example, going from 3 to 5 gives
                                    // 2, and 2 is the amount stock is checked for and the amount
                                    // CaseProductProcessor is asked to unpack.
                                    val subQty = inputQty.subtract(product!!.qty)
                                    if (!RamState.sessionData.hasEnoughStock(product!!.sdkProduct, subQty)) {
                                        val copy = product!!.deepCopy()
                                        copy.qty = inputQty

                                        val caseProcessor = CaseProductProcessor(context as BaseActivity, EditQtyUnpackCallback)
                                        // A failed unpack is only logged, and the new quantity is
                                        // still applied below.
                                        if (!caseProcessor.caseProduct(copy, subQty!!)) {
                                            Logger.debug("xxxxxx----->" + AndroidUtil.getString(R.string.stock_not_enough))
                                        }
                                    }
                                    // Writes to the row's first line but stores it at index, the
                                    // last matching sale line.
                                    product!!.qty = inputQty
                                    RamState.sessionData.setSellingProduct(product, index, true, true)
                                }
                            }
                        }

                        override fun onQuit() {

                        }

                        override fun onCancel2() {

                        }
                    })

                    return
                }

                // Subtract and add act on the sale line at index itself, not on product.
                if (index < RamState.sessionData.saleData.products.size) {
                    val originalQty = RamState.sessionData.saleData.products[index].qty
                    if (type == TYPE_SUBTRACT) {
                        val subQty: BigDecimal
                        // The == test uses BigDecimal.equals, which also compares scale. A
                        // quantity of 1 jumps to -1 and skips 0, so that line is kept. A value
                        // such as 1.00 instead drops to 0.00 and is deleted below. For example, 3
                        // becomes 2.
                        if (originalQty == BigDecimal.ONE) {
                            subQty = BigDecimal.ONE.negate()
                        } else {
                            subQty = originalQty.subtract(BigDecimal.ONE)
                        }
                        if (subQty.compareTo(BigDecimal.ZERO) == 0) {
                            RamState.sessionData.deleteProductAt(index)
                        } else {
                            val saleProduct = RamState.sessionData.saleData.products[index]
                            saleProduct.qty = subQty
                            RamState.sessionData.setSellingProduct(saleProduct, index, true, true)
                        }
                    } else if (type == TYPE_ADD) {
                        val saleProduct = RamState.sessionData.saleData.products[index]

                        val nextQty: BigDecimal
                        // The step mirrors subtraction: -1 jumps straight to 1, and other values
                        // rise by one, so -3 becomes -2. The check is again scale-sensitive.
                        if (originalQty == BigDecimal.ONE.negate()) {
                            nextQty = BigDecimal.ONE
                        } else {
                            nextQty = originalQty.add(BigDecimal.ONE)
                        }

                        //判断是否允许继续增加数量（实物数量不足时，消耗套餐，将拆出来的包装单位作为实物补充）
                        if (!RamState.sessionData.hasEnoughStock(saleProduct.sdkProduct, BigDecimal.ONE)) {
                            // Only one unit is checked and unpacked. A failure is logged, and
                            // nextQty is set regardless.
                            val copy = saleProduct!!.deepCopy()
                            copy.qty = nextQty

                            val caseProcessor = CaseProductProcessor(context as BaseActivity, StepQtyUnpackCallback)
                            if (!caseProcessor.caseProduct(copy, BigDecimal.ONE)) {
                                Logger.debug("xxxxxx----->" + AndroidUtil.getString(R.string.stock_not_enough))
                            }
                        }

                        saleProduct.qty = nextQty

                        RamState.sessionData.setSellingProduct(saleProduct, index, true, true)
                    }
                }
            }
        }

        /**
         * Requires every group to be non-empty, because element [0] becomes the row's product. The
         * image comes from sdkProducts[0], which is the line flagged by attribute7 when one
         * exists.
         */
        fun bind() {
            this.product = groupedProducts.valueAt(adapterPosition)[0]
            val sdkProducts = findSdkProducts(product!!)

            bindProductImage(sdkProducts[0], this)

            // 商品名称
            (itemView.findViewById(R.id.nameTv) as TextView).text = product!!.sdkProduct.name

            // 操作类型，有选和删除两种操作对应显示不同控件
            if (selectMode) {
                (itemView.findViewById(R.id.selectIv) as ImageView).visibility = View.VISIBLE
                (itemView.findViewById(R.id.deleteIv) as ImageView).visibility = View.GONE
            } else {
                (itemView.findViewById(R.id.selectIv) as ImageView).visibility = View.GONE
                (itemView.findViewById(R.id.deleteIv) as ImageView).visibility = View.VISIBLE
            }

            // 选中状态
            itemView.isActivated = selectedProducts.contains(product!!)

            // 库存
            val colors = HashSet<String>()
            // Fills colors as a side effect. More than one colour hides the stepper below.
            val stockText = buildStockText(colors, sdkProducts)
            (itemView.findViewById(R.id.stockTv) as TextView).text = stockText

            // 折后价
            val price = product!!.showSellPrice.multiply(product!!.manualDiscount).divide(NumberUtils.PERCENT_BASE, 9, BigDecimal.ROUND_HALF_UP)
            (itemView.findViewById(R.id.priceTv) as TextView).text = NumberUtils.format(price) + "/" + product!!.sdkProduct.baseUnit.syncProductUnit.name

            // 相同的商品数量
            var totalQty = BigDecimal.ZERO
            // qtyTv shows the sum over the whole group, while countTv shows only the first line's
            // quantity.
            for (p in groupedProducts.valueAt(adapterPosition)) {
                totalQty = totalQty.add(p.qty)
            }
            (itemView.findViewById(R.id.qtyTv) as TextView).text = NumberUtils.format(totalQty)

            // 操作区域
            // 不支持多色商品
            if (colors.size > 1 || product!!.sdkProduct.attribute8 == WholesaleSettings.trueValue) {
                (itemView.findViewById(R.id.subIv) as ImageView).visibility = View.GONE
                (itemView.findViewById(R.id.countTv) as TextView).visibility = View.GONE
                (itemView.findViewById(R.id.addIv) as ImageView).visibility = View.GONE
                (itemView.findViewById(R.id.multiIv) as ImageView).visibility = View.VISIBLE
            } else {
                (itemView.findViewById(R.id.subIv) as ImageView).visibility = View.VISIBLE
                (itemView.findViewById(R.id.countTv) as TextView).visibility = View.VISIBLE
                (itemView.findViewById(R.id.addIv) as ImageView).visibility = View.VISIBLE
                (itemView.findViewById(R.id.multiIv) as ImageView).visibility = View.GONE

                (itemView.findViewById(R.id.countTv) as TextView).text = NumberUtils.format(product!!.qty)
            }

            // Uses adapterPosition at click time, whereas the button tags below store the position
            // from bind time.
            itemView.setOnClickListener { if (onItemClickListener != null) onItemClickListener!!.onItemClick(adapterPosition) }

            (itemView.findViewById(R.id.subIv) as ImageView).setTag(R.id.tag_type, TYPE_SUBTRACT)
            (itemView.findViewById(R.id.subIv) as ImageView).setTag(R.id.tag_position, adapterPosition)
            (itemView.findViewById(R.id.subIv) as ImageView).setOnClickListener(onClickListener)

            (itemView.findViewById(R.id.addIv) as ImageView).setTag(R.id.tag_type, TYPE_ADD)
            (itemView.findViewById(R.id.addIv) as ImageView).setTag(R.id.tag_position, adapterPosition)
            (itemView.findViewById(R.id.addIv) as ImageView).setOnClickListener(onClickListener)

            (itemView.findViewById(R.id.countTv) as TextView).setTag(R.id.tag_type, TYPE_EDIT)
            (itemView.findViewById(R.id.countTv) as TextView).setTag(R.id.tag_position, adapterPosition)
            (itemView.findViewById(R.id.countTv) as TextView).setOnClickListener(onClickListener)

            (itemView.findViewById(R.id.deleteIv) as ImageView).setTag(R.id.tag_type, TYPE_DELETE)
            (itemView.findViewById(R.id.deleteIv) as ImageView).setTag(R.id.tag_position, adapterPosition)
            (itemView.findViewById(R.id.deleteIv) as ImageView).setOnClickListener(onClickListener)

            (itemView.findViewById(R.id.selectIv) as ImageView).setTag(R.id.tag_type, TYPE_SELECT)
            (itemView.findViewById(R.id.selectIv) as ImageView).setTag(R.id.tag_position, adapterPosition)
            (itemView.findViewById(R.id.selectIv) as ImageView).setOnClickListener(onClickListener)
        }


    }

    /**
     * Starts from the first image row for the barcode, and the last cover image with a non-empty
     * path then overrides it. formatPath rewrites path on the chosen entities in place.
     */
    private fun bindProductImage(product: SdkProduct, holder: ProductHolder) {
        var image: SdkProductImage?

        // find image path of the product.
        val images = ProductImageDao.getInstance().searchDatas("barcode=?", arrayOf(product.barcode))
        image = null
        if (images.size > 0) {
            image = images[0]
            image.path = ImageUrlUtils.formatPath(image.path)
            for (selectedImage in images) {
                if (!TextUtils.isEmpty(selectedImage.path) && selectedImage.isCover == 1) {
                    selectedImage.path = ImageUrlUtils.formatPath(selectedImage.path)
                    image = selectedImage
                }
            }
        }

        // The view's tag holds the relative path last loaded into it, so a rebind with the same
        // path skips a new request.
        val tagImageUrl = (holder.itemView.findViewById(R.id.img) as RoundAngleImageView2).getTag() as String?
        (holder.itemView.findViewById(R.id.img) as RoundAngleImageView2).setDefaultImageResId(R.drawable.wholesale_product_bg_default)
        (holder.itemView.findViewById(R.id.img) as RoundAngleImageView2).setErrorImageResId(R.drawable.wholesale_product_bg_default)
        val imagePath = image?.path
        // No path clears both the image and the tag, so a later real path always loads.
        if (StringUtil.isEmpty(imagePath)) {
            (holder.itemView.findViewById(R.id.img) as RoundAngleImageView2).setImageUrl(null, ManagerApp.getImageLoader());
            (holder.itemView.findViewById(R.id.img) as RoundAngleImageView2).setTag(null)
        } else {
            if (StringUtil.isEmpty(tagImageUrl) || tagImageUrl != imagePath) {
                // The full URL is the store image base followed by the formatted relative path.
                val imgUrl = ApiUrls.getStoreImageUrl() + imagePath
                Logger.debug("MainProductAdapter imgUrl = " + imgUrl)
                (holder.itemView.findViewById(R.id.img) as RoundAngleImageView2).setImageUrl(imgUrl, ManagerApp.getImageLoader())
                (holder.itemView.findViewById(R.id.img) as RoundAngleImageView2).setTag(imagePath)
            }
        }
    }
}
