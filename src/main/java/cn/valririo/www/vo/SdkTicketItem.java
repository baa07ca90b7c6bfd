/*
 * Carries one ticket item's data (product, quantity, prices, discounts, fees, guiders, attributes
 * and reminders) through getters and setters that store and return the given references without
 * copying or checks. The only logic is covertQty2Time, which reads sdkProduct and quantity and
 * renders the quantity as a span in the largest whole unit that fits the product's minutes per
 * sale unit. Constructors fill either just uid or a core set of seventeen fields; the rest start
 * null, zero or false.
 */
package cn.valririo.www.vo;

import app.util.NumberUtils;
import cn.garravan.valririo.sync.entity.SyncProductCommonAttribute;
import cn.valririo.www.mo.MatchSceneMarketingRule;
import cn.valririo.www.mo.ProductExtPrice;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkNextConsumptionReminder;
import cn.valririo.www.mo.SdkSaleGuider;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SdkTicketItem implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    /** Field-by-field copy; lists and nested objects are shared with the original. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Works only because the class implements Cloneable; without it Object.clone throws
        // CloneNotSupportedException.
        return super.clone();
    }

    /**
     * List fields start null, not empty, and setters keep the caller's list, so later changes to
     * that list show through the getter.
     */
    private List<ProductBatchCost> batchCosts;
    /**
     * BigDecimal amounts start null rather than zero; nothing in this class defaults, rounds or
     * checks them.
     */
    private BigDecimal buyPrice;
    private BigDecimal customerDiscount;
    private BigDecimal customerPrice;
    private BigDecimal depositQuantity;
    /**
     * An int with no range check; it starts at 0 unless set.
     */
    private int disableMergeAndSplit;
    private BigDecimal discount;
    private List<SdkDiscountDetail> discountDetails;
    private List<String> discountTypes;
    private boolean hasRefund;
    /**
     * Set by the seventeen-argument constructor, while isCustomerPoint next to it is only set by
     * its setter.
     */
    private int isCustomerDiscount;
    private int isCustomerPoint;
    private long kitchenOrderItemUid;
    /**
     * Declared as ArrayList rather than List, so the setter accepts only an ArrayList.
     */
    private ArrayList<MatchSceneMarketingRule> matchSceneMarketingRuleList;
    private String name;
    /**
     * Kept apart from quantity and totalAmount; no code here copies one into the other.
     */
    private BigDecimal oldQty;
    private BigDecimal oldTotalAmount;
    private long originalTicketItemUid;
    private String packageUid;
    /**
     * productAttribute1 and productAttribute2 are plain strings with no link to the
     * sdkProductAttributes list.
     */
    private String productAttribute1;
    private String productAttribute2;
    private ProductExtPrice productExtPrice;
    private long productOrderItemId;
    private List<String> productSns;
    private String productionDate;
    private long promotionPassProductUid;
    /**
     * covertQty2Time multiplies this by the product's minutes per sale unit; null here makes it
     * return null.
     */
    private BigDecimal quantity;
    private String remarks;
    private SdkCustomerPassProductCost sdkCustomerPassProductCost;
    private List<SdkGuider> sdkGuiders;
    /**
     * covertQty2Time reads the time attribute from this product; null here makes it return null.
     */
    private SdkProduct sdkProduct;
    private List<SdkProductAttribute> sdkProductAttributes;
    private SdkPromotionRule sdkPromotionRule;
    private List<SdkSaleGuider> sdkSaleGuiders;
    private SdkTicket sdkTicket;
    private SdkTicketCycleProduct sdkTicketCycleProduct;
    private BigDecimal sellPrice;
    private BigDecimal serviceFee;
    private int shelfLife;
    private BigDecimal tagsAmount;
    private BigDecimal taxFee;
    /**
     * The single reminder and the reminder list are stored separately; nothing keeps them in step.
     */
    private SdkNextConsumptionReminder ticketItemNextConsumptionReminder;
    private List<SdkNextConsumptionReminder> ticketItemNextConsumptionReminders;
    /**
     * Neither total is worked out from price and quantity here; each holds whatever a constructor
     * or setter stored.
     */
    private BigDecimal totalAmount;
    private BigDecimal totalProfit;
    private long uid;

    /**
     * Leaves every reference null, every number 0 and hasRefund false.
     */
    public SdkTicketItem() {
    }

    /**
     * Only uid is set; callers fill the rest through setters.
     */
    public SdkTicketItem(long uid) {
        this.uid = uid;
    }

    /**
     * Stores the seventeen values by reference; fields it does not take, such as serviceFee,
     * taxFee, batchCosts or the reminders, keep their defaults.
     */
    public SdkTicketItem(long uid, SdkTicket sdkTicket, List<SdkGuider> sdkGuiders, SdkProduct sdkProduct, SdkPromotionRule sdkPromotionRule, String name, BigDecimal buyPrice, BigDecimal sellPrice, BigDecimal customerPrice, BigDecimal quantity, BigDecimal discount, BigDecimal customerDiscount, BigDecimal totalAmount, BigDecimal totalProfit, int isCustomerDiscount, String productAttribute1, String productAttribute2) {
        this.uid = uid;
        this.sdkTicket = sdkTicket;
        this.sdkGuiders = sdkGuiders;
        this.sdkProduct = sdkProduct;
        this.sdkPromotionRule = sdkPromotionRule;
        this.name = name;
        this.buyPrice = buyPrice;
        this.sellPrice = sellPrice;
        this.customerPrice = customerPrice;
        this.quantity = quantity;
        this.discount = discount;
        this.customerDiscount = customerDiscount;
        this.totalAmount = totalAmount;
        this.totalProfit = totalProfit;
        this.isCustomerDiscount = isCustomerDiscount;
        this.productAttribute1 = productAttribute1;
        this.productAttribute2 = productAttribute2;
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

    public BigDecimal getDepositQuantity() {
        return depositQuantity;
    }

    public void setDepositQuantity(BigDecimal depositQuantity) {
        this.depositQuantity = depositQuantity;
    }

    public int getDisableMergeAndSplit() {
        return disableMergeAndSplit;
    }

    public void setDisableMergeAndSplit(int disableMergeAndSplit) {
        this.disableMergeAndSplit = disableMergeAndSplit;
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

    public List<String> getDiscountTypes() {
        return discountTypes;
    }

    public void setDiscountTypes(List<String> discountTypes) {
        this.discountTypes = discountTypes;
    }

    public boolean isHasRefund() {
        return hasRefund;
    }

    public void setHasRefund(boolean hasRefund) {
        this.hasRefund = hasRefund;
    }

    public int getIsCustomerDiscount() {
        return isCustomerDiscount;
    }

    public void setIsCustomerDiscount(int isCustomerDiscount) {
        this.isCustomerDiscount = isCustomerDiscount;
    }

    public int getIsCustomerPoint() {
        return isCustomerPoint;
    }

    public void setIsCustomerPoint(int isCustomerPoint) {
        this.isCustomerPoint = isCustomerPoint;
    }

    public long getKitchenOrderItemUid() {
        return kitchenOrderItemUid;
    }

    public void setKitchenOrderItemUid(long kitchenOrderItemUid) {
        this.kitchenOrderItemUid = kitchenOrderItemUid;
    }

    /**
     * Returns the stored list itself, so callers that change it change this item.
     */
    public ArrayList<MatchSceneMarketingRule> getMatchSceneMarketingRuleList() {
        return matchSceneMarketingRuleList;
    }

    public void setMatchSceneMarketingRuleList(ArrayList<MatchSceneMarketingRule> matchSceneMarketingRuleList) {
        this.matchSceneMarketingRuleList = matchSceneMarketingRuleList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getOldQty() {
        return oldQty;
    }

    public void setOldQty(BigDecimal oldQty) {
        this.oldQty = oldQty;
    }

    public BigDecimal getOldTotalAmount() {
        return oldTotalAmount;
    }

    public void setOldTotalAmount(BigDecimal oldTotalAmount) {
        this.oldTotalAmount = oldTotalAmount;
    }

    public long getOriginalTicketItemUid() {
        return originalTicketItemUid;
    }

    public void setOriginalTicketItemUid(long originalTicketItemUid) {
        this.originalTicketItemUid = originalTicketItemUid;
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

    public ProductExtPrice getProductExtPrice() {
        return productExtPrice;
    }

    public void setProductExtPrice(ProductExtPrice productExtPrice) {
        this.productExtPrice = productExtPrice;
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

    public String getProductionDate() {
        return productionDate;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public long getPromotionPassProductUid() {
        return promotionPassProductUid;
    }

    public void setPromotionPassProductUid(long promotionPassProductUid) {
        this.promotionPassProductUid = promotionPassProductUid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public SdkCustomerPassProductCost getSdkCustomerPassProductCost() {
        return sdkCustomerPassProductCost;
    }

    public void setSdkCustomerPassProductCost(SdkCustomerPassProductCost sdkCustomerPassProductCost) {
        this.sdkCustomerPassProductCost = sdkCustomerPassProductCost;
    }

    public List<SdkGuider> getSdkGuiders() {
        return sdkGuiders;
    }

    public void setSdkGuiders(List<SdkGuider> sdkGuiders) {
        this.sdkGuiders = sdkGuiders;
    }

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    public void setSdkProduct(SdkProduct sdkProduct) {
        this.sdkProduct = sdkProduct;
    }

    public List<SdkProductAttribute> getSdkProductAttributes() {
        return sdkProductAttributes;
    }

    public void setSdkProductAttributes(List<SdkProductAttribute> sdkProductAttributes) {
        this.sdkProductAttributes = sdkProductAttributes;
    }

    public SdkPromotionRule getSdkPromotionRule() {
        return sdkPromotionRule;
    }

    public void setSdkPromotionRule(SdkPromotionRule sdkPromotionRule) {
        this.sdkPromotionRule = sdkPromotionRule;
    }

    public List<SdkSaleGuider> getSdkSaleGuiders() {
        return sdkSaleGuiders;
    }

    public void setSdkSaleGuiders(List<SdkSaleGuider> sdkSaleGuiders) {
        this.sdkSaleGuiders = sdkSaleGuiders;
    }

    public SdkTicket getSdkTicket() {
        return sdkTicket;
    }

    public void setSdkTicket(SdkTicket sdkTicket) {
        this.sdkTicket = sdkTicket;
    }

    public SdkTicketCycleProduct getSdkTicketCycleProduct() {
        return sdkTicketCycleProduct;
    }

    public void setSdkTicketCycleProduct(SdkTicketCycleProduct sdkTicketCycleProduct) {
        this.sdkTicketCycleProduct = sdkTicketCycleProduct;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public int getShelfLife() {
        return shelfLife;
    }

    public void setShelfLife(int shelfLife) {
        this.shelfLife = shelfLife;
    }

    public BigDecimal getTagsAmount() {
        return tagsAmount;
    }

    public void setTagsAmount(BigDecimal tagsAmount) {
        this.tagsAmount = tagsAmount;
    }

    public BigDecimal getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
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

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
    /**
     * Minutes in a day (24 × 60), the divisor for the day branch of covertQty2Time.
     */
    private static final BigDecimal MINUTES_PER_DAY = new BigDecimal(1440);
    /**
     * Minutes in an hour, the divisor for the hour branch of covertQty2Time.
     */
    private static final BigDecimal MINUTES_PER_HOUR = new BigDecimal(60);

    /**
     * The quantity of a timed product as a time span (days, hours or minutes, after the product's
     * minutes per sale unit), or null when the product is not sold by time.
     */
    public String covertQty2Time() {
        // With no product or no quantity there is nothing to convert, so null comes back rather
        // than a string.
        if (sdkProduct == null || quantity == null) {
            return null;
        }
        SyncProductCommonAttribute timeAttribute = sdkProduct.getTimeAttribute();
        // A product with no time attribute is not sold by time, so no span is produced.
        if (timeAttribute == null) {
            return null;
        }
        // Total minutes: quantity times the minutes one sale unit covers, e.g. 1.5 × 1440 = 2160.
        BigDecimal minutes = quantity.multiply(new BigDecimal(timeAttribute.getMinutesForSalePrice()));
        // The unit comes from the per-unit minutes, not from the total, and days are tried before
        // hours because every multiple of 1440 is also a multiple of 60. Since the per-unit value
        // divides evenly here, the quotient is quantity times a whole number, so divide without a
        // MathContext cannot hit a non-terminating result. A per-unit value of 0 also passes this
        // test and gives 0 days.
        if (timeAttribute.getMinutesForSalePrice() % 1440 == 0) {
            // E.g. 2160 / 1440 = 1.5, followed by the day suffix.
            return NumberUtils.formatDefault(minutes.divide(MINUTES_PER_DAY)) + "天";
        } else if (timeAttribute.getMinutesForSalePrice() % 60 == 0) {
            // E.g. quantity 3 at 120 minutes per unit: 360 / 60 = 6, followed by the hour suffix.
            return NumberUtils.formatDefault(minutes.divide(MINUTES_PER_HOUR)) + "小时";
        }
        // Fallback keeps raw minutes even when the total is a whole number of hours: 2 × 90 gives
        // 180 minutes, not 3 hours.
        return NumberUtils.formatDefault(minutes) + "分钟";
    }

}
