package cn.garravan.valririo.checkout.vo;

import java.io.Serializable;

/**
 * One entry of a shopping card's product selection: includeType 1 includes and 2 excepts the
 * entity (entityType "product", "category", "productTag" or "productBrand") whose uid is entityKey.
 */
public class ShoppingCardProductSelectionRuleItem implements Serializable {
	private long uid;
	private int includeType;
	private String entityType;
	private long entityKey;
	private long productSelectionRuleUid;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public int getIncludeType() {
		return includeType;
	}

	public void setIncludeType(int includeType) {
		this.includeType = includeType;
	}

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public long getEntityKey() {
		return entityKey;
	}

	public void setEntityKey(long entityKey) {
		this.entityKey = entityKey;
	}
	public long getProductSelectionRuleUid() {
		return productSelectionRuleUid;
	}

	public void setProductSelectionRuleUid(long productSelectionRuleUid) {
		this.productSelectionRuleUid = productSelectionRuleUid;
	}
}
