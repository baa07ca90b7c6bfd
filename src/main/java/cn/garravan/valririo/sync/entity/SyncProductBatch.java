/*
 * Models one stock batch of a product as a mutable bean linking the product, a supplier and a
 * stock flow item by identifier. Quantities are BigDecimal and the production, expiry and record
 * dates are java.util.Date, which is mutable; each setter keeps the reference it receives and each
 * getter hands back that same object, so changing a Date obtained from a getter also changes this
 * batch. Nothing here relates stock, currentStock and defectiveQuantity to each other.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Record the data sync downloads from the cloud API and stores in table productBatch.
 */
public class SyncProductBatch extends Entity {

    /**
     * Serialization version id for this class.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private long uid;
    private int userId;
    private long productUid;
    /**
     * An int link, while the product and supplier links are long.
     */
    private int stockFlowItemId;
    private long supplierUid;
    private BigDecimal stock;
    private String batchNo;
    /**
     * A Date holds an instant in milliseconds with no time zone, so the calendar day shown depends
     * on the zone used to format it.
     */
    private Date productionDate;
    private Date expiryDate;
    private String remarks;
    private Date datetime;
    /**
     * Stock and currentStock are kept separately; setting one never updates the other, so with
     * stock 100 a currentStock of 70 stays 70 until it is set again.
     */
    private BigDecimal currentStock;
    private int addType;
    /**
     * Int flags with no set of allowed values enforced.
     */
    private int enabled;
    private BigDecimal defectiveQuantity;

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

    public int getStockFlowItemId() {
        return stockFlowItemId;
    }

    public void setStockFlowItemId(int stockFlowItemId) {
        this.stockFlowItemId = stockFlowItemId;
    }

    public long getSupplierUid() {
        return supplierUid;
    }

    public void setSupplierUid(long supplierUid) {
        this.supplierUid = supplierUid;
    }

    public BigDecimal getStock() {
        return stock;
    }

    public void setStock(BigDecimal stock) {
        this.stock = stock;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public Date getProductionDate() {
        return productionDate;
    }

    public void setProductionDate(Date productionDate) {
        this.productionDate = productionDate;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public Date getDatetime() {
        return datetime;
    }

    public void setDatetime(Date datetime) {
        this.datetime = datetime;
    }

    public BigDecimal getCurrentStock() {
        return currentStock;
    }

    public void setCurrentStock(BigDecimal currentStock) {
        this.currentStock = currentStock;
    }

    public int getAddType() {
        return addType;
    }

    public void setAddType(int addType) {
        this.addType = addType;
    }

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public BigDecimal getDefectiveQuantity() {
        return defectiveQuantity;
    }

    public void setDefectiveQuantity(BigDecimal defectiveQuantity) {
        this.defectiveQuantity = defectiveQuantity;
    }
}
