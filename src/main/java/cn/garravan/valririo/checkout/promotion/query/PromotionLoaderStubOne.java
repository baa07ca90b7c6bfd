/*
 * Declares an empty loader that carries only what PromotionQueryBase provides.
 */
package cn.garravan.valririo.checkout.promotion.query;

public class PromotionLoaderStubOne extends PromotionQueryBase {
}
