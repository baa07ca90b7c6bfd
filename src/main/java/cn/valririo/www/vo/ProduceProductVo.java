/*
 * A serializable bean that pairs a product uid and its SdkProduct with a BigDecimal quantity to
 * produce. It is built either empty and filled through the setters, or all at once with the
 * three-argument constructor.
 */
package cn.valririo.www.vo;

import cn.valririo.www.vo.SdkProduct;
import java.io.Serializable;
import java.math.BigDecimal;

public class ProduceProductVo implements Serializable {
    private static final long serialVersionUID = 1L;

    private BigDecimal produceQty;
    private long productUid;
    private SdkProduct product;

    /**
     * Leaves productUid at 0, and produceQty and product null, until the setters run.
     */
    public ProduceProductVo() {
    }

    public BigDecimal getProduceQty() {
        return produceQty;
    }

    public void setProduceQty(BigDecimal produceQty) {
        this.produceQty = produceQty;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public SdkProduct getProduct() {
        return product;
    }

    public void setProduct(SdkProduct product) {
        this.product = product;
    }
    /** A product to produce, with the quantity to make. */
    public ProduceProductVo(long productUid, BigDecimal produceQty, SdkProduct product) {
        // The arguments come in uid, quantity, product order, which differs from the order the
        // fields are declared in.
        this.productUid = productUid;
        this.produceQty = produceQty;
        this.product = product;
    }

}
