/*
 * Fills product tiles for a food-ordering screen from a database cursor, showing name, cover
 * image, price or stock, and how much of the product is already in the current sale. bindView
 * reads a Product from the cursor and, for a grouped product, swaps in the group's default member
 * and totals the group's stock. It then passes the result to the row's Holder for the name, image,
 * stock badge and row click, and to bindProductView for the price and cart count. Holder keeps the
 * SdkProduct it last bound, so a recycled row skips that work when the same product comes back.
 * Taps go to the optional ProductImageListener, and sale state is read from RamState.sessionData.
 */
package cn.valririo.www.android_phone_pos.activity.chineseFood.adapter

import android.content.Context
import android.database.Cursor
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.valririo.www.android_phone_pos.activity.main.ProductImageListener
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.app.AppConstants
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.app.RamState
import cn.valririo.www.database.ProductDao
import cn.valririo.www.http.ApiUrls
import cn.valririo.www.mo.Product
import app.util.DeviceUtil
import app.util.NumberUtils
import app.util.StringUtil
import cn.valririo.www.view.RoundAngleImageView2
import cn.valririo.www.vo.SdkProduct

import java.math.BigDecimal

/**
 * Passing false as the third argument turns off auto-requery, so the adapter does not requery the
 * cursor itself when its data changes.
 */
class ChineseFoodProductCursorAdapter(private val mContext: Context, mCursor: Cursor, private val actionListener: ProductImageListener?) : CursorAdapter(mContext, mCursor, false) {
    private val productManager: ProductDao = ProductDao.getInstance()
    /**
     * While false, a showBarcode ending in "-" is matched as a prefix against cart barcodes in
     * bindProductView.
     */
    private var prefixMatchDisabled: Boolean = false

    override fun newView(context: Context?, cursor: Cursor?, parent: ViewGroup?): View {
        // The view is inflated against the parent but not attached to it, and the Holder stored in
        // its tag is read back in bindView.
        val view = LayoutInflater.from(mContext).inflate(R.layout.adapter_chinese_food_product, parent, false)
        view.tag = Holder(view)
        return view
    }

    override fun bindView(view: View, context: Context?, cursor: Cursor?) {
        var product: Product = productManager.readProductModel(cursor)
        // For a product that is not grouped, allStock stays zero, so only hasEnoughStock decides
        // the out-of-stock badge.
        var allStock: BigDecimal = BigDecimal.ZERO
        // Every product sharing attribute5 is loaded, and its stock is added to allStock. The
        // member whose attribute7 is "1" replaces the tile's product but keeps the group's price
        // range and barcode; if several match, the last one wins. For example, members with stock
        // 2, 0 and 3 give allStock 5.
        if (product.isHasMore) {
            val sdkProduct = product.sdkProduct
            if (!TextUtils.isEmpty(sdkProduct.attribute5)) {
                //查询商品组下的子商品
                val products = productManager.queryProducts("attribute5=?", arrayOf(product.sdkProduct.attribute5))
                if (products.size > 0) {
                    for (item in products) {
                        if ("1" == item.attribute7) {
                            //找到默认商品
                            val defaultProduct = Product(item, RamState.getQuantityStep(item))
                            defaultProduct.showMinPrice = product.showMinPrice
                            defaultProduct.showMaxPrice = product.showMaxPrice
                            defaultProduct.showBarcode = product.showBarcode
                            product = defaultProduct
                        }
                        allStock = allStock.add(item.stock)
                    }
                }
            }
        }
        val sdkProduct = product.sdkProduct
        val holder = view.tag as Holder
        // The Holder's parts are rebound only when the SdkProduct differs by equals from the one
        // last shown. bindProductView runs on every bind because cart quantities change while the
        // cursor stays the same.
        if (holder.getSdkProduct() == null || holder.getSdkProduct() != sdkProduct) {
            //之前没有绑定或
            //之前绑定不为同样的对象
            holder.bind(product, allStock)
        }

        bindProductView(view, product)
    }


    private fun bindProductView(productView: View, product: Product) {
        var price: BigDecimal = product.showMinPrice
        val maxPrice: BigDecimal = product.showMaxPrice
        // Without that cashier permission, the stock count is masked as "**".
        if (RamState.sessionData.saleMode == 4) {   // 库存盘点
            if (RamState.hasCashierAuth(1369619075620456481L)) {
                (productView.findViewById<View>(R.id.price_tv) as TextView).text = mContext.getString(R.string.adapter_stock, NumberUtils.format(product.sdkProduct.stock))
            } else {
                (productView.findViewById<View>(R.id.price_tv) as TextView).text = mContext.getString(R.string.adapter_stock, "**")
            }
        } else { //显示售卖价
            // Differing bounds show a range, for example min 12 and max 18 gives 12~18, each
            // number prefixed by the currency symbol.
            if (price.compareTo(maxPrice) != 0) {// 最低价格-最高价格
                (productView.findViewById<View>(R.id.price_tv) as TextView).text = AppConstants.currencySymbol + NumberUtils.format(price) + "~" + AppConstants.currencySymbol + NumberUtils.format(maxPrice)
            } else { // 单一价格
                // A current product shows the sellPrice of the enabled product with the same uid,
                // read fresh from the database, instead of showMinPrice.
                if (product.sdkProduct.isCurrentProduct) {
                    val productDao = ProductDao.getInstance()
                    val currentProduct = productDao.getEnabledProductByUid(product.sdkProduct.uid)!!
                    price = currentProduct.sellPrice
                }
                val priceStr = AppConstants.currencySymbol + NumberUtils.format(price)
                (productView.findViewById<View>(R.id.price_tv) as TextView).text = priceStr
            }
        }

        // Sums qty over the session's group products whose main product matches this tile, and
        // skips entries without a main product. A barcode such as "A01-" matches "A01-S" and
        // "A01-L" by prefix; any other barcode needs an exact match.
        var cnt: BigDecimal = BigDecimal.ZERO
        for (item in RamState.sessionData.groupProducts) {
            val mainProduct = item.mainProduct
            if (mainProduct != null) {
                val barcode: String = product.showBarcode
                val cartItemBarcode: String = mainProduct.sdkProduct.barcode
                if (barcode.endsWith("-") && !prefixMatchDisabled) {
                    if (cartItemBarcode.startsWith(barcode)) {
                        cnt = cnt.add(mainProduct.qty)
                    }
                } else if (cartItemBarcode == barcode) {
                    cnt = cnt.add(mainProduct.qty)
                }
            }
        }

        val root = productView.findViewById<View>(R.id.root_ll) as LinearLayout
        // The background is set on every bind so that a recycled row starts from the same look.
        root.setBackgroundDrawable(mContext.resources.getDrawable(R.drawable.main_product_item_bg))
        // The count badge and the remove control appear only for a positive count. The badge
        // reports onSelect and the remove control reports onRemove, both with the product uid.
        if (cnt.compareTo(BigDecimal.ZERO) > 0) {
            val cntTv = productView.findViewById<View>(R.id.cnt_tv) as TextView
            cntTv.text = NumberUtils.format(cnt)
            productView.findViewById<View>(R.id.cnt_tv).visibility = View.VISIBLE
            productView.findViewById<View>(R.id.cnt_tv).setOnClickListener {
                actionListener?.onSelect(product.sdkProduct.uid)
            }

            // A count above one, such as 2, gets the decrement icon, while exactly 1 or a fraction
            // such as 0.5 gets the delete icon.
            if (cnt.compareTo(BigDecimal.ONE) > 0) {
                val delIv = productView.findViewById<View>(R.id.del_iv) as ImageView
                delIv.setImageResource(R.drawable.ic_quantity_cut_f24)
            } else {
                val delIv = productView.findViewById<View>(R.id.del_iv) as ImageView
                delIv.setImageResource(R.drawable.ic_quantity_del_f24)
            }
            productView.findViewById<View>(R.id.del_ll).visibility = View.VISIBLE
            productView.findViewById<View>(R.id.del_ll).setOnClickListener {
                actionListener?.onRemove(product.sdkProduct.uid)
            }
        } else {
            val cntTv = productView.findViewById<View>(R.id.cnt_tv) as TextView
            cntTv.visibility = View.GONE
            productView.findViewById<View>(R.id.del_ll).visibility = View.GONE
        }
    }

    /**
     * Owns one row view and remembers which SdkProduct it last filled the row with.
     */
    inner class Holder(private val itemView: View) {

        private var sdkProduct: SdkProduct? = null

        fun getSdkProduct(): SdkProduct? {
            return sdkProduct
        }

        fun bind(product: Product, allStock: BigDecimal) {
            val nameTv = itemView.findViewById<View>(R.id.name_tv) as TextView
            nameTv.text = product.sdkProduct.name

            loadProductImage(product.getSdkProduct())

            // The badge stays hidden if the session can supply one unit, or else if the group's
            // summed stock is positive.
            if (RamState.sessionData.hasEnoughStock(product.sdkProduct, BigDecimal.ONE)) {
                (itemView.findViewById<View>(R.id.out_of_store_iv) as ImageView).visibility = View.INVISIBLE
            } else {
                if (allStock.compareTo(BigDecimal.ZERO) > 0) {
                    (itemView.findViewById<View>(R.id.out_of_store_iv) as ImageView).visibility = View.INVISIBLE
                } else {
                    (itemView.findViewById<View>(R.id.out_of_store_iv) as ImageView).visibility = View.VISIBLE
                }
            }

            // A nonzero promotionPassProductUid makes the whole row call bindImages with the uid
            // and two nulls.
            if (product.promotionPassProductUid != 0L) {
                itemView.setOnClickListener {
                    actionListener?.bindImages(product.sdkProduct.uid, null, null)
                }
            } else {
                // setOnClickListener makes the row clickable, which would swallow the list's item
                // click, so the flag is cleared again.
                itemView.setOnClickListener(null)
                itemView.isClickable = false
            }

            // The product is recorded last, so the check in bindView only sees it after the row is
            // fully filled.
            this.sdkProduct = product.sdkProduct
        }


        private fun loadProductImage(sdkProduct: SdkProduct) {
            val productCover = sdkProduct.getCover()
            // The image view's tag holds the cover path now on screen, which lets an unchanged
            // image skip a reload.
            val currImgPath = itemView.findViewById<RoundAngleImageView2>(R.id.img).tag as String?
            itemView.findViewById<RoundAngleImageView2>(R.id.img).setDefaultImageResId(AndroidUtil.getDefaultProductImageResId())
            itemView.findViewById<RoundAngleImageView2>(R.id.img).setErrorImageResId(AndroidUtil.getDefaultProductImageResId())
            // isFastClick drops rapid repeat taps before onImageClick is reported.
            itemView.findViewById<RoundAngleImageView2>(R.id.img).setOnClickListener { v ->
                if (DeviceUtil.isFastClick()) return@setOnClickListener
                actionListener?.onImageClick(sdkProduct.getUid())
            }
            val imgPath: String? = productCover?.path
            // With no cover path, the image and the tag are both cleared, so the next product that
            // has a cover loads it.
            if (StringUtil.isNullOrEmpty(imgPath)) {
                itemView.findViewById<RoundAngleImageView2>(R.id.img).setImageUrl(null, ManagerApp.getImageLoader())
                itemView.findViewById<RoundAngleImageView2>(R.id.img).tag = null
            } else // 如果获取到图片，且和当前显示的不一样
                if (StringUtil.isNullOrEmpty(currImgPath) || currImgPath != imgPath) {
                    val requestUrl: String = ApiUrls.getStoreImageUrl() + imgPath!!
                    itemView.findViewById<RoundAngleImageView2>(R.id.img).setImageUrl(requestUrl, ManagerApp.getImageLoader())
                    itemView.findViewById<RoundAngleImageView2>(R.id.img).tag = imgPath
                }
        }
    }
}
