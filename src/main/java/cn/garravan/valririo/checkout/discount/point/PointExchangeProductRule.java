/*
 * Exchanges customer points for whole units of basket products, paid with points only and no cash
 * part. apply runs only when point use is on and the product-and-money mode is off, then loads the
 * point exchange config and the exchangeable items for the products the matcher offers. Each round
 * it drops items the remaining points cannot buy, asks findBestCandidate for the product worth the
 * most within that budget, applies it with applyCandidate, and subtracts its point cost, until
 * nothing affordable is left. The PointExchangeItem list and the customerPoint budget carry over
 * between rounds.
 */
package cn.garravan.valririo.checkout.discount.point;

import cn.garravan.valririo.checkout.db.QueryHolder;
import cn.garravan.valririo.checkout.util.BasketItemSplitter;
import cn.garravan.valririo.checkout.util.DecimalUtil;
import cn.garravan.valririo.checkout.discount.DiscountModelRegistry;
import cn.garravan.valririo.checkout.discount.DiscountedBasket;
import cn.garravan.valririo.checkout.discount.request.PointExchangeConfig;
import cn.garravan.valririo.checkout.discount.request.PointExchangeItem;
import cn.garravan.valririo.checkout.discount3.DiscountRule;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscountComposite;
import cn.garravan.valririo.checkout.vo.CalculateType;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountMode;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.DiscountType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PointExchangeProductRule implements DiscountRule {
    public PointExchangeProductRule() {
        DiscountModelRegistry.getInstance().register(this);
    }

    @Override
    public final DiscountModelType getDiscountModelType() {
        return DiscountModelType.CUSTOMER_POINT_EXCHANGE_PRODUCT;
    }

    public DiscountCompositeGroup createGroup(DiscountContext context) {
        DiscountModel discountModel = new DiscountModel(getDiscountModelType());
        DiscountCompositeGroup group = new DiscountCompositeGroup(discountModel);
        return group;
    }

    @Override
    public final boolean apply(DiscountContext context, DiscountedBasket discountedBasket, boolean applyAll) {
        if (!context.getApplyCustomerPoint()) {
            return false;
        }
        if (context.getApplyPointExchangeProductAndMoneyRule()) {
            return false;
        }

        if (context.getCustomer() == null) {
            return false;
        }


        BigDecimal customerPoint = context.getCustomer().getPoint();

        if (customerPoint != null && customerPoint.compareTo(BigDecimal.ZERO) > 0) {
            List<BasketItem> items = context.getHandlerContext().getItemMatcher().getAvailableItems(discountedBasket.getBasketItems2(), createGroup(context));

            if (items != null && !items.isEmpty()) {
                PointExchangeConfig config = QueryHolder.getQuery().getPointExchangeConfig(context.getUserId());

                if (config == null)
                    return false;

                if (config.getEnable() == 1 && config.getPointExchangeType() == 2) {
                    List<PointExchangeItem> pointExchangeItems = QueryHolder.getQuery().getPointExchangeItems(Long.valueOf(config.getUid()), BasketItemSplitter.getProductUids(items), context.getUserId());

                    if (pointExchangeItems.size() <= 0) {
                        return false;
                    }

                    // Items without their own per-unit point price take the config's
                    // single-product price before affordability is checked.
                    applyPointPrice(pointExchangeItems, config.getPointExchangeOneProduct());

                    boolean groupCreated = false;

                    // Each round works with the points left after earlier rounds, so candidates
                    // are rebuilt against the shrinking budget.
                    while (true) {
                        removeUnaffordable(pointExchangeItems, customerPoint);
                        if (pointExchangeItems.isEmpty()) {
                            return groupCreated;
                        }

                        ExchangeCandidate candidate = findBestCandidate(pointExchangeItems, items, customerPoint);
                        if (candidate == null) {
                            return groupCreated;
                        }

                        if(applyAll){
                            applyCandidate(candidate, items, discountedBasket);
                            groupCreated = true;
                            customerPoint = customerPoint.subtract(candidate.getPointCost());
                        }else {
                            return true;
                        }
                    }


                }
            }

        }
        return false;
    }

    /**
     * Spreads the candidate's units over matching lines from the end of the list, taking up to
     * each line's whole quantity, all in one new group. Each unit is fully discounted at its
     * Enjoy_Promotion price and charged the average point cost: 200 points for 2 units is 100 per
     * unit. Composites are attached through BasketItemSplitter.applyComposite, which also receives
     * the item list.
     */
    private void applyCandidate(ExchangeCandidate candidate, List<BasketItem> items, DiscountedBasket discountedBasket) {
        int remainCount = candidate.getCount().intValue();
        if (remainCount <= 0) {
            return;
        }

        BigDecimal onePointCost = candidate.getPointCost().divide(new BigDecimal(remainCount), DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP);

        DiscountModel model = new DiscountModel(getDiscountModelType());
        DiscountCompositeGroup group = new DiscountCompositeGroup(model);

        for (int i = items.size() - 1; i >= 0; i--) {
            BasketItem item = items.get(i);

            if (item.getProductUid() == candidate.productUid) {
                // intValue drops any fractional quantity, so a line of 2.5 supplies at most 2
                // units.
                int useCount = Math.min(remainCount, item.getQuantity().intValue());

                group.addUseCount(useCount);

                BigDecimal credentialPrice = item.getTotalPrice(DiscountMode.Enjoy_Promotion);
                BigDecimal credentialMoney = DecimalUtil.roundMoney(credentialPrice.multiply(new BigDecimal(useCount)));

                BasketItemDiscountComposite giftResult = new BasketItemDiscountComposite();
                giftResult.setQuantity(new BigDecimal(useCount));
                giftResult.setBasketItem(item);

                DiscountComposite discountResult = new DiscountComposite(group);

                discountResult.setDiscountMode(DiscountMode.Enjoy_Promotion);
                discountResult.setCalculateType(CalculateType.Discount);
                discountResult.setDiscountType(DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT);
                discountResult.setQuantity(new BigDecimal(useCount));
                discountResult.setDiscountPrice(credentialPrice);
                discountResult.setDiscount(BigDecimal.ZERO);
                discountResult.setDiscountMoney(credentialMoney);
                discountResult.setCredentialPrice(credentialPrice);
                discountResult.setCredentialMoney(credentialMoney);
                discountResult.setCustomerPoint(DecimalUtil.roundPoint(onePointCost.multiply(discountResult.getQuantity())));

                giftResult.addDiscountComposite(discountResult);

                BasketItemSplitter.applyComposite(discountedBasket,items, giftResult);

                remainCount -= useCount;

                if (remainCount <= 0) {
                    return;
                }
            }
        }

    }

    /**
     * Builds one candidate per product uid and adds units one at a time across all matching lines
     * while the budget covers count plus one times the item's point price, adding each unit's
     * Enjoy_Promotion price to totalValue. Example: 250 points, 100 points per unit, one line of 3
     * at 8 each: units one and two fit for 200 points, a third would need 300, so count 2, cost
     * 200, value 16. Returns the candidate with the largest totalValue, or null when no line
     * matches.
     */
    private ExchangeCandidate findBestCandidate(List<PointExchangeItem> items, List<BasketItem> basketItems, BigDecimal budget) {
        Map<Long, ExchangeCandidate> candidateMap = new HashMap<>();

        for (PointExchangeItem item : items) {
            for (BasketItem basketItem : basketItems) {
                if (item.getProductUid() == basketItem.getProductUid() && basketItem.getQuantity().compareTo(BigDecimal.ONE) >= 0) {
                    if (!candidateMap.containsKey(basketItem.getProductUid())) {
                        // The first PointExchangeItem seen for a product becomes the candidate's
                        // rule; later items with the same uid add to the same count.
                        candidateMap.put(basketItem.getProductUid(), new ExchangeCandidate(this, basketItem.getProductUid(), BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, item));
                    }

                    ExchangeCandidate canonical = candidateMap.get(basketItem.getProductUid());

                    // Runs once per whole unit in the line; a fractional quantity such as 2.5
                    // gives two passes.
                    for (BigDecimal i = BigDecimal.ONE; basketItem.getQuantity().compareTo(i) >= 0; i = i.add(BigDecimal.ONE)) {
                        BigDecimal test = canonical.getCount().add(BigDecimal.ONE);
                        BigDecimal pointCost = item.getPointExchangeOneProduct().multiply(test);

                        if (budget.compareTo(pointCost) >= 0) {
                            // Each added unit adds the price of the line currently being visited.
                            canonical.setTotalValue(canonical.totalValue.add(basketItem.getTotalPrice(DiscountMode.Enjoy_Promotion)));
                            canonical.setCount(test);
                            canonical.setPointCost(pointCost);
                        }
                    }
                }
            }
        }

        if (candidateMap.isEmpty()) {
            return null;
        }

        List<ExchangeCandidate> candidates = new ArrayList<>(candidateMap.values());


        //根据totalValue降序
        sortCandidates(candidates);

        // The list cannot be empty here, since an empty map returned null above.
        return candidates.get(0);
    }

    /**
     * Fills in the default price in place where an item's own price is null or zero; items that
     * have a price keep it.
     */
    private void applyPointPrice(List<PointExchangeItem> items, BigDecimal pointExchangeOneProduct) {
        for (int i = items.size() - 1; i >= 0; i--) {
            PointExchangeItem item = items.get(i);

            if (item.getPointExchangeOneProduct() == null || BigDecimal.ZERO.compareTo(item.getPointExchangeOneProduct()) == 0) {
                item.setPointExchangeOneProduct(pointExchangeOneProduct);
            }
        }
    }

    /**
     * Removes in place, from the end, any item with a non-positive product uid, a missing or
     * non-positive point price, or a point price above the remaining budget; apply's loop stops
     * once the list is empty.
     */
    private void removeUnaffordable(List<PointExchangeItem> items, BigDecimal budget) {
        for (int i = items.size() - 1; i >= 0; i--) {
            PointExchangeItem item = items.get(i);

            if (items == null || item.getProductUid() <= 0 || item.getPointExchangeOneProduct() == null || BigDecimal.ZERO.compareTo(item.getPointExchangeOneProduct()) >= 0 || item.getPointExchangeOneProduct().compareTo(budget) > 0) {
                items.remove(i);
            }
        }
    }

    private void sortCandidates(List<ExchangeCandidate> candidates) {
        Collections.sort(candidates, new CandidateComparator(this));
    }

    /**
     * Collections.sort is stable, so ties keep the order of the HashMap values they came from, and
     * that order is unspecified.
     */
    private class CandidateComparator implements Comparator {
        private PointExchangeProductRule owner;

        public CandidateComparator(PointExchangeProductRule owner) {
            this.owner = owner;
        }

        @Override
        public int compare(Object arg0, Object arg1) {
            return compareTotalValue((ExchangeCandidate) arg0, (ExchangeCandidate) arg1);
        }

        public int compareTotalValue(ExchangeCandidate o1, ExchangeCandidate o2) {
            return o2.totalValue.compareTo(o1.totalValue);
        }
    }

    /**
     * Running tally for one product in findBestCandidate: count is the units taken, pointCost is
     * the points for them, and totalValue is the sum of their Enjoy_Promotion prices;
     * applyCandidate later reads productUid, count and pointCost.
     */
    private static class ExchangeCandidate {
        private PointExchangeProductRule owner;
        public long productUid = 0L;
        public BigDecimal totalValue;
        public BigDecimal count;
        public BigDecimal pointCost;
        public PointExchangeItem rule;


        public ExchangeCandidate(PointExchangeProductRule owner, long productUid, BigDecimal totalValue, BigDecimal count, BigDecimal pointCost, PointExchangeItem rule) {
            this.owner = owner;
            this.productUid = productUid;
            this.totalValue = totalValue;
            this.count = count;
            this.pointCost = pointCost;
            this.rule = rule;
        }

        public void setTotalValue(BigDecimal totalValue) {
            this.totalValue = totalValue;
        }

        public BigDecimal getCount() {
            return this.count;
        }

        public void setCount(BigDecimal count) {
            this.count = count;
        }

        public BigDecimal getPointCost() {
            return this.pointCost;
        }

        public void setPointCost(BigDecimal pointCost) {
            this.pointCost = pointCost;
        }
    }
}
