/*
 * A promotion result for one serial: a total amount, a list of StepPrice details and a list of
 * SaleRecord adjustments. It can be copied with a shallow clone.
 */
package app.checkout.promotion;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PromotionItem implements Cloneable {

    private long serial;
    private BigDecimal totalAmount;
    private List<StepPrice> details;
    private List<SaleRecord> adjustments;

    public PromotionItem() {
        // totalAmount starts at ZERO, not null, so it can be added to before any value is set.
        // Both lists start empty and mutable.
        this.totalAmount = BigDecimal.ZERO;
        this.details = new ArrayList();
        this.adjustments = new ArrayList();
    }

    @Override
    public PromotionItem clone() {
        PromotionItem item = null;

        try {
            // The clone shares both lists with the original. setDetails can give the clone its own
            // details list. adjustments has no setter, so it always stays shared between the two.
            item = (PromotionItem) super.clone();

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return item;
    }

    public BigDecimal getTotalAmount() {
        return this.totalAmount;
    }

    public List<StepPrice> getDetails() {
        return this.details;
    }

    /**
     * There is no setter for adjustments; it is changed only through this returned list.
     */
    public List<SaleRecord> getAdjustments() {
        return this.adjustments;
    }

    public long getSerial() {
        return this.serial;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setDetails(List<StepPrice> details) {
        this.details = details;
    }

    public void setSerial(long serial) {
        this.serial = serial;
    }

}
