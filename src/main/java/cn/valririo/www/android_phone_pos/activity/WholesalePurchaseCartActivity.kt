/*
 * Shows the wholesale purchase cart and lets the user pick a supplier, remove products and go to
 * checkout. Every change to the cart goes through the shared session data. refreshProductList,
 * refreshTotalAmount and refreshBottomBar then redraw the list, the total and the bottom bar from
 * that state. WholesaleState.saved picks one of two modes. When unsaved, the whole cart is edited
 * and paid. When saved, the supplier is locked and the adapter's selectedProducts drives the
 * total, the select-all box and what reaches checkout. resetCartState is the one path that wipes
 * cart, supplier and receipt together, and it announces this on the event bus, which this screen
 * also listens to.
 */
package cn.valririo.www.android_phone_pos.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.dialog.WarningDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.view.RecyclerViewItemDecoration
import cn.valririo.www.android_phone_pos.view.WholesalePurchaseCartAdapter
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.android_phone_pos.wholesale.WholesaleState
import cn.valririo.www.app.RamState
import cn.valririo.www.database.WholesaleCartRecordDao
import app.log.Logger
import cn.valririo.www.mo.Product
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.RefreshEvent
import app.util.NumberUtils
import cn.valririo.www.vo.WholesaleSupplier
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.activity_wholesale_purchase_cart.*
import java.math.BigDecimal

/**
 * Cart screen for a wholesale purchase. Cart contents live in RamState.sessionData.saleData,
 * while supplier, saved flag and receipt live in WholesaleState, so changes here are seen by the
 * other wholesale screens.
 */
class WholesalePurchaseCartActivity : BaseActivity(), View.OnClickListener {

    companion object {}

    /**
     * Created in refreshProductList(true). onCreate calls that before binding any click listener,
     * so every handler that reads adapter finds it initialised.
     */
    lateinit var adapter: WholesalePurchaseCartAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the base class reports restored, onCreate returns before the layout, bus
        // registration and adapter are set up.
        if (restored) return
        setContentView(R.layout.activity_wholesale_purchase_cart)

        // Registering lets onRefreshEvent receive the RefreshEvent that resetCartState and other
        // screens post.
        registerBus()

        if (WholesaleState.supplier != null) {
            supplierTv.text = WholesaleState.supplier?.name
        }

        //若保存了, 隐藏箭头, 且不能重新选择供应商
        if (WholesaleState.saved) {
            supplierTv.isEnabled = false
            arrowIv.visibility = View.INVISIBLE
        }

        val linearLayoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        productRv.layoutManager = linearLayoutManager
        productRv.addItemDecoration(
            RecyclerViewItemDecoration(
                1,
                AndroidUtil.getDimen(R.dimen.wholesale_padding),
                AndroidUtil.getDimen(R.dimen.wholesale_padding),
                AndroidUtil.getColor(R.color.line2)
            )
        )

        // Must run before bindClickListeners, because the handlers and refreshBottomBar read
        // adapter, which this call creates.
        refreshProductList(true)
        bindClickListeners()
    }

    fun bindClickListeners() {
        clearTv.setOnClickListener(this)
        supplierLl.setOnClickListener(this)
        addProductTv.setOnClickListener(this)
        payBtn.setOnClickListener(this)
        batchDeleteTv.setOnClickListener(this)
        checkIv.setOnClickListener(this)
    }

    override fun onTitleLeftClick(view: View?) {
        //编辑回退
        if (WholesaleState.purchaseReceipt != null) {
            // Only an edited existing receipt with products left asks for confirmation. Every
            // other case, including an empty cart, falls through to finishWithCancel directly.
            if (RamState.sessionData.saleData.productList.isNotEmpty()) {
                WarningDialogFragment.newInstance(
                    title = AndroidUtil.getString(R.string.wholesale_confirm_give_up_edit),
                    confirmText = AndroidUtil.getString(R.string.quit)
                )
                    .apply { show(this@WholesalePurchaseCartActivity) }
                    .setListener(object : BaseDialogFragment.ActionListener {
                        // This is the dialog callback that performs the action. onQuit and
                        // onCancel2 do nothing, so dismissing keeps the cart and stays on this
                        // screen.
                        override fun onOpenSettings(intent: Intent?) {
                            //回退
                            resetCartState()
                            finishWithCancel()
                        }

                        override fun onQuit() {
                        }

                        override fun onCancel2() {
                        }
                    })
                // Returning here leaves the activity open until the user answers the dialog.
                return
            }
        }
        finishWithCancel()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is routed through the title button so both share the discard check, and
            // returning true stops the default finish.
            onTitleLeftClick(null)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.supplierLl -> {
                //已保存的单据不能重新选择供应商
                if (WholesaleState.saved) return
                val intent = Intent(this@WholesalePurchaseCartActivity, WholesalePopSupplierSelectActivity::class.java)
                intent.putExtra("supplier", WholesaleState.supplier)
                // Request code 1024 is matched in onActivityResult, which stores the returned
                // supplier.
                startActivityForResult(intent, 1024)
            }
            R.id.addProductTv -> {
                //回退到采购界面, 关闭当前界面
                val intent = Intent(this, WholesalePurchaseActivity::class.java)
                startActivity(intent)
                // finish closes this cart, so it is not left beneath the purchase screen.
                finish()
            }
            R.id.payBtn -> {
                //去结算
                if (RamState.sessionData.saleData.productList.isEmpty()) {
                    showShortMessage(R.string.car_empty)
                    return
                }
                if (WholesaleState.supplier == null) {
                    showShortMessage(R.string.no_select_supplier_error)
                    return
                }
                // In saved mode only the selected products go to checkout. productList is replaced
                // with the selection, and recalculateDiscount then runs on that reduced list.
                if (WholesaleState.saved) {
                    //保存了, 需要判断是否选择商品
                    if (adapter.selectedProducts.isEmpty()) {
                        showShortMessage(R.string.select_product_first)
                        return
                    }
                    // After this step the unselected products are gone from the session cart, not
                    // just hidden. For example, a cart of 5 with 2 ticked goes to checkout with 2.
                    RamState.sessionData.saleData.productList.clear()
                    RamState.sessionData.saleData.productList.addAll(adapter.selectedProducts)

                    // Recalculation must follow the replacement so totalDiscount covers only the
                    // products now in the list.
                    RamState.sessionData.recalculateDiscount()
                }
                // Request code 1025 comes back to onActivityResult, where RESULT_OK closes this
                // screen with RESULT_OK as well.
                startActivityForResult(
                    Intent(this@WholesalePurchaseCartActivity, WholesalePurchaseCheckoutActivity::class.java),
                    1025
                )
            }
            R.id.clearTv -> {
                //清空商品
                WarningDialogFragment.newInstance(
                    title = AndroidUtil.getString(R.string.wholesale_dialog_clear_purchase_product),
                    confirmText = AndroidUtil.getString(R.string.confirm_clear)
                )
                    .apply { show(this@WholesalePurchaseCartActivity) }
                    .setListener(object : BaseDialogFragment.ActionListener {
                        override fun onOpenSettings(intent: Intent?) {
                            // Clearing also drops the supplier, the receipt and the saved flag,
                            // not just the products.
                            resetCartState()
                        }

                        override fun onQuit() {
                        }

                        override fun onCancel2() {
                        }
                    })
            }
            R.id.batchDeleteTv -> {
                //批量删除
                if (adapter.selectedProducts.isEmpty()) {
                    showShortMessage(R.string.select_product_first)
                    return
                }
                WarningDialogFragment.newInstance(
                    title = getString(R.string.wholesale_dialog_clear_select_product),
                    confirmText = getString(R.string.delete)
                )
                    .apply { show(this@WholesalePurchaseCartActivity) }
                    .setListener(object : BaseDialogFragment.ActionListener {
                        override fun onOpenSettings(intent: Intent?) {
                            //删除所选
                            if (adapter.selectedProducts.size == RamState.sessionData.saleData.productList.size) {
                                adapter.selectedProducts.clear()
                                resetCartState()
                            } else {
                                // removeAll matches entries by Product equality against the
                                // selected instances.
                                RamState.sessionData.saleData.productList.removeAll(adapter.selectedProducts)
                                // The selection is emptied after removal because its entries no
                                // longer exist in the cart.
                                adapter.selectedProducts.clear()
                                // Recomputes the discount totals over the shortened product list.
                                RamState.sessionData.recalculateDiscount()
                            }
                        }

                        override fun onQuit() {
                        }

                        override fun onCancel2() {
                        }
                    })
            }
            R.id.checkIv -> {
                //全选/取消
                adapter.selectedProducts.clear()
                // The box state before the toggle decides the action. Inactive means select every
                // cart product, and active means keep the selection just emptied.
                if (!checkIv.isActivated) {
                    adapter.selectedProducts.clear()
                    adapter.selectedProducts.addAll(RamState.sessionData.saleData.productList)
                    selectedCountTv.text = getString(R.string.select_all)
                } else {
                    //取消全选
                    selectedCountTv.text = getString(R.string.wholesale_selected_count, 0)
                }
                checkIv.isActivated = !checkIv.isActivated
                // notifyDataSetChanged redraws every row's tick, and refreshTotalAmount then sums
                // the new selection, for example to zero after deselecting all.
                adapter.notifyDataSetChanged()
                refreshTotalAmount()
            }
        }
    }

    private fun resetCartState() {
        //清空商品/清空供应商/清空已存单
        RamState.sessionData.clearSelling(true)

        WholesaleCartRecordDao.getInstance().deleteByMode(1)

        WholesaleState.supplier = null
        WholesaleState.purchaseReceipt = null
        WholesaleState.saved = false

        supplierTv.text = AndroidUtil.getString(R.string.wholesale_no_supplier)

        // Passing true builds a new adapter, so the old selection is dropped along with the
        // products.
        refreshProductList(true)

        // Besides other subscribers, this screen receives the event through its own bus
        // registration, and onRefreshEvent then runs refreshProductList(false) over the new
        // adapter.
        BusProvider.getInstance()
            .post(
                RefreshEvent().apply {
                    type = 19
                }
            )
    }

    /**
     * true builds a new adapter over productsByUid. false keeps the adapter and only rebuilds the
     * selection. In both cases select mode and the count listener follow WholesaleState.saved.
     */
    private fun refreshProductList(needRefreshAdapter: Boolean) {
        /*
        如果保存了, 商品都处于未选中的状态
         */
        if (needRefreshAdapter) {
            // The adapter shows the productsByUid groups, while selection, deletion and checkout
            // work on productList entries.
            adapter = WholesalePurchaseCartAdapter(
                this@WholesalePurchaseCartActivity,
                RamState.sessionData.saleData.productsByUid
            )
            productRv.adapter = adapter
            adapter.itemClickListener = object : WholesalePurchaseCartAdapter.ItemClickListener {
                override fun onItemClick(position: Int) {
                    val intent = Intent(
                        this@WholesalePurchaseCartActivity,
                        WholesaleProductSelectActivity::class.java
                    )
                    // position indexes productsByUid, the same collection the adapter was built
                    // on, so the tapped row and the group line up. products[0] supplies the
                    // group's SDK product.
                    val products = RamState.sessionData.saleData.productsByUid.valueAt(position)
                    intent.putExtra("POSITION", position)
                    intent.putExtra("PRODUCTS", products)
                    intent.putExtra("SDK_PRODUCT", products[0].sdkProduct)
                    intent.putExtra("priceType", 3)
                    startActivity(intent)
                }
            }
        } else {
            //adapter更新
            val selectProducts = arrayListOf<Product>()
            // Selected entries are matched against productList by sdkProduct uid, and the current
            // instances replace the old ones. Products that are no longer in the cart drop out of
            // the selection.
            adapter.selectedProducts.forEach { product->
              val item =    RamState.sessionData.saleData.productList.find { cartProduct->  product.sdkProduct.uid == cartProduct.sdkProduct.uid }
                // Only matches are kept. For example, a selection holding uids A and B becomes
                // just the current A after B leaves the cart.
                if(item !=null){
                    selectProducts += item
                }
            }
            // The rebuilt list is assigned as a whole rather than edited while the old selection
            // is being iterated.
            adapter.selectedProducts = selectProducts
            adapter.notifyDataSetChanged()
        }
        // Set on both branches, so a change of mode is picked up by any refresh. The count
        // listener is attached only in saved mode, where the selection drives the total.
        adapter.selectMode = WholesaleState.saved
        adapter.countChangeListener = if (WholesaleState.saved) selectionListener else null

        // Runs after the selection is rebuilt so that the total and the bottom bar reflect it.
        refreshTotalAmount()
        refreshBottomBar()
    }

    private fun refreshTotalAmount() {
        //刷新底部栏
        if (WholesaleState.saved) {
            //计算选中的商品的总金额
            val amount = adapter.selectedProducts.fold(BigDecimal.ZERO) { sum, element ->
                sum.add(element.amount)
            }
            // Saved mode totals the ticked products' amounts. For example, 12.50 and 7.50 give
            // 20.00, and an empty selection gives zero.
            totalAmountTv.text = NumberUtils.format(amount)
        } else {
            // Unsaved mode shows saleData.totalDiscount for the whole cart instead of a sum over
            // rows.
            totalAmountTv.text = NumberUtils.format(RamState.sessionData.saleData.totalDiscount)
        }

    }

    private fun refreshBottomBar() {

        if (WholesaleState.saved) {
            addProductLl.visibility = View.GONE
            clearTv.visibility = View.INVISIBLE
            batchDeleteTv.visibility = View.VISIBLE
            checkIv.visibility = View.VISIBLE
            selectedCountTv.visibility = View.VISIBLE
            val total = RamState.sessionData.saleData.productList.size
            // Equal counts, including an empty cart with an empty selection (0 and 0), show the
            // select-all text with the box active.
            if (total == adapter.selectedProducts.size) {
                checkIv.isActivated = true
                selectedCountTv.text = getString(R.string.select_all)
            } else {
                checkIv.isActivated = false
                selectedCountTv.text =
                    getString(R.string.wholesale_selected_count, adapter.selectedProducts.size)
            }
        } else {
            addProductLl.visibility = View.VISIBLE
            clearTv.visibility = View.VISIBLE
            batchDeleteTv.visibility = View.GONE
            checkIv.visibility = View.GONE
            selectedCountTv.visibility = View.GONE
            totalTv.visibility = View.VISIBLE
            totalAmountTv.visibility = View.VISIBLE
            payBtn.visibility = View.VISIBLE
        }
    }

    /**
     * The adapter calls this with the new selected count. The count is compared with the cart size
     * the same way refreshBottomBar does, and the total is refreshed first.
     */
    private val selectionListener = object : WholesalePurchaseCartAdapter.SelectedCountListener {
        override fun onSelectedCountChanged(count: Int) {
            refreshTotalAmount()
            if (RamState.sessionData.saleData.productList.size == count) {
                checkIv.isActivated = true
                selectedCountTv.text = getString(R.string.select_all)
            } else {
                checkIv.isActivated = false
                selectedCountTv.text = getString(R.string.wholesale_selected_count, count)
            }
        }
    }

    @Subscribe
    fun onRefreshEvent(event: RefreshEvent) {
        val type = event.type
        Logger.debug("onRefreshEvent type = $type")
        when (type) {
            // Type 19 only re-matches the selection against the current cart without rebuilding
            // the adapter. Other types are ignored.
            19 -> refreshProductList(false)
            else -> {
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1025 -> {
                if (resultCode == Activity.RESULT_OK) {
                    //入库回调
                    setResult(Activity.RESULT_OK)
                    // Passes the checkout success on to the screen that opened this one, then
                    // closes.
                    finish()
                }
            }
            // A confirmed pick replaces WholesaleState.supplier. Any other result keeps the
            // current supplier and label.
            1024 -> {
                //供应商回调
                if (resultCode == Activity.RESULT_OK) {
                    //保存
                    WholesaleState.supplier =
                        data!!.getSerializableExtra("supplier") as? WholesaleSupplier
                    // If the extra was missing or not a WholesaleSupplier, as? has stored null,
                    // and the label is set from that null name.
                    supplierTv.text = WholesaleState.supplier?.name
                }
            }
        }
    }

}
