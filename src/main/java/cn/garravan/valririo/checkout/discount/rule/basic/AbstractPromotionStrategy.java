/*
 * Base for one promotion model type: loadRules gathers this type's promotion snapshots,
 * filterRules drops those the current checkout cannot use, sortRules orders the rest, and tryApply
 * runs one snapshot against one basket. Subclasses supply the rule query, quota, item selection,
 * composite group and the discount execution, and the basket's discount handler drives the chain
 * with this strategy. Every filter edits the caller's list in place, walking from the end so a
 * removal never shifts an index still to be visited. Many rejections are logged as PromotionReason
 * entries on the context's handler context. The customer-category lookup is built once per context
 * and cached in its property bag.
 */
package cn.garravan.valririo.checkout.discount.rule.basic;

import cn.garravan.valririo.checkout.discount.DiscountEngine;
import cn.garravan.valririo.checkout.discount.DiscountedBasket;
import cn.garravan.valririo.checkout.discount.chain.DiscountChainState;
import cn.garravan.valririo.checkout.discount3.Discount;
import cn.garravan.valririo.checkout.discount.request.CustomerCategoryRule;
import cn.garravan.valririo.checkout.discount.request.PromotionCoupon;
import cn.garravan.valririo.checkout.discount.request.PromotionRule;
import cn.garravan.valririo.checkout.discount.request.PromotionSnapshot;
import cn.garravan.valririo.checkout.util.DiscountModelTypeParser;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.Coupon;
import cn.garravan.valririo.checkout.vo.CustomerPrivilegeCard;
import cn.garravan.valririo.checkout.vo.CustomerPrivilegeCardItem;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountCredential;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRule;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;
import cn.garravan.valririo.checkout.vo.Paymethod;
import cn.garravan.valririo.checkout.vo.PromotionReason;
import cn.garravan.valririo.checkout.vo.PromotionReasonType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractPromotionStrategy implements Discount {

    /**
     * Each gate short-circuits: canApply, then a positive quota, then a non-empty item selection
     * must all hold before a DiscountChainState is built from them. Only the empty-selection case
     * records a reason, a Mutex reason tied to this basket. The return value is whatever the
     * basket's discount handler reports for this strategy.
     */
    public boolean tryApply(DiscountContext context,
                            DiscountedBasket basket,
                            PromotionSnapshot snapshot,
                            ExpectedMatchingRuleItem expectedMatchingRuleItem,
                            boolean proceed) {
        if (!canApply(context, basket, snapshot, expectedMatchingRuleItem, proceed)) {
            return false;
        }

        // A quota of 0 or below ends the attempt before any items are selected; e.g. computeQuota
        // returning 0 makes tryApply return false with no reason logged.
        int quota = computeQuota(context, basket, snapshot, expectedMatchingRuleItem);
        if (quota <= 0) {
            return false;
        }

        List<BasketItem> targetItems = selectBasketItems(context, snapshot, basket.getBasketItems2(), expectedMatchingRuleItem);
        if (targetItems.size() <= 0) {
            context.getHandlerContext().addReason(basket, new PromotionReason(snapshot, PromotionReasonType.Mutex));
            return false;
        }
        // The group is always built with proceed false, whatever the caller passed; the caller's
        // proceed flag goes onto the chain state instead.
        DiscountCompositeGroup discountCompositeGroup = createCompositeGroup(context, snapshot, false);

        DiscountChainState chainState = new DiscountChainState(
                context,
                basket,
                discountCompositeGroup,
                snapshot,
                targetItems,
                expectedMatchingRuleItem,
                quota
        );
        chainState.setProceed(proceed);

        return basket.getDiscountHandler().handle(chainState, this);
    }

    public abstract void prepareRules(DiscountContext context, List<PromotionSnapshot> promotionSnapshots);

    public abstract boolean executePromotion(DiscountChainState promotionChainState);

    public abstract int computeQuota(DiscountContext context, DiscountedBasket basket, PromotionSnapshot snapshot, ExpectedMatchingRuleItem expectedMatchingRuleItem);

    public abstract List<BasketItem> selectBasketItems(DiscountContext context, PromotionSnapshot snapshot, List<BasketItem> basketItems, ExpectedMatchingRuleItem expectedMatchingRuleItem);

    public abstract DiscountCompositeGroup createCompositeGroup(DiscountContext context, PromotionSnapshot snapshot, boolean proceed);

    /**
     * Default hook accepts every call; a subclass overrides it to add a precondition that runs
     * before computeQuota.
     */
    public boolean canApply(DiscountContext context, DiscountedBasket basket, PromotionSnapshot snapshot, ExpectedMatchingRuleItem expectedMatchingRuleItem, boolean proceed) {
        return true;
    }

    @Override
    public abstract DiscountModelType getDiscountModelType();

    /**
     * loadRules calls this in two forms: user plus normalised discount date with a null coupon uid
     * for the general rules, and user plus a coupon uid with a null date for rules tied to one
     * coupon.
     */
    public abstract <T extends PromotionSnapshot> List<T> queryRules(Integer userId, Date discountDate, Long couponUid);

    /**
     * Order matters: the coupon-bound snapshots are appended first so that fillPromotionCoupons
     * also refreshes their coupon data and end dates. The returned list is the one queryRules
     * produced, grown in place.
     */
    public List<PromotionSnapshot> loadRules(DiscountContext context) {
        List<PromotionSnapshot> promotionSnapshots = queryRules(context.getUserId(), context.getNormalizedDiscountDate(), null);
        // 添加优惠券促销
        addCouponRules(context, promotionSnapshots);
        // 填充PromotionRule的couponUid,endDateTime
        fillPromotionCoupons(context, promotionSnapshots);

        return promotionSnapshots;
    }

    /**
     * For each credential coupon that has a promotion coupon, extra snapshots are queried only
     * when the coupon's rule type matches this strategy's model type, the member coupon expires
     * strictly after the promotion coupon's end date, and no snapshot in the list already carries
     * that coupon uid. Example: an expiry equal to the end date gives compareTo 0 and the coupon
     * is skipped.
     */
    private void addCouponRules(DiscountContext context, List<PromotionSnapshot> promotionSnapshots) {
        for (Coupon coupon : context.getDiscountCredential().getCoupons()) {
            PromotionCoupon promotionCoupon = coupon.getPromotionCoupon();
            if (promotionCoupon == null) {
                continue;
            }
            // 当前优惠券折扣模型是否正确
            if (promotionCoupon.getPromotionRule() == null || !DiscountModelTypeParser.matchesType(getDiscountModelType(), promotionCoupon.getPromotionRule().getType())) {
                continue;
            }
            // 会员优惠券有过期时间并且过期时间大于活动结束时间才需要获取
            if (coupon.getExpiredDate() == null || coupon.getExpiredDate().compareTo(promotionCoupon.getEndDate()) <= 0) {
                continue;
            }
            // 已经添加过的优惠券则跳过
            boolean skip = false;
            // The list grows as coupons are processed, so two credential coupons sharing one
            // promotion coupon trigger only one query.
            for (PromotionSnapshot snapshot : promotionSnapshots) {
                if (snapshot.getPromotionCoupon().getUid() == promotionCoupon.getUid()) {
                    skip = true;
                    break;
                }
            }
            if (skip) {
                continue;
            }
            // An empty result adds nothing; appended snapshots are subject to filterRules like the
            // others.
            List<PromotionSnapshot> couponPromotionSnapshots = queryRules(context.getUserId(), null, promotionCoupon.getUid());
            if (couponPromotionSnapshots.size() > 0) {
                promotionSnapshots.addAll(couponPromotionSnapshots);
            }
        }
    }

    /**
     * Collects distinct positive coupon uids, loads them in one DiscountEngine call and indexes
     * them by uid. Each coupon-bound snapshot then gets the loaded coupon, or, when none came back
     * for its uid, keeps its own coupon with enable set to 1. Snapshots with uid 0 or below are
     * left as they are, and an empty uid set returns before any load.
     */
    private void fillPromotionCoupons(DiscountContext context, List<PromotionSnapshot> promotionSnapshots) {
        List<Long> couponUids = new ArrayList<>();
        for (PromotionSnapshot snapshot : promotionSnapshots) {
            Long uid = snapshot.getPromotionCoupon().getUid();
            if (uid > 0 && !couponUids.contains(uid)) {
                couponUids.add(uid);
            }
        }
        if (couponUids.isEmpty()) {
            return;
        }

        Map<Long, PromotionCoupon> couponMap = new HashMap<>();
        for (PromotionCoupon promotionCoupon : DiscountEngine.getInstance().loadCoupons(context, couponUids)) {
            couponMap.put(promotionCoupon.getUid(), promotionCoupon);
        }

        for (PromotionSnapshot snapshot : promotionSnapshots) {
            if (snapshot.getPromotionCoupon().getUid() <= 0) {
                continue;
            }
            PromotionCoupon promotionCoupon = couponMap.get(snapshot.getPromotionCoupon().getUid());
            if (promotionCoupon == null) {
                snapshot.getPromotionCoupon().setEnable(1);
            } else {
                snapshot.setPromotionCoupon(promotionCoupon);
            }

            // The rule end date is overwritten, not capped, so a member coupon expiring after the
            // promotion end moves the end later; with no dated matching credential coupon the end
            // date stays.
            Date couponEndDate = findCouponEndDate(context, snapshot);
            if (couponEndDate != null) {
                snapshot.getPromotionRule().setEndDateTime(couponEndDate);
            }
        }
    }

    /**
     * Scans the credential coupons carrying this snapshot's coupon uid and returns the earliest
     * non-null expiry, or null if none has one; e.g. expiries on day 5 and day 10 give day 5.
     */
    private Date findCouponEndDate(DiscountContext context, PromotionSnapshot snapshot) {
        Date couponEndDate = null;
        for (Coupon coupon : context.getDiscountCredential().getCoupons()) {
            if (coupon.getPromotionCouponUid() != snapshot.getPromotionCoupon().getUid()) {
                continue;
            }
            if (coupon.getExpiredDate() != null && (couponEndDate == null || couponEndDate.compareTo(coupon.getExpiredDate()) > 0)) {
                couponEndDate = coupon.getExpiredDate();
            }
        }
        return couponEndDate;
    }

    /**
     * Sorts in place; the comparator receives the context and the same list it is ordering.
     */
    public void sortRules(DiscountContext context, List<PromotionSnapshot> promotionSnapshots) {
        Collections.sort(promotionSnapshots, new BasketItemComparator(context, promotionSnapshots));
    }

    /**
     * Filters run in this order over the same list, so each sees only the survivors of those
     * before it. Removals by the expected-rule, coupon, shopping-card and privilege-card filters
     * record no reason.
     */
    public void filterRules(DiscountContext context, List<PromotionSnapshot> promotionSnapshots) {
        filterByDateTime(context, promotionSnapshots); // 时间
        filterByExpectedRule(context, promotionSnapshots); // 预期匹配
        filterByCouponUids(context, promotionSnapshots); // 优惠券
        filterByCustomer(context, promotionSnapshots); // 会员
        filterByShoppingCard(context, promotionSnapshots); // 购物卡
        filterByPrivilegeCard(context, promotionSnapshots); // 会员权益卡
        filterByPaymethod(context, promotionSnapshots); // 支付方式
        filterByMode(context, promotionSnapshots); // 模式
    }

    /**
     * A rule with a non-empty mode list survives only if it holds the context mode exactly as
     * given; the mode is trimmed only for the blank test, so " A" does not match "A".
     */
    public void filterByMode(DiscountContext context, List<PromotionSnapshot> promotionSnapshots) {
        String currentMode = context.getMode();
        // 未指定模式，则不过滤
        if (currentMode == null || currentMode.trim().length() == 0) {
            return;
        }

        for (int i = promotionSnapshots.size() - 1; i >= 0; i--) {
            PromotionSnapshot snapshot = promotionSnapshots.get(i);
            PromotionRule promotionRule = snapshot.getPromotionRule();
            List<String> modes = promotionRule.getModes();
            // 未指定模式，则不过滤
            if (modes.isEmpty()) {
                continue;
            }

            if (currentMode != null && modes.contains(currentMode)) {
                // 模式一致，无需过滤
            } else {
                context.getHandlerContext().addReason(new PromotionReason(snapshot, PromotionReasonType.Mode));
                promotionSnapshots.remove(i);
            }
        }
    }

    /**
     * Keeps a rule only if every current payment code appears in its comma-separated code list;
     * e.g. current codes 1 and 3 against "1,2" fail on 3 and the rule is removed with a Paymethod
     * reason. Rules with a null or empty list always stay.
     */
    public void filterByPaymethod(DiscountContext context, List<PromotionSnapshot> promotionSnapshots) {
        // 支付方式为空，则不过滤
        List<Paymethod> currentPaymethods = context.getPaymethods();
        if (currentPaymethods.size() == 0) {
            return;
        }

        List<Integer> currentPaymethodCodes = new ArrayList<>();
        for (Paymethod paymethod : currentPaymethods) {
            currentPaymethodCodes.add(paymethod.getCode());
        }
        for (int i = promotionSnapshots.size() - 1; i >= 0; i--) {
            PromotionSnapshot snapshot = promotionSnapshots.get(i);
            PromotionRule promotionRule = snapshot.getPromotionRule();

            // 规则没有支付方式，则直接跳过不过滤
            if (promotionRule.getPaymethods() == null || promotionRule.getPaymethods().length() == 0)
                continue;

            List<Integer> paymethodCodes = new ArrayList<>();
            // Each piece goes through Integer.parseInt, so an entry with a space or a non-digit,
            // as in "1, 2", throws NumberFormatException out of the filter.
            String[] ruleMethods = promotionRule.getPaymethods().split("[,]");
            for (String item : ruleMethods) {
                paymethodCodes.add(Integer.parseInt(item));
            }

            // 当前所有支付方式都须在规则的支付方式中
            boolean allSupported = true;
            for (int payCode : currentPaymethodCodes) {
                if (!paymethodCodes.contains(payCode)) {
                    allSupported = false;
                    break;
                }
            }
            if (!allSupported) {
                context.getHandlerContext().addReason(new PromotionReason(snapshot, PromotionReasonType.Paymethod));
                promotionSnapshots.remove(i);
            }
        }
    }

    /**
     * Only acts when the context has expected rule items: a snapshot is removed, without a reason,
     * when matchExpectedMatchRuleType returns an item for this model type and the rule's uid;
     * unmatched snapshots stay.
     */
    public void filterByExpectedRule(DiscountContext context, List<PromotionSnapshot> promotionSnapshots) {
        ExpectedMatchingRule expectedMatchingRule = context.getExpectedRule();
        if (expectedMatchingRule == null || expectedMatchingRule.getExpectedRuleItems().isEmpty()) {
            return;
        }

        for (int i = promotionSnapshots.size() - 1; i >= 0; i--) {
            PromotionSnapshot promotionSnapshot = promotionSnapshots.get(i);
            cn.garravan.valririo.checkout.vo.ExpectedMatchedRuleItem expectedMatchingRuleItem = expectedMatchingRule.matchExpectedMatchRuleType(false, getDiscountModelType(), promotionSnapshot.getPromotionRule().getUid(), null);
            if (expectedMatchingRuleItem != null) {
                promotionSnapshots.remove(i);
            }
        }
    }

    /**
     * Compares against getDiscountDate, not the normalised date used by loadRules. End, start and
     * schedule are tested in that order and the else-if chain logs one DateTime reason per
     * removal; a date exactly equal to the start or end passes, since only strict compareTo
     * results remove.
     */
    public void filterByDateTime(DiscountContext context, List<PromotionSnapshot> promotionSnapshots) {
        for (int i = promotionSnapshots.size() - 1; i >= 0; i--) {
            PromotionSnapshot promotionSnapshot = promotionSnapshots.get(i);
            PromotionRule promotionRule = promotionSnapshot.getPromotionRule();
            if (promotionRule.getEndDateTime() != null && context.getDiscountDate().compareTo(promotionRule.getEndDateTime()) > 0) {
                context.getHandlerContext().addReason(new PromotionReason(promotionSnapshot, PromotionReasonType.DateTime));
                promotionSnapshots.remove(i);
            } else if (promotionRule.getStartDateTime() != null && context.getDiscountDate().compareTo(promotionRule.getStartDateTime()) < 0) {
                context.getHandlerContext().addReason(new PromotionReason(promotionSnapshot, PromotionReasonType.DateTime));
                promotionSnapshots.remove(i);
            } else if (!ScheduleUtils.matchesSchedule(context.getDiscountDate(), promotionRule.getCronExpression(), promotionRule.getExcludeDateTime())) {
                context.getHandlerContext().addReason(new PromotionReason(promotionSnapshot, PromotionReasonType.DateTime));
                promotionSnapshots.remove(i);
            }
        }
    }

    /**
     * A customer counts only when present with uid above 0. A rule flagged forCustomer 1 is
     * removed without one; any rule that survives that test must still pass the category check.
     * Both removals log a ForCustomer reason.
     */
    public void filterByCustomer(DiscountContext context, List<PromotionSnapshot> promotionSnapshots) {
        // 是否有会员
        boolean hasCustomer = context.getCustomer() != null && context.getCustomer().getUid() > 0;

        for (int i = promotionSnapshots.size() - 1; i >= 0; i--) {
            PromotionSnapshot promotionSnapshot = promotionSnapshots.get(i);
            // 1. 针对会员的规则，但是没有会员信息，则过滤掉
            if (promotionSnapshot.getPromotionRule().getForCustomer() == 1 && !hasCustomer) {
                context.getHandlerContext().addReason(new PromotionReason(promotionSnapshot, PromotionReasonType.ForCustomer));
                promotionSnapshots.remove(i);
            } else if (!isCustomerCategoryMatch(context, promotionSnapshot)) {
                context.getHandlerContext().addReason(new PromotionReason(promotionSnapshot, PromotionReasonType.ForCustomer));
                promotionSnapshots.remove(i);
            }
        }
    }

    /**
     * Rules with forCustomer 0 pass at once. Category entries are grouped by promotion rule uid on
     * first use and cached in the property bag, so later calls in the same context reuse that map.
     * A rule with no entries matches anyone; one with entries needs the customer's category uid
     * among them, e.g. entries 5 and 7 with customer category 7 give true, and no customer gives
     * false.
     */
    private boolean isCustomerCategoryMatch(DiscountContext context, PromotionSnapshot promotionSnapshot) {
        // 不是针对会员的规则，则全部允许优惠
        if (promotionSnapshot.getPromotionRule().getForCustomer() == 0) {
            return true;
        }
        // 会员客户类别缓存
        Map<Long, List<CustomerCategoryRule>> customerCategories;
        if (!context.getPropertyBag().hasProperty("PromotionRuleCustomerCategories")) {
            customerCategories = new HashMap<>();
            for (CustomerCategoryRule customerCategoryRule : context.getPromotionRuleCustomerCategories()) {
                if (!customerCategories.containsKey(customerCategoryRule.getPromotionRuleUid())) {
                    customerCategories.put(customerCategoryRule.getPromotionRuleUid(), new ArrayList<>());
                }
                customerCategories.get(customerCategoryRule.getPromotionRuleUid()).add(customerCategoryRule);
            }
            context.getPropertyBag().putProperty("PromotionRuleCustomerCategories", customerCategories);
        } else {
            customerCategories = (Map<Long, List<CustomerCategoryRule>>) context.getPropertyBag().getProperty("PromotionRuleCustomerCategories");
        }
        // 一组规则中如果没有客户类别，则全部优惠放松
        if (customerCategories.isEmpty()) {
            return true;
        }
        // 当前规则没有指定客户类别, 则全部允许优惠
        if (!customerCategories.containsKey(promotionSnapshot.getPromotionRule().getUid())) {
            return true;
        }

        // 不是会员，则不匹配
        Long currentCustomerCategoryUid = null;
        if (context.getCustomer() != null &&
                context.getCustomer().getUid() > 0) {
            currentCustomerCategoryUid = context.getCustomer().getCustomerCategoryUid();
        }
        if (currentCustomerCategoryUid == null) {
            return false;
        }

        // 存在于指定的客户类别中，则允许优惠
        for (CustomerCategoryRule customerCategoryRule : customerCategories.get(promotionSnapshot.getPromotionRule().getUid())) {
            // longValue makes this a numeric comparison rather than a Long reference comparison.
            if (currentCustomerCategoryUid.longValue() == customerCategoryRule.getCustomerCategoryUid()) {
                return true;
            }
        }

        // 不存在于指定的客户类别中，则无法优惠
        return false;
    }

    /**
     * A coupon-bound snapshot stays only if the credential lists its coupon uid; snapshots without
     * a coupon are never touched here.
     */
    public void filterByCouponUids(DiscountContext context, List<PromotionSnapshot> promotionSnapshots) {
        List<Long> couponUids = context.getDiscountCredential().getCouponUids();
        for (int i = promotionSnapshots.size() - 1; i >= 0; i--) {
            PromotionSnapshot promotionSnapshot = promotionSnapshots.get(i);
            // 有优惠券的规则，但是优惠券列表中不包含，则过滤掉
            if (promotionSnapshot.hasPromotionCoupon() && !couponUids.contains(promotionSnapshot.getPromotionCoupon().getUid())) {
                promotionSnapshots.remove(i);
            }
        }
    }

    /**
     * A snapshot tied to a nonzero shopping-card rule is removed when the credential does not
     * apply a shopping card, does not list that rule uid, or any entire-order discount, price or
     * deduct-amount flag is on; snapshots with uid 0 are kept.
     */
    public void filterByShoppingCard(DiscountContext context, List<PromotionSnapshot> promotionSnapshots) {
        DiscountCredential discountCredential = context.getDiscountCredential();
        List<Long> shoppingRuleUids = discountCredential.getShoppingCardRuleUids();
        boolean isApplyShoppingCard = discountCredential.isApplyShoppingCard();

        // 需要过滤掉购物卡的优惠
        for (int i = promotionSnapshots.size() - 1; i >= 0; i--) {
            PromotionSnapshot promotionSnapshot = promotionSnapshots.get(i);
            long shoppingCardRuleUid = promotionSnapshot.getShoppingCardRule().getUid();
            if (shoppingCardRuleUid != 0) {
                if (!isApplyShoppingCard || !shoppingRuleUids.contains(shoppingCardRuleUid)) {
                    promotionSnapshots.remove(i);
                } else {
                    if (context.isOpenEntireDiscount()
                            || context.isOpenEntirePrice()
                            || context.isOpenEntireDeductAmount()) {
                        promotionSnapshots.remove(i);
                    }
                }
            }
        }
    }

    /**
     * Only items of type 1 on the customer's privilege cards unlock rules, by their target rule
     * uid; a rule that requires a privilege card is removed unless its uid is among them, and
     * other rules are not affected.
     */
    public void filterByPrivilegeCard(DiscountContext context, List<PromotionSnapshot> promotionSnapshots) {
        List<CustomerPrivilegeCard> privilegeCards = context.getDiscountCredential().getCustomerPrivilegeCards();
        List<Long> privilegeRuleUids = new ArrayList<>();
        for (CustomerPrivilegeCard customerPrivilegeCard : privilegeCards) {
            for (CustomerPrivilegeCardItem item : customerPrivilegeCard.getItems()) {
                if (item.getType() == 1) {
                    privilegeRuleUids.add(item.getTargetRuleUid());
                }
            }
        }

        // 需要过滤掉当前并没有的权益卡规则
        for (int i = promotionSnapshots.size() - 1; i >= 0; i--) {
            PromotionSnapshot promotionSnapshot = promotionSnapshots.get(i);
            PromotionRule promotionRule = promotionSnapshot.getPromotionRule();
            if (promotionRule.requiresPrivilegeCard()) {
                if (!privilegeRuleUids.contains(promotionRule.getUid())) {
                    promotionSnapshots.remove(i);
                }
            }
        }
    }
}
