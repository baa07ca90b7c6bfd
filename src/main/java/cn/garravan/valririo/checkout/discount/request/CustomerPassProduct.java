/*
 * Represents a pass a customer holds, with its price, use counts, time limits and the products it
 * covers. Beside the plain accessors, it derives three values: the uses still open
 * (getUsableTimes), the uses the price covers (getTotalTimes), and whether a moment falls inside
 * the limit window (isValidAt). getRemainTimes and getTimeLimitable return the same fields as
 * getRemainingTimes and getTimeLimitType under other names.
 */
package cn.garravan.valririo.checkout.discount.request;

import cn.garravan.valririo.checkout.vo.DiscountContext;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 会员次卡: a pass the customer bought (price for times uses) and the products it covers.
 */
public class CustomerPassProduct implements Serializable {
	private long uid;
	private long customerPassProductUid;
	private long productUid;
	private Long promotionRuleUid;
	private String description;
	private int enable;
	private BigDecimal price;
	private BigDecimal actualPrice;
	private int times;
	private int availableTimes;
	private int remainingTimes;
	private int usageLimitType;
	private int timeLimitType;
	private Timestamp limitBeginDateTime;
	private Timestamp limitEndDateTime;
	private int durationInDays;
	private String validStartTime;
	/**
	 * Starts as an empty list, so a fresh pass reports no covered items instead of null. The
	 * getter returns the live list.
	 */
	private List<PassProductItem> items = new ArrayList<PassProductItem>();

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getCustomerPassProductUid() {
		return customerPassProductUid;
	}

	public void setCustomerPassProductUid(long customerPassProductUid) {
		this.customerPassProductUid = customerPassProductUid;
	}

	public long getProductUid() {
		return productUid;
	}

	public void setProductUid(long productUid) {
		this.productUid = productUid;
	}

	public Long getPromotionRuleUid() {
		return promotionRuleUid;
	}

	public void setPromotionRuleUid(Long promotionRuleUid) {
		this.promotionRuleUid = promotionRuleUid;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getEnable() {
		return enable;
	}

	public void setEnable(int enable) {
		this.enable = enable;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public BigDecimal getActualPrice() {
		return actualPrice;
	}

	public void setActualPrice(BigDecimal actualPrice) {
		this.actualPrice = actualPrice;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public int getAvailableTimes() {
		return availableTimes;
	}

	public void setAvailableTimes(int availableTimes) {
		this.availableTimes = availableTimes;
	}

	public int getRemainingTimes() {
		return remainingTimes;
	}

	public void setRemainingTimes(int remainingTimes) {
		this.remainingTimes = remainingTimes;
	}

	public int getUsageLimitType() {
		return usageLimitType;
	}

	public void setUsageLimitType(int usageLimitType) {
		this.usageLimitType = usageLimitType;
	}

	public int getTimeLimitType() {
		return timeLimitType;
	}

	public void setTimeLimitType(int timeLimitType) {
		this.timeLimitType = timeLimitType;
	}

	public Timestamp getLimitBeginDateTime() {
		return limitBeginDateTime;
	}

	public void setLimitBeginDateTime(Timestamp limitBeginDateTime) {
		this.limitBeginDateTime = limitBeginDateTime;
	}

	public Timestamp getLimitEndDateTime() {
		return limitEndDateTime;
	}

	public void setLimitEndDateTime(Timestamp limitEndDateTime) {
		this.limitEndDateTime = limitEndDateTime;
	}

	public int getDurationInDays() {
		return durationInDays;
	}

	public void setDurationInDays(int durationInDays) {
		this.durationInDays = durationInDays;
	}

	public String getValidStartTime() {
		return validStartTime;
	}

	public void setValidStartTime(String validStartTime) {
		this.validStartTime = validStartTime;
	}

	public List<PassProductItem> getItems() {
		return items;
	}

	public void setItems(List<PassProductItem> items) {
		this.items = items;
	}

	/**
	 * Returns the same field as getRemainingTimes.
	 */
	public int getRemainTimes() {
		return remainingTimes;
	}

	/**
	 * Uses still open on the pass: the available times, never more than what remains.
	 */
	public int getUsableTimes() {
		// A positive remainingTimes caps availableTimes. For example, available 5 and remaining 3
		// give 3, while remaining 0 falls back to min(5, 5) = 5. The outer max clamps a negative
		// result: available -2 gives 0.
		return Math.max(0, Math.min(availableTimes, remainingTimes > 0 ? remainingTimes : availableTimes));
	}

	/**
	 * The uses the pass's price covers. A pass limited by time (timeLimitType 1) counts one use per
	 * day of its duration when it has no times of its own.
	 */
	public int getTotalTimes(DiscountContext discountContext) {
		// Explicit times win over every other setting. For example, times 10 returns 10 even when
		// a duration is set.
		if (times > 0) {
			return times;
		}
		// Reached only when times is 0 or less. For example, timeLimitType 1 with durationInDays
		// 30 returns 30.
		if (timeLimitType == 1 && durationInDays > 0) {
			return durationInDays;
		}
		// This fallback never drops below 1: availableTimes 0 gives 1, and 4 gives 4. Since the
		// earlier branches return only positive values, every path returns at least 1.
		return Math.max(availableTimes, 1);
	}

	/**
	 * Whether the pass may be used at the given moment (its limit dates, when set, include it).
	 */
	public boolean isValidAt(Date date) {
		// A null moment has nothing to check against and counts as valid.
		if (date == null) {
			return true;
		}
		// before is strict, so a moment equal to limitBeginDateTime is still valid. A null begin
		// means no lower bound.
		if (limitBeginDateTime != null && date.before(limitBeginDateTime)) {
			return false;
		}
		// The end is inclusive: a moment equal to limitEndDateTime passes, and a null end means no
		// upper bound.
		return limitEndDateTime == null || !date.after(limitEndDateTime);
	}

	/** 1 when the pass limits its times (timeLimitType), as receipts ask. */
	public Integer getTimeLimitable() {
		// Autoboxes the primitive timeLimitType, so the result is never null.
		return timeLimitType;
	}
}
