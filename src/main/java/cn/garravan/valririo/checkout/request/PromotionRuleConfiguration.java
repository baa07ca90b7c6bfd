package cn.garravan.valririo.checkout.request;

import cn.garravan.valririo.checkout.discount.request.PromotionRule;

/**
 * 促销规则配置: what a discount model knows of the promotion behind it. Every PromotionSnapshot is
 * one; empty parts have uid 0.
 */
public interface PromotionRuleConfiguration {

    PromotionRule getPromotionRule();

    boolean hasPromotionRule();

    boolean hasPromotionPackage();
}
