/*
 * Carries the per-product common attribute row, keyed to a product by productUid, with commission,
 * reward point, timing, batch, stock deduction and scale settings as independent fields. Most
 * flags are primitive ints that read 0 when unset, but brandUid, enableSN and isBarcodeScale are
 * wrappers that read null until set, so callers can tell a missing value from zero there. Every
 * accessor passes values through unchanged.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Record the data sync downloads from the cloud API and stores in table productcommonattribute.
 */
public class SyncProductCommonAttribute extends Entity {

    /**
     * Serialization version id for this class.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private int userId;
    private long productUid;
    private int commissionType;
    /**
     * No method here reads commissionType to interpret commissionValue; the two are stored
     * independently.
     */
    private BigDecimal commissionValue;
    private BigDecimal rewardPoint;
    private int canAppointed;
    private int isTiming;
    /**
     * Minute counts are plain ints with no check against negatives or against each other.
     */
    private int minutesForSalePrice;
    private int atLeastMinutes;
    private int enableBatch;
    private int stockDeductionType;
    private BigDecimal rewardPointType;
    /**
     * Nullable wrapper: unboxing it into a long, as in long b = getBrandUid(), throws
     * NullPointerException while it is still null.
     */
    private Long brandUid;
    /**
     * Free text that reads null until set; no format is checked, and the same holds for
     * stockPosition.
     */
    private String pluCode;
    /**
     * Same null rule as brandUid: int flag = getEnableSN() throws NullPointerException if nothing
     * was set, whereas getEnableBatch() returns 0 in that case.
     */
    private Integer enableSN;
    private Integer isBarcodeScale;
    private String stockPosition;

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

    public int getCommissionType() {
        return commissionType;
    }

    public void setCommissionType(int commissionType) {
        this.commissionType = commissionType;
    }

    public BigDecimal getCommissionValue() {
        return commissionValue;
    }

    public void setCommissionValue(BigDecimal commissionValue) {
        this.commissionValue = commissionValue;
    }

    public BigDecimal getRewardPoint() {
        return rewardPoint;
    }

    public void setRewardPoint(BigDecimal rewardPoint) {
        this.rewardPoint = rewardPoint;
    }

    public int getCanAppointed() {
        return canAppointed;
    }

    public void setCanAppointed(int canAppointed) {
        this.canAppointed = canAppointed;
    }

    public int getIsTiming() {
        return isTiming;
    }

    public void setIsTiming(int isTiming) {
        this.isTiming = isTiming;
    }

    public int getMinutesForSalePrice() {
        return minutesForSalePrice;
    }

    public void setMinutesForSalePrice(int minutesForSalePrice) {
        this.minutesForSalePrice = minutesForSalePrice;
    }

    public int getAtLeastMinutes() {
        return atLeastMinutes;
    }

    public void setAtLeastMinutes(int atLeastMinutes) {
        this.atLeastMinutes = atLeastMinutes;
    }

    public int getEnableBatch() {
        return enableBatch;
    }

    public void setEnableBatch(int enableBatch) {
        this.enableBatch = enableBatch;
    }

    public int getStockDeductionType() {
        return stockDeductionType;
    }

    public void setStockDeductionType(int stockDeductionType) {
        this.stockDeductionType = stockDeductionType;
    }

    public BigDecimal getRewardPointType() {
        return rewardPointType;
    }

    public void setRewardPointType(BigDecimal rewardPointType) {
        this.rewardPointType = rewardPointType;
    }

    /**
     * Returns the wrapper itself, so null passes through to the caller.
     */
    public Long getBrandUid() {
        return brandUid;
    }

    public void setBrandUid(Long brandUid) {
        this.brandUid = brandUid;
    }

    public String getPluCode() {
        return pluCode;
    }

    public void setPluCode(String pluCode) {
        this.pluCode = pluCode;
    }

    public Integer getEnableSN() {
        return enableSN;
    }

    /**
     * Accepts null, which clears a previously set value.
     */
    public void setEnableSN(Integer enableSN) {
        this.enableSN = enableSN;
    }

    public Integer getIsBarcodeScale() {
        return isBarcodeScale;
    }

    public void setIsBarcodeScale(Integer isBarcodeScale) {
        this.isBarcodeScale = isBarcodeScale;
    }

    public String getStockPosition() {
        return stockPosition;
    }

    public void setStockPosition(String stockPosition) {
        this.stockPosition = stockPosition;
    }
}
