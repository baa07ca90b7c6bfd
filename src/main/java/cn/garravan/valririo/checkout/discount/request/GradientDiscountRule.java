package cn.garravan.valririo.checkout.discount.request;

import java.util.ArrayList;
import java.util.List;

/**
 * 渐进折扣: the more (quantity or money) of the selected goods, the bigger the step reached.
 * discountType is the discount method (0 percent, 1 money off, 2 special price); preferentialType
 * is what the steps count (0 quantity, 1 money).
 */
public class GradientDiscountRule extends PromotionSnapshot {
	private long uid;
	private int discountType;
	private int preferentialType;
	private long promotionProductSelectionRuleUid;
	private int limitSameProduct;
	private List<GradientDiscountItem> gradientItems = new ArrayList<GradientDiscountItem>();

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public int getDiscountType() {
		return discountType;
	}

	public void setDiscountType(int discountType) {
		this.discountType = discountType;
	}

	public int getPreferentialType() {
		return preferentialType;
	}

	public void setPreferentialType(int preferentialType) {
		this.preferentialType = preferentialType;
	}

	public long getPromotionProductSelectionRuleUid() {
		return promotionProductSelectionRuleUid;
	}

	public void setPromotionProductSelectionRuleUid(long promotionProductSelectionRuleUid) {
		this.promotionProductSelectionRuleUid = promotionProductSelectionRuleUid;
	}

	public int getLimitSameProduct() {
		return limitSameProduct;
	}

	public void setLimitSameProduct(int limitSameProduct) {
		this.limitSameProduct = limitSameProduct;
	}

	public List<GradientDiscountItem> getGradientItems() {
		return gradientItems;
	}

	public void setGradientItems(List<GradientDiscountItem> gradientItems) {
		this.gradientItems = gradientItems;
	}

	public int getDiscountMethod() {
		return discountType;
	}

	public int getRequireType() {
		return preferentialType;
	}

	/**
	 * The product selection whose goods the steps count.
	 */
	public long getPromotionUid() {
		return promotionProductSelectionRuleUid;
	}
}
