/*
 * Describes one line held in SdkTicketAdd's ticketItems list: product uid and name, quantity, buy,
 * sell and customer prices, discounts, totals, and optional batch costs, serial numbers,
 * attributes, guider data, remark, cycle and pass-product objects and reminders. Every value comes
 * in through setters after the no-argument constructor. Nothing here derives totalAmount or
 * totalProfit from quantity and prices, so those must arrive already computed.
 */
package cn.valririo.www.vo;

import cn.valririo.www.mo.MatchSceneMarketingRule;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkNextConsumptionReminder;
import cn.valririo.www.mo.SdkSaleGuider;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class SdkTicketAddItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Null until set; the setter keeps the caller's list by reference, as every list field in this
     * class does.
     */
    private List<ProductBatchCost> batchCosts;
    /**
     * buyPrice, customerPrice and sellPrice are independent BigDecimal values starting null; no
     * method compares them or picks one.
     */
    private BigDecimal buyPrice;
    /**
     * Stored apart from the item-level discount and from the isCustomerDiscount flag; nothing
     * keeps the three consistent.
     */
    private BigDecimal customerDiscount;
    private BigDecimal customerPrice;
    private BigDecimal discount;
    private List<SdkDiscountDetail> discountDetails;
    /**
     * A Long array, not a list, so its length is fixed once set; elements may be null, and it is
     * separate from sdkSaleGuiders.
     */
    private Long[] guiderUidList;
    /**
     * An int flag starting at 0; the class places no range on it.
     */
    private int isCustomerDiscount;
    private List<MatchSceneMarketingRule> matchSceneMarketingRuleList;
    private String name;
    /**
     * A String uid, unlike the long productUid and promotion uids, so it starts null rather than
     * 0.
     */
    private String packageUid;
    private String productAttribute1;
    private String productAttribute2;
    /**
     * productOrderItemId, productUid, promotionPassProductUid and promotionRuleUid are primitive
     * longs that read 0 when never set, so an unset uid cannot be told apart from 0.
     */
    private long productOrderItemId;
    /**
     * A list of Strings; no check ties its size to quantity.
     */
    private List<String> productSns;
    private long productUid;
    private long promotionPassProductUid;
    private long promotionRuleUid;
    /**
     * A BigDecimal, so it can hold fractions; the class accepts null, zero and negative values
     * alike.
     */
    private BigDecimal quantity;
    /**
     * A TicketItemRemark object rather than a String as in the other classes, so it starts null
     * and is shared by reference.
     */
    private TicketItemRemark remark;
    private List<SdkSaleGuider> sdkSaleGuiders;
    private SdkTicketCycleProduct sdkTicketCycleProduct;
    private SdkCustomerPassProductCost sdkcustomerPassProductCost;
    private BigDecimal sellPrice;
    private List<SdkTicketAddItemAttribute> ticketItemAttributes;
    /**
     * The single reminder and the reminder list are separate fields; setting one leaves the other
     * untouched.
     */
    private SdkNextConsumptionReminder ticketItemNextConsumptionReminder;
    private List<SdkNextConsumptionReminder> ticketItemNextConsumptionReminders;
    /**
     * Null until set and never computed here; for example, quantity 2 and sellPrice 5.00 still
     * leave totalAmount null unless the caller sets it to 10.00.
     */
    private BigDecimal totalAmount;
    private BigDecimal totalProfit;

    public SdkTicketAddItem() {
    }

    public List<ProductBatchCost> getBatchCosts() {
        return batchCosts;
    }

    public void setBatchCosts(List<ProductBatchCost> batchCosts) {
        this.batchCosts = batchCosts;
    }

    public BigDecimal getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(BigDecimal buyPrice) {
        this.buyPrice = buyPrice;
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

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public List<SdkDiscountDetail> getDiscountDetails() {
        return discountDetails;
    }

    public void setDiscountDetails(List<SdkDiscountDetail> discountDetails) {
        this.discountDetails = discountDetails;
    }

    /**
     * Returns the array itself, so writes to its elements change this item.
     */
    public Long[] getGuiderUidList() {
        return guiderUidList;
    }

    public void setGuiderUidList(Long[] guiderUidList) {
        this.guiderUidList = guiderUidList;
    }

    public int getIsCustomerDiscount() {
        return isCustomerDiscount;
    }

    public void setIsCustomerDiscount(int isCustomerDiscount) {
        this.isCustomerDiscount = isCustomerDiscount;
    }

    public List<MatchSceneMarketingRule> getMatchSceneMarketingRuleList() {
        return matchSceneMarketingRuleList;
    }

    public void setMatchSceneMarketingRuleList(List<MatchSceneMarketingRule> matchSceneMarketingRuleList) {
        this.matchSceneMarketingRuleList = matchSceneMarketingRuleList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageUid() {
        return packageUid;
    }

    public void setPackageUid(String packageUid) {
        this.packageUid = packageUid;
    }

    public String getProductAttribute1() {
        return productAttribute1;
    }

    public void setProductAttribute1(String productAttribute1) {
        this.productAttribute1 = productAttribute1;
    }

    public String getProductAttribute2() {
        return productAttribute2;
    }

    public void setProductAttribute2(String productAttribute2) {
        this.productAttribute2 = productAttribute2;
    }

    public long getProductOrderItemId() {
        return productOrderItemId;
    }

    public void setProductOrderItemId(long productOrderItemId) {
        this.productOrderItemId = productOrderItemId;
    }

    public List<String> getProductSns() {
        return productSns;
    }

    public void setProductSns(List<String> productSns) {
        this.productSns = productSns;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public long getPromotionPassProductUid() {
        return promotionPassProductUid;
    }

    public void setPromotionPassProductUid(long promotionPassProductUid) {
        this.promotionPassProductUid = promotionPassProductUid;
    }

    public long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public TicketItemRemark getRemark() {
        return remark;
    }

    public void setRemark(TicketItemRemark remark) {
        this.remark = remark;
    }

    public List<SdkSaleGuider> getSdkSaleGuiders() {
        return sdkSaleGuiders;
    }

    public void setSdkSaleGuiders(List<SdkSaleGuider> sdkSaleGuiders) {
        this.sdkSaleGuiders = sdkSaleGuiders;
    }

    public SdkTicketCycleProduct getSdkTicketCycleProduct() {
        return sdkTicketCycleProduct;
    }

    public void setSdkTicketCycleProduct(SdkTicketCycleProduct sdkTicketCycleProduct) {
        this.sdkTicketCycleProduct = sdkTicketCycleProduct;
    }

    public SdkCustomerPassProductCost getSdkcustomerPassProductCost() {
        return sdkcustomerPassProductCost;
    }

    public void setSdkcustomerPassProductCost(SdkCustomerPassProductCost sdkcustomerPassProductCost) {
        this.sdkcustomerPassProductCost = sdkcustomerPassProductCost;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public List<SdkTicketAddItemAttribute> getTicketItemAttributes() {
        return ticketItemAttributes;
    }

    public void setTicketItemAttributes(List<SdkTicketAddItemAttribute> ticketItemAttributes) {
        this.ticketItemAttributes = ticketItemAttributes;
    }

    public SdkNextConsumptionReminder getTicketItemNextConsumptionReminder() {
        return ticketItemNextConsumptionReminder;
    }

    public void setTicketItemNextConsumptionReminder(SdkNextConsumptionReminder ticketItemNextConsumptionReminder) {
        this.ticketItemNextConsumptionReminder = ticketItemNextConsumptionReminder;
    }

    public List<SdkNextConsumptionReminder> getTicketItemNextConsumptionReminders() {
        return ticketItemNextConsumptionReminders;
    }

    public void setTicketItemNextConsumptionReminders(List<SdkNextConsumptionReminder> ticketItemNextConsumptionReminders) {
        this.ticketItemNextConsumptionReminders = ticketItemNextConsumptionReminders;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getTotalProfit() {
        return totalProfit;
    }

    public void setTotalProfit(BigDecimal totalProfit) {
        this.totalProfit = totalProfit;
    }
}
