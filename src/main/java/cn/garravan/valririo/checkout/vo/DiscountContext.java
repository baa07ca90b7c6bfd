/*
 * Mutable holder of what a discount calculation reads and writes beyond the basket itself:
 * customer, engine, credentials, payment methods, fee rates, whole-order price or discount
 * overrides, and flags that steer or stop the run. Most members are plain accessors. The few with
 * logic decide whether an override is active, whether the expected matching rule selects anything,
 * and how additional rate items are added or updated by name. The credential and property bag
 * instances are created with the context and have no setters, so callers fill them through their
 * getters.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.discount2.DiscountEngine;
import cn.garravan.valririo.checkout.discount.request.CustomerCategoryRule;
import cn.garravan.valririo.checkout.util.DateHelper;
import cn.garravan.valririo.checkout.util.DecimalUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// 优惠计算上下文
public class DiscountContext {
    private boolean rewardRandomCoupon;
    private boolean isStopCalculate;
    private DiscountEngine handlerContext;
    private BasketItemDiscountMergeType mergeOrSplitType;
    private ExpectedMatchingRule expectedRule;
    private Integer userId;
    private Integer rootUserId;
    private Basket basket;
    /**
     * Plain int, so it reads 0 until set.
     */
    private int passProductCalMethod;
    private Customer customer;
    private boolean applyPassProduct;
    private boolean applyCustomerPoint;
    /**
     * For these three overrides, null means off; see the isOpen methods at the end for how each is
     * tested.
     */
    private BigDecimal entireDiscount;
    private BigDecimal entirePrice;
    private BigDecimal entireDeductAmount;
    /**
     * These back getFreeShippingGap, getShippingFee and getIsFreeShipping, whose accessor names
     * drop the private prefix.
     */
    private BigDecimal privateFreeShippingGap;
    private BigDecimal privateShippingFee;
    private boolean privateIsFreeShipping;
    /**
     * Until set, no rounding applies and tax and service fee rates are zero.
     */
    private RoundingType roundingType = RoundingType.NONE;
    private BigDecimal taxFeeRate = BigDecimal.ZERO;
    private BigDecimal serviceFeeRate = BigDecimal.ZERO;
    /**
     * This epoch default is replaced by the current time in the constructor, so a new context
     * starts dated now.
     */
    private Date discountDate = new Date(0);
    private List<Long> expectedCustomerPassProductUids;

    // 附加数据，用于购物车的附加物品进行计价
    private List<AdditionalRatePriceItem> additionalRatePriceItems = new ArrayList<>();

    /**
     * Defaults to a retail sale until a caller sets otherwise.
     */
    private SalesType salesType = SalesType.SALE;
    private SalesMode salesMode = SalesMode.retail;
    /**
     * Null by default, unlike the list fields that start as empty lists.
     */
    private List<CustomerCategoryRule> promotionRuleCustomerCategories;
    private String balanceWipeLimitPayMethods;
    /**
     * Off unless a caller turns it on.
     */
    private boolean applyPointExchangeProductAndMoneyRule = false;

    /**
     * Created once per context with no setter, so every holder of this context shares the same
     * instances; DiscountConfiguration reads coupons and shopping cards from this credential.
     */
    private DiscountCredential discountCredential = new DiscountCredential();
    private PropertyBag propertyBag = new PropertyBag();

    /**
     * Defaults to true, so pass products are auto matched unless a caller turns it off.
     */
    private boolean passProductShallAutoMatch = true;
    /**
     * paymethods starts as an empty list while choosePaymethods stays null until set.
     */
    private List<Paymethod> paymethods = new ArrayList<>();
    private List<Paymethod> choosePaymethods;

    /**
     * Written by setDeliveryType and read by getMode.
     */
    private String mode;

    public DiscountContext() {
        // An empty expected rule and uid list are created here so the getters and
        // hasExpectedUseRule can run before any setter.
        expectedRule = new ExpectedMatchingRule();
        expectedCustomerPassProductUids = new ArrayList<>();
        discountDate = new Date();
    }

    public boolean isStopCalculate() {
        return isStopCalculate;
    }

    public void setStopCalculate(boolean stopCalculate) {
        isStopCalculate = stopCalculate;
    }

    public String getBalanceWipeLimitPayMethods() {
        return balanceWipeLimitPayMethods;
    }

    public void setBalanceWipeLimitPayMethods(String balanceWipeLimitPayMethods) {
        this.balanceWipeLimitPayMethods = balanceWipeLimitPayMethods;
    }

    public void setHandlerContext(DiscountEngine handlerContext) {
        this.handlerContext = handlerContext;
    }

    public DiscountEngine getHandlerContext() {
        return handlerContext;
    }

    public BasketItemDiscountMergeType getMergeOrSplitType() {
        return mergeOrSplitType;
    }

    public void setMergeOrSplitType(BasketItemDiscountMergeType mergeOrSplitType) {
        this.mergeOrSplitType = mergeOrSplitType;
    }

    public ExpectedMatchingRule getExpectedRule() {
        return expectedRule;
    }

    public void setExpectedRule(ExpectedMatchingRule expectedRule) {
        this.expectedRule = expectedRule;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getRootUserId() {
        return rootUserId;
    }

    public void setRootUserId(Integer rootUserId) {
        this.rootUserId = rootUserId;
    }

    public Basket getBasket() {
        return basket;
    }

    public void setBasket(Basket basket) {
        this.basket = basket;
    }

    public int getPassProductCalMethod() {
        return passProductCalMethod;
    }

    public void setPassProductCalMethod(int passProductCalMethod) {
        this.passProductCalMethod = passProductCalMethod;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public boolean getApplyPassProduct() {
        return applyPassProduct;
    }

    public void setApplyPassProduct(boolean applyPassProduct) {
        this.applyPassProduct = applyPassProduct;
    }

    public boolean getApplyCustomerPoint() {
        return applyCustomerPoint;
    }

    public void setApplyCustomerPoint(boolean applyCustomerPoint) {
        this.applyCustomerPoint = applyCustomerPoint;
    }

    public BigDecimal getEntireDiscount() {
        return entireDiscount;
    }

    public void setEntireDiscount(BigDecimal entireDiscount) {
        this.entireDiscount = entireDiscount;
    }

    public BigDecimal getEntirePrice() {
        return entirePrice;
    }

    public void setEntirePrice(BigDecimal entirePrice) {
        this.entirePrice = entirePrice;
    }

    public BigDecimal getEntireDeductAmount() {
        return entireDeductAmount;
    }

    public void setEntireDeductAmount(BigDecimal entireDeductAmount) {
        this.entireDeductAmount = entireDeductAmount;
    }

    public RoundingType getRoundingType() {
        return roundingType;
    }

    public void setRoundingType(RoundingType roundingType) {
        this.roundingType = roundingType;
    }

    public BigDecimal getFreeShippingGap() {
        return privateFreeShippingGap;
    }

    public void setFreeShippingGap(BigDecimal privateFreeShippingGap) {
        this.privateFreeShippingGap = privateFreeShippingGap;
    }

    public BigDecimal getShippingFee() {
        return privateShippingFee;
    }

    public void setShippingFee(BigDecimal privateShippingFee) {
        this.privateShippingFee = privateShippingFee;
    }

    public boolean getIsFreeShipping() {
        return privateIsFreeShipping;
    }

    public void setIsFreeShipping(boolean privateIsFreeShipping) {
        this.privateIsFreeShipping = privateIsFreeShipping;
    }

    public BigDecimal getTaxFeeRate() {
        return taxFeeRate;
    }

    public void setTaxFeeRate(BigDecimal taxFeeRate) {
        this.taxFeeRate = taxFeeRate;
    }

    public BigDecimal getServiceFeeRate() {
        return serviceFeeRate;
    }

    public void setServiceFeeRate(BigDecimal serviceFeeRate) {
        this.serviceFeeRate = serviceFeeRate;
    }

    public Date getDiscountDate() {
        return discountDate;
    }

    public void setDiscountDate(Date discountDate) {
        this.discountDate = discountDate;
    }

    /**
     * Round-trips the discount date through DateHelper's format and parse, so the result keeps
     * only what that text form carries.
     */
    public Date getNormalizedDiscountDate() {
        Date date = null;
        String dateText = DateHelper.formatDate(discountDate);
        try {
            // A ParseException is swallowed and null is returned, so callers must handle a null
            // date.
            date = DateHelper.parseDate(dateText);
        } catch (ParseException e) {
        }
        return date;
    }

    public List<Long> getExpectedCustomerPassProductUids() {
        return expectedCustomerPassProductUids;
    }

    public void setExpectedCustomerPassProductUids(List<Long> expectedCustomerPassProductUids) {
        this.expectedCustomerPassProductUids = expectedCustomerPassProductUids;
    }

    public List<AdditionalRatePriceItem> getAdditionalRatePriceItems() {
        return additionalRatePriceItems;
    }

    public void setAdditionalRatePriceItems(List<AdditionalRatePriceItem> additionalRatePriceItems) {
        this.additionalRatePriceItems = additionalRatePriceItems;
    }

    /**
     * Adds or updates a rate item by name, ignoring case: an existing item keeps its original name
     * and only its rate changes, so setting "TIP" after "tip" updates the "tip" item. Returns this
     * so calls can be chained.
     */
    public DiscountContext setAdditionalRatePriceItem(String key, BigDecimal rateValue) {
        AdditionalRatePriceItem item = null;
        for (AdditionalRatePriceItem existingItem : additionalRatePriceItems) {
            if (existingItem.getName().equalsIgnoreCase(key)) {
                item = existingItem;
                break;
            }
        }
        // No match was found, so a new item named with the key as given is appended.
        if (item == null) {
            item = new AdditionalRatePriceItem();
            item.setName(key);
            additionalRatePriceItems.add(item);
        }

        item.setRate(rateValue);
        return this;
    }

    public SalesType getSalesType() {
        return salesType;
    }

    public void setSalesType(SalesType salesType) {
        this.salesType = salesType;
    }

    public SalesMode getSalesMode() {
        return salesMode;
    }

    public void setSalesMode(SalesMode salesMode) {
        this.salesMode = salesMode;
    }

    public List<CustomerCategoryRule> getPromotionRuleCustomerCategories() {
        return promotionRuleCustomerCategories;
    }

    public void setPromotionRuleCustomerCategories(List<CustomerCategoryRule> promotionRuleCustomerCategories) {
        this.promotionRuleCustomerCategories = promotionRuleCustomerCategories;
    }

    public boolean getApplyPointExchangeProductAndMoneyRule() {
        return applyPointExchangeProductAndMoneyRule;
    }

    public void setApplyPointExchangeProductAndMoneyRule(boolean applyPointExchangeProductAndMoneyRule) {
        this.applyPointExchangeProductAndMoneyRule = applyPointExchangeProductAndMoneyRule;
    }

    public DiscountCredential getDiscountCredential() {
        return discountCredential;
    }

    public PropertyBag getPropertyBag() {
        return propertyBag;
    }

    public boolean getPassProductShallAutoMatch() {
        return passProductShallAutoMatch;
    }

    public void setPassProductShallAutoMatch(boolean passProductShallAutoMatch) {
        this.passProductShallAutoMatch = passProductShallAutoMatch;
    }

    public List<Paymethod> getPaymethods() {
        return paymethods;
    }

    public void setPaymethods(List<Paymethod> paymethods) {
        this.paymethods = paymethods;
    }

    public List<Paymethod> getChoosePaymethods() {
        return choosePaymethods;
    }

    public void setChoosePaymethods(List<Paymethod> choosePaymethods) {
        this.choosePaymethods = choosePaymethods;
    }

    public String getMode() {
        return mode;
    }

    public void setDeliveryType(String mode) {
        this.mode = mode;
    }

    public boolean isRewardRandomCoupon() {
        return rewardRandomCoupon;
    }

    public void setRewardRandomCoupon(boolean rewardRandomCoupon) {
        this.rewardRandomCoupon = rewardRandomCoupon;
    }

    /**
     * True only when at least one expected rule item is selected; an empty item list returns false
     * at once, and a list with none selected also gives false.
     */
    public boolean hasExpectedUseRule() {
        int count = 0;
        if (expectedRule.getExpectedRuleItems().isEmpty()) return false;
        for (ExpectedMatchingRuleItem item : expectedRule.getExpectedRuleItems()) {
            if (item.getSelected()) count++;
        }
        return count > 0;
    }

    /**
     * Any non-null value, including zero, switches the whole-order price override on; the deduct
     * amount check below works the same way.
     */
    public boolean isOpenEntirePrice() {
        return entirePrice != null;
    }

    public boolean isOpenEntireDeductAmount() {
        return entireDeductAmount != null;
    }

    /**
     * The discount override counts as on only when it is set and not equal to
     * DecimalUtil.NO_DISCOUNT; compareTo ignores scale, so a value equal in amount but written
     * with more decimals still counts as no discount.
     */
    public boolean isOpenEntireDiscount() {
        return entireDiscount != null && entireDiscount.compareTo(DecimalUtil.NO_DISCOUNT) != 0;
    }

}
