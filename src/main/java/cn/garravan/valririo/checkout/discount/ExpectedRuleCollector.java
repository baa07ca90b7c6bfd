/*
 * Builds a list of expected matching rule items from the credentials in a DiscountContext
 * (coupons, cash coupons, shopping cards and customer privilege cards), then runs a trial discount
 * calculation that tries to honour them. Each collector skips duplicates by some uid and also
 * skips rules the context's existing expected rule already matches. The items it appends are
 * marked selected and bound by rule type, or by model type for shopping cards without a promotion
 * rule. calculateWithHandlers temporarily swaps the basket's discount chain, basket items and the
 * context's promotion reasons, runs the rule appliers, measures the outcome with calculateByRule
 * and then restores the originals. One shared instance is exposed through getInstance, and it
 * holds no per-call state.
 */
package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.discount.chain.DiscountChain;
import cn.garravan.valririo.checkout.discount.chain.DiscountMatchState;
import cn.garravan.valririo.checkout.discount2.RuleApplier;
import cn.garravan.valririo.checkout.discount3.CustomerDiscount;
import cn.garravan.valririo.checkout.discount3.Discount;
import cn.garravan.valririo.checkout.discount3.ShoppingCardDiscount;
import cn.garravan.valririo.checkout.discount.request.CashCouponRule;
import cn.garravan.valririo.checkout.discount.request.PromotionCoupon;
import cn.garravan.valririo.checkout.discount.request.PromotionRule;
import cn.garravan.valririo.checkout.discount.request.ShoppingCardRule;
import cn.garravan.valririo.checkout.util.BasketItemSplitter;
import cn.garravan.valririo.checkout.util.DiscountModelTypeParser;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.CashCoupon;
import cn.garravan.valririo.checkout.vo.Coupon;
import cn.garravan.valririo.checkout.vo.CustomerPrivilegeCard;
import cn.garravan.valririo.checkout.vo.CustomerPrivilegeCardItem;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingBindType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRule;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;
import cn.garravan.valririo.checkout.vo.PromotionReason;
import cn.garravan.valririo.checkout.vo.ShoppingCard;
import cn.garravan.valririo.checkout.vo.StopCalculateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收集期望的匹配规则
 * 目前（凭证/优惠券）产生的规则
 */
public class ExpectedRuleCollector {

    private static ExpectedRuleCollector instance = new ExpectedRuleCollector();

    private ExpectedRuleCollector() {
    }

    public static ExpectedRuleCollector getInstance() {
        return instance;
    }

    public final void collectExpectedRules(DiscountContext context,
                                           DiscountedBasket basket,
                                           List<ExpectedMatchingRuleItem> expectedRuleItems) {


        // The collectors run in a fixed order (coupons, cash coupons, shopping cards, customer
        // cards) and append to one list, which sets the order of the resulting items.
        collectCouponRules(context,basket,expectedRuleItems);
        collectCashCouponRules(context,basket,expectedRuleItems);
        collectShoppingCardRules(context,basket,expectedRuleItems);
        collectCustomerCardRules(context,basket,expectedRuleItems);
    }

    public void collectCustomerCardRules(DiscountContext context, DiscountedBasket result, List<ExpectedMatchingRuleItem> expectedRuleItems) {
        List<CustomerPrivilegeCard> cards = context.getDiscountCredential().getCustomerPrivilegeCards();
        // An empty card list adds nothing, and several cards under one card rule are collected
        // once, from the first such card.
        if (cards.size() <= 0) return;

        List<Long> appliedCardRuleUids = new ArrayList<>();
        for (CustomerPrivilegeCard card : cards) {
            long cardRuleUid = card.getCardRuleUid();
            if (appliedCardRuleUids.contains(cardRuleUid)) continue;

            appliedCardRuleUids.add(cardRuleUid);
            List<CustomerPrivilegeCardItem> cardItems = card.getItems();
            for (CustomerPrivilegeCardItem item : cardItems) {
                // Only card items whose type is 1 are considered, and their rules are skipped when
                // the uid is 0 or less.
                if (item.getType() != 1) continue;

                PromotionRule rule = item.getPromotionRule();
                if (rule.getUid() <= 0) continue;

                DiscountModelType modelType = DiscountModelTypeParser.parse(rule.getType());
                // A rule the context's expected rule already matches is not added again; only a
                // null match lets it through.
                if (context.getExpectedRule().matchExpectedMatchRuleType(false, modelType, rule.getUid(), null) != null) continue;

                ExpectedMatchingRuleItem ruleItem = new ExpectedMatchingRuleItem();
                ruleItem.setSelected(true);
                ruleItem.setBindType(ExpectedMatchingBindType.RuleType);
                ruleItem.setDiscountType(modelType);
                ruleItem.setRuleUid(rule.getUid());
                ruleItem.setRuleName(rule.getName());
                expectedRuleItems.add(ruleItem);
            }
        }
    }

    public void collectShoppingCardRules(DiscountContext context, DiscountedBasket result, List<ExpectedMatchingRuleItem> expectedRuleItems) {
        if (!context.getDiscountCredential().isApplyShoppingCard()) return;

        List<Long> appliedShoppingcardRuleUids = new ArrayList<>();
        List<ShoppingCard> cards = context.getDiscountCredential().getShoppingCards();
        for (ShoppingCard card : cards) {
            ShoppingCardRule cardRule = card.getShoppingCardRule();
            // Cards are deduplicated by shopping card rule uid, so two cards on the same rule
            // yield at most one item.
            if (appliedShoppingcardRuleUids.contains(cardRule.getUid())) continue;

            appliedShoppingcardRuleUids.add(cardRule.getUid());

            PromotionRule promotionRule = cardRule.getPromotionRule();
            // A positive promotion rule uid binds the item to that rule. Otherwise the item is
            // bound to the SHOPPING_CARD model type with no rule uid and is named after the card
            // rule.
            if (promotionRule.getUid() > 0) {
                DiscountModelType discountModelTye = DiscountModelTypeParser.parse(promotionRule.getType());

                if (context.getExpectedRule().matchExpectedMatchRuleType(false, discountModelTye, promotionRule.getUid(), null) != null) continue;

                ExpectedMatchingRuleItem ruleItem = new ExpectedMatchingRuleItem();
                ruleItem.setSelected(true);
                ruleItem.setBindType(ExpectedMatchingBindType.RuleType);
                ruleItem.setDiscountType(DiscountModelTypeParser.parse(promotionRule.getType()));
                ruleItem.setRuleUid(promotionRule.getUid());
                ruleItem.setRuleName(promotionRule.getName());
                expectedRuleItems.add(ruleItem);
            } else {
                if (context.getExpectedRule().matchExpectedMatchModelType(false, DiscountModelType.SHOPPING_CARD, null) != null) continue;

                ExpectedMatchingRuleItem ruleItem = new ExpectedMatchingRuleItem();
                ruleItem.setSelected(true);
                ruleItem.setBindType(ExpectedMatchingBindType.ModelType);
                ruleItem.setDiscountType(DiscountModelType.SHOPPING_CARD);
                ruleItem.setRuleName(cardRule.getName());
                expectedRuleItems.add(ruleItem);
            }
        }
    }

    public void collectCashCouponRules(DiscountContext context, DiscountedBasket result, List<ExpectedMatchingRuleItem> expectedRuleItems) {
        if (!context.getDiscountCredential().isApplyCashCoupon()) return;

        Map<Long, ExpectedMatchingRuleItem> appliedCashCoupons = new HashMap<>();
        List<CashCoupon> allCashCoupons = context.getDiscountCredential().getCashCoupons();
        for (CashCoupon coupon : allCashCoupons) {
            CashCouponRule rule = coupon.getCashCouponRule();
            // The map entry is stored before the expected-rule check, so a cash coupon rule
            // skipped by that check still blocks later coupons of the same rule.
            if (appliedCashCoupons.get(rule.getUid()) != null) continue;

            ExpectedMatchingRuleItem ruleItem = new ExpectedMatchingRuleItem();
            appliedCashCoupons.put(rule.getUid(), ruleItem);

            if (context.getExpectedRule().matchExpectedMatchRuleType(false,
                    DiscountModelType.PROMOTION_CASH_BACK, 0L, null) != null) continue;

            // Every cash coupon rule becomes a PROMOTION_CASH_BACK item with rule uid 0, and
            // distinct rules give items that differ only by name. Since the expected-rule check
            // also uses uid 0, once the context matches cash-back, every cash coupon is skipped.
            ruleItem.setSelected(true);
            ruleItem.setBindType(ExpectedMatchingBindType.RuleType);
            ruleItem.setDiscountType(DiscountModelType.PROMOTION_CASH_BACK);
            ruleItem.setRuleUid(0L);
            ruleItem.setRuleName(rule.getName());
            expectedRuleItems.add(ruleItem);
        }
    }

    public void collectCouponRules(DiscountContext context, DiscountedBasket result, List<ExpectedMatchingRuleItem> expectedRuleItems) {
        Map<Long, ExpectedMatchingRuleItem> appliedCoupons = new HashMap<>();

        List<Coupon> coupons = context.getDiscountCredential().getCoupons();
        for (Coupon dc : coupons) {
            PromotionCoupon pc = dc.getPromotionCoupon();
            PromotionRule promotionRule = pc.getPromotionRule();
            // Coupons whose rule uid is 0 or less are dropped before deduplication. Deduplication
            // keys on the promotion coupon uid, not the rule uid, so two coupon types sharing one
            // rule can each add an item.
            if (promotionRule.getUid() <= 0) continue;

            ExpectedMatchingRuleItem ruleItem = appliedCoupons.get(pc.getUid());
            if (ruleItem != null) continue;

            ruleItem = new ExpectedMatchingRuleItem();
            appliedCoupons.put(pc.getUid(), ruleItem);

            DiscountModelType discountModelTye = DiscountModelTypeParser.parse(promotionRule.getType());
            if (context.getExpectedRule().matchExpectedMatchRuleType(false, discountModelTye, promotionRule.getUid(), null) != null) continue;

            ruleItem.setSelected(true);
            ruleItem.setBindType(ExpectedMatchingBindType.RuleType);
            ruleItem.setDiscountType(DiscountModelTypeParser.parse(promotionRule.getType()));
            ruleItem.setRuleUid(promotionRule.getUid());
            ruleItem.setRuleName(promotionRule.getName());
            expectedRuleItems.add(ruleItem);
        }
    }

    public DiscountMatchState calculateWithExpectedRules(DiscountContext context, DiscountedBasket result) {
        List<ExpectedMatchingRuleItem> expectedRuleItems = new ArrayList<>();
        collectExpectedRules(context, result, expectedRuleItems);
        // With nothing expected, the trial calculation is skipped and an empty state is returned.
        if (expectedRuleItems.size() <= 0) {
            return new DiscountMatchState();
        }

        List<RuleApplier> ruleHolders = context.getHandlerContext().getRuleAppliers();
        return calculateWithHandlers(context, result, ruleHolders, expectedRuleItems);
    }

    public DiscountMatchState calculateWithHandlers(DiscountContext context, DiscountedBasket result, List<RuleApplier> ruleHolders, List<ExpectedMatchingRuleItem> expectedRuleItems) {

        // The current chain and items are saved here and put back after calculateByRule. The trial
        // runs on a new DiscountChain and on the items produced by BasketItemSplitter.split.
        DiscountChain oldHandler = result.getDiscountHandler();
        List<BasketItem> oldBasketItems = result.getBasketItems2();

        result.setDiscountHandler(new DiscountChain(result));
        result.setBasketItems(BasketItemSplitter.split(oldBasketItems));

        // Appliers get a copy, so whatever they do to this list leaves expectedRuleItems
        // unchanged; calculateByRule later uses that original list in full.
        List<ExpectedMatchingRuleItem> remainingRuleItems = new ArrayList<>(expectedRuleItems);

        // 暂存原有的促销原因，换成空的
        Map<String, PromotionReason> promotionReasons = context.getHandlerContext().replacePromotionReasons(new HashMap<>());

        for (RuleApplier item : ruleHolders) {
            // The stop flag is checked before each applier, so a stop request aborts the trial
            // with StopCalculateException.
            if (context.isStopCalculate()) {
                throw new StopCalculateException();
            }

            Discount rule = item.getRule();
            // Customer discounts take no part in the trial. Shopping card discounts are applied
            // unconditionally, and every other applier runs only while expected items remain.
            if (rule instanceof CustomerDiscount) continue;

            if (rule instanceof ShoppingCardDiscount) {
                // 购物卡规则直接应用
                item.applyRule(result, true);
                continue;
            }

            if (remainingRuleItems.size() > 0) {
                item.applyExpectedItems(result, remainingRuleItems, true);
            }
        }

        ExpectedMatchingRule expectedRule = new ExpectedMatchingRule();
        expectedRule.setExpectedRuleItems(expectedRuleItems);

        // calculateByRule must run before the restore below, because it reads the trial basket
        // items and their discounts.
        DiscountMatchState matchResult = calculateByRule(context, result, expectedRule);
        result.setDiscountHandler(oldHandler);
        result.setBasketItems(oldBasketItems);


        // 恢复原有的促销原因
        context.getHandlerContext().replacePromotionReasons(promotionReasons);

        return matchResult;
    }


    /**
     * Reports the trial result: the current basket items as extra items, the expected items as
     * matched by ExpectedRuleMatcher, and the per-item amounts a ShoppingCardAllocator computes on
     * the same basket.
     */
    public DiscountMatchState calculateByRule(DiscountContext context, DiscountedBasket result, ExpectedMatchingRule expectedRule) {
        DiscountMatchState matchResult = new DiscountMatchState();
        matchResult.setExtraItems(result.getBasketItems2());

        matchResult.setExpectedRuleItems(ExpectedRuleMatcher.getInstance().matchRuleItems(result, expectedRule));

        // 测试购物卡的抵现
        ShoppingCardAllocator allocator = new ShoppingCardAllocator(context, result);
        matchResult.setItemAmounts(allocator.getBasketItemAmounts());
        return matchResult;
    }
}
