/*
 * Identifies one page within a group of gradient promotions by a group rule uid and two page
 * strings, and compares two such positions with isSame.
 */
package cn.garravan.valririo.checkout.vo;

/**
 * 多渐进活动分页信息
 * 
 */
public class GroupPage {

	/**
	 * 整体活动id
	 */
	private Long groupPromotionRuleUid;
	/**
	 * 包含某一个渐进活动信息
	 */
	private String rulePageInGroup = "";
	/**
	 * 包含某个渐进活动的某的一阶信息
	 */
	private String itemPageInRule = "";

	public Long getGroupPromotionRuleUid() {
		return groupPromotionRuleUid;
	}

	public String getItemPageInRule() {
		return itemPageInRule;
	}

	public String getRulePageInGroup() {
		return rulePageInGroup;
	}

	/**
	 * A null uid counts as 0, so a null uid and 0L are the same, and both strings are compared
	 * ignoring case ("A1" matches "a1"). The argument must not be null.
	 */
	public boolean isSame(GroupPage groupPage) {
		if ((this.groupPromotionRuleUid == null ? 0 : this.groupPromotionRuleUid) != (groupPage.getGroupPromotionRuleUid() == null ? 0 : groupPage.getGroupPromotionRuleUid()))
			return false;
		if (!this.rulePageInGroup.equalsIgnoreCase(groupPage.getRulePageInGroup()))
			return false;
		if (!this.itemPageInRule.equalsIgnoreCase(groupPage.getItemPageInRule()))
			return false;
		return true;
	}

	public void setGroupPromotionRuleUid(Long groupPromotionRuleUid) {
		this.groupPromotionRuleUid = groupPromotionRuleUid;
	}

	public void setItemPageInRule(String itemPageInRule) {
		this.itemPageInRule = itemPageInRule;
	}

	public void setRulePageInGroup(String rulePageInGroup) {
		this.rulePageInGroup = rulePageInGroup;
	}
}
