/*
 * Reconciles the request's leftover unmatched items, after the rest of the chain has run, against
 * a stored MatchSnapshot of expected rule matches. A fresh evaluation of the expected rules is
 * checked against the snapshot's expected items and per-batch quantities. If both match, the
 * matched expected items are dropped from the snapshot. If not, the group discount is reverted on
 * the unmatched items and the filter is re-run on items split to the snapshot's batch quantities.
 * The snapshot is shared state that this handler reads and shrinks across calls.
 */
package app.discount.chain.handlers;

import cn.garravan.valririo.checkout.util.BasketItemSplitter;
import app.checkout.discount.DiscountRegistry;
import app.checkout.discount.DiscountRuleMatcher;
import app.checkout.discount.DiscountSession;
import app.checkout.discount.RuleBuilder;
import app.checkout.discount2.DiscountStrategy;
import app.checkout.discount2.ShoppingCardDiscount;
import app.checkout.discount3.AbstractDiscountFilter;
import app.checkout.promotion.ProductAttributes;
import app.discount.chain.DiscountHandler;
import app.discount.chain.DiscountRequest;
import app.discount.chain.MatchSnapshot;

import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpectedSnapshotHandler implements DiscountHandler {
    /**
     * Read for its expected items, items and per-batch totals. removeExpected shrinks its
     * expected-item list in place.
     */
    private MatchSnapshot snapshot;
    /**
     * Strategies handed to the rule builder and matcher in every evaluation.
     */
    private List<DiscountStrategy> expectedRules;
    private DiscountModel customerModel = new DiscountModel(
            DiscountModelType.CUSTOMER_DISCOUNT
    );

    public ExpectedSnapshotHandler(MatchSnapshot snapshot, List<DiscountStrategy> expectedRules) {
        this.snapshot = snapshot;
        this.expectedRules = expectedRules;
    }

    /**
     * Both conditions must hold: every expected item is present in the current result, and every
     * snapshot batch has an equal quantity.
     */
    private boolean matchesSnapshot(MatchSnapshot current) {
        if (!containsAllExpected(current)) {
            return false;
        }
        if (!batchQuantitiesMatch(current)) {
            return false;
        }
        return true;
    }

    private List<ExpectedMatchingRuleItem> expectedRuleItemsFor(DiscountRequest request) {
        DiscountContext context = request.getContext();
        DiscountSession session = request.getSession();

        // temporarily swap in the snapshot's expected items while matching
        List<ExpectedMatchingRuleItem> oldItems = context.getExpectedRule().getExpectedRuleItems();
        context.getExpectedRule().setExpectedRuleItems(snapshot.getExpectedItems());
        // After matching, the context's own item list is put back so later users of the context
        // see it unchanged.
        List<ExpectedMatchingRuleItem> expected = DiscountRuleMatcher.getInstance()
                .matchRuleItems(context, session, expectedRules, context.getExpectedRule());
        context.getExpectedRule().setExpectedRuleItems(oldItems);
        return expected;
    }

    private List<BasketItem> allocateItems(DiscountRequest request, Map<Long, BigDecimal> batchQuantitiesToMatch) {
        DiscountSession session = request.getSession();
        List<BasketItem> allocatedItems = new ArrayList<>();
        // Walks the matched items in order, splits off each batch's remaining quantity and reduces
        // the remainder by what was split, so the map passed in is used up. For example, if a
        // batch needs 3 and the first split yields 2, the next item of that batch is split for the
        // remaining 1. Once the remainder is zero or less, further items of that batch are
        // skipped.
        for (BasketItem item : request.getMatchedItems()) {
            Long batchUid = item.getBatchUid();
            BigDecimal quantityToMatch = batchQuantitiesToMatch.get(batchUid);
            if (quantityToMatch == null || quantityToMatch.compareTo(BigDecimal.ZERO) <= 0) {
                continue;
            }

            BasketItem allocatedItem = BasketItemSplitter.splitItem(session, item, quantityToMatch);
            allocatedItems.add(allocatedItem);
            batchQuantitiesToMatch.put(batchUid, quantityToMatch.subtract(allocatedItem.getQuantity()));
        }
        return allocatedItems;
    }

    private Map<Long, BigDecimal> quantityByBatch(DiscountRequest request) {
        Map<Long, BigDecimal> batchQuantitiesToMatch;
        DiscountModel model = request.getGroup().getDiscountModel();
        int matchType = model.getMatchType();
        model.setMatchType(2);
        batchQuantitiesToMatch = new HashMap<>();
        // Items with no discount model, or carrying the group's model, count toward their batch;
        // items discounted only by other models are left out. For example, undiscounted items of
        // batch 4 with quantities 2 and 1 give 4 -> 3.
        for (BasketItem item : snapshot.getItems()) {
            if (!item.hasAnyDiscountModel()) {
                Long batchUid = item.getBatchUid();
                BigDecimal quantity = batchQuantitiesToMatch.get(batchUid);
                if (quantity == null) {
                    quantity = BigDecimal.ZERO;
                }
                batchQuantitiesToMatch.put(batchUid, quantity.add(item.getQuantity()));
            } else if (item.hasDiscountModel(model)) {
                Long batchUid = item.getBatchUid();
                BigDecimal quantity = batchQuantitiesToMatch.get(batchUid);
                if (quantity == null) {
                    quantity = BigDecimal.ZERO;
                }
                batchQuantitiesToMatch.put(batchUid, quantity.add(item.getQuantity()));
            }
        }

        model.setMatchType(matchType);
        return batchQuantitiesToMatch;
    }

    private boolean shouldApply(DiscountRequest request) {
        // Without per-item quantities there are no batches to compare, so the handler applies only
        // if expected items remain.
        if (snapshot.getQuantityByItem().size() <= 0) {
            return snapshot.getExpectedItems().size() > 0;
        }

        DiscountContext context = request.getContext();
        DiscountSession session = request.getSession();

        List<DiscountStrategy> shoppingCardDiscounts = DiscountRegistry.getInstance().getDiscountsOfType(context, DiscountModelType.SHOPPING_CARD);
        // When the first shopping-card discount is applicable, a batch mismatch between a freshly
        // built rule and the snapshot makes the handler apply even when no expected items remain.
        if (shoppingCardDiscounts.size() > 0 && ((ShoppingCardDiscount) shoppingCardDiscounts.get(0)).canApply(context, session)) {
            MatchSnapshot current = RuleBuilder.getInstance()
                    .buildExpectedRule(context, session, expectedRules, context.getExpectedRule());
            if (!batchQuantitiesMatch(current)) {
                return true;
            }

            return snapshot.getExpectedItems().size() > 0;
        }

        return snapshot.getExpectedItems().size() > 0;
    }

    private void emitSubset(DiscountRequest request, AbstractDiscountFilter filter, List<BasketItem> allocatedItems) {
        List<BasketItem> oldMatchedItems = request.getMatchedItems();
        request.setMatchedItems(allocatedItems);
        // The filter runs with the request's matched list swapped to the allocated items, so any
        // moveToMatched during the filter appends to that list and not to the original.
        filter.matchesCondition(request);

        // Items the filter left unmatched are dropped from the original matched list before that
        // list is put back.
        for (BasketItem item : request.getUnmatchedItems()) {
            oldMatchedItems.remove(item);
        }
        request.setMatchedItems(oldMatchedItems);
    }

    private void applyBatchAllocation(DiscountRequest request, AbstractDiscountFilter filter) {
        Map<Long, BigDecimal> batchQuantitiesToMatch = quantityByBatch(request);
        // The map is empty when no snapshot item is undiscounted or under the group's model, and
        // then nothing is re-filtered.
        if (batchQuantitiesToMatch.size() <= 0) {
            return;
        }

        List<BasketItem> allocatedItems = allocateItems(request, batchQuantitiesToMatch);
        if (allocatedItems.size() <= 0) {
            return;
        }

        emitSubset(request, filter, allocatedItems);
    }

    private void removeExpected(List<ExpectedMatchingRuleItem> expected) {
        for (ExpectedMatchingRuleItem item : expected) {
            // List.remove drops one equal element per call, so an item listed twice in the
            // snapshot loses only one copy per match.
            snapshot.getExpectedItems().remove(item);
        }
    }

    private void revertDiscounts(DiscountRequest request) {
        DiscountModel model = request.getGroup().getDiscountModel();
        ProductAttributes selector = model.getPromotionRuleConfiguration().getProductInfo();
        List<BasketItem> items = request.getUnmatchedItems();
        boolean selectorEnabled = selector.isEnabled();
        // iterate backwards because moveToMatched removes from this list
        for (int i = items.size() - 1; i >= 0; i--) {
            BasketItem item = items.get(i);
            item.removeDiscountComposites(model);
            request.moveToMatched(item);
            // With the product selector enabled, an item whose last remaining composite is a
            // customer discount also loses all its customer-discount composites.
            if (!selectorEnabled) {
                continue;
            }
            List<DiscountComposite> discountComposites = item.getDiscountComposites();
            if (discountComposites.size() <= 0) {
                continue;
            }
            DiscountComposite discountComposite = discountComposites.get(discountComposites.size() - 1);
            DiscountCompositeGroup group = discountComposite.getDiscountCompositeGroup();
            DiscountModel discountModel1 = group.getDiscountModel();
            DiscountModelType discountModelType = discountModel1.getDiscountModelType();
            if (discountModelType == DiscountModelType.CUSTOMER_DISCOUNT) {
                item.removeDiscountComposites(customerModel);
            }
        }
    }

    private boolean containsAllExpected(MatchSnapshot current) {
        // An empty expected list in the snapshot passes trivially.
        for (ExpectedMatchingRuleItem item : snapshot.getExpectedItems()) {
            if (!current.getExpectedItems().contains(item)) {
                return false;
            }
        }
        return true;
    }

    private boolean batchQuantitiesMatch(MatchSnapshot current) {
        Map<Long, BigDecimal> snapshotQuantities = snapshot.getQuantityByBatch();
        Map<Long, BigDecimal> currentQuantities = current.getQuantityByBatch();

        // Only batches in the snapshot are checked, so extra batches in the current result are
        // ignored. compareTo treats 2.0 and 2.00 as equal.
        for (Long batchUid : snapshotQuantities.keySet()) {
            BigDecimal expectedQty = snapshotQuantities.get(batchUid);
            BigDecimal currentQty = currentQuantities.get(batchUid);
            if (currentQty == null) {
                return false;
            }

            if (expectedQty.compareTo(currentQty) != 0) {
                return false;
            }

        }

        return true;
    }

    @Override
    public void handle(DiscountRequest request, AbstractDiscountFilter filter) {
        DiscountContext context = request.getContext();
        DiscountSession session = request.getSession();

        List<BasketItem> unmatchedItems = request.getUnmatchedItems();
        session.getListener().dispatch(request, filter);

        // unmatchedItems is the request's live list, so after the dispatch above its size reflects
        // what downstream handlers and the filter left. If nothing is left unmatched, there is
        // nothing to reconcile.
        if (unmatchedItems.size() <= 0) {
            return;
        }

        if (!shouldApply(request)) {
            return;
        }

        // The current evaluation is seeded with the snapshot's still-expected items.
        MatchSnapshot current = RuleBuilder.getInstance()
                .evaluateWithRules(context, session, expectedRules, snapshot.getExpectedItems());

        if (matchesSnapshot(current)) {
            removeExpected(expectedRuleItemsFor(request));
        } else {
            // Reverting comes first, so every leftover item is back in matched before the filter
            // re-runs on batch-allocated splits of the matched list.
            revertDiscounts(request);
            applyBatchAllocation(request, filter);
        }
    }
}
