/*
 * Computes a basket's discounts through one shared instance. calculate skips empty baskets, may
 * log the context, then calls prepare to fill the DiscountContext with the tax rate, customer
 * categories and the rules behind each coupon, shopping card and cash coupon. runDiscounts then
 * applies strategies from DiscountRegistry to one DiscountSession in a fixed order: payment
 * discounts, then matched discounts, then top-level discounts. Matched discounts run in registry
 * order, or one expected rule at a time under custom priority. The context's expected-rule item
 * list is shared mutable state: the matched phase extends or replaces it for a while, then
 * restores it.
 */
package app.checkout.discount;

import app.api.ApiProvider;
import app.discount.chain.MatchSnapshot;
import app.discount.chain.handlers.DiscountRedistributionHandler;
import app.discount.chain.handlers.ExpectedSnapshotHandler;
import app.checkout.discount2.CustomerPassProductStrategy;
import app.checkout.discount2.DiscountStrategy;
import cn.garravan.valririo.checkout.discount.request.PromotionCoupon;
import app.checkout.promotion.PromotionEntry;
import app.checkout.promotion.PromotionRule;
import app.checkout.promotion.ValidityInfo;

import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscountGroup;
import cn.garravan.valririo.checkout.vo.CashCoupon;
import cn.garravan.valririo.checkout.vo.Coupon;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;
import cn.garravan.valririo.checkout.vo.ShoppingCard;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PromotionCalculator {
    /**
     * Created eagerly; the private constructor makes getInstance the only way to reach it.
     */
    private static PromotionCalculator instance = new PromotionCalculator();

    /**
     * Links each cash coupon in the credential to its rule. It fetches every cash-coupon rule for
     * the user on the normalized discount date, indexes them by sequence number and sets the
     * matching rule on each coupon. A coupon whose uid matches no rule keeps whatever rule it
     * already had.
     */
    private void attachCashCouponRules(DiscountContext discountContext) {
        List<Long> longs = new ArrayList();
        Iterator couponIterator = discountContext.getDiscountCredential().getCashCoupons().iterator();

        while(couponIterator.hasNext()) {
            CashCoupon cashCoupon = (CashCoupon)couponIterator.next();
            longs.add(cashCoupon.getCashCouponRuleUid());
        }

        // The collected uids serve only this emptiness check, which avoids a remote call when
        // there are no cash coupons.
        if (longs.size() <= 0) {
            return;
        }

        // If two fetched rules share a sequence number, the later one in the list wins.
        Map<Long, ValidityInfo> rules = new HashMap();
        List<ValidityInfo> list = ApiProvider.getInstance().getCashCouponRules(discountContext.getUserId(), discountContext.getNormalizedDiscountDate(), null);
        Iterator iterator = list.iterator();

        while(iterator.hasNext()) {
            ValidityInfo promotionCashCouponRule = (ValidityInfo)iterator.next();
            rules.put(promotionCashCouponRule.getSequenceNo(), promotionCashCouponRule);
        }

        iterator = discountContext.getDiscountCredential().getCashCoupons().iterator();

        while(iterator.hasNext()) {
            CashCoupon cashCoupon = (CashCoupon)iterator.next();
            ValidityInfo rule = (ValidityInfo)rules.get(cashCoupon.getCashCouponRuleUid());
            if (rule != null) {
                cashCoupon.setCashCouponRule(rule);
            }
        }

    }

    /**
     * Follows the cash-coupon pattern, but the coupon list comes from loadPromotionCoupons. That
     * list also holds coupons fetched by uid without a date, so a coupon can match a rule outside
     * the discount date.
     */
    private void attachPromotionCoupons(DiscountContext discountContext) {
        List<Long> ruleUids = new ArrayList();
        Iterator couponIterator = discountContext.getDiscountCredential().getCoupons().iterator();

        while(couponIterator.hasNext()) {
            Coupon coupon = (Coupon)couponIterator.next();
            ruleUids.add(coupon.getPromotionCouponUid());
        }

        if (ruleUids.size() <= 0) {
            return;
        }

        Map<Long, PromotionCoupon> rules = new HashMap();
        List<PromotionCoupon> list = this.loadPromotionCoupons(discountContext, ruleUids);
        Iterator iterator = list.iterator();

        while(iterator.hasNext()) {
            PromotionCoupon promotionCoupon = (PromotionCoupon)iterator.next();
            rules.put(promotionCoupon.getSequenceNo(), promotionCoupon);
        }

        iterator = discountContext.getDiscountCredential().getCoupons().iterator();

        while(iterator.hasNext()) {
            Coupon coupon = (Coupon)iterator.next();
            PromotionCoupon promotionCoupon = (PromotionCoupon)rules.get(coupon.getPromotionCouponUid());
            if (promotionCoupon != null) {
                coupon.setPromotionCoupon(promotionCoupon);
            }
        }

    }

    /**
     * Loads the user's customer categories once per context: the property-bag flag makes a later
     * prepare on the same context skip the remote lookup.
     */
    private void attachCustomerCategories(DiscountContext discountContext) {
        boolean hasAttached = (Boolean)discountContext.getPropertyBag().getProperty("PromotionRuleCustomerCategoriesAttached", Boolean.FALSE);
        if (hasAttached) {
            return;
        }

        discountContext.setPromotionRuleCustomerCategories(ApiProvider.getInstance().getCustomerCategories(discountContext.getUserId()));
        discountContext.getPropertyBag().putProperty("PromotionRuleCustomerCategoriesAttached", Boolean.TRUE);
    }

    /**
     * Rules are keyed by group id and looked up with each card's rule uid. Unlike the coupon
     * steps, this one changes the credential itself.
     */
    private void attachShoppingCardRules(DiscountContext discountContext) {
        List<Long> longs = new ArrayList();
        Iterator cardIterator = discountContext.getDiscountCredential().getShoppingCards().iterator();

        while(cardIterator.hasNext()) {
            ShoppingCard shoppingCard = (ShoppingCard)cardIterator.next();
            longs.add(shoppingCard.getShoppingCardRuleUid());
        }

        if (longs.size() <= 0) {
            return;
        }

        Map<Long, PromotionEntry> rules = new HashMap();
        List<PromotionEntry> list = ApiProvider.getInstance().getShoppingCardRules(discountContext.getUserId(), discountContext.getNormalizedDiscountDate(), null);
        Iterator iterator = list.iterator();

        while(iterator.hasNext()) {
            PromotionEntry promotionShoppingCardRule = (PromotionEntry)iterator.next();
            rules.put(promotionShoppingCardRule.getGroupId(), promotionShoppingCardRule);
        }

        List<ShoppingCard> cards = discountContext.getDiscountCredential().getShoppingCards();

        // Cards whose rule is unknown are dropped from the credential.
        for(int i = cards.size() - 1; i >= 0; --i) {
            // Walking from the end lets a card be removed from the credential's own list in place
            // without skipping the card after it.
            ShoppingCard shoppingCard = (ShoppingCard)cards.get(i);
            PromotionEntry rule = (PromotionEntry)rules.get(shoppingCard.getShoppingCardRuleUid());
            if (rule != null) {
                shoppingCard.setShoppingCardRule(rule);
            } else {
                cards.remove(shoppingCard);
            }
        }

    }

    /**
     * Copies the context's tax fee rate onto basket items that have none; items with their own
     * rate keep it. Example: context rate 0.13 and item rates null and 0.06 become 0.13 and 0.06.
     */
    private void attachTaxFeeRate(DiscountContext discountContext) {
        // A null or zero context rate leaves items unchanged and sets no flag, so a later call
        // with a rate set still runs.
        if (discountContext.getTaxFeeRate() != null && discountContext.getTaxFeeRate().compareTo(BigDecimal.ZERO) != 0) {
            if (discountContext.getBasket().getBasketItems().isEmpty()) {
                return;
            }

            // The flag is set only after items were filled, so this runs at most once per context.
            boolean hasAttached = (Boolean)discountContext.getPropertyBag().getProperty("basketItemTaxFeeRateAttached", Boolean.FALSE);
            if (hasAttached) {
                return;
            }

            Iterator itemIterator = discountContext.getBasket().getBasketItems().iterator();

            while(itemIterator.hasNext()) {
                BasketItem basketItem = (BasketItem)itemIterator.next();
                if (basketItem.getTaxFeeRate() == null) {
                    basketItem.setTaxFeeRate(discountContext.getTaxFeeRate());
                }
            }

            discountContext.getPropertyBag().putProperty("basketItemTaxFeeRateAttached", Boolean.TRUE);
        }

    }

    /**
     * Runs the matched discounts one selected expected rule at a time, in the order of
     * getSelectedExpectedMatchAfterSort. For each rule it replaces the context's expected items
     * with a new list, then applies only the strategies of that rule's discount type. The list
     * holds the excludes, the rule's selected bind-type-3 items and the rule itself, so strategies
     * see just the current rule.
     */
    private void applyExpectedRules(DiscountContext discountContext, DiscountSession session) {
        List originExpectedRules = discountContext.getExpectedRule().getExpectedRuleItems();
        // The session stays in recalculating mode for the whole loop. If a strategy throws, the
        // flag and the replaced item list are not restored.
        session.setRecalculating(true);
        List<ExpectedMatchingRuleItem> excludedRules = discountContext.getExpectedRule().getExcludes();
        Iterator ruleIterator = discountContext.getExpectedRule().getSelectedExpectedMatchAfterSort().iterator();

        while(true) {
            while(ruleIterator.hasNext()) {
                ExpectedMatchingRuleItem rule = (ExpectedMatchingRuleItem)ruleIterator.next();
                // Each pass starts from a copy, so the shared excludes list is never modified.
                List<ExpectedMatchingRuleItem> items = new ArrayList(excludedRules);
                Iterator itemIterator = originExpectedRules.iterator();

                // Selected items bound to the same rule (bind type 3) are applied together with it.
                while(itemIterator.hasNext()) {
                    ExpectedMatchingRuleItem item = (ExpectedMatchingRuleItem)itemIterator.next();
                    if (item.getSelected() && item.getBindType() == 3 && item.getRuleUid() == rule.getRuleUid()) {
                        items.add(item);
                    }
                }

                items.add(rule);
                discountContext.getExpectedRule().setExpectedRuleItems(items);
                List<DiscountStrategy> strategies = DiscountRegistry.getInstance().getDiscountsOfType(discountContext, rule.getDiscountType());
                Iterator strategyIterator = strategies.iterator();

                while(strategyIterator.hasNext()) {
                    DiscountStrategy strategy = (DiscountStrategy)strategyIterator.next();
                    strategy.apply(discountContext, session);
                }
            }

            // Restores the caller's list after the last rule, so the removal step in runDiscounts
            // acts on the list it extended.
            discountContext.getExpectedRule().setExpectedRuleItems(originExpectedRules);
            session.setRecalculating(false);
            return;
        }
    }

    private PromotionCalculator() {
    }

    public static PromotionCalculator getInstance() {
        return instance;
    }

    /**
     * Skips the log write when formatting yields null or an empty string.
     */
    private void logMessage(Object message) {
        String str = ApiProvider.getInstance().formatMessage(message);
        if (str != null && str.length() > 0) {
            ApiProvider.getInstance().writeLog("example-promotion log message: " + str);
        }
    }

    /**
     * The returned discounts are not used here, so the call matters only for any effect it has on
     * each group.
     */
    private void applyGroupDiscounts(DiscountContext ctx, DiscountSession result) {
        Iterator groupIterator = result.getBasketItemDiscountGroups().iterator();

        while(groupIterator.hasNext()) {
            BasketItemDiscountGroup group = (BasketItemDiscountGroup)groupIterator.next();
            group.getBasketItemDiscounts(ctx.getMergeOrSplitType());
        }

    }

    /**
     * Logging is on by default; only an explicit false under requireLog turns it off.
     */
    private boolean shouldLog(DiscountContext discountContext) {
        boolean logBasket = (Boolean)discountContext.getPropertyBag().getProperty("requireLog", Boolean.TRUE);
        return logBasket;
    }

    /**
     * Tax rate and customer categories are guarded by flags and run once per context. The three
     * credential steps are not guarded and rerun on every call.
     */
    public void prepare(DiscountContext discountContext) {
        attachTaxFeeRate(discountContext);
        attachCustomerCategories(discountContext);
        attachPromotionCoupons(discountContext);
        attachShoppingCardRules(discountContext);
        attachCashCouponRules(discountContext);
    }

    /**
     * The full path is log, prepare, run discounts, then resolve the discount groups.
     */
    public DiscountSession calculate(DiscountContext ctx) {
        if (ctx.getBasket() != null && ctx.getBasket().getBasketItems() != null && !ctx.getBasket().getBasketItems().isEmpty()) {
            if (this.shouldLog(ctx)) {
                this.logMessage(ctx);
            }

            this.prepare(ctx);
            DiscountSession result = this.runDiscounts(ctx);
            this.applyGroupDiscounts(ctx, result);
            return result;
        } else {
            // A null basket, a null item list or an empty basket returns a session with a null
            // strategy list, without logging, preparing or applying anything.
            return new DiscountSession(ctx, (List)null);
        }
    }

    /**
     * runDiscounts does not call prepare itself; calculate does that first, so calling this
     * directly uses whatever rules the context already carries.
     */
    public DiscountSession runDiscounts(DiscountContext ctx) {
        List<DiscountStrategy> discounts = DiscountRegistry.getInstance().getAllDiscounts(ctx);
        DiscountSession result = new DiscountSession(ctx, discounts);
        // Payment discounts are applied to the session before the exclusion snapshot is taken, so
        // evaluateExcludes sees their results.
        List payments = DiscountRegistry.getInstance().getPaymentDiscounts(ctx);
        Iterator paymentIterator = payments.iterator();

        while(paymentIterator.hasNext()) {
            DiscountStrategy item = (DiscountStrategy)paymentIterator.next();
            item.apply(ctx, result);
        }

        List<DiscountStrategy> executor = DiscountRegistry.getInstance().getMatchedDiscounts(ctx);
        MatchSnapshot snapshot = RuleBuilder.getInstance().evaluateExcludes(ctx, result, executor);
        // The snapshot's items are copied so the same items can be taken back out after the
        // matched phase.
        List<ExpectedMatchingRuleItem> expectedItems = new ArrayList(snapshot.getExpectedItems());
        Iterator expectedIterator = expectedItems.iterator();

        // The snapshot's items are only part of the expected rule while the matched discounts run.
        while(expectedIterator.hasNext()) {
            ExpectedMatchingRuleItem expectedMatch = (ExpectedMatchingRuleItem)expectedIterator.next();
            ctx.getExpectedRule().getExpectedRuleItems().add(expectedMatch);
        }

        DiscountRedistributionHandler redist = new DiscountRedistributionHandler();
        // Both handlers go to the front of the session's listener list, redistribution first,
        // ahead of any listener already registered.
        result.getListener().add(0, redist);
        ExpectedSnapshotHandler expectedHandler = new ExpectedSnapshotHandler(snapshot, executor);
        result.getListener().add(1, expectedHandler);
        // Under custom priority the matched list from the registry is not iterated;
        // applyExpectedRules looks strategies up by each rule's discount type instead.
        boolean isCustomOrder = ctx.getExpectedRule().getCustomPriority();
        if (isCustomOrder) {
            this.applyExpectedRules(ctx, result);
        } else {
            Iterator discountIterator = executor.iterator();

            while(discountIterator.hasNext()) {
                DiscountStrategy discount = (DiscountStrategy)discountIterator.next();
                discount.apply(ctx, result);
            }
        }

        // Takes the snapshot items back out before the top-level discounts run, so those
        // strategies see the list without them.
        expectedIterator = expectedItems.iterator();

        while(expectedIterator.hasNext()) {
            ExpectedMatchingRuleItem expectedMatch = (ExpectedMatchingRuleItem)expectedIterator.next();
            ctx.getExpectedRule().getExpectedRuleItems().remove(expectedMatch);
        }

        List<DiscountStrategy> top = DiscountRegistry.getInstance().getTopLevelDiscounts(ctx);
        Iterator topIterator = top.iterator();

        while(topIterator.hasNext()) {
            DiscountStrategy strategy = (DiscountStrategy)topIterator.next();
            strategy.apply(ctx, result);
        }

        return result;
    }

    /**
     * Returns the customer-pass product rules by delegating to the first registered strategy of
     * that type; the cast needs that strategy to be a CustomerPassProductStrategy.
     */
    public List<PromotionRule> getCustomerPassProductDiscounts(DiscountContext discountContext) {
        List<DiscountStrategy> strategies = DiscountRegistry.getInstance().getDiscountsOfType(discountContext, DiscountModelType.CUSTOMER_PASS_PRODUCT_DISCOUNT);
        CustomerPassProductStrategy customerPassProductDiscount = (CustomerPassProductStrategy)strategies.get(0);
        return customerPassProductDiscount.getRules(discountContext);
    }

    /**
     * Returns the user's promotion coupons fetched for the normalized discount date. For each
     * requested uid not covered by them, it adds the coupons fetched by that uid with no date.
     * Example: the date fetch gives sequence numbers 5 and 7 and the request is 7, 9, 9. Only 9
     * triggers a second fetch, and recording it stops the repeated 9 from fetching again. The
     * date-fetched list is extended in place and returned.
     */
    public List<PromotionCoupon> loadPromotionCoupons(DiscountContext discountContext, List<Long> ruleUids) {
        List<PromotionCoupon> coupons = ApiProvider.getInstance().getPromotionCoupons(discountContext.getUserId(), discountContext.getNormalizedDiscountDate(), null);
        List<Long> deduplicateRuleUids = new ArrayList();
        Iterator iterator = coupons.iterator();

        while(iterator.hasNext()) {
            PromotionCoupon coupon = (PromotionCoupon)iterator.next();
            long sequenceNo = coupon.getSequenceNo();
            if (!deduplicateRuleUids.contains(sequenceNo)) {
                deduplicateRuleUids.add(sequenceNo);
            }
        }

        iterator = ruleUids.iterator();

        // Coupons not valid on the discount date are loaded one by one by their rule uid.
        while(iterator.hasNext()) {
            long ruleUid = (Long)iterator.next();
            if (!deduplicateRuleUids.contains(ruleUid)) {
                List<PromotionCoupon> ruleCoupons = ApiProvider.getInstance().getPromotionCoupons(discountContext.getUserId(), null, ruleUid);
                coupons.addAll(ruleCoupons);
                deduplicateRuleUids.add(ruleUid);
            }
        }

        return coupons;
    }
}
