/*
 * Holds a cash back rule's data as plain getters and setters on top of a promotion snapshot.
 * Nothing here checks or computes anything, so the amounts and the stack count mean only what the
 * code reading them makes of them.
 */
package cn.garravan.valririo.checkout.model;

import cn.garravan.valririo.checkout.discount.request.PromotionSnapshot;
import java.math.BigDecimal;

/**
 * 满返规则: spending requireAmount on the selected goods gives backAmount back, up to
 * stackableQuantity times.
 */
public class CashBackRule extends PromotionSnapshot {
	private long uid;
	/**
	 * The BigDecimal fields stay null until they are set, while the uid fields and the stack count
	 * start at 0.
	 */
	private BigDecimal requireAmount;
	private BigDecimal backAmount;
	/**
	 * A plain long, so an unset selection rule reads as 0 rather than null.
	 */
	private long promotionProductSelectionRuleUid;
	private int stackableQuantity;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public BigDecimal getRequireAmount() {
		return requireAmount;
	}

	public void setRequireAmount(BigDecimal requireAmount) {
		this.requireAmount = requireAmount;
	}

	public BigDecimal getBackAmount() {
		return backAmount;
	}

	public void setBackAmount(BigDecimal backAmount) {
		this.backAmount = backAmount;
	}

	public long getPromotionProductSelectionRuleUid() {
		return promotionProductSelectionRuleUid;
	}

	public void setPromotionProductSelectionRuleUid(long promotionProductSelectionRuleUid) {
		this.promotionProductSelectionRuleUid = promotionProductSelectionRuleUid;
	}

	public int getStackableQuantity() {
		return stackableQuantity;
	}

	public void setStackableQuantity(int stackableQuantity) {
		this.stackableQuantity = stackableQuantity;
	}
}
