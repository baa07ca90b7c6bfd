package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import cn.valririo.www.mo.PrepaidCard

/**
 * A row of PrePaidAdapter was tapped.
 */
interface PrepaidClickListener {
    fun onClick(prepaidCard: PrepaidCard)
}
