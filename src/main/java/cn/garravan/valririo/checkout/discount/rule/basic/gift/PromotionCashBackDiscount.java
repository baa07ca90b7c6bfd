/*
 * Applies a spend-threshold money-back promotion as one strategy of the discount chain.
 * prepareRules drops rules whose scope holds no basket line; selectBasketItems sets that scope
 * through the handler context's basket item filter and an optional product selection rule;
 * computeQuota bounds the uses from the stackable quantity, coupons and earlier use.
 * executePromotion counts how many thresholds the in-scope money reaches, and only when the chain
 * state is proceeding does it build a composite group, attach one money-type composite to each
 * line and pass each line to state.moveToRemoved.
 */
package cn.garravan.valririo.checkout.discount.rule.basic.gift;

import cn.garravan.valririo.checkout.db.QueryHolder;
import cn.garravan.valririo.checkout.discount.DiscountModelRegistry;
import cn.garravan.valririo.checkout.discount.DiscountedBasket;
import cn.garravan.valririo.checkout.discount.chain.DiscountChainState;
import cn.garravan.valririo.checkout.discount.request.ProductSelectionRule;
import cn.garravan.valririo.checkout.discount.request.PromotionSnapshot;
import cn.garravan.valririo.checkout.discount.rule.basic.AbstractPromotionStrategy;
import cn.garravan.valririo.checkout.discount.rule.basic.BasketItemAllTagScopeFilter;
import cn.garravan.valririo.checkout.model.CashBackRule;
import cn.garravan.valririo.checkout.util.BasketItemSplitter;
import cn.garravan.valririo.checkout.util.DecimalUtil;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 满返 (满减): every full requireAmount spent on the rule's goods takes backAmount off, as many
 * times as the money allows, within the rule's stackable quantity and the quota of the chain. The
 * money off is shared over the goods by their money, the last line taking what rounding left, so
 * the shares add up to exactly times x backAmount (never more than the goods' money).
 */
public class PromotionCashBackDiscount extends AbstractPromotionStrategy {

    public PromotionCashBackDiscount() {
        // Every instance registers itself with the shared registry when it is built.
        DiscountModelRegistry.getInstance().register(this);
    }

    @Override
    public DiscountModelType getDiscountModelType() {
        return DiscountModelType.PROMOTION_CASH_BACK;
    }

    @Override
    public List<CashBackRule> queryRules(Integer userId, Date discountDate, Long couponUid) {
        return QueryHolder.getQuery().getCashBackRules(userId, discountDate, couponUid);
    }

    @Override
    public DiscountCompositeGroup createCompositeGroup(DiscountContext context, PromotionSnapshot snapshot, boolean proceed) {
        // With proceed the group's model wraps copySnapshot() of the rule, otherwise the rule
        // itself; selectBasketItems passes false only to feed the filter, and executePromotion
        // passes true when it records a result.
        DiscountModel model = new DiscountModel(getDiscountModelType(), proceed ? snapshot.copySnapshot() : snapshot);
        DiscountCompositeGroup group = new DiscountCompositeGroup(model);
        if (snapshot.getPromotionRule().isEnjoyCustomerDiscount()) {
            // The customer discount may stay on the goods of this promotion.
            group.addCombinedDiscountModel(new DiscountModel(DiscountModelType.CUSTOMER_DISCOUNT));
        }
        return group;
    }

    /**
     * Rules no basket line is in scope for are dropped before the calculation.
     */
    @Override
    public void prepareRules(DiscountContext context, List<PromotionSnapshot> promotionSnapshots) {
        // Walks backwards so promotionSnapshots.remove(i) shifts only entries already checked; a
        // forward loop would skip the rule after each removed one.
        for (int i = promotionSnapshots.size() - 1; i >= 0; i--) {
            PromotionSnapshot snapshot = promotionSnapshots.get(i);
            List<BasketItem> items = selectBasketItems(context, snapshot, context.getBasket().getBasketItems(), null);
            if (items.isEmpty()) {
                context.getHandlerContext().addPromotionReason(new PromotionReason(snapshot, PromotionReasonType.BasketItem));
                promotionSnapshots.remove(i);
            }
        }
    }

    /**
     * The stackable quantity (none or 0: no limit); with a coupon, the coupons held times the
     * coupon's uses, none without coupons; less what the basket already used; capped by an
     * expected match count.
     */
    @Override
    public int computeQuota(DiscountContext context, DiscountedBasket basket, PromotionSnapshot snapshot, ExpectedMatchingRuleItem expectedMatchingRuleItem) {
        CashBackRule rule = (CashBackRule) snapshot;
        // A stackable quantity of 0 or less means no limit, kept as Integer.MAX_VALUE, which the
        // later steps never subtract from.
        int quota = rule.getStackableQuantity() > 0 ? rule.getStackableQuantity() : Integer.MAX_VALUE;
        if (rule.hasPromotionCoupon()) {
            int couponCount = context.getDiscountCredential().getCouponSize(rule.getPromotionCoupon().getUid());
            // A coupon rule with no coupons of its uid in the credential gets 0 at once, skipping
            // the use count and expected match steps.
            if (couponCount <= 0) {
                return 0;
            }
            int priority = rule.getPriority();
            // With coupons the quota is couponCount times rule.getPriority(), replacing the
            // stackable figure; a priority of Integer.MAX_VALUE keeps it unlimited. Example: 2
            // coupons and priority 3 give 6.
            quota = priority == Integer.MAX_VALUE ? Integer.MAX_VALUE : couponCount * priority;
        }
        if (quota != Integer.MAX_VALUE) {
            // Example: stackable quantity 3 with 1 use already in this basket leaves 2, and an
            // expected match count of 1 then lowers it to 1.
            quota = quota - basket.getPromotionUseCount(rule);
        }
        if (expectedMatchingRuleItem != null && expectedMatchingRuleItem.getMatchCount() != null) {
            quota = Math.min(quota, expectedMatchingRuleItem.getMatchCount());
        }
        return quota;
    }

    /**
     * The lines the stacking rules let take this model, narrowed to the rule's product selection
     * when it has one.
     */
    @Override
    public List<BasketItem> selectBasketItems(DiscountContext context, PromotionSnapshot snapshot, List<BasketItem> basketItems, ExpectedMatchingRuleItem expectedMatchingRuleItem) {
        CashBackRule rule = (CashBackRule) snapshot;
        DiscountCompositeGroup group = createCompositeGroup(context, rule, false);
        List<BasketItem> items = context.getHandlerContext().getBasketItemFilter().filter(basketItems, group);
        // No lines after filtering, or a selection rule uid of 0 or less, returns the filter's
        // result without a query.
        if (items.isEmpty() || rule.getPromotionProductSelectionRuleUid() <= 0) {
            return items;
        }
        ProductSelectionRule selectionRule = QueryHolder.getQuery().getProductSelectionRule(rule.getPromotionProductSelectionRuleUid(), context.getUserId());
        // A selection rule the query cannot find leaves the filtered lines as they are rather than
        // dropping them.
        if (selectionRule == null) {
            return items;
        }
        return BasketItemAllTagScopeFilter.filterByScope(items, selectionRule);
    }

    @Override
    public boolean executePromotion(DiscountChainState state) {
        DiscountContext context = state.getDiscountContext();
        DiscountedBasket basket = state.getDiscountResult();
        CashBackRule rule = (CashBackRule) state.getPromotionRule();
        // The loop below calls state.moveToRemoved on each line, so it iterates its own copy,
        // unaffected by whatever that call does to the state's list.
        List<BasketItem> items = new ArrayList<>(state.getBasketItems());
        ExpectedMatchingRuleItem expectedItem = state.getExpectedRuleItem();

        BigDecimal requireAmount = rule.getRequireAmount();
        BigDecimal backAmount = rule.getBackAmount();
        BigDecimal total = BasketItemSplitter.sumTotalMoney(DiscountMode.Enjoy_Promotion, items);
        // A missing threshold or money-back amount, a money-back of 0 or less, or lines with no
        // positive promotion money all end with a MoneyRequire reason and no discount.
        if (requireAmount == null || backAmount == null || backAmount.compareTo(BigDecimal.ZERO) <= 0
                || total.compareTo(BigDecimal.ZERO) <= 0) {
            context.getHandlerContext().addResultPromotionReason(basket, new PromotionReason(rule, PromotionReasonType.MoneyRequire));
            return false;
        }
        int times;
        // A threshold of 0 or less counts as reached once, so backAmount is given a single time
        // however much is spent.
        if (requireAmount.compareTo(BigDecimal.ZERO) <= 0) {
            times = 1;
        } else {
            // Whole thresholds only, rounded down, capped at Integer.MAX_VALUE before intValue so
            // a huge quotient cannot wrap to a negative int. Example: total 250 and threshold 100
            // give 2.
            times = total.divide(requireAmount, 0, BigDecimal.ROUND_DOWN).min(new BigDecimal(Integer.MAX_VALUE)).intValue();
        }
        // Also capped by state.getRuleIndex(); at 0 or below that makes times 0, and the rule ends
        // with MoneyRequire.
        times = Math.min(times, state.getRuleIndex());
        if (times <= 0) {
            context.getHandlerContext().addResultPromotionReason(basket, new PromotionReason(rule, PromotionReasonType.MoneyRequire));
            return false;
        }
        // Without proceed this only reports that the rule would apply: no group, no composites and
        // no lines moved.
        if (!state.isProceed()) {
            return true;
        }

        // Example: backAmount 30 times 2 gives 60; if the lines hold only 50, the money off is 50,
        // so it never exceeds the goods' money.
        BigDecimal discountMoney = DecimalUtil.roundMoney(backAmount.multiply(new BigDecimal(times))).min(total);
        DiscountCompositeGroup group = createCompositeGroup(context, rule, true);
        group.addUseCount(times);
        if (expectedItem != null) {
            group.addExpectedRuleItem(new ExpectedMatchedRuleItem(expectedItem, times));
        }

        BigDecimal remainingMoney = total;
        BigDecimal remainingDiscount = discountMoney;
        for (int i = 0; i < items.size(); i++) {
            BasketItem item = items.get(i);
            BigDecimal itemMoney = item.getTotalMoney(DiscountMode.Enjoy_Promotion);
            remainingMoney = remainingMoney.subtract(itemMoney);
            BigDecimal share;
            // The last line, or any line reached once the earlier ones have used up the total,
            // takes all the money off still left, so the shares add up to discountMoney exactly
            // despite rounding.
            if (remainingMoney.compareTo(BigDecimal.ZERO) <= 0 || i == items.size() - 1) {
                share = remainingDiscount;
            } else {
                // A share in proportion to the line's money, rounded and capped at what is left,
                // so rounding up cannot overshoot. Example: lines of 100 and 150, total 250, money
                // off 60: the first gets 24, leaving 36 for the last.
                share = DecimalUtil.roundMoney(discountMoney.multiply(itemMoney).divide(total, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP));
                share = share.min(remainingDiscount);
            }
            remainingDiscount = remainingDiscount.subtract(share);
            addComposite(group, item, share);
            // Called for every line, including one whose share is 0; such a line still gets a
            // composite, typed NONE.
            state.moveToRemoved(item);
        }
        return true;
    }

    /**
     * Money type: the share comes off the line's money; the price off is the price less the
     * rounded price left per unit, and the discount is the percent still paid.
     */
    private void addComposite(DiscountCompositeGroup group, BasketItem item, BigDecimal share) {
        BigDecimal price = item.getTotalPrice(DiscountMode.Enjoy_Promotion);
        BigDecimal money = item.getTotalMoney(DiscountMode.Enjoy_Promotion);
        DiscountComposite composite = new DiscountComposite(group);
        composite.setDiscountMode(DiscountMode.Enjoy_Promotion);
        composite.setCalculateType(CalculateType.Money);
        composite.setDiscountType(share.compareTo(BigDecimal.ZERO) == 0 ? DiscountType.NONE : DiscountType.PROMOTION_CASH_BACK);
        composite.setQuantity(item.getQuantity());
        composite.setDiscountMoney(share);
        // A quantity of 0 keeps the full price, avoiding a division by zero and giving a price off
        // of 0. Example: 1 unit, price 100, money 100, share 24: 76 is left, so the price off is
        // 24.
        BigDecimal unitLeft = item.getQuantity().compareTo(BigDecimal.ZERO) == 0 ? price
                : DecimalUtil.roundPrice(money.subtract(share).divide(item.getQuantity(), DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP));
        composite.setDiscountPrice(price.subtract(unitLeft));
        if (money.compareTo(BigDecimal.ZERO) == 0) {
            // Money of 0 is shown as 100, avoiding a division by zero. With the example above,
            // (100 − 24) / 100 × 100 gives 76.
            composite.setDiscount(DecimalUtil.HUNDRED);
        } else {
            composite.setDiscount(DecimalUtil.roundDiscount(money.subtract(share).divide(money, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP).multiply(DecimalUtil.HUNDRED)));
        }
        // The credential fields keep the price and money from before this share, so the original
        // amounts stay beside the discounted ones.
        composite.setCredentialPrice(price);
        composite.setCredentialMoney(money);
        item.addDiscountComposite(composite);
    }
}
