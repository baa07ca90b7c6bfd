/*
 * A plain bean of one cart line for the customer display, filled through setters; it computes
 * nothing, so subtotal, discount and hasDiscount must be set consistently by the sender. The two
 * setDiscount overloads write different fields, one the amount and one the flag.
 */
package cn.valririo.www.otto.data;

import java.math.BigDecimal;
import java.util.Map;

/**
 * A cart line as the customer display shows it (built by Product.convert2CDProduct, sent as
 * JSON). discount is the amount taken off the line; hasDiscount tells the display to show it.
 */
public class CDProduct {

    private long id;
    private String name;
    private BigDecimal quantity;
    private BigDecimal price;
    private String flavor;
    /**
     * Stored as the caller's own map, not a copy, and null until set.
     */
    private Map<String, BigDecimal> originalTags;
    private BigDecimal discount;
    /**
     * Read with isDiscount and written with the boolean setDiscount, not with accessors named
     * after the field.
     */
    private boolean hasDiscount;
    private BigDecimal subtotal;
    private String imgPath;
    private String miniImgPath;
    private String unitName;
    private boolean scaleProduct;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getFlavor() {
        return flavor;
    }

    public void setFlavor(String flavor) {
        this.flavor = flavor;
    }

    public Map<String, BigDecimal> getOriginalTags() {
        return originalTags;
    }

    public void setOriginalTags(Map<String, BigDecimal> originalTags) {
        this.originalTags = originalTags;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    /**
     * Returns the flag hasDiscount, not a test of the discount amount; a line with a nonzero
     * discount but the flag unset reads false.
     */
    public boolean isDiscount() {
        return hasDiscount;
    }

    /**
     * A BigDecimal argument goes to the amount overload and a boolean to this one; a null argument
     * can only be a BigDecimal, so setDiscount(null) clears the amount and leaves the flag as it
     * was.
     */
    public void setDiscount(boolean hasDiscount) {
        this.hasDiscount = hasDiscount;
    }

    public BigDecimal getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(BigDecimal subtotal) {
        this.subtotal = subtotal;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getMiniImgPath() {
        return miniImgPath;
    }

    public void setMiniImgPath(String miniImgPath) {
        this.miniImgPath = miniImgPath;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public boolean isScaleProduct() {
        return scaleProduct;
    }

    public void setScaleProduct(boolean scaleProduct) {
        this.scaleProduct = scaleProduct;
    }
}
