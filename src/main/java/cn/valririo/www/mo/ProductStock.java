/*
 * Holds the stock quantity of one product, keyed by product uid, with an int id. Stock is a
 * BigDecimal, so fractional quantities such as 1.5 are kept exactly; it is null until set.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class ProductStock implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private long productUid;
    private BigDecimal stock;

    public ProductStock() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public BigDecimal getStock() {
        return stock;
    }

    public void setStock(BigDecimal stock) {
        this.stock = stock;
    }
}
