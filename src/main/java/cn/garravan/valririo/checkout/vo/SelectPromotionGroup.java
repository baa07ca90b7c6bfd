/*
 * Records one promotion group applied some number of times together with the selections of its
 * promotions. Each total simply adds the matching total of every selection, and each selection
 * already counts its own sub items, so nothing is counted twice at this level.
 */
package cn.garravan.valririo.checkout.vo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 选中的促销组: a promotion group (for example a combo) applied useCount times, and the
 * selections of its promotions. The totals add up the selections.
 */
public class SelectPromotionGroup {

	private Object promotionGroup;
	/**
	 * Stored only; none of the totals below multiply by it, because the selections already hold
	 * the units taken for every use.
	 */
	private int useCount;
	private List<SelectPromotion> selectPromotions = new ArrayList<SelectPromotion>();

	public SelectPromotionGroup(Object promotionGroup, int useCount) {
		this.promotionGroup = promotionGroup;
		this.useCount = useCount;
	}

	public Object getPromotionGroup() {
		return promotionGroup;
	}

	public int getUseCount() {
		return useCount;
	}

	public void setUseCount(int useCount) {
		this.useCount = useCount;
	}

	public List<SelectPromotion> getSelectPromotions() {
		return selectPromotions;
	}

	public void addSelectPromotion(SelectPromotion selectPromotion) {
		selectPromotions.add(selectPromotion);
	}

	/**
	 * Units of one basket line taken by all selections, matched by object identity inside
	 * SelectPromotion: two selections taking 2 and 1 units of the same line give 3.
	 */
	public BigDecimal getUseQuantity(BasketItem basketItem) {
		BigDecimal total = BigDecimal.ZERO;
		for (SelectPromotion promotion : selectPromotions) {
			total = total.add(promotion.getUseQuantity(basketItem));
		}
		return total;
	}

	public BigDecimal getTotalUseQuantity() {
		BigDecimal total = BigDecimal.ZERO;
		for (SelectPromotion promotion : selectPromotions) {
			total = total.add(promotion.getTotalUseQuantity());
		}
		return total;
	}

	/**
	 * A selected line whose discount money is still null adds nothing, so this stays zero until
	 * discounts are set.
	 */
	public BigDecimal getTotalDiscountMoney() {
		BigDecimal total = BigDecimal.ZERO;
		for (SelectPromotion promotion : selectPromotions) {
			total = total.add(promotion.getTotalDiscountMoney());
		}
		return total;
	}

	public BigDecimal getTotalDiscountedSellMoney() {
		BigDecimal total = BigDecimal.ZERO;
		for (SelectPromotion promotion : selectPromotions) {
			total = total.add(promotion.getTotalDiscountedSellMoney());
		}
		return total;
	}

	/**
	 * Compared with getTotalDiscountedSellMoney, this gives how much the group took off the
	 * selected units.
	 */
	public BigDecimal getTotalOriginalSellMoney() {
		BigDecimal total = BigDecimal.ZERO;
		for (SelectPromotion promotion : selectPromotions) {
			total = total.add(promotion.getTotalOriginalSellMoney());
		}
		return total;
	}
}
