package cn.garravan.valririo.checkout.discount.request;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One step of a gradient discount: from requireValue (money or quantity) on, the discount
 * (percent), deductAmount (money off) or specialAmount (special price) applies.
 */
public class GradientDiscountItem implements Serializable {
	private BigDecimal requireValue;
	private BigDecimal discount;
	private BigDecimal deductAmount;
	private BigDecimal specialAmount;

	public BigDecimal getRequireValue() {
		return requireValue;
	}

	public void setRequireValue(BigDecimal requireValue) {
		this.requireValue = requireValue;
	}

	public BigDecimal getDiscount() {
		return discount;
	}

	public void setDiscount(BigDecimal discount) {
		this.discount = discount;
	}

	public BigDecimal getDeductAmount() {
		return deductAmount;
	}

	public void setDeductAmount(BigDecimal deductAmount) {
		this.deductAmount = deductAmount;
	}

	public BigDecimal getSpecialAmount() {
		return specialAmount;
	}

	public void setSpecialAmount(BigDecimal specialAmount) {
		this.specialAmount = specialAmount;
	}
}
