/*
 * Holds one category's point rule as a serializable bean. Nothing here picks between fixedPoint
 * and sellPricePercent by ruleType, so the meaning of each ruleType value rests with the code that
 * reads it.
 */
package cn.garravan.valririo.checkout.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 分类积分规则 (point rule per category): fixed points, or points as a percent of the sell price.
 */
public class CategoryRule implements Serializable {
	private long categoryUid;
	private int ruleType;
	/**
	 * Both point fields stay null until they are set. ruleType starts at 0 and categoryUid at 0.
	 */
	private BigDecimal fixedPoint;
	private BigDecimal sellPricePercent;

	public long getCategoryUid() {
		return categoryUid;
	}

	public void setCategoryUid(long categoryUid) {
		this.categoryUid = categoryUid;
	}

	public int getRuleType() {
		return ruleType;
	}

	public void setRuleType(int ruleType) {
		this.ruleType = ruleType;
	}

	public BigDecimal getFixedPoint() {
		return fixedPoint;
	}

	public void setFixedPoint(BigDecimal fixedPoint) {
		this.fixedPoint = fixedPoint;
	}

	public BigDecimal getSellPricePercent() {
		return sellPricePercent;
	}

	public void setSellPricePercent(BigDecimal sellPricePercent) {
		this.sellPricePercent = sellPricePercent;
	}
}
