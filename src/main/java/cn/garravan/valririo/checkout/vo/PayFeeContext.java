/*
 * Collects the basket items that extra amounts are spread across, plus three pairs of maps for
 * basket items, shopping cards and prepaid cards. In each pair, one map holds the amounts that
 * require a fee and the other holds the final amounts that get the fee. Every getter returns the
 * live list or map, so callers fill them in place. Only the three "must" maps can be swapped out
 * through setters.
 */
package cn.garravan.valririo.checkout.vo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支付手续费
 * 
 */
public class PayFeeContext {
	/**
	 * 参与分摊的商品明细
	 */
	private List<BasketItem> basketItems = new ArrayList<BasketItem>();
	/**
	 * 商品明细已分摊的额外金额 (抹零、手续费差额等)
	 */
	private Map<BasketItem, BigDecimal> basketItemExt = new HashMap<BasketItem, BigDecimal>();

	/**
	 * Keeps the field defaults: an empty list and empty maps.
	 */
	public PayFeeContext() {
	}

	/**
	 * The context shares the given list; a null list gives an empty one.
	 */
	public PayFeeContext(List<BasketItem> basketItems) {
		this.basketItems = basketItems == null ? new ArrayList<BasketItem>() : basketItems;
	}

	public List<BasketItem> getBasketItems() {
		return basketItems;
	}

	public Map<BasketItem, BigDecimal> getBasketItemExt() {
		return basketItemExt;
	}

	/**
	 * 需要手续费的商品明细
	 */
	private Map<BasketItem, BigDecimal> basketItemMustAmount = new HashMap<BasketItem, BigDecimal>();

	/**
	 * 需要手续费的提货券（购物卡）明细
	 */
	private Map<ShoppingCard, BigDecimal> shoppingCardMustAmount = new HashMap<ShoppingCard, BigDecimal>();

	/**
	 * 需要手续费的储值卡使用项
	 */
	private Map<PrepaidCard, BigDecimal> prepaidCardMustAmount = new HashMap<PrepaidCard, BigDecimal>();

	/**
	 * 最终享受手续费的商品明细
	 */
	private Map<BasketItem, BigDecimal> basketItemAmount = new HashMap<BasketItem, BigDecimal>();
	/**
	 * 最终享受手续费的提货券（购物卡）明细
	 */
	private Map<ShoppingCard, BigDecimal> shoppingCardAmount = new HashMap<ShoppingCard, BigDecimal>();
	/**
	 * 最终享受手续费的储值卡明细
	 */
	private Map<PrepaidCard, BigDecimal> prepaidCardAmount = new HashMap<PrepaidCard, BigDecimal>();

	public Map<BasketItem, BigDecimal> getBasketItemAmount() {
		return basketItemAmount;
	}

	public Map<BasketItem, BigDecimal> getBasketItemMustAmount() {
		return basketItemMustAmount;
	}

	public Map<PrepaidCard, BigDecimal> getPrepaidCardAmount() {
		return prepaidCardAmount;
	}

	public Map<PrepaidCard, BigDecimal> getPrepaidCardMustAmount() {
		return prepaidCardMustAmount;
	}

	public Map<ShoppingCard, BigDecimal> getShoppingCardAmount() {
		return shoppingCardAmount;
	}

	public Map<ShoppingCard, BigDecimal> getShoppingCardMustAmount() {
		return shoppingCardMustAmount;
	}

	/**
	 * Replaces the map reference as given, so a null argument leaves a null map for later getter
	 * calls.
	 */
	public void setBasketItemMustAmount(Map<BasketItem, BigDecimal> basketItemMustAmount) {
		this.basketItemMustAmount = basketItemMustAmount;
	}

	public void setPrepaidCardMustAmount(Map<PrepaidCard, BigDecimal> prepaidCardMustAmount) {
		this.prepaidCardMustAmount = prepaidCardMustAmount;
	}

	public void setShoppingCardMustAmount(Map<ShoppingCard, BigDecimal> shoppingCardMustAmount) {
		this.shoppingCardMustAmount = shoppingCardMustAmount;
	}
}
