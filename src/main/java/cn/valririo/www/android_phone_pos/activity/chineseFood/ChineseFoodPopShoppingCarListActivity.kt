/*
 * Shows the current sale's cart as a pop-up list that reads everything from RamState.sessionData,
 * and lets the user edit a line, clear the cart, close the pop-up or go to checkout. Tapping a
 * normal product opens ProductDetailActivity. Tapping a promotion combo group opens combo
 * selection. onActivityResult writes the edited product back into session data by group and
 * position. A RefreshEvent of type 19 rebuilds the list adapter and the totals. Every exit goes
 * through finish with a result code (0, 1, 99 or RESULT_OK), and the calling screen decides what
 * that code means.
 */
package cn.valririo.www.android_phone_pos.activity.chineseFood

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import app.common.util.ActivityNavigator
import app.data.dao.PromotionComboDao
import app.log.Logger
import app.util.ListUtils
import app.util.NumberUtils

import com.squareup.otto.Subscribe

import cn.valririo.www.android_phone_pos.activity.checkout.ShoppingCarFunActivity
import cn.valririo.www.android_phone_pos.activity.chineseFood.adapter.ChineseFoodPopShoppingCarAdapter
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog2
import cn.valririo.www.android_phone_pos.activity.main.ProductDetailActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.app.AppConstants
import cn.valririo.www.app.RamState
import cn.valririo.www.mo.Product
import cn.valririo.www.otto.RefreshEvent
import cn.valririo.www.vo.SdkPromotionComboGroup

import kotlinx.android.synthetic.main.activity_chinese_food_pop_shopping_car.*

import java.math.BigDecimal

class ChineseFoodPopShoppingCarListActivity : ShoppingCarFunActivity(), View.OnClickListener {

    /**
     * Replaced with a new instance on every refresh event rather than updated in place; the item
     * click listener always reads groupProducts from whichever instance is current.
     */
    private lateinit var adapter: ChineseFoodPopShoppingCarAdapter

    /**
     * The dialog wording depends on whether a member customer is attached to the sale. Without a
     * member, it shows the plain clear warning with cancel and ok labels. With a member, the
     * labels become continue-to-consume and exit-the-member.
     */
    private fun showClearCartDialog() {
        var content = getString(R.string.clear_product_warning)
        var cancelContent = getString(R.string.cancel)
        var okContent = getString(R.string.ok)
        val loginMember = RamState.sessionData.saleData.customer

        if (loginMember != null) {
            content = getString(R.string.clear_shopping_car_warning, loginMember.name)
            cancelContent = getString(R.string.continue_to_consume)
            okContent = getString(R.string.exit_the_member)
        }

        val dialog = WarningDialog2.newInstanceByMsg(content)
        dialog.setCancelText(cancelContent)
        dialog.setOkText(okContent)

        dialog.setListener(object : BaseDialogFragment.DialogListener {
            override fun onCancelled() {
                // The customer is checked again when cancel is pressed. Without a member, cancel
                // only dismisses the dialog and the cart stays open. With a member, the activity
                // closes with result 1.
                if (RamState.sessionData.saleData.customer != null) {
                    setResult(1)
                    finish()
                }
            }

            override fun onOpened() {

            }

            // Confirming always closes with RESULT_OK, member or not; this activity does not clear
            // the cart or remove the member itself.
            override fun onResult(data: Intent?) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        dialog.showFromActivity(this)
    }

    private fun setupListeners() {
        clear_iv.setOnClickListener(this)
        clear_tv.setOnClickListener(this)
        empty_ll.setOnClickListener(this)
        checkout_btn.setOnClickListener(this)

        adapter = ChineseFoodPopShoppingCarAdapter(this)
        product_ls.adapter = adapter

        product_ls.setOnItemClickListener { _, _, position, _ ->
            val combos = adapter.groupProducts
            // Ignores clicks whose position lies beyond the adapter's groups, for example position
            // 3 when only 3 groups exist (indices 0 to 2).
            if (ListUtils.isEmpty(combos) || position > combos!!.size - 1) {
                return@setOnItemClickListener
            }
            val groupProduct = combos[position]
            // 在这个页面，点击只变成编辑
            val product = groupProduct.mainProduct
            // 普通产品
            if (product != null) {
                // 非商品外条码
                if (product.sdkProduct.uid != 999912388869479999L) {
                    val intent = Intent(activeInstance, ProductDetailActivity::class.java)
                    intent.putExtra("position", position)
                    intent.putExtra("product", product)
                    intent.putExtra("from", 1)

                    ActivityNavigator.startIntentRequest9(activeInstance, intent)
                }
            } else {
                // A group without a main product is handled by its groupType. Only PROMOTION_COMBO
                // is editable here; any other type is silently ignored.
                when (groupProduct.groupType) {
                    "PROMOTION_COMBO" -> {
                        // 套餐修改
                        var comboGroup: SdkPromotionComboGroup? = null
                        val comboGroupUid = groupProduct.groupUid
                        // Linear search of the session's combo groups by uid. A null groupUid
                        // never matches, so it ends in the combo_not_exist toast.
                        comboGroups@ for (entity in RamState.sessionData.comboGroups) {
                            val uid = entity.uid
                            if (comboGroupUid != null && uid == comboGroupUid) {
                                comboGroup = entity
                                break@comboGroups
                            }
                        }
                        if (comboGroup == null) {
                            showToastRes(R.string.combo_not_exist)
                            return@setOnItemClickListener
                        }
                        val comboProductList =
                            PromotionComboDao.getInstance().query("promotionRuleUid=?", arrayOf("${comboGroup.sdkPromotionRule.uid}"))
                        if (comboProductList.size == 0) {
                            showToastRes(R.string.combo_product_not_exist)
                            return@setOnItemClickListener
                        }
                        Logger.printChunked("comboGroup = $comboGroup")
                        // Stored in session data before the combo selection screen opens; the
                        // clicked position is passed along with the combo's name, price and
                        // maximum price.
                        RamState.sessionData.saleData.selectedComboProducts = comboProductList
                        ActivityNavigator.openComboSelect(
                            activeInstance,
                            comboGroup.comboName,
                            comboProductList,
                            comboGroup.comboPrice,
                            comboGroup.comboPriceMax,
                            position
                        )

                    }
                    else -> {

                    }
                }
            }
        }
    }

    private fun refreshTotals() {
        // The amount label shows totalDiscount, while the count label shows dueAmount. When
        // dueAmount is zero or negative, the count label is hidden and cart_ll is disabled.
        total_amount_tv.text = "${AppConstants.currencySymbol} ${NumberUtils.formatDefault(RamState.sessionData.saleData.totalDiscount)}"

        if (RamState.sessionData.saleData.dueAmount > BigDecimal.ZERO) {
            total_cnt_tv.visibility = View.VISIBLE
            total_cnt_tv.text = NumberUtils.formatDefault(RamState.sessionData.saleData.dueAmount)
            cart_ll.isEnabled = true
        } else {
            total_cnt_tv.visibility = View.GONE
            cart_ll.isEnabled = false
        }
    }

    override fun finish() {
        super.finish()
        // Every exit path, including both dialog callbacks and the buttons, plays this slide-down
        // animation.
        overridePendingTransition(R.anim.slide_top_to_bottom, R.anim.slide_top_out_bottom)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 9 with RESULT_OK is handled. data must be non-null and carry a
        // Product, or this line throws. A groupPosition of -1 means a plain cart line. A positive
        // qty replaces the line; zero or less deletes it. Example: qty 0, groupPosition 2,
        // position 1 calls deleteGroupProduct(2, 1).
        if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
            val product = data!!.getSerializableExtra("product") as Product
            val position = data.getIntExtra("position", -1)
            val groupIndex = data.getIntExtra("groupPosition", -1)
            if (product.qty > BigDecimal.ZERO) {
                if (groupIndex > -1) {
                    RamState.sessionData.setGroupProduct(product, groupIndex, position)
                } else {
                    RamState.sessionData.setProductAt(product, position)
                }
            } else {
                if (groupIndex > -1) {
                    RamState.sessionData.deleteGroupProduct(groupIndex, position)
                } else {
                    RamState.sessionData.deleteProductAt(position)
                }
            }
        }
    }

    /**
     * Result codes: tapping the empty area closes with 0, checkout closes with 99, and both clear
     * controls open the confirmation dialog.
     */
    override fun onClick(v: View?) {
        val vId = v?.id
        when {
            vId?.equals(R.id.empty_ll) == true -> {
                setResult(0)
                finish()
            }
            vId?.equals(R.id.clear_iv) == true || vId?.equals(R.id.clear_tv) == true -> {
                showClearCartDialog()
            }
            vId?.equals(R.id.checkout_btn) == true -> {
                setResult(99)
                finish()
            }
        }

    }

    @Subscribe
    fun onCaculateEvent(event: RefreshEvent) {
        when (event.type) {
            // Builds a new adapter instead of notifying the old one, so the list re-reads session
            // data; the totals are refreshed alongside it.
            19 -> {
                adapter = ChineseFoodPopShoppingCarAdapter(this)
                product_ls.adapter = adapter
                refreshTotals()
            }
        }
    }

    /**
     * Both overrides are required by ShoppingCarFunActivity and do nothing on this screen.
     */
    override fun setCheckoutEnabled(isSuccess: Boolean) {
    }

    override fun onHangCompleted() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bus registration makes onCaculateEvent receive RefreshEvent. setupListeners must run
        // before any event arrives, because the handler replaces the adapter that setupListeners
        // first creates.
        registerBus()
        setContentView(R.layout.activity_chinese_food_pop_shopping_car)

        setupListeners()
        refreshTotals()

    }
}
