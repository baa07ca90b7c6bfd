package cn.garravan.valririo.checkout.vo;

import java.util.Comparator;

/**
 * Orders basket lines by unit price in a discount mode (Enjoy_Promotion unless given): sortOrder 1
 * cheapest first, 2 dearest first. The session or basket given is only the owner of the lines.
 */
public class BasketItemPriceComparator implements Comparator<BasketItem> {

	public static final int ASC = 1;
	public static final int DESC = 2;

	private final Object owner;
	private final DiscountMode discountMode;
	private final int sortOrder;

	public BasketItemPriceComparator(Object owner) {
		this(owner, DiscountMode.Enjoy_Promotion, ASC);
	}

	public BasketItemPriceComparator(Object owner, DiscountMode discountMode, int sortOrder) {
		this.owner = owner;
		this.discountMode = discountMode;
		this.sortOrder = sortOrder;
	}

	public Object getOwner() {
		return owner;
	}

	@Override
	public int compare(BasketItem o1, BasketItem o2) {
		int result = o1.getTotalPrice(discountMode).compareTo(o2.getTotalPrice(discountMode));
		return sortOrder == DESC ? -result : result;
	}
}
