/*
 * Shows the stock-taking plan's brands in one list and the selected brand's products in a second
 * list, and passes a tapped product to the hosting activity. A brand click selects it in the brand
 * adapter and rebinds the product list to a fresh cursor. It then redraws a footer that either
 * says the brand has no products or marks the end of the list. The fields `brand`, `productCursor`
 * and `productAdapter` are set together by `bindBrand`. `onCalculate`, `setShowDetail` and
 * `onDestroyView` rely on them to re-query, rebind or close the cursor.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode

import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import cn.valririo.www.android_phone_pos.activity.main.BrandAdapter
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingPlanState
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.CheckCtgProductCursorAdapter
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.database.ProductManager
import app.log.Logger
import cn.valririo.www.mo.SdkProductBrand
import app.util.DeviceUtil
import app.util.ListUtils

class CtgCheckFragment2 : CheckModeFragmentBase() {

    private lateinit var footerView: View
    private lateinit var footViewTv: TextView
    
    val productManager = ProductManager.getInstance()
    private var brandAdapter: BrandAdapter? = null
    private var brand: SdkProductBrand? = null
    private var productCursor: Cursor? = null
    private var productAdapter: CheckCtgProductCursorAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The footer is inflated once here and reused on every brand click.
        contentView = inflater.inflate(R.layout.fragment_ctg_check, container, false)
        // The fragment view does not exist yet here, so the parent is null
        footerView = inflater.inflate(R.layout.list_footer, view?.findViewById<ListView>(R.id.product_ls), false)
        footViewTv = footerView.findViewById(R.id.tv)
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The header text view is hidden from the first brand click onward.
        view.findViewById<ListView>(R.id.ctg_ls).setOnItemClickListener { _, _, position, _ ->
            view.findViewById<TextView>(R.id.product_ls_header_tv).visibility = View.GONE
            brandAdapter!!.selectPosition(position)
            bindBrandAt(position)
            if (view.findViewById<ListView>(R.id.product_ls).visibility == View.VISIBLE) {
                // The footer is removed before being shown again, so repeated brand clicks never
                // leave more than one footer attached.
                view.findViewById<ListView>(R.id.product_ls).removeFooterView(footerView)
                view.findViewById<ListView>(R.id.product_ls).adapter.apply {
                    // An empty cursor, such as a brand with no products, gets the no-product
                    // message instead of the end-of-list text.
                    if (this.count == 0) {
                        footViewTv.setText(R.string.brand_no_product)
                        AndroidUtil.showFooterState(view.findViewById<ListView>(R.id.product_ls), 60, footerView, false)
                    } else {
                        footViewTv.setText(R.string.list_end)
                        AndroidUtil.showFooterState(view.findViewById<ListView>(R.id.product_ls), 60, footerView, true)
                    }
                }
            }
        }
        brandAdapter = BrandAdapter(activity, StockTakingPlanState.planBrands)
        view.findViewById<ListView>(R.id.ctg_ls).adapter = brandAdapter
        // With a cursor adapter the row id is the cursor's id column, and it is used here as the
        // product uid.
        view.findViewById<ListView>(R.id.product_ls).setOnItemClickListener { _, _, position, id ->
            if (DeviceUtil.isFastClick()) {
                return@setOnItemClickListener
            }
            Logger.debug("product_ls onItemClick = $position")
            val checkingProduct = productManager.getEnabledProductByUid(id)
            if (checkingProduct == null) {
                Logger.debug("clickAddProduct product not found: $id")
                showResourceMessage(R.string.product_not_found)
                return@setOnItemClickListener
            }
            (activity as CheckingModeActivity).addProduct(checkingProduct, true)
        }

        if (ListUtils.isNotEmpty(StockTakingPlanState.planBrands)) {
            // The click is posted so it runs after the list has laid out. Position 0 fires the
            // brand listener above, which binds the first brand automatically.
            view.findViewById<ListView>(R.id.ctg_ls).post {
                view.findViewById<ListView>(R.id.ctg_ls).performItemClick(null, 0, 0)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing `brand` makes later `onCalculate` and `setShowDetail` calls do nothing until a
        // brand is bound again.
        productCursor?.close()
        productCursor = null
        brand = null
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Each time the page becomes visible, the product counts are re-queried.
        if (isVisibleToUser) {
            onCalculate()
        }
    }

    override fun onCalculate() {
        Logger.debug("CtgCheckFragment onCaculateEvent")
        // `productAdapter` is non-null whenever `brand` is set, because `bindBrand` creates it.
        // `changeCursor` closes the previous cursor.
        if (brand != null) {
            loadProductCursor()
            productAdapter!!.changeCursor(productCursor)
            brandAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * 清除商品显示区域
     */
    private fun clearProductList() {
        // The adapter is detached before its cursor is closed, so the list never reads a closed
        // cursor.
        view!!.findViewById<ListView>(R.id.product_ls).adapter = null
        if (productCursor != null && !productCursor!!.isClosed) {
            productCursor!!.close()
            productCursor = null
        }
    }

    private fun loadProductCursor() {
        // `showDetail` comes from the base class and changes what the query returns.
        productCursor = ProductManager.getInstance().queryBrandProductCursor(brand!!.getUid(), showDetail)
    }

    /**
     * The order matters: clear the old list and cursor, query the new cursor, then create an
     * adapter over it.
     */
    private fun bindBrand(brand: SdkProductBrand?) {
        this.brand = brand

        clearProductList()
        loadProductCursor()
        productAdapter = CheckCtgProductCursorAdapter(activity, productCursor, false)
        view!!.findViewById<ListView>(R.id.product_ls).adapter = productAdapter
    }

    private fun bindBrandAt(pos: Int) {
        bindBrand(StockTakingPlanState.planBrands.get(pos))
    }

    override fun setShowDetail(showDetail: Boolean) {
        super.setShowDetail(showDetail)
        // A brand change rebinds with the new detail flag, but only when a brand and the fragment
        // view both exist.
        if (brand != null && view != null) {
            bindBrand(brand)
        }
    }

    companion object {
        fun newInstance(): CtgCheckFragment2 {
            return CtgCheckFragment2().apply {
                // The argument bundle is empty, since the fragment takes no parameters.
                arguments = Bundle().apply {
                }
            }
        }
    }
}
