/*
 * Plain getter and setter holder with no logic of its own. SyncConfigurationContainer registers no
 * table for it, so MappingCollection.get turns SyncAutoUpgradeRule into autoupgraderule by
 * dropping Sync and lower-casing the rest.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Record the data sync downloads from the cloud API and stores in table autoupgraderule.
 */
public class SyncAutoUpgradeRule extends Entity {

    /**
     * A fixed serialVersionUID lets Java serialization read instances back after compatible field
     * changes, as long as the value stays 1.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private int userId;
    private long categoryUid;
    private int upgradeType;
    /**
     * This is the only object-typed field, so it is null until set. The int and long fields read 0
     * until set, so a 0 there does not show whether the sync filled them.
     */
    private BigDecimal value;
    private int days;
    private int degradeType;
    private int degradeToValue;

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

    public long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public int getUpgradeType() {
        return upgradeType;
    }

    public void setUpgradeType(int upgradeType) {
        this.upgradeType = upgradeType;
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getDegradeType() {
        return degradeType;
    }

    public void setDegradeType(int degradeType) {
        this.degradeType = degradeType;
    }

    public int getDegradeToValue() {
        return degradeToValue;
    }

    public void setDegradeToValue(int degradeToValue) {
        this.degradeToValue = degradeToValue;
    }
}
