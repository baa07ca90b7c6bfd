/*
 * Matches a discount session's composite groups against an expected matching rule and collects the
 * distinct rule items that match. Only groups whose model type belongs to a given strategy list
 * are considered. matchRuleItems derives that type list once through DiscountRegistry, then asks
 * matchDiscountRule about each group in the session's order.
 */
package app.checkout.discount;

import app.checkout.discount2.DiscountStrategy;
import app.checkout.promotion.ProductAttributes;

import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchedRuleItem;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRule;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;

import java.util.ArrayList;
import java.util.List;

public class DiscountRuleMatcher {

    private static DiscountRuleMatcher INSTANCE = new DiscountRuleMatcher();

    private DiscountRuleMatcher() {
    }

    public static DiscountRuleMatcher getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null when the group's model type is not among the allowed types. Otherwise a
     * positive product id on the model's rule configuration selects matching by type plus that
     * product. An id of zero or below falls back to matching by type alone.
     */
    public ExpectedMatchedRuleItem matchDiscountRule(DiscountContext discountContext, DiscountSession discountSession,
            List<DiscountModelType> discountModelTypes, ExpectedMatchingRule rule, DiscountCompositeGroup discountCompositeGroup) {
        DiscountModel discountModel = discountCompositeGroup.getDiscountModel();
        if (!discountModelTypes.contains(discountModel.getDiscountModelType())) {
            return null;
        }
        ProductAttributes configurationProduct = discountModel.getPromotionRuleConfiguration().getProductInfo();
        if (configurationProduct.getProductId() > 0) {
            return rule.matchExpectedMatchRuleType(null, discountModel.getDiscountModelType(), configurationProduct.getProductId(), null);
        }
        return rule.matchExpectedMatchDiscountType(null, discountModel.getDiscountModelType(), null);
    }

    public List<ExpectedMatchingRuleItem> matchRuleItems(DiscountContext discountContext, DiscountSession discountSession,
            List<DiscountStrategy> discountStrategies, ExpectedMatchingRule rule) {
        List<DiscountModelType> discountModelTypes = DiscountRegistry.getInstance().getModelTypes(discountStrategies);
        List<ExpectedMatchingRuleItem> expectedRuleItems = new ArrayList();
        for (DiscountCompositeGroup discountCompositeGroup : discountSession.getDiscountCompositeGroups()) {
            ExpectedMatchedRuleItem matchedRuleItem = matchDiscountRule(discountContext, discountSession,
                    discountModelTypes, rule, discountCompositeGroup);
            // A rule item already collected is skipped, because contains compares with equals. The
            // result keeps first-seen order without duplicates.
            if (matchedRuleItem != null && !expectedRuleItems.contains(matchedRuleItem.getExpectedRuleItem())) {
                expectedRuleItems.add(matchedRuleItem.getExpectedRuleItem());
            }
        }
        return expectedRuleItems;
    }
}
