/*
 * Reports on coupons using the current sale's discount result held in RamState session data. One
 * method picks out the given coupons whose codes the discount result lists as used. The other
 * joins the reasons for unused coupons into one display string with <BR> line breaks and &nbsp;
 * indents. With no discount result, the first returns an empty list and the second returns null.
 */
package cn.valririo.www.ordernum.promotion

import cn.valririo.www.app.RamState
import app.util.ListUtils
import cn.valririo.www.vo.CustomerPromotionCoupon

/**
 * 优惠券工具类
 */
class CouponHelper {

    // 筛选出已使用的优惠券
    fun filterCoupons(coupons: List<CustomerPromotionCoupon>?): List<CustomerPromotionCoupon> {
        val usedCoupons: MutableList<CustomerPromotionCoupon> = ArrayList()
        // A null or empty coupon list, or no discount result, gives an empty list rather than
        // null. Coupons keep their input order, and the inner break adds each coupon at most once
        // even if its code repeats in usedCodes.
        if (ListUtils.isNotEmpty(coupons) && RamState.sessionData.saleData.discountResult != null) {
            val discountResult = RamState.sessionData.saleData.discountResult
            val usedCodes = discountResult.usedCouponCodes
            if (ListUtils.isNotEmpty(usedCodes)) {
                for (coupon in coupons!!) {
                    for (code in usedCodes) {
                        if (coupon.code == code) {
                            usedCoupons.add(coupon)
                            break
                        }
                    }
                }
            }
        }
        return usedCoupons
    }

    /**
     * Returns null when there is no discount result or no recorded reason. Otherwise each entry
     * becomes its coupon code, a line break, a four-space indent, its reason and another line
     * break.
     */
    fun buildUnusedCouponReasons(): String? {
        if (RamState.sessionData.saleData.discountResult == null) return null
        val discountResult = RamState.sessionData.saleData.discountResult
        val couponLimitReasons = discountResult.unUsedCouponReasons
        if (couponLimitReasons.isEmpty()) return null

        val reasonStringBuilder = java.lang.StringBuilder()
        for ((couponCode, couponLimitReason) in couponLimitReasons) {
            reasonStringBuilder.append(couponCode)
            reasonStringBuilder.append("<BR>&nbsp;&nbsp;&nbsp;&nbsp;")
            reasonStringBuilder.append(couponLimitReason)
            reasonStringBuilder.append("<BR>")
        }
        // Drops the trailing four-character "<BR>". For {"A": "x"} the result is
        // "A<BR>&nbsp;&nbsp;&nbsp;&nbsp;x".
        return reasonStringBuilder.substring(0, reasonStringBuilder.length - 4) // 去掉结尾的<BR>
    }
}
