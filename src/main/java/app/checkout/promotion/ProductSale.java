/*
 * A SaleContainer that adds a source id, a unit price, a priority, an optional BigDecimal limit
 * and a list of record numbers. It overrides getKind, so code that reads the kind through a
 * SaleContainer gets a value derived from the limit instead of the base value 1.
 */
package app.checkout.promotion;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ProductSale extends SaleContainer {

    private Long sourceId;
    private BigDecimal limit;
    private BigDecimal unitPrice;
    private Integer priority;
    private List<RecordNumber> recordNumbers;

    public ProductSale() {
        // Starts with an empty list, so getRecordNumbers never returns null unless a subclass or
        // reflection replaces it.
        this.recordNumbers = new ArrayList();
    }

    public List<RecordNumber> getRecordNumbers() {
        return this.recordNumbers;
    }

    public BigDecimal getUnitPrice() {
        return this.unitPrice;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public void setSourceId(Long sourceId) {
        this.sourceId = sourceId;
    }

    public void setLimit(BigDecimal limit) {
        this.limit = limit;
    }

    public void setUnitPrice(BigDecimal unitPrice) {
        this.unitPrice = unitPrice;
    }

    public void discardValue(long value) {
    }

    // Without a limit the kind is Integer.MAX_VALUE.
    @Override
    public int getKind() {
        // intValue drops any fraction, so a limit of 3.7 gives kind 3 and a limit of 0.5 gives 0.
        return this.limit == null ? Integer.MAX_VALUE : this.limit.intValue();
    }

    public Integer getPriority() {
        return this.priority;
    }

    public Long getSourceId() {
        return this.sourceId;
    }

    public BigDecimal getLimit() {
        return this.limit;
    }

}
