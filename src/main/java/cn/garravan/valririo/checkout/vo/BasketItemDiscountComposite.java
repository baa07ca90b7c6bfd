package cn.garravan.valririo.checkout.vo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Discount composites meant for quantity units of one basket line, not yet put on it.
 * BasketItemSplitter.applyDiscountComposite splits those units off and adds the composites.
 */
public class BasketItemDiscountComposite {

	private BasketItem basketItem;
	private BigDecimal quantity;
	private List<DiscountComposite> discountComposites = new ArrayList<DiscountComposite>();

	public BasketItem getBasketItem() {
		return basketItem;
	}

	public void setBasketItem(BasketItem basketItem) {
		this.basketItem = basketItem;
	}

	public BigDecimal getQuantity() {
		return quantity;
	}

	public void setQuantity(BigDecimal quantity) {
		this.quantity = quantity;
	}

	public List<DiscountComposite> getDiscountComposites() {
		return discountComposites;
	}

	public void addDiscountComposite(DiscountComposite discountComposite) {
		discountComposites.add(discountComposite);
	}
}
