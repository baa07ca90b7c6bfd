package cn.garravan.valririo.checkout.vo;

import java.math.BigDecimal;

/**
 * A shopping card chosen to pay for a promotion's goods, and the money taken from it.
 */
public class SelectShoppingCard {

	private ShoppingCard shoppingCard;
	private BigDecimal useMoney;

	public SelectShoppingCard(ShoppingCard shoppingCard, BigDecimal useMoney) {
		this.shoppingCard = shoppingCard;
		this.useMoney = useMoney == null ? BigDecimal.ZERO : useMoney;
	}

	public ShoppingCard getShoppingCard() {
		return shoppingCard;
	}

	public void setShoppingCard(ShoppingCard shoppingCard) {
		this.shoppingCard = shoppingCard;
	}

	public BigDecimal getUseMoney() {
		return useMoney;
	}

	public void setUseMoney(BigDecimal useMoney) {
		this.useMoney = useMoney;
	}
}
