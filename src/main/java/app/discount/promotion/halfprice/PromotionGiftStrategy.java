/*
 * Applies gift promotions to a checkout basket. apply first runs promotions that match expected
 * rules, then runs every promotion unless the session is recalculating. tryApplyRule works out how
 * many uses remain and hands a DiscountRequest to the session listener. matchesCondition then
 * repeats one-use GiftAllocations, each choosing one of three matching schemes by which rule
 * fields are set. It splits the chosen quantities off their basket items and records discount
 * composites on the split items. Allocated quantities get a composite that discounts their whole
 * total, and pending quantities get a zero-discount composite. Allocation state lives only inside
 * each GiftAllocation.
 */
package app.discount.promotion.halfprice;

import app.api.ApiProvider;
import app.checkout.discount.DiscountSession;
import app.checkout.discount3.AbstractDiscountFilter;
import app.checkout.discount3.CouponPriorityComparator;
import app.checkout.discount3.ProductRuleFilter;
import app.checkout.promotion.LevelPriceDiscount;
import app.checkout.promotion.SaleContainer;
import cn.garravan.valririo.checkout.util.BasketItemSplitter;
import app.checkout.util.MoneyUtils;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The promotions come from the inherited findDiscountItems, and the overrides below supply this
 * filter's model type, coupon lookup, ordering and matching.
 */
public class PromotionGiftStrategy extends AbstractDiscountFilter {

    /**
     * Returned by getModelType, so it types every group built here and selects the expected rules
     * in apply.
     */
    public static final DiscountModelType PROMOTION_GIFT_TYPE = DiscountModelType.PROMOTION_GIFT;

    /**
     * Maps each promotion to the key that sortItems orders by, largest first.
     */
    private <T extends SaleContainer> Map<T, BigDecimal> collectItemLimits(List<T> items) {
        Map<T, BigDecimal> limits = new HashMap<>();
        Iterator<T> it = items.iterator();
        while (it.hasNext()) {
            T item = it.next();
            // Every element must be a LevelPriceDiscount, or this cast throws ClassCastException.
            LevelPriceDiscount promotion = (LevelPriceDiscount) item;
            BigDecimal min = promotion.getMinPrice();
            // With no minimum price, the key becomes Long.MAX_VALUE, so the promotion sorts ahead
            // of any priced one.
            if (min == null) {
                min = new BigDecimal(Long.MAX_VALUE);
            }

            // A non-null rate overrides the minimum price; for example, min price 50 with rate 3
            // gives a key of 3.
            if (promotion.getRate() != null) {
                min = promotion.getRate();
            }

            limits.put(item, min);
        }

        return limits;
    }

    /**
     * Returns how many more uses the promotion may have in this session. The base count is the
     * priority, or Integer.MAX_VALUE when that is null. Coupon-bound promotions use coupons held
     * times getKind instead, so 2 coupons with kind 3 give 6, and no coupons gives 0. Uses already
     * counted by the session are then subtracted, and an expected item's match count caps the
     * result. For example, priority 5 with 2 uses gives 3, and an expected match count of 1 lowers
     * that to 1.
     */
    private int calculateMaxTimes(DiscountContext context, DiscountSession session, LevelPriceDiscount promotion, ExpectedMatchingRuleItem expectedItem) {
        int times = promotion.getPriority() == null ? Integer.MAX_VALUE : promotion.getPriority().intValue();
        boolean limitedByCoupons = promotion.hasCouponDiscount();
        if (limitedByCoupons) {
            int qty = context.getDiscountCredential().getCouponSize(promotion.getCoupon().getCouponId());
            if (qty > 0) {
                int unit = promotion.getKind();
                if (unit != Integer.MAX_VALUE) {
                    times = qty * unit;
                } else {
                    // 使用最大值
                    times = Integer.MAX_VALUE;
                }
            } else {
                times = 0;
            }
        }

        // The result can be zero or negative once the uses reach the limit; tryApplyRule stops on
        // any value at or below zero.
        int remaining = times - session.countUsesByConfig(promotion);
        if (expectedItem != null && expectedItem.getMatchCount() != null) {
            return Math.min(remaining, expectedItem.getMatchCount() != null ? expectedItem.getMatchCount().intValue() : 0);
        }

        return remaining;
    }

    /**
     * This is the final check of each matching scheme, so a use that took no quantity at all is
     * not recorded.
     */
    private boolean hasAllocatedGifts(GiftAllocation allocation) {
        return allocation.getPendingMap().size() > 0 || allocation.getAllocatedMap().size() > 0;
    }

    /**
     * The clone flag decides whether the model holds a copy of the promotion or the promotion
     * itself; recordGiftUse asks for a copy for each recorded use.
     */
    private DiscountCompositeGroup createGiftGroup(DiscountContext context, DiscountSession session, LevelPriceDiscount promotion, boolean clone) {
        DiscountModel model = new DiscountModel(getModelType(), clone ? promotion.clone() : promotion);
        DiscountCompositeGroup group = new DiscountCompositeGroup(session, model);
        // Customer-limited promotions carry a combined customer-discount model, which tryApplyRule
        // passes to getItemsForModels together with the main model.
        if (promotion.getProductInfo().isCustomerLimited()) {
            group.addCombinedDiscountModel(new DiscountModel(DiscountModelType.CUSTOMER_DISCOUNT));
        }

        return group;
    }

    /**
     * Fills the rule's gift amount into the allocated map from the primary pool. It returns true
     * as soon as the amount is covered and false if both passes run out.
     */
    private boolean allocateFromMatchedPools(GiftAllocation allocation, List<BasketItem> primaryPool, List<BasketItem> secondaryPool) {
        BigDecimal quantityLeft = allocation.getRule().getGiftAmount();
        Iterator iterator = primaryPool.iterator();

        BigDecimal available;
        BasketItem item;
        while (iterator.hasNext()) {
            item = (BasketItem) iterator.next();
            // The first pass takes only items that are absent from the secondary pool, so shared
            // items stay free for allocateReverseFromMatchedPools as long as possible.
            if (!secondaryPool.contains(item)) {
                available = item.getQuantity().subtract(allocation.getTotalAllocatedQuantity(item));
                // getTotalAllocatedQuantity counts both maps, so quantity already taken by this
                // allocation is never handed out twice.
                if (available.compareTo(BigDecimal.ZERO) != 0) {
                    // Each item gives at most what is still needed; with 2 needed and 5 available,
                    // only 2 are taken.
                    if (available.compareTo(quantityLeft) > 0) {
                        available = quantityLeft;
                    }

                    quantityLeft = quantityLeft.subtract(available);
                    allocation.addAllocated(item, available);
                    if (quantityLeft.compareTo(BigDecimal.ZERO) == 0) {
                        return true;
                    }
                }
            }
        }

        // The second pass falls back to items that sit in both pools.
        iterator = primaryPool.iterator();

        while (iterator.hasNext()) {
            item = (BasketItem) iterator.next();
            if (secondaryPool.contains(item)) {
                available = item.getQuantity().subtract(allocation.getTotalAllocatedQuantity(item));
                if (available.compareTo(BigDecimal.ZERO) != 0) {
                    if (available.compareTo(quantityLeft) > 0) {
                        available = quantityLeft;
                    }

                    quantityLeft = quantityLeft.subtract(available);
                    allocation.addAllocated(item, available);
                    if (quantityLeft.compareTo(BigDecimal.ZERO) == 0) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Takes, for each product uid in the unit price map, the required quantity into the allocated
     * map, spread across that product's basket items. It fails as soon as one product cannot be
     * covered, and an empty requirement map succeeds.
     */
    private boolean allocateByProductQuantity(GiftAllocation allocation, Map<Long, List<BasketItem>> groupedItems) {
        Map<Long, BigDecimal> requirements = allocation.getRule().getUnitPriceMap();
        Iterator<Long> entrys = requirements.keySet().iterator();
        while (true) {
            if (!entrys.hasNext()) {
                return true;
            }

            Long productUid = entrys.next();
            BigDecimal qty = requirements.get(productUid);
            List<BasketItem> items = groupedItems.get(productUid);

            if (items != null) {
                Iterator<BasketItem> iterator = items.iterator();

                while (iterator.hasNext()) {
                    BasketItem item = iterator.next();
                    // The items are already grouped by uid; this check just skips any entry whose
                    // uid differs.
                    if (item.getProductUid() != productUid.longValue()) {
                        continue;
                    }

                    BigDecimal allocated = allocation.getTotalAllocatedQuantity(item);
                    BigDecimal available = item.getQuantity().subtract(allocated);
                    if (available.compareTo(BigDecimal.ZERO) <= 0) {
                        continue;
                    }

                    // For example, needing 3 from items holding 2 and 5 takes 2, then 1.
                    if (qty.compareTo(available) < 0) {
                        available = qty;
                    }
                    allocation.addAllocated(item, available);
                    qty = qty.subtract(available);

                    if (qty.compareTo(BigDecimal.ZERO) <= 0) {
                        break;
                    }
                }
            }

            // Quantity taken for earlier products stays in the allocation even when this later
            // product fails.
            if (qty.compareTo(BigDecimal.ZERO) > 0) {
                return false;
            }
        }
    }

    /**
     * Takes the rule's discount value as a quantity into the allocated map, walking candidates
     * from the front. After sortByTotalPrice, the front holds the lowest-priced items.
     */
    private boolean allocateForwardByQuantity(GiftAllocation allocation, List<BasketItem> candidates) {
        BigDecimal quantityNeeded = allocation.getRule().getDiscountValue();

        for (int i = 0; i < candidates.size(); ++i) {
            BasketItem item = candidates.get(i);
            BigDecimal allocated = allocation.getTotalAllocatedQuantity(item);
            BigDecimal available = item.getQuantity().subtract(allocated);
            if (available.compareTo(BigDecimal.ZERO) > 0) {
                if (quantityNeeded.compareTo(available) < 0) {
                    available = quantityNeeded;
                }
                allocation.addAllocated(item, available);
                quantityNeeded = quantityNeeded.subtract(available);

                if (quantityNeeded.compareTo(BigDecimal.ZERO) <= 0) {
                    break;
                }
            }
        }

        // Returns true only when the whole quantity was found.
        return quantityNeeded.compareTo(BigDecimal.ZERO) <= 0;
    }

    /**
     * Works like allocateByProductQuantity but reads the level price map and writes to the pending
     * map. Because it runs second, it sees the quantities already allocated and does not reuse
     * them.
     */
    private boolean allocateByProductQuantityToCredit(GiftAllocation allocation, Map<Long, List<BasketItem>> groupedItems) {
        Map<Long, BigDecimal> requirements = allocation.getRule().getLevelPriceMap();
        Iterator<Long> iterator = requirements.keySet().iterator();

        while (true) {
            if (!iterator.hasNext()) {
                return true;
            }

            Long productUid = iterator.next();
            BigDecimal qty = requirements.get(productUid);
            List<BasketItem> items = groupedItems.get(productUid);
            if (items != null) {
                Iterator<BasketItem> itemIterator = items.iterator();

                while (itemIterator.hasNext()) {
                    BasketItem item = itemIterator.next();
                    if (item.getProductUid() == productUid.longValue()) {
                        BigDecimal allocated = allocation.getTotalAllocatedQuantity(item);
                        BigDecimal available = item.getQuantity().subtract(allocated);
                        if (available.compareTo(BigDecimal.ZERO) <= 0) {
                            continue;
                        }

                        if (qty.compareTo(available) < 0) {
                            available = qty;
                        }

                        allocation.addPending(item, available);
                        qty = qty.subtract(available);
                        if (qty.compareTo(BigDecimal.ZERO) <= 0) {
                            break;
                        }
                    }
                }
            }

            if (qty.compareTo(BigDecimal.ZERO) > 0) {
                return false;
            }
        }
    }

    /**
     * Sorts in place by total price under Enjoy_Promotion, cheapest first. Prices are computed
     * once into a map so the comparator does no repeated work.
     */
    private void sortByTotalPrice(List<BasketItem> items) {
        Map<BasketItem, BigDecimal> prices = this.mapItemPrices(items);
        Collections.sort(items, new GiftItemOrderComparator(prices));
    }

    /**
     * Takes rate minus discount value into the pending map, walking from the end of the list,
     * where the highest-priced items sit after sorting. For example, rate 3 and discount value 1
     * first give 1 unit from the cheap end to the allocated map, then 2 units from the expensive
     * end here.
     */
    private boolean allocateBackwardByQuantity(GiftAllocation allocation, List<BasketItem> candidates) {
        BigDecimal quantityNeeded = allocation.getRule().getRate().subtract(allocation.getRule().getDiscountValue());

        for (int i = candidates.size() - 1; i >= 0; --i) {
            BasketItem item = candidates.get(i);
            BigDecimal allocated = allocation.getTotalAllocatedQuantity(item);
            BigDecimal available = item.getQuantity().subtract(allocated);
            if (available.compareTo(BigDecimal.ZERO) > 0) {
                if (quantityNeeded.compareTo(available) < 0) {
                    available = quantityNeeded;
                }

                allocation.addPending(item, available);
                quantityNeeded = quantityNeeded.subtract(available);
                if (quantityNeeded.compareTo(BigDecimal.ZERO) <= 0) {
                    break;
                }
            }
        }

        return quantityNeeded.compareTo(BigDecimal.ZERO) <= 0;
    }

    /**
     * Fills the rule's range amount into the pending map from the secondary pool, walking it
     * backwards. Items outside the primary pool come first, then shared items. For example, a gift
     * pool of A and B and a range pool of B and C, each needing 1, take A as allocated and C as
     * pending, and B stays unused.
     */
    private boolean allocateReverseFromMatchedPools(GiftAllocation allocation, List<BasketItem> primaryPool, List<BasketItem> secondaryPool) {
        BigDecimal quantityLeft = allocation.getRule().getRangeAmount();

        BigDecimal available;
        BasketItem item;
        for (int i = secondaryPool.size() - 1; i >= 0; --i) {
            item = secondaryPool.get(i);
            // Pool membership uses List.contains, so it follows BasketItem equality.
            if (!primaryPool.contains(item)) {
                available = item.getQuantity().subtract(allocation.getTotalAllocatedQuantity(item));
                if (available.compareTo(BigDecimal.ZERO) != 0) {
                    if (available.compareTo(quantityLeft) > 0) {
                        available = quantityLeft;
                    }

                    quantityLeft = quantityLeft.subtract(available);
                    allocation.addPending(item, available);
                    if (quantityLeft.compareTo(BigDecimal.ZERO) == 0) {
                        return true;
                    }
                }
            }
        }

        for (int i = secondaryPool.size() - 1; i >= 0; --i) {
            item = secondaryPool.get(i);
            if (primaryPool.contains(item)) {
                available = item.getQuantity().subtract(allocation.getTotalAllocatedQuantity(item));
                if (available.compareTo(BigDecimal.ZERO) != 0) {
                    if (available.compareTo(quantityLeft) > 0) {
                        available = quantityLeft;
                    }

                    quantityLeft = quantityLeft.subtract(available);
                    allocation.addPending(item, available);
                    if (quantityLeft.compareTo(BigDecimal.ZERO) == 0) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Adds one PROMOTION_GIFT composite to each allocated item. Its discount money equals the
     * item's whole total money under Enjoy_Promotion.
     */
    private void applyGiftComposites(DiscountContext context, DiscountSession session, LevelPriceDiscount rule, DiscountCompositeGroup group, Map<BasketItem, BigDecimal> allocatedMap) {
        List<BasketItem> targets = new ArrayList<>();

        for (BasketItem item : allocatedMap.keySet()) {
            targets.add(item);
        }

        // The keys come from a HashMap, so the order in which composites are attached is not
        // defined.
        for (int i = targets.size() - 1; i >= 0; --i) {
            BasketItem item = targets.get(i);
            BigDecimal totalPrice = item.getTotalPrice(DiscountMode.Enjoy_Promotion);
            BigDecimal totalMoney = item.getTotalMoney(DiscountMode.Enjoy_Promotion);
            DiscountComposite composite = new DiscountComposite(group);
            composite.setDiscountMode(DiscountMode.Enjoy_Promotion);
            composite.setCalculateType(CalculateType.Money);
            composite.setDiscountType(DiscountType.PROMOTION_GIFT);
            // The quantity comes from the item itself, not from the map value, so this relies on
            // splitAllocatedItems having replaced the keys with split items.
            composite.setQuantity(item.getQuantity());
            composite.setDiscountPrice(totalPrice);
            composite.setDiscount(BigDecimal.ZERO);
            composite.setDiscountMoney(totalMoney);
            composite.setCredentialPrice(totalPrice);
            composite.setCredentialMoney(totalMoney);
            item.addDiscountComposite(composite);
        }

    }

    /**
     * Adds a composite to each pending item that discounts nothing. It still records the item's
     * totals as credential price and money.
     */
    private void applyZeroDiscountComposites(DiscountContext context, DiscountSession session, LevelPriceDiscount rule, DiscountCompositeGroup group, Map<BasketItem, BigDecimal> allocatedMap) {
        List<BasketItem> targets = new ArrayList<>();

        for (BasketItem item : allocatedMap.keySet()) {
            targets.add(item);
        }

        for (int i = targets.size() - 1; i >= 0; --i) {
            BasketItem item = targets.get(i);
            BigDecimal totalPrice = item.getTotalPrice(DiscountMode.Enjoy_Promotion);
            BigDecimal totalMoney = item.getTotalMoney(DiscountMode.Enjoy_Promotion);
            DiscountComposite composite = new DiscountComposite(group);
            composite.setDiscountMode(DiscountMode.Enjoy_Promotion);
            composite.setCalculateType(CalculateType.Money);
            composite.setDiscountType(DiscountType.NONE);
            composite.setQuantity(item.getQuantity());
            composite.setDiscountPrice(BigDecimal.ZERO);
            composite.setDiscount(MoneyUtils.ZERO);
            composite.setDiscountMoney(BigDecimal.ZERO);
            composite.setCredentialPrice(totalPrice);
            composite.setCredentialMoney(totalMoney);
            item.addDiscountComposite(composite);
        }

    }

    /**
     * Orders basket items ascending by a precomputed price map.
     */
    private class GiftItemOrderComparator implements Comparator<BasketItem> {
        private Map<BasketItem, BigDecimal> itemPrices;

        public GiftItemOrderComparator(Map<BasketItem, BigDecimal> itemPrices) {
            this.itemPrices = itemPrices;
        }

        @Override
        public int compare(BasketItem left, BasketItem right) {
            // Both items must be keys of the map; mapItemPrices covers every item of the list
            // being sorted.
            return this.itemPrices.get(left).compareTo(this.itemPrices.get(right));
        }
    }

    /**
     * Replaces each map key with the part split off that item for the mapped quantity, and moves
     * that part to the request's unmatched items. This must run before recordGiftUse, which
     * attaches composites to the keys.
     */
    private void splitAllocatedItems(DiscountRequest request, GiftAllocation allocation) {
        DiscountSession session = request.getSession();
        Map<BasketItem, BigDecimal> pendingItems = new HashMap<>();
        Iterator<BasketItem> iterator = allocation.getPendingMap().keySet().iterator();

        BigDecimal allocated;
        BasketItem item;
        BasketItem split;
        while (iterator.hasNext()) {
            item = iterator.next();
            allocated = allocation.getPendingMap().get(item);
            split = BasketItemSplitter.split(session, item, allocated);
            pendingItems.put(split, allocated);
            // Moving the split part out of the request's matched items keeps it out of later
            // rounds of the loop in matchesCondition.
            request.moveToUnmatched(split);
        }

        // The maps are rebuilt rather than changed while their key sets are being iterated.
        allocation.setPendingMap(pendingItems);
        Map<BasketItem, BigDecimal> allocatedItems = new HashMap<>();
        iterator = allocation.getAllocatedMap().keySet().iterator();
        while (iterator.hasNext()) {
            item = iterator.next();
            allocated = allocation.getAllocatedMap().get(item);
            split = BasketItemSplitter.split(session, item, allocated);
            allocatedItems.put(split, allocated);
            request.moveToUnmatched(split);
        }
        allocation.setAllocatedMap(allocatedItems);
    }

    /**
     * Does nothing when no uses remain or the session finds no items for the promotion's models.
     * Otherwise it sends a request carrying the remaining uses to the session listener along with
     * this filter.
     */
    private void tryApplyRule(DiscountContext context, DiscountSession session, LevelPriceDiscount promotion, ExpectedMatchingRuleItem expectedItem) {
        int times = this.calculateMaxTimes(context, session, promotion, expectedItem);
        if (times <= 0) {
            return;
        }

        // The promotion itself is used here, not a copy, because this group only serves to look up
        // the matching items.
        DiscountCompositeGroup group = this.createGiftGroup(context, session, promotion, false);
        List<BasketItem> matchedItems = session.getItemsForModels(group.getDiscountModel(), group.getCombinedDiscountModels());
        if (matchedItems != null && !matchedItems.isEmpty()) {
            DiscountRequest request = new DiscountRequest(context, session, group, promotion, matchedItems, expectedItem, times);
            session.getListener().process(request, this);
        }
    }

    /**
     * Chooses the scheme by which fields are set: range and gift text select the two coupon-item
     * pools, discount value and rate select cheapest-versus-dearest candidates, and anything else
     * uses per-product quantity maps.
     */
    private boolean matchAllocation(DiscountContext context, GiftAllocation gifting, List<BasketItem> matchedItems, ExpectedMatchingRuleItem expectedItem) {
        LevelPriceDiscount promotion = gifting.getRule();
        if (promotion.getRangeText() != null && promotion.getGiftText() != null) {
            return matchByPairedPools(context, gifting, matchedItems);
        } else if (promotion.getDiscountValue() != null && promotion.getRate() != null) {
            return matchByCandidates(context, gifting, matchedItems);
        } else {
            return matchByProducts(context, gifting, matchedItems);
        }
    }

    private boolean matchByProducts(DiscountContext context, GiftAllocation gifting, List<BasketItem> matchedItems) {
        Map<Long, List<BasketItem>> groupedItems = BasketItemSplitter.groupByProductUid(matchedItems);
        if (!allocateByProductQuantity(gifting, groupedItems)) {
            return false;
        }

        // The allocated pass runs first, so the pending pass can see its totals.
        if (!allocateByProductQuantityToCredit(gifting, groupedItems)) {
            return false;
        }

        // Both passes can succeed with empty maps, so this check is still needed.
        return hasAllocatedGifts(gifting);
    }

    private boolean matchByCandidates(DiscountContext context, GiftAllocation gifting, List<BasketItem> matchedItems) {
        List<BasketItem> candidates = selectCandidateItems(context, gifting.getRule(), matchedItems);
        // An empty candidate list ends matching at once.
        if (candidates.size() <= 0) {
            return false;
        }

        if (!allocateForwardByQuantity(gifting, candidates)) {
            return false;
        }

        if (!allocateBackwardByQuantity(gifting, candidates)) {
            return false;
        }

        return hasAllocatedGifts(gifting);
    }

    private boolean matchByPairedPools(DiscountContext context, GiftAllocation gifting, List<BasketItem> matchedItems) {
        LevelPriceDiscount promotion = gifting.getRule();
        List<BasketItem> primaryPool = selectPrimaryPool(context, promotion, matchedItems);
        // Either pool being empty means the promotion cannot be met.
        if (primaryPool.size() <= 0) {
            return false;
        }

        List<BasketItem> secondaryPool = selectSecondaryPool(context, promotion, matchedItems);
        if (secondaryPool.size() <= 0) {
            return false;
        }

        if (!allocateFromMatchedPools(gifting, primaryPool, secondaryPool)) {
            return false;
        }

        if (!allocateReverseFromMatchedPools(gifting, primaryPool, secondaryPool)) {
            return false;
        }

        return hasAllocatedGifts(gifting);
    }

    /**
     * Records one use on a fresh group holding a copy of the promotion. It adds the use count and,
     * when present, the expected rule item, then attaches composites to the pending and allocated
     * items.
     */
    private void recordGiftUse(DiscountContext context, DiscountSession session, GiftAllocation gifting, ExpectedMatchingRuleItem expectedItem) {
        DiscountCompositeGroup group = this.createGiftGroup(context, session, gifting.getRule(), true);
        group.addUseCount(gifting.getTimes());
        if (expectedItem != null) {
            group.addExpectedRuleItem(new ExpectedMatchedRuleItem(expectedItem, gifting.getTimes()));
        }

        this.applyZeroDiscountComposites(context, session, gifting.getRule(), group, gifting.getPendingMap());
        this.applyGiftComposites(context, session, gifting.getRule(), group, gifting.getAllocatedMap());
    }

    private List<BasketItem> selectPrimaryPool(DiscountContext context, LevelPriceDiscount rule, List<BasketItem> originalItems) {
        // The primary pool is the matched items that fit the coupon items listed for the rule's
        // gift id and this user.
        return ProductRuleFilter.selectItems(originalItems, ApiProvider.getInstance().getCouponItems(rule.getGiftId(), context.getUserId()));
    }

    private List<BasketItem> selectSecondaryPool(DiscountContext context, LevelPriceDiscount rule, List<BasketItem> originalItems) {
        // The secondary pool does the same using the rule's range id.
        return ProductRuleFilter.selectItems(originalItems, ApiProvider.getInstance().getCouponItems(rule.getRangeId(), context.getUserId()));
    }

    /**
     * With a non-empty level price map, candidates are the matched items whose product uid is a
     * key, in their original order. Otherwise, a non-zero range id selects items through its
     * coupon items, and any other case gives an empty list.
     */
    private List<BasketItem> selectCandidateItems(DiscountContext context, LevelPriceDiscount rule, List<BasketItem> originalItems) {
        Map<Long, BigDecimal> levelPrices = rule.getLevelPriceMap();
        if (levelPrices.size() > 0) {
            List<BasketItem> matchedItems = new ArrayList<>();
            List<BasketItem> originalItemsCopy = originalItems;

            for (BasketItem item : originalItemsCopy) {
                if (levelPrices.containsKey(item.getProductUid())) {
                    matchedItems.add(item);
                }
            }

            return matchedItems;
        } else {
            if (rule.getRangeId().longValue() != 0L) {
                return ProductRuleFilter.selectItems(originalItems, ApiProvider.getInstance().getCouponItems(rule.getRangeId(), context.getUserId()));
            }
            return new ArrayList<>();
        }
    }

    /**
     * Prices each item by its Enjoy_Promotion total price.
     */
    private Map<BasketItem, BigDecimal> mapItemPrices(List<BasketItem> items) {
        Map<BasketItem, BigDecimal> prices = new HashMap<>();
        Iterator<BasketItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            BasketItem item = (BasketItem) iterator.next();
            prices.put(item, item.getTotalPrice(DiscountMode.Enjoy_Promotion));
        }

        return prices;
    }

    @Override
    public void apply(DiscountContext context, DiscountSession session) {
        List<LevelPriceDiscount> promotions = this.findDiscountItems(context, session);
        if (promotions != null && !promotions.isEmpty()) {
            List<ExpectedMatchedRuleItem> expectedRules = context.getExpectedRule().getSelectedExpectedMatchRuleGoodsType(this.getModelType(), session.getExpectedRuleItems2());
            Iterator<LevelPriceDiscount> it;
            LevelPriceDiscount promotion;
            int i;
            if (expectedRules.size() > 0) {
                it = promotions.iterator();

                while (it.hasNext()) {
                    promotion = it.next();
                    // Walking backwards lets remove(i) run without skipping entries that have not
                    // been checked yet.
                    for (i = expectedRules.size() - 1; i >= 0; --i) {
                        ExpectedMatchedRuleItem item = expectedRules.get(i);
                        ExpectedMatchingRuleItem expectedItem = item.getExpectedRuleItem();
                        if (promotion.getProductInfo().getRuleUid() == expectedItem.getRuleUid()) {
                            this.tryApplyRule(context, session, promotion, expectedItem);
                            expectedRules.remove(i);
                        }
                    }

                    // Stops scanning promotions once every expected rule has been used.
                    if (expectedRules.size() <= 0) {
                        break;
                    }
                }
            }

            // While recalculating, only promotions tied to expected rules are applied.
            if (!session.isRecalculating()) {
                it = promotions.iterator();
                while (it.hasNext()) {
                    promotion = it.next();
                    this.tryApplyRule(context, session, promotion, null);
                }
            }

        }
    }

    @Override
    public DiscountModelType getModelType() {
        return PROMOTION_GIFT_TYPE;
    }

    @Override
    public List<LevelPriceDiscount> loadCouponItems(Integer couponDiscountCouponId, Date now, Long userGuid) {
        return ApiProvider.getInstance().queryCouponItems(couponDiscountCouponId, now, userGuid);
    }

    @Override
    protected <T extends SaleContainer> void sortItems(DiscountContext context, DiscountSession session, List<T> items) {
        Map<T, BigDecimal> limits = collectItemLimits(items);
        Collections.sort(items, new GiftLimitComparator(context, items, limits));
    }

    @Override
    public boolean matchesCondition(DiscountRequest request) {
        DiscountContext context = request.getContext();
        DiscountSession session = request.getSession();
        LevelPriceDiscount promotion = (LevelPriceDiscount) request.getConfig();
        List<BasketItem> matchedItems = request.getMatchedItems();
        ExpectedMatchingRuleItem expectedItem = request.getExpectedItem();

        int times = request.getLevel();

        // Sorting by price is skipped only for expected items with bind type 3, which keep the
        // incoming order.
        if (expectedItem == null || expectedItem.getBindType() != 3) {
            sortByTotalPrice(matchedItems);
        }

        boolean matched = false;
        for (int i = 0; i < times; ++i) {
            // Each round starts from empty maps with a use count of 1, so the per-item totals only
            // cover that round.
            GiftAllocation gifting = new GiftAllocation(promotion, 1);
            if (!matchAllocation(context, gifting, matchedItems, expectedItem)) {
                // A failed round may leave partial quantities in its allocation, but that
                // allocation is dropped, not split or recorded.
                break;
            }

            splitAllocatedItems(request, gifting);
            recordGiftUse(context, session, gifting, expectedItem);
            matched = true;
        }
        return matched;
    }

    /**
     * Holds one use's choices: allocatedMap receives the quantities given a full-discount
     * composite, and giftCounts receives the pending, zero-discount quantities. Both maps
     * accumulate per item and are swapped for split items by splitAllocatedItems.
     */
    private static class GiftAllocation {
        /**
         * Holds the times passed to the constructor and is returned by getTimes; recordGiftUse
         * adds it as the use count.
         */
        private int pendingCredits = 0;
        private Map<BasketItem, BigDecimal> giftCounts = new HashMap<>();
        private Map<BasketItem, BigDecimal> allocatedMap = new HashMap<>();
        private LevelPriceDiscount rule;

        public GiftAllocation(LevelPriceDiscount rule, int times) {
            this.rule = rule;
            this.pendingCredits = times;
        }

        /**
         * Adds to any quantity already held for the item, so repeated calls for one item add up.
         */
        public final void addAllocated(BasketItem itemUid, BigDecimal limit) {
            BigDecimal qty = this.allocatedMap.get(itemUid);
            if (qty != null) {
                qty = qty.add(limit);
            } else {
                qty = limit;
            }

            this.allocatedMap.put(itemUid, qty);
        }


        public final void addPending(BasketItem itemUid, BigDecimal limit) {
            BigDecimal qty = this.giftCounts.get(itemUid);
            if (qty != null) {
                qty = qty.add(limit);
            } else {
                qty = limit;
            }

            this.giftCounts.put(itemUid, qty);
        }

        public final Map<BasketItem, BigDecimal> getAllocatedMap() {
            return this.allocatedMap;
        }

        public final BigDecimal getAllocatedQuantity(BasketItem itemUid) {
            BigDecimal limit = this.allocatedMap.get(itemUid);
            return limit == null ? BigDecimal.ZERO : limit;
        }


        /**
         * Sums both maps. The allocators subtract this from an item's quantity to find what is
         * still free.
         */
        public final BigDecimal getTotalAllocatedQuantity(BasketItem itemUid) {
            BigDecimal total = BigDecimal.ZERO;
            return total.add(this.getPendingQuantity(itemUid)).add(this.getAllocatedQuantity(itemUid));
        }

        public final LevelPriceDiscount getRule() {
            return this.rule;
        }

        public final int getTimes() {
            return this.pendingCredits;
        }

        public final Map<BasketItem, BigDecimal> getPendingMap() {
            return this.giftCounts;
        }

        public final BigDecimal getPendingQuantity(BasketItem itemUid) {
            BigDecimal limit = this.giftCounts.get(itemUid);
            return limit == null ? BigDecimal.ZERO : limit;
        }

        public final void setAllocatedMap(Map<BasketItem, BigDecimal> allocatedMap) {
            this.allocatedMap = allocatedMap;
        }

        public final void setPendingMap(Map<BasketItem, BigDecimal> giftCounts) {
            this.giftCounts = giftCounts;
        }
    }

    /**
     * Replaces the inherited comparison entirely with a descending order over the limit map; the
     * context and items only go to the superclass constructor.
     */
    private class GiftLimitComparator<T extends SaleContainer> extends CouponPriorityComparator<T> {
        private Map<T, BigDecimal> itemPriceMap;

        public GiftLimitComparator(DiscountContext context, List<T> items, Map<T, BigDecimal> itemPriceMap) {
            super(context, items);
            this.itemPriceMap = itemPriceMap;
        }

        @Override
        public int compare(T left, T right) {
            // Negating the natural order puts the largest limit first.
            return this.itemPriceMap.get(left).compareTo(this.itemPriceMap.get(right)) * -1;
        }
    }

    public long getTypeCode() {
        return 1000010000;
    }

}
