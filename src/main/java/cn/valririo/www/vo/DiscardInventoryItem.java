/*
 * Serializable item line holding a product uid with an optional unit uid, its name, barcode and
 * category, a BigDecimal quantity, buy and sell prices, and a reason text with a reason uid.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class DiscardInventoryItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String barcode;
    private BigDecimal buyPrice;
    private String category;
    private String name;
    private long productUid;
    /**
     * Boxed Long, unlike productUid, so null can mark an absent unit, while productUid defaults to
     * 0.
     */
    private Long productUnitUid;
    /**
     * Quantity and prices are independent BigDecimals and no total is derived; for example,
     * quantity 3 at buyPrice 2.50 gives a cost of 7.50 only where a caller multiplies them.
     */
    private BigDecimal quantity;
    /**
     * The reason text and reasonUid are set separately, and nothing here keeps them matching.
     */
    private String reason;
    private long reasonUid;
    private BigDecimal sellPrice;

    public DiscardInventoryItem() {
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public BigDecimal getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(BigDecimal buyPrice) {
        this.buyPrice = buyPrice;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public Long getProductUnitUid() {
        return productUnitUid;
    }

    public void setProductUnitUid(Long productUnitUid) {
        this.productUnitUid = productUnitUid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public long getReasonUid() {
        return reasonUid;
    }

    public void setReasonUid(long reasonUid) {
        this.reasonUid = reasonUid;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }
}
