/*
 * Wraps a plain discount rule applied to the basket as a whole without snapshots; the rule must be
 * a DiscountRule, since both methods cast it.
 */
package cn.garravan.valririo.checkout.discount2;

import cn.garravan.valririo.checkout.discount.DiscountedBasket;
import cn.garravan.valririo.checkout.discount3.DiscountRule;
import cn.garravan.valririo.checkout.discount3.Discount;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;

import java.util.List;

public class MatchApplier extends RuleApplier {

    public MatchApplier(DiscountContext context, Discount rule) {
        super(context, rule);
    }

    @Override
    public boolean applyRule(DiscountedBasket discountedBasket, boolean once) {
        DiscountRule matchRule = (DiscountRule) rule;
        return matchRule.apply(context, discountedBasket, once);
    }

    @Override
    public boolean applyExpectedItems(DiscountedBasket discountedBasket,  List<ExpectedMatchingRuleItem> expectedMatchingRuleItems, boolean once) {
        boolean changed = false;
        for (int i = 0; i <= expectedMatchingRuleItems.size() - 1; i++) {
            ExpectedMatchingRuleItem item = expectedMatchingRuleItems.get(i);
            if (item.getDiscountType() == rule.getDiscountModelType()) {
                // The item is not passed to the rule, so each matching item triggers one more full
                // apply; two items of this type run apply twice, and both are removed from the
                // caller's list.
                boolean applied = ((DiscountRule) rule).apply(context, discountedBasket, once);
                if (applied) {
                    changed = true;
                }
                // 删除已处理的预期匹配项
                expectedMatchingRuleItems.remove(i);
                i--;
            }
        }
        return changed;
    }
}
