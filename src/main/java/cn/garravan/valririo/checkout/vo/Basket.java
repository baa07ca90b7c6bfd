package cn.garravan.valririo.checkout.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 购物车: the basket items a discount context calculates on.
 */
public class Basket implements Serializable {
	private List<BasketItem> basketItems = new ArrayList<BasketItem>();

	public List<BasketItem> getBasketItems() {
		return basketItems;
	}

	public void setBasketItems(List<BasketItem> basketItems) {
		this.basketItems = basketItems;
	}
}
