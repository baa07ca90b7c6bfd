package cn.garravan.valririo.checkout.model;

/**
 * The category point rule as the point rule table reads it.
 */
public class CategoryPointRule extends CategoryRule {
}
