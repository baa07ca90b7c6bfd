/*
 * Orders sale items for allocation. Items whose coupon the customer holds come first, then items
 * whose shopping card rule is applied, then items whose cash coupon rule is applied; each group is
 * ordered by position in the list given at construction. All other items come last, also by that
 * position. Example: [A card, B coupon, C plain] with both the card and the coupon applied sorts
 * to B, A, C.
 */
package app.checkout.discount3;

import app.checkout.promotion.SaleContainer;

import cn.garravan.valririo.checkout.vo.DiscountContext;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class CouponPriorityComparator<T extends SaleContainer> implements Comparator<T> {
	protected DiscountContext discountContext;
	protected List<T> items;

	public CouponPriorityComparator(DiscountContext discountContext, List<T> items) {
		this.discountContext = discountContext;
		// Positions are read from this copy, so they stay fixed while Collections.sort rearranges
		// the original list.
		this.items = new ArrayList<T>(items);
	}

	@Override
	public int compare(T item1, T item2) {
		
		// Each order value is a list index or Integer.MAX_VALUE, both non-negative, so the
		// subtraction cannot overflow.
		int order1 = couponOrder(item1) - couponOrder(item2);
		if (order1 != 0) {
			return order1;
		}

		int order2 = shoppingCardOrder(item1) - shoppingCardOrder(item2);
		if (order2 != 0) {
			return order2;
		}

		int order3 = cashCouponOrder(item1) - cashCouponOrder(item2);
		if (order3 != 0) {
			return order3;
		}
		// 按照分配的优先级
		return items.indexOf(item1) - items.indexOf(item2);
	}

	/**
	 * 对于卡券的分配优先级定义为：优惠券>储值卡>现金券，
	 * 同一类卡券按列表里的顺序排列
	 * 
	 * @param item
	 * @return
	 */
	protected int cashCouponOrder(T item) {
		long promotionUid  = item.getValidity().getCashCouponRuleUid();
		// 不是现金券商品,直接返回
		if (promotionUid == 0) {
			// Every miss returns Integer.MAX_VALUE, which places the item after all matching ones;
			// two misses tie and fall through to the next key.
			return Integer.MAX_VALUE;
		}

		List<Long> couponUids = discountContext.getDiscountCredential().getCashCouponRuleUids();

		if (couponUids.size() == 0) {
			return Integer.MAX_VALUE;
		}

		// 是现金券的商品
		if (couponUids.contains(promotionUid)) {
			return items.indexOf(item);
		} else {
			return Integer.MAX_VALUE;
		}
	}

	protected int couponOrder(T item) {
		long promotionUid  = item.getCoupon().getSequenceNo();
		// 不是优惠券商品,直接返回
		if (promotionUid == 0) {
			return Integer.MAX_VALUE;
		}

		List<Long> couponUids = discountContext.getDiscountCredential().getCouponUids();

		if (couponUids.size() == 0) {
			return Integer.MAX_VALUE;
		}

		// 是优惠券的商品
		if (couponUids.contains(promotionUid)) {
			return items.indexOf(item);
		} else {
			return Integer.MAX_VALUE;
		}
	}

	protected int shoppingCardOrder(T item) {
		long promotionUid = item.getPayment().getShoppingCardRuleUid();
		// 不是储值卡商品,直接返回
		if (promotionUid == 0) {
			return Integer.MAX_VALUE;
		}

		List<Long> cardUids = discountContext.getDiscountCredential().getShoppingCardRuleUids();

		if (cardUids.size() == 0) {
			return Integer.MAX_VALUE;
		}

		// 是储值卡的商品
		if (cardUids.contains(promotionUid)) {
			return items.indexOf(item);
		} else {
			return Integer.MAX_VALUE;
		}
	}

}
