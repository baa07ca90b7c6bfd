/*
 * Describes one entry of a product discount rule as a serializable bean with plain accessors: a
 * product uid, a discount and a discount price, an int discount type, and an optional product
 * selection given either as a uid or as the loaded rule object.
 */
package cn.garravan.valririo.checkout.discount.request;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One product (or product selection) of a product discount rule with its discount or price.
 */
public class ProductDiscountItem implements Serializable {
	private long productUid;
	private BigDecimal discount;
	private BigDecimal discountPrice;
	private int discountType;
	/**
	 * Boxed, so null can stand for no selection rule; it is stored apart from productSelectionRule
	 * and nothing here keeps the two in step.
	 */
	private Long promotionProductSelectionRuleUid;
	private ProductSelectionRule productSelectionRule;

	public long getProductUid() {
		return productUid;
	}

	public void setProductUid(long productUid) {
		this.productUid = productUid;
	}

	public BigDecimal getDiscount() {
		return discount;
	}

	public void setDiscount(BigDecimal discount) {
		this.discount = discount;
	}

	public BigDecimal getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(BigDecimal discountPrice) {
		this.discountPrice = discountPrice;
	}

	public int getDiscountType() {
		return discountType;
	}

	public void setDiscountType(int discountType) {
		this.discountType = discountType;
	}

	public Long getPromotionProductSelectionRuleUid() {
		return promotionProductSelectionRuleUid;
	}

	public void setPromotionProductSelectionRuleUid(Long promotionProductSelectionRuleUid) {
		this.promotionProductSelectionRuleUid = promotionProductSelectionRuleUid;
	}

	public ProductSelectionRule getProductSelectionRule() {
		return productSelectionRule;
	}

	public void setProductSelectionRule(ProductSelectionRule productSelectionRule) {
		this.productSelectionRule = productSelectionRule;
	}
}
