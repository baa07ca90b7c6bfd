/*
 * Extends PromotionSnapshot with a product discount's own settings: a high-price-first switch, a
 * quantity cap and the list of discount items.
 */
package cn.garravan.valririo.checkout.discount.request;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品折扣促销: each listed product (or selection) at its discount or price, at most
 * maxDiscountableQuantity units, the dearest first when discountHighPriceProductFirst is 1.
 */
public class ProductDiscountRule extends PromotionSnapshot {
	private int discountHighPriceProductFirst;
	private BigDecimal maxDiscountableQuantity;
	/**
	 * Starts empty; setProductDiscountItems replaces it with the caller's list, which later
	 * additions then change.
	 */
	private List<ProductDiscountItem> productDiscountItems = new ArrayList<ProductDiscountItem>();

	public int getDiscountHighPriceProductFirst() {
		return discountHighPriceProductFirst;
	}

	public void setDiscountHighPriceProductFirst(int discountHighPriceProductFirst) {
		this.discountHighPriceProductFirst = discountHighPriceProductFirst;
	}

	public BigDecimal getMaxDiscountableQuantity() {
		return maxDiscountableQuantity;
	}

	public void setMaxDiscountableQuantity(BigDecimal maxDiscountableQuantity) {
		this.maxDiscountableQuantity = maxDiscountableQuantity;
	}

	public List<ProductDiscountItem> getProductDiscountItems() {
		return productDiscountItems;
	}

	public void setProductDiscountItems(List<ProductDiscountItem> productDiscountItems) {
		this.productDiscountItems = productDiscountItems;
	}

	/**
	 * Appends to whatever list is held now, so after setProductDiscountItems(null) this throws
	 * NullPointerException.
	 */
	public void addProductDiscountItem(ProductDiscountItem item) {
		productDiscountItems.add(item);
	}
}
