/*
 * Plain holder of one basis row; ShoppingCard reads its categoryUid when it decides which basket
 * items a card may pay for.
 */
package cn.garravan.valririo.checkout.vo;

import java.io.Serializable;

/**
 * 购物卡适用依据: a category a shopping card rule applies to.
 */
public class ShoppingCardBasis implements Serializable {
	private long uid;
	/**
	 * May be null; ShoppingCard.getBasisCategoryUids skips null and repeated categories.
	 */
	private Long categoryUid;
	private Long shoppingCardRuleUid;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public Long getCategoryUid() {
		return categoryUid;
	}

	public void setCategoryUid(Long categoryUid) {
		this.categoryUid = categoryUid;
	}

	public Long getShoppingCardRuleUid() {
		return shoppingCardRuleUid;
	}

	public void setShoppingCardRuleUid(Long shoppingCardRuleUid) {
		this.shoppingCardRuleUid = shoppingCardRuleUid;
	}
}
