/*
 * Describes one product within a combo option as a serializable bean. It keeps ids, a quantity and
 * an extra charge, and does no arithmetic itself.
 */
package cn.garravan.valririo.checkout.discount.request;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A product of a combo option: productQuantity units, with additionMoney on top of the combo price.
 */
public class ComboProduct implements Serializable {
	private long promotionOptionPackageUid;
	private long productUid;
	private BigDecimal productQuantity;
	/**
	 * Starts at BigDecimal.ZERO, so a fresh object can be added to without a null check.
	 * productQuantity has no default and stays null until set.
	 */
	private BigDecimal additionMoney = BigDecimal.ZERO;

	public long getPromotionOptionPackageUid() {
		return promotionOptionPackageUid;
	}

	public void setPromotionOptionPackageUid(long promotionOptionPackageUid) {
		this.promotionOptionPackageUid = promotionOptionPackageUid;
	}

	public long getProductUid() {
		return productUid;
	}

	public void setProductUid(long productUid) {
		this.productUid = productUid;
	}

	public BigDecimal getProductQuantity() {
		return productQuantity;
	}

	public void setProductQuantity(BigDecimal productQuantity) {
		this.productQuantity = productQuantity;
	}

	public BigDecimal getAdditionMoney() {
		return additionMoney;
	}

	public void setAdditionMoney(BigDecimal additionMoney) {
		this.additionMoney = additionMoney;
	}
}
