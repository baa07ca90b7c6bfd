/*
 * Holds one expected matching rule item together with the count still left to match against it.
 * Both fields are mutable and unchecked, so callers can lower the count as matches are used up.
 */
package cn.garravan.valririo.checkout.vo;

public class ExpectedMatchedRuleItem {
	/**
	 * 匹配的规则项
	 */
	private ExpectedMatchingRuleItem expectedRuleItem;
	/**
	 * 剩余匹配数量
	 */
	private Integer expectedCount;

	public ExpectedMatchedRuleItem(ExpectedMatchingRuleItem expectedRuleItem, Integer expectedCount) {
		this.expectedRuleItem = expectedRuleItem;
		this.expectedCount = expectedCount;
	}

	public Integer getExpectedCount() {
		return expectedCount;
	}

	public ExpectedMatchingRuleItem getExpectedRuleItem() {
		return expectedRuleItem;
	}

	/**
	 * The count is overwritten as given; nothing here keeps it non-null or non-negative.
	 */
	public void setExpectedCount(Integer expectedCount) {
		this.expectedCount = expectedCount;
	}

	public void setExpectedRuleItem(ExpectedMatchingRuleItem expectedRuleItem) {
		this.expectedRuleItem = expectedRuleItem;
	}

}
