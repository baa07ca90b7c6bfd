/*
 * Selects into a new list the basket items that a promotion scope lets through, leaving the input
 * list unchanged. An item is kept only when it hits none of the scope's target product, category
 * or tag sets and passes matchesRule. matchesRule differs from ExcludeRuleFilter's version in its
 * tag test: with a specific target, every excluded tag id of the scope must appear on the item.
 */
package app.checkout.discount3;

import app.checkout.promotion.PromotionScope;

import cn.garravan.valririo.checkout.vo.BasketItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品规则匹配辅助类，用于获取参与产品规则的集合列表
 */
public class ProductRuleFilter{

	/**
	 * 商品的tag 是否与目标集合至少有一个匹配
	 * @param pos
	 * @param promotionScope
	 * @return
	 */
	private static boolean matchesAnyTarget(BasketItem pos,PromotionScope promotionScope) {
		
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
	
	public static List<BasketItem> selectItems(List<BasketItem> items, PromotionScope promotionScope) {
		
		List<BasketItem> list = new ArrayList<BasketItem>(items);
		
		for (int i = list.size() - 1; i >= 0; i--) {
			BasketItem pos = list.get(i);
			// Items rejected by isEligible are removed from the copy, back to front.
			if(isEligible(pos,promotionScope)) {				
			}else {
				list.remove(i);
			}
		}
		
        return list;
    }

	/**
	 * 商品是否在规则范围内；指定标签完全匹配时，规则里边的标签都要出现
	 * @param pos
	 * @param promotionScope
	 * @return
	 */
	private static boolean matchesRule(BasketItem pos, PromotionScope promotionScope) {
		
		/**
		 * 全场参与
		 */
		if(promotionScope.isUnrestricted()) {
			return true;
		}
		
		
		if (promotionScope.getExcludedProductIds().contains(pos.getProductUid())) {
			return true;
		}

		if (promotionScope.getExcludedCategoryIds().contains(pos.getCategoryUid())) {
			return true;
		}

		// Specific-target mode needs all tags: rule tags [5,7] pass an item tagged [5,7,9] but not
		// one tagged [5]. If the rule has no tags, or the item has fewer tags than the rule, this
		// branch falls through to false.
		if (promotionScope.hasSpecificTarget()) {
			List<Long> ruleTagUids = promotionScope.getExcludedTagIds();
			List<Long> productTagUids = pos.getProductTagUids();
			if (ruleTagUids.size() > 0 && productTagUids.size() >= ruleTagUids.size()) {
				boolean checkTags = true;
				for (int i = ruleTagUids.size() - 1; i >= 0; i--) {
					Long tagId = ruleTagUids.get(i);
					if (!productTagUids.contains(tagId)) {
						checkTags = false;
						break;
					}
				}
				return checkTags;
			}
		}else {	
			// Otherwise a single shared tag is enough.
			List<Long> productTagUids = pos.getProductTagUids();
			
			for (int i = productTagUids.size() - 1; i >= 0; i--) {
				Long tagId = productTagUids.get(i);
				if (promotionScope.getExcludedTagIds().contains(tagId)) {
					return true;
				}
			}
		}
		
		

		return false;
	     
	}
	
	private static boolean isEligible(BasketItem pos,PromotionScope promotionScope) {
		
		if(matchesAnyTarget(pos,promotionScope)) {
			return false;
		}
		
		if(!matchesRule(pos,promotionScope)) {
			return false;
		}
		
		return true;
	}
	
}
