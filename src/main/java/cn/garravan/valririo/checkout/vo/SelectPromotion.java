package cn.garravan.valririo.checkout.vo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 选中的促销: one promotion (a rule, a combo, or a combo's option) applied useCount times, with the
 * basket units it takes, the shopping cards paying for them and, for a combo, the selections of
 * its options (sub items). The totals cover the sub items too.
 */
public class SelectPromotion {

	private Object promotion;
	private int useCount;
	private List<SelectBasketItem> selectBasketItems = new ArrayList<SelectBasketItem>();
	private List<SelectShoppingCard> selectShoppingCards = new ArrayList<SelectShoppingCard>();
	private List<SelectPromotion> subItems = new ArrayList<SelectPromotion>();

	public SelectPromotion(Object promotion, int useCount) {
		this.promotion = promotion;
		this.useCount = useCount;
	}

	public Object getPromotion() {
		return promotion;
	}

	public void setPromotion(Object promotion) {
		this.promotion = promotion;
	}

	public int getUseCount() {
		return useCount;
	}

	public void setUseCount(int useCount) {
		this.useCount = useCount;
	}

	public List<SelectBasketItem> getSelectBasketItems() {
		return selectBasketItems;
	}

	public void addSelectBasketItem(SelectBasketItem selectBasketItem) {
		selectBasketItems.add(selectBasketItem);
	}

	public List<SelectShoppingCard> getSelectShoppingCards() {
		return selectShoppingCards;
	}

	public void addSelectShoppingCard(SelectShoppingCard selectShoppingCard) {
		selectShoppingCards.add(selectShoppingCard);
	}

	public List<SelectPromotion> getSubItems() {
		return subItems;
	}

	/** Units of the basket item this selection (and its sub items) takes. */
	public BigDecimal getUseQuantity(BasketItem basketItem) {
		BigDecimal total = BigDecimal.ZERO;
		for (SelectBasketItem item : selectBasketItems) {
			if (item.getBasketItem() == basketItem) {
				total = total.add(item.getUseQuantity());
			}
		}
		for (SelectPromotion sub : subItems) {
			total = total.add(sub.getUseQuantity(basketItem));
		}
		return total;
	}

	public BigDecimal getTotalUseQuantity() {
		BigDecimal total = BigDecimal.ZERO;
		for (SelectBasketItem item : selectBasketItems) {
			total = total.add(item.getUseQuantity());
		}
		for (SelectPromotion sub : subItems) {
			total = total.add(sub.getTotalUseQuantity());
		}
		return total;
	}

	/** The discount money set on the selected units. */
	public BigDecimal getTotalDiscountMoney() {
		BigDecimal total = BigDecimal.ZERO;
		for (SelectBasketItem item : selectBasketItems) {
			if (item.getDiscountMoney() != null) {
				total = total.add(item.getDiscountMoney());
			}
		}
		for (SelectPromotion sub : subItems) {
			total = total.add(sub.getTotalDiscountMoney());
		}
		return total;
	}

	/** The selected units' money at their current (discounted) price. */
	public BigDecimal getTotalDiscountedSellMoney() {
		BigDecimal total = BigDecimal.ZERO;
		for (SelectBasketItem item : selectBasketItems) {
			total = total.add(item.getDiscountedSellMoney());
		}
		for (SelectPromotion sub : subItems) {
			total = total.add(sub.getTotalDiscountedSellMoney());
		}
		return total;
	}

	/** The selected units' money at their original sell price. */
	public BigDecimal getTotalOriginalSellMoney() {
		BigDecimal total = BigDecimal.ZERO;
		for (SelectBasketItem item : selectBasketItems) {
			total = total.add(item.getOriginalSellMoney());
		}
		for (SelectPromotion sub : subItems) {
			total = total.add(sub.getTotalOriginalSellMoney());
		}
		return total;
	}

	/** Money this selection takes from the card. */
	public BigDecimal getUseMoneyInShoppingCard(ShoppingCard shoppingCard) {
		BigDecimal total = BigDecimal.ZERO;
		for (SelectShoppingCard card : selectShoppingCards) {
			if (card.getShoppingCard() == shoppingCard) {
				total = total.add(card.getUseMoney());
			}
		}
		for (SelectPromotion sub : subItems) {
			total = total.add(sub.getUseMoneyInShoppingCard(shoppingCard));
		}
		return total;
	}
}
