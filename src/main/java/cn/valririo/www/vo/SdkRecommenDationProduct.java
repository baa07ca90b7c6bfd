/*
 * Wraps a single product uid as a serializable bean; a fresh instance holds 0 until setProductUid
 * is called, so 0 cannot be told apart from unset.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkRecommenDationProduct implements Serializable {
    private static final long serialVersionUID = 1L;

    private long productUid;

    public SdkRecommenDationProduct() {
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }
}
