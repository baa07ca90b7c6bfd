/*
 * Plain holder of one cate row with no logic. MappingCollection finds its table by dropping the
 * Sync prefix and lower-casing the rest, so SyncCate becomes cate.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table cate.
 */
public class SyncCate extends Entity {

    /**
     * The fixed serialVersionUID keeps serialized instances readable across compatible field
     * changes while it stays 1.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private int userId;
    private long productUid;
    /**
     * The flags here are ints, not booleans, and read 0 until set.
     */
    private int canSelfHelp;
    /**
     * Both printer fields are single Strings that this class neither splits nor checks.
     */
    private String printerUids;
    private int isWeighing;
    private int sellState;
    private String labelPrinterUids;
    /**
     * This field is boxed, unlike the int flags around it, so null stays apart from 0 and must be
     * checked before unboxing.
     */
    private Integer isAllowUpdateSaleQuantity;
    private int isCounting;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getCanSelfHelp() {
        return canSelfHelp;
    }

    public void setCanSelfHelp(int canSelfHelp) {
        this.canSelfHelp = canSelfHelp;
    }

    public String getPrinterUids() {
        return printerUids;
    }

    public void setPrinterUids(String printerUids) {
        this.printerUids = printerUids;
    }

    public int getIsWeighing() {
        return isWeighing;
    }

    public void setIsWeighing(int isWeighing) {
        this.isWeighing = isWeighing;
    }

    public int getSellState() {
        return sellState;
    }

    public void setSellState(int sellState) {
        this.sellState = sellState;
    }

    public String getLabelPrinterUids() {
        return labelPrinterUids;
    }

    public void setLabelPrinterUids(String labelPrinterUids) {
        this.labelPrinterUids = labelPrinterUids;
    }

    public Integer getIsAllowUpdateSaleQuantity() {
        return isAllowUpdateSaleQuantity;
    }

    public void setIsAllowUpdateSaleQuantity(Integer isAllowUpdateSaleQuantity) {
        this.isAllowUpdateSaleQuantity = isAllowUpdateSaleQuantity;
    }

    public int getIsCounting() {
        return isCounting;
    }

    public void setIsCounting(int isCounting) {
        this.isCounting = isCounting;
    }
}
