package cn.garravan.valririo.checkout.discount.applier;

import cn.garravan.valririo.checkout.discount2.DiscountEngine;

/**
 * 优惠计算计划: the three handler groups DiscountModelRegistry.buildDiscountPlan collects for one
 * context (customer discounts, then promotions, then payment discounts). It is the engine that
 * DiscountContext keeps as its handler context, so the plan is run by DiscountEngine itself.
 */
public class DiscountPlan extends DiscountEngine {
}
