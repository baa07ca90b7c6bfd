package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.util.DecimalUtil;
import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 额外的费用 (口味、加料等) of a basket item: a unit price that may or may not take part in
 * discounts. The discounted values start from price and quantity and are lowered as discount
 * composites are shared onto the fee.
 */
public class AdditionalPriceItem implements Serializable, Cloneable {
	private String key;
	private BigDecimal price = BigDecimal.ZERO;
	private boolean enjoyDiscount;
	private BigDecimal discountedPrice;
	private BigDecimal discountedMoney;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public boolean isEnjoyDiscount() {
		return enjoyDiscount;
	}

	public void setEnjoyDiscount(boolean enjoyDiscount) {
		this.enjoyDiscount = enjoyDiscount;
	}

	public BigDecimal getDiscountedPrice() {
		return discountedPrice;
	}

	public void setDiscountedPrice(BigDecimal discountedPrice) {
		this.discountedPrice = discountedPrice;
	}

	public BigDecimal getDiscountedMoney() {
		return discountedMoney;
	}

	public void setDiscountedMoney(BigDecimal discountedMoney) {
		this.discountedMoney = discountedMoney;
	}

	/**
	 * Resets the discounted values to the fee's own price, and its money for the given quantity.
	 */
	public void initDiscounted(BigDecimal quantity) {
		this.discountedPrice = this.price;
		this.discountedMoney = DecimalUtil.roundMoney(this.price.multiply(quantity));
	}

	public String getMatchKey() {
		return key + ":" + price + ":" + enjoyDiscount;
	}

	/**
	 * The copy has its own discounted values, so splitting an item keeps the two parts apart.
	 */
	@Override
	public AdditionalPriceItem clone() {
		try {
			return (AdditionalPriceItem) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
