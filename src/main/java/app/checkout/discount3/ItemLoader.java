/*
 * Loads a user's candidate discount item collections for a date and prunes them. loadBasketItems
 * fetches the day's collections through ApiProvider, using the date reduced by normalizeDate, and
 * resolves each collection's coupon rule and each basket line's selection rule. It then drops
 * collections outside their validity window, collections with a coupon discount unless
 * fallbackRules is set, and collections that carry a payment amount. One shared instance serves
 * all callers and holds no state between calls.
 */
package app.checkout.discount3;

import app.api.ApiProvider;
import app.checkout.promotion.BasketLine;
import app.checkout.promotion.Coupon2;
import app.checkout.promotion.ItemCollectionDiscount;
import app.checkout.promotion.ProductAttributes;
import app.checkout.util.DateFormats;


import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 商品前置过滤类，用于取出指定范围内的，指定商品，具有以下过滤特点：
 * 
 * <pre>
 * 1.不在有效期或时间段内的商品不包括在内
 * 2.未要求时，带优惠券的商品不包括在内
 * 3.有支付金额的商品不包括在内
 * </pre>
 *
 */
public class ItemLoader {
	/**
	 * Created eagerly with the class; the private constructor keeps it the only instance.
	 */
	private static ItemLoader instance = new ItemLoader();

	private ItemLoader() {
	}

	public static ItemLoader getInstance() {
		return instance;
	}

	/**
	 * This applies the same validity rules as the discount filters' removeOutOfDateRangeItems,
	 * against the given date.
	 */
	private void filterByValidity(Date date, List<ItemCollectionDiscount> items) {
		// Same checks as removeOutOfDateRangeItems: a date after updatedDate or before createdDate
		// removes the item, and note and unit feed TimeExpression as the expression and the
		// excluded dates.
		for (int i = items.size() - 1; i >= 0; i--) {
			ProductAttributes itemInfo = items.get(i).getProductInfo();

			/**
			 * 不在有效期
			 */
			if (itemInfo.getUpdatedDate() != null && date.compareTo(itemInfo.getUpdatedDate()) > 0) {
				items.remove(i);
			} else if (itemInfo.getCreatedDate() != null && date.compareTo(itemInfo.getCreatedDate()) < 0) {
				/**
				 * 营销还没有开始
				 */
				items.remove(i);
			} else if (!TimeExpression.matchesDateRule(date, itemInfo.getNote(), itemInfo.getUnit())) {
				/**
				 * 时间还没到
				 */
				items.remove(i);
			}
		}

	}

	private void removeFlaggedItems(boolean includeFlagged, List<ItemCollectionDiscount> items) {
		// When flagged items are wanted, nothing is removed.
		if (includeFlagged) {
			return;
		}

		for (int i = items.size() - 1; i >= 0; i--) {
			if (items.get(i).hasCouponDiscount()) {
				items.remove(i);
			}
		}

	}

	/**
	 * 移除支付的商品
	 * 
	 * @param items
	 */
	private void removeExcludedItems(List<ItemCollectionDiscount> items) {
		for (int i = items.size() - 1; i >= 0; i--) {
			if (items.get(i).hasPaymentAmount()) {
				items.remove(i);
			}
		}

	}

	

	/**
	 * 取出指定门店在指定日期的候选商品，并附上优惠券规则和明细属性
	 * 
	 * @param userId   门店ID
	 * @param date 营销日期
	 * @return list
	 */
	private List<ItemCollectionDiscount> loadItems(Integer userId, Date date) {
		/**
		 * 取出这天产生的所有商品
		 */
		Date normalizedDate = normalizeDate(date);
		// Rules and details are attached before any filtering, so they are loaded even for items
		// removed later.
		List<ItemCollectionDiscount> items = ApiProvider.getInstance().loadProductDiscounts(userId,normalizedDate, null);

		attachRules(userId, normalizedDate, items);
		attachDetails(userId, normalizedDate, items);

		
		return items;
	}

	

	private Date normalizeDate(Date date) {
		// Formatting and then reparsing drops whatever DateFormats.formatDate leaves out; a
		// ParseException is swallowed and yields null.
		String datestr = DateFormats.formatDate(date);
		Date newDate = null;
		try {
			newDate = DateFormats.parseDate(datestr);
		} catch (ParseException e) {
		}

		return newDate;
	}

	private Map<Long, Coupon2> loadRuleMap(Integer userId, Date date, List<ItemCollectionDiscount> items) {
		List<Long> cacheList = new ArrayList<>();
		for (ItemCollectionDiscount item : items) {
			Long promotionUid = item.getCoupon().getSequenceNo();
			if (promotionUid > 0 && !cacheList.contains(promotionUid)) {
				cacheList.add(promotionUid);
			}
		}

		// No positive coupon uid means no provider call and an empty map.
		if (cacheList.isEmpty()) {
			return new HashMap<>() ;
		}

		List<Coupon2>  coupons = loadPromotionCoupons(userId, date, cacheList);
		Map<Long, Coupon2> promotionMap = new HashMap<>();
		for(Coupon2 coupon : coupons) {
			// When two coupons share a sequence number, the later one in the list wins.
			promotionMap.put(coupon.getSequenceNo(), coupon);
		}
		
		return promotionMap;
	}
	
	/**
	 * The coupon rules valid on the date, plus each requested rule uid that is not among them,
	 * loaded by its uid whatever its dates. Each rule uid is fetched at most once.
	 */
	private List<Coupon2> loadPromotionCoupons(Integer userId, Date date, List<Long> ruleUids) {
		// Copies the returned list so that appending fallback rules does not touch the provider's
		// list.
		List<Coupon2> coupons = new ArrayList<>(ApiProvider.getInstance().findCoupons(userId, date, null));
		List<Long> loadedUids = new ArrayList<>();
		for (Coupon2 coupon : coupons) {
			if (!loadedUids.contains(coupon.getSequenceNo())) {
				loadedUids.add(coupon.getSequenceNo());
			}
		}
		for (Long ruleUid : ruleUids) {
			if (!loadedUids.contains(ruleUid)) {
				// Recording the uid after the fetch stops a repeated uid in ruleUids from being
				// fetched twice, even when the fetch returned nothing.
				coupons.addAll(ApiProvider.getInstance().findCoupons(userId, null, ruleUid));
				loadedUids.add(ruleUid);
			}
		}
		return coupons;
	}

	private void attachRules(Integer userId, Date date, List<ItemCollectionDiscount> items) {
		
		Map<Long, Coupon2> ruleMap = loadRuleMap(userId, date, items);
		
		Iterator<ItemCollectionDiscount> it = items.iterator();
		while(it.hasNext()) {
			ItemCollectionDiscount item = it.next();
			long couponUid = item.getCoupon().getSequenceNo();
			if(couponUid <= 0) {
				continue;
			}
			Coupon2 coupon = ruleMap.get(couponUid);
			if(coupon == null) {
				// For an unresolved coupon uid, the item keeps its coupon and is marked as used
				// once.
				item.getCoupon().setUsedCount(1);
			}else {
				item.setCoupon(coupon);
			}
			
		}
	}
	
	private void attachDetails(Integer userId, Date date, List<ItemCollectionDiscount> items) {
		Iterator<ItemCollectionDiscount> it = items.iterator();		
		while(it.hasNext()) {
			ItemCollectionDiscount item = it.next();
			for(BasketLine posItem : item.getItems()) {
				Long dispProdUid = posItem.getGroupId();
				// Lines without a group id, or with 0, get no selection rule.
				if(dispProdUid == null || dispProdUid == 0) {
					continue;
				}
				
				// One provider call per qualifying line; a repeated group id is fetched again.
				posItem.setAttributes(ApiProvider.getInstance().loadSelectionRule(dispProdUid, userId));
			}
		}
		
	}

	/**
	 * 取出指定商品
	 * 
	 * @param userId
	 * @param date
	 * @param fallbackRules
	 * @return
	 */
	public List<ItemCollectionDiscount> loadBasketItems(Integer userId, Date date, boolean fallbackRules) {
		
		/**
		 * 取出这天产生的所有商品
		 */
		List<ItemCollectionDiscount> items = loadItems(userId, date);

		/**
		 * 排除不在当前日期有效范围内的商品
		 */
		filterByValidity(date, items);
		// Validity was checked against the caller's full date, so time expressions see the real
		// time of day, while loading used the normalized date.
		removeFlaggedItems(fallbackRules, items);

		// Collections with a payment amount are removed whatever fallbackRules says.
		removeExcludedItems(items);

		return items;
	}
}
