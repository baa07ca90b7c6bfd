/*
 * Base for discount strategies. findDiscountItems asks the subclass's loadCouponItems for the
 * day's candidate sale items, then adds items for credential coupons of this model type that were
 * not yet loaded. processItems then copies the list and resolves each item's coupon rule and
 * expiry. It runs the eligibility filters in a fixed order, lets subclasses rebalance through
 * adjustItems, and sorts with CouponPriorityComparator. Every filter removes from the shared list
 * in place, walking backwards so a removal never shifts an index still to be visited. Customer
 * category rules are built once per session and cached in the session properties.
 */
package app.checkout.discount3;

import app.checkout.discount.DiscountSession;
import app.checkout.discount.PromotionCalculator;
import app.checkout.discount2.DiscountStrategy;
import app.checkout.promotion.Coupon2;
import app.checkout.promotion.LongPair;
import app.checkout.promotion.ProductAttributes;
import app.checkout.promotion.SaleContainer;
import app.checkout.util.DiscountModelParser;
import app.discount.chain.DiscountRequest;

import cn.garravan.valririo.checkout.vo.Coupon;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountCredential;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRule;
import cn.garravan.valririo.checkout.vo.Paymethod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基础的营销类型处理类，后续的营销策略有此类扩展而来
 */
public abstract  class AbstractDiscountFilter implements DiscountStrategy{

	/**
	 * 模型特定的首先需要子类去实现该方法
	 * @param userId
	 * @param dateTime
	 * @param promotionCouponUid
	 * @return
	 */
	public abstract <T extends SaleContainer> List<T> loadCouponItems(Integer userId,
																		 Date dateTime, Long promotionCouponUid);


	/**
	 * 扩展调整
	 * 指定子类重写调整，某些营销类型需要从分配好的商品中再次进行再平衡
	 */
	protected <T extends SaleContainer> List<T> adjustItems(DiscountContext discountContext, DiscountSession discountSession, List<T> items) {
		// The default keeps the filtered list as is; processItems sorts whatever this hook
		// returns.
		return items;
	}

	/**
	 * 从取出本次营销可以参于的商品，做营销前的过滤处理
	 *
	 * @param items
	 * @param discountSession
	 * @param <T>
	 */
	protected <T extends SaleContainer> void applyFilters(final List<T> items, DiscountSession discountSession) {
		// Date filtering runs first and relies on fillPromotionInfo having already set updatedDate
		// to the coupon expiry; each later filter sees only what earlier ones kept.
		removeOutOfDateRangeItems(items, discountSession);
		removeItemsNotMatchingExpectedRule(items, discountSession);
		removeUnclaimedCouponItems(items, discountSession);

		removeIneligibleCustomers(items, discountSession);
		removeShoppingCardMismatchItems(items, discountSession);
		removePaymethodMismatchItems(items, discountSession);
		removeModeMismatchItems(items, discountSession);
	}

	/**
	 * 移除仅限会员但当前没有会员的商品，以及顾客分类不符合的商品
	 *
	 * @param items
	 * @param discountSession
	 * @param <T>
	 */
	protected <T extends SaleContainer> void removeIneligibleCustomers(List<T> items, DiscountSession discountSession) {
		// A customer counts only when present with a uid above zero; a uid of 0 is treated the
		// same as no customer.
		boolean openMemberPrice = discountSession.getDiscountContext().getCustomer() != null
				&& discountSession.getDiscountContext().getCustomer().getUid() > 0;

		for (int i = items.size() - 1; i >= 0; i--) {
			T item = items.get(i);
			// Status 1 marks an item that needs a customer, so without one it is dropped before
			// the category check; status 0 items pass isCustomerCategoryMatch at once.
			if (item.getProductInfo().getStatus() == 1 && !openMemberPrice) {
				items.remove(i);
				continue;
			}
			if (!isCustomerCategoryMatch(item, discountSession)) {
				items.remove(i);
			}
		}
	}

	/**
	 * 只取出当前店铺途中的有效的商品，指定时间段范围内前的商品
	 *
	 * @param items
	 * @param discountSession
	 * @param <T>
	 */
	protected <T extends SaleContainer> void removeOutOfDateRangeItems(final List<T> items, DiscountSession discountSession) {
		for (int i = items.size() - 1; i >= 0; i--) {
			// A null created or updated date leaves that bound open; the item's note is passed as
			// the time expression and its unit as the comma-separated excluded-date list.
			ProductAttributes itemInfo = items.get(i).getProductInfo();

			/**
			 * 不在有效期
			 */
			if (itemInfo.getUpdatedDate() != null && discountSession.getDiscountContext().getDiscountDate().compareTo(itemInfo.getUpdatedDate()) > 0) {
				// updatedDate is the end of validity: only a discount date strictly after it drops
				// the item, so the end instant still counts, and createdDate is likewise an
				// inclusive start.
				items.remove(i);
			} else if (itemInfo.getCreatedDate() != null && discountSession.getDiscountContext().getDiscountDate().compareTo(itemInfo.getCreatedDate()) < 0) {
				/**
				 * 营销还没有开始
				 */
				items.remove(i);
			} else if (!TimeExpression.matchesDateRule(discountSession.getDiscountContext().getDiscountDate(), itemInfo.getNote(), itemInfo.getUnit())) {
				/**
				 * 时间还没到
				 */
				items.remove(i);
			}
		}
	}

	/**
	 * 只保留本次下单模式可以参与的商品
	 *
	 * @param items
	 * @param discountSession
	 * @param <T>
	 */
	protected <T extends SaleContainer> void removeModeMismatchItems(List<T> items, DiscountSession discountSession) {
		String mode = discountSession.getDiscountContext().getMode();
		for (int i = items.size() - 1; i >= 0; i--) {
			List<String> itemModesList = items.get(i).getProductInfo().getTags();

			// Items with no tags are open to every order mode; tagged items need the context mode
			// among their tags, so a null mode drops every tagged item.
			if (itemModesList.isEmpty()) {
				continue;
			}

			if (mode == null || !itemModesList.contains(mode)) {
				items.remove(i);
			}
		}
	}

	/**
	 * 删除支付方式不符合的商品，
	 *
	 * @param items
	 * @param discountSession
	 * @param <T>
	 */
	protected <T extends SaleContainer> void removePaymethodMismatchItems(List<T> items, DiscountSession discountSession) {
		List<Paymethod> paymethorCodes = discountSession.getDiscountContext().getPaymethods();

		// With no payment methods in the context this filter keeps every item.
		if(paymethorCodes.size()==0) {
			return ;
		}
		
		List<Integer> paymethodList = new ArrayList<>();
		for(Paymethod pm : paymethorCodes) {
			// Codes are compared as integers, so each Paymethod code must be numeric text or
			// Integer.valueOf throws.
			paymethodList.add(Integer.valueOf(pm.getCode())); 
		}
		
		for (int i = items.size() - 1; i >= 0; i--) {
			// The item's category field holds its allowed payment codes separated by commas; a
			// null or empty value means any payment method.
			String category = items.get(i).getProductInfo().getCategory();
			if (category == null || category.length() == 0) {
				continue;
			}

			// 用,分隔的支付方式编码 提取数组
			String[] paymethodCodeArr = category.split("[,]");
			// 本次的支付方式都不在商品设置的支付方式中，则不能进行营销
			boolean annullQty = true;
			for (String c : paymethodCodeArr) {
				// parseInt does not trim, so an entry like " 3" throws NumberFormatException.
				// Example: category "1,3" with context codes [3] keeps the item; with [2] it is
				// removed.
				int code = Integer.parseInt(c);
				if (paymethodList.contains(code)) {
					annullQty = false;
					break;
				}
			}
			if (annullQty) {
				items.remove(i);
			}
		}
	}

	/**
	 * 删除储值卡规则不符合的商品：本次没有使用对应储值卡的商品删除，
	 * 整单折扣、整单改价、整单减免时也删除
	 *
	 * @param items
	 * @param discountSession
	 */
	protected <T extends SaleContainer> void removeShoppingCardMismatchItems(List<T> items, DiscountSession discountSession) {

		DiscountContext context = discountSession.getDiscountContext();
		DiscountCredential credential = context.getDiscountCredential();

		List<Long> appliedCardUids = credential.getShoppingCardRuleUids();
		boolean isShoppingCardPayment2 = credential.isApplyShoppingCard();

		for (int i = items.size() - 1; i >= 0; i--) {
			long targetPromotionUid = items.get(i).getPayment().getShoppingCardRuleUid();
			// Items tied to no card rule (uid 0) are kept whether or not a card is used.
			if (targetPromotionUid == 0) {
				continue;
			}

			/**
			 * 本次使用了该储值卡，保留
			 */
			if (isShoppingCardPayment2 && appliedCardUids.contains(targetPromotionUid)) {
				/**
				 * 整单营销模式下不参与
				 */
				if (context.isOpenEntireDiscount() || context.isOpenEntirePrice() || context.isOpenEntireDeductAmount()) {
					// Even with its card applied, a card item is dropped when whole-order
					// discount, whole-order price or whole-order deduction is open.
					items.remove(i);
				}
			} else {
				// The card was not applied this time, or a different card rule was: the item
				// cannot take part.
				items.remove(i);
			}
		}
	}

	/**
	 * 删除优惠券没有领取的商品
	 *
	 * @param items
	 * @param discountSession
	 */
	protected <T extends SaleContainer> void removeUnclaimedCouponItems(final List<T> items, DiscountSession discountSession) {
		List<Long> couponUids = discountSession.getDiscountContext().getDiscountCredential().getCouponUids();
		for (int i = items.size() - 1; i >= 0; i--) {
			T item = items.get(i);
			// Items without a coupon discount are never removed by this filter.
			if (!item.hasCouponDiscount()) {
				continue;
			}
			/**
			 * 优惠券没有领取
			 */
			if (!couponUids.contains(item.getCoupon().getSequenceNo())) {
				// The coupon's sequence number must be one of the credential's coupon uids for the
				// item to stay.
				items.remove(i);
			}
		}
	}

	/**
	 * 删除命中期望匹配规则的商品，
	 *
	 * @param items
	 * @param discountSession
	 * @param <T>
	 */
	protected <T extends SaleContainer> void removeItemsNotMatchingExpectedRule(List<T> items, DiscountSession discountSession) {
		ExpectedMatchingRule rule = discountSession.getDiscountContext().getExpectedRule();

		// No rule, or a rule with no items, leaves the list unchanged.
		if (rule == null || rule.getExpectedRuleItems().isEmpty()) {
			return;
		}

		for (int i = items.size() - 1; i >= 0; i--) {
			SaleContainer item = (SaleContainer) items.get(i);
			// An item is removed when the rule returns a non-null match for this strategy's model
			// type and the item's product id.
			if (rule.matchExpectedMatchRuleType(false, getModelType(), item.getProductInfo().getProductId(), null) != null) {
				items.remove(i);
			}
		}

	}

	/**
	 * 填充商品中的优惠券信息
	 *
	 * @param items
	 */
	private <T extends SaleContainer> void fillPromotionInfo(List<T> items, DiscountSession discountSession) {

		// Collects distinct positive coupon uids so the rule lookup below runs once for the whole
		// list, and not at all when there are none.
		List<Long> cacheList = new ArrayList<>();
		for (T item : items) {
			Long promotionCouponUid = item.getCoupon().getSequenceNo();
			if (promotionCouponUid > 0 && !cacheList.contains(promotionCouponUid)) {
				cacheList.add(promotionCouponUid);
			}
		}

		if (cacheList.isEmpty()) {
			return;
		}

		
		Map<Long, Coupon2> promotionMap = new HashMap<>();
		
		List<Coupon2>  coupons2 = PromotionCalculator.getInstance().loadPromotionCoupons(discountSession.getDiscountContext(), cacheList);
		for(Coupon2 coupon : coupons2) {
			promotionMap.put(coupon.getSequenceNo(), coupon);
		}

		

		for (T item : items) {
			if (item.getCoupon().getSequenceNo() <= 0) {
				continue;
			}

			
			Coupon2 coupon  = promotionMap.get(item.getCoupon().getSequenceNo());
			if (coupon == null) {
				// A coupon uid with no rule found keeps its existing coupon object and only has
				// its used count set to 1.
				item.getCoupon().setUsedCount(1);
			} else {
				item.setCoupon(coupon);
			}

			// Overwrites updatedDate with the coupon expiry so that removeOutOfDateRangeItems
			// drops an item whose coupon has expired, even when the rule itself ends later.
			Date couponExpiredDate = getCouponExpiryDate(item, discountSession);
			if (couponExpiredDate != null) {
				item.getProductInfo().setUpdatedDate(couponExpiredDate);
			}
		}

	}

	/**
	 * 获取优惠券过期时间
	 *
	 * @param item
	 * @param discountSession
	 * @return
	 */
	private Date getCouponExpiryDate(SaleContainer item, DiscountSession  discountSession) {
		
		// Returns the earliest non-null expiry among credential coupons whose promotion coupon uid
		// matches the item's sequence number, or null when none match. Example: expiries on the
		// 10th and the 5th give the 5th.
		Date couponExpiredDate  = null;
        
        List<Coupon> coupons = discountSession.getDiscountContext().getDiscountCredential().getCoupons();
        
        for(Coupon coupon: coupons) {
        	if(coupon.getPromotionCouponUid() != item.getCoupon().getSequenceNo()) {
        		continue;
        	}
            if(coupon.getExpiredDate() != null && (couponExpiredDate == null || couponExpiredDate.compareTo(coupon.getExpiredDate()) > 0)) {
            	couponExpiredDate = coupon.getExpiredDate();
            }
        }
        
        return couponExpiredDate;
	}

	/**
	 * 这里检查商品的顾客分类属性。
	 * 如果顾客分类属性列表里没有对应的分类，则这个商品可以被直接打折。
	 * 如果顾客分类属性列表里有对应的分类，并且顾客属于该分类，则这个商品可以被直接打折。
	 * @param item
	 * @param discountSession
	 * @return
	 */
	protected boolean isCustomerCategoryMatch(SaleContainer item, DiscountSession discountSession) {

		// Status 0 items carry no customer category restriction.
		if (item.getProductInfo().getStatus() == 0) {
			return true;
		}
		Map<Long, List<LongPair>> promotionRuleMap =null;

		// The map is built from the context on the first call in a session and stored under this
		// property key; later calls reuse it, so context changes after that point are not seen.
		// Pairs are grouped by their second value (the product id) and carry the category uid as
		// their first value.
		if(!discountSession.getProperties().hasProperty("PromotionRuleCustomerCategories")){
			promotionRuleMap = new HashMap<>();
			
			List<LongPair> promotionRuleCustomerList = discountSession.getDiscountContext().getPromotionRuleCustomerCategories();
			for (LongPair promotionUid : promotionRuleCustomerList) {
				if (!promotionRuleMap.containsKey(promotionUid.getSecond())) {
					promotionRuleMap.put(promotionUid.getSecond(), new ArrayList<>());
				}
				promotionRuleMap.get(promotionUid.getSecond()).add(promotionUid);
			}
			
			discountSession.getProperties().putProperty("PromotionRuleCustomerCategories", promotionRuleMap);
		}else{
			promotionRuleMap = (Map<Long, List<LongPair>>) discountSession.getProperties().getProperty("PromotionRuleCustomerCategories");
		}
		
		// No rules at all, or none for this product, means any customer qualifies.
		if (promotionRuleMap.isEmpty()) {
			return true;
		}

		if (!promotionRuleMap.containsKey(item.getProductInfo().getProductId())) {
			return true;
		}

		Long customerCategoryUid=null;
		// The category is read only for a customer whose uid is positive.
		if(discountSession.getDiscountContext().getCustomer()!=null && discountSession.getDiscountContext().getCustomer().getUid()>0){
			customerCategoryUid = discountSession.getDiscountContext().getCustomer().getCustomerCategoryUid();
		}
		// 只要商品在优惠细则中绑定了顾客分类，客户没有顾客分类，营销将被禁止。
		if (customerCategoryUid == null) {
			return false;
		}

		// Passes when the customer's category equals the first value of any pair bound to this
		// product.
		for (LongPair info : promotionRuleMap.get(item.getProductInfo().getProductId())) {
			if (customerCategoryUid.longValue() == info.getFirst()) {
				return true;
			}
		}
		return false;
	}
	
	

	protected <T extends SaleContainer> void sortItems(DiscountContext context, DiscountSession discountSession, List<T> items) {
		// The comparator snapshots the current order, and Collections.sort is stable, so ties keep
		// their filtered order.
		Collections.sort(items, new CouponPriorityComparator<>(context, items));
	}

	public abstract boolean matchesCondition(DiscountRequest request);

	@Override
	public abstract DiscountModelType getModelType();

	public <T extends SaleContainer> List<T> findDiscountItems(DiscountContext discountContext,DiscountSession discountSession) {
		// Passes the normalized discount date and a null coupon uid, asking the subclass for the
		// general candidates of the day.
		List<T> items = loadCouponItems(discountContext.getUserId(),discountContext.getNormalizedDiscountDate(),null);
		applyCouponPromotions(discountContext, discountSession, items);
		return processItems(discountContext, discountSession, items);
	}


	 /**
     * 找出凭证中属于本营销模式、但还没有载入的优惠券的商品配置
     *
     * @param items
     */
    private <T extends SaleContainer> void applyCouponPromotions(DiscountContext context, DiscountSession discountSession, List<T> items) {
        for (Coupon coupon : context.getDiscountCredential().getCoupons()) {
        	
            if (coupon.getPromotionCoupon() == null || coupon.getPromotionCoupon().getPromotionRule() == null) {
                continue;
            }
            

            // Only coupons whose rule model type fits this strategy are considered.
            if (!DiscountModelParser.matchesModelType(getModelType(), coupon.getPromotionCoupon().getPromotionRule().getModelType())) {
                continue;
            }
            
            // 过期时间无效的优惠券跳过
            if(coupon.getExpiredDate() == null  || coupon.getExpiredDate().compareTo(coupon.getPromotionCoupon().getStartDate()) <=0 ) {
            	// Skips coupons with no expiry, or whose expiry is not after the promotion
            	// coupon's start date.
            	continue;
            }
            

            //already is in promotion item.
            boolean existed = false;
            // A coupon already represented by any item is not loaded again; this also stops two
            // credential coupons of the same rule from adding its items twice.
            for (T item : items) {
                if (item.getCoupon().getSequenceNo() == coupon.getPromotionCoupon().getSequenceNo()) {
                    existed = true;
                    break;
                }
            }
            if (existed) {
                continue;
            }
            
            // Loads by coupon uid with a null date, so items outside the day's normal load can be
            // added; the later date filter still judges them.
            List<T> list = loadCouponItems(context.getUserId(),null, coupon.getPromotionCoupon().getSequenceNo());
            if (list.size() > 0) {
                items.addAll(list);                
            }
        }
    }

    protected <T extends SaleContainer> List<T> processItems(DiscountContext context, DiscountSession discountSession, List<T> items) {

		// Null or empty input is returned as given, skipping all filters and sorting.
		if (items == null || items.isEmpty()) {
			return items;
		}

		// Filters work on a copy, so the list passed in keeps every loaded item.
		List<T> list = new ArrayList<>(items);
		fillPromotionInfo(list, discountSession);
		applyFilters(list, discountSession);

		// adjustItems may return a different list; that result is what gets sorted and returned.
		items = adjustItems(context, discountSession, list);
		sortItems(context, discountSession, items);

		return items;
	}
}
