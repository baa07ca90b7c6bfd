/*
 * Holds one tier of point-to-money exchange as a serializable bean. It does no exchange arithmetic
 * itself, so amountExchangeMode and maxPercentage take effect only in the code that reads them.
 */
package cn.garravan.valririo.checkout.discount.request;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 积分抵现档位: pointExchangeAmount points pay amountToExchange money, at most maxPercentage of the
 * order; amountExchangeMode tells how the money is taken.
 */
public class ExchangeTier implements Serializable {
	private long uid;
	private BigDecimal pointExchangeAmount;
	private BigDecimal amountToExchange;
	/**
	 * A primitive int, so it reads 0 until set. The BigDecimal amounts and the percentage stay
	 * null until set.
	 */
	private int amountExchangeMode;
	private BigDecimal maxPercentage;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public BigDecimal getPointExchangeAmount() {
		return pointExchangeAmount;
	}

	public void setPointExchangeAmount(BigDecimal pointExchangeAmount) {
		this.pointExchangeAmount = pointExchangeAmount;
	}

	public BigDecimal getAmountToExchange() {
		return amountToExchange;
	}

	public void setAmountToExchange(BigDecimal amountToExchange) {
		this.amountToExchange = amountToExchange;
	}

	public int getAmountExchangeMode() {
		return amountExchangeMode;
	}

	public void setAmountExchangeMode(int amountExchangeMode) {
		this.amountExchangeMode = amountExchangeMode;
	}

	public BigDecimal getMaxPercentage() {
		return maxPercentage;
	}

	public void setMaxPercentage(BigDecimal maxPercentage) {
		this.maxPercentage = maxPercentage;
	}
}
