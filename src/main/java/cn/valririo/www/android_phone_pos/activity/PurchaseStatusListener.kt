/*
 * Saves a checkbox's state to the wholesale purchase-price-update setting, as 1 when checked and 0
 * when unchecked; the button argument is not used.
 */
package cn.valririo.www.android_phone_pos.activity

import android.widget.CompoundButton
import cn.valririo.www.android_phone_pos.wholesale.WholesaleSettings

internal object PurchaseStatusListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        WholesaleSettings.setPurchasePriceUpdate(if(isChecked) { 1 } else { 0 })
    }
}
