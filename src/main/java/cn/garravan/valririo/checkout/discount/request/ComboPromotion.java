/*
 * Holds a combo promotion on top of the fields PromotionSnapshot supplies: a name, the combo
 * price, an external SKU code and the list of combo items.
 */
package cn.garravan.valririo.checkout.discount.request;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 组合促销 (套餐): one of each combo item at comboPrice.
 */
public class ComboPromotion extends PromotionSnapshot {
	private long uid;
	private String comboName;
	private BigDecimal comboPrice;
	private String thirdPartySkuCode;
	/**
	 * Starts as an empty ArrayList, so a fresh promotion returns an empty list rather than null.
	 * The getter hands out the live list and the setter replaces the reference, so changes made
	 * through either are seen by this object.
	 */
	private List<ComboItem> comboItems = new ArrayList<ComboItem>();

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getComboName() {
		return comboName;
	}

	public void setComboName(String comboName) {
		this.comboName = comboName;
	}

	public BigDecimal getComboPrice() {
		return comboPrice;
	}

	public void setComboPrice(BigDecimal comboPrice) {
		this.comboPrice = comboPrice;
	}

	public String getThirdPartySkuCode() {
		return thirdPartySkuCode;
	}

	public void setThirdPartySkuCode(String thirdPartySkuCode) {
		this.thirdPartySkuCode = thirdPartySkuCode;
	}

	public List<ComboItem> getComboItems() {
		return comboItems;
	}

	public void setComboItems(List<ComboItem> comboItems) {
		this.comboItems = comboItems;
	}
}
