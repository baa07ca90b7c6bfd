/*
 * Keeps relatePrice.caseItemProductQuantity in step with a quantity field, acting only in
 * afterTextChanged once each edit is applied.
 */
package cn.valririo.www.android_phone_pos.activity

import android.text.Editable
import android.text.TextWatcher
import app.util.NumberUtils
import cn.valririo.www.vo.WholesaleProductUnitRelatePrice
import java.math.BigDecimal

internal class QuantityTextWatcher(private val relatePrice: WholesaleProductUnitRelatePrice) : TextWatcher {
    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(editable: Editable) {
            val quantity: BigDecimal = NumberUtils.stringToBigDecimal(editable.toString())
            // The first value is stored as is. Later, a value that differs numerically replaces it
            // and clears the three prices. compareTo ignores scale, so changing 12 to 12.0 clears
            // nothing, while changing 12 to 24 clears them.
            if (relatePrice.caseItemProductQuantity == null) {
                //第一次输入
                relatePrice.caseItemProductQuantity = quantity
            } else if (quantity.compareTo(relatePrice.caseItemProductQuantity) != 0) {
                //单位转化比例变了，则清空规格售价
                relatePrice.caseItemProductQuantity = quantity
                relatePrice.wholesalePrice = null
                relatePrice.retailPrice = null
                relatePrice.purchasePrice = null
            }
    }
}
