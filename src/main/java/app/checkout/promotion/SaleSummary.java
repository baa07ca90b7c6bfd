/*
 * Holds the totals of one sale: sale id, total, change and cash amounts, item, line and point
 * counts, an optional member id and a list of LineTotals. SaleContainer keeps one per entry,
 * compares saleId in isEquivalentTo and clones it in its own clone.
 */
package app.checkout.promotion;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SaleSummary implements Cloneable  {

    private long saleId;
    private BigDecimal totalAmount;
    private BigDecimal changeAmount;
    private BigDecimal cashAmount;
    /**
     * The counts and memberId are boxed and stay null until set; saleId is primitive and starts at
     * 0.
     */
    private Integer itemCount;
    private Integer lineCount;
    private Integer pointCount;
    private Long memberId;
    private List<LineTotals> lines;

    public SaleSummary() {
        // Starts empty rather than null so callers can add lines at once.
        this.lines = new ArrayList();
    }

    @Override
    public SaleSummary clone() {
        try {
            // Shallow copy: the clone shares the same lines list and LineTotals objects, so adding
            // or changing a line through the copy shows in the original.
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

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setLineCount(Integer lineCount) {
        this.lineCount = lineCount;
    }

    public void setPointCount(Integer pointCount) {
        this.pointCount = pointCount;
    }

    public void setCashAmount(BigDecimal cashAmount) {
        this.cashAmount = cashAmount;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    public void discardValue(Integer value) {
    }

    public void setItemCount(Integer itemCount) {
        this.itemCount = itemCount;
    }

    public void setChangeAmount(BigDecimal changeAmount) {
        this.changeAmount = changeAmount;
    }

    public void setSaleId(long saleId) {
        this.saleId = saleId;
    }
}
