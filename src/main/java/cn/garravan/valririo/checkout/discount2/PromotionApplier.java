/*
 * Applies one promotion strategy rule with the single snapshot the engine gave this applier by
 * uid, and does nothing while none is set. A basket pass narrows the expected matches for the
 * rule's model type to those naming this snapshot's uid. It then applies the snapshot once per
 * remaining item, or once with no item when none remain. The other entry point does the same
 * against the caller's list and removes the items it consumes.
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

public class PromotionApplier extends RuleApplier {
    /**
     * Set from outside; the engine compares it with each snapshot's rule uid when choosing this
     * applier's snapshot.
     */
    private long promotionUid;
    /**
     * Assigned or cleared by the engine on every calculate; null means there is nothing to apply.
     */
    private PromotionSnapshot promotion;


    public PromotionApplier(DiscountContext context, Discount rule) {
        super(context, rule);
    }

    public long getPromotionUid() {
        return promotionUid;
    }

    public void setPromotionUid(long promotionUid) {
        this.promotionUid = promotionUid;
    }

    public void setPromotion(PromotionSnapshot promotion) {
        this.promotion = promotion;
    }

    @Override
    public boolean applyRule(DiscountedBasket discountedBasket, boolean once) {
        if (promotion == null) {
            return false;
        }

        //获取当前规则类型的规则预期匹配项
        List<ExpectedMatchedRuleItem> expectedMatchedItems = context.getExpectedRule().
                getSelectedExpectedMatch(this.rule.getDiscountModelType(), discountedBasket.getExpectedMatchedRuleItems());

        // Walks backward so removals do not shift items still to be checked; items with uids 3, 8,
        // 3 and a snapshot uid of 3 leave two items.
        for (int i = expectedMatchedItems.size() - 1; i >= 0; i--) {
            ExpectedMatchedRuleItem expectedMatchedRuleItem = expectedMatchedItems.get(i);
            if (expectedMatchedRuleItem.getExpectedRuleItem().getRuleUid() != promotion.getPromotionRule().getUid()) {
                expectedMatchedItems.remove(i);
            }
        }

        if (expectedMatchedItems.size() <= 0) {//没有预期匹配的项
            // With no expected item left, the snapshot is still tried once with a null item.
            return ((AbstractPromotionStrategy) rule).tryApply(context, discountedBasket, promotion, null, once);
        }

        boolean changed = false;

        // Items are not removed here; each remaining item gets its own try, and any success counts
        // as a change.
        for (int i = 0; i <= expectedMatchedItems.size() - 1; i++) {
            ExpectedMatchedRuleItem expectedItem = expectedMatchedItems.get(i);
            ExpectedMatchingRuleItem  expectedMatchingRuleItem = expectedItem.getExpectedRuleItem();
            boolean applied = ((AbstractPromotionStrategy) rule).tryApply(context, discountedBasket, promotion, expectedMatchingRuleItem, once);
            if (applied) {
                changed = true;
            }
        }

        return changed;
    }

    @Override
    public boolean applyExpectedItems(DiscountedBasket discountedBasket, List<ExpectedMatchingRuleItem> expectedMatchingRuleItems, boolean once) {
        if (promotion == null) {
            return false;
        }

        boolean changed = false;
        for (int i = 0; i <= expectedMatchingRuleItems.size() - 1; i++) {
            ExpectedMatchingRuleItem item = expectedMatchingRuleItems.get(i);
            // Both type and uid must match; any other item stays in the caller's list.
            if (item.getDiscountType() == this.rule.getDiscountModelType() && item.getRuleUid() == promotion.getPromotionRule().getUid()) {
                boolean applied = ((AbstractPromotionStrategy) rule).tryApply(context, discountedBasket, promotion, item, once);
                if (applied) {
                    changed = true;
                }
                // 删除已处理的预期匹配项
                expectedMatchingRuleItems.remove(i);
                // The removal edits the caller's list, and i steps back so the item that shifted
                // into slot i is still checked.
                i--;
            }
        }
        return changed;
    }


}
