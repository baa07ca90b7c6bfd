/*
 * Holds one privilege card a customer holds: its uid, the uid of its card rule, a name, and the
 * privilege items that rule grants.
 */
package cn.garravan.valririo.checkout.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 会员权益卡: a card the customer holds and the privilege items its card rule grants.
 */
public class CustomerPrivilegeCard implements Serializable {
	private long uid;
	private long cardRuleUid;
	private String name;
	/**
	 * Starts as an empty list, so a card built without setItems has no items rather than null;
	 * setItems replaces the list object itself.
	 */
	private List<CustomerPrivilegeCardItem> items = new ArrayList<CustomerPrivilegeCardItem>();

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getCardRuleUid() {
		return cardRuleUid;
	}

	public void setCardRuleUid(long cardRuleUid) {
		this.cardRuleUid = cardRuleUid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<CustomerPrivilegeCardItem> getItems() {
		return items;
	}

	public void setItems(List<CustomerPrivilegeCardItem> items) {
		this.items = items;
	}
}
