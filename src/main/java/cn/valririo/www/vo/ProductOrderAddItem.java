/*
 * Describes one product line to be added to an order, with a boxed uid, money amounts as
 * BigDecimal, text fields, an attribute list and an int flag. It is built either field by field
 * through the setters or in one step by the static factory, which copies an existing Item and
 * takes the flag from the caller. Instances are serializable, so whatever list and elements are
 * set must be serializable at runtime for serialization to succeed.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class ProductOrderAddItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A Long, so it can be null, unlike the primitive uids in the other classes here. Unboxing a
     * null value into a long throws NullPointerException.
     */
    private Long productUid;
    private String productName;
    private String productBarcode;
    private BigDecimal productQuantity;
    private BigDecimal productPrice;
    private BigDecimal productSellPrice;
    private BigDecimal productTotalAmount;
    private String unit;
    private String comment;
    private List<ItemAttribute> attributes;
    /**
     * An int flag that defaults to 0; the factory sets it from its argument, not from the Item.
     */
    private int isNeedPackage;

    public ProductOrderAddItem() {
    }

    public Long getProductUid() {
        return productUid;
    }

    public void setProductUid(Long productUid) {
        this.productUid = productUid;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductBarcode() {
        return productBarcode;
    }

    public void setProductBarcode(String productBarcode) {
        this.productBarcode = productBarcode;
    }

    public BigDecimal getProductQuantity() {
        return productQuantity;
    }

    public void setProductQuantity(BigDecimal productQuantity) {
        this.productQuantity = productQuantity;
    }

    public BigDecimal getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(BigDecimal productPrice) {
        this.productPrice = productPrice;
    }

    public BigDecimal getProductSellPrice() {
        return productSellPrice;
    }

    public void setProductSellPrice(BigDecimal productSellPrice) {
        this.productSellPrice = productSellPrice;
    }

    public BigDecimal getProductTotalAmount() {
        return productTotalAmount;
    }

    public void setProductTotalAmount(BigDecimal productTotalAmount) {
        this.productTotalAmount = productTotalAmount;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public List<ItemAttribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<ItemAttribute> attributes) {
        this.attributes = attributes;
    }

    public int getIsNeedPackage() {
        return isNeedPackage;
    }

    public void setIsNeedPackage(int isNeedPackage) {
        this.isNeedPackage = isNeedPackage;
    }
    /** A line to add to a takeout order, taken from the order's own item. */
    public static ProductOrderAddItem fromProductOrderItem(Item item, int isNeedPackage) {
        // A null item fails with NullPointerException at the first getter call, before anything is
        // returned.
        ProductOrderAddItem addItem = new ProductOrderAddItem();
        addItem.productUid = item.getProductUid();
        addItem.productName = item.getProductName();
        addItem.productBarcode = item.getProductBarcode();
        addItem.productQuantity = item.getProductQuantity();
        addItem.productPrice = item.getProductPrice();
        addItem.productSellPrice = item.getProductSellPrice();
        addItem.productTotalAmount = item.getProductTotalAmount();
        addItem.unit = item.getUnit();
        addItem.comment = item.getComment();
        // Assigns the list reference the item returns; no new list is made here, so both objects
        // may see the same list.
        addItem.attributes = item.getAttributes();
        // Taken from the argument, so the same Item can produce lines with different flag values.
        addItem.isNeedPackage = isNeedPackage;
        return addItem;
    }

}
