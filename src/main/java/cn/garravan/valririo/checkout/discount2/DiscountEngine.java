/*
 * Prepares the promotion snapshots used by rule appliers during a discount calculation, and keeps
 * the reasons recorded for promotion rules. Callers set the three applier groups, then init builds
 * the basket calculator and line helper from the context. Each calculate takes the promotion and
 * group appliers of the second group and loads each rule's snapshots once, caching them across
 * calls. It then copies, filters, prepares and sorts the snapshots for this call. Each promotion
 * applier claims one snapshot by uid, and group appliers share the rest. Reasons live in a map
 * keyed by rule uid where the first entry wins, and the later members are alternative names that
 * delegate to these methods or return the same helper.
 */
package cn.garravan.valririo.checkout.discount2;

import cn.garravan.valririo.checkout.discount.DiscountedBasket;
import cn.garravan.valririo.checkout.discount.RuleApplierHelper;
import cn.garravan.valririo.checkout.discount3.Discount;
import cn.garravan.valririo.checkout.discount.rule.basic.AbstractPromotionStrategy;
import cn.garravan.valririo.checkout.discount.rule.basic.BasketCalculator;
import cn.garravan.valririo.checkout.discount.request.PromotionRule;
import cn.garravan.valririo.checkout.discount.request.PromotionSnapshot;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.PromotionReason;
import cn.garravan.valririo.checkout.vo.StopCalculateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 优惠引擎
 */
public class DiscountEngine implements cn.garravan.valririo.checkout.discount.handler.HandlerContext {

    /**
     * 第一次执行组
     */
    private List<RuleApplier> firstGroup;

    /**
     * 第二次执行组
     */
    private List<RuleApplier> secondGroup;

    /**
     * 第三次执行组
     */
    private List<RuleApplier> thirdGroup;

    /**
     * 目标规则
     */
    private List<AbstractPromotionStrategy> targetRules;

    /**
     * 规则对应的促销规则
     */
    private Map<AbstractPromotionStrategy, List<PromotionSnapshot>> rulePromotions;

    /**
     * Built from the context and its basket items in init; null until init has run.
     */
    private BasketCalculator basket;

    /**
     * Keyed by the decimal string of a promotion rule's uid, so uid 42 is stored under "42";
     * swapReasons can replace this map with one the caller supplies.
     */
    private Map<String, PromotionReason> reasonsByKey =  new HashMap<>();

    /**
     * Must run before getBasket or any helper getter is used, since both objects are null until
     * then; a second call replaces both with ones built from the new context.
     */
    public void init(DiscountContext context) {
        basket = new BasketCalculator(context, context.getBasket().getBasketItems());
        promotionHelper = new RuleApplierHelper(context);
    }

    //=================Reason client code=================
    public Map<String, PromotionReason> swapReasons(Map<String, PromotionReason> reasonsByKey) {
        // The replaced map is handed back as is, so a caller can later pass it to this method
        // again to restore it.
        Map<String, PromotionReason> old = this.reasonsByKey;
        this.reasonsByKey = reasonsByKey;
        return old;
    }

    public void addReasonIfMatched(DiscountedBasket discountedBasket, PromotionReason promotionReason) {
        // The reason is recorded only while the basket has used its configuration zero times; once
        // that promotion has been used, the reason is not stored.
        if (discountedBasket.getPromotionUseCount(promotionReason.getConfiguration()) == 0) {
            addReason(promotionReason);
        }
    }

    /**
     * 保存促销理由，同一规则只保留首个。
     */
    public void addReason(PromotionReason promotionReason) {
        // The key depends only on the rule uid, so reasons from different configuration objects
        // with equal uids share one slot.
        String key = keyOf(promotionReason.getConfiguration().getPromotionRule());

        PromotionReason existed = reasonsByKey.get(key);
        if (existed != null) {
            return;
        }
        reasonsByKey.put(key, promotionReason);
    }

    /**
     * Looks up by the same uid string as addReason, so any PromotionRule with an equal uid finds
     * the stored reason; returns null when none was stored.
     */
    public PromotionReason findReason(PromotionRule configuration) {
        String key = keyOf(configuration);
        PromotionReason reason = reasonsByKey.get(key);
        if (reason == null) {
            return null;
        }
        return reason;
    }

    private String keyOf(PromotionRule promotionSnapshot) {
        return String.valueOf(promotionSnapshot.getUid());
    }
    //=================Reason client code end=================

    public BasketCalculator getBasket() {
        return basket;
    }

    private RuleApplierHelper promotionHelper;

    public RuleApplierHelper getPromotionHelper() {
        return promotionHelper;
    }

    // type 为 null 时返回全部规则
    public List<RuleApplier> getRulesByType(DiscountModelType type) {
        // Results follow group order, first, second, then third, with each group's own order kept;
        // all three groups must be set before this runs, since each one is iterated.
        List<RuleApplier> rules = new ArrayList<>();
        if (type == null) {
            rules.addAll(firstGroup);
            rules.addAll(secondGroup);
            rules.addAll(thirdGroup);
        } else {
            collectByType(firstGroup, type, rules);
            collectByType(secondGroup, type, rules);
            collectByType(thirdGroup, type, rules);
        }
        return rules;
    }

    /**
     * Scans whichever group is passed in; the parameter shadows the field of the same name.
     */
    private void collectByType( List<RuleApplier> firstGroup, DiscountModelType type, List<RuleApplier> rules) {
        for (RuleApplier applier : firstGroup) {
            if (applier.getRule().getDiscountModelType() == type) {
                rules.add(applier);
            }
        }
    }


    /**
     * 加载需要处理的规则
     */
    private List<AbstractPromotionStrategy> getTargetRules() {
        // Built once from the second group and then cached, so appliers added to or removed from
        // that group afterwards are not picked up; a rule shared by two appliers is listed twice.
        if (this.targetRules != null) {
            return this.targetRules;
        }
        this.targetRules = new ArrayList<>();
        for (RuleApplier applier : secondGroup) {
            // Only promotion and group appliers contribute, and their rules are cast, so those
            // rules must be AbstractPromotionStrategy instances.
            if (applier instanceof PromotionApplier || applier instanceof GroupApplier) {
                AbstractPromotionStrategy rule = (AbstractPromotionStrategy) applier.getRule();
                this.targetRules.add(rule);
            }
        }
        return this.targetRules;
    }

    //尝试读取曾经解析的规则
    private Map<AbstractPromotionStrategy, List<PromotionSnapshot>> getRulePromotions(DiscountContext context) {
        // Once cached, the loaded snapshots are reused by every later calculate, and the context
        // passed on later calls is not used for loading.
        if (this.rulePromotions != null) {
            return this.rulePromotions;
        }

        List<AbstractPromotionStrategy> rules = getTargetRules();
        Map<AbstractPromotionStrategy, List<PromotionSnapshot>> loaded = new HashMap<>();

        for (AbstractPromotionStrategy rule : rules) {
            // Checked before each load; the cache is assigned only after the loop, so a stopped
            // load leaves it null and the next call loads everything again.
            if (context.isStopCalculate()) {
                throw new StopCalculateException();
            }
            List<PromotionSnapshot> rulePromotions = rule.loadRules(context);
            loaded.put(rule, rulePromotions);
        }

        this.rulePromotions = loaded;
        return this.rulePromotions;
    }


    public void calculate(DiscountContext context) {
        List<AbstractPromotionStrategy> rules = getTargetRules();
        Map<AbstractPromotionStrategy, List<PromotionSnapshot>> rulePromotions = getRulePromotions(context);

        Map<AbstractPromotionStrategy, List<PromotionSnapshot>> personalizedRulePromotions = new HashMap<>();

        for (AbstractPromotionStrategy rule : rules) {
            if (context.isStopCalculate()) {
                throw new StopCalculateException();
            }
            List<PromotionSnapshot> promotions = rulePromotions.get(rule);
            // Rules with no loaded snapshots are left out of the per-call map, which
            // distributeRules then treats as having nothing for that rule.
            if (promotions == null || promotions.isEmpty()) {
                continue;
            }

            // Only the list is copied, not the snapshots: filtering, preparing and sorting act on
            // this call's list, while the cached list keeps its entries and order for the next
            // calculate.
            promotions = new ArrayList<>(promotions);
            // Filtering comes first, so only surviving snapshots are prepared and sorted; the
            // sorted order then decides which snapshot a promotion applier claims.
            rule.filterRules(context, promotions);
            rule.prepareRules(context, promotions);
            rule.sortRules(context, promotions);
            personalizedRulePromotions.put(rule, promotions);
        }

        distributeRules(personalizedRulePromotions);
    }

    /**
     * 将促销规则分配给各应用器
     */
    private <T extends PromotionSnapshot> void distributeRules(
            Map<AbstractPromotionStrategy, List<PromotionSnapshot>> rulePromotions) {
        // Uids claimed by promotion appliers; they are stripped from every list only after all
        // appliers in the group have been served.
        List<Long> onceUids = new ArrayList<>();

        for (RuleApplier applier : secondGroup) {
            Discount rule = applier.getRule();
            if (applier instanceof PromotionApplier) {
                PromotionApplier promotionApplier = (PromotionApplier) applier;
                // Cleared first, so an applier whose snapshot is missing this time does not keep
                // the one from an earlier calculate.
                promotionApplier.setPromotion(null);

                List<PromotionSnapshot> promotions = rulePromotions.get(rule);
                if (promotions == null) continue;

                // Walks backward, so among snapshots with the applier's uid the last one in sorted
                // order wins; with sorted uids 7, 5, 7, an applier for uid 7 takes the third
                // snapshot.
                for (int i = promotions.size() - 1; i >= 0; i--) {
                    PromotionSnapshot promotion = promotions.get(i);
                    if (promotionApplier.getPromotionUid() == promotion.getPromotionRule().getUid()) {
                        promotionApplier.setPromotion(promotion);
                        onceUids.add(promotion.getPromotionRule().getUid());
                        break;
                    }
                }
            } else if (applier instanceof GroupApplier) {
                GroupApplier groupApplier = (GroupApplier) applier;
                List<PromotionSnapshot> promotions = rulePromotions.get(rule);
                if (promotions != null) {
                    // The applier gets this list itself, not a copy, so the removal pass below
                    // also strips claimed snapshots from what the group applier works with.
                    groupApplier.setPromotions(promotions);
                } else {
                    // An empty list makes the group applier's applyRule return false straight
                    // away.
                    groupApplier.setPromotions(new ArrayList<>(0));
                }
            }
        }


        // Removes claimed uids from every rule's list, not only the claiming rule's. If uid 7 was
        // claimed, a group applier holding 5, 7, 9 is left with 5, 9. Iterating backward keeps the
        // indices still to be visited valid, and only this call's copies are changed.
        for (List<PromotionSnapshot> list : rulePromotions.values()) {
            for (int k = list.size() - 1; k >= 0; k--) {
                PromotionSnapshot prepare = list.get(k);
                if (onceUids.contains(prepare.getPromotionRule().getUid())) {
                    list.remove(k);
                }
            }
        }
    }


    public List<RuleApplier> getFirstGroup() {
        return firstGroup;
    }

    public void setFirstGroup(List<RuleApplier> firstGroup) {
        this.firstGroup = firstGroup;
    }

    public List<RuleApplier> getSecondGroup() {
        return secondGroup;
    }

    public void setSecondGroup(List<RuleApplier> secondGroup) {
        this.secondGroup = secondGroup;
    }

    public List<RuleApplier> getThirdGroup() {
        return thirdGroup;
    }

    public void setThirdGroup(List<RuleApplier> thirdGroup) {
        this.thirdGroup = thirdGroup;
    }

    //=================Names the rules use for the members above=================

    /**
     * Records the reason only while the configuration is still unused on the basket.
     */
    public void addReason(DiscountedBasket discountedBasket, PromotionReason promotionReason) {
        addReasonIfMatched(discountedBasket, promotionReason);
    }

    /**
     * Same use-count check as addReasonIfMatched, under another name the rules call.
     */
    public void addPromotionReason(DiscountedBasket discountedBasket, PromotionReason promotionReason) {
        addReasonIfMatched(discountedBasket, promotionReason);
    }

    public void addResultPromotionReason(DiscountedBasket discountedBasket, PromotionReason promotionReason) {
        addReasonIfMatched(discountedBasket, promotionReason);
    }

    /**
     * Adds without the use-count check; the first reason stored for a uid still wins.
     */
    public void addPromotionReason(PromotionReason promotionReason) {
        addReason(promotionReason);
    }

    public void addContextPromotionReason(PromotionReason promotionReason) {
        addReason(promotionReason);
    }

    public void addRulePromotionReason(PromotionReason promotionReason) {
        addReason(promotionReason);
    }

    public Map<String, PromotionReason> replacePromotionReasons(Map promotionReasons) {
        // The cast is unchecked, so the map must hold PromotionReason values under String keys or
        // a later read fails with ClassCastException.
        return swapReasons((Map<String, PromotionReason>) promotionReasons);
    }

    public List<RuleApplier> getHandlersByType(DiscountModelType type) {
        return getRulesByType(type);
    }

    /**
     * A null type selects every applier from all three groups.
     */
    public List<RuleApplier> getAllHandlers() {
        return getRulesByType(null);
    }

    public List<RuleApplier> getRuleAppliers() {
        return getRulesByType(null);
    }

    // The line selection and sorting of the calculation, under each name a rule asks for.
    public RuleApplierHelper getItemMatcher() {
        // These getters all return the single helper built in init, so callers share one object,
        // and each returns null before init.
        return promotionHelper;
    }

    public RuleApplierHelper getItemSorter() {
        return promotionHelper;
    }

    public RuleApplierHelper getBasketItemSorter() {
        return promotionHelper;
    }

    public RuleApplierHelper getBasketItemSelector() {
        return promotionHelper;
    }

    public RuleApplierHelper getBasketItemFilter() {
        return promotionHelper;
    }

    public RuleApplierHelper getBasketItemMatcher() {
        return promotionHelper;
    }

    public RuleApplierHelper getCompositeFilter() {
        return promotionHelper;
    }

    public RuleApplierHelper getScopeFilter() {
        return promotionHelper;
    }

    public RuleApplierHelper getDiscountHandler() {
        return promotionHelper;
    }
}
