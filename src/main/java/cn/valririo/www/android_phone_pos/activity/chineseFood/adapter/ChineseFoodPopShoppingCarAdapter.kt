/*
 * Shows the current order's groups as rows in a list and lets the user change quantities from each
 * row. Each row is either a single main product with its own plus and minus buttons, or a combo
 * group with no main product, whose component products appear in a nested list. Row buttons carry
 * their row index and action in view tags and share one click listener. That listener updates the
 * order through RamState.sessionData, using the same index for this adapter's list and the
 * session's groups. Views are reused by the list, so every bind resets visibility, tags, tag chips
 * and the nested adapter.
 */
package cn.valririo.www.android_phone_pos.activity.chineseFood.adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.common.util.ActivityNavigator
import app.common.util.ViewUtil
import app.checkout.sale.SellingManager
import app.util.DeviceUtil
import app.util.ListUtils
import app.util.NumberUtils
import cn.valririo.www.android_phone_pos.activity.comm.CaseStockHelper
import cn.valririo.www.android_phone_pos.activity.main.ProductDetailActivity
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.app.AppConstants
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.app.RamState
import cn.valririo.www.mo.GroupProduct
import cn.valririo.www.mo.Product
import cn.valririo.www.view.NonScrollListView
import cn.valririo.www.view.PredicateLayout
import java.io.Serializable
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The activity is used to inflate rows and start intents, and it is cast to BaseActivity when
 * extra case stock is requested, so that path needs a BaseActivity.
 */
class ChineseFoodPopShoppingCarAdapter(val activity: Activity) : BaseAdapter() {

    /**
     * A new ArrayList filled from the session's groups when the adapter is built; row positions
     * index this list and are passed unchanged to the session's group methods.
     */
    var groupProducts: ArrayList<GroupProduct> = RamState.sessionData.groupProducts.let(::ArrayList)
        private set
    /**
     * These two values are written into the tag_type tag of the row buttons and compared in the
     * click listener.
     */
    private val typeSubtract = -1
    private val typeAdd = 1

    // Row position and action type are read from the tags set in ItemViewHolder.bind
    val clickListener = View.OnClickListener { view ->
        if (DeviceUtil.isFastClick() || SellingManager.recalculating) {
            return@OnClickListener
        }
        if (view.getTag(R.id.tag_position) == null) {
            return@OnClickListener
        }
        val position = view.getTag(R.id.tag_position) as Int
        if (view.getTag(R.id.tag_position) == null) {
            return@OnClickListener
        }
        val type = view.getTag(R.id.tag_type) as Int
        val groupProduct = groupProducts[position]
        val product = groupProduct.mainProduct
        // A group with no main product is a combo row: minus removes the whole group, and plus
        // adds one more copy of the combo.
        if (product == null) {
            if (type == typeSubtract) {
                RamState.sessionData.deleteGroup(position, true)
                return@OnClickListener
            }
            if (type == typeAdd) {
                val packProducts = groupProduct.groupProducts
                // No item is added until every component has passed the stock check, because
                // addPluProducts runs only after the loop; one failing component stops the whole
                // combo.
                val addedList = ArrayList<Product>(packProducts.size)
                // Every copy made for this tap gets the same batch id, which ties them together as
                // one combo instance.
                val batchUid = NumberUtils.generateTimestampId()
                for (p in packProducts) {
                    if (!RamState.sessionData.hasEnoughStock(p.sdkProduct, p.qty)) {
                        ManagerApp.getInstance().showToastRes(R.string.stock_not_enough)
                        return@OnClickListener
                    }
                    val newProduct = p.deepCopy()
                    val item = newProduct.ticketItemPackage
                    if (item != null) {
                        val qty = item.qty
                        // A package quantity above one is brought back to one unit: product qty 6
                        // with package qty 3 becomes 2.000, and amount 30 becomes 10.000, at scale
                        // 3 with HALF_EVEN rounding.
                        if (qty.compareTo(BigDecimal.ONE) > 0) {
                            newProduct.setQty(newProduct.qty.divide(qty, 3, RoundingMode.HALF_EVEN))
                            newProduct.setAmount(newProduct.amount.divide(qty, 3, RoundingMode.HALF_EVEN))
                            val copyItem = item.deepCopy()
                            copyItem.qty = BigDecimal.ONE
                            // The copied package item is reset to quantity one and priced at the
                            // package item's sell price.
                            copyItem.price = item.sellPrice
                            newProduct.ticketItemPackage = copyItem
                        }
                    }
                    newProduct.groupBatchUId = batchUid
                    addedList.add(newProduct)
                }
                RamState.sessionData.addPluProducts(addedList)
            }
        } else {
            val sdkProduct = product.sdkProduct
            val oldQty = product.qty
            // The quantity moves by the product's step, not by one: qty 2.5 with step 1 goes to
            // 1.5 on minus, while qty 0.5 goes to zero.
            val step = RamState.getQuantityStep(sdkProduct)
            val newQty = when (type) {
                typeSubtract -> {
                    if (oldQty >= step) {
                        oldQty.subtract(step)
                    } else {
                        BigDecimal.ZERO
                    }
                }
                typeAdd -> {
                    // The limit check uses >=, so an add that would reach MAX_SALE_QTY exactly is
                    // also refused.
                    if (oldQty.add(step) >= NumberUtils.MAX_SALE_QTY) {
                        ManagerApp.getInstance().showToastRes(R.string.sale_qty_too_large)
                        return@OnClickListener
                    }
                    // When stock is short, the quantity is not changed here. The helper may supply
                    // stock later, and then its callback adds one step and replaces the product.
                    // If the helper cannot handle the request, a toast is shown. Either way the
                    // tap ends at this point.
                    if (!RamState.sessionData.hasEnoughStock(sdkProduct, step)) {
                        val caseStockHelper = CaseStockHelper(
                            activity as BaseActivity,
                            object : CaseStockHelper.ProductReadyListener {
                                override fun onProductReady(newProduct: Product) {
                                    product.qty = product.qty.add(step)
                                    RamState.sessionData.replaceGroupProduct(product, position)
                                }
                            })
                        if (!caseStockHelper.requestCaseStock(product, step)) {
                            ManagerApp.getInstance().showToastRes(R.string.stock_not_enough)
                        }
                        return@OnClickListener
                    }
                    oldQty.add(step)
                }
                else -> oldQty
            }
            // Any result of zero or below takes the first product out of the group instead of
            // storing a zero quantity.
            if (newQty > BigDecimal.ZERO) {
                product.qty = newQty
                RamState.sessionData.replaceGroupProduct(product, position)
            } else {
                RamState.sessionData.deleteFirstInGroup(position)
            }
        }
    }

    /**
     * Looks up child views on each bind rather than caching them; the row's layout holds both the
     * single-product controls and the combo controls, and bind picks which are visible.
     */
    inner class ItemViewHolder(private val itemView: View) {
        fun bind(position: Int, groupProduct: GroupProduct) {
            val product = groupProduct.mainProduct
            if (product != null) {
                itemView.findViewById<TextView>(R.id.name_tv).text = product.sdkProduct.name
                itemView.findViewById<EditText>(R.id.qty_et).setText(NumberUtils.formatDefault(product.qty))
                itemView.findViewById<LinearLayout>(R.id.group_qty_ll).visibility = GONE
                itemView.findViewById<LinearLayout>(R.id.qty_ll).visibility = VISIBLE
                // For a product with this exact fixed uid, the plus and minus buttons are made
                // invisible rather than gone, so the row keeps the same layout.
                if (product.sdkProduct.uid == 999912388869479999L) {
                    itemView.findViewById<ImageView>(R.id.subtract_iv).visibility = INVISIBLE
                    itemView.findViewById<ImageView>(R.id.add_iv).visibility = INVISIBLE
                } else {
                    itemView.findViewById<ImageView>(R.id.subtract_iv).visibility = VISIBLE
                    itemView.findViewById<ImageView>(R.id.add_iv).visibility = VISIBLE
                }
                itemView.findViewById<LinearLayout>(R.id.ext_ll).visibility = GONE
                // The nested list's adapter is cleared so a reused view that showed a combo does
                // not keep its old component rows.
                itemView.findViewById<NonScrollListView>(R.id.group_product_ls).adapter = null
                itemView.findViewById<NonScrollListView>(R.id.group_product_ls).visibility = GONE
                val pluTagPl = itemView.findViewById<PredicateLayout>(R.id.plu_tag_pl)
                renderTags(product, pluTagPl)
                if (!product.remarks.isNullOrEmpty()) {
                    itemView.findViewById<TextView>(R.id.plu_remark_tv).visibility = VISIBLE
                    val remarkStr = ViewUtil.getString2(R.string.product_remark) + product.remarks
                    itemView.findViewById<TextView>(R.id.plu_remark_tv).text = remarkStr
                } else {
                    itemView.findViewById<TextView>(R.id.plu_remark_tv).visibility = GONE
                }
            } else {
                itemView.findViewById<TextView>(R.id.name_tv).text = groupProduct.groupName
                itemView.findViewById<EditText>(R.id.qty_et).setText(NumberUtils.formatDefault(groupProduct.groupQty))
                itemView.findViewById<PredicateLayout>(R.id.plu_tag_pl).visibility = GONE
                itemView.findViewById<TextView>(R.id.plu_remark_tv).visibility = GONE
                itemView.findViewById<LinearLayout>(R.id.group_qty_ll).visibility = VISIBLE
                itemView.findViewById<LinearLayout>(R.id.qty_ll).visibility = GONE
                itemView.findViewById<LinearLayout>(R.id.ext_ll).visibility = VISIBLE
                val comboAdapter = ComboProductAdapter(groupProduct.groupProducts)
                itemView.findViewById<NonScrollListView>(R.id.group_product_ls).adapter = comboAdapter
                itemView.findViewById<NonScrollListView>(R.id.group_product_ls).visibility = VISIBLE
                // Tapping a combo component opens ProductDetailActivity, passing the component
                // index, the component itself and this row's position, so the result can be
                // matched to both the group and the component.
                itemView.findViewById<NonScrollListView>(R.id.group_product_ls).setOnItemClickListener { _, _, subPos, _ ->
                    val intent = Intent(activity, ProductDetailActivity::class.java)
                    intent.putExtra("position", subPos)
                    intent.putExtra("product", groupProduct.groupProducts[subPos] as Serializable)
                    intent.putExtra("groupPosition", position)
                    ActivityNavigator.startIntentRequest9(activity, intent)
                }
            }
            // Tags and listeners are set again on every bind because reused views still hold the
            // previous row's position. The delete button carries the subtract type, so it removes
            // a combo outright and lowers a single product by one step.
            itemView.findViewById<ImageView>(R.id.subtract_iv).setTag(R.id.tag_position, position)
            itemView.findViewById<ImageView>(R.id.subtract_iv).setTag(R.id.tag_type, typeSubtract)
            itemView.findViewById<ImageView>(R.id.del_iv).setTag(R.id.tag_position, position)
            itemView.findViewById<ImageView>(R.id.del_iv).setTag(R.id.tag_type, typeSubtract)
            itemView.findViewById<ImageView>(R.id.add_iv).setTag(R.id.tag_position, position)
            itemView.findViewById<ImageView>(R.id.add_iv).setTag(R.id.tag_type, typeAdd)
            itemView.findViewById<ImageView>(R.id.subtract_iv).setOnClickListener(clickListener)
            itemView.findViewById<ImageView>(R.id.del_iv).setOnClickListener(clickListener)
            itemView.findViewById<ImageView>(R.id.add_iv).setOnClickListener(clickListener)
        }
    }

    /**
     * Builds text chips from two sources: the comma-separated attribute text of the base product,
     * then the order-level tags of this product. Shared by main rows and combo component rows.
     */
    private fun renderTags(product: Product, tagsLayout: PredicateLayout) {
        val attributes: MutableList<String> = ArrayList()
        val attrText = SellingManager.getProductAttrText(product.sdkProduct)
        if (attrText.isNotEmpty()) {
            // Attribute text "spicy,large" yields two chips, "spicy" and "large".
            for (attr in attrText.split(",")) {
                attributes.add(attr)
            }
        }
        val orderAttributes = product.tags
        if (ListUtils.isNotEmpty(orderAttributes)) {
            for (attr in orderAttributes) {
                val price = NumberUtils.parseDecimal(attr.attributeValue)
                val sb = StringBuilder(32).apply {
                    append(attr.attributeName)
                    // A tag named "Extra" with value "2" becomes "Extra", a space, the currency
                    // symbol and "2". A value that parses to zero shows the name alone.
                    if (price.compareTo(BigDecimal.ZERO) != 0) {
                        append(" ").append(AppConstants.currencySymbol).append(attr.attributeValue)
                    }
                }
                attributes.add(sb.toString())
            }
        }
        if (attributes.size > 0) {
            tagsLayout.visibility = VISIBLE
            // Old chips are removed first; otherwise a reused layout would keep adding chips on
            // each bind.
            tagsLayout.removeAllViews()
            for (tagStr in attributes) {
                // Chips are inflated without a parent, then added to the predicate layout, which
                // lays them out.
                val tagView = LayoutInflater.from(activity).inflate(R.layout.adapter_chinese_food_pop_shopping_car_tag, null)
                tagView.findViewById<TextView>(R.id.tag_tv).text = tagStr
                tagsLayout.addView(tagView)
            }
        } else {
            tagsLayout.visibility = GONE
        }
    }

    /**
     * Read-only list of one combo's component products; it has no quantity buttons, and taps are
     * handled by the item click listener set in ItemViewHolder.bind.
     */
    inner class ComboProductAdapter(private val products: List<Product>) : BaseAdapter() {
        override fun getCount() = products.size
        override fun getItem(position: Int): Any = products[position]
        override fun getItemId(position: Int) = position.toLong()

        /**
         * A new view and holder are made only when no recycled view is passed in; otherwise the
         * holder stored in the view's tag is reused.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: View
            val holder: ProductHolder
            if (convertView == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.adapter_chinese_food_pop_shopping_car_combo_product, parent, false)
                holder = ProductHolder(view)
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ProductHolder
            }
            holder.bind(products[position])
            return view
        }

        inner class ProductHolder(private val itemView: View) {
            fun bind(product: Product) {
                itemView.findViewById<TextView>(R.id.plu_name_tv).text = product.sdkProduct.name
                // The quantity is shown with an "x" prefix, so qty 2 reads as "x2".
                itemView.findViewById<TextView>(R.id.plu_num_tv).text = "x" + NumberUtils.formatDefault(product.qty)

                val pluTagPl = itemView.findViewById<PredicateLayout>(R.id.plu_tag_pl)
                renderTags(product, pluTagPl)
                if (!product.remarks.isNullOrEmpty()) {
                    itemView.findViewById<TextView>(R.id.plu_remark_tv).visibility = VISIBLE
                    val remarkStr = ViewUtil.getString2(R.string.product_remark) + product.remarks
                    itemView.findViewById<TextView>(R.id.plu_remark_tv).text = remarkStr
                } else {
                    itemView.findViewById<TextView>(R.id.plu_remark_tv).visibility = GONE
                }
            }
        }
    }

    override fun getCount() = groupProducts.size
    override fun getItem(position: Int): Any = groupProducts[position]
    override fun getItemId(position: Int) = position.toLong()

    /**
     * Same recycle pattern as the combo adapter: inflate once, store the ItemViewHolder in the
     * view tag, and rebind with the current position on every call.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ItemViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.adapter_chinese_food_pop_shopping_car, parent, false)
            holder = ItemViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ItemViewHolder
        }
        holder.bind(position, groupProducts[position])
        return view
    }
}
