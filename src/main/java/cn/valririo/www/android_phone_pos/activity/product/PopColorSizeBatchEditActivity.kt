/*
 * Shows a dialog-style screen with a number keyboard for entering sell price, buy price and stock,
 * then writes those values straight into the shared RamState.colorSizeProducts list and closes
 * with a result code. onCreate reads the intent (edit type, color and size lists, list position)
 * and the cashier's stock and buy-price permissions. initViews then hides rows by edit type, fills
 * starting values and wires up the keyboard. Tapping an input row points the keyboard at that
 * field, and the color or size selector's answer arrives in onActivityResult to narrow which
 * products a batch write touches. Each keyboard callback validates and commits, so there is no
 * separate save step.
 */
package cn.valririo.www.android_phone_pos.activity.product

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.common.util.ActivityNavigator
import app.util.NumberUtils
import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment
import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.app.RamState
import cn.valririo.www.vo.SdkProductColorSize
import me.grantland.widget.AutofitTextView

/**
 * 多色多码统一编辑
 */
class PopColorSizeBatchEditActivity : PopBaseActivity(), View.OnClickListener {
    /**
     * 编辑类型
     * 1.批量多码录入  库存
     * 2.批量多色多码录入   售价、库存
     * 3.单品多色多码录入   售价、库存
     * 4.商品管理直接修改  已选中商品售价、库存
     */
    private var editType = 1

    /**
     * 适应[editType]==4 需要保存位置
     */
    private var position = -1

    /**
     * 编辑传入的颜色列表
     * 编辑[editType]==2
     */
    private lateinit var colorList: ArrayList<SdkProductColorSize>

    /**
     * 编辑传入的尺码列表
     * 编辑[editType]==2
     */
    private lateinit var sizeList: ArrayList<SdkProductColorSize>

    /**
     * 被选中的颜色
     * 编辑[editType]==2
     */
    private var selectedColor: SdkProductColorSize? = null

    /**
     * 被选中的尺码
     * 编辑[editType]==2
     */
    private var selectedSize: SdkProductColorSize? = null
    /**
     * Set once from cashier permission checks in initIntentData. Without stock permission, type 1
     * refuses the whole save and types 2 and 3 skip writing stock.
     */
    private var stockEditable = false
    /**
     * When false, buyPrice is never written by any edit type, and the field is masked on screen.
     */
    private var buyPriceEditable = false
    /**
     * Created and configured in initViews, then attached to keyboard_fl. Its listener is where all
     * saving happens.
     */
    private lateinit var numberKeyboard: NumberKeyboardFragment


    /**
     * Reads the edit type and the data that type needs from the intent. With a null intent,
     * editType stays 1 and only the permission flags are read.
     */
    private fun initIntentData() {
        if (intent != null) {
            editType = intent.getIntExtra("intentTypeSetting", 1)

            //多色
            if (editType == 2) {
                // The casts assume the caller put ArrayLists of SdkProductColorSize under these
                // keys. colorList and sizeList are assigned only here, so they stay uninitialized
                // for every other edit type.
                colorList = intent.getSerializableExtra("colorSelected") as ArrayList<SdkProductColorSize>
                sizeList = intent.getSerializableExtra("sizeSelected") as ArrayList<SdkProductColorSize>

                val color = SdkProductColorSize()
                color.name=(getString(R.string.all_color))
                color.id= 10001L

                val size = SdkProductColorSize()
                size.name=(getString(R.string.all_size))
                size.id= 10002L
            } else if (editType == 4) {
                // A missing extra leaves -1, and later code then neither reads nor writes any list
                // entry.
                position = intent.getIntExtra("position", -1)
            }
        }

        // Both flags are read once here and not rechecked anywhere else in this class.
        stockEditable = RamState.hasCashierAuth(1369619075620503731L)
        buyPriceEditable = RamState.hasCashierAuth(1376879633495704861L)
    }

    @SuppressLint("SetTextI18n")
    private fun initViews() {

        findViewById<ImageButton>(R.id.close_ib).setOnClickListener(this)

        // The keyboard starts bound to the stock field for type 1 and to the sell price field
        // otherwise, and onClick rebinds it as rows are tapped.
        numberKeyboard = NumberKeyboardFragment.newInstance()
        numberKeyboard.setInputType(0)


        //批量多码录入，只有库存
        if (editType == 1) {
            // Type 1 leaves only the stock row visible, so the keyboard is bound straight to
            // stockInputTv, which starts at 0.
            findViewById<RelativeLayout>(R.id.colorRl).visibility = View.GONE
            findViewById<View>(R.id.colorDv).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.sizeRl).visibility = View.GONE
            findViewById<View>(R.id.sizeDv).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.sellPriceRl).visibility = View.GONE
            findViewById<View>(R.id.sellPriceDv).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.buyPriceRl).visibility = View.GONE
            findViewById<View>(R.id.buyPriceDv).visibility = View.GONE

            numberKeyboard.selectInputView(findViewById(R.id.stockInputTv))
            findViewById<TextView>(R.id.stockInputTv).text="0"
        } else {                  //多色多码录入,有售价、库存
            findViewById<TextView>(R.id.sellPriceTv).text=getString(R.string.product_sellprice_add)
            findViewById<TextView>(R.id.buyPriceTv).text=getString(R.string.product_buyprice_add)

            // isActivated marks sell price as the current target, the same state onClick sets when
            // that row is tapped.
            numberKeyboard.selectInputView(findViewById(R.id.sellPriceInputTv))
            findViewById<TextView>(R.id.sellPriceInputTv).isActivated=true

            if (editType == 4) {
                // Type 4 edits one known product, so the color and size filters are hidden and its
                // current values are shown. The name line joins attribute1 and attribute2, giving
                // e.g. "Red -- M".
                findViewById<RelativeLayout>(R.id.colorRl).visibility = View.GONE
                findViewById<View>(R.id.colorDv).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.sizeRl).visibility = View.GONE
                findViewById<View>(R.id.sizeDv).visibility = View.GONE

                if (position != -1) {
                    // position is used without a bounds check, so it must index an existing entry
                    // in RamState.colorSizeProducts.
                    val colorSizeProduct = RamState.colorSizeProducts[position]
                    findViewById<AutofitTextView>(R.id.nameTv).text =
                            colorSizeProduct.sdkProduct.attribute1 + " -- " + colorSizeProduct.sdkProduct.attribute2

                    findViewById<TextView>(R.id.sellPriceInputTv).text =
                            NumberUtils.formatDefault(colorSizeProduct.sdkProduct.sellPrice)
                    findViewById<TextView>(R.id.buyPriceInputTv).text =
                            NumberUtils.formatDefault(colorSizeProduct.sdkProduct.buyPrice)
                    findViewById<TextView>(R.id.stockInputTv).text =
                            NumberUtils.formatDefault(colorSizeProduct.sdkProduct.stock)
                }
            } else {
                // Types 2 and 3 start every field at 0 instead of reading a product, because one
                // entry is applied to many products.
                findViewById<TextView>(R.id.sellPriceInputTv).text="0"
                findViewById<TextView>(R.id.buyPriceInputTv).text="0"
                findViewById<TextView>(R.id.stockInputTv).text="0"
            }


            if (!buyPriceEditable) {
                // The real buy price is masked. Since the save code writes buyPrice only with
                // permission, this text never reaches a product.
                findViewById<TextView>(R.id.buyPriceInputTv).text="***"
                findViewById<LinearLayout>(R.id.buyPriceInputLl).isEnabled=false
            }

            if (!stockEditable) {
                // A disabled row delivers no clicks, so the keyboard cannot be pointed at the
                // stock field, though the stock text still counts in validation.
                findViewById<LinearLayout>(R.id.stockInputLl).isEnabled=false
            }
        }


        // Listeners are attached to all five rows in every type. Rows set to GONE simply cannot be
        // tapped.
        findViewById<LinearLayout>(R.id.sellPriceInputLl).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.buyPriceInputLl).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.stockInputLl).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.colorRl).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.sizeRl).setOnClickListener(this)

        // Uses the platform fragmentManager. The commit is asynchronous, so the keyboard view
        // appears after this method returns.
        val ft = fragmentManager.beginTransaction()
        ft.add(R.id.keyboard_fl, numberKeyboard, numberKeyboard.javaClass.name)
        ft.commit()

        // The key value is never inspected. Every callback validates the inputs, writes them into
        // RamState.colorSizeProducts and closes the dialog.
        numberKeyboard.setListener { key ->
            //批量多码录入，输入库存
            if (editType == 1) {
                // Type 1 writes the same stock value into every product in the shared list,
                // whatever its color or size, and only when the cashier may edit stock.
                if (!stockEditable) {
                    showToastRes(R.string.cashier_has_no_auth)
                } else if (findViewById<TextView>(R.id.stockInputTv).text.toString().isNotEmpty()) {
                    for (colorSizeProduct in RamState.colorSizeProducts) {
                        colorSizeProduct.sdkProduct.stock=(
                                NumberUtils.parseDecimal(findViewById<TextView>(R.id.stockInputTv).text.toString()))
                    }
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    showToastRes(R.string.enter_stock_first)
                }
            } else {
                //售价、进价和库存必须有值
                if (findViewById<TextView>(R.id.sellPriceInputTv).text.isNullOrEmpty()) {
                    showToastRes(R.string.enter_sell_price_first)
                } else if (findViewById<TextView>(R.id.buyPriceInputTv).text.isNullOrEmpty()) {
                    showToastRes(R.string.enter_buy_price_first)
                } else if (findViewById<TextView>(R.id.stockInputTv).text.isNullOrEmpty()) {
                    showToastRes(R.string.enter_stock_first)
                } else {
                    val sellPriceInput = NumberUtils.parseDecimal(findViewById<TextView>(R.id.sellPriceInputTv).text.toString())
                    val buyPriceInput = NumberUtils.parseDecimal(findViewById<TextView>(R.id.buyPriceInputTv).text.toString())
                    val stockInput = NumberUtils.parseDecimal(findViewById<TextView>(R.id.stockInputTv).text.toString())

                    if (editType == 4) {
                        if (position != -1) {
                            val colorSizeProduct = RamState.colorSizeProducts[position]
                            colorSizeProduct.sdkProduct.sellPrice=(sellPriceInput)
                            if (buyPriceEditable) {
                                colorSizeProduct.sdkProduct.buyPrice=(buyPriceInput)
                            }
                            colorSizeProduct.sdkProduct.stock=(stockInput)
                        }

                        // RESULT_FIRST_USER, not RESULT_OK, so the caller can tell a single-product
                        // edit apart from a batch edit by this code.
                        setResult(Activity.RESULT_FIRST_USER)
                        finish()
                    } else {
                        for (colorSizeProduct in RamState.colorSizeProducts) {
                            // A product is skipped when a color is selected and either that
                            // color's id is 10002 or the product's attribute1 differs from its
                            // name. With no selected color, every product passes. Example: a
                            // selected color named Red with any other id and no size selected
                            // updates only products whose attribute1 is Red, across all sizes.
                            if (selectedColor != null
                                && (selectedColor?.id == 10002L
                                        || colorSizeProduct.sdkProduct.attribute1 != selectedColor?.name)
                            ) {
                                continue
                            }

                            // Mirrors the color filter on attribute2, checking the selected size's
                            // id against 10001. A product is written only when both filters pass.
                            if (selectedSize != null
                                && (selectedSize?.id == 10001L
                                        || colorSizeProduct.sdkProduct.attribute2 != selectedSize?.name)
                            ) {
                                continue
                            }

                            // Types 2 and 3 write stock and buy price only when the cashier holds
                            // the matching permission. Sell price
                            // is written for every type that reaches here.
                            if (editType == 2) {
                                if (stockEditable) {
                                    colorSizeProduct.sdkProduct.stock=(stockInput)
                                }

                                if (buyPriceEditable) {
                                    colorSizeProduct.sdkProduct.buyPrice=(buyPriceInput)
                                }
                            } else {
                                if (buyPriceEditable) {
                                    colorSizeProduct.sdkProduct.buyPrice=(buyPriceInput)
                                }
                                if (stockEditable) {
                                    colorSizeProduct.sdkProduct.stock=(stockInput)
                                }
                            }
                            colorSizeProduct.sdkProduct.sellPrice=(sellPriceInput)
                        }

                        // No data is put in the result, so the caller has to reread
                        // RamState.colorSizeProducts to see the changes.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
            }
        }
    }

    /**
     * Fills the color or size filter used by the batch write. Only request code 181 with RESULT_OK
     * and non-null data is handled. intentType 1 sets the color and any other value sets the size,
     * with the chosen name shown in that row. A new selection replaces the old one, and nothing
     * here clears it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == 181 && resultCode == Activity.RESULT_OK && intent != null) {
            if (intent.getIntExtra("intentType", 1) == 1) {
                selectedColor = intent.getSerializableExtra("intentSelected") as SdkProductColorSize

                findViewById<TextView>(R.id.colorTv).text=(selectedColor?.name)
            } else {
                selectedSize = intent.getSerializableExtra("intentSelected") as SdkProductColorSize
                findViewById<TextView>(R.id.sizeTv).text=(selectedSize?.name)
            }
        }
    }

    /**
     * The three input rows share one pattern: rebind the keyboard to that row's TextView, then set
     * selected and activated so exactly one field shows as the target. The color and size rows
     * pass the current selection along with colorList or sizeList, which only edit type 2 assigns.
     */
    override fun onClick(view: View?) {

        when (view?.id) {
            R.id.sellPriceInputLl -> {
                numberKeyboard.selectInputView(findViewById(R.id.sellPriceInputTv))
                findViewById<TextView>(R.id.sellPriceInputTv).isSelected=(true)
                findViewById<TextView>(R.id.buyPriceInputTv).isSelected=(false)
                findViewById<TextView>(R.id.stockInputTv).isSelected=(false)

                findViewById<TextView>(R.id.sellPriceInputTv).isActivated=(true)
                findViewById<TextView>(R.id.buyPriceInputTv).isActivated=(false)
                findViewById<TextView>(R.id.stockInputTv).isActivated=(false)
            }
            R.id.buyPriceInputLl -> {
                numberKeyboard.selectInputView(findViewById(R.id.buyPriceInputTv))
                findViewById<TextView>(R.id.sellPriceInputTv).isSelected=(false)
                findViewById<TextView>(R.id.buyPriceInputTv).isSelected=(true)
                findViewById<TextView>(R.id.stockInputTv).isSelected=(false)

                findViewById<TextView>(R.id.sellPriceInputTv).isActivated=(false)
                findViewById<TextView>(R.id.buyPriceInputTv).isActivated=(true)
                findViewById<TextView>(R.id.stockInputTv).isActivated=(false)
            }
            R.id.stockInputLl -> {
                numberKeyboard.selectInputView(findViewById(R.id.stockInputTv))
                findViewById<TextView>(R.id.sellPriceInputTv).isSelected=(false)
                findViewById<TextView>(R.id.buyPriceInputTv).isSelected=(false)
                findViewById<TextView>(R.id.stockInputTv).isSelected=(true)

                findViewById<TextView>(R.id.sellPriceInputTv).isActivated=(false)
                findViewById<TextView>(R.id.buyPriceInputTv).isActivated=(false)
                findViewById<TextView>(R.id.stockInputTv).isActivated=(true)
            }
            R.id.colorRl ->
                ActivityNavigator.openColorSelector(this, 1, colorList, selectedColor)
            R.id.sizeRl ->
                ActivityNavigator.openColorSelector(this, 2, sizeList, selectedSize)
            // Closing here sets no result, so the caller gets the default RESULT_CANCELED and
            // RamState is unchanged, because writes happen only in the keyboard listener.
            R.id.close_ib ->
                finish()

        }
    }

    /**
     * The content view must be set before initViews looks up views, and initIntentData must run
     * first because initViews branches on the edit type, position and permission flags it sets.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_product_price_stock)

        initIntentData()
        initViews()
    }
}
