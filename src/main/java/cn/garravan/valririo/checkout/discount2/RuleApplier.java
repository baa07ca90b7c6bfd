/*
 * Base for objects that apply one discount rule to a basket inside a calculation context, both
 * held in protected fields for subclasses. Each subclass casts the rule to the kind it expects, so
 * the rule given to the constructor must be of that kind.
 */
package cn.garravan.valririo.checkout.discount2;

import cn.garravan.valririo.checkout.discount.DiscountedBasket;
import cn.garravan.valririo.checkout.discount3.Discount;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;

import java.util.List;

public abstract class RuleApplier {
    /**
     * 所在算价引擎上下文
     */
    protected DiscountContext context;

    /**
     * Also read by the engine to filter appliers by model type and to look up each rule's
     * promotion snapshots.
     */
    protected Discount rule;

    public RuleApplier(DiscountContext context, Discount rule) {
        this.context = context;
        this.rule = rule;
    }

    public DiscountContext getContext() {
        return context;
    }

    public Discount getRule() {
        return rule;
    }

    /**
     * 应用规则
     *
     * @param once            单次返回
     * @return 是否应用了优惠信息
     */
    public abstract boolean applyRule(DiscountedBasket discountedBasket, boolean once);


    /**
     * 应用选中的规则
     *
     * @return 是否应用了优惠
     */
    public abstract boolean applyExpectedItems(DiscountedBasket discountedBasket, List<ExpectedMatchingRuleItem> expectedMatchingRuleItems, boolean once);



}
