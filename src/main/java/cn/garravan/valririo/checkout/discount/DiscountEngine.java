/*
 * Runs the discount calculation for the basket held in a DiscountContext. It first enriches the
 * context: item tax rates, customer categories, and the rules behind coupons, shopping cards,
 * privilege cards and cash coupons. It then asks DiscountModelRegistry for a handler plan and runs
 * the plan's rule appliers in three ordered groups, writing into a DiscountedBasket. The context
 * is the shared mutable state for the whole run. Its stop flag is checked between steps and turns
 * into a StopCalculateException.
 */
package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.discount.chain.DiscountMatchState;
import cn.garravan.valririo.checkout.discount.chain.rule.CustomerDiscountFallbackHandler;
import cn.garravan.valririo.checkout.discount.chain.rule.ExpectedRuleHandler;
import cn.garravan.valririo.checkout.discount.handler.HandlerContext;
import cn.garravan.valririo.checkout.discount2.RuleApplier;
import cn.garravan.valririo.checkout.discount3.CustomerPassProductDiscount;
import cn.garravan.valririo.checkout.discount3.Discount;
import cn.garravan.valririo.checkout.discount.request.CashCouponRule;
import cn.garravan.valririo.checkout.discount.request.CustomerPassProduct;
import cn.garravan.valririo.checkout.discount.request.PromotionCoupon;
import cn.garravan.valririo.checkout.discount.request.PromotionRule;
import cn.garravan.valririo.checkout.discount.request.ShoppingCardRule;
import cn.garravan.valririo.checkout.db.QueryHolder;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscountGroup;
import cn.garravan.valririo.checkout.vo.CashCoupon;
import cn.garravan.valririo.checkout.vo.Coupon;
import cn.garravan.valririo.checkout.vo.CustomerPrivilegeCard;
import cn.garravan.valririo.checkout.vo.CustomerPrivilegeCardItem;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;
import cn.garravan.valririo.checkout.vo.ShoppingCard;
import cn.garravan.valririo.checkout.vo.StopCalculateException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An eagerly created singleton with no per-call fields; all state for a run lives in the
 * DiscountContext passed to each method.
 */
public class DiscountEngine {
	private static DiscountEngine instance = new DiscountEngine();

	private DiscountEngine() {
	}

	public static DiscountEngine getInstance() {
		return instance;
	}

	/**
	 * A missing or empty basket returns an empty DiscountedBasket before logging, preparation or
	 * planning. Otherwise the order is fixed: the context is prepared before the plan is built,
	 * the plan calculates before the handlers run, and item discounts are expanded last.
	 */
	public DiscountedBasket calculate(DiscountContext disc) {
		if (disc.getBasket() == null || disc.getBasket().getBasketItems() == null || disc.getBasket().getBasketItems().isEmpty())
			return new DiscountedBasket(disc);

		if (this.requiresLog(disc))
			this.log(disc);

		this.prepareContext(disc);

		disc.setHandlerContext(DiscountModelRegistry.getInstance().buildDiscountPlan(disc));

		// Plan building can raise the stop flag; throwing here keeps the plan's calculate and
		// every handler from running.
		if (disc.isStopCalculate())
			throw new StopCalculateException();

		disc.getHandlerContext().calculate(disc);

		DiscountedBasket ret = applyHandlers(disc);

		if (disc.isStopCalculate())
			throw new StopCalculateException();

		// Each group is asked for its item discounts using the context's merge-or-split type; the
		// returned lists are not kept here.
		applyBasketItemDiscounts(disc, ret);
		return ret;
	}

	private void applyBasketItemDiscounts(DiscountContext disc, DiscountedBasket ret) {
		for (BasketItemDiscountGroup g : ret.getBasketItemDiscountGroups())
			g.getBasketItemDiscounts(disc.getMergeOrSplitType());
	}

	/**
	 * The property defaults to true, so logging happens unless the bag explicitly holds false.
	 */
	private boolean requiresLog(DiscountContext disc) {
		return (boolean) disc.getPropertyBag().getProperty("requireLog", true);
	}

	private void log(Object disc) {
		QueryHolder.getQuery().log(disc);
	}

	/**
	 * Runs the plan's appliers in group order: first, second, third. The stop flag is checked
	 * before every applier, so a flag raised by one applier halts the run before the next. The
	 * second group runs only when it is non-empty. It sees extra expected rules collected from the
	 * result of the first group, plus two handlers inserted at the front of the result's handler
	 * list.
	 */
	public DiscountedBasket applyHandlers(DiscountContext disc) {
		DiscountedBasket ret = new DiscountedBasket(disc);

		HandlerContext handlerContext = disc.getHandlerContext();

		for (RuleApplier h : handlerContext.getFirstGroup()) {
			if (disc.isStopCalculate())
				throw new StopCalculateException();

			h.applyRule(ret, true);
		}

		List<RuleApplier> secondGroup = handlerContext.getSecondGroup();

		if (secondGroup.size() > 0) {
			// This reference to the caller's list is kept so it can be put back once the second
			// group finishes.
			List<ExpectedMatchingRuleItem> outerRules = disc.getExpectedRule().getExpectedRuleItems();

			DiscountMatchState state = ExpectedRuleCollector.getInstance().calculateWithExpectedRules(disc, ret);

			// The collected expected rules are only in effect while the second group runs
			List<ExpectedMatchingRuleItem> list = new ArrayList<ExpectedMatchingRuleItem>(state.getExpectedRuleItems());

			// Collected items come first and the caller's items follow. For example, 2 collected
			// and 1 outer item give a list of 3 with the outer item at index 2.
			list.addAll(outerRules);

			disc.getExpectedRule().setExpectedRuleItems(list);

			CustomerDiscountFallbackHandler customerDiscountHandler = new CustomerDiscountFallbackHandler();
			ret.getDiscountHandler().insert(0, customerDiscountHandler);

			ExpectedRuleHandler expectedRuleHandler = new ExpectedRuleHandler(state);
			// The fallback handler sits at index 0 and the expected-rule handler at index 1, ahead
			// of any handlers already present.
			ret.getDiscountHandler().insert(1, expectedRuleHandler);

			try {
				for (RuleApplier h : secondGroup) {
					if (disc.isStopCalculate())
						throw new StopCalculateException();

					h.applyRule(ret, true);
				}
			} finally {
				// Runs in finally so the caller's expected rules are restored even when a
				// StopCalculateException leaves the loop.
				disc.getExpectedRule().setExpectedRuleItems(outerRules);
			}
		}

		for (RuleApplier h : handlerContext.getThirdGroup()) {
			if (disc.isStopCalculate())
				throw new StopCalculateException();

			h.applyRule(ret, true);
		}

		return ret;
	}

	/**
	 * initDiscounted runs last, after every item has had its tax rate filled in and all
	 * credentials are resolved.
	 */
	public void prepareContext(DiscountContext disc) {
		attachTaxFeeRate(disc);
		attachCustomerCategories(disc);
		resolveCoupons(disc);
		resolveShoppingCards(disc);
		resolvePrivilegeCards(disc);
		resolveCashCoupons(disc);
		initDiscounted(disc);
	}

	/**
	 * Gives items without their own tax rate the context's rate; items that already have one keep
	 * it. A null or zero context rate changes nothing. The property flag makes a second call on
	 * the same context a no-op.
	 */
	private void attachTaxFeeRate(DiscountContext disc) {
		if (disc.getTaxFeeRate() == null || disc.getTaxFeeRate().compareTo(BigDecimal.ZERO) == 0)
			return;

		if (disc.getBasket().getBasketItems().isEmpty())
			return;

		if ((boolean) disc.getPropertyBag().getProperty("basketItemTaxFeeRateAttached", false))
			return;

		for (BasketItem basketItem : disc.getBasket().getBasketItems())
			if (basketItem.getTaxFeeRate() == null)
				basketItem.setTaxFeeRate(disc.getTaxFeeRate());

		disc.getPropertyBag().putProperty("basketItemTaxFeeRateAttached", true);
	}

	/**
	 * The customer-category query is issued once per context; the property flag skips it on later
	 * calls.
	 */
	private void attachCustomerCategories(DiscountContext disc) {
		if ((boolean) disc.getPropertyBag().getProperty("PromotionRuleCustomerCategoriesAttached", false))
			return;

		disc.setPromotionRuleCustomerCategories(QueryHolder.getQuery().findCustomerCategories(disc.getUserId()));
		disc.getPropertyBag().putProperty("PromotionRuleCustomerCategoriesAttached", true);
	}

	/**
	 * Looks up the promotion coupon for each coupon uid, duplicates included. Coupons whose uid
	 * matches no loaded coupon are left in the list with their current value, unlike shopping
	 * cards, which are removed.
	 */
	private void resolveCoupons(DiscountContext disc) {
		List<Long> couponUids = new ArrayList<>();

		for (Coupon coupon : disc.getDiscountCredential().getCoupons())
			couponUids.add(coupon.getPromotionCouponUid());

		if (couponUids.size() <= 0)
			return;

		Map<Long, PromotionCoupon> dic = new HashMap<>();

		List<PromotionCoupon> coupons = this.loadCoupons(disc, couponUids);

		// When two loaded coupons share a uid, the later one in the list wins.
		for (PromotionCoupon promotionCoupon : coupons)
			dic.put(promotionCoupon.getUid(), promotionCoupon);

		for (Coupon coupon : disc.getDiscountCredential().getCoupons()) {
			PromotionCoupon promotionCoupon = dic.get(coupon.getPromotionCouponUid());
			if (promotionCoupon != null)
				coupon.setPromotionCoupon(promotionCoupon);
		}
	}

	private void resolveShoppingCards(DiscountContext disc) {
		List<Long> shoppingCardRuleUids = new ArrayList<Long>();

		for (ShoppingCard shoppingCard : disc.getDiscountCredential().getShoppingCards())
			shoppingCardRuleUids.add(shoppingCard.getShoppingCardRuleUid());

		if (shoppingCardRuleUids.size() <= 0)
			return;

		Map<Long, ShoppingCardRule> map = new HashMap<Long, ShoppingCardRule>();

		// Passes no uid, so the query's result is every rule for the user at the normalized date;
		// matching by uid happens below.
		List<ShoppingCardRule> cards = QueryHolder.getQuery().findShoppingCardRules(disc.getUserId(), disc.getNormalizedDiscountDate(), null);

		for (ShoppingCardRule promotionRule : cards)
			map.put(promotionRule.getUid(), promotionRule);

		List<ShoppingCard> shoppingCards = disc.getDiscountCredential().getShoppingCards();

		// Walks backwards so that removing a card does not shift the cards still to be visited. A
		// card whose rule is not found is dropped from the credential list.
		for (int i = shoppingCards.size() - 1; i >= 0; i--) {
			ShoppingCard shoppingCard = shoppingCards.get(i);
			ShoppingCardRule card = map.get(shoppingCard.getShoppingCardRuleUid());
			if (card != null)
				shoppingCard.setShoppingCardRule(card);
			else
				shoppingCards.remove(shoppingCard);
		}
	}

	/**
	 * Only items of type 1 get a promotion rule, fetched with one query per item. Items whose rule
	 * is not found are removed by index, walking backwards. The cards themselves stay in the list
	 * even when all their items are removed.
	 */
	private void resolvePrivilegeCards(DiscountContext disc) {
		List<CustomerPrivilegeCard> privilegeCards = disc.getDiscountCredential().getCustomerPrivilegeCards();
		if (privilegeCards.size() <= 0)
			return;

		for (int i = privilegeCards.size() - 1; i >= 0; i--) {
			CustomerPrivilegeCard privilegeCard = privilegeCards.get(i);
			List<CustomerPrivilegeCardItem> privilegeCardItems = privilegeCard.getItems();
			for (int j = privilegeCardItems.size() - 1; j >= 0; j--) {
				CustomerPrivilegeCardItem privilegeCardItem = privilegeCardItems.get(j);
				if (privilegeCardItem.getType() == 1) {
					PromotionRule rule = QueryHolder.getQuery().findPromotionRule(disc.getUserId(), privilegeCardItem.getTargetRuleUid());
					if (rule == null) {
						privilegeCardItems.remove(j);
					} else
						privilegeCardItem.setPromotionRule(rule);
				}
			}
		}

	}

	/**
	 * Same lookup pattern as coupons; cash coupons with no matching rule stay in the list without
	 * a rule set.
	 */
	private void resolveCashCoupons(DiscountContext disc) {
		List<Long> cashCouponRuleUids = new ArrayList<Long>();

		for (CashCoupon cashCoupon : disc.getDiscountCredential().getCashCoupons())
			cashCouponRuleUids.add(cashCoupon.getCashCouponRuleUid());

		if (cashCouponRuleUids.size() <= 0)
			return;

		Map<Long, CashCouponRule> map = new HashMap<Long, CashCouponRule>();
		List<CashCouponRule> cashCouponRules = QueryHolder.getQuery().findCashCouponRules(disc.getUserId(), disc.getNormalizedDiscountDate(), null);
		for (CashCouponRule rule : cashCouponRules)
			map.put(rule.getUid(), rule);

		for (CashCoupon cashCoupon : disc.getDiscountCredential().getCashCoupons()) {
			CashCouponRule rule = map.get(cashCoupon.getCashCouponRuleUid());
			if (rule != null)
				cashCoupon.setCashCouponRule(rule);
		}
	}

	private void initDiscounted(DiscountContext disc) {
		for (BasketItem basketItem : disc.getBasket().getBasketItems())
			basketItem.initDiscounted();
	}

	/**
	 * Returns the pass products from the first applier whose rule is a
	 * CustomerPassProductDiscount, or an empty list when no applier has one.
	 */
	public List<CustomerPassProduct> getPassProductDiscounts(DiscountContext disc) {
		List<RuleApplier> applyDiscounts = DiscountModelRegistry.getInstance()
				.createDiscounts(disc, DiscountModelType.CUSTOMER_PASS_PRODUCT_DISCOUNT);

		for (RuleApplier applyDiscount : applyDiscounts) {
			Discount discount = applyDiscount.getRule();
			if (discount instanceof CustomerPassProductDiscount)
				return ((CustomerPassProductDiscount) discount).findPassProducts(disc);
		}

		return new ArrayList<>();
	}

	/**
	 * Starts from the coupons valid at the normalized date, then adds coupons fetched by uid, with
	 * no date, for requested uids not already present. The uid list deduplicates requests: if the
	 * valid set holds uids 1 and 2 and the request is [2, 5, 5], exactly one extra query runs, for
	 * uid 5.
	 */
	public List<PromotionCoupon> loadCoupons(DiscountContext disc, List<Long> couponUids) {
		List<PromotionCoupon> coupons = QueryHolder.getQuery().findPromotionCoupons(disc.getUserId(), disc.getNormalizedDiscountDate(), null);

		List<Long> uids = new ArrayList<Long>();

		for (PromotionCoupon promotionCoupon : coupons) {
			Long uid = promotionCoupon.getUid();
			if (!uids.contains(uid))
				uids.add(uid);
		}

		// Coupons not valid at the discount date are looked up by uid
		for (Long couponUid : couponUids) {
			if (uids.contains(couponUid))
				continue;
			coupons.addAll(QueryHolder.getQuery().findPromotionCoupons(disc.getUserId(), null, couponUid));
			uids.add(couponUid);
		}

		return coupons;
	}
}
