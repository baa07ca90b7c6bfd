package cn.garravan.valririo.checkout.db.impl.dao;

import cn.garravan.valririo.checkout.promotion.query.PassItemFilter;

/**
 * Supplies the pass products a customer may use: given the passes read from the database, it
 * returns those to offer (for example the ones the server still reports as open).
 */
public interface CustomerPassProductProvider extends PassItemFilter {
}
