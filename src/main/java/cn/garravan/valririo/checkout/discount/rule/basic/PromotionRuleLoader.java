/*
 * Loads product discount rules for a user and date through one shared instance. All rules for the
 * user are queried, their promotion coupons are attached from one batch load and each item's
 * product selection rule from its own query; then rules outside the date window, coupon-bound
 * rules unless withUserCoupon is set, and rules with a shopping card rule are removed in place,
 * walking backwards. Coupons are loaded with a day-normalised date while the date window uses the
 * date as passed.
 */
package cn.garravan.valririo.checkout.discount.rule.basic;

import cn.garravan.valririo.checkout.db.QueryHolder;
import cn.garravan.valririo.checkout.discount.DiscountEngine;
import cn.garravan.valririo.checkout.discount.request.ProductDiscountItem;
import cn.garravan.valririo.checkout.discount.request.ProductDiscountRule;
import cn.garravan.valririo.checkout.discount.request.ProductSelectionRule;
import cn.garravan.valririo.checkout.discount.request.PromotionCoupon;
import cn.garravan.valririo.checkout.discount.request.PromotionRule;
import cn.garravan.valririo.checkout.util.DateHelper;
import cn.garravan.valririo.checkout.vo.DiscountContext;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PromotionRuleLoader {
    /**
     * Created eagerly when the class loads; the private constructor makes getInstance the only way
     * to reach it.
     */
    private static PromotionRuleLoader INSTANCE = new PromotionRuleLoader();

    private PromotionRuleLoader() {

    }

    public static PromotionRuleLoader getInstance() {
        return INSTANCE;
    }

    /**
     * ignoreStartDateTime lets rules that have not started yet through, while the end and schedule
     * checks still apply; withUserCoupon false drops every rule that has a promotion coupon.
     */
    public List<ProductDiscountRule> loadRules(Integer userId, Date date, boolean ignoreStartDateTime, boolean withUserCoupon) {
        List<ProductDiscountRule> rules = loadRulesForDate(userId, date);

        // 过滤到期的促销规则(结束时间等)
        filterByDateWindow(date, ignoreStartDateTime, rules);

        // 排除需要排除的规则优惠券
        removeUnavailableRules(withUserCoupon, rules);

        removeDeletedRules(rules);

        return rules;
    }

    // 获取指定日期的促销规则
    private List<ProductDiscountRule> loadRulesForDate(Integer userId, Date date) {
        // 当前时间只要天日期
        Date currentDate = normalizeDate(date);
        // 1. 提取所有促销规则快照
        List<ProductDiscountRule> rules = QueryHolder.getQuery().queryPromotionRules(userId, null, null);

        // 2. 填充PromotionRule的PromotionCoupon
        attachPromotionCoupons(userId, currentDate, rules);

        // 3. 填充ProductDiscountRule的ProductSelectionRule
        attachProductSelections(userId, currentDate, rules);

        return rules;
    }

    /**
     * Item selection uids that are null or 0 are skipped and keep whatever selection rule the item
     * had; each other uid costs one query, even when items share it.
     */
    private void attachProductSelections(Integer userId, Date currentDate, List<ProductDiscountRule> rules) {
        for (ProductDiscountRule rule : rules) {
            for (ProductDiscountItem item : rule.getProductDiscountItems()) {
                Long uid = item.getPromotionProductSelectionRuleUid();
                if (uid == null) {
                    continue;
                }
                if (uid == 0) {
                    continue;
                }
                ProductSelectionRule selectionRule = QueryHolder.getQuery().getProductSelectionRule(uid, userId);
                item.setProductSelectionRule(selectionRule);
            }
        }
    }

    // 填充规则的PromotionCoupon
    private void attachPromotionCoupons(Integer userId, Date currentDate, List<ProductDiscountRule> rules) {
        // A rule coupon the batch did not return stays in place with enable set to 1; a returned
        // one replaces it. Rules with coupon uid 0 or below are skipped.
        Map<Long, PromotionCoupon> couponMap = loadCouponMap(userId, currentDate, rules);
        for (ProductDiscountRule rule : rules) {
            long couponUid = rule.getPromotionCoupon().getUid();
            if (couponUid <= 0) {
                continue;
            }

            PromotionCoupon coupon = couponMap.get(couponUid);
            if (coupon == null) {
                rule.getPromotionCoupon().setEnable(1);
            } else {
                rule.setPromotionCoupon(coupon);
            }
        }
    }

    // 获取当前所有的优惠券集合
    private Map<Long, PromotionCoupon> loadCouponMap(Integer userId, Date currentDate, List<ProductDiscountRule> rules) {
        // 1. 提取所有优惠券UID
        List<Long> couponUids = new ArrayList<>();
        // Only distinct positive uids are sent; none at all returns an empty map without calling
        // DiscountEngine.
        for (ProductDiscountRule rule : rules) {
            Long couponUid = rule.getPromotionCoupon().getUid();
            // 大于0且没有添加过则添加
            if (couponUid > 0 && !couponUids.contains(couponUid)) {
                couponUids.add(couponUid);
            }
        }
        if (couponUids.isEmpty()) {
            return new HashMap<>();
        }

        // 2. 创建上下文并通过DiscountEngine加载优惠券
        DiscountContext context = new DiscountContext();
        // This throwaway context carries only the date and user id for loadCoupons; if
        // normalizeDate failed, the date here is null.
        context.setDiscountDate(currentDate);
        context.setUserId(userId);
        List<PromotionCoupon> coupons = DiscountEngine.getInstance().loadCoupons(context, couponUids);

        // 3. 将List转为以UID为键的Map
        Map<Long, PromotionCoupon> couponMap = new HashMap<>();
        for (PromotionCoupon coupon : coupons) {
            // If two loaded coupons share a uid, the later one wins.
            couponMap.put(coupon.getUid(), coupon);
        }
        return couponMap;
    }

    /**
     * Every rule with a shopping card rule is removed, whatever its other fields.
     */
    private void removeDeletedRules(List<ProductDiscountRule> rules) {
        for (int i = rules.size() - 1; i >= 0; i--) {
            ProductDiscountRule rule = rules.get(i);
            if (rule.hasShoppingCardRule()) {
                rules.remove(i);
                continue;
            }
        }
    }

    // 排除需要排除的规则优惠券
    private void removeUnavailableRules(boolean withUserCoupon, List<ProductDiscountRule> rules) {
        // 保留带有优惠券的规则时不过滤
        if (withUserCoupon) {
            return;
        }

        for (int i = rules.size() - 1; i >= 0; i--) {
            // 1. 排除含有优惠券的规则
            if (rules.get(i).hasPromotionCoupon()) {
                rules.remove(i); // 含有优惠券，则直接排除
            }
        }
    }

    // 过滤不在有效时间内的促销规则
    private void filterByDateWindow(Date date, boolean ignoreStartDateTime, List<ProductDiscountRule> rules) {
        // Same end, start and schedule checks as the strategy's filterByDateTime, but with no
        // reasons logged and an optional start test; a date equal to the start or end is kept.
        for (int i = rules.size() - 1; i >= 0; i--) {
            ProductDiscountRule productDiscountRule = rules.get(i);
            PromotionRule promotionRule = productDiscountRule.getPromotionRule();
            if (promotionRule.getEndDateTime() != null && date.compareTo(promotionRule.getEndDateTime()) > 0) {
                rules.remove(i);
            } else if (!ignoreStartDateTime && promotionRule.getStartDateTime() != null && date.compareTo(promotionRule.getStartDateTime()) < 0) {
                rules.remove(i);
            } else if (!ScheduleUtils.matchesSchedule(date, promotionRule.getCronExpression(), promotionRule.getExcludeDateTime())) {
                rules.remove(i);
            }
        }
    }

    // 标准化日期
    private Date normalizeDate(Date date) {
        // Formats and re-parses the date through DateHelper; a ParseException yields null instead
        // of an error.
        String currentDateString = DateHelper.formatDate(date);
        Date currentDate = null;
        try {
            currentDate = DateHelper.parseDate(currentDateString);
        } catch (ParseException e) {
            currentDate = null;
        }
        return currentDate;
    }
}
