/*
 * Holds one period, keyed by a long id, with start and end dates and a BigDecimal amount. No step
 * checks that the start lies before the end.
 */
package app.checkout.promotion;

import java.math.BigDecimal;
import java.util.Date;

public class PeriodRecord {
    private long periodId;
    /**
     * Date is mutable and the getters return the stored instance, so changing a returned date
     * changes this record too.
     */
    private Date startDate;
    private Date endDate;
    private BigDecimal amount;


    public Date getStartDate() {
        return this.startDate;
    }

    public long getPeriodId() {
        return this.periodId;
    }

    public Date getEndDate() {
        return this.endDate;
    }

    public BigDecimal getAmount() {
        return this.amount;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setPeriodId(long periodId) {
        this.periodId = periodId;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

}
