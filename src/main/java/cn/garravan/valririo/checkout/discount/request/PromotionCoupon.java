/*
 * Holds a coupon's settings as a serializable, cloneable bean and links it to the promotion rule
 * the coupon unlocks. Copying goes through copyPromotionCoupon, which clone also calls, so each
 * copy gets its own PromotionRule with its own modes list but shares the immutable fields and the
 * Date objects. getSequenceNo, getPrintTemplate and getTicketTemplate are read-only aliases over
 * uid and couponTemplate.
 */
package cn.garravan.valririo.checkout.discount.request;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 优惠券 (promotion coupon definition): which promotion rule a coupon unlocks, when it may be used
 * and how it prints. A uid of 0 marks an empty coupon.
 */
public class PromotionCoupon implements Cloneable, Serializable {
	private long uid;
	private String name;
	private int enable;
	private Date startDate;
	private Date endDate;
	/**
	 * These times are stored apart from startDate and endDate; nothing here relates the two pairs,
	 * and all four are mutable Date objects shared with callers and with copies.
	 */
	private Date avaliableBeginTime;
	private Date avaliableEndTime;
	private int avaliableQuantity;
	private int codeLength;
	private String couponTemplate;
	private String description;
	private int canUseJustInTime;
	private int printingRequireAmount;
	private int printingRequireCustomer;
	private int printable;
	private BigDecimal requiredAmount;
	private BigDecimal usageLimitAmount;
	private int usageLimitAmountType;
	/**
	 * Starts as a new empty PromotionRule rather than null, so a coupon built without
	 * setPromotionRule still has a rule to read; setPromotionRule(null) is still accepted, and
	 * copyPromotionCoupon then leaves null on the copy.
	 */
	private PromotionRule promotionRule = new PromotionRule();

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

	public int getEnable() {
		return enable;
	}

	public void setEnable(int enable) {
		this.enable = enable;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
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

	public int getAvaliableQuantity() {
		return avaliableQuantity;
	}

	public void setAvaliableQuantity(int avaliableQuantity) {
		this.avaliableQuantity = avaliableQuantity;
	}

	public int getCodeLength() {
		return codeLength;
	}

	public void setCodeLength(int codeLength) {
		this.codeLength = codeLength;
	}

	public String getCouponTemplate() {
		return couponTemplate;
	}

	public void setCouponTemplate(String couponTemplate) {
		this.couponTemplate = couponTemplate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getCanUseJustInTime() {
		return canUseJustInTime;
	}

	public void setCanUseJustInTime(int canUseJustInTime) {
		this.canUseJustInTime = canUseJustInTime;
	}

	public int getPrintingRequireAmount() {
		return printingRequireAmount;
	}

	public void setPrintingRequireAmount(int printingRequireAmount) {
		this.printingRequireAmount = printingRequireAmount;
	}

	public int getPrintingRequireCustomer() {
		return printingRequireCustomer;
	}

	public void setPrintingRequireCustomer(int printingRequireCustomer) {
		this.printingRequireCustomer = printingRequireCustomer;
	}

	public int getPrintable() {
		return printable;
	}

	public void setPrintable(int printable) {
		this.printable = printable;
	}

	public BigDecimal getRequiredAmount() {
		return requiredAmount;
	}

	public void setRequiredAmount(BigDecimal requiredAmount) {
		this.requiredAmount = requiredAmount;
	}

	public BigDecimal getUsageLimitAmount() {
		return usageLimitAmount;
	}

	public void setUsageLimitAmount(BigDecimal usageLimitAmount) {
		this.usageLimitAmount = usageLimitAmount;
	}

	public int getUsageLimitAmountType() {
		return usageLimitAmountType;
	}

	public void setUsageLimitAmountType(int usageLimitAmountType) {
		this.usageLimitAmountType = usageLimitAmountType;
	}

	public PromotionRule getPromotionRule() {
		return promotionRule;
	}

	public void setPromotionRule(PromotionRule promotionRule) {
		this.promotionRule = promotionRule;
	}

	/**
	 * The coupon's sequence number in the coupon stream is its uid.
	 */
	public long getSequenceNo() {
		// Returns the same value as getUid, so setUid changes the sequence number too.
		return uid;
	}

	public PromotionCoupon copyPromotionCoupon() {
		try {
			// The field-by-field copy shares every reference, including the four Dates and the
			// rule; the next step replaces only the rule.
			PromotionCoupon copy = (PromotionCoupon) super.clone();
			if (promotionRule != null) {
				// copyPromotionRule gives the copy its own rule object and its own modes list, so
				// filtering modes on the copy's rule leaves this coupon's rule unchanged.
				copy.promotionRule = promotionRule.copyPromotionRule();
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			// Cannot be thrown here because the class implements Cloneable.
			throw new AssertionError(e);
		}
	}

	@Override
	public Object clone() {
		// Object.clone is replaced by a public method that makes the same deeper copy, so callers
		// of either method get an independent rule.
		return copyPromotionCoupon();
	}

	/** The text a printed coupon follows (couponTemplate). */
	public String getPrintTemplate() {
		return couponTemplate;
	}

	/** The coupon part of a sales receipt follows the same template. */
	public String getTicketTemplate() {
		// Returns the same couponTemplate as getPrintTemplate, so one setCouponTemplate call
		// changes both.
		return couponTemplate;
	}
}
