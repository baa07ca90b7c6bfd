/*
 * Applies a pairing promotion: basket units are matched two at a time, one unit keeps its full
 * price and the other is charged a percentage of it, 50 by default. apply loads the promotions and
 * calls processRule, first for expected rule items that match a promotion's rule uid and then,
 * unless the session is recalculating, once more per promotion. processRule caps the number of
 * rounds, narrows the basket items and hands a DiscountRequest to the session listener together
 * with this filter. matchesCondition sorts the items and, for up to the request level in rounds,
 * finds one pair, splits the paired units off and attaches one no-discount composite and one
 * discounted composite under a new group. Pair state lives in PairedSelection lists that are
 * rebuilt each round and read by getRemainingQuantity.
 */
package app.discount.promotion.halfprice;

import app.checkout.promotion.ProductSale;
import app.checkout.promotion.RecordNumber;

import app.api.ApiProvider;
import app.checkout.discount.DiscountSession;
import app.discount.chain.DiscountRequest;
import app.checkout.discount3.AbstractDiscountFilter;
import app.checkout.discount3.ProductRuleFilter;
import cn.garravan.valririo.checkout.util.BasketItemSplitter;
import app.checkout.util.MoneyUtils;

import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemPriceComparator;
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
import cn.garravan.valririo.checkout.vo.SelectBasketItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class HalfPriceProductPromotion extends AbstractDiscountFilter {

    /**
     * Returned by getModelType, which selects expected rule items in apply and tags every
     * DiscountModel built in createDiscountGroup.
     */
    public static final DiscountModelType halfPriceType = DiscountModelType.PROMOTION_PRODUCT_HALF_PRICE;

    @Override
    public void apply(DiscountContext context, DiscountSession session) {
        List<ProductSale> productSales = applyCouponPromotions(context, session);
        if (productSales.size() == 0) {
            return;
        }

        // Expected rule items for this model type are matched to promotions by rule uid; each item
        // is consumed by the first promotion whose product info carries the same uid.
        List<ExpectedMatchedRuleItem> expectedMatchRuleGoodsTypes = context.getExpectedRule().getSelectedExpectedMatchRuleGoodsType(getModelType(), session.getExpectedRuleItems2());
        if (expectedMatchRuleGoodsTypes.size() > 0) {
            for (ProductSale productSale : productSales) {
                // Iterating from the end lets remove(i) drop a consumed item without shifting
                // indexes still to be visited; a promotion whose uid matches two expected items is
                // processed once per item.
                for (int i = expectedMatchRuleGoodsTypes.size() - 1; i >= 0; i--) {
                    ExpectedMatchingRuleItem ruleItem = expectedMatchRuleGoodsTypes.get(i).getExpectedRuleItem();
                    long ruleID = productSale.getProductInfo().getRuleUid();
                    if (ruleID == ruleItem.getRuleUid()) {
                        processRule(context, session, productSale, ruleItem);
                        expectedMatchRuleGoodsTypes.remove(i);
                    }
                }

                // Once every expected item is consumed, the remaining promotions need no scan.
                if (expectedMatchRuleGoodsTypes.size() <= 0) {
                    break;
                }
            }
        }

        // Outside recalculation every promotion runs again with no expected item, so only the
        // limit, credential and usage checks in computeMaxTimes bound it, not a match count.
        if (!session.isRecalculating()) {
            for (ProductSale productSale : productSales) {
                processRule(context, session, productSale, null);
            }
        }

    }

    @Override
    public DiscountModelType getModelType() {
        return halfPriceType;
    }

    @Override
    public List<ProductSale> loadCouponItems(Integer userId, Date date, Long merchantId) {
        // Loading is delegated to ApiProvider, keyed by user, date and merchant.
        return ApiProvider.getInstance().loadHalfPricePromotions(userId, date, merchantId);
    }

    @Override
    public boolean matchesCondition(DiscountRequest param) {
        DiscountContext context = param.getContext();
        DiscountSession session = param.getSession();
        ProductSale productSale = (ProductSale) param.getConfig();
        List<BasketItem> basketItems = param.getMatchedItems();
        ExpectedMatchingRuleItem expectedMatchRuleItem = param.getExpectedItem();
        int maxTimes = param.getLevel();
        boolean matched = false;
        // Sorting reorders the request's own list, and the order matters: tryMatchPair takes the
        // discounted unit from the front and its full-price partner from the back.
        Collections.sort(basketItems, new BasketItemPriceComparator(session));
        for (int times = 0; times < maxTimes; times++) {
            // A fresh selection list per round means each round records exactly one pair of single
            // units; the loop stops early, returning whether any round matched, once no pair can
            // be found.
            List<PairedSelection> pairedSelections = new ArrayList<>();
            if (!tryMatchPair(context, session, basketItems, productSale, pairedSelections)) {
                return matched;
            }
            // Splitting must come before applyMatchedGroup: it swaps each selection's basket item
            // for the split piece, so the composites and their quantities attach to that piece
            // rather than the whole line.
            applyPairedItems(param, pairedSelections);
            applyMatchedGroup(context, session, productSale, pairedSelections,
                    expectedMatchRuleItem);
            matched = true;
        }
        return matched;
    }

    private void applyPairedItems(DiscountRequest request, List<PairedSelection> pairedSelections) {
        DiscountSession rule = request.getSession();
        for (PairedSelection pairedSelection : pairedSelections) {
            // Each side is split by its use quantity, and the piece replaces the selection's item
            // before it goes to moveToUnmatched.
            BasketItem split = BasketItemSplitter.split(rule, pairedSelection.getLeft().getBasketItem(), pairedSelection.getLeft().getUseQuantity());
            pairedSelection.getLeft().setBasketItem(split);
            request.moveToUnmatched(split);
            split = BasketItemSplitter.split(rule, pairedSelection.getRight().getBasketItem(), pairedSelection.getRight().getUseQuantity());
            pairedSelection.getRight().setBasketItem(split);
            request.moveToUnmatched(split);
        }
    }

    private void processRule(DiscountContext context, DiscountSession session, ProductSale productSale, ExpectedMatchingRuleItem ruleItem) {
        int maxTimes = computeMaxTimes(context, session, productSale, ruleItem);
        if (maxTimes <= 0) {
            return;
        }

        // This group wraps the promotion itself, not a clone; here it only decides which session
        // items are available to this model and any combined customer-discount model.
        DiscountCompositeGroup group = createDiscountGroup(context, session, productSale, false);
        List<BasketItem> basketItems = session.getItemsForModels(group.getDiscountModel(), group.getCombinedDiscountModels());
        // No eligible items after filtering means no request is built.
        basketItems = filterBasketItems(context, productSale, basketItems);
        if (basketItems.isEmpty()) {
            return;
        }
        // maxTimes goes into the request, and the listener receives this filter for the matching
        // step.
        DiscountRequest request = new DiscountRequest(context, session, group, productSale, basketItems, ruleItem, maxTimes);
        session.getListener().process(request, this);
    }

    private int computeMaxTimes(DiscountContext context, DiscountSession session, ProductSale productSale, ExpectedMatchingRuleItem ruleItem) {
        BigDecimal limit = productSale.getLimit();
        // A null limit means no cap; intValue drops any fraction, so a limit of 2.7 allows 2
        // rounds.
        int max = limit != null ? limit.intValue() : Integer.MAX_VALUE;

        // With a coupon discount the limit is ignored: the cap becomes credentials times kind,
        // e.g. 2 credentials and kind 3 give 6; a kind of Integer.MAX_VALUE means unbounded, and
        // no credentials give 0.
        if (productSale.hasCouponDiscount()) {
            int credentialQuantity = context.getDiscountCredential().getCouponSize(productSale.getCoupon().getId());
            if (credentialQuantity <= 0) {
                max = 0;
            } else {
                int kind = productSale.getKind();
                if (kind != Integer.MAX_VALUE) {
                    max = credentialQuantity * kind;
                } else {
                    max = Integer.MAX_VALUE;
                }
            }
        }

        // Earlier uses of this promotion in the session are deducted, e.g. 6 - 1 = 5; a match
        // count on the expected item caps the result further, so a count of 2 returns 2. A result
        // of zero or less makes processRule skip the promotion.
        int used = session.countUsesByConfig(productSale);
        max -= used;
        if (ruleItem != null && ruleItem.getMatchCount() != null) {
            return Math.min(max, ruleItem.getMatchCount() != null ? ruleItem.getMatchCount().intValue() : 0);
        }
        return max;
    }

    private DiscountCompositeGroup createDiscountGroup(DiscountContext context, DiscountSession session, ProductSale productSale, boolean clone) {
        // clone decides whether the model holds productSale itself or productSale.clone();
        // applyMatchedGroup asks for a clone, so each pair's group gets its own copy.
        DiscountModel model = new DiscountModel(getModelType(), clone ? productSale.clone() : productSale);
        DiscountCompositeGroup group = new DiscountCompositeGroup(session, model);
        // The customer-discount model is combined only when the product info has a coupon
        // discount.
        if (productSale.getProductInfo().hasCouponDiscount()) {
            group.addCombinedDiscountModel(new DiscountModel(DiscountModelType.CUSTOMER_DISCOUNT));
        }
        return group;
    }

    private boolean tryMatchPair(DiscountContext context, DiscountSession session, List<BasketItem> sourceItems, ProductSale productSale, List<PairedSelection> pairedSelections) {
        // Working on a copy lets items with no partner be dropped without changing the caller's
        // list.
        List<BasketItem> items = new ArrayList<>(sourceItems);
        // Each pass takes the first unit with quantity left; if nothing pairs with it, it is
        // removed from the copy, which also stops it serving as a partner later, and the scan
        // restarts. The loop ends with one recorded pair or when no item has quantity left.
        while (true) {
            BasketItem current = findFirstAvailable(items, productSale, pairedSelections);
            if (current == null) {
                return false;
            }
            BasketItem paired = findPairedItem(items, productSale, pairedSelections, current);
            if (paired != null) {
                recordPair(pairedSelections, current, paired);
                return true;
            }
            items.remove(current);
        }
    }

    private BasketItem findFirstAvailable(List<BasketItem> items, ProductSale productSale, List<PairedSelection> pairedSelections) {
        // Scans from the front of the sorted list.
        for (int i = 0; i < items.size(); i++) {
            BasketItem current = items.get(i);
            if (getRemainingQuantity(current, pairedSelections).compareTo(BigDecimal.ZERO) > 0) {
                return current;
            }
        }
        return null;
    }

    private BasketItem findPairedItem(List<BasketItem> items, ProductSale productSale, List<PairedSelection> pairedSelections, BasketItem current) {
        // priority 1: only items of the same product can be paired
        if (productSale.getPriority() != null && productSale.getPriority() == 1) {
            // Both searches scan from the back, so the partner comes from the opposite end of the
            // comparator order; with priority 1 and no eligible same-product item, the result is
            // null even if other products could pair.
            for (int i = items.size() - 1; i >= 0; i--) {
                BasketItem candidate = items.get(i);
                if (candidate.getProductUid() != current.getProductUid()) {
                    continue;
                }
                if (isEligibleCandidate(current, candidate, pairedSelections)) {
                    return candidate;
                }
            }
            return null;
        }

        // Any other priority, including null, lets any item with quantity left pair, current
        // included.
        for (int i = items.size() - 1; i >= 0; i--) {
            BasketItem candidate = items.get(i);
            if (isEligibleCandidate(current, candidate, pairedSelections)) {
                return candidate;
            }
        }
        return null;
    }

    private boolean isEligibleCandidate(BasketItem current, BasketItem candidate, List<PairedSelection> pairedSelections) {
        // Remaining quantity already excludes units used in this round's selections; for current
        // itself, 2 left lets both units form the pair, while 1 would need the same unit twice.
        BigDecimal remaining = getRemainingQuantity(candidate, pairedSelections);
        if (remaining.compareTo(BigDecimal.ZERO) <= 0) {
            return false;
        }
        // an item pairs with itself only if more than one unit is left
        return !(candidate == current && remaining.compareTo(BigDecimal.ONE) == 0);
    }

    private void recordPair(List<PairedSelection> pairedSelections, BasketItem current, BasketItem paired) {
        PairedSelection match = null;
        // A record with paired on the left and current on the right takes one more unit on both
        // sides instead of adding a new record.
        for (PairedSelection record : pairedSelections) {
            if (record.getLeft().getBasketItem() == paired && record.getRight().getBasketItem() == current) {
                match = record;
                break;
            }
        }

        if (match == null) {
            // A new record puts current on the right, where it gets the price discount, and paired
            // on the left at full price.
            match = new PairedSelection();
            match.setRight(new SelectBasketItem(current, BigDecimal.ONE));
            match.setLeft(new SelectBasketItem(paired, BigDecimal.ONE));
            pairedSelections.add(match);
        } else {
            match.getRight().addUseQuantity(BigDecimal.ONE);
            match.getLeft().addUseQuantity(BigDecimal.ONE);
        }
    }

    private void applyMatchedGroup(DiscountContext context, DiscountSession session, ProductSale productSale, List<PairedSelection> pairedSelections, ExpectedMatchingRuleItem expectedMatchRuleItem) {
        DiscountCompositeGroup group = createDiscountGroup(context, session, productSale, true);
        // Each pair forms its own group counted as one use, and if an expected item drove the
        // request, the group records one match against it.
        group.addUseCount(1);
        if (expectedMatchRuleItem != null) {
            group.addExpectedRuleItem(new ExpectedMatchedRuleItem(expectedMatchRuleItem, 1));
        }

        // Left units get the zero-discount composite, right units the percentage-priced one.
        for (PairedSelection pairedSelection : pairedSelections) {
            addNoDiscountComposite(productSale, session, group, pairedSelection.getLeft());
            addHalfPriceComposite(productSale, session, group, pairedSelection.getRight());
        }
    }

    private void addNoDiscountComposite(ProductSale productSale, DiscountSession session, DiscountCompositeGroup group, SelectBasketItem item) {
        List<BasketItem> items = new ArrayList<>();
        items.add(item.getBasketItem());
        for (BasketItem basketItem : items) {
            DiscountComposite composite = new DiscountComposite(group);
            composite.setDiscountMode(DiscountMode.Enjoy_Promotion);
            composite.setCalculateType(CalculateType.Discount);
            composite.setDiscountType(DiscountType.NONE);
            composite.setQuantity(basketItem.getQuantity());
            // A discount of 100 with zero discount price and money marks the unit as part of the
            // promotion while leaving it at its full credential price and money.
            composite.setDiscount(MoneyUtils.HUNDRED);
            composite.setDiscountPrice(BigDecimal.ZERO);
            composite.setDiscountMoney(BigDecimal.ZERO);
            composite.setCredentialPrice(basketItem.getTotalPrice(DiscountMode.Enjoy_Promotion));
            composite.setCredentialMoney(basketItem.getTotalMoney(DiscountMode.Enjoy_Promotion));
            basketItem.addDiscountComposite(composite);
        }
    }

    private void addHalfPriceComposite(ProductSale productSale, DiscountSession session, DiscountCompositeGroup group, SelectBasketItem item) {
        List<BasketItem> items = new ArrayList<>();
        items.add(item.getBasketItem());

        // The percentage charged defaults to 50 and is replaced by the promotion's unit price when
        // set, which this method also treats as a percentage.
        BigDecimal discount = new BigDecimal(50);
        if (productSale.getUnitPrice() != null) {
            discount = productSale.getUnitPrice();
        }
        for (BasketItem basketItem : items) {
            BigDecimal itemPrice = basketItem.getTotalPrice(DiscountMode.Enjoy_Promotion);
            BigDecimal totalMoney = basketItem.getTotalMoney(DiscountMode.Enjoy_Promotion);

            // The local discountPrice is what is charged: 20.00 at 50 gives 10.00; the composite
            // then records the reduction itemPrice minus that, also 10.00, while a unit price of
            // 30 charges 6.00 and takes 14.00 off. Money works the same way on the charged price
            // times quantity.
            BigDecimal discountPrice = MoneyUtils.roundPrice(itemPrice.multiply(discount).divide(MoneyUtils.HUNDRED, MoneyUtils.ROUNDING_MODE, 4));
            BigDecimal discountMoney = MoneyUtils.roundMoney(discountPrice.multiply(basketItem.getQuantity()));

            DiscountComposite composite = new DiscountComposite(group);
            composite.setDiscountMode(DiscountMode.Enjoy_Promotion);
            composite.setCalculateType(CalculateType.Discount);
            composite.setDiscountType(DiscountType.PROMOTION_PRODUCT_HALF_PRICE);
            composite.setQuantity(basketItem.getQuantity());
            composite.setDiscount(discount);
            composite.setDiscountPrice(itemPrice.subtract(discountPrice));
            composite.setDiscountMoney(totalMoney.subtract(discountMoney));
            composite.setCredentialPrice(itemPrice);
            composite.setCredentialMoney(totalMoney);
            basketItem.addDiscountComposite(composite);
        }
    }

    private BigDecimal getRemainingQuantity(BasketItem item, List<PairedSelection> pairedSelections) {
        BigDecimal qty = item.getQuantity();
        // Both sides are checked separately because a self-pair puts the same item on left and
        // right; a quantity of 3 paired with itself once leaves 1.
        for (PairedSelection pairedSelection : pairedSelections) {
            if (pairedSelection.getLeft().getBasketItem() == item) {
                qty = qty.subtract(pairedSelection.getLeft().getUseQuantity());
            }
            if (pairedSelection.getRight().getBasketItem() == item) {
                qty = qty.subtract(pairedSelection.getRight().getUseQuantity());
            }
        }
        return qty;
    }

    public List<BasketItem> filterBasketItems(DiscountContext context, ProductSale productSale, List<BasketItem> basketItems) {
        // An empty list is returned as is, with no API call.
        if (!(basketItems.size() != 0)) {
            return basketItems;
        }
        // Record numbers take precedence: only items whose product uid is listed are kept, in
        // their original order, and the source id is not consulted.
        if (productSale.getRecordNumbers().size() > 0) {
            List<Long> recordNumbers = new ArrayList<>();
            for (RecordNumber item : productSale.getRecordNumbers()) {
                recordNumbers.add(item.getNumber());
            }
            List<BasketItem> tmpBasketItems = new ArrayList<>();
            for (BasketItem item : basketItems) {
                if (recordNumbers.contains(item.getProductUid())) {
                    tmpBasketItems.add(item);
                }
            }
            return tmpBasketItems;
        }

        // Otherwise a source id loads product filters for the user and ProductRuleFilter picks the
        // items; with neither set, all items pass.
        if (productSale.getSourceId() != null) {
            List<Long> productFilters = ApiProvider.getInstance().loadProductFilters(productSale.getSourceId(), context.getUserId());
            return ProductRuleFilter.selectItems(basketItems, productFilters);
        }

        return basketItems;
    }

    public long getPromotionId() {
        // The id is fixed and does not depend on the loaded promotions.
        return 1000030000L;
    }

    /**
     * One pair within a round: right is the unit found first, which gets the price discount, and
     * left is its full-price partner; each side's use quantity is what getRemainingQuantity
     * subtracts and applyPairedItems splits off.
     */
    private static class PairedSelection {
        private SelectBasketItem right;
        private SelectBasketItem left;

        public final SelectBasketItem getLeft() {
            return this.left;
        }

        public final void setLeft(SelectBasketItem left) {
            this.left = left;
        }

        public final SelectBasketItem getRight() {
            return this.right;
        }

        public final void setRight(SelectBasketItem right) {
            this.right = right;
        }
    }

}
