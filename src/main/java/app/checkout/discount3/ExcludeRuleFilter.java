/*
 * Returns a new list of the basket items a product scope keeps, leaving the input list unchanged.
 * An item is kept only when its product, category and tags hit none of the scope's target sets. It
 * must also either belong to an unrestricted scope or hit one of the scope's excluded product,
 * category or tag sets.
 */
package app.checkout.discount3;

import app.checkout.promotion.ProductScope;

import cn.garravan.valririo.checkout.vo.BasketItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 这个工具类主要是为了从商品中移除指定的商品，排除掉打折的商品，正对订单的所有商品进行遍历比较
 *
 */
public class ExcludeRuleFilter {

	/**
	 * 商品的tag 是否与目标集合至少有一个匹配
	 * 
	 * @param pos
	 * @param promotionScope
	 * @return boolean
	 */
	private static boolean matchesAnyTarget(BasketItem pos, ProductScope promotionScope) {

		// A single hit on the product id, the category id or any one tag counts as a target match.
		if (promotionScope.getProductIds().contains(pos.getProductUid())) {
			return true;
		}

		if (promotionScope.getCategoryIds().contains(pos.getCategoryUid())) {
			return true;
		}

		List<Long> productTagList = pos.getProductTagUids();
		for (int i = productTagList.size() - 1; i >= 0; i--) {
			Long tag = productTagList.get(i);
			if (promotionScope.getTagIds().contains(tag)) {
				return true;
			}
		}

		return false;
	}

	public static List<BasketItem> selectItems(List<BasketItem> items, ProductScope promotionScope) {

		List<BasketItem> list = new ArrayList<BasketItem>(items);

		for (int i = list.size() - 1; i >= 0; i--) {
			BasketItem pos = list.get(i);
			// Items failing isEligible are removed, iterating backwards so the remaining indices
			// stay valid.
			if (isEligible(pos, promotionScope)) {
			} else {
				list.remove(i);
			}
		}

		return list;
	}

	private static boolean matchesRule(BasketItem pos, ProductScope promotionScope) {

		// An unrestricted scope passes this check for every item.
		if (promotionScope.isUnrestricted()) {
			return true;
		}

		if (promotionScope.getExcludedProductIds().contains(pos.getProductUid())) {
			return true;
		}

		if (promotionScope.getExcludedCategoryIds().contains(pos.getCategoryUid())) {
			return true;
		}

		List<Long> productTagUids = pos.getProductTagUids();
		for (int i = productTagUids.size() - 1; i >= 0; i--) {
			Long tagId = productTagUids.get(i);
			if (promotionScope.getExcludedTagIds().contains(tagId)) {
				return true;
			}
		}

		return false;

	}

	private static boolean isEligible(BasketItem pos, ProductScope promotionScope) {

		if (matchesAnyTarget(pos, promotionScope)) {
			return false;
		}

		if (!matchesRule(pos, promotionScope)) {
			return false;
		}

		return true;
	}

}
