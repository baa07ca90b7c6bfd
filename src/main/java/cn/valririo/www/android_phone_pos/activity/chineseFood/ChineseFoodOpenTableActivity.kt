/*
 * Lets the user pick one product from an open table's product list and add it to the current sale.
 * The SdkRestaurantOpenTable and people count come from intent extras. openTable.productList is
 * shown in a vertical RecyclerView, and a tap stores the item in selectedProduct, which marks it
 * activated when rows are rebound. OK builds a Product whose quantity follows the table rule,
 * checks stock through RamState.sessionData, then appends it to the sale's products and returns
 * RESULT_OK. Close and cancel return RESULT_CANCELED.
 */
package cn.valririo.www.android_phone_pos.activity.chineseFood

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.app.RamState
import cn.valririo.www.database.ProductImageDao
import cn.valririo.www.http.ApiUrls
import cn.valririo.www.mo.Product
import app.checkout.sale.SellingManager
import app.util.ImageUrlUtils
import app.util.NumberUtils
import app.util.StringUtil
import cn.valririo.www.view.CommonAdapter.recyclerview.CommonRecyclerViewAdapter
import cn.valririo.www.view.CommonAdapter.recyclerview.MultiItemTypeAdapter
import cn.valririo.www.view.CommonAdapter.recyclerview.base.ViewHolder
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductImage
import cn.valririo.www.vo.SdkRestaurantOpenTable
import com.android.volley.toolbox.NetworkImageView
import java.math.BigDecimal

class ChineseFoodOpenTableActivity : BaseActivity(), View.OnClickListener {

    private var openTable: SdkRestaurantOpenTable? = null
    private var selectedProduct: SdkProduct? = null
    /**
     * Stays 0 when the "peopleCnt" extra is absent.
     */
    private var peopleCnt = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chinese_food_open_table)

        openTable = intent.getSerializableExtra("openTable") as SdkRestaurantOpenTable?
        peopleCnt = intent.getIntExtra("peopleCnt", 0)

        val closeIb = findViewById<ImageView>(R.id.close_ib)
        closeIb.setOnClickListener(this)

        val cancelBtn = findViewById<TextView>(R.id.cancel_btn)
        cancelBtn.setOnClickListener(this)

        val okBtn = findViewById<TextView>(R.id.ok_btn)
        okBtn.setOnClickListener(this)

        val recycler = findViewById<RecyclerView>(R.id.product_rv)
        val layoutManager = LinearLayoutManager(this@ChineseFoodOpenTableActivity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recycler.layoutManager = layoutManager

        // A missing openTable or a null productList throws here, so callers must supply both.
        val productList = openTable?.productList!!
        val adapter = object : CommonRecyclerViewAdapter<SdkProduct>(this@ChineseFoodOpenTableActivity, productList, R.layout.adapter_chinese_food_open_table_product) {
            override fun convert(holder: ViewHolder?, `object`: SdkProduct?, position: Int) {
                bindItem(holder, `object`, position)
            }

            protected fun bindItem(holder: ViewHolder?, product: SdkProduct?, position: Int) {
                val imgNiv = holder?.getView(R.id.img) as NetworkImageView?
                if (imgNiv != null) {
                    imgNiv.setDefaultImageResId(AndroidUtil.getDefaultImageResId())
                    imgNiv.setErrorImageResId(AndroidUtil.getDefaultImageResId())
                    // Loads the product's cover image from the local image table into this view.
                    bindProductImage(imgNiv, product!!)
                }
                holder?.setText(R.id.name_tv, SellingManager.getDisplayName(product, true))
                holder?.setText(R.id.price_tv, NumberUtils.format(product!!.getSellPrice()))
                // Only the row equal to selectedProduct is activated. With nothing selected, every
                // row is deactivated.
                holder?.itemView?.isActivated = if (selectedProduct?.equals(product) ?: false) true else false
            }
        }
        recycler.adapter = adapter
        adapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener<SdkProduct> {
            override fun onItemClick(view: View?, holder: ViewHolder?, position: Int) {
                // The position indexes productList directly. The full refresh rebinds every row,
                // so the previously chosen row loses its activated state.
                selectedProduct = productList[position]
                adapter.notifyDataSetChanged()
            }
        })
    }

    private fun bindProductImage(networkImageView: NetworkImageView, product: SdkProduct) {
        val productImageDao: ProductImageDao = ProductImageDao.getInstance()
        // Queries cover images for this barcode, with isCover stored as "1".
        val images: List<SdkProductImage> = productImageDao.queryImages("barcode=? AND isCover=?", arrayOf(product.getBarcode(), "1"))
        var primaryImage: SdkProductImage? = null
        if (images.size > 0) {
            // Each image with a non-empty path gets its path reformatted and replaces the previous
            // pick, so the last one wins. With three covers where only the second and third have
            // paths, the third is used.
            for (image in images) {
                if (!image.path.isNullOrEmpty()) {
                    image.setPath(ImageUrlUtils.formatPath(image.path))
                    primaryImage = image
                }
            }
        }
        // The tag holds the path last loaded into this view, so a rebind with the same path skips
        // another request.
        val oldUriStr = if (networkImageView.tag != null) networkImageView.tag as String else null
        networkImageView.setDefaultImageResId(AndroidUtil.getDefaultImageResId())
        networkImageView.setErrorImageResId(AndroidUtil.getDefaultImageResId())
        // With no usable path, the URL and tag are cleared so the default image shows.
        if (primaryImage?.path.isNullOrEmpty()) {
            networkImageView.setImageUrl(null, ManagerApp.getImageLoader())
            networkImageView.tag = null
        } else if (StringUtil.isEmpty(oldUriStr) || oldUriStr != primaryImage!!.path) {
            // The full URL is the store image base followed by the formatted relative path.
            val uriStr = "${ApiUrls.getStoreImageUrl()}${primaryImage!!.path}"
            networkImageView.setImageUrl(uriStr, ManagerApp.getImageLoader())
            networkImageView.tag = primaryImage.path
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.close_ib, R.id.cancel_btn -> {
                setResult(RESULT_CANCELED)
                finish()
            }
            R.id.ok_btn -> {
                if (selectedProduct == null) {
                    showShortMessage(R.string.select_product_first)
                } else {
                    val tableRule = openTable!!.rule
                    // Rule type 0 charges per person, so with 4 people the quantity is 4. Any
                    // other type adds a single unit.
                    val qty = if (tableRule.openTableType == 0) BigDecimal(peopleCnt) else BigDecimal.ONE
                    val product = Product(selectedProduct!!, qty)
                    // The product is added and the screen closed only when stock allows it.
                    // Otherwise the user sees a message and stays on this screen.
                    if (RamState.sessionData.checkStock(product)) {
                        RamState.sessionData.saleData.products.add(product)
                        setResult(RESULT_OK)
                        finish()
                    } else {
                        showShortMessage(R.string.stock_not_enough)
                    }
                }
            }
        }
    }

    companion object {}
}
