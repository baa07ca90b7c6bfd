/*
 * Stores one category's point multiples as a serializable bean with no logic of its own; values
 * pass through the accessors unchanged.
 */
package cn.garravan.valririo.checkout.discount.request;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 分类积分规则: the point multiples of one product category.
 */
public class CategoryPointRule implements Serializable {
	private long categoryUid;
	private BigDecimal nomalMultiple;
	private BigDecimal birthdayMultiple;
	/**
	 * dayRange is a primitive int and reads 0 until set. Both multiples are BigDecimal and stay
	 * null until set.
	 */
	private int dayRange;

	public long getCategoryUid() {
		return categoryUid;
	}

	public void setCategoryUid(long categoryUid) {
		this.categoryUid = categoryUid;
	}

	public BigDecimal getNomalMultiple() {
		return nomalMultiple;
	}

	public void setNomalMultiple(BigDecimal nomalMultiple) {
		this.nomalMultiple = nomalMultiple;
	}

	public BigDecimal getBirthdayMultiple() {
		return birthdayMultiple;
	}

	public void setBirthdayMultiple(BigDecimal birthdayMultiple) {
		this.birthdayMultiple = birthdayMultiple;
	}

	public int getDayRange() {
		return dayRange;
	}

	public void setDayRange(int dayRange) {
		this.dayRange = dayRange;
	}
}
