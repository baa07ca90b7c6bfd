/*
 * Carries one point rule's settings as a serializable bean: switches and modes as int codes,
 * amounts, ratios and limits as BigDecimal, and one nullable Integer. Each field has a plain
 * getter and setter with no checks, so an unset int reads 0 and an unset BigDecimal reads null,
 * and callers must handle both. getEnable keeps no state of its own; it reads the money-exchange
 * switch under a second name.
 */
package cn.garravan.valririo.checkout.discount.request;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 积分规则 (point rule): how points are earned and how they pay (money or products).
 */
public class PointExchangeConfig implements Serializable {
	private long uid;
	/**
	 * Like every int switch and mode here, this is stored exactly as given; nothing in this class
	 * limits it to 0 or 1 or to known codes.
	 */
	private int pointRewardEnabled;
	private int pointRewardType;
	/**
	 * Null until set, like every BigDecimal field here; compare amounts with compareTo, since
	 * BigDecimal.equals also compares scale and treats 10 and 10.00 as different.
	 */
	private BigDecimal pointRewardRequiredAmount;
	private BigDecimal amountExchangePoint;
	private int amountExchangeEnabled;
	private int pointExchangeType;
	private BigDecimal pointExchangeAmount;
	private BigDecimal amountToExchange;
	private BigDecimal pointExchangeOneProduct;
	private int barcodeProductPoint;
	private int discountNoPoint;
	/**
	 * The only boxed flag, so it can be null where the int flags default to 0; unboxing a null
	 * result into an int throws NullPointerException.
	 */
	private Integer shortfallExchangeable;
	private int amountExchangeMode;
	private BigDecimal maxPercentage;
	private int vipPriceNotPoint;
	/**
	 * Null means unset rather than zero; nothing here fills in a default or relates it to
	 * maxPercentage.
	 */
	private BigDecimal maxExchangePointOnce;
	private int calculateRule;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public int getPointRewardEnabled() {
		return pointRewardEnabled;
	}

	public void setPointRewardEnabled(int pointRewardEnabled) {
		this.pointRewardEnabled = pointRewardEnabled;
	}

	public int getPointRewardType() {
		return pointRewardType;
	}

	public void setPointRewardType(int pointRewardType) {
		this.pointRewardType = pointRewardType;
	}

	public BigDecimal getPointRewardRequiredAmount() {
		return pointRewardRequiredAmount;
	}

	public void setPointRewardRequiredAmount(BigDecimal pointRewardRequiredAmount) {
		this.pointRewardRequiredAmount = pointRewardRequiredAmount;
	}

	public BigDecimal getAmountExchangePoint() {
		return amountExchangePoint;
	}

	public void setAmountExchangePoint(BigDecimal amountExchangePoint) {
		this.amountExchangePoint = amountExchangePoint;
	}

	public int getAmountExchangeEnabled() {
		return amountExchangeEnabled;
	}

	public void setAmountExchangeEnabled(int amountExchangeEnabled) {
		this.amountExchangeEnabled = amountExchangeEnabled;
	}

	public int getPointExchangeType() {
		return pointExchangeType;
	}

	public void setPointExchangeType(int pointExchangeType) {
		this.pointExchangeType = pointExchangeType;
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

	public BigDecimal getPointExchangeOneProduct() {
		return pointExchangeOneProduct;
	}

	public void setPointExchangeOneProduct(BigDecimal pointExchangeOneProduct) {
		this.pointExchangeOneProduct = pointExchangeOneProduct;
	}

	public int getBarcodeProductPoint() {
		return barcodeProductPoint;
	}

	public void setBarcodeProductPoint(int barcodeProductPoint) {
		this.barcodeProductPoint = barcodeProductPoint;
	}

	public int getDiscountNoPoint() {
		return discountNoPoint;
	}

	public void setDiscountNoPoint(int discountNoPoint) {
		this.discountNoPoint = discountNoPoint;
	}

	public Integer getShortfallExchangeable() {
		return shortfallExchangeable;
	}

	public void setShortfallExchangeable(Integer shortfallExchangeable) {
		this.shortfallExchangeable = shortfallExchangeable;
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

	public int getVipPriceNotPoint() {
		return vipPriceNotPoint;
	}

	public void setVipPriceNotPoint(int vipPriceNotPoint) {
		this.vipPriceNotPoint = vipPriceNotPoint;
	}

	public BigDecimal getMaxExchangePointOnce() {
		return maxExchangePointOnce;
	}

	public void setMaxExchangePointOnce(BigDecimal maxExchangePointOnce) {
		this.maxExchangePointOnce = maxExchangePointOnce;
	}

	public int getCalculateRule() {
		return calculateRule;
	}

	public void setCalculateRule(int calculateRule) {
		this.calculateRule = calculateRule;
	}

	/**
	 * Point exchange counts as switched on when points may pay (amountExchangeEnabled = 1).
	 */
	public int getEnable() {
		// Reads the same field as getAmountExchangeEnabled, so setAmountExchangeEnabled changes
		// both results and the two getters cannot disagree; there is no setEnable.
		return amountExchangeEnabled;
	}
}
