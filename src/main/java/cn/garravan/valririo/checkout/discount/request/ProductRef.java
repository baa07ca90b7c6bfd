/*
 * Holds only a product uid; SecondProductRule keeps a list of these.
 */
package cn.garravan.valririo.checkout.discount.request;

public class ProductRef {
    // 商品ID
    private long productUid;

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }
}
