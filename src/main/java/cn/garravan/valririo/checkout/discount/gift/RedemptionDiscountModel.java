/*
 * Decides whether a trade-up promotion fits a basket, and if it does, spreads the trade-up saving
 * over the matching basket lines. executePromotion checks two things: that every product in the
 * rule's redemption list is in the basket, and that the spend on other goods reaches the rule's
 * required total. When both hold and the chain state allows it, distributeRedemption divides the
 * saving among the redemption items. distributeToItem then splits those products' lines and
 * attaches a priced composite to each part. applyDiscountComposites afterwards tags every
 * remaining line with a zero-money composite of the same group. prepareRules and selectBasketItems
 * drop rules early when no matched basket item belongs to the redemption list.
 */
package cn.garravan.valririo.checkout.discount.gift;

import cn.garravan.valririo.checkout.discount.DiscountModelRegistry;
import cn.garravan.valririo.checkout.discount.DiscountedBasket;
import cn.garravan.valririo.checkout.discount.request.RedemptionRule;
import cn.garravan.valririo.checkout.discount.request.PromotionSnapshot;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.CalculateType;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountMode;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchedRuleItem;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;
import cn.garravan.valririo.checkout.vo.PromotionReason;
import cn.garravan.valririo.checkout.vo.PromotionReasonType;
import cn.garravan.valririo.checkout.vo.RedemptionBasketItem;
import cn.garravan.valririo.checkout.discount.chain.DiscountChainState;
import cn.garravan.valririo.checkout.discount.rule.basic.AbstractPromotionStrategy;
import cn.garravan.valririo.checkout.db.QueryHolder;
import cn.garravan.valririo.checkout.util.BasketItemSplitter;
import cn.garravan.valririo.checkout.util.DecimalUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * 换购促销规则的折扣模型。
 */
public class RedemptionDiscountModel extends AbstractPromotionStrategy {
    /**
     * Each construction registers the new instance with the singleton DiscountModelRegistry.
     */
    public RedemptionDiscountModel() {
        DiscountModelRegistry.getInstance().register(this);
    }
    @Override
    public DiscountModelType getDiscountModelType() {
        return DiscountModelType.PROMOTION_PRODUCT_REDEMPTION;
    }

    @Override
    public List<RedemptionRule> queryRules(Integer status, Date refDate, Long FK_UID_REF) {
        return QueryHolder.getQuery().queryRedemptionRules(status,refDate,FK_UID_REF);
    }

    @Override
    public DiscountCompositeGroup createCompositeGroup(DiscountContext context, PromotionSnapshot rule, boolean logSnapshot) {
        // When logSnapshot is true the model holds rule.copySnapshot() instead of the rule.
        // executePromotion passes true for the group it applies, and selectBasketItems passes
        // false because it only matches.
        DiscountModel discountModel = new DiscountModel(getDiscountModelType(), logSnapshot ? rule.copySnapshot() : rule);
        return new DiscountCompositeGroup(discountModel);
    }

    @Override
    public boolean executePromotion(DiscountChainState state) {
        DiscountContext context = state.getDiscountContext();
        DiscountedBasket discountedBasket = state.getDiscountResult();
        RedemptionRule promotion = (RedemptionRule) state.getPromotionRule();
        List<BasketItem> basketItems = state.getBasketItems();
        ExpectedMatchingRuleItem expectedMatchingRuleItem = state.getExpectedRuleItem();

        // redemptionAmount sums, per redemption item, quantity times sell price rounded to money.
        // If a product is missing, the loop breaks and the sum is partial, but match is false then
        // and only the product reason is reported.
        List<RedemptionBasketItem> redemptionBasketItems = promotion.getRedemptionBasketItems();
        BigDecimal redemptionAmount = BigDecimal.ZERO;
        boolean productSatisfied = true;
        for (BasketItem redemptionBasketItem : redemptionBasketItems) {
            if (!containsProduct(basketItems, redemptionBasketItem)) {
                productSatisfied = false;
                break;
            }
            redemptionAmount = redemptionAmount.add(DecimalUtil.roundMoney(redemptionBasketItem.getQuantity().multiply(redemptionBasketItem.getSellPrice())));
        }
        BigDecimal payableTotal = BasketItemSplitter.getTotalAmount(basketItems);
        // The required total is compared against the basket total minus the redemption items'
        // value, not the full basket total.
        boolean amountSatisfied = isAmountSatisfied(payableTotal, promotion, redemptionAmount);
        boolean match = productSatisfied && amountSatisfied;
        // match is computed and returned even when state.isProceed() is false; in that case
        // nothing is applied, but reasons are still recorded.
        if (match && state.isProceed()) {
            DiscountCompositeGroup compositeGroup = createCompositeGroup(context, promotion, true);
            discountedBasket.setRedemptionPrice(promotion.getRedemptionPrice());
            // The additional price is basket total minus redemption value plus the rule's
            // redemption price. For example, 250 - 100 + 20 = 170.
            discountedBasket.setAdditionalPrice(payableTotal.subtract(redemptionAmount).add(promotion.getRedemptionPrice()));
            for (RedemptionBasketItem redemptionBasketItem : redemptionBasketItems) {
                discountedBasket.getRedemptionBasketItems().add(redemptionBasketItem);
            }
            // Each application counts once, which fits computeQuota always returning 1.
            compositeGroup.addUseCount(1);
            if (expectedMatchingRuleItem != null) {
                compositeGroup.addExpectedRuleItem(new ExpectedMatchedRuleItem(expectedMatchingRuleItem, 1));
            }
            // Redemption lines are split off first, so applyDiscountComposites afterwards works on
            // the state's basket items as they stand after those splits.
            distributeRedemption(state, redemptionBasketItems, compositeGroup, redemptionAmount);
            applyDiscountComposites(state, compositeGroup);
        }
        // A missing product takes priority, so the money reason is recorded only when every
        // redemption product was found.
        if (!productSatisfied) {
            context.getHandlerContext().addPromotionReason(discountedBasket, new PromotionReason(promotion, PromotionReasonType.BasketItem));
        } else if (!amountSatisfied) {
            context.getHandlerContext().addPromotionReason(discountedBasket, new PromotionReason(promotion, PromotionReasonType.MoneyRequire));
        }
        return match;
    }

    /**
     * Walks the lines from last to first and splits off each line's whole quantity. Every part
     * gets a composite of the same group with type NONE, zero discount money and price, and
     * FULL_DISCOUNT. These lines count toward the promotion without being reduced.
     */
    private void applyDiscountComposites(DiscountChainState state, DiscountCompositeGroup compositeGroup) {
        DiscountedBasket basket = state.getDiscountResult();
        List<BasketItem> basketItems = state.getBasketItems();
        for (int i = basketItems.size() - 1; i >= 0; i--) {
            BasketItem basketItem = basketItems.get(i);
            BasketItem splitItem = BasketItemSplitter.split(basket, basketItem, basketItem.getQuantity());
            state.moveToRemoved(splitItem);
            DiscountComposite composite = new DiscountComposite(compositeGroup);
            composite.setDiscountMode(DiscountMode.Enjoy_Promotion);
            composite.setCalculateType(CalculateType.Money);
            composite.setDiscountType(DiscountType.NONE);
            composite.setQuantity(basketItem.getQuantity());
            composite.setDiscountPrice(BigDecimal.ZERO);
            composite.setDiscount(DecimalUtil.FULL_DISCOUNT);
            composite.setDiscountMoney(BigDecimal.ZERO);
            composite.setCredentialPrice(basketItem.getTotalPrice(DiscountMode.Enjoy_Promotion));
            composite.setCredentialMoney(basketItem.getTotalMoney(DiscountMode.Enjoy_Promotion));
            splitItem.addDiscountComposite(composite);
        }
    }

    /**
     * Spreads the saving, which is redemption value minus redemption price, over the redemption
     * items by value weight, from the last item down. Item 0 receives whatever is left, so
     * rounding never loses cents. Example: item values 30 and 70 with redemption price 20 give a
     * saving of 80. Item 1 has weight 0.7 and gets 56, and item 0 gets 80 - 56 = 24.
     */
    private void distributeRedemption(DiscountChainState state, List<RedemptionBasketItem> redemptionBasketItems, DiscountCompositeGroup compositeGroup, BigDecimal redemptionAmount) {
        RedemptionRule promotion = (RedemptionRule) state.getPromotionRule();
        BigDecimal distributableAmount = redemptionAmount.subtract(promotion.getRedemptionPrice());
        BigDecimal distributedAmount = distributableAmount;
        for (int i = redemptionBasketItems.size() - 1; i >= 0; i--) {
            RedemptionBasketItem redemptionBasketItem = redemptionBasketItems.get(i);
            if (i > 0) {
                BigDecimal itemRedemptionAmount = DecimalUtil.roundMoney(redemptionBasketItem.getQuantity().multiply(redemptionBasketItem.getSellPrice()));
                // The weight is kept at DIVIDE_SCALE and only the resulting amount is rounded to
                // money.
                BigDecimal itemWeight = itemRedemptionAmount.divide(redemptionAmount, DecimalUtil.DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP);
                BigDecimal itemAmount = DecimalUtil.roundMoney(distributableAmount.multiply(itemWeight));
                distributedAmount = distributedAmount.subtract(itemAmount);
                distributeToItem(state, redemptionBasketItem, compositeGroup, itemAmount);
            } else {
                distributeToItem(state, redemptionBasketItem, compositeGroup, distributedAmount);
            }
        }
    }

    /**
     * Takes the redemption item's quantity from basket lines of the same product, scanning from
     * the end. Each chunk is the smaller of the line quantity and the quantity still needed.
     * Proportional chunks get itemAmount times chunk over total quantity, and the final chunk gets
     * the remainder. Example: itemAmount 56, quantity 3, lines of 2 then 5 from the end. The first
     * chunk takes 2 and gets 37.33, and the next takes 1 and gets 18.67.
     */
    private void distributeToItem(DiscountChainState state, RedemptionBasketItem redemptionBasketItem, DiscountCompositeGroup compositeGroup, BigDecimal itemAmount) {
        DiscountedBasket basket = state.getDiscountResult();
        List<BasketItem> normalItems = state.getBasketItems();
        BigDecimal targetQuantity = redemptionBasketItem.getQuantity();
        BigDecimal distributedAmount = itemAmount;
        for (int i = normalItems.size() - 1; i >= 0; i--) {
            BasketItem basketItem = normalItems.get(i);
            if (!Objects.equals(basketItem.getProductUid(), redemptionBasketItem.getProductUid())) {
                continue;
            }
            BigDecimal itemQuantity = basketItem.getQuantity();
            if (itemQuantity.compareTo(targetQuantity) > 0) {
                itemQuantity = targetQuantity;
            }
            targetQuantity = targetQuantity.subtract(itemQuantity);
            BigDecimal splitAmount;

            // The remainder goes to the chunk that meets the target quantity or to the line at
            // index 0, because no later line can absorb it.
            if (i == 0 || targetQuantity.compareTo(BigDecimal.ZERO) <= 0) {
                splitAmount = distributedAmount;
            } else {
                splitAmount = DecimalUtil.roundMoney(itemAmount.multiply(itemQuantity).divide(redemptionBasketItem.getQuantity(), DecimalUtil.DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP));
                distributedAmount = distributedAmount.subtract(splitAmount);
            }

            BasketItem splitItem = BasketItemSplitter.split(basket, basketItem, itemQuantity);
            state.moveToRemoved(splitItem);

            // The credential money is the line's Enjoy_Promotion unit price times the chunk
            // quantity, rounded to money. Both the discount ratio and the per-unit price are based
            // on it.
            BigDecimal itemPrice = basketItem.getTotalPrice(DiscountMode.Enjoy_Promotion);
            BigDecimal credentialMoney = DecimalUtil.roundMoney(itemPrice.multiply(itemQuantity));
            DiscountComposite composite = new DiscountComposite(compositeGroup);
            composite.setDiscountMode(DiscountMode.Enjoy_Promotion);
            composite.setCalculateType(CalculateType.Money);
            composite.setDiscountType(DiscountType.PROMOTION_PRODUCT_REDEMPTION);
            composite.setQuantity(itemQuantity);
            // The discount is the kept share of credential money scaled to FULL_DISCOUNT, so a
            // split equal to the full credential gives zero. A zero credential money skips the
            // division and uses FULL_DISCOUNT.
            BigDecimal discount = (credentialMoney.compareTo(BigDecimal.ZERO) == 0)
                    ? DecimalUtil.FULL_DISCOUNT
                    : DecimalUtil.roundDiscount(DecimalUtil.FULL_DISCOUNT.subtract(splitAmount.divide(credentialMoney, DecimalUtil.DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP).multiply(DecimalUtil.FULL_DISCOUNT)));
            composite.setDiscount(discount);
            composite.setDiscountMoney(splitAmount);
            // The discount price is the unit price minus the rounded per-unit amount still payable
            // after the split.
            composite.setDiscountPrice(itemPrice.subtract(DecimalUtil.roundPrice(credentialMoney.subtract(splitAmount).divide(itemQuantity, DecimalUtil.DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP))));
            composite.setCredentialPrice(itemPrice);
            composite.setCredentialMoney(credentialMoney);
            splitItem.addDiscountComposite(composite);

            // Stops once the redemption quantity is covered, so later lines of the same product
            // stay untouched.
            if (targetQuantity.compareTo(BigDecimal.ZERO) <= 0) {
                break;
            }
        }
    }

    /**
     * Example: a total of 250 with redemption value 100 leaves 150. That passes a required total
     * of 150, because equality counts.
     */
    private boolean isAmountSatisfied(BigDecimal purchaseTotal, RedemptionRule promotion, BigDecimal redemptionAmount) {
        BigDecimal reuqireTotalAmount = promotion.getRequireTotalAmount();
        BigDecimal payableTotal = purchaseTotal.subtract(redemptionAmount);
        return payableTotal.compareTo(reuqireTotalAmount) >= 0;
    }

    /**
     * Returns true at the first basket item whose product uid compares == to the redemption item's
     * uid.
     */
    private boolean containsProduct(List<BasketItem> basketItems, BasketItem redemptionBasketItem) {
        for (BasketItem basketItem : basketItems) {
            if (basketItem.getProductUid() == redemptionBasketItem.getProductUid()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void prepareRules(DiscountContext context, List<PromotionSnapshot> rules) {
        // 去掉无法匹配的规则
        for (int i = rules.size() - 1; i >= 0; i--) {
            // The loop runs backwards so that removing index i does not shift the items still to
            // be checked.
            RedemptionRule promotion = (RedemptionRule) rules.get(i);
            List<BasketItem> selectedBasketItems = selectBasketItems(context, promotion, context.getBasket().getBasketItems(), null);
            if (selectedBasketItems.size() == 0) {
                // Dropped rules are reported through addRulePromotionReason with the BasketItem
                // reason, separate from the per-basket reasons that executePromotion records.
                context.getHandlerContext().addRulePromotionReason(new PromotionReason(promotion, PromotionReasonType.BasketItem));
                rules.remove(i);
            }
        }
    }

    @Override
    public List<BasketItem> selectBasketItems(DiscountContext context, PromotionSnapshot rule, List<BasketItem> basketItems, ExpectedMatchingRuleItem expectedMatchingRuleItem) {
        // 获取所有符合判定条件的商品
        RedemptionRule promotion = (RedemptionRule) rule;
        DiscountCompositeGroup compositeGroup =createCompositeGroup(context, promotion, false);
        // The matcher applies the rule's general item conditions through a non-snapshot group. The
        // list it returns is then filtered in place.
        List<BasketItem> selectedBasketItemList=context.getHandlerContext().getBasketItemMatcher().match(basketItems, compositeGroup);
        if (selectedBasketItemList.size() <= 0) {
            return selectedBasketItemList;
        }
        List<Long> redemptionProductUids = new ArrayList<>();
        for (RedemptionBasketItem redemptionBasketItem : promotion.getRedemptionBasketItems()) {
            redemptionProductUids.add(redemptionBasketItem.getProductUid());
        }
        // 只留下有指定商品的商品
        for (int i = selectedBasketItemList.size() - 1; i >= 0; i--) {
            BasketItem basketItem = selectedBasketItemList.get(i);
            if (!redemptionProductUids.contains(basketItem.getProductUid())) {
                selectedBasketItemList.remove(i);
            }
        }
        return selectedBasketItemList;
    }

    @Override
    public int computeQuota(DiscountContext context, DiscountedBasket basket, PromotionSnapshot rule, ExpectedMatchingRuleItem expectedMatchingRuleItem) {
        // The quota is fixed at one whatever the basket, rule or expected item.
        return 1;
    }
}
