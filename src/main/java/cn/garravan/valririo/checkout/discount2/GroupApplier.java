/*
 * Applies one promotion strategy rule with every snapshot the engine assigned to it, using the
 * list the engine shares after removing claimed snapshots. A basket pass first spends the expected
 * matches selected for the rule's model type, each on the first snapshot with the same rule uid.
 * It then tries every snapshot again with no expected item, and reports whether either stage
 * applied anything. The other entry point consumes expected items from the caller's list in the
 * same way and leaves unmatched ones in it.
 */
package cn.garravan.valririo.checkout.discount2;

import cn.garravan.valririo.checkout.discount.DiscountedBasket;
import cn.garravan.valririo.checkout.discount3.Discount;
import cn.garravan.valririo.checkout.discount.rule.basic.AbstractPromotionStrategy;
import cn.garravan.valririo.checkout.discount.request.PromotionSnapshot;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.ExpectedMatchedRuleItem;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;

import java.util.List;

public class GroupApplier extends RuleApplier {
    /**
     * Set by the engine before use; both apply methods read its size, so it must not be null.
     */
    private List<PromotionSnapshot> promotions;


    public GroupApplier(DiscountContext context, Discount rule) {
        super(context, rule);
    }

    public void setPromotions(List<PromotionSnapshot> promotions) {
        this.promotions = promotions;
    }

    @Override
    public boolean applyRule(DiscountedBasket discountedBasket, boolean once) {
        if (promotions.size() <= 0) {
            return false;
        }

        // Both stages always run, even when the first one applied, so a snapshot can be tried once
        // with an expected item and again without one.
        boolean changed = applyMatchedItems(discountedBasket, once);
        if (applyPromotions(discountedBasket, once)) {
            changed = true;
        }

        return changed;
    }


    private boolean applyPromotions(DiscountedBasket discountedBasket, boolean once) {
        boolean changed = false;
        for (PromotionSnapshot promotion : promotions) {
            // Every snapshot is tried with a null expected item, and one success is enough to
            // report a change.
            boolean applied = ((AbstractPromotionStrategy) rule).tryApply(context, discountedBasket, promotion, null, once);
            if (applied) {
                changed = true;
            }
        }
        return changed;
    }

    private boolean applyMatchedItems(DiscountedBasket discountedBasket, boolean once) {
        List<ExpectedMatchedRuleItem> expectedMatchedItems = context.getExpectedRule().
                getSelectedExpectedMatch(this.rule.getDiscountModelType(), discountedBasket.getExpectedMatchedRuleItems());

        if (expectedMatchedItems.size() <= 0) {//没有预期匹配的项
            return false;
        }

        boolean changed = false;
        // Each expected item is spent on the first snapshot with its rule uid and is then removed;
        // with items for uids 3, 4, 3 and snapshots 3 and 4, snapshot 3 takes both uid-3 items and
        // snapshot 4 takes the other.
        for (PromotionSnapshot promotion : promotions) {
            for (int i = 0; i <= expectedMatchedItems.size() - 1; i++) {
                ExpectedMatchedRuleItem expectedItem = expectedMatchedItems.get(i);
                ExpectedMatchingRuleItem  expectedMatchingRuleItem = expectedItem.getExpectedRuleItem();
                if (promotion.getPromotionRule().getUid() == expectedMatchingRuleItem.getRuleUid()) {
                    boolean applied = ((AbstractPromotionStrategy) rule).tryApply(context, discountedBasket, promotion, expectedMatchingRuleItem, once);
                    if (applied) {
                        changed = true;
                    }
                    expectedMatchedItems.remove(i);
                    // Stepping back after a removal keeps the next item, which shifted into slot
                    // i, from being skipped.
                    i--;
                }
            }
            // Stops scanning snapshots once every expected item has been consumed.
            if (expectedMatchedItems.size() <= 0) {
                break;
            }
        }

        return changed;
    }

    @Override
    public boolean applyExpectedItems(DiscountedBasket discountedBasket,
                                      List<ExpectedMatchingRuleItem> expectedMatchingRuleItems, boolean once) {
        if (promotions.size() <= 0) {
            return false;
        }

        boolean changed = false;
        for (PromotionSnapshot promotion : promotions) {
            for (int i = 0; i <= expectedMatchingRuleItems.size() - 1; i++) {
                ExpectedMatchingRuleItem item = expectedMatchingRuleItems.get(i);
                // Both the model type and the snapshot uid must match, so items of another type
                // stay in the caller's list.
                if (item.getDiscountType() == this.rule.getDiscountModelType() && item.getRuleUid() == promotion.getPromotionRule().getUid()) {
                    boolean applied = ((AbstractPromotionStrategy) rule).tryApply(context, discountedBasket, promotion, item, once);
                    if (applied) {
                        changed = true;
                    }
                    // 删除已处理的预期匹配项
                    expectedMatchingRuleItems.remove(i);
                    // The removal edits the caller's list, so on return it holds only the items
                    // that no snapshot here consumed.
                    i--;
                }
            }
            if (expectedMatchingRuleItems.size() <= 0) {
                break;
            }
        }

        return changed;
    }
}
