/*
 * Holds one point exchange option as a serializable, cloneable bean whose copy method gives the
 * copy its own tier list. The quantities and limits are boxed and start null, except
 * exchangedQuantity, which starts at 0.
 */
package cn.garravan.valririo.checkout.discount.request;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 积分换购规则 (promotion option): giftQuantity of the gift product for pointToExchange points plus
 * amountToExchange money, at most maxQuantity in all and exchangePersonLimit per customer.
 * A uid of 0 marks an empty rule.
 */
public class PointExchangeRule2 implements Cloneable, Serializable {
	private long uid;
	private int giftUserId;
	private Long giftUid;
	private BigDecimal giftQuantity;
	private BigDecimal amountToExchange;
	private BigDecimal pointToExchange;
	private Integer maxQuantity;
	/**
	 * Starts at 0 rather than null, so a fresh rule reads as nothing exchanged yet; maxQuantity
	 * and exchangePersonLimit stay null until set.
	 */
	private Integer exchangedQuantity = 0;
	private Integer exchangePersonLimit;
	/**
	 * Starts empty; setItems keeps the caller's list, and copyPromotionOption turns a null list
	 * into an empty one on the copy.
	 */
	private List<ExchangeTier2> items = new ArrayList<ExchangeTier2>();

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public int getGiftUserId() {
		return giftUserId;
	}

	public void setGiftUserId(int giftUserId) {
		this.giftUserId = giftUserId;
	}

	public Long getGiftUid() {
		return giftUid;
	}

	public void setGiftUid(Long giftUid) {
		this.giftUid = giftUid;
	}

	public BigDecimal getGiftQuantity() {
		return giftQuantity;
	}

	public void setGiftQuantity(BigDecimal giftQuantity) {
		this.giftQuantity = giftQuantity;
	}

	public BigDecimal getAmountToExchange() {
		return amountToExchange;
	}

	public void setAmountToExchange(BigDecimal amountToExchange) {
		this.amountToExchange = amountToExchange;
	}

	public BigDecimal getPointToExchange() {
		return pointToExchange;
	}

	public void setPointToExchange(BigDecimal pointToExchange) {
		this.pointToExchange = pointToExchange;
	}

	public Integer getMaxQuantity() {
		return maxQuantity;
	}

	public void setMaxQuantity(Integer maxQuantity) {
		this.maxQuantity = maxQuantity;
	}

	public Integer getExchangedQuantity() {
		return exchangedQuantity;
	}

	public void setExchangedQuantity(Integer exchangedQuantity) {
		this.exchangedQuantity = exchangedQuantity;
	}

	public Integer getExchangePersonLimit() {
		return exchangePersonLimit;
	}

	public void setExchangePersonLimit(Integer exchangePersonLimit) {
		this.exchangePersonLimit = exchangePersonLimit;
	}

	public List<ExchangeTier2> getItems() {
		return items;
	}

	public void setItems(List<ExchangeTier2> items) {
		this.items = items;
	}

	public PointExchangeRule2 copyPromotionOption() {
		try {
			// super.clone copies each field by reference; the BigDecimal and Long values can be
			// shared because they are immutable, so only the list needs replacing.
			PointExchangeRule2 copy = (PointExchangeRule2) super.clone();
			// A new ArrayList holding the same ExchangeTier2 objects: adding or removing tiers on
			// the copy leaves the original's list alone, but changing a tier object shows in both.
			copy.items = items == null ? new ArrayList<ExchangeTier2>() : new ArrayList<ExchangeTier2>(items);
			return copy;
		} catch (CloneNotSupportedException e) {
			// Cannot be reached because the class implements Cloneable, so it is treated as a
			// broken invariant.
			throw new AssertionError(e);
		}
	}
}
