/*
 * Holds one order line: product identity, name and barcode, several prices and totals, discount
 * and promotion links, customer discount and point switches, and a list of product attributes. It
 * only stores what its setters receive. Prices kept as strings and prices kept as BigDecimal sit
 * side by side, and nothing converts or reconciles them.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class SdkSocketOrderItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * appliedCustomerPassProductUid and promotionRuleUid are primitive longs, so an unset link
     * reads 0, not null, and cannot be told apart from a real 0.
     */
    private long appliedCustomerPassProductUid;
    private String comment;
    /**
     * customerDiscount, customerPrice, productBuyPrice and both e-shop prices are BigDecimal and
     * null until set, while productPrice, productDiscount and the two totals are strings. Reading
     * a string as a number needs new BigDecimal(value), which throws NumberFormatException on
     * malformed text.
     */
    private BigDecimal customerDiscount;
    private BigDecimal customerPrice;
    private String discountTypes;
    /**
     * eshopSellPrice and productEShopSellPrice are separate fields with separate accessors;
     * setting one leaves the other untouched.
     */
    private BigDecimal eshopSellPrice;
    private int id;
    /**
     * The booleans default to false. Their getters are named getIsCustomerDiscount and
     * getIsCustomerPoint, so bean-style tools see properties called isCustomerDiscount and
     * isCustomerPoint, and renaming a getter renames that property.
     */
    private boolean isCustomerDiscount;
    private boolean isCustomerPoint;
    private String packageNo;
    private String productBarcode;
    private BigDecimal productBuyPrice;
    private String productDiscount;
    private BigDecimal productEShopSellPrice;
    private String productName;
    private String productPrice;
    /**
     * productQuantity is a string, so a fractional quantity such as "1.5" survives as text; "1.5"
     * times "4.00", both parsed as BigDecimal, gives 6.000.
     */
    private String productQuantity;
    private String productTotalAmount;
    private String productTotalProfit;
    /**
     * productUid is an int here, while other beans in this package hold product uids as long;
     * casting a long with (int) keeps only the low 32 bits, so a uid above 2147483647 changes
     * value.
     */
    private int productUid;
    private long promotionRuleUid;
    private String sceneMarketingRule;
    /**
     * sdkProductAttributes starts null and is stored and returned by reference, so edits through
     * the returned list show in this item.
     */
    private List<SdkProductAttribute> sdkProductAttributes;

    public SdkSocketOrderItem() {
    }

    public long getAppliedCustomerPassProductUid() {
        return appliedCustomerPassProductUid;
    }

    public void setAppliedCustomerPassProductUid(long appliedCustomerPassProductUid) {
        this.appliedCustomerPassProductUid = appliedCustomerPassProductUid;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public BigDecimal getCustomerDiscount() {
        return customerDiscount;
    }

    public void setCustomerDiscount(BigDecimal customerDiscount) {
        this.customerDiscount = customerDiscount;
    }

    public BigDecimal getCustomerPrice() {
        return customerPrice;
    }

    public void setCustomerPrice(BigDecimal customerPrice) {
        this.customerPrice = customerPrice;
    }

    public String getDiscountTypes() {
        return discountTypes;
    }

    public void setDiscountTypes(String discountTypes) {
        this.discountTypes = discountTypes;
    }

    public BigDecimal getEshopSellPrice() {
        return eshopSellPrice;
    }

    public void setEshopSellPrice(BigDecimal eshopSellPrice) {
        this.eshopSellPrice = eshopSellPrice;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean getIsCustomerDiscount() {
        return isCustomerDiscount;
    }

    public void setIsCustomerDiscount(boolean isCustomerDiscount) {
        this.isCustomerDiscount = isCustomerDiscount;
    }

    public boolean getIsCustomerPoint() {
        return isCustomerPoint;
    }

    public void setIsCustomerPoint(boolean isCustomerPoint) {
        this.isCustomerPoint = isCustomerPoint;
    }

    public String getPackageNo() {
        return packageNo;
    }

    public void setPackageNo(String packageNo) {
        this.packageNo = packageNo;
    }

    public String getProductBarcode() {
        return productBarcode;
    }

    public void setProductBarcode(String productBarcode) {
        this.productBarcode = productBarcode;
    }

    public BigDecimal getProductBuyPrice() {
        return productBuyPrice;
    }

    public void setProductBuyPrice(BigDecimal productBuyPrice) {
        this.productBuyPrice = productBuyPrice;
    }

    public String getProductDiscount() {
        return productDiscount;
    }

    public void setProductDiscount(String productDiscount) {
        this.productDiscount = productDiscount;
    }

    public BigDecimal getProductEShopSellPrice() {
        return productEShopSellPrice;
    }

    public void setProductEShopSellPrice(BigDecimal productEShopSellPrice) {
        this.productEShopSellPrice = productEShopSellPrice;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getProductQuantity() {
        return productQuantity;
    }

    public void setProductQuantity(String productQuantity) {
        this.productQuantity = productQuantity;
    }

    public String getProductTotalAmount() {
        return productTotalAmount;
    }

    public void setProductTotalAmount(String productTotalAmount) {
        this.productTotalAmount = productTotalAmount;
    }

    public String getProductTotalProfit() {
        return productTotalProfit;
    }

    public void setProductTotalProfit(String productTotalProfit) {
        this.productTotalProfit = productTotalProfit;
    }

    public int getProductUid() {
        return productUid;
    }

    public void setProductUid(int productUid) {
        this.productUid = productUid;
    }

    public long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public String getSceneMarketingRule() {
        return sceneMarketingRule;
    }

    public void setSceneMarketingRule(String sceneMarketingRule) {
        this.sceneMarketingRule = sceneMarketingRule;
    }

    public List<SdkProductAttribute> getSdkProductAttributes() {
        return sdkProductAttributes;
    }

    public void setSdkProductAttributes(List<SdkProductAttribute> sdkProductAttributes) {
        this.sdkProductAttributes = sdkProductAttributes;
    }
}
