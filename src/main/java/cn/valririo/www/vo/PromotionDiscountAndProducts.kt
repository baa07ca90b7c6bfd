/*
 * Pairs a promotion rule id and name with its product discount group, serializable for passing
 * between components.
 */
package cn.valririo.www.vo

import cn.garravan.valririo.checkout.discount.request.ProductDiscountRule
import java.io.Serializable

data class PromotionDiscountAndProducts(
        val promotionRuleUid: Long,
        val name: String,
        val promotionProductDiscountGroup: ProductDiscountRule
) : Serializable {
    /**
     * Only promotionRuleUid decides equality and hashCode, so entries with the same uid count as
     * duplicates even when their names differ.
     */
    override fun equals(other: Any?): Boolean {
        return when (other) {
            null -> false
            !is PromotionDiscountAndProducts -> false
            else -> this.promotionRuleUid == other.promotionRuleUid
        }
    }

    override fun hashCode(): Int {
        return promotionRuleUid.hashCode()
    }
}
