package cn.garravan.valririo.checkout.db.impl.dao;

import cn.garravan.valririo.checkout.promotion.query.PromotionLoaderStubOne;

/**
 * Reserved query slot of CheckoutQueryImpl; it reads through PromotionLoaderStubOne and adds nothing.
 */
public class SpareRuleDao extends PromotionLoaderStubOne {
}
