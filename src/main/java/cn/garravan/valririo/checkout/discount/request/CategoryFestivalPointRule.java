/*
 * Carries one category's festival point rule as a serializable bean. It only stores and returns
 * values and does no checks on the dates or the multiple.
 */
package cn.garravan.valririo.checkout.discount.request;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 节日积分规则: a point multiple for a category between two dates.
 */
public class CategoryFestivalPointRule implements Serializable {
	/**
	 * A primitive long, so it reads 0 until set, while the BigDecimal and Date fields stay null.
	 */
	private long categoryUid;
	private BigDecimal multiple;
	private Date beginDate;
	private Date endDate;

	public long getCategoryUid() {
		return categoryUid;
	}

	public void setCategoryUid(long categoryUid) {
		this.categoryUid = categoryUid;
	}

	public BigDecimal getMultiple() {
		return multiple;
	}

	public void setMultiple(BigDecimal multiple) {
		this.multiple = multiple;
	}

	public Date getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
}
