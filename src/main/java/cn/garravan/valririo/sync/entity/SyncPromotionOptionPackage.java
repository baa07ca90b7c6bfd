/*
 * Mutable holder for one promotionoptionpackage row: a named package inside a combo group, with a
 * BigDecimal option quantity and an optional position. Each field has a plain getter/setter with
 * no checks.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Record the data sync downloads from the cloud API and stores in table promotionoptionpackage.
 */
public class SyncPromotionOptionPackage extends Entity {

    private static final long serialVersionUID = 1L;

    private int userId;
    private long uid;
    /**
     * Same long type as SyncPromotionComboGroup.uid, so packages are attached to a combo group by
     * matching these values.
     */
    private long promotionComboGroupUid;
    private String packageName;
    /**
     * BigDecimal, so the quantity stays exact even when fractional. It reads null until set.
     */
    private BigDecimal optionQuantity;
    /**
     * An Integer rather than an int, so null can mean that no position was given, distinct from
     * position 0.
     */
    private Integer packageOrder;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getPromotionComboGroupUid() {
        return promotionComboGroupUid;
    }

    public void setPromotionComboGroupUid(long promotionComboGroupUid) {
        this.promotionComboGroupUid = promotionComboGroupUid;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public BigDecimal getOptionQuantity() {
        return optionQuantity;
    }

    public void setOptionQuantity(BigDecimal optionQuantity) {
        this.optionQuantity = optionQuantity;
    }

    public Integer getPackageOrder() {
        return packageOrder;
    }

    public void setPackageOrder(Integer packageOrder) {
        this.packageOrder = packageOrder;
    }
}
