/*
 * Applies a per-product promotion that sets a discount percent or a special price. prepareRules
 * drops snapshots that match no basket line, and computeQuota allows one use per basket, or none
 * when the rule needs a coupon the customer does not hold. executePromotion sorts the matching
 * lines by price, keeps those whose price would fall, and caps them at the rule's maximum
 * quantity. On a proceeding run it splits off the capped part and attaches a composite to each
 * piece. selectBasketItems and executePromotion both use findRuleItem, which loads a rule item's
 * product selection on first use and keeps it on that item.
 */
package cn.garravan.valririo.checkout.discount.rule.basic.gift;

import cn.garravan.valririo.checkout.db.QueryHolder;
import cn.garravan.valririo.checkout.discount.DiscountModelRegistry;
import cn.garravan.valririo.checkout.discount.DiscountedBasket;
import cn.garravan.valririo.checkout.discount.SortOrder;
import cn.garravan.valririo.checkout.discount.chain.DiscountChainState;
import cn.garravan.valririo.checkout.discount.request.ProductDiscountItem;
import cn.garravan.valririo.checkout.discount.request.ProductDiscountRule;
import cn.garravan.valririo.checkout.discount.request.ProductSelectionRule;
import cn.garravan.valririo.checkout.discount.request.PromotionSnapshot;
import cn.garravan.valririo.checkout.discount.rule.basic.AbstractPromotionStrategy;
import cn.garravan.valririo.checkout.discount.rule.basic.BasketItemAllTagScopeFilter;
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
 * 商品促销 (折扣 / 特价): each goods line a rule item names (by product, or by its product
 * selection) gets the item's discount percent or special price, for at most
 * maxDiscountableQuantity units of the rule in all (none or 0: no limit), the dearest lines first
 * when discountHighPriceProductFirst is 1, the cheapest first otherwise. A line of which only part
 * may be discounted is split. A special price above the current price changes nothing.
 */
public class PromotionFixedDiscount extends AbstractPromotionStrategy {

    /** discountType of an item that gives a special unit price instead of a percent. */
    public static final int DISCOUNT_TYPE_PRICE = 1;

    public PromotionFixedDiscount() {
        // Every instance registers itself with the shared registry when it is built.
        DiscountModelRegistry.getInstance().register(this);
    }

    @Override
    public DiscountModelType getDiscountModelType() {
        return DiscountModelType.PROMOTION_PRODUCT_DISCOUNT;
    }

    @Override
    public List<ProductDiscountRule> queryRules(Integer userId, Date discountDate, Long couponUid) {
        // Loads the product discount rules that apply to this user and date, and to the coupon
        // when one is given.
        return QueryHolder.getQuery().getProductDiscounts(userId, discountDate, couponUid);
    }

    @Override
    public DiscountCompositeGroup createCompositeGroup(DiscountContext context, PromotionSnapshot snapshot, boolean proceed) {
        // executePromotion's applying branch is the only caller here that passes true;
        // selectBasketItems passes false, so the model it filters with wraps the snapshot as
        // given.
        DiscountModel model = new DiscountModel(getDiscountModelType(), proceed ? snapshot.copySnapshot() : snapshot);
        DiscountCompositeGroup group = new DiscountCompositeGroup(model);
        // When the rule allows the customer discount alongside it, that model is added to the
        // group as combined with this one.
        if (snapshot.getPromotionRule().isEnjoyCustomerDiscount()) {
            group.addCombinedDiscountModel(new DiscountModel(DiscountModelType.CUSTOMER_DISCOUNT));
        }
        return group;
    }

    @Override
    public void prepareRules(DiscountContext context, List<PromotionSnapshot> promotionSnapshots) {
        // Walks backwards so that remove(i) only shifts entries already visited; removing index 3
        // of 5 leaves indexes 0 to 2 untouched for the next steps.
        for (int i = promotionSnapshots.size() - 1; i >= 0; i--) {
            PromotionSnapshot snapshot = promotionSnapshots.get(i);
            List<BasketItem> items = selectBasketItems(context, snapshot, context.getBasket().getBasketItems(), null);
            if (items.isEmpty()) {
                // The reason is recorded before the snapshot is dropped, so the customer can be
                // told why this promotion did not apply.
                context.getHandlerContext().addPromotionReason(new PromotionReason(snapshot, PromotionReasonType.BasketItem));
                promotionSnapshots.remove(i);
            }
        }
    }

    /**
     * A product discount applies once per basket; with a coupon only when one is held. An
     * expected match count caps it.
     */
    @Override
    public int computeQuota(DiscountContext context, DiscountedBasket basket, PromotionSnapshot snapshot, ExpectedMatchingRuleItem expectedMatchingRuleItem) {
        // Example: no coupon needed and no use yet gives 1 − 0 = 1; an expected match count of 3
        // leaves min(1, 3) = 1. A coupon that is needed but not held gives 0 − 0 = 0.
        int quota = 1;
        if (snapshot.hasPromotionCoupon()
                && context.getDiscountCredential().getCouponSize(snapshot.getPromotionCoupon().getUid()) <= 0) {
            quota = 0;
        }
        // A basket that has already used this snapshot once gets 1 − 1 = 0. With a missing coupon
        // as well, the result is −1.
        quota = quota - basket.getPromotionUseCount(snapshot);
        if (expectedMatchingRuleItem != null && expectedMatchingRuleItem.getMatchCount() != null) {
            quota = Math.min(quota, expectedMatchingRuleItem.getMatchCount());
        }
        return quota;
    }

    @Override
    public List<BasketItem> selectBasketItems(DiscountContext context, PromotionSnapshot snapshot, List<BasketItem> basketItems, ExpectedMatchingRuleItem expectedMatchingRuleItem) {
        // The snapshot must be a ProductDiscountRule; any other type fails here with a
        // ClassCastException.
        ProductDiscountRule rule = (ProductDiscountRule) snapshot;
        DiscountCompositeGroup group = createCompositeGroup(context, rule, false);
        // The handler context's filter is given a non-proceeding group. Only the lines it passes
        // are then checked against the rule items.
        List<BasketItem> items = context.getHandlerContext().getBasketItemFilter().filter(basketItems, group);
        List<BasketItem> result = new ArrayList<>();
        for (BasketItem item : items) {
            if (findRuleItem(context, rule, item) != null) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * The first rule item naming the line's product, else the first whose product selection
     * covers the line; null when none does.
     */
    private ProductDiscountItem findRuleItem(DiscountContext context, ProductDiscountRule rule, BasketItem item) {
        // First pass: an exact product match wins over any selection-rule match, whatever order
        // the items are in.
        for (ProductDiscountItem ruleItem : rule.getProductDiscountItems()) {
            // A productUid of 0 or below marks an item that names no product, so it can never
            // match here.
            if (ruleItem.getProductUid() > 0 && ruleItem.getProductUid() == item.getProductUid()) {
                return ruleItem;
            }
        }
        // Second pass: only items without a product are tried, each through its product selection.
        for (ProductDiscountItem ruleItem : rule.getProductDiscountItems()) {
            if (ruleItem.getProductUid() > 0) {
                continue;
            }
            ProductSelectionRule selectionRule = selectionRuleOf(context, ruleItem);
            if (selectionRule == null) {
                continue;
            }
            // filterByScope works on lists, so the line is wrapped in a one-element list; a
            // non-empty result means the line is in scope.
            List<BasketItem> one = new ArrayList<>(1);
            one.add(item);
            if (!BasketItemAllTagScopeFilter.filterByScope(one, selectionRule).isEmpty()) {
                return ruleItem;
            }
        }
        return null;
    }

    private ProductSelectionRule selectionRuleOf(DiscountContext context, ProductDiscountItem ruleItem) {
        // A selection rule already held on the item is reused without a query.
        if (ruleItem.getProductSelectionRule() != null) {
            return ruleItem.getProductSelectionRule();
        }
        Long uid = ruleItem.getPromotionProductSelectionRuleUid();
        // A null or non-positive uid means the item has no selection, and findRuleItem skips it.
        if (uid == null || uid <= 0) {
            return null;
        }
        // The loaded rule is stored on the item so later lines skip the query. A null result is
        // stored as null, so the next call queries again.
        ProductSelectionRule selectionRule = QueryHolder.getQuery().getProductSelectionRule(uid, context.getUserId());
        ruleItem.setProductSelectionRule(selectionRule);
        return selectionRule;
    }

    @Override
    public boolean executePromotion(DiscountChainState state) {
        DiscountContext context = state.getDiscountContext();
        DiscountedBasket basket = state.getDiscountResult();
        ProductDiscountRule rule = (ProductDiscountRule) state.getPromotionRule();
        // The state's list is copied so that the sort below leaves its order as it was.
        List<BasketItem> items = new ArrayList<>(state.getBasketItems());
        ExpectedMatchingRuleItem expectedItem = state.getExpectedRuleItem();

        // A flag value of exactly 1 sorts dearest first. Any other value, null-free, sorts
        // cheapest first.
        context.getHandlerContext().getBasketItemSorter().sort(items,
                rule.getDiscountHighPriceProductFirst() == 1 ? SortOrder.DESC : SortOrder.ASC);

        BigDecimal limit = rule.getMaxDiscountableQuantity();
        // A limit that is null, zero or negative becomes null, which means no limit.
        BigDecimal remaining = limit == null || limit.compareTo(BigDecimal.ZERO) <= 0 ? null : limit;

        List<BasketItem> targets = new ArrayList<>();
        List<ProductDiscountItem> targetRules = new ArrayList<>();
        for (BasketItem item : items) {
            // Stops once the limit is used up. Without a limit this check never fires.
            if (remaining != null && remaining.compareTo(BigDecimal.ZERO) <= 0) {
                break;
            }
            ProductDiscountItem ruleItem = findRuleItem(context, rule, item);
            // Lines no rule item covers are skipped, and so are lines whose price would not fall,
            // such as a special price at or above the current price.
            if (ruleItem == null || !lowersPrice(item, ruleItem)) {
                continue;
            }
            targets.add(item);
            targetRules.add(ruleItem);
            if (remaining != null) {
                // Example: a limit of 5 with lines of 3 and 4 units. The first line leaves 5 − 3 =
                // 2; the second is still taken and leaves 2 − min(4, 2) = 0, so the loop stops at
                // the next line.
                remaining = remaining.subtract(item.getQuantity().min(remaining));
            }
        }
        if (targets.isEmpty()) {
            context.getHandlerContext().addResultPromotionReason(basket, new PromotionReason(rule, PromotionReasonType.BasketItem));
            return false;
        }
        // A non-proceeding run only reports that the rule applies. It splits nothing and adds no
        // composite.
        if (!state.isProceed()) {
            return true;
        }

        DiscountCompositeGroup group = createCompositeGroup(context, rule, true);
        // Each execution counts as one use of the promotion.
        group.addUseCount(1);
        if (expectedItem != null) {
            group.addExpectedRuleItem(new ExpectedMatchedRuleItem(expectedItem, 1));
        }
        // The limit is started again from the full value, so this loop cuts the same quantities
        // the first loop counted.
        BigDecimal left = limit == null || limit.compareTo(BigDecimal.ZERO) <= 0 ? null : limit;
        for (int i = 0; i < targets.size(); i++) {
            BasketItem item = targets.get(i);
            // Continuing the example, the 3-unit line is taken whole and 2 of the 4 units are
            // taken from the second line.
            BigDecimal quantity = left == null ? item.getQuantity() : item.getQuantity().min(left);
            // split returns the line itself when the quantity covers all of it. Otherwise it
            // returns a new line of that quantity, placed right after the old one in the basket.
            BasketItem piece = BasketItemSplitter.split(basket, item, quantity);
            // Each piece is paired with the rule item found for its line in the first loop, which
            // is why targets and targetRules are kept in step.
            addComposite(group, piece, targetRules.get(i));
            state.moveToRemoved(piece);
            if (left != null) {
                left = left.subtract(quantity);
            }
        }
        return true;
    }

    /**
     * The unit price the rule item gives for the line's current price.
     */
    private BigDecimal newPrice(BasketItem item, ProductDiscountItem ruleItem) {
        // The line's unit price in promotion mode, which may already include earlier promotions.
        BigDecimal price = item.getTotalPrice(DiscountMode.Enjoy_Promotion);
        // A special price is used when it is set and the item is of price type or has no percent.
        // Taking the min means it never raises the price.
        if (ruleItem.getDiscountPrice() != null
                && (ruleItem.getDiscountType() == DISCOUNT_TYPE_PRICE || ruleItem.getDiscount() == null)) {
            return ruleItem.getDiscountPrice().min(price);
        }
        // With neither a price nor a percent, the price is unchanged, so lowersPrice rejects the
        // line.
        if (ruleItem.getDiscount() == null) {
            return price;
        }
        // Example: a price of 20 and a discount of 85 gives 20 × 85 / 100 = 17 before roundPrice.
        return DecimalUtil.roundPrice(price.multiply(ruleItem.getDiscount()).divide(DecimalUtil.HUNDRED, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP));
    }

    private boolean lowersPrice(BasketItem item, ProductDiscountItem ruleItem) {
        // The test is strictly lower, so an equal price does not count as a discount.
        return newPrice(item, ruleItem).compareTo(item.getTotalPrice(DiscountMode.Enjoy_Promotion)) < 0;
    }

    /**
     * Price type: the unit price falls to the new price; the money is the new price times the
     * quantity, rounded; the discount is the new price as a percent of the old.
     */
    private void addComposite(DiscountCompositeGroup group, BasketItem item, ProductDiscountItem ruleItem) {
        BigDecimal price = item.getTotalPrice(DiscountMode.Enjoy_Promotion);
        BigDecimal money = item.getTotalMoney(DiscountMode.Enjoy_Promotion);
        BigDecimal unit = newPrice(item, ruleItem);
        DiscountComposite composite = new DiscountComposite(group);
        composite.setDiscountMode(DiscountMode.Enjoy_Promotion);
        composite.setCalculateType(CalculateType.Price);
        composite.setDiscountType(DiscountType.PROMOTION_PRODUCT_DISCOUNT);
        composite.setQuantity(item.getQuantity());
        composite.setDiscountPrice(price.subtract(unit));
        // Example: a price of 20, a new price of 17 and a quantity of 3 with money 60 gives 60 −
        // roundMoney(51) = 9.
        composite.setDiscountMoney(money.subtract(DecimalUtil.roundMoney(unit.multiply(item.getQuantity()))));
        // A zero price would divide by zero, so the discount is recorded as 100, meaning no
        // reduction.
        if (price.compareTo(BigDecimal.ZERO) == 0) {
            composite.setDiscount(DecimalUtil.HUNDRED);
        } else {
            // Example: 17 / 20 = 0.85, and × 100 gives 85 before roundDiscount.
            composite.setDiscount(DecimalUtil.roundDiscount(unit.divide(price, DecimalUtil.SCALE, BigDecimal.ROUND_HALF_UP).multiply(DecimalUtil.HUNDRED)));
        }
        // The credential fields keep the price and money from before this discount.
        composite.setCredentialPrice(price);
        composite.setCredentialMoney(money);
        item.addDiscountComposite(composite);
    }
}
