package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.discount.request.ShoppingCardRule;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 购物卡 (提货券) used in one order. balance is what the card holds, useAmount what the cashier
 * offers to use, canUseAmount what the basket's items allow and realUseAmount what was taken.
 * They are independent fields, null until set.
 */
public class ShoppingCard implements Serializable {
	private long uid;
	private Long shoppingCardRuleUid;
	private ShoppingCardRule shoppingCardRule;
	private BigDecimal balance;
	private BigDecimal useAmount;
	private BigDecimal canUseAmount;
	private BigDecimal realUseAmount;
	private List<ShoppingCardBasis> shoppingCardBasiss = new ArrayList<ShoppingCardBasis>();
	private ShoppingCardProductSelectionRule selectionRule;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public Long getShoppingCardRuleUid() {
		return shoppingCardRuleUid;
	}

	public void setShoppingCardRuleUid(Long shoppingCardRuleUid) {
		this.shoppingCardRuleUid = shoppingCardRuleUid;
	}

	public ShoppingCardRule getShoppingCardRule() {
		return shoppingCardRule;
	}

	public void setShoppingCardRule(ShoppingCardRule shoppingCardRule) {
		this.shoppingCardRule = shoppingCardRule;
	}

	public BigDecimal getBalance() {
		return balance;
	}

	public void setBalance(BigDecimal balance) {
		this.balance = balance;
	}

	public BigDecimal getUseAmount() {
		return useAmount;
	}

	public void setUseAmount(BigDecimal useAmount) {
		this.useAmount = useAmount;
	}

	public BigDecimal getCanUseAmount() {
		return canUseAmount;
	}

	public void setCanUseAmount(BigDecimal canUseAmount) {
		this.canUseAmount = canUseAmount;
	}

	public BigDecimal getRealUseAmount() {
		return realUseAmount;
	}

	public void setRealUseAmount(BigDecimal realUseAmount) {
		this.realUseAmount = realUseAmount;
	}

	public List<ShoppingCardBasis> getShoppingCardBasiss() {
		return shoppingCardBasiss;
	}

	public void setShoppingCardBasiss(List<ShoppingCardBasis> shoppingCardBasiss) {
		this.shoppingCardBasiss = shoppingCardBasiss;
	}

	public ShoppingCardProductSelectionRule getSelectionRule() {
		return selectionRule;
	}

	public void setSelectionRule(ShoppingCardProductSelectionRule selectionRule) {
		this.selectionRule = selectionRule;
	}

	/**
	 * The categories the card's bases name; empty when the card has no bases.
	 */
	public List<Long> getBasisCategoryUids() {
		List<Long> categoryUids = new ArrayList<Long>();
		if (shoppingCardBasiss == null) {
			return categoryUids;
		}
		for (ShoppingCardBasis basis : shoppingCardBasiss) {
			if (basis.getCategoryUid() != null && !categoryUids.contains(basis.getCategoryUid())) {
				categoryUids.add(basis.getCategoryUid());
			}
		}
		return categoryUids;
	}

	/**
	 * A card may pay for an item when the item's category is one of the card's bases (or the card
	 * has none) and the card's product selection rule, when set, covers it.
	 */
	public boolean canPayFor(BasketItem basketItem) {
		List<Long> categoryUids = getBasisCategoryUids();
		if (!categoryUids.isEmpty() && !categoryUids.contains(basketItem.getCategoryUid())) {
			return false;
		}
		return selectionRule == null || selectionRule.covers(basketItem);
	}
}
