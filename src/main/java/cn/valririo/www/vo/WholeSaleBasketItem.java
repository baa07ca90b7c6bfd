/*
 * Serializable line of a wholesale basket: the product's uid and name, a BigDecimal quantity, an
 * optional manual sell price, the unit, a comment and the uids of the selected product tags.
 * Accessors pass values through with no checks.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class WholeSaleBasketItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String comment;
    /**
     * Null until set; this class does not fall back to any other price when it is null.
     */
    private BigDecimal manualSellPrice;
    private String productName;
    /**
     * Primitive long, reading 0 when unset.
     */
    private long productUid;
    /**
     * BigDecimal allows fractional quantities; zero or negative values are stored as given.
     */
    private BigDecimal quantity;
    /**
     * A list of boxed Longs held by reference, so changes made through the getter affect this
     * item.
     */
    private List<Long> selectedProductTagUids;
    private String unit;

    public WholeSaleBasketItem() {
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public BigDecimal getManualSellPrice() {
        return manualSellPrice;
    }

    public void setManualSellPrice(BigDecimal manualSellPrice) {
        this.manualSellPrice = manualSellPrice;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public List<Long> getSelectedProductTagUids() {
        return selectedProductTagUids;
    }

    public void setSelectedProductTagUids(List<Long> selectedProductTagUids) {
        this.selectedProductTagUids = selectedProductTagUids;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
