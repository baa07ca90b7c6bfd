/*
 * Holds one extra barcode linked to a product by productUid; the barcode text and creation time
 * are stored as given, with no format or uniqueness checks here.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table productextbarcodes.
 */
public class SyncProductExtBarcodes extends Entity {

    /**
     * Serialization version id for this class.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private long uid;
    private int userId;
    private long productUid;
    /**
     * Text, not a number, so leading zeros in a barcode such as "0012" are kept.
     */
    private String extBarcode;
    private String createdDatetime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public String getExtBarcode() {
        return extBarcode;
    }

    public void setExtBarcode(String extBarcode) {
        this.extBarcode = extBarcode;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }
}
