/*
 * Mutable holder for one checkout discount entry, pairing a BigDecimal total with its DiscountType
 * and coupon identity.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import cn.garravan.valririo.checkout.vo.DiscountType
import java.math.BigDecimal

class CheckoutDiscountItem {

    var name: String? = null

    var info: String? = null

    /**
     * Has no default, so it must be assigned before it is read.
     */
    lateinit var total: BigDecimal

    var type: Int = -1

    var index: Int = 0

    var discountType: DiscountType = DiscountType.NONE

    var couponName: String? = null

    var couponUid: Long = 0

    companion object

}
