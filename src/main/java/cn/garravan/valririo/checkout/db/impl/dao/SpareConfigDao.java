package cn.garravan.valririo.checkout.db.impl.dao;

import cn.garravan.valririo.checkout.promotion.query.PlaceholderDao;

/**
 * Reserved query slot of CheckoutQueryImpl; it reads through PlaceholderDao and adds nothing.
 */
public class SpareConfigDao extends PlaceholderDao {
}
