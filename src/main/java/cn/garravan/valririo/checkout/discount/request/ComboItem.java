package cn.garravan.valririo.checkout.discount.request;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 组合促销选项: optionQuantity units to pick from its combo products (or option package items).
 */
public class ComboItem implements Cloneable {
	private long uid;
	private BigDecimal optionQuantity = BigDecimal.ZERO;
	private List<ComboProduct> comboProducts = new ArrayList<ComboProduct>();
	private List<OptionPackageItem> products = new ArrayList<OptionPackageItem>();

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public BigDecimal getOptionQuantity() {
		return optionQuantity;
	}

	public void setOptionQuantity(BigDecimal optionQuantity) {
		this.optionQuantity = optionQuantity;
	}

	public List<ComboProduct> getComboProducts() {
		return comboProducts;
	}

	public void setComboProducts(List<ComboProduct> comboProducts) {
		this.comboProducts = comboProducts;
	}

	public List<OptionPackageItem> getProducts() {
		return products;
	}

	public void setProducts(List<OptionPackageItem> products) {
		this.products = products;
	}

	/**
	 * The option package items, as the redemption queries name them.
	 */
	public List<OptionPackageItem> getOptionPackageItems() {
		return products;
	}

	/**
	 * A copy with its own lists, so narrowing the copy's products keeps the original.
	 */
	public ComboItem copyItem() {
		try {
			ComboItem copy = (ComboItem) super.clone();
			copy.comboProducts = new ArrayList<ComboProduct>(comboProducts);
			copy.products = new ArrayList<OptionPackageItem>(products);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	public ComboItem copy() {
		return copyItem();
	}
}
