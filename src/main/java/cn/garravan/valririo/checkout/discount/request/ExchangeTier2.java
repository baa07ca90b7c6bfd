/*
 * Stores one tier of a point exchange for gifts as a serializable bean with no logic. The three
 * BigDecimal amounts stay null until set, and uid reads 0.
 */
package cn.garravan.valririo.checkout.discount.request;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One tier of a point exchange: giftQuantity for pointToExchange points plus amountToExchange.
 */
public class ExchangeTier2 implements Serializable {
	private long uid;
	private BigDecimal giftQuantity;
	private BigDecimal pointToExchange;
	private BigDecimal amountToExchange;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public BigDecimal getGiftQuantity() {
		return giftQuantity;
	}

	public void setGiftQuantity(BigDecimal giftQuantity) {
		this.giftQuantity = giftQuantity;
	}

	public BigDecimal getPointToExchange() {
		return pointToExchange;
	}

	public void setPointToExchange(BigDecimal pointToExchange) {
		this.pointToExchange = pointToExchange;
	}

	public BigDecimal getAmountToExchange() {
		return amountToExchange;
	}

	public void setAmountToExchange(BigDecimal amountToExchange) {
		this.amountToExchange = amountToExchange;
	}
}
