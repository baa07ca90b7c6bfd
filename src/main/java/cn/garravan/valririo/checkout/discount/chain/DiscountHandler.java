package cn.garravan.valririo.checkout.discount.chain;

import cn.garravan.valririo.checkout.discount.rule.basic.AbstractPromotionStrategy;

/**
 * One link of the DiscountChain. A handler continues the chain by calling the basket's
 * DiscountChain.process again with the same state, or stops it by returning without that call.
 * The result tells whether any item was touched.
 */
public interface DiscountHandler {

    boolean handle(DiscountChainState state, AbstractPromotionStrategy promotionFilter);
}
