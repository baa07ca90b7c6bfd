/*
 * Applies tiered promotions to a basket inside a discount chain: once a spend or quantity
 * threshold is reached, matched items get a percentage rate, a money deduction or a special price.
 * sortRules puts each rule's tiers in descending threshold order, and prepareRules drops rules
 * that have no eligible items. executePromotion matches either the whole item list or, when
 * limitSameProduct is 1, each product's items separately. tryMatch picks the first tier the total
 * reaches, and applyMatchedRule splits the matched items into the discounted basket and attaches
 * one composite per item. When nothing matches, a reason is recorded saying whether money or items
 * fell short.
 */
package cn.garravan.valririo.checkout.discount.gift;

import cn.garravan.valririo.checkout.db.QueryHolder;
import cn.garravan.valririo.checkout.discount.DiscountModelRegistry;
import cn.garravan.valririo.checkout.discount.DiscountedBasket;
import cn.garravan.valririo.checkout.discount.chain.DiscountChainState;
import cn.garravan.valririo.checkout.discount.rule.basic.AbstractPromotionStrategy;
import cn.garravan.valririo.checkout.discount.rule.basic.BasketItemAllTagScopeFilter;
import cn.garravan.valririo.checkout.util.BasketItemSplitter;
import cn.garravan.valririo.checkout.util.DecimalUtil;
import cn.garravan.valririo.checkout.discount.request.GradientDiscountItem;
import cn.garravan.valririo.checkout.discount.request.GradientDiscountRule;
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
import cn.garravan.valririo.checkout.vo.SubjectType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 满折满减优惠
 */
public class PromotionGradientDiscount extends AbstractPromotionStrategy {

    /**
     * Creating an instance registers it with the shared registry, so constructing the strategy is
     * what makes it known there.
     */
    public PromotionGradientDiscount() {
        DiscountModelRegistry.getInstance().register(this);
    }

    @Override
    public DiscountModelType getDiscountModelType() {
        return DiscountModelType.PROMOTION_GRADIENT_DISCOUNT;
    }

    /**
     * All three filters are passed unchanged to the shared query holder, which does the actual
     * rule lookup.
     */
    @Override
    public List<GradientDiscountRule> queryRules(Integer onlyCheapestOnePromotion, Date now, Long customerPrice) {
        return QueryHolder.getInstance().queryGradientDiscountRules(onlyCheapestOnePromotion, now, customerPrice);
    }

    @Override
    public DiscountCompositeGroup createCompositeGroup(DiscountContext context, PromotionSnapshot promotionRule, boolean isDynamicRule) {
        // A dynamic rule gets a copied snapshot. applyMatchedRule passes true, so each
        // application's group holds its own snapshot, while selectBasketItems passes false and
        // reuses the original.
        DiscountModel discountModel = new DiscountModel(getDiscountModelType(), isDynamicRule ? promotionRule.copy() : promotionRule);
        DiscountCompositeGroup group = new DiscountCompositeGroup(discountModel);
        // If the rule allows customer discounts, the group records the customer discount model as
        // one it can combine with.
        if (promotionRule.getPromotionRule().isEnjoyCustomerDiscount()) {
            group.addCombinedDiscountModel(new DiscountModel(DiscountModelType.CUSTOMER_DISCOUNT));
        }
        return group;
    }

    @Override
    public boolean executePromotion(DiscountChainState state) {
        GradientDiscountRule rule = (GradientDiscountRule) state.getPromotionRule();
        List<BasketItem> items = state.getBasketItems();
        DiscountContext context = state.getDiscountContext();
        DiscountedBasket discountedBasket = state.getDiscountResult();

        // Any value other than 1 pools all items, so items of different products add up toward one
        // threshold.
        if (rule.getLimitSameProduct() != 1) {
            boolean matched = this.tryMatch(state, items);
            if (!matched) {
                this.addPromotionReason(context, discountedBasket, rule);
            }
            return matched;
        } else {
            // Items are bucketed by product uid. Because this is a HashMap, the order in which
            // groups are tried is not fixed, so when the chain stops early, which product got the
            // discount can vary.
            Map<Long, List<BasketItem>> itemGroups = new HashMap<Long, List<BasketItem>>();
            for (BasketItem item : items) {
                long productUid = item.getProductUid();
                List<BasketItem> group = itemGroups.get(productUid);
                if (group == null) {
                    group = new ArrayList<BasketItem>();
                    itemGroups.put(productUid, group);
                }

                group.add(item);
            }

            // Becomes true as soon as one product group reaches a tier. Groups that fail
            // afterwards do not reset it.
            boolean anyMatched = false;
            for (List<BasketItem> groupItems : itemGroups.values()) {
                boolean matched = this.tryMatch(state, groupItems);
                if (!matched) {
                    continue;
                }

                anyMatched = true;
                // tryMatch reports a match without applying it when the state is not proceeding,
                // so there is no point trying more groups after that.
                if (!state.isProceed()) {
                    break;
                }
            }
            // A reason is recorded only when no product group reached any tier.
            if (!anyMatched) {
                this.addPromotionReason(context, discountedBasket, rule);
            }
            return anyMatched;
        }
    }

    /**
     * 生成缺少满足促销条件信息
     */
    private void addPromotionReason(DiscountContext context, DiscountedBasket discountedBasket, GradientDiscountRule rule) {
        // 金额门槛
        if (rule.getRequireType() == 1) {
            // requireType 1 reports a money shortfall. Every other value, including 0, reports an
            // item shortfall.
            context.getHandlerContext().addPromotionReason(discountedBasket, new PromotionReason(rule, PromotionReasonType.MoneyRequire));
        } else {
            context.getHandlerContext().addPromotionReason(discountedBasket, new PromotionReason(rule, PromotionReasonType.BasketItem));
        }
    }

    /**
     * Returns true whenever a tier's threshold is met, even if nothing was applied. A requireType
     * other than 0 or 1 never matches.
     */
    private boolean tryMatch(DiscountChainState state, List<BasketItem> matchedBasketItems) {
        GradientDiscountRule rule = (GradientDiscountRule) state.getPromotionRule();
        GradientDiscountItem discountItem;
        if (rule.getRequireType() == 1) {
            // 订单内容达到一定的金额才满足促销条件(满500减20，满300折8折)
            BigDecimal totalBasketItemMoney = BasketItemSplitter.sumTotalMoney(DiscountMode.Enjoy_Promotion, matchedBasketItems);
            discountItem = null;
            // 查询出是否满足规则
            for (GradientDiscountItem i : rule.getGradientItems()) {
                // This relies on sortRules having ordered the tiers in descending order. For
                // example, with tiers 500 and 300 and a total of 400, the 500 tier fails and the
                // 300 tier is taken. If the tiers were unsorted, the first reachable tier in list
                // order would win.
                if (totalBasketItemMoney.compareTo(i.getRequireValue()) >= 0) {
                    // 梯度按门槛从大到小排列，取第一个满足的
                    discountItem = i; // 只打最大打折
                    break;
                }
            }

            // 满足找出的 discountItem
            if (discountItem != null) {
                // The discount is applied only while the chain is proceeding, but the match is
                // still reported so the caller treats the rule as satisfied.
                if (state.isProceed()) {
                    applyMatchedRule(state, discountItem, matchedBasketItems);
                }
                return true;
            }
        } else if (rule.getRequireType() == 0) {
            // 订单内容达到一定的数量才满足促销条件(满5件减20，满3件打8折)
            BigDecimal totalBasketItemCount = BasketItemSplitter.sumQuantity(matchedBasketItems);
            discountItem = null;
            for (GradientDiscountItem i : rule.getGradientItems()) {
                // Quantity is compared against the same requireValue field. For example, with
                // tiers 5 and 3 and a quantity of 4, the 3 tier is chosen.
                if (totalBasketItemCount.compareTo(i.getRequireValue()) >= 0) {
                    // 同理，第二第三个足够时，取第一个
                    discountItem = i;
                    break;
                }
            }

            if (discountItem != null) {
                if (state.isProceed()) {
                    applyMatchedRule(state, discountItem, matchedBasketItems);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Each application builds a fresh composite group with a use count of 1. The expected rule
     * item, if present, is marked as consumed once.
     */
    private void applyMatchedRule(DiscountChainState state, GradientDiscountItem discountItem, List<BasketItem> matchedBasketItems) {
        DiscountContext context = state.getDiscountContext();
        DiscountedBasket discountedBasket = state.getDiscountResult();
        GradientDiscountRule promotionRule = (GradientDiscountRule) state.getPromotionRule();
        ExpectedMatchingRuleItem expectedMatchingRuleItem = state.getExpectedRuleItem();
        DiscountCompositeGroup compositeGroup = this.createCompositeGroup(context, promotionRule, true);
        compositeGroup.addUseCount(1);
        if (expectedMatchingRuleItem != null) {
            // 标记已经使用了
            compositeGroup.addExpectedRuleItem(new ExpectedMatchedRuleItem(expectedMatchingRuleItem, 1));
        }
        // discountMethod 0 is a rate, 1 is a money deduction and 2 is a special price. Any other
        // value leaves the matched items untouched.
        if (promotionRule.getDiscountMethod() == 0) {
            // 折扣
            for (int i = matchedBasketItems.size() - 1; i >= 0; i--) {
                // Each item is split for its full quantity, so the whole line moves into the
                // discounted basket.
                BasketItem item = matchedBasketItems.get(i);

                // 增加折扣商品
                BasketItem mergedBasketItem = BasketItemSplitter.split(discountedBasket, item, item.getQuantity());

                // The split item is handed to the state as removed before its composite is
                // attached.
                state.moveToRemoved(mergedBasketItem);
                // 增加组合促销规则
                this.addRateComposite(discountItem, compositeGroup, mergedBasketItem);
            }
        } else if (promotionRule.getDiscountMethod() == 1) {
            // 减钱
            BigDecimal totalMoney = BasketItemSplitter.sumTotalMoney(DiscountMode.Enjoy_Promotion, matchedBasketItems);
            // The deduction is capped at the matched total. For example, a tier that takes off 20
            // on items worth 15 deducts only 15.
            BigDecimal remainDeductMoney = discountItem.getDeductAmount();
            BigDecimal deductMoney;

            if (totalMoney.compareTo(remainDeductMoney) < 0) {
                remainDeductMoney = totalMoney; // 最多优惠到0
            }

            deductMoney = remainDeductMoney;

            // The deduction is spread in proportion to each item's money. The loop runs from the
            // last item down, and index 0 receives whatever is left. For example, deducting 20
            // from items worth 30 and 70 gives the second item 20*70/100 = 14, leaving 6 for the
            // first, so the shares always add up exactly to deductMoney.
            for (int i = matchedBasketItems.size() - 1; i >= 0; i--) {
                BasketItem item = matchedBasketItems.get(i);
                BigDecimal deductMoneyOfItem; // 此商品要优惠的金额

                // 最后一个单独处理以避免精度误差
                if (i == 0) {
                    deductMoneyOfItem = remainDeductMoney;
                } else {
                    // A zero total would divide by zero. In that case the cap above has already
                    // made the deduction zero, so every share is zero.
                    if (totalMoney.compareTo(BigDecimal.ZERO) == 0) {
                        deductMoneyOfItem = BigDecimal.ZERO;
                    } else {
                        // The item's share is computed at working scale first and only then
                        // rounded to money precision. Any rounding difference ends up in index 0's
                        // remainder.
                        deductMoneyOfItem = deductMoney.multiply(
                                item.getTotalMoney(DiscountMode.Enjoy_Promotion)).divide(totalMoney, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP);
                        deductMoneyOfItem = DecimalUtil.roundMoney(deductMoneyOfItem);
                    }
                    remainDeductMoney = remainDeductMoney.subtract(deductMoneyOfItem);
                }

                // 增加折扣商品
                BasketItem mergedBasketItem = BasketItemSplitter.split(discountedBasket, item, item.getQuantity());

                state.moveToRemoved(mergedBasketItem);
                // 增加组合促销规则
                this.addMoneyComposite(compositeGroup, mergedBasketItem, deductMoneyOfItem);
            }
        } else if (promotionRule.getDiscountMethod() == 2) {
            // 调价
            for (int i = matchedBasketItems.size() - 1; i >= 0; i--) {
                BasketItem item = matchedBasketItems.get(i);

                // 增加折扣商品
                BasketItem mergedBasketItem = BasketItemSplitter.split(discountedBasket, item, item.getQuantity());

                state.moveToRemoved(mergedBasketItem);
                this.addPriceComposite(promotionRule, discountItem, compositeGroup, mergedBasketItem);
            }
        }
    }

    /**
     * 增加折扣促销组合
     */
    private void addRateComposite(GradientDiscountItem discountItem, DiscountCompositeGroup compositeGroup, BasketItem item) {
        // The discount is a percentage out of 100. For example, price 10 at discount 80 gives 8;
        // with quantity 3 and old money 30, the new money is 24, so the discount price is 2 and
        // the discount money is 6.
        BigDecimal oldTotalPrice = item.getTotalPrice(DiscountMode.Enjoy_Promotion);
        BigDecimal oldTotalMoney = item.getTotalMoney(DiscountMode.Enjoy_Promotion);

        // 新的折扣后单价(直接折扣到商品单价上)
        BigDecimal newTotalPrice = oldTotalPrice.multiply(discountItem.getDiscount());
        newTotalPrice = newTotalPrice.divide(DecimalUtil.HUNDRED, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP);
        newTotalPrice = DecimalUtil.roundPrice(newTotalPrice);
        // 新的折扣后金额
        BigDecimal newTotalMoney = newTotalPrice.multiply(item.getQuantity());
        newTotalMoney = DecimalUtil.roundMoney(newTotalMoney);

        DiscountComposite discountComposite = new DiscountComposite(compositeGroup);
        discountComposite.setDiscountMode(DiscountMode.Enjoy_Promotion);
        discountComposite.setCalculateType(CalculateType.Discount);
        discountComposite.setDiscountType(DiscountType.PROMOTION_GRADIENT_DISCOUNT);
        discountComposite.setQuantity(item.getQuantity());
        discountComposite.setDiscount(discountItem.getDiscount());
        discountComposite.setDiscountPrice(oldTotalPrice.subtract(newTotalPrice));
        discountComposite.setDiscountMoney(oldTotalMoney.subtract(newTotalMoney));
        discountComposite.setCredentialPrice(oldTotalPrice);
        discountComposite.setCredentialMoney(oldTotalMoney);
        item.addDiscountComposite(discountComposite);
    }

    /**
     * 增加订单立减促销组合
     */
    private void addMoneyComposite(DiscountCompositeGroup compositeGroup, BasketItem item, BigDecimal discountMoney) {
        // Records the item's share of a fixed deduction, then works back to an equivalent
        // percentage and a per-unit price reduction.
        BigDecimal oldTotalPrice = item.getTotalPrice(DiscountMode.Enjoy_Promotion);
        BigDecimal oldTotalMoney = item.getTotalMoney(DiscountMode.Enjoy_Promotion);

        DiscountComposite discountComposite = new DiscountComposite(compositeGroup);
        discountComposite.setDiscountMode(DiscountMode.Enjoy_Promotion);
        discountComposite.setCalculateType(CalculateType.Money);
        discountComposite.setDiscountType(DiscountType.PROMOTION_GRADIENT_DISCOUNT);
        discountComposite.setQuantity(item.getQuantity());
        discountComposite.setDiscountMoney(discountMoney);
        // When the item's money is zero, the discount is recorded as 100, meaning no reduction.
        if (oldTotalMoney.compareTo(BigDecimal.ZERO) == 0) {
            discountComposite.setDiscount(DecimalUtil.HUNDRED);
        } else {
            // 按照优惠金额的占比还原出折扣
            // 例：优惠金额 20 元。原来是 100 元。20 / 100 = 0.2。100 - 0.2 * 100 = 80，即 8 折
            BigDecimal deductRate = discountMoney.divide(oldTotalMoney, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP);
            BigDecimal discount = DecimalUtil.HUNDRED.subtract(deductRate.multiply(DecimalUtil.HUNDRED));
            discount = DecimalUtil.roundDiscount(discount);
            discountComposite.setDiscount(discount);
        }

        BigDecimal afterDiscountGrossMoney = oldTotalMoney.subtract(discountMoney);
        // The per-unit price after deduction comes from the remaining money. For example, old
        // money 70 minus 14 over quantity 2 gives 28; against an old price of 35, the discount
        // price is 7.
        BigDecimal afterDiscountGrossPrice = afterDiscountGrossMoney.divide(item.getQuantity(), DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP);
        afterDiscountGrossPrice = DecimalUtil.roundPrice(afterDiscountGrossPrice);
        discountComposite.setDiscountPrice(oldTotalPrice.subtract(afterDiscountGrossPrice));
        discountComposite.setCredentialPrice(oldTotalPrice);
        discountComposite.setCredentialMoney(oldTotalMoney);
        item.addDiscountComposite(discountComposite);
    }

    /**
     * 增加单品调价组合
     */
    private void addPriceComposite(GradientDiscountRule promotionRule, GradientDiscountItem discountItem,
                                   DiscountCompositeGroup compositeGroup, BasketItem item) {
        // Unlike the rate and money composites, this one starts from the sell price after earlier
        // discounts, not from the promotion-mode totals.
        BigDecimal oldPrice = item.getSellPriceAfterDiscount();
        BigDecimal oldMoney = item.getSellMoneyAfterDiscount();

        // 打折比例
        BigDecimal discount;
        BigDecimal salePrice = item.getSellPrice();
        // The percentage is the special amount divided by the sell price. For example, special 8
        // on sell price 10 gives 80. A zero sell price falls back to 100.
        if (salePrice.compareTo(BigDecimal.ZERO) == 0) {
            discount = DecimalUtil.HUNDRED;
        } else {
            BigDecimal specialAmount = discountItem.getSpecialAmount();
            discount = specialAmount.divide(salePrice, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP);
            discount = discount.multiply(DecimalUtil.HUNDRED);
            discount = DecimalUtil.roundDiscount(discount);
        }

        // 调价
        BigDecimal newPrice;
        BigDecimal newMoney;
        // An item that already has discounts keeps them and has the percentage applied on top. For
        // example, a current price of 9 at 80 becomes 7.2. Otherwise the price is set straight to
        // the special amount.
        if (item.hasAnyDiscountModel()) {
            // 有价格优惠按照比例优惠，在原来的基础上继续优惠
            newPrice = oldPrice.multiply(discount);
            newPrice = newPrice.divide(DecimalUtil.HUNDRED, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP);
            newPrice = DecimalUtil.roundPrice(newPrice);

            newMoney = newPrice.multiply(item.getQuantity());
            newMoney = DecimalUtil.roundMoney(newMoney);
        } else {
            newPrice = discountItem.getSpecialAmount();
            newMoney = newPrice.multiply(item.getQuantity());
            newMoney = DecimalUtil.roundMoney(newMoney);
        }

        DiscountComposite discountComposite = new DiscountComposite(compositeGroup);
        discountComposite.setDiscountMode(DiscountMode.Enjoy_Promotion);
        // Only the special-price composite sets a subject type, marking it as a per-goods
        // adjustment.
        discountComposite.setSubjectType(SubjectType.Goods);
        discountComposite.setCalculateType(CalculateType.Price);
        discountComposite.setDiscountType(DiscountType.PROMOTION_GRADIENT_DISCOUNT);
        discountComposite.setQuantity(item.getQuantity());
        discountComposite.setDiscount(discount);
        discountComposite.setDiscountPrice(oldPrice.subtract(newPrice));
        discountComposite.setDiscountMoney(oldMoney.subtract(newMoney));
        discountComposite.setCredentialPrice(oldPrice);
        discountComposite.setCredentialMoney(oldMoney);
        item.addDiscountComposite(discountComposite);
    }

    /**
     * The quota ignores the basket, the snapshot and the expected item entirely.
     */
    @Override
    public int computeQuota(DiscountContext context, DiscountedBasket discountedBasket, PromotionSnapshot promotionRule, ExpectedMatchingRuleItem expectedMatchingRuleItem) {
        // 每个满折满减只能使用一次
        return 1;
    }

    @Override
    public void sortRules(DiscountContext context, List<PromotionSnapshot> rules) {
        // After the parent ordering, each rule's tier list is sorted in place by descending
        // requireValue, which the first-match loops in tryMatch depend on.
        super.sortRules(context, rules);
        for (PromotionSnapshot rule : rules) {
            Collections.sort(((GradientDiscountRule) rule).getGradientItems(), new DescendingLevelComparator(context));
        }
    }

    /**
     * 移除没有可参与商品的规则
     *
     * @param context     上下文信息
     * @param rules       规则信息
     */
    @Override
    public void prepareRules(DiscountContext context, List<PromotionSnapshot> rules) {
        // 没有可参与商品时做记录，后面不再处理
        for (int i = rules.size() - 1; i >= 0; i--) {
            // The loop runs backward so that remove(i) never shifts entries that have not been
            // visited yet.
            GradientDiscountRule rule = (GradientDiscountRule) rules.get(i);

            // This is called with no expected item, so eligibility is judged on the full basket
            // alone.
            List<BasketItem> filterItems = this.selectBasketItems(context, rule, context.getBasket().getBasketItems(), null);
            if (filterItems.size() == 0) {
                // This reason is recorded without a discounted basket, unlike the per-basket
                // reasons added during execution.
                context.getHandlerContext().addPromotionReason(new PromotionReason(rule, PromotionReasonType.BasketItem));
                rules.remove(i);
            }
        }
    }

    @Override
    public List<BasketItem> selectBasketItems(DiscountContext context, PromotionSnapshot promotionRule, List<BasketItem> sourceBasketItems, ExpectedMatchingRuleItem expectedMatchingRuleItem) {
        GradientDiscountRule rule = (GradientDiscountRule) promotionRule;
        // This group exists only to drive the item filter, so the snapshot is not copied.
        DiscountCompositeGroup compositeGroup = this.createCompositeGroup(context, rule, false);

        List<BasketItem> basketItems = context.getHandlerContext().getBasketItemFilter().filter(sourceBasketItems, compositeGroup);
        // When the filter leaves nothing, the tag-scope query is skipped.
        if (basketItems.size() <= 0) {
            return basketItems;
        }

        // The remaining items are narrowed to the promotion's tag scopes, looked up by promotion
        // uid (converted to Long) and user id.
        return BasketItemAllTagScopeFilter.filterByScope(basketItems,
                QueryHolder.getInstance().queryTagScopes(Long.valueOf(rule.getPromotionUid()), context.getUserId()));
    }

    /**
     * The comparator is raw and casts both arguments to GradientDiscountItem, so sorting a list
     * holding any other type throws ClassCastException.
     */
    private class DescendingLevelComparator implements Comparator {

        private DiscountContext context;

        public DescendingLevelComparator(DiscountContext context) {
            this.context = context;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return this.compareRequireValue((GradientDiscountItem) o1, (GradientDiscountItem) o2);
        }

        public int compareRequireValue(GradientDiscountItem item1, GradientDiscountItem item2) {
            BigDecimal money1 = item1.getRequireValue();
            BigDecimal money2 = item2.getRequireValue();
            // The operands are reversed to give descending order. Equal thresholds compare as 0,
            // and since Collections.sort is stable, their original order is kept.
            return money2.compareTo(money1);
        }
    }
}
