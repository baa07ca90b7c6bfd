package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.model.ScopeRule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 购物卡商品范围: which products a shopping card may pay for, given as include (includeType 1)
 * and except (includeType 2) entries on products, categories, tags and brands.
 */
public class ShoppingCardProductSelectionRule implements ScopeRule, Serializable {

	private static final long serialVersionUID = 1L;

	private long uid;
	private Integer includeAllFlag;
	private List<ShoppingCardProductSelectionRuleItem> items = new ArrayList<ShoppingCardProductSelectionRuleItem>();

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public Integer getIsIncludeAll() {
		return includeAllFlag;
	}

	public void setIsIncludeAll(Integer isIncludeAll) {
		this.includeAllFlag = isIncludeAll;
	}

	/**
	 * The flag as a yes/no (1 or 0), the form Kotlin callers assign through isIncludeAll.
	 */
	public void setIncludeAll(boolean includeAll) {
		this.includeAllFlag = includeAll ? 1 : 0;
	}

	public List<ShoppingCardProductSelectionRuleItem> getItems() {
		return items;
	}

	public void setItems(List<ShoppingCardProductSelectionRuleItem> items) {
		this.items = items == null ? new ArrayList<ShoppingCardProductSelectionRuleItem>() : items;
	}

	/**
	 * Only a flag of 1 means all products. With no flag and no include entries the card covers
	 * everything that is not excepted.
	 */
	@Override
	public boolean isIncludeAll() {
		if (includeAllFlag != null) {
			return includeAllFlag == 1;
		}
		return getIncludeProductUids().isEmpty() && getIncludeCategoryUids().isEmpty()
				&& getIncludeTagUids().isEmpty() && getIncludeBrandUids().isEmpty();
	}

	@Override
	public List<Long> getIncludeProductUids() {
		return entityKeys("product", 1);
	}

	@Override
	public List<Long> getExceptProductUids() {
		return entityKeys("product", 2);
	}

	@Override
	public List<Long> getIncludeCategoryUids() {
		return entityKeys("category", 1);
	}

	@Override
	public List<Long> getExceptCategoryUids() {
		return entityKeys("category", 2);
	}

	@Override
	public List<Long> getIncludeTagUids() {
		return entityKeys("productTag", 1);
	}

	@Override
	public List<Long> getExceptTagUids() {
		return entityKeys("productTag", 2);
	}

	@Override
	public List<Long> getIncludeBrandUids() {
		return entityKeys("productBrand", 1);
	}

	@Override
	public List<Long> getExceptBrandUids() {
		return entityKeys("productBrand", 2);
	}

	/**
	 * True when no exception hits the item and it is included (by the all flag, its product, its
	 * category, one of its tags or one of its brands).
	 */
	public boolean covers(BasketItem basketItem) {
		if (getExceptProductUids().contains(basketItem.getProductUid())
				|| getExceptCategoryUids().contains(basketItem.getCategoryUid())
				|| containsAny(getExceptTagUids(), basketItem.getProductTagUids())
				|| containsAny(getExceptBrandUids(), basketItem.getProductBrandUids())) {
			return false;
		}
		if (isIncludeAll()) {
			return true;
		}
		return getIncludeProductUids().contains(basketItem.getProductUid())
				|| getIncludeCategoryUids().contains(basketItem.getCategoryUid())
				|| containsAny(getIncludeTagUids(), basketItem.getProductTagUids())
				|| containsAny(getIncludeBrandUids(), basketItem.getProductBrandUids());
	}

	private static boolean containsAny(List<Long> ruleUids, List<Long> itemUids) {
		if (itemUids == null) {
			return false;
		}
		for (Long uid : itemUids) {
			if (ruleUids.contains(uid)) {
				return true;
			}
		}
		return false;
	}

	private List<Long> entityKeys(String entityType, int includeType) {
		List<Long> result = new ArrayList<Long>();
		for (ShoppingCardProductSelectionRuleItem item : items) {
			if (entityType.equals(item.getEntityType()) && item.getIncludeType() == includeType) {
				result.add(item.getEntityKey());
			}
		}
		return result;
	}
}
