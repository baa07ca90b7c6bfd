package cn.garravan.valririo.checkout.discount3;

import cn.garravan.valririo.checkout.vo.DiscountModelType;

/**
 * 折扣模型: every discount the DiscountModelRegistry knows. A model registers under its type;
 * DiscountRule models are run by a MatchApplier and AbstractPromotionStrategy models by a
 * GroupApplier.
 */
public interface Discount {

    DiscountModelType getDiscountModelType();
}
