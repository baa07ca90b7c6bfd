/*
 * Links one product uid to one product attribute uid, with a short suggest value, in a
 * serializable holder that has only getters and setters.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkProductAttributeMapping implements Serializable {
    private static final long serialVersionUID = 1L;

    private long productAttributeUid;
    private long productUid;
    /**
     * A short, so any value passed to setSuggest must fit in -32768 to 32767; it is 0 when never
     * set.
     */
    private short suggest;

    public SdkProductAttributeMapping() {
    }

    public long getProductAttributeUid() {
        return productAttributeUid;
    }

    public void setProductAttributeUid(long productAttributeUid) {
        this.productAttributeUid = productAttributeUid;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public short getSuggest() {
        return suggest;
    }

    public void setSuggest(short suggest) {
        this.suggest = suggest;
    }
}
