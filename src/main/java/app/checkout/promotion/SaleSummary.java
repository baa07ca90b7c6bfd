package app.checkout.promotion;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Totals of one sale; SaleContainer.isEquivalentTo compares saleId.
 */
public class SaleSummary implements Cloneable  {

    private long saleId;
    private BigDecimal totalAmount;
    private BigDecimal changeAmount;
    private BigDecimal cashAmount;
    private Integer itemCount;
    private Integer lineCount;
    private Integer pointCount;
    private Long memberId;
    private List<LineTotals> lines;

    public SaleSummary() {
        this.lines = new ArrayList();
    }

    /**
     * Shallow copy: the lines list is shared, so adding a line to the clone also adds it to the
     * original. The null return cannot be reached because the class implements Cloneable.
     */
    @Override
    public SaleSummary clone() {
        try {
            return (SaleSummary) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public Integer getLineCount() {
        return this.lineCount;
    }

    public Integer getPointCount() {
        return this.pointCount;
    }

    public BigDecimal getCashAmount() {
        return cashAmount;
    }

    public Long getMemberId() {
        return this.memberId;
    }

    public List<LineTotals> getLines() {
        return this.lines;
    }

    public Integer getItemCount() {
        return this.itemCount;
    }

    public BigDecimal getChangeAmount() {
        return changeAmount;
    }

    public long getSaleId() {
        return this.saleId;
    }

    public void setTotalAmount(BigDecimal bigDecimal) {
        this.totalAmount = bigDecimal;
    }

    public void setLineCount(Integer num) {
        this.lineCount = num;
    }

    public void setPointCount(Integer num) {
        this.pointCount = num;
    }

    public void setCashAmount(BigDecimal bigDecimal) {
        this.cashAmount = bigDecimal;
    }

    public void setMemberId(Long l) {
        this.memberId = l;
    }

    /**
     * Ignores its argument; no field changes.
     */
    public void discardValue(Integer num) {
    }

    public void setItemCount(Integer num) {
        this.itemCount = num;
    }

    public void setChangeAmount(BigDecimal bigDecimal) {
        this.changeAmount = bigDecimal;
    }

    public void setSaleId(long j) {
        this.saleId = j;
    }
}
