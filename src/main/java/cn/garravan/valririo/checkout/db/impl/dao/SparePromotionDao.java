package cn.garravan.valririo.checkout.db.impl.dao;

import cn.garravan.valririo.checkout.promotion.query.PromotionLoaderStubTwo;

/**
 * Reserved query slot of CheckoutQueryImpl; it reads through PromotionLoaderStubTwo and adds nothing.
 */
public class SparePromotionDao extends PromotionLoaderStubTwo {
}
