/*
 * One line of a basket. It holds a serial, a cost, an amount, a count and a group id, plus a
 * PromotionScope of attributes. ItemCollectionDiscount gathers these lines into a list.
 */
package app.checkout.promotion;

import java.math.BigDecimal;

public class BasketLine {

    private long serial;
    private BigDecimal cost;
    private BigDecimal amount;
    private PromotionScope attributes;
    /**
     * Count and group id are boxed, so null means the value was never set. Serial is a primitive
     * long and defaults to 0 instead.
     */
    private Integer count;
    private Long groupId;


    public BasketLine() {
        // The attributes object is created here, so getAttributes returns a usable scope unless
        // setAttributes replaces it.
        this.attributes = new PromotionScope();
    }

    public BigDecimal getAmount() {
        return this.amount;
    }

    public BigDecimal getCost() {
        return this.cost;
    }

    public Integer getCount() {
        return this.count;
    }

    public long getSerial() {
        return this.serial;
    }

    public PromotionScope getAttributes() {
        return this.attributes;
    }

    public Long getGroupId() {
        return this.groupId;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setCost(BigDecimal cost) {
        this.cost = cost;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setSerial(long serial) {
        this.serial = serial;
    }

    public void setAttributes(PromotionScope attributes) {
        this.attributes = attributes;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }
}
