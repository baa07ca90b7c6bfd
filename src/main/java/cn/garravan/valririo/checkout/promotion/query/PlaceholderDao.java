/*
 * Declares a query class that adds no members to PromotionQueryBase.
 */
package cn.garravan.valririo.checkout.promotion.query;

public class PlaceholderDao extends PromotionQueryBase {
}
