/*
 * Holds a package's uid, name and price as a serializable, cloneable bean.
 */
package cn.garravan.valririo.checkout.discount.request;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 促销包: a package price for a set of goods. A uid of 0 marks an empty package.
 */
public class PromotionPackage implements Cloneable, Serializable {
	private long uid;
	private String name;
	private BigDecimal price;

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

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public PromotionPackage copyPromotionPackage() {
		try {
			// A field-by-field copy is enough here: String and BigDecimal are immutable and uid is
			// a primitive, so the copy and the original share nothing that can change.
			return (PromotionPackage) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public Object clone() {
		return copyPromotionPackage();
	}
}
