/*
 * After the rest of the chain has applied a promotion, checks the outcome against the expected
 * matching rules recorded in a shared DiscountMatchState. It re-runs the expected-rule collection.
 * If every recorded rule item still matches and every recorded batch total is unchanged, the
 * satisfied items are dropped from the shared state and the result stands. Otherwise it strips
 * this model's composites from the removed items, restores those items, and runs the promotion
 * again on pieces of the working items sized by per-batch quantities taken from the shared extra
 * items.
 */
package cn.garravan.valririo.checkout.discount.chain.rule;

import cn.garravan.valririo.checkout.discount.DiscountedBasket;
import cn.garravan.valririo.checkout.discount.ExpectedRuleCollector;
import cn.garravan.valririo.checkout.discount2.RuleApplier;
import cn.garravan.valririo.checkout.discount.chain.DiscountChainState;
import cn.garravan.valririo.checkout.discount.chain.DiscountHandler;
import cn.garravan.valririo.checkout.discount.chain.DiscountMatchState;
import cn.garravan.valririo.checkout.discount3.ShoppingCardDiscount;
import cn.garravan.valririo.checkout.discount.rule.basic.AbstractPromotionStrategy;
import cn.garravan.valririo.checkout.discount.request.PromotionRule;
import cn.garravan.valririo.checkout.util.BasketItemSplitter;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRule;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 处理预期优惠
 *
 */
public class ExpectedRuleHandler implements DiscountHandler {

    private DiscountModel customerDiscountModel = new DiscountModel(DiscountModelType.CUSTOMER_DISCOUNT);

    /**
     * This state is shared. removeMatchedRules shrinks its expected rule items, so later runs of
     * this handler see fewer of them.
     */
    private DiscountMatchState matchState;

    public ExpectedRuleHandler(DiscountMatchState matchState) {
        this.matchState = matchState;
    }

    @Override
    public boolean handle(DiscountChainState state, AbstractPromotionStrategy promotionFilter) {
        DiscountContext discountContext = state.getDiscountContext();
        DiscountedBasket bk = state.getDiscountResult();
        // The chain continues first; the comparison only happens when the promotion reported a
        // change.
        boolean touched = bk.getDiscountHandler().process(state, promotionFilter);
        if (!touched) {
            return touched;
        }
        // 这里根据预期匹配规则开始计算
        if (!hasExpectedItems(state)) {
            return touched;
        }
        // Collection uses every registered handler and the expected rule items that remain.
        DiscountMatchState newMatchState = ExpectedRuleCollector.getInstance().calculateWithHandlers(discountContext, bk, discountContext.getHandlerContext().getAllHandlers(), matchState.getExpectedRuleItems());
        // 如果匹配规则全部成立，则删除所有组合
        if (isMatchedState(newMatchState)) {
            removeMatchedRules(discountContext, bk);
            return true;
        }
        // 否则，就删除组合，重新应用
        // 清除所有配置的组合
        clearMatchedComposites(state);
        // 使用原有的计算方式
        return applyToBatches(state, promotionFilter);
    }

    private boolean hasExpectedItems(DiscountChainState state) {
        // With no item amounts, the answer is simply whether any rule items remain. With item
        // amounts, an applicable shopping card also returns true, which only changes the result
        // when the rule item list is empty.
        if (matchState.getItemAmounts().size() <= 0) {
            if (matchState.getExpectedRuleItems().size() <= 0) {
                return false;
            }
            return true;
        }
        DiscountContext discountContext = state.getDiscountContext();
        DiscountedBasket bk = state.getDiscountResult();
        // 如果使用的是全单VIP卡。则与VIP卡是否可使用
        List<?> shoppingCard = discountContext.getHandlerContext().getHandlersByType(DiscountModelType.SHOPPING_CARD);
        // Only the first SHOPPING_CARD handler is consulted.
        if (shoppingCard.size() > 0) {
            ShoppingCardDiscount sd = (ShoppingCardDiscount) ((RuleApplier) shoppingCard.get(0)).getRule();
            if (sd.isShoppingCardApplicable(discountContext, bk)) {
                return true;
            }
        }
        if (matchState.getExpectedRuleItems().size() <= 0) {
            return false;
        }
        return true;
    }

    private boolean applyToBatches(DiscountChainState state, AbstractPromotionStrategy promotionFilter) {
        // Returns false without running the promotion when no batch has a quantity or no piece can
        // be built.
        Map<Long, BigDecimal> batchQuantities = sumBatchQuantities(state);
        if (batchQuantities.size() <= 0) {
            return false;
        }
        List<BasketItem> items = buildBatchItems(state, batchQuantities);
        if (items.size() <= 0) {
            return false;
        }
        return applyToSubset(state, promotionFilter, items);
    }

    private List<BasketItem> buildBatchItems(DiscountChainState state, Map<Long, BigDecimal> batchQuantities) {
        DiscountedBasket bk = state.getDiscountResult();
        List<BasketItem> items = new ArrayList<>();
        for (BasketItem bi : state.getBasketItems()) {
            Long batchUid = bi.getBatchUid();
            BigDecimal unmatchedQuantity = batchQuantities.get(batchUid);
            // Items whose batch is absent or already used up are skipped.
            if (unmatchedQuantity == null || unmatchedQuantity.compareTo(BigDecimal.ZERO) <= 0) {
                continue;
            }
            BasketItem matchedItem = BasketItemSplitter.splitItem(bk, bi, unmatchedQuantity);

            items.add(matchedItem);
            // 删除匹配的批次数量
            batchQuantities.put(batchUid, unmatchedQuantity.subtract(matchedItem.getQuantity()));
        }
        return items;
    }

    private Map<Long, BigDecimal> sumBatchQuantities(DiscountChainState state) {
        DiscountModel discountModel = state.getDiscountCompositeGroup().getDiscountModel();
        int oldMatchType = discountModel.getMatchType();
        // 使用批次数量进行折扣优惠,将那些参与客户优惠的去除
        discountModel.setMatchType(2);
        Map<Long, BigDecimal> batchQuantities = new HashMap<>();
        // Sums per batch uid. Items with no discount model count fully, and items with a model
        // count only if they carry this one. For example, quantities 2 (no discount), 1 (this
        // model) and 4 (another model) in batch 3 give 3.
        for (BasketItem bi : matchState.getExtraItems()) {
            if (!bi.hasAnyDiscountModel()) {
                // 没有折扣的，直接计量
                Long key = bi.getBatchUid();
                BigDecimal quantity = batchQuantities.get(key);
                if (quantity == null) {
                    quantity = BigDecimal.ZERO;
                }
                batchQuantities.put(key, quantity.add(bi.getQuantity()));
                continue;
            }
            // 有折扣的，只计入匹配当前折扣模型的
            if (!bi.hasDiscountModel(discountModel)) {
                continue;
            }
            Long key = bi.getBatchUid();
            BigDecimal quantity = batchQuantities.get(key);
            if (quantity == null) {
                quantity = BigDecimal.ZERO;
            }
            batchQuantities.put(key, quantity.add(bi.getQuantity()));
        }
        discountModel.setMatchType(oldMatchType);
        return batchQuantities;
    }

    private boolean applyToSubset(DiscountChainState state, AbstractPromotionStrategy promotionFilter, List<BasketItem> subsets) {
        List<BasketItem> originalItems = state.getBasketItems();
        // 设置新的集合
        state.setBasketItems(subsets);
        // The promotion runs directly, not through the chain, so no further handlers are invoked
        // for the subset.
        boolean touched = promotionFilter.executePromotion(state);
        // 移除当前移除的项
        for (BasketItem bi : state.getRemovedItems()) {
            originalItems.remove(bi);
        }
        state.setBasketItems(originalItems);
        return touched;
    }

    // 移除已满足的预期匹配项
    private void removeMatchedRules(DiscountContext discountContext, DiscountedBasket bk) {
        ExpectedMatchingRule expectedRule = new ExpectedMatchingRule();
        expectedRule.setExpectedRuleItems(matchState.getExpectedRuleItems());
        // Recomputes which rule items match on the current basket; only those are dropped.
        DiscountMatchState newMatchState = ExpectedRuleCollector.getInstance().calculateByRule(discountContext, bk, expectedRule);
        List<ExpectedMatchingRuleItem> toRemoveItems = newMatchState.getExpectedRuleItems();
        // 删除此新的匹配项
        for (int i = matchState.getExpectedRuleItems().size() - 1; i >= 0; i--) {
            if (toRemoveItems.contains(matchState.getExpectedRuleItems().get(i))) {
                matchState.getExpectedRuleItems().remove(i);
            }
        }
    }

    /**
     * 清除将要应用的项的原有的组合
     */
    private void clearMatchedComposites(DiscountChainState state) {
        DiscountModel discountModel = state.getDiscountCompositeGroup().getDiscountModel();
        // The enjoy-customer-discount flag comes from the model's own promotion configuration, not
        // from the state's snapshot.
        PromotionRule promotionRule = discountModel.getPromotionRuleConfiguration().getPromotionRule();

        List<BasketItem> removedItems = state.getRemovedItems();
        boolean enjoyCustomerDiscount = promotionRule.isEnjoyCustomerDiscount();
        // Walks backwards because restoreItem removes each item from this same list.
        for (int i = removedItems.size() - 1; i >= 0; i--) {
            BasketItem removedItem = removedItems.get(i);
            removedItem.removeDiscountComposites(discountModel);
            state.restoreItem(removedItem);
            // 享受客户优惠时，若最后的组合是客户优惠，则将其一并删除
            if (enjoyCustomerDiscount) {
                List<DiscountComposite> discountComposites = removedItem.getDiscountComposites();
                // Customer-discount composites are dropped only when one sits last once this
                // model's composites are gone; a customer discount followed by other composites is
                // kept.
                if (discountComposites.size() > 0) {
                    DiscountComposite last = discountComposites.get(discountComposites.size() - 1);
                    if (last.getDiscountCompositeGroup().getDiscountModel().getDiscountModelType() == DiscountModelType.CUSTOMER_DISCOUNT) {
                        removedItem.removeDiscountComposites(customerDiscountModel);
                    }
                }
            }
        }
    }

    private boolean isMatchedState(DiscountMatchState newMatchState) {
        if (!expectedItemsContained(newMatchState)) {
            return false;
        }
        if (!batchAmountsEqual(newMatchState)) {
            return false;
        }
        return true;
    }

    private boolean batchAmountsEqual(DiscountMatchState newMatchState) {
        // The first call on matchState caches its batch totals, so this baseline stays fixed
        // across later checks.
        Map<Long, BigDecimal> sources = matchState.getBatchTotals();
        Map<Long, BigDecimal> targets = newMatchState.getBatchTotals();
        // Only batches in the recorded totals are compared. compareTo treats 10.0 and 10.00 as
        // equal, and a batch present only in the new state is ignored.
        for (Long batchUid : sources.keySet()) {
            BigDecimal sourceAmount = sources.get(batchUid);
            BigDecimal targetAmount = targets.get(batchUid);
            if (targetAmount == null) {
                // 结构发生了改变
                return false;
            }
            if (sourceAmount.compareTo(targetAmount) != 0) {
                return false;
            }
        }
        return true;
    }

    private boolean expectedItemsContained(DiscountMatchState newMatchState) {
        // Uses equals through contains; extra rule items in the new state do not matter.
        for (ExpectedMatchingRuleItem emri : matchState.getExpectedRuleItems()) {
            if (!newMatchState.getExpectedRuleItems().contains(emri)) {
                return false;
            }
        }
        return true;
    }

}
