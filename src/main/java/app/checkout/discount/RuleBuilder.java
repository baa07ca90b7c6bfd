/*
 * Turns the discount credential's coupons, cash coupons and shopping cards into selected
 * ExpectedMatchingRuleItem entries and evaluates the strategies against such a rule list.
 * addAllRules appends to a caller's list in a fixed order. evaluateExcludes applies it to the
 * expected rule's exclude list and, if anything was added, calls evaluateWithRules. That method
 * reruns the non-customer strategies on a split copy of the basket with those rules swapped in,
 * builds a MatchSnapshot through buildExpectedRule, and then restores the session and context. The
 * class is an eagerly created singleton whose only field is that instance.
 */
package app.checkout.discount;

import app.checkout.promotion.Coupon2;
import app.checkout.promotion.PromotionEntry;
import app.checkout.promotion.ProductAttributes;
import app.checkout.promotion.ValidityInfo;

import app.checkout.discount2.CustomerDiscountStrategy;
import app.checkout.discount2.DiscountStrategy;
import cn.garravan.valririo.checkout.util.BasketItemSplitter;
import app.checkout.util.DiscountModelParser;
import app.discount.chain.DiscountChain;
import app.discount.chain.MatchSnapshot;

import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.CashCoupon;
import cn.garravan.valririo.checkout.vo.Coupon;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRule;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;
import cn.garravan.valririo.checkout.vo.ShoppingCard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RuleBuilder {
    private static RuleBuilder INSTANCE = new RuleBuilder();

    private RuleBuilder() {
    }

    public static RuleBuilder getInstance() {
        return INSTANCE;
    }

    /**
     * Adds one cash back item per distinct sequence number among the cash coupons, with rule uid 0
     * and the rule label as its name, and only when cash coupons are to be applied. The map is
     * local, so duplicates are removed only within this call and not against items already in the
     * list.
     */
    public void addCashCouponRules(DiscountContext context, DiscountSession session, List<ExpectedMatchingRuleItem> items) {
        if (context.getDiscountCredential().isApplyCashCoupon() == false) {
            return;
        }

        Map<String, ExpectedMatchingRuleItem> map = new HashMap<String, ExpectedMatchingRuleItem>();

        for (CashCoupon couponItem : context.getDiscountCredential().getCashCoupons()) {
            ValidityInfo cc = couponItem.getCashCouponRule();


            ExpectedMatchingRuleItem item = map.get(cc.getSequenceNo());
            if (item == null) {
                item = new ExpectedMatchingRuleItem();
                items.add(item);

                map.put(cc.getSequenceNo(), item);

                item.setSelected(true);
                item.setDiscountType(DiscountModelType.PROMOTION_CASH_BACK);

                item.setRuleUid(0L);
                item.setRuleName(cc.getLabel());
            }

        }
    }

    public final void addAllRules(DiscountContext context, DiscountSession session, List<ExpectedMatchingRuleItem> items) {
        addUnusedRules(context, session, items);
        addCouponRules(context, session, items);
        addCashCouponRules(context, session, items);
        addShoppingCardRules(context, session, items);
    }

    private void addUnusedRules(DiscountContext context, DiscountSession session, List<ExpectedMatchingRuleItem> items)
    {

    }


    /**
     * Adds one item per distinct coupon sequence number and skips coupons whose product id is not
     * positive. The type is parsed from the product name, the rule uid is the product id and the
     * name is its code. Unlike the cash coupon and shopping card adders, it checks no apply flag.
     */
    public void addCouponRules(DiscountContext context, DiscountSession session, List<ExpectedMatchingRuleItem> items) {
        Map<String, ExpectedMatchingRuleItem> map = new HashMap<String, ExpectedMatchingRuleItem>();

        for (Coupon couponItem : context.getDiscountCredential().getCoupons()) {
            Coupon2 coupon = couponItem.getPromotionCoupon();
            ProductAttributes option = coupon.getDetails();
            if (option.getProductId() <= 0L) {
                continue;
            }

            ExpectedMatchingRuleItem item = map.get(coupon.getSequenceNo());
            if (item == null) {
                item = new ExpectedMatchingRuleItem();
                items.add(item);

                map.put(coupon.getSequenceNo(), item);

                item.setSelected(true);
                item.setDiscountType(DiscountModelParser.parseType(option.getName()));

                item.setRuleUid(option.getProductId());
                item.setRuleName(option.getCode());
            }

        }
    }

    /**
     * Handles only the first card of each group id. A card with a positive product id becomes a
     * rule item built as for a coupon; any other card becomes a SHOPPING_CARD item named after the
     * card, with no rule uid set.
     */
    public void addShoppingCardRules(DiscountContext context, DiscountSession session, List<ExpectedMatchingRuleItem> items) {
        if (context.getDiscountCredential().isApplyShoppingCard() == false) {
            return;
        }

        List<Long> ids = new ArrayList<Long>();
        for (ShoppingCard cardItem : context.getDiscountCredential().getShoppingCards()) {
            PromotionEntry card = cardItem.getShoppingCardRule();

            if (ids.contains(card.getGroupId())) {
                continue;
            }
            ids.add(card.getGroupId());

            ProductAttributes option = card.getDetails();
            if (option.getProductId() > 0L) {
                ExpectedMatchingRuleItem item = new ExpectedMatchingRuleItem();
                item.setSelected(true);
                items.add(item);

                item.setDiscountType(DiscountModelParser.parseType(option.getName()));

                item.setRuleUid(option.getProductId());
                item.setRuleName(option.getCode());
            }
            else {
                ExpectedMatchingRuleItem item = new ExpectedMatchingRuleItem();
                item.setSelected(true);
                items.add(item);

                item.setDiscountType(DiscountModelType.SHOPPING_CARD);

                item.setRuleName(card.getName());
            }
        }
    }


    /**
     * Captures the session's current basket items, the rule items matched by DiscountRuleMatcher,
     * the per-item quantities from ShoppingCardAllocator and the final payable total. Because it
     * reads live session state, it reflects whatever evaluateWithRules has installed.
     */
    public MatchSnapshot buildExpectedRule(DiscountContext context, DiscountSession session, List<DiscountStrategy> strategys, ExpectedMatchingRule matchingRule) {
        MatchSnapshot snapshot = new MatchSnapshot();

        snapshot.setItems(session.getBasketItems2());
        snapshot.setExpectedItems(DiscountRuleMatcher.getInstance().matchRuleItems(context, session, strategys, matchingRule));

        ShoppingCardAllocator fillQuantity = new ShoppingCardAllocator(context, session);
        snapshot.setQuantityByItem(fillQuantity.allocate());

        snapshot.recordTotal(session.getFinalPayable());
        return snapshot;
    }


    public MatchSnapshot evaluateWithRules(DiscountContext context, DiscountSession session, List<DiscountStrategy> strategys, List<ExpectedMatchingRuleItem> rules)
    {
        DiscountChain oldListener = session.getListener();
        List<ExpectedMatchingRuleItem> oldRules = context.getExpectedRule().getExpectedRuleItems();
        List<BasketItem> oldBasketItems = session.getBasketItems2();
        boolean oldRecalculating = session.isRecalculating();

        // The saved listener, rules, basket and flag are replaced here and restored after the
        // snapshot, so the caller's session ends as it began whenever the strategies return
        // normally.
        session.setListener(new DiscountChain(session));
        session.setRecalculating(true);
        session.setBasketItems(BasketItemSplitter.splitItems(oldBasketItems));
        context.getExpectedRule().setExpectedRuleItems(rules);

        for (DiscountStrategy strategy : strategys) {
            if (strategy instanceof CustomerDiscountStrategy) {
                continue;
            }
            strategy.apply(context, session);
        }

        MatchSnapshot snapshot = buildExpectedRule(context, session, strategys, context.getExpectedRule());
        // restore the session state changed above
        session.setListener(oldListener);
        context.getExpectedRule().setExpectedRuleItems(oldRules);
        session.setRecalculating(oldRecalculating);
        session.setBasketItems(oldBasketItems);
        return snapshot;
    }




    /**
     * Appends the credential rules directly to the exclude list, so the list grows on each call.
     * If nothing was added, for example when no coupon qualifies and both apply flags are off, it
     * returns an empty snapshot without rerunning any strategy.
     */
    public MatchSnapshot evaluateExcludes(DiscountContext context, DiscountSession session, List<DiscountStrategy> strategys)
    {

        List<ExpectedMatchingRuleItem> items = context.getExpectedRule().getExcludes();
        int count = items.size();
        RuleBuilder.getInstance().addAllRules(context, session, items);
        if (items.size() == count) {
            MatchSnapshot snapshot = new MatchSnapshot();
            return snapshot;
        }

        return evaluateWithRules(context, session, strategys, items);


    }




}
