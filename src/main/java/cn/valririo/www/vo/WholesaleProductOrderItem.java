/*
 * Describes one line of a wholesale sale: which product, how many, its buy, sell, retail, shop and
 * customer prices, discount, totals, and descriptive attributes. It travels by Java serialization.
 * Some fields are private with accessors, others are public and read directly, and most of the
 * public ones have no getter.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class WholesaleProductOrderItem implements Serializable {
    /**
     * A fixed value keeps old serialized items readable after compatible field changes. Changing
     * it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -2630917909034963356L;
    private Long productUid;
    private String productName;
    /**
     * BigDecimal allows fractional quantities. WholesaleBillPrintData.calTotalQuantity adds this
     * value across all items and needs it non-null.
     */
    private BigDecimal productQuantity;
    private BigDecimal productBuyPrice;
    private BigDecimal productSellPrice;
    private String comment;
    private BigDecimal productTotalAmount;
    private BigDecimal productDiscount;
    private Long batchNO;
    /**
     * Public fields are accessed directly. Only conversionRelation, brandName and retailPrice also
     * have getter and setter pairs below.
     */
    public String productBarcode;
    public String conversionRelation;
    public String brandName;
    public BigDecimal retailPrice;
    public BigDecimal lastOrderPrice;
    public BigDecimal customerPrice;

    /**
     * These accessors come before their field's declaration further down, which Java permits.
     */
    public BigDecimal getShopSellPrice() {
        return shopSellPrice;
    }

    public void setShopSellPrice(BigDecimal shopSellPrice) {
        this.shopSellPrice = shopSellPrice;
    }

    private BigDecimal shopSellPrice;
    public String attribute1;
    public String attribute2;
    public String specification;
    public String unit;
    /**
     * brandUid and promotionRuleUid are primitives that read 0 when unset. productUid and batchNO
     * are Long and can be null.
     */
    public long brandUid;
    public String goodsNo;
    /**
     * An int flag kept next to customerDiscount. This class gives its values no meaning.
     */
    public int isCustomerDiscount;
    public BigDecimal customerDiscount;
    public BigDecimal productTotalProfit;
    public long promotionRuleUid;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public Long getProductUid() {
        return productUid;
    }

    public void setProductUid(Long productUid) {
        this.productUid = productUid;
    }

    public BigDecimal getProductQuantity() {
        return productQuantity;
    }

    public void setProductQuantity(BigDecimal productQuantity) {
        this.productQuantity = productQuantity;
    }

    public BigDecimal getProductBuyPrice() {
        return productBuyPrice;
    }

    public void setProductBuyPrice(BigDecimal productBuyPrice) {
        this.productBuyPrice = productBuyPrice;
    }

    public BigDecimal getProductSellPrice() {
        return productSellPrice;
    }

    public void setProductSellPrice(BigDecimal productSellPrice) {
        this.productSellPrice = productSellPrice;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public BigDecimal getProductTotalAmount() {
        return productTotalAmount;
    }

    public void setProductTotalAmount(BigDecimal productTotalAmount) {
        this.productTotalAmount = productTotalAmount;
    }

    public BigDecimal getProductDiscount() {
        return productDiscount;
    }

    public void setProductDiscount(BigDecimal productDiscount) {
        this.productDiscount = productDiscount;
    }

    public Long getBatchNO() {
        return batchNO;
    }

    public void setBatchNO(Long batchNO) {
        this.batchNO = batchNO;
    }

    public String getConversionRelation() {
        return conversionRelation;
    }

    public void setConversionRelation(String conversionRelation) {
        this.conversionRelation = conversionRelation;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public BigDecimal getRetailPrice() {
        return retailPrice;
    }

    public void setRetailPrice(BigDecimal retailPrice) {
        this.retailPrice = retailPrice;
    }
}
