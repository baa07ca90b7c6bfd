/*
 * Holds one cash coupon handed in with an order: its own uid and code, the uid of the rule it was
 * issued under, and that rule itself.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.discount.request.CashCouponRule;
import java.io.Serializable;

/**
 * 现金券: one cash coupon the customer hands in, with the rule it was issued under.
 */
public class CashCoupon implements Serializable {
	private long uid;
	private String code;
	/**
	 * DiscountCredential lists and counts cash coupons by this uid alone, so it decides which rule
	 * a coupon counts toward; nothing here keeps it in step with cashCouponRule.
	 */
	private long cashCouponRuleUid;
	private CashCouponRule cashCouponRule;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public long getCashCouponRuleUid() {
		return cashCouponRuleUid;
	}

	public void setCashCouponRuleUid(long cashCouponRuleUid) {
		this.cashCouponRuleUid = cashCouponRuleUid;
	}

	public CashCouponRule getCashCouponRule() {
		return cashCouponRule;
	}

	public void setCashCouponRule(CashCouponRule cashCouponRule) {
		this.cashCouponRule = cashCouponRule;
	}
}
