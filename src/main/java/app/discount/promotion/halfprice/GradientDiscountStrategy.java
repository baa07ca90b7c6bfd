/*
 * Applies tiered discounts that depend on how much money the matched items reach. Coupons are
 * loaded through ApiProvider and dropped when their product rule selects nothing in the basket,
 * and each coupon's tiers are sorted with the highest threshold first. apply first pairs coupons
 * with expected rule items, then, outside recalculation, runs every coupon again without one.
 * applyRule narrows the session's items to the coupon's products and dispatches a DiscountRequest
 * to the session listener. matchesCondition picks the highest tier reached, and applyTier attaches
 * rate, money or price composites to split-off items according to the rule's level.
 */
package app.discount.promotion.halfprice;

import app.api.ApiProvider;
import cn.garravan.valririo.checkout.util.BasketItemSplitter;
import app.checkout.util.MoneyUtils;
import app.checkout.discount.DiscountSession;
import app.checkout.discount3.AbstractDiscountFilter;
import app.checkout.discount3.ProductRuleFilter;
import app.checkout.promotion.AmountBreakdown2;
import app.checkout.promotion.QuantityDiscount;
import app.checkout.promotion.SaleContainer;
import app.discount.chain.DiscountRequest;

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
import cn.garravan.valririo.checkout.vo.SubjectType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GradientDiscountStrategy extends AbstractDiscountFilter {
    /**
     * Returned by getModelType; it selects the expected rule items in apply and tags every
     * DiscountModel built by createGroup.
     */
    public static final DiscountModelType modelType = DiscountModelType.PROMOTION_GRADIENT_DISCOUNT;

    @Override
    public void apply(DiscountContext context, DiscountSession session) {
        List<QuantityDiscount> validCoupons = findDiscountItems(context, session);
        if (validCoupons.isEmpty()) {
            return;
        }

        // Each expected rule item for this model type is used by at most one coupon: the first
        // coupon with the same rule uid applies it and removes it, and the outer loop stops once
        // the list is empty. Walking backwards keeps the remaining indices valid across remove(i).
        List<ExpectedMatchedRuleItem> ruleMatchedItems = context.getExpectedRule().getSelectedExpectedMatchRuleGoodsType(getModelType(), session.getExpectedRuleItems2());
        if (ruleMatchedItems.size() > 0) {
            for (QuantityDiscount coupon : validCoupons) {
                for (int i = ruleMatchedItems.size() - 1; i >= 0; i--) {
                    ExpectedMatchingRuleItem item = ruleMatchedItems.get(i).getExpectedRuleItem();
                    if (coupon.getProductInfo().getRuleUid() == item.getRuleUid()) {
                        applyRule(context, session, coupon, item);
                        ruleMatchedItems.remove(i);
                    }
                }
                if (ruleMatchedItems.size() <= 0) {
                    break;
                }
            }
        }

        // Outside recalculation every valid coupon is also tried with no expected item, including
        // coupons already applied above.
        if (!session.isRecalculating()) {
            for (QuantityDiscount coupon : validCoupons) {
                applyRule(context, session, coupon, null);
            }
        }
    }

    /**
     * The group built here is not cloned and serves only to ask the session which items are open
     * to this model and any combined customer-discount model; the group that records the discount
     * is built in applyTier.
     */
    private void applyRule(DiscountContext context, DiscountSession session, QuantityDiscount rule, ExpectedMatchingRuleItem matchedItem) {
        DiscountCompositeGroup group = createGroup(context, session, rule, false);

        List<BasketItem> items = session.getItemsForModels(group.getDiscountModel(), group.getCombinedDiscountModels());
        if (items == null || items.size() <= 0) return;
        // Keeps only the items the coupon's product rule selects; no request is dispatched when
        // none remain.
        List<BasketItem> selected = ProductRuleFilter.selectItems(items, ApiProvider.getInstance().loadRuleItems(rule.getRuleId(), context.getUserId()));
        if (selected != null && selected.size() > 0) {
            DiscountRequest discountRequest = new DiscountRequest(context, session, group, rule, selected, matchedItem, 1);
            session.getListener().dispatch(discountRequest, this);
        }
    }

    /**
     * After the inherited filtering, a coupon with a positive rule id is removed when its product
     * rule selects no item in the whole basket; coupons with a rule id of zero or less skip this
     * check. Walking backwards lets remove(i) run without skipping a candidate.
     */
    @Override
    protected <T extends SaleContainer> void applyFilters(List<T> candidates, DiscountSession session) {
        super.applyFilters(candidates, session);

        List<BasketItem> items = session.getBasket().getBasketItems();
        for (int i = candidates.size() - 1; i >= 0; i--) {
            QuantityDiscount coupon = (QuantityDiscount) candidates.get(i);
            if (coupon.getRuleId() > 0) {
                List<BasketItem> selected = ProductRuleFilter.selectItems(items, ApiProvider.getInstance().loadRuleItems(coupon.getRuleId(), session.getDiscountContext().getUserId()));
                if (selected.isEmpty()) {
                    candidates.remove(i);
                }
            }
        }
    }

    public long getTypeId() {
        return 1000050000L;
    }

    @Override
    public DiscountModelType getModelType() {
        return modelType;
    }

    @Override
    public List<QuantityDiscount> loadCouponItems(Integer memberType, Date queryDate, Long userId) {
        return ApiProvider.getInstance().loadGradientCoupons(memberType, queryDate, userId);
    }

    /**
     * After the inherited ordering, each coupon's tiers are sorted by descending original amount
     * so that tryApplyTier's first match is the highest threshold reached: tiers 100, 300, 200
     * become 300, 200, 100, and a total of 250 selects the 200 tier.
     */
    @Override
    protected <T extends SaleContainer> void sortItems(DiscountContext context, DiscountSession session, List<T> candidates) {
        super.sortItems(context, session, candidates);

        for (T container : candidates) {
            QuantityDiscount rule = (QuantityDiscount) container;
            Collections.sort(rule.getSubItems(), new GradientTierComparator(context));
        }
    }

    /**
     * Orders tiers by original amount, largest first; the context given to the constructor is not
     * kept.
     */
    private class GradientTierComparator implements Comparator<AmountBreakdown2> {
        public GradientTierComparator(DiscountContext context) {
        }

        @Override
        public int compare(AmountBreakdown2 a, AmountBreakdown2 b) {
            BigDecimal originalA = a.getOriginalAmount();
            BigDecimal originalB = b.getOriginalAmount();
            return originalB.compareTo(originalA);
        }
    }

    @Override
    public boolean matchesCondition(DiscountRequest discountRequest) {
        QuantityDiscount rule = (QuantityDiscount) discountRequest.getConfig();
        List<BasketItem> items = discountRequest.getMatchedItems();

        // With step 1 each product is judged alone: items are grouped by product uid and every
        // group can reach its own tier. Any other step judges all matched items as one total.
        // Returns true when at least one tier was applied. The order in which HashMap yields the
        // product groups is not fixed.
        if (rule.getStep() != 1) {
            return tryApplyTier(discountRequest, items);
        }

        boolean applied = false;
        Map<Long, List<BasketItem>> groups = new HashMap<Long, List<BasketItem>>();
        for (BasketItem item : items) {
            long productUid = item.getProductUid();
            List<BasketItem> group = groups.get(productUid);
            if (group == null) {
                group = new ArrayList();
                groups.put(productUid, group);
            }
            group.add(item);
        }
        for (List<BasketItem> group : groups.values()) {
            if (tryApplyTier(discountRequest, group)) applied = true;
        }
        return applied;
    }

    private boolean tryApplyTier(DiscountRequest discountRequest, List<BasketItem> items) {
        QuantityDiscount rule = (QuantityDiscount) discountRequest.getConfig();
        BigDecimal totalAmount;
        // The rule's quantity chooses the total: 1 sums money in Enjoy_Promotion mode, 0 uses
        // sumMoney, and any other value applies no tier. Only the first tier whose original amount
        // is at or below the total is applied.
        if (rule.getQuantity() == 1) {
            totalAmount = BasketItemSplitter.sumMoneyByMode(DiscountMode.Enjoy_Promotion, items);
            for (AmountBreakdown2 item : rule.getSubItems()) {
                if (totalAmount.compareTo(item.getOriginalAmount()) >= 0) {
                    applyTier(discountRequest, item, items);
                    return true;
                }
            }
        } else if (rule.getQuantity() == 0) {
            totalAmount = BasketItemSplitter.sumMoney(items);
            for (AmountBreakdown2 item : rule.getSubItems()) {
                if (totalAmount.compareTo(item.getOriginalAmount()) >= 0) {
                    applyTier(discountRequest, item, items);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Records one use in a group whose model holds a clone of the rule, plus the expected item
     * when present. Each matched item is split for its whole quantity and moved out of the matched
     * set, and the split item takes the composite: level 0 applies the tier's rate, level 1
     * spreads a fixed money amount, level 2 sets a tier price.
     */
    private void applyTier(DiscountRequest discountRequest, AmountBreakdown2 tier, List<BasketItem> allItems) {
        DiscountSession session = discountRequest.getSession();
        DiscountContext context = discountRequest.getContext();
        QuantityDiscount rule = (QuantityDiscount) discountRequest.getConfig();
        ExpectedMatchingRuleItem matchedItem = discountRequest.getExpectedItem();

        DiscountCompositeGroup group = createGroup(context, session, rule, true);
        group.addUseCount(1);
        if (matchedItem != null) {
            group.addExpectedRuleItem(new ExpectedMatchedRuleItem(matchedItem, 1));
        }
        if (rule.getLevel() == 0) {
            for (int i = allItems.size() - 1; i >= 0; i--) {
                BasketItem item = allItems.get(i);
                BasketItem splitedItem = BasketItemSplitter.splitItem(session, item, item.getQuantity());
                discountRequest.moveToUnmatched(splitedItem);
                addRateComposite(tier, group, splitedItem);
            }
        } else if (rule.getLevel() == 1) {
            // The tier's final amount is capped at the items' Enjoy_Promotion money, so the
            // discount never exceeds what the items cost.
            BigDecimal itemsMoney = BasketItemSplitter.sumMoneyByMode(DiscountMode.Enjoy_Promotion, allItems);
            BigDecimal theMoney = tier.getFinalAmount();
            if (itemsMoney.compareTo(theMoney) < 0) {
                theMoney = itemsMoney;
            }
            // Spread the amount over the items by their money; the first item takes the remainder
            BigDecimal itemDiscount = theMoney;
            BigDecimal lastMoney = theMoney;
            // From the last item down, every item except index 0 gets theMoney times its share of
            // itemsMoney, rounded, and index 0 takes what is left, so rounding never changes the
            // total. For 10 over B (index 1, money 70) and A (index 0, money 30): B gets 10 * 70 /
            // 100 = 7, lastMoney drops to 3, and A gets 3.
            for (int i = allItems.size() - 1; i >= 0; i--) {
                BasketItem item = allItems.get(i);
                if (i != 0) {
                    if (itemsMoney.compareTo(BigDecimal.ZERO) == 0) {
                        itemDiscount = BigDecimal.ZERO;
                    } else {
                        BigDecimal totalMoney = item.getTotalMoney(DiscountMode.Enjoy_Promotion);
                        itemDiscount = theMoney.multiply(totalMoney).divide(itemsMoney, MoneyUtils.roundingMode, 4);
                        itemDiscount = MoneyUtils.roundMoney(itemDiscount);
                    }
                    lastMoney = lastMoney.subtract(itemDiscount);
                }
                BasketItem splitedItem = BasketItemSplitter.splitItem(session, item, item.getQuantity());
                discountRequest.moveToUnmatched(splitedItem);
                addMoneyComposite(group, splitedItem, itemDiscount);
                // Carries the remainder forward; it is only used when the next item is index 0.
                itemDiscount = lastMoney;
            }
        } else if (rule.getLevel() == 2) {
            for (int i = allItems.size() - 1; i >= 0; i--) {
                BasketItem item = allItems.get(i);
                BasketItem splitedItem = BasketItemSplitter.splitItem(session, item, item.getQuantity());
                discountRequest.moveToUnmatched(splitedItem);
                addPriceComposite(rule, tier, group, splitedItem);
            }
        }
    }

    /**
     * clone is false for the item lookup in applyRule and true in applyTier. When the coupon's
     * product info enables customer discount, a CUSTOMER_DISCOUNT model is combined into the
     * group, and getItemsForModels in applyRule receives it as well.
     */
    private DiscountCompositeGroup createGroup(DiscountContext context, DiscountSession session, QuantityDiscount rule, boolean clone) {
        DiscountModel model = new DiscountModel(getModelType(), clone ? rule.clone() : rule);
        DiscountCompositeGroup group = new DiscountCompositeGroup(session, model);

        if (rule.getProductInfo().isCustomerDiscountEnabled()) {
            group.addCombinedDiscountModel(new DiscountModel(DiscountModelType.CUSTOMER_DISCOUNT));
        }
        return group;
    }

    /**
     * Takes theMoney off the item's Enjoy_Promotion money. The percent is 100 minus theMoney's
     * share of that money, or 100 when the money is zero, and the discount price is the price
     * minus the rounded new unit price. For price 35, quantity 2, money 70 and theMoney 7: the
     * percent is 90, the new unit price is 63 / 2 = 31.5, and the discount price is 3.5.
     */
    private void addMoneyComposite(DiscountCompositeGroup group, BasketItem item, BigDecimal theMoney) {
        BigDecimal itemPrice = item.getTotalPrice(DiscountMode.Enjoy_Promotion);
        BigDecimal itemMoney = item.getTotalMoney(DiscountMode.Enjoy_Promotion);
        DiscountComposite composite = new DiscountComposite(group);
        composite.setDiscountMode(DiscountMode.Enjoy_Promotion);
        composite.setCalculateType(CalculateType.Money);
        composite.setDiscountType(DiscountType.PROMOTION_GRADIENT_DISCOUNT);
        composite.setQuantity(item.getQuantity());

        composite.setDiscountMoney(theMoney);
        if (itemMoney.compareTo(BigDecimal.ZERO) == 0) {
            composite.setDiscount(MoneyUtils.hundred);
        } else {
            BigDecimal aa = theMoney.divide(itemMoney, MoneyUtils.roundingMode, 4).multiply(MoneyUtils.hundred);
            aa = MoneyUtils.hundred.subtract(aa);
            aa = MoneyUtils.toPercent(aa);
            composite.setDiscount(aa);
        }
        BigDecimal newPrice = MoneyUtils.roundPrice(itemMoney.subtract(theMoney).divide(item.getQuantity(), MoneyUtils.roundingMode, 4));
        newPrice = itemPrice.subtract(newPrice);
        composite.setDiscountPrice(newPrice);

        composite.setCredentialPrice(itemPrice);
        composite.setCredentialMoney(itemMoney);
        item.addDiscountComposite(composite);
    }

    /**
     * The tier's discount amount is the percent of the price still paid. The unit price is rounded
     * before it is multiplied by the quantity, so the discount money follows from the rounded
     * price. For price 20, discount 80, quantity 3 and money 60: the new price is 16, the total is
     * 48, the discount price is 4, and the discount money is 12.
     */
    private void addRateComposite(AmountBreakdown2 data, DiscountCompositeGroup group, BasketItem item) {
        BigDecimal itemPrice = item.getTotalPrice(DiscountMode.Enjoy_Promotion);
        BigDecimal itemMoney = item.getTotalMoney(DiscountMode.Enjoy_Promotion);
        BigDecimal discount = data.getDiscountAmount();
        BigDecimal newPrice = itemPrice.multiply(discount).divide(MoneyUtils.hundred, MoneyUtils.roundingMode, 4);
        newPrice = MoneyUtils.roundPrice(newPrice);
        BigDecimal totalMoney = MoneyUtils.roundMoney(newPrice.multiply(item.getQuantity()));

        DiscountComposite composite = new DiscountComposite(group);
        composite.setDiscountMode(DiscountMode.Enjoy_Promotion);
        composite.setCalculateType(CalculateType.Discount);
        composite.setDiscountType(DiscountType.PROMOTION_GRADIENT_DISCOUNT);
        composite.setQuantity(item.getQuantity());

        composite.setDiscount(discount);
        composite.setDiscountPrice(itemPrice.subtract(newPrice));
        composite.setDiscountMoney(itemMoney.subtract(totalMoney));
        composite.setCredentialPrice(itemPrice);
        composite.setCredentialMoney(itemMoney);
        item.addDiscountComposite(composite);
    }

    /**
     * The tier's tax amount is a target unit price, and the percent is that target over the item's
     * sell price, or 100 when the sell price is zero. An item with no earlier discount model is
     * set straight to the target; otherwise its already discounted price is scaled by the percent.
     * For sell price 50 and target 40 the percent is 80, so the price becomes 40, or 36 after an
     * earlier cut to 45.
     */
    private void addPriceComposite(QuantityDiscount rule, AmountBreakdown2 data, DiscountCompositeGroup group, BasketItem item) {
        BigDecimal itemPrice = item.getSellPriceAfterDiscount();
        BigDecimal itemMoney = item.getSellMoneyAfterDiscount();
        BigDecimal theTax = item.getSellPrice();

        BigDecimal discount;
        if (theTax.compareTo(BigDecimal.ZERO) == 0) {
            discount = MoneyUtils.hundred;
        } else {
            BigDecimal tmpTax = data.getTaxAmount();
            discount = tmpTax.divide(theTax, MoneyUtils.roundingMode, 4).multiply(MoneyUtils.hundred);
            discount = MoneyUtils.toPercent(discount);
        }

        BigDecimal newPrice;
        BigDecimal totalMoney;
        if (item.hasAnyDiscountModel()) {
            newPrice = MoneyUtils.roundPrice(itemPrice.multiply(discount).divide(MoneyUtils.hundred, MoneyUtils.roundingMode, 4));
            totalMoney = MoneyUtils.roundMoney(newPrice.multiply(item.getQuantity()));
        } else {
            newPrice = data.getTaxAmount();
            totalMoney = MoneyUtils.roundMoney(newPrice.multiply(item.getQuantity()));
        }

        DiscountComposite composite = new DiscountComposite(group);
        composite.setDiscountMode(DiscountMode.Enjoy_Promotion);
        composite.setSubjectType(SubjectType.Goods);
        composite.setCalculateType(CalculateType.Price);
        composite.setDiscountType(DiscountType.PROMOTION_GRADIENT_DISCOUNT);
        composite.setQuantity(item.getQuantity());

        composite.setDiscount(discount);
        composite.setDiscountPrice(itemPrice.subtract(newPrice));

        composite.setDiscountMoney(itemMoney.subtract(totalMoney));
        composite.setCredentialPrice(itemPrice);
        composite.setCredentialMoney(itemMoney);
        item.addDiscountComposite(composite);
    }
}
