/*
 * Applies customer-point exchange rules that turn gift products already in the basket into
 * point-paid lines, optionally with a cash amount due per exchange. apply checks the context flags
 * and a positive point balance, loads rules for the products the matcher still offers, orders them
 * by gift value, and passes them to applyMatchedRules, which pairs rules with any preselected
 * expected matches. applyToRule walks each rule's tiers under a point and count budget,
 * exchangeGifts splits matching basket lines, and addExchangeComposite attaches the priced
 * composite. The candidate item list is shared and shrinks as gifts are split off, so rules and
 * tiers tried earlier take precedence over later ones.
 */
package cn.garravan.valririo.checkout.discount.point;

import cn.garravan.valririo.checkout.db.QueryHolder;
import cn.garravan.valririo.checkout.util.BasketItemSplitter;
import cn.garravan.valririo.checkout.util.DecimalUtil;
import cn.garravan.valririo.checkout.discount.DiscountModelRegistry;
import cn.garravan.valririo.checkout.discount.DiscountedBasket;
import cn.garravan.valririo.checkout.discount.request.ExchangeTier2;
import cn.garravan.valririo.checkout.discount.request.PointExchangeRule2;
import cn.garravan.valririo.checkout.discount3.DiscountRule;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PointExchangeProductAndMoneyRule implements DiscountRule {
    /**
     * Each constructed instance registers itself with the singleton DiscountModelRegistry, so
     * construction alone makes it known there.
     */
    public PointExchangeProductAndMoneyRule() {
        DiscountModelRegistry.getInstance().register(this);
    }

    @Override
    public DiscountModelType getDiscountModelType() {
        return DiscountModelType.CUSTOMER_POINT_EXCHANGE_PRODUCT_AND_MONEY;
    }

    /**
     * Builds a fresh group with a new model of this rule's type on every call; apply uses one only
     * to tell the item matcher which model it is matching for, while applyToRule creates its own
     * to collect composites.
     */
    public DiscountCompositeGroup createGroup(DiscountContext context) {
        DiscountModel discountModel = new DiscountModel(getDiscountModelType());
        DiscountCompositeGroup group = new DiscountCompositeGroup(discountModel);
        return group;
    }

    /**
     * Returns false unless point use and the product-and-money mode are both enabled, a customer
     * exists, and their balance is above zero; PointExchangeProductRule requires that same mode
     * flag to be off, so at most one of the two proceeds for a context. An empty item list or rule
     * list also gives false. With applyAll false the result only reports whether some rule could
     * apply.
     */
    @Override
    public boolean apply(DiscountContext context, DiscountedBasket discountedBasket, boolean applyAll) {
        if (!context.getApplyCustomerPoint()) {
            return false;
        }
        if (!context.getApplyPointExchangeProductAndMoneyRule()) {
            return false;
        }

        if (context.getCustomer() == null) {
            return false;
        }

        BigDecimal customerPoint = context.getCustomer().getPoint();
        if (customerPoint != null && customerPoint.compareTo(BigDecimal.ZERO) > 0) {
            List<BasketItem> items = context.getHandlerContext().getItemMatcher().getAvailableItems(discountedBasket.getBasketItems2(), createGroup(context));

            if (items != null && !items.isEmpty()) {
                List<Long> giftUids = BasketItemSplitter.getProductUids(items);

                List<PointExchangeRule2> rules = QueryHolder.getQuery().getPointExchangeRules(context.getUserId(), 0, giftUids);

                if (rules != null && !rules.isEmpty()) {
                    // Sorting first decides which rule gets the shared items when several rules
                    // target the same gift product.
                    sortByGiftValue(rules, items);
                    return applyMatchedRules(context, discountedBasket, rules, items, applyAll);
                }
            }
        }
        return false;
    }

    /**
     * When expected matches are selected for this model type, only rules named by one of them are
     * applied, each with its own matching item; otherwise every rule is tried with no expected
     * item. Each expected item is consumed once tried, whether or not it changed the basket, and
     * the outer loop stops once none remain. With applyAll false the first rule that reports a
     * change returns true at once.
     */
    private boolean applyMatchedRules(DiscountContext context, DiscountedBasket discountedBasket, List<PointExchangeRule2> rules, List<BasketItem> items, boolean applyAll) {
        boolean modified = false;
        List<ExpectedMatchedRuleItem> expectedRuleItems = context.getExpectedRule().getSelectedExpectedMatch(getDiscountModelType(), discountedBasket.getExpectedMatchedRuleItems());

        if (expectedRuleItems.size() > 0) {
            for (PointExchangeRule2 rule : rules) {
                int i = 0;
                while (i <= expectedRuleItems.size() - 1) {
                    ExpectedMatchingRuleItem expectedRuleItem = expectedRuleItems.get(i).getExpectedRuleItem();

                    if (rule.getUid() == expectedRuleItem.getRuleUid()) {
                        if (applyToRule(context, discountedBasket, rule, items, expectedRuleItem, applyAll)) {
                            if (applyAll) {
                                modified = true;
                            } else {
                                return true;
                            }
                        }
                        // Removing and stepping i back keeps the element that shifts into slot i
                        // from being skipped: removing index 1 of [a, b, c] puts c at index 1, and
                        // i goes 1 to 0 and back to 1.
                        expectedRuleItems.remove(i);
                        i--;
                    }
                    i++;
                }

                if (expectedRuleItems.size() <= 0) {
                    break;
                }
            }
        } else {
            for (PointExchangeRule2 rule : rules) {
                if (applyToRule(context, discountedBasket, rule, items, null, applyAll)) {
                    if (applyAll) {
                        modified = true;
                    } else {
                        return true;
                    }
                }
            }
        }

        return modified;
    }

    /**
     * Starts from the points not yet spent on this basket and the rule's overall count limit,
     * where null means no limit, then tries each tier in order. Each tier runs exchangeGifts with
     * its own budget, and whatever it used is taken off the shared point and count remainders
     * before the next tier. With applyAll false, the first tier with a non-zero count returns true
     * without looking at basket quantities or point prices.
     */
    private boolean applyToRule(DiscountContext context, DiscountedBasket discountedBasket, PointExchangeRule2 rule, List<BasketItem> items, ExpectedMatchingRuleItem matchingRuleItem, boolean applyAll) {
        boolean modified = false;
        BigDecimal remainingPoint = context.getCustomer().getPoint().subtract(discountedBasket.getAppliedCustomerPoint());
        Integer remainingCount = maxExchangeCount(rule, matchingRuleItem);

        DiscountCompositeGroup group = createGroup(context);

        // Stores the rule on the group's model so every composite added below refers back to it.
        group.getDiscountModel().getPromotionRuleConfiguration().setPointExchangeRule(rule);

        for (ExchangeTier2 item : rewardTiers(rule)) {
            Integer count = minMatchCount(item, matchingRuleItem, remainingCount);

            // Zero means the expected match did not select this tier or the remaining limit is
            // used up, so the tier is skipped; null means unlimited.
            if (count == null || count.intValue() != 0) {
                if (applyAll) {
                    // each tier gets its own budget limited to the tier's match count
                    RemainingBudget budgetPoint = new RemainingBudget(remainingPoint, count);
                    exchangeGifts(discountedBasket, group, rule, item, items, budgetPoint);
                    // Set once the tier has run, whether or not exchangeGifts found a line to
                    // split.
                    modified = true;

                    remainingPoint = budgetPoint.getRemainingPoint();

                    if (remainingPoint.compareTo(BigDecimal.ZERO) <= 0) {
                        return modified;
                    }

                    if (remainingCount != null) {
                        // Subtracts the units this tier consumed: remainingCount 5, tier count 3
                        // and 1 left in the budget means 2 were used, leaving 3. count and the
                        // budget count cannot be null here, because minMatchCount returns a
                        // non-null value whenever remainingCount is non-null.
                        remainingCount = remainingCount.intValue() - (count.intValue() - budgetPoint.getRemainingCount().intValue());

                        if (remainingCount.intValue() <= 0) {
                            return modified;
                        }
                    }
                } else {
                    return true;
                }
            }
        }

        return modified;
    }

    /**
     * Scans lines from the end so removals from items do not shift indices still to be visited. A
     * line qualifies when it is the rule's gift product and holds at least one tier quantity; the
     * number of exchanges is its whole multiples of the tier quantity, capped by the remaining
     * count and by the points left. The budget is updated in place so applyToRule can read back
     * what was used.
     */
    private void exchangeGifts(DiscountedBasket discountedBasket, DiscountCompositeGroup group, PointExchangeRule2 rule, ExchangeTier2 item, List<BasketItem> items, RemainingBudget budget) {
        for (int i = items.size() - 1; i >= 0; i--) {
            BasketItem basketItem = items.get(i);

            if (rule.getGiftUid().longValue() == basketItem.getProductUid() && basketItem.getQuantity().compareTo(item.getGiftQuantity()) >= 0) {
                // The division keeps DecimalUtil.SCALE places and intValue drops the fraction, so
                // quantity 5 with a tier quantity of 2 gives 2.5 and then 2 exchanges.
                int count = basketItem.getQuantity().divide(item.getGiftQuantity(), DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP).intValue();

                if (budget.getRemainingCount() != null && budget.getRemainingCount() < count) {
                    count = budget.getRemainingCount();
                }

                if (item.getPointToExchange() != null) {
                    // Caps by affordability: 250 points left at 100 per exchange gives 2.5, so 2.
                    count = Math.min(count, budget.getRemainingPoint().divide(item.getPointToExchange(), DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP).intValue());
                }

                // Zero means the budget cannot cover even one exchange, so the whole scan ends
                // instead of moving on to the next line.
                if (count <= 0) {
                    return;
                }

                // Only tier quantity times count units are split off and priced; 2 exchanges of a
                // 2-unit tier take 4 units.
                BasketItem giveItem = BasketItemSplitter.splitItem(discountedBasket,basketItem, item.getGiftQuantity().multiply(new BigDecimal(count)));

                addExchangeComposite(discountedBasket, item, group, giveItem, count);

                // The split part leaves the shared list so later tiers and rules cannot exchange
                // it again.
                items.remove(giveItem);

                if (item.getPointToExchange() != null) {
                    budget.setRemainingPoint(budget.getRemainingPoint().subtract(item.getPointToExchange().multiply(new BigDecimal(count))));
                }
                if (budget.getRemainingCount() != null) {
                    budget.setRemainingCount(budget.getRemainingCount() - count);

                    if (budget.getRemainingCount() <= 0) {
                        return;
                    }
                }
                // Stops when the points left are below the price of one exchange at this tier.
                if (item.getPointToExchange() != null && item.getPointToExchange().compareTo(budget.getRemainingPoint()) > 0) {
                    return;
                }
            }
        }
    }

    /**
     * Combines the tier's expected match count with the rule's remaining limit by taking the
     * smaller; null from one side means that side sets no limit, and null from both means
     * unlimited.
     */
    private Integer minMatchCount(ExchangeTier2 item, ExpectedMatchingRuleItem matchingRuleItem, Integer maxCount) {
        Integer count = matchCountOf(item, matchingRuleItem);

        if (count != null) {
            if (maxCount != null) {
                count = Math.min(count, maxCount);
            }
        } else {
            count = maxCount;
        }

        return count;
    }

    /**
     * With no expected item there is no tier limit, so null. If the expected item lists tier
     * entries, a tier gets its own entry's count, and a tier missing from the list gets 0 so
     * applyToRule skips it; an expected item with no tier entries applies its own count to every
     * tier.
     */
    private Integer matchCountOf(ExchangeTier2 item, ExpectedMatchingRuleItem matchingRuleItem) {
        if (matchingRuleItem != null) {
            List<ExpectedMatchingRuleItem> matchingRuleItems = matchingRuleItem.getItems();

            if (matchingRuleItems.size() > 0) {
                for (ExpectedMatchingRuleItem tierItem : matchingRuleItems) {
                    if (tierItem.getRuleUid() == item.getUid()) {
                        return tierItem.getMatchCount();
                    }
                }

                return Integer.valueOf(0);
            } else {
                return matchingRuleItem.getMatchCount();
            }
        } else {
            return null;
        }
    }

    /**
     * A rule without tiers is treated as one tier built from its rule-level gift quantity, cash
     * amount and point price, so the tier loop handles both shapes; stored tiers are returned as
     * they are, in their stored order.
     */
    private List<ExchangeTier2> rewardTiers(PointExchangeRule2 rule) {
        List<ExchangeTier2> rewardTiers = rule.getItems();
        if (rule.getItems().size() <= 0) {
            ExchangeTier2 item = new ExchangeTier2();
            item.setGiftQuantity(rule.getGiftQuantity());
            item.setAmountToExchange(rule.getAmountToExchange());
            item.setPointToExchange(rule.getPointToExchange());
            rewardTiers = new ArrayList<>();
            rewardTiers.add(item);
        }
        return rewardTiers;
    }

    /**
     * Narrows the limit step by step, with null meaning no limit at that step: total quantity
     * minus what was already exchanged, then the per-person limit, then the expected match count.
     * For example, a max of 10 with 7 exchanged gives 3, a person limit of 5 keeps 3, and a match
     * count of 2 gives 2.
     */
    private Integer maxExchangeCount(PointExchangeRule2 rule, ExpectedMatchingRuleItem matchingRuleItem) {
        Integer count = rule.getMaxQuantity();
        if (count != null) {
            if (rule.getExchangedQuantity() != null) {
                count = count - rule.getExchangedQuantity();
            }
        }

        if (rule.getExchangePersonLimit() != null) {
            if (count != null) {
                count = Math.min(count, rule.getExchangePersonLimit());
            } else {
                count = rule.getExchangePersonLimit();
            }
        }

        if (matchingRuleItem != null && matchingRuleItem.getMatchCount() != null) {
            if (count != null) {
                count = Math.min(count, matchingRuleItem.getMatchCount());
            } else {
                count = matchingRuleItem.getMatchCount();
            }
        }

        return count;
    }



    /**
     * Prices the split gift line: credentialMoney is the Enjoy_Promotion price times the quantity.
     * With a non-zero cash amount, discountMoney is that value minus the cash due and the type
     * becomes money exchange; otherwise the whole value is discounted. discount is the share still
     * paid in cash as a percentage, and discountPrice is the unit price less the cash per unit.
     * Example: price 10, quantity 2, one exchange with 3 cash gives credentialMoney 20,
     * discountMoney 17, discountPrice 8.5 and discount 15.
     */
    private void addExchangeComposite(DiscountedBasket discountedBasket, ExchangeTier2 discountItem, DiscountCompositeGroup group, BasketItem basketItem, int giftUseCount) {
        BigDecimal quantity = basketItem.getQuantity();
        BigDecimal credentialPrice = basketItem.getTotalPrice(DiscountMode.Enjoy_Promotion);
        BigDecimal credentialMoney = DecimalUtil.roundMoney(credentialPrice.multiply(quantity));
        DiscountType discountType = DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT;
        BigDecimal discountMoney;
        if (discountItem.getAmountToExchange() != null && discountItem.getAmountToExchange().compareTo(BigDecimal.ZERO) != 0) {
            discountMoney = DecimalUtil.roundMoney(credentialMoney.subtract(discountItem.getAmountToExchange().multiply(new BigDecimal(giftUseCount))));
            discountType = DiscountType.CUSTOMER_POINT_EXCHANGE_MONEY_DISCOUNT;
        } else {
            discountMoney = credentialMoney;
        }

        BigDecimal discountPrice = credentialPrice.subtract(DecimalUtil.roundPrice(credentialMoney.subtract(discountMoney).divide(quantity, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP)));
        BigDecimal discount;

        // A zero-value line would divide by zero below, so its discount is set to
        // DecimalUtil.HUNDRED instead.
        if (credentialMoney.compareTo(BigDecimal.ZERO) == 0) {
            discount = DecimalUtil.HUNDRED;
        } else {
            discount = DecimalUtil.roundDiscount(credentialMoney.subtract(discountMoney).divide(credentialMoney, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP).multiply(DecimalUtil.HUNDRED));
        }

        // The group's use count grows by the number of exchanges, not by units.
        group.addUseCount(giftUseCount);

        DiscountComposite composite = new DiscountComposite(group);

        composite.setDiscountMode(DiscountMode.Enjoy_Promotion);
        composite.setCalculateType(CalculateType.Money);
        composite.setDiscountType(discountType);
        composite.setQuantity(quantity);
        composite.setDiscountPrice(discountPrice);
        composite.setDiscount(discount);
        composite.setDiscountMoney(discountMoney);
        composite.setCredentialMoney(credentialMoney);
        composite.setCredentialPrice(credentialPrice);
        // Points charged are the tier's point price times the number of exchanges; a tier without
        // a point price charges none.
        composite.setCustomerPoint(discountItem.getPointToExchange() == null ? BigDecimal.ZERO : discountItem.getPointToExchange().multiply(new BigDecimal(giftUseCount)));
        composite.setMoneyFromCustomerPoint(discountMoney);
        basketItem.addDiscountComposite(composite);
    }

    /**
     * A mutable pair of points and count passed to exchangeGifts so it can report back what one
     * tier left over; a null count means no count limit.
     */
    private class RemainingBudget {
        BigDecimal remainingPoint;
        Integer remainingCount;

        public RemainingBudget(BigDecimal remainingPoint, Integer remainingCount) {
            this.remainingPoint = remainingPoint;
            this.remainingCount = remainingCount;
        }

        public BigDecimal getRemainingPoint() {
            return this.remainingPoint;
        }

        public void setRemainingPoint(BigDecimal remainingPoint) {
            this.remainingPoint = remainingPoint;
        }

        public Integer getRemainingCount() {
            return this.remainingCount;
        }

        public void setRemainingCount(Integer remainingCount) {
            this.remainingCount = remainingCount;
        }
    }


    /**
     * Sorts rules in place by gift value, the gift's sell price minus the cash due, in ascending
     * order, so the lowest-value rule is tried first. The price comes from the candidate line with
     * that product uid, and the last such line wins in the map; a product missing from the list,
     * or a missing amount, counts as 0. Tiered rules use only the first tier's amount. For
     * example, a sell price of 30 with 5 cash gives 25.
     */
    private void sortByGiftValue(List<PointExchangeRule2> rules, List<BasketItem> items) {
        Map<Long,BigDecimal> giftPriceMap = new HashMap<>();
        for (BasketItem item : items) {
            giftPriceMap.put(item.getProductUid(),item.getSellPrice());
        }

        Map<PointExchangeRule2,BigDecimal> giftValueMap = new HashMap<>();

        for (PointExchangeRule2 rule : rules) {
            BigDecimal credentialPrice = giftPriceMap.get(rule.getGiftUid());

            if (credentialPrice == null) {
                credentialPrice = BigDecimal.ZERO;
            }

            BigDecimal exchangePrice = rule.getAmountToExchange();

            if (exchangePrice == null) {
                exchangePrice = BigDecimal.ZERO;
            }

            List<ExchangeTier2> tiers = rule.getItems();

            if (tiers.size() > 0) {
                ExchangeTier2 item = tiers.get(0);
                exchangePrice = item.getAmountToExchange();

                if (exchangePrice == null) {
                    exchangePrice = BigDecimal.ZERO;
                }
                giftValueMap.put(rule, credentialPrice.subtract(exchangePrice));
            } else {
                giftValueMap.put(rule, credentialPrice.subtract(exchangePrice));
            }
        }

        Collections.sort(rules, new GiftValueComparator(giftValueMap));
    }

    /**
     * Looks up values that sortByGiftValue computed beforehand, and it stores one for each rule it
     * sorts.
     */
    private class GiftValueComparator implements Comparator {
        private Map<PointExchangeRule2, BigDecimal> valueMap;

        public GiftValueComparator(Map<PointExchangeRule2, BigDecimal> valueMap) {
            this.valueMap = valueMap;
        }

        @Override
        public int compare(Object arg0, Object arg1) {
            return compareValues((PointExchangeRule2) arg0, (PointExchangeRule2) arg1);
        }

        public int compareValues(PointExchangeRule2 o1, PointExchangeRule2 o2) {
            return this.valueMap.get(o1).compareTo(this.valueMap.get(o2));
        }
    }
}
