/*
 * Links one product to one product attribute through two long uids, with an int id and suggest
 * value alongside; all four are stored and returned unchanged.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table productAttr_mapping.
 */
public class SyncProductAttributeMapping extends Entity {

    /**
     * Serialization version id for this class.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private long productAttributeUid;
    private long productUid;
    /**
     * Plain int; an unset value reads 0 and no range is enforced.
     */
    private int suggest;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getSuggest() {
        return suggest;
    }

    public void setSuggest(int suggest) {
        this.suggest = suggest;
    }
}
