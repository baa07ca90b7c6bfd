/*
 * Serializable holder of one category's sales figures (amount, count, product quantity), alongside
 * the category and the ticket payments behind them. The accessors only store and return values.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkTicketPayment;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class CategorySaleStatistics implements Serializable {
    private static final long serialVersionUID = 1L;

    private BigDecimal saleAmount;
    /**
     * saleCount is a BigDecimal rather than an int. Like saleAmount and saleProductQty, it is null
     * until set, so a caller adding to it must seed it first.
     */
    private BigDecimal saleCount;
    private BigDecimal saleProductQty;
    private List<SdkTicketPayment> sdkTicketPayments;
    private SdkCategory sdkCategory;

    public CategorySaleStatistics() {
    }

    public BigDecimal getSaleAmount() {
        return saleAmount;
    }

    public void setSaleAmount(BigDecimal saleAmount) {
        this.saleAmount = saleAmount;
    }

    public BigDecimal getSaleCount() {
        return saleCount;
    }

    public void setSaleCount(BigDecimal saleCount) {
        this.saleCount = saleCount;
    }

    public BigDecimal getSaleProductQty() {
        return saleProductQty;
    }

    public void setSaleProductQty(BigDecimal saleProductQty) {
        this.saleProductQty = saleProductQty;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<SdkTicketPayment> getSdkTicketPayments() {
        return sdkTicketPayments;
    }

    public void setSdkTicketPayments(List<SdkTicketPayment> sdkTicketPayments) {
        this.sdkTicketPayments = sdkTicketPayments;
    }

    public SdkCategory getSdkCategory() {
        return sdkCategory;
    }

    public void setSdkCategory(SdkCategory sdkCategory) {
        this.sdkCategory = sdkCategory;
    }
}
