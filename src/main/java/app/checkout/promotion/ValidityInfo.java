/*
 * Holds the validity data of one sale entry: a sequence number, a level, an optional group id,
 * open, close, start and end times, a quantity, a label and a rate. SaleContainer reads only
 * sequenceNo, treating a value above 0 as valid in hasValidSequence and comparing it in
 * isEquivalentTo; every other field is stored and returned as given.
 */
package app.checkout.promotion;

import java.math.BigDecimal;
import java.util.Date;

public class ValidityInfo implements Cloneable  {

    /**
     * Primitive, so a new object has 0 and counts as having no valid sequence.
     */
    private long sequenceNo;
    private int level;
    /**
     * Boxed, so null means no group; quantity is boxed the same way.
     */
    private Long groupId;
    private Date openTime;
    private Date closeTime;
    private Date startTime;
    private Date endTime;
    private Integer quantity;
    private String label;
    private BigDecimal rate;

    @Override
    public ValidityInfo clone() {
        try {
            // Shallow copy: the Date fields are shared, so changing a date through the clone also
            // changes the original.
            return (ValidityInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void discardValue(String value) {
    }

    public Date getOpenTime() {
        return openTime;
    }

    public Date getCloseTime() {
        return closeTime;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public int getLevel() {
        return level;
    }

    public Date getEndTime() {
        return endTime;
    }

    public String getLabel() {
        return label;
    }

    public Long getGroupId() {
        return groupId;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public Date getStartTime() {
        return startTime;
    }

    public long getSequenceNo() {
        return sequenceNo;
    }

    public void setOpenTime(Date openTime) {
        this.openTime = openTime;
    }

    public void setCloseTime(Date closeTime) {
        this.closeTime = closeTime;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setSequenceNo(long sequenceNo) {
        this.sequenceNo = sequenceNo;
    }
}
