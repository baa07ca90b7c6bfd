/*
 * Holds one cash coupon rule as a serializable bean that can be copied. Its fields are read and
 * written only through the accessors. copyCashCouponRule and clone return a shallow copy made by
 * Object.clone, so the copy shares the same Date and BigDecimal objects with the original. Two
 * setUid overloads exist: one takes a primitive long, and the other takes a boxed Long and maps
 * null to 0.
 */
package cn.garravan.valririo.checkout.discount.request;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 现金券规则: a cash coupon worth cashAmount, usable between its dates on the products of its
 * selection rule, stackableQuantity at a time. A uid of 0 marks an empty rule.
 */
public class CashCouponRule implements Cloneable, Serializable {
	/**
	 * A primitive long, so it reads 0 until a setter runs. The other fields are object types and
	 * stay null until set.
	 */
	private long uid;
	private String name;
	private String description;
	private Integer enable;
	private Date startDatetime;
	private Date endDatetime;
	private Date avaliableBeginTime;
	private Date avaliableEndTime;
	private BigDecimal cashAmount;
	private Long promotionProductSelectionRuleUid;
	private Integer stackableQuantity;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getEnable() {
		return enable;
	}

	public void setEnable(Integer enable) {
		this.enable = enable;
	}

	public Date getStartDatetime() {
		return startDatetime;
	}

	public void setStartDatetime(Date startDatetime) {
		this.startDatetime = startDatetime;
	}

	public Date getEndDatetime() {
		return endDatetime;
	}

	public void setEndDatetime(Date endDatetime) {
		this.endDatetime = endDatetime;
	}

	public Date getAvaliableBeginTime() {
		return avaliableBeginTime;
	}

	public void setAvaliableBeginTime(Date avaliableBeginTime) {
		this.avaliableBeginTime = avaliableBeginTime;
	}

	public Date getAvaliableEndTime() {
		return avaliableEndTime;
	}

	public void setAvaliableEndTime(Date avaliableEndTime) {
		this.avaliableEndTime = avaliableEndTime;
	}

	public BigDecimal getCashAmount() {
		return cashAmount;
	}

	public void setCashAmount(BigDecimal cashAmount) {
		this.cashAmount = cashAmount;
	}

	public Long getPromotionProductSelectionRuleUid() {
		return promotionProductSelectionRuleUid;
	}

	public void setPromotionProductSelectionRuleUid(Long promotionProductSelectionRuleUid) {
		this.promotionProductSelectionRuleUid = promotionProductSelectionRuleUid;
	}

	public Integer getStackableQuantity() {
		return stackableQuantity;
	}

	public void setStackableQuantity(Integer stackableQuantity) {
		this.stackableQuantity = stackableQuantity;
	}

	public void setUid(Long uid) {
		// A null Long becomes 0 here instead of failing on unboxing. A call with a primitive long
		// argument resolves to the other overload at compile time.
		this.uid = uid == null ? 0 : uid;
	}

	public CashCouponRule copyCashCouponRule() {
		try {
			// Object.clone copies each field by value, so the Date and BigDecimal references are
			// shared, not duplicated.
			return (CashCouponRule) super.clone();
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so this exception is not expected; reaching it is
			// reported as an assertion failure rather than a checked exception.
			throw new AssertionError(e);
		}
	}

	@Override
	public Object clone() {
		// Delegates so both entry points yield the same shallow copy. The declared return type is
		// Object, so callers of clone must cast.
		return copyCashCouponRule();
	}
}
