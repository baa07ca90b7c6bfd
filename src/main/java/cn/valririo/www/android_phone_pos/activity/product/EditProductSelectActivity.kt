/*
 * Lists the products of one category, or of every product, so that the user can pick one to edit.
 * onCreate reads the category from the launching intent and then builds the list views, in that
 * order, because the views need the category's name. On first focus, products are read from a
 * database cursor into productList, and the empty view or the list is shown depending on whether
 * anything loaded. The adapter and the click handler both use that same productList. Tapping a row
 * opens the single-product editor, and a successful result for request 183 closes this screen with
 * RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.activity.product

import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.util.ActivityNavigator
import app.common.util.ViewUtil
import cn.valririo.www.database.ProductDao
import cn.valririo.www.database.ProductImageDao
import cn.valririo.www.http.ApiUrls
import app.checkout.sale.SellingManager
import app.util.ImageUrlUtils
import app.util.StringUtil
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.view.EmptyView
import cn.valririo.www.android_phone_pos.view.RecyclerViewItemDecoration
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.app.RamState
import cn.valririo.www.mo.Product
import cn.valririo.www.view.BaseRecyclerViewAdapter
import cn.valririo.www.vo.SdkCategoryOption
import cn.valririo.www.vo.SdkProductImage
import com.android.volley.toolbox.NetworkImageView
import java.math.BigDecimal
import me.grantland.widget.AutofitTextView

class EditProductSelectActivity : BaseActivity() {
    /**
     * Lateinit, so reading it before readCategoryOption has assigned it throws. If the intent is
     * null, it is never assigned.
     */
    private lateinit var categoryOption: SdkCategoryOption
    private lateinit var productAdapter: ProductAdapter
    /**
     * Evaluated once, when the activity object is constructed. It decides whether loadProducts
     * keeps a product's own stock.
     */
    private val hasAuth = RamState.hasCashierAuth(1369619075620456481L)
    private val productList = ArrayList<Product>()

    private fun readCategoryOption() {
        intent?.let {
            categoryOption = it.getSerializableExtra("productCategory") as SdkCategoryOption
        }
    }

    private fun initViews() {
        findViewById<AutofitTextView>(R.id.title_tv).text = categoryOption.sdkCategory.name
        findViewById<EmptyView>(R.id.emptyView).setEmptyText(getString(R.string.no_product_list))
        val llm = LinearLayoutManager(this)
        llm.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.productRv).layoutManager = llm
        findViewById<RecyclerView>(R.id.productRv).addItemDecoration(
            RecyclerViewItemDecoration(1,
                ViewUtil.getDimenPixelSize(R.dimen.product_select_item_divider_margin))
        )

        // The adapter gets the same productList instance that the click handler indexes, so a
        // clicked position maps to the product at that index.
        productAdapter = ProductAdapter(productList, findViewById<RecyclerView>(R.id.productRv))
        productAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                ActivityNavigator.openSingleProductEdit(this@EditProductSelectActivity, productList[position])
            }
        })
        findViewById<RecyclerView>(R.id.productRv).adapter = productAdapter
    }

    /**
     * loadProducts runs here, and the visibility of the empty view and the list is chosen only
     * after the list has been filled.
     */
    override fun onFirstFocus(): Boolean {
        loadProducts()
        if (productList.isEmpty()) {
            findViewById<EmptyView>(R.id.emptyView).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.productRv).visibility = View.GONE
        } else {
            findViewById<EmptyView>(R.id.emptyView).visibility = View.GONE
            findViewById<RecyclerView>(R.id.productRv).visibility = View.VISIBLE
        }
        return super.onFirstFocus()
    }

    private fun loadProducts() {
        // A category uid of -999 stands for all products
        val cursor: Cursor? = if (categoryOption.sdkCategory.uid == -999L) {
            ProductDao.getInstance().queryAllProductCursor(true)
        } else {
            val ctgUids = arrayListOf<Long>()
            ctgUids.add(categoryOption.sdkCategory.uid)
            // The category's descendants are queried too, at every level.
            ctgUids.addAll(ProductDao.getInstance().getChildCategoryUids(ctgUids[0]))
            ProductDao.getInstance().queryCtgProductCursor(ctgUids)
        }
        // A null cursor leaves the list unchanged. A non-null cursor is always closed, even when
        // it has no rows.
        cursor?.let {
            if (it.count > 0) {
                it.moveToFirst()
                while (!it.isAfterLast) {
                    val product = ProductDao.getInstance().cursorToProduct(it, true)
                    val stock = product.stock
                    // With cashier auth and a stock of at least 1, the product keeps its stock, so
                    // 3 stays 3. Otherwise 1 is passed, so a stock of 0.5, a null stock, or any
                    // stock without auth all become 1.
                    if (hasAuth && stock != null && stock >= BigDecimal.ONE) {
                        productList.add(Product(product, stock))
                    } else {
                        productList.add(Product(product, BigDecimal.ONE))
                    }
                    it.moveToNext()
                }
            }
            it.close()
        }
    }

    inner class ProductAdapter(dataList: List<Product>, recyclerView: RecyclerView) :
        BaseRecyclerViewAdapter<Product>(dataList, recyclerView) {

        override fun getViewType(position: Int): Int {
            // Every row uses the same view type, so createHolder always builds a ProductHolder.
            return 1
        }

        override fun bindHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ProductHolder) {
                val product = mDataList[position]
                holder.bind(product)
            }
        }

        override fun createHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val rowView = LayoutInflater.from(this@EditProductSelectActivity).inflate(R.layout.adapter_edit_product_select, parent, false)
            return ProductHolder(rowView)
        }

        inner class ProductHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val imageView = itemView.findViewById<NetworkImageView>(R.id.img)
            private val barcodeTv = itemView.findViewById<TextView>(R.id.barcodeTv)
            private val nameTv = itemView.findViewById<TextView>(R.id.nameTv)

            fun bind(product: Product) {
                loadImage(product)
                nameTv.text = SellingManager.getProductFullName(product.sdkProduct, true)
                barcodeTv.text = product.sdkProduct.barcode
            }

            private fun loadImage(product: Product) {
                // Looks up cover images for this product's barcode, with isCover set to 1.
                val imagePath = ProductImageDao.getInstance().queryImages("barcode=? AND isCover=?", arrayOf(product.sdkProduct.barcode, "1"))
                var image: SdkProductImage? = null
                if (imagePath.isNotEmpty()) {
                    // Every non-empty path is resolved in place, and the last one wins. With two
                    // covers, the second one's path is the one shown.
                    for (path in imagePath) {
                        if (!path.path.isNullOrEmpty()) {
                            path.path = ImageUrlUtils.resolve(path.path)
                            image = path
                        }
                    }
                }
                // The tag holds the path last loaded into this recycled view. It is compared
                // against the new path to avoid fetching the same image again.
                val tag = imageView.tag as String?
                imageView.setDefaultImageResId(ViewUtil.getProductBgSmallRes())
                imageView.setErrorImageResId(ViewUtil.getProductBgSmallRes())
                // A null URL clears whatever the recycled view showed for an earlier row, and
                // clearing the tag keeps the next comparison from matching a stale path.
                if (image?.path.isNullOrEmpty()) {
                    imageView.setImageUrl(null, ManagerApp.getImageLoader())
                    imageView.tag = null
                } else {
                    // Skip reloading when this image is already shown
                    if (!StringUtil.isEmpty(tag) && tag == image?.path) {
                        return
                    }
                    // The URL is the store image base followed by the resolved path. Only the path
                    // is stored in the tag, because that is the value compared when the view is
                    // next bound.
                    val url = ApiUrls.getStoreImageUrl() + image?.path
                    imageView.setImageUrl(url, ManagerApp.getImageLoader())
                    imageView.tag = image?.path
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code, or a result that is not OK, leaves this screen open.
        if (requestCode == 183 && resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * readCategoryOption must run before initViews, because initViews reads
     * categoryOption.sdkCategory.name for the title.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_product_select)
        readCategoryOption()
        initViews()
    }
}
