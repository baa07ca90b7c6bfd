/*
 * A price and an adjustment for one serial, with a shallow clone. Because BigDecimal is immutable,
 * the clone can change its fields independently of the original.
 */
package app.checkout.promotion;

import java.math.BigDecimal;

public class StepPrice implements Cloneable {

    private long serial;
    private BigDecimal price;
    private BigDecimal adjust;

    public StepPrice() {
    }

    @Override
    public StepPrice clone() {
        StepPrice price = null;

        try {
            price = (StepPrice) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return price;
    }

    public BigDecimal getAdjust() {
        // A null adjustment becomes ZERO on first read, so this getter always returns a value.
        // Calling setAdjust(null) turns it back into ZERO on the next read. The price, in
        // contrast, can be null.
        if (null == this.adjust) {
            this.adjust = BigDecimal.ZERO;
        }
        return this.adjust;
    }

    public BigDecimal getPrice() {
        return this.price;
    }

    public long getSerial() {
        return serial;
    }

    public void setAdjust(BigDecimal adjust) {
        this.adjust = adjust;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setSerial(long serial) {
        this.serial = serial;
    }

    public void setExtraLong(long param) {
    }

}
