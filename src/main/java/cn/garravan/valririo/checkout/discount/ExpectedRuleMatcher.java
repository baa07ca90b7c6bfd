/*
 * Stateless singleton that maps a basket's discount groups to expected matching rule items. Each
 * distinct composite group is matched on its own, and the matching rule items found are collected
 * without repeats.
 */
package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.discount.request.PromotionRule;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.ExpectedMatchedRuleItem;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRule;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;

import java.util.ArrayList;
import java.util.List;

public class ExpectedRuleMatcher {

    /**
     * Created eagerly; the class holds no other fields, so one instance serves all callers.
     */
    private static ExpectedRuleMatcher instance = new ExpectedRuleMatcher();

    private ExpectedRuleMatcher() {

    }

    public static ExpectedRuleMatcher getInstance() {
        return instance;
    }

    public List<ExpectedMatchingRuleItem> matchRuleItems(DiscountedBasket discountedBasket,
                                                         ExpectedMatchingRule expectedMatchingRule) {
        List<DiscountCompositeGroup> discountCompositeGroups = discountedBasket.getDiscountCompositeGroups();
        List<ExpectedMatchingRuleItem> matchingRuleItems = new ArrayList<>();
        for (DiscountCompositeGroup discountCompositeGroup : discountCompositeGroups) {
            ExpectedMatchedRuleItem matchedItem = matchRuleItem(discountCompositeGroup, expectedMatchingRule);
            // Groups that match nothing are skipped, and an item already listed (by equals) is not
            // added again, so first-seen order is kept.
            if (matchedItem == null || matchingRuleItems.contains(matchedItem.getExpectedRuleItem()))
                continue;
            matchingRuleItems.add(matchedItem.getExpectedRuleItem());
        }

        return matchingRuleItems;
    }

    public ExpectedMatchedRuleItem matchRuleItem(DiscountCompositeGroup discountCompositeGroup,
                                                 ExpectedMatchingRule expectedMatchingRule) {
        DiscountModel discountModel = discountCompositeGroup.getDiscountModel();
        PromotionRule promotionRule = discountModel.getPromotionRuleConfiguration()
                .getPromotionRule();
        ExpectedMatchedRuleItem matchedItem = null;

        // A positive rule uid is matched by model type and uid; otherwise, such as for uid 0, only
        // the model type is used. A null result means no match.
        if (promotionRule.getUid() > 0) {
            matchedItem = expectedMatchingRule.matchExpectedMatchRuleType(null,
                    discountModel.getDiscountModelType(), promotionRule.getUid(), null);
        } else {
            matchedItem = expectedMatchingRule.matchExpectedMatchModelType(null,
                    discountModel.getDiscountModelType(), null);
        }
        return matchedItem;
    }

}
