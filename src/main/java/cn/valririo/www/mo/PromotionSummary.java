package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class PromotionSummary implements Serializable {
    private static final long serialVersionUID = 1L;

    private BigDecimal amount;
    private BigDecimal itemQty;
    private String promotionName;
    private Integer receiptCnt;
    private BigDecimal receiptUids;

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

    public BigDecimal getReceiptUids() {
        return receiptUids;
    }

    public void setReceiptUids(BigDecimal receiptUids) {
        this.receiptUids = receiptUids;
    }
}
