/*
 * Holds the net, tax and gross amounts of one line, keyed by a long line id, in a cloneable holder
 * that SaleSummary keeps in its list of lines. The amounts are stored as given: no step checks
 * that gross equals net plus tax.
 */
package app.checkout.promotion;

import java.math.BigDecimal;

public class LineTotals implements Cloneable  {
    private long lineId;
    private BigDecimal netAmount;
    private BigDecimal taxAmount;
    private BigDecimal grossAmount;

    
    @Override
    public LineTotals clone() {
        try {
            // super.clone copies field by field. The BigDecimal amounts end up shared between
            // original and copy, which is harmless because BigDecimal is immutable.
            return (LineTotals) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public BigDecimal getNetAmount() {
        return this.netAmount;
    }

    public BigDecimal getGrossAmount() {
        return this.grossAmount;
    }

    public BigDecimal getTaxAmount() {
        return this.taxAmount;
    }

    public long getLineId() {
        return this.lineId;
    }

    public void setNetAmount(BigDecimal netAmount) {
        this.netAmount = netAmount;
    }

    public void setGrossAmount(BigDecimal grossAmount) {
        this.grossAmount = grossAmount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }

    public void setLineId(long lineId) {
        this.lineId = lineId;
    }
}
