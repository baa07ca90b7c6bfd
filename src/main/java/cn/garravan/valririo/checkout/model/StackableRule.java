/*
 * Holds a named group of promotion rule uids as a serializable bean; nothing here checks the uids
 * or their order.
 */
package cn.garravan.valririo.checkout.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 叠加规则: promotion rules that may be applied together.
 */
public class StackableRule implements Serializable {
	private long uid;
	private String name;
	/**
	 * Starts as an empty list; the getter returns it as is, and the setter replaces it with the
	 * given list, which may be null.
	 */
	private List<Long> promotionRuleUids = new ArrayList<Long>();

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Long> getPromotionRuleUids() {
		return promotionRuleUids;
	}

	public void setPromotionRuleUids(List<Long> promotionRuleUids) {
		this.promotionRuleUids = promotionRuleUids;
	}
}
