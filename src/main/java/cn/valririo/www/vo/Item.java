/*
 * One order line as a serializable bean: the product's name, barcode and uid, its prices under
 * several schemes (buy, sell, customer, e-shop and plain price), its discounts, quantity, stored
 * total and profit, links to promotion and pass-product records, and a list of ItemAttribute
 * entries. No field is derived from another inside the class, so productTotalAmount and
 * productTotalProfit keep whatever was set even if price or quantity change later. Fields that may
 * be absent use wrapper types (Integer id, Long productUid, Boolean customerPoint), while most
 * uids and state are primitives that default to 0 or false.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class Item implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Reads 0 until set, because a primitive long cannot hold null.
     */
    private long appliedCustomerPassProductUid;
    /**
     * The list reference is stored and returned exactly as given, and it is null until
     * setAttributes is called.
     */
    private List<ItemAttribute> attributes;
    private String comment;
    private BigDecimal customerDiscount;
    /**
     * A boxed Boolean, so it has three states: true, false, and null when never set.
     */
    private Boolean customerPoint;
    private BigDecimal customerPrice;
    /**
     * Kept as one string; nothing here parses or splits it.
     */
    private String discountTypes;
    /**
     * Both this field and productEShopSellPrice exist as separate fields, and setting one leaves
     * the other unchanged.
     */
    private BigDecimal eshopSellPrice;
    /**
     * A boxed Integer, so this id can be null, whereas orderId below is a primitive long that
     * reads 0 when unset.
     */
    private Integer id;
    private boolean isCustomerDiscount;
    private BigDecimal manualDiscount;
    private long orderId;
    private String packageNo;
    private String productBarcode;
    private BigDecimal productBuyPrice;
    private BigDecimal productDiscount;
    private BigDecimal productEShopSellPrice;
    private String productName;
    private BigDecimal productPrice;
    /**
     * A BigDecimal, so fractional quantities such as 1.25 fit.
     */
    private BigDecimal productQuantity;
    private BigDecimal productSellPrice;
    /**
     * Stored, not computed: for 2 units at 3.00 each, the caller must set 6.00 itself, and the
     * value is not refreshed when either input changes.
     */
    private BigDecimal productTotalAmount;
    /**
     * Also stored as given; nothing here subtracts productBuyPrice from a sell price.
     */
    private BigDecimal productTotalProfit;
    /**
     * Reads 0 until set, since the field is a primitive long.
     */
    private long promotionRuleUid;
    private String sceneMarketingRule;
    /**
     * A primitive int that is 0 until set; this class does not define what each value means.
     */
    private int state;
    private String unit;
    /**
     * A boxed Long, so a line without a product uid reads null, and unboxing it into a long
     * without a check throws NullPointerException.
     */
    private Long productUid;

    public Item() {
    }

    public long getAppliedCustomerPassProductUid() {
        return appliedCustomerPassProductUid;
    }

    public void setAppliedCustomerPassProductUid(long appliedCustomerPassProductUid) {
        this.appliedCustomerPassProductUid = appliedCustomerPassProductUid;
    }

    public List<ItemAttribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<ItemAttribute> attributes) {
        this.attributes = attributes;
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

    public Boolean getCustomerPoint() {
        return customerPoint;
    }

    public void setCustomerPoint(Boolean customerPoint) {
        this.customerPoint = customerPoint;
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

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Under JavaBeans naming, this getter exposes a property called isCustomerDiscount, which
     * keeps it apart from the BigDecimal customerDiscount property.
     */
    public boolean getIsCustomerDiscount() {
        return isCustomerDiscount;
    }

    public void setIsCustomerDiscount(boolean isCustomerDiscount) {
        this.isCustomerDiscount = isCustomerDiscount;
    }

    public BigDecimal getManualDiscount() {
        return manualDiscount;
    }

    public void setManualDiscount(BigDecimal manualDiscount) {
        this.manualDiscount = manualDiscount;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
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

    public BigDecimal getProductDiscount() {
        return productDiscount;
    }

    public void setProductDiscount(BigDecimal productDiscount) {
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

    public BigDecimal getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(BigDecimal productPrice) {
        this.productPrice = productPrice;
    }

    public BigDecimal getProductQuantity() {
        return productQuantity;
    }

    public void setProductQuantity(BigDecimal productQuantity) {
        this.productQuantity = productQuantity;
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

    public BigDecimal getProductTotalProfit() {
        return productTotalProfit;
    }

    public void setProductTotalProfit(BigDecimal productTotalProfit) {
        this.productTotalProfit = productTotalProfit;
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

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Long getProductUid() {
        return productUid;
    }

    public void setProductUid(Long productUid) {
        this.productUid = productUid;
    }
}
