package cn.garravan.valririo.checkout.vo;

/**
 * 换购商品: a product a redemption rule lets the customer buy at the redemption price, with the
 * quantity and the rule it comes from.
 */
public class RedemptionBasketItem extends BasketItem {

	private static final long serialVersionUID = 1L;

	private long promotionRuleUid;

	public long getPromotionRuleUid() {
		return promotionRuleUid;
	}

	public void setPromotionRuleUid(long promotionRuleUid) {
		this.promotionRuleUid = promotionRuleUid;
	}
}
