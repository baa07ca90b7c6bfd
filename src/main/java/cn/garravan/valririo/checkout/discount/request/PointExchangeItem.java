/*
 * Pairs one product uid with the points one unit costs, as a serializable bean with plain
 * accessors; productUid reads 0 and the point cost reads null until set.
 */
package cn.garravan.valririo.checkout.discount.request;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A product that points can buy, and the points one unit costs.
 */
public class PointExchangeItem implements Serializable {
	private long productUid;
	private BigDecimal pointExchangeOneProduct;

	public long getProductUid() {
		return productUid;
	}

	public void setProductUid(long productUid) {
		this.productUid = productUid;
	}

	public BigDecimal getPointExchangeOneProduct() {
		return pointExchangeOneProduct;
	}

	public void setPointExchangeOneProduct(BigDecimal pointExchangeOneProduct) {
		this.pointExchangeOneProduct = pointExchangeOneProduct;
	}
}
