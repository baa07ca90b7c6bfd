package cn.garravan.valririo.checkout.model;

/**
 * The cash back rule as the promotion cash back table reads it.
 */
public class PromotionCashBack extends CashBackRule {
}
