/*
 * Sums up one promotion for a report: its name, total amount, item quantity, ticket count and the
 * uids of the tickets it touched. Identity is the name alone, so a summary can serve as a key in
 * hash-based collections while its totals change.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class PromotionSummary implements Serializable {
    private static final long serialVersionUID = 1L;

    private BigDecimal amount;
    private BigDecimal itemQty;
    private String promotionName;
    /**
     * Set on its own; nothing here keeps it equal to the size of receiptUids.
     */
    private Integer receiptCnt;
    /** The tickets the promotion was applied on, each once. */
    private java.util.List<Long> receiptUids = new java.util.ArrayList<>();

    public PromotionSummary() {
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getItemQty() {
        return itemQty;
    }

    public void setItemQty(BigDecimal itemQty) {
        this.itemQty = itemQty;
    }

    public String getPromotionName() {
        return promotionName;
    }

    public void setPromotionName(String promotionName) {
        this.promotionName = promotionName;
    }

    public Integer getReceiptCnt() {
        return receiptCnt;
    }

    public void setReceiptCnt(Integer receiptCnt) {
        this.receiptCnt = receiptCnt;
    }

    public java.util.List<Long> getReceiptUids() {
        return receiptUids;
    }

    /**
     * Replaces the list that starts empty at construction. Passing null makes getReceiptUids
     * return null.
     */
    public void setReceiptUids(java.util.List<Long> receiptUids) {
        this.receiptUids = receiptUids;
    }

    /** Summaries are the same promotion's when their names are equal (the report merges by name). */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PromotionSummary)) {
            return false;
        }
        // Two summaries with null names are equal. Amount, quantity and receipts play no part, so
        // a set keeps only the first of two summaries with the same name.
        return java.util.Objects.equals(promotionName, ((PromotionSummary) o).promotionName);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: the same name gives the same hash, and a null name hashes to 0.
        return java.util.Objects.hashCode(promotionName);
    }
}
