/*
 * Picks the time-restricted promotion rules that apply at the discount moment and pairs each with
 * the basket items it matches. filter loads the candidate rules for the normalized date and user.
 * It drops rules outside their schedule and rules that refuse coupons when coupon codes are
 * present, then matches the survivors against the basket. Rules that match no item are left out of
 * the result.
 */
package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.discount.rule.basic.RuleItemMatcher;
import cn.garravan.valririo.checkout.discount.rule.basic.ScheduleUtils;
import cn.garravan.valririo.checkout.discount.request.DiscountContext2;
import cn.garravan.valririo.checkout.discount.request.RuleGroupList;
import cn.garravan.valririo.checkout.discount.request.TimeRestrictionRule;
import cn.garravan.valririo.checkout.db.QueryHolder;
import cn.garravan.valririo.checkout.vo.BasketItem;

import java.util.ArrayList;
import java.util.List;

public class PromotionFilter {
	private static PromotionFilter instance = new PromotionFilter();

	private PromotionFilter() {
	}

	public static PromotionFilter getInstance() {
		return instance;
	}

	public RuleGroupList filter(DiscountContext2 disc) {
		RuleGroupList ret = new RuleGroupList();

		// Copies the query result so the removals below do not touch the list the query returned.
		List<TimeRestrictionRule> all = new ArrayList<TimeRestrictionRule>(
				QueryHolder.getQuery().findTimeRestrictionRules(disc.getNormalizedDiscountDate(), disc.getUserId()));

		// Walks backwards so removal by index does not skip entries. The schedule check uses the
		// actual discount date, not the normalized one.
		for (int i = all.size() - 1; i >= 0; i--) {
			TimeRestrictionRule rule = all.get(i);
			if (!ScheduleUtils.isInSchedule(disc.getDiscountDate(), rule.getCronExpression(), rule.getExcludeDateTime())) {
				all.remove(i);
				continue;
			}

			if (!this.isCouponAllowed(disc, rule)) {
				all.remove(i);
				continue;
			}

		}

		if (all.size() <= 0)
			return ret;

		for (TimeRestrictionRule rule : all) {
			List<BasketItem> items = RuleItemMatcher.match(disc.getBasketItems(), rule);
			if (items.size() > 0) {
				RuleGroupList.RuleGroupItem g = new RuleGroupList.RuleGroupItem();
				g.setBasketItems(items);
				g.setRule(rule);
				ret.getItems().add(g);
			}
		}

		return ret;
	}

	/**
	 * A null or zero flag allows the rule. Otherwise the rule is allowed only when the context has
	 * no coupon codes.
	 */
	private boolean isCouponAllowed(DiscountContext2 disc, TimeRestrictionRule rule) {
		if (rule.getCouponNotAllow() == null || rule.getCouponNotAllow() == 0)
			return true;

		List<String> code = disc.getCouponCodes();
		if (code == null || code.isEmpty())
			return true;

		return false;
	}
}
