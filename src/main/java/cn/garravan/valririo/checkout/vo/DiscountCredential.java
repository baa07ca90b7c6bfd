package cn.garravan.valririo.checkout.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 优惠凭证: what the customer hands in for this order (promotion coupons, cash coupons,
 * shopping cards, prepaid cards and privilege cards). Rules that need a credential count the
 * matching ones here.
 */
public class DiscountCredential implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Coupon> coupons = new ArrayList<Coupon>();
	private List<CashCoupon> cashCoupons = new ArrayList<CashCoupon>();
	private List<ShoppingCard> shoppingCards = new ArrayList<ShoppingCard>();
	private List<PrepaidCard> prepaidCards = new ArrayList<PrepaidCard>();
	private List<CustomerPrivilegeCard> customerPrivilegeCards = new ArrayList<CustomerPrivilegeCard>();
	// 是否使用购物卡
	private boolean applyShoppingCard = false;
	// 是否使用现金券; null means "when any cash coupon is held"
	private Boolean applyCashCoupon;

	/**
	 * Adds one promotion coupon the customer holds, by its promotion coupon uid and code.
	 */
	public DiscountCredential addCouponCode(long promotionCouponUid, String code, Date expiredDate) {
		Coupon coupon = new Coupon();
		coupon.setPromotionCouponUid(promotionCouponUid);
		coupon.setCode(code);
		coupon.setExpiredDate(expiredDate);
		coupons.add(coupon);
		return this;
	}

	public DiscountCredential addCoupon(Coupon coupon) {
		coupons.add(coupon);
		return this;
	}

	/**
	 * A null card is ignored.
	 */
	public DiscountCredential addShoppingCard(ShoppingCard shoppingCard) {
		if (shoppingCard != null) {
			shoppingCards.add(shoppingCard);
		}
		return this;
	}

	public DiscountCredential addCashCoupon(CashCoupon cashCoupon) {
		cashCoupons.add(cashCoupon);
		return this;
	}

	public DiscountCredential addPrepaidCard(PrepaidCard prepaidCard) {
		prepaidCards.add(prepaidCard);
		return this;
	}

	public DiscountCredential addCustomerPrivilegeCard(CustomerPrivilegeCard card) {
		customerPrivilegeCards.add(card);
		return this;
	}

	/**
	 * The promotion coupon uids held, each once, in the order first seen.
	 */
	public List<Long> getCouponUids() {
		List<Long> uids = new ArrayList<Long>();
		for (Coupon coupon : coupons) {
			if (!uids.contains(coupon.getPromotionCouponUid())) {
				uids.add(coupon.getPromotionCouponUid());
			}
		}
		return uids;
	}

	/**
	 * How many coupons of the given promotion coupon uid are held.
	 */
	public int getCouponSize(long promotionCouponUid) {
		int size = 0;
		for (Coupon coupon : coupons) {
			if (coupon.getPromotionCouponUid() == promotionCouponUid) {
				size++;
			}
		}
		return size;
	}

	public List<Long> getCashCouponRuleUids() {
		List<Long> uids = new ArrayList<Long>();
		for (CashCoupon cashCoupon : cashCoupons) {
			if (!uids.contains(cashCoupon.getCashCouponRuleUid())) {
				uids.add(cashCoupon.getCashCouponRuleUid());
			}
		}
		return uids;
	}

	/**
	 * How many cash coupons of the given cash coupon rule uid are held.
	 */
	public int getCashCouponSize(long cashCouponRuleUid) {
		int size = 0;
		for (CashCoupon cashCoupon : cashCoupons) {
			if (cashCoupon.getCashCouponRuleUid() == cashCouponRuleUid) {
				size++;
			}
		}
		return size;
	}

	public List<Long> getShoppingCardRuleUids() {
		List<Long> uids = new ArrayList<Long>();
		for (ShoppingCard card : shoppingCards) {
			if (card.getShoppingCardRuleUid() != null && !uids.contains(card.getShoppingCardRuleUid())) {
				uids.add(card.getShoppingCardRuleUid());
			}
		}
		return uids;
	}

	public List<Coupon> getCoupons() {
		return coupons;
	}

	public void setCoupons(List<Coupon> coupons) {
		this.coupons = coupons;
	}

	public List<CashCoupon> getCashCoupons() {
		return cashCoupons;
	}

	public void setCashCoupons(List<CashCoupon> cashCoupons) {
		this.cashCoupons = cashCoupons;
	}

	public List<ShoppingCard> getShoppingCards() {
		return shoppingCards;
	}

	public void setShoppingCards(List<ShoppingCard> shoppingCards) {
		this.shoppingCards = shoppingCards;
	}

	public List<PrepaidCard> getPrepaidCards() {
		return prepaidCards;
	}

	public void setPrepaidCards(List<PrepaidCard> prepaidCards) {
		this.prepaidCards = prepaidCards;
	}

	public List<CustomerPrivilegeCard> getCustomerPrivilegeCards() {
		return customerPrivilegeCards;
	}

	public void setCustomerPrivilegeCards(List<CustomerPrivilegeCard> customerPrivilegeCards) {
		this.customerPrivilegeCards = customerPrivilegeCards;
	}

	public boolean isApplyShoppingCard() {
		return applyShoppingCard;
	}

	public void setApplyShoppingCard(boolean applyShoppingCard) {
		this.applyShoppingCard = applyShoppingCard;
	}

	public boolean isApplyCashCoupon() {
		if (applyCashCoupon != null) {
			return applyCashCoupon;
		}
		return !cashCoupons.isEmpty();
	}

	public void setApplyCashCoupon(boolean applyCashCoupon) {
		this.applyCashCoupon = applyCashCoupon;
	}
}
