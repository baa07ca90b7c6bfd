/*
 * Wraps one checkout's discount result: on construction it splits and prepares the context
 * basket's items and shares that list with the handler context. It then answers questions about
 * totals, tax, service fee, rounding, coupons, cards, points and promotion use by walking the
 * items' discount composites. The four managers and the discount chain are built once in the
 * constructor, and each of them receives this object. Coupon building, card allocation and reward
 * points run only when their getters are called. Groupings by composite group and by promotion
 * configuration are rebuilt on every call, while item discount groups and reward points are cached
 * after first use.
 */
package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.discount.request.PromotionRule;
import cn.garravan.valririo.checkout.discount.request.PromotionSnapshot;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.BasketItemDiscountGroup;
import cn.garravan.valririo.checkout.vo.Coupon;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountConfiguration;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountMode;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.DiscountSwitch;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchedRuleItem;
import cn.garravan.valririo.checkout.vo.PromotionReason;
import cn.garravan.valririo.checkout.vo.PromotionReasonType;
import cn.garravan.valririo.checkout.vo.PropertyBag;
import cn.garravan.valririo.checkout.vo.RedemptionBasketItem;
import cn.garravan.valririo.checkout.vo.ShoppingCard;
import cn.garravan.valririo.checkout.discount.chain.DiscountChain;
import cn.garravan.valririo.checkout.discount2.DiscountEngine;
import cn.garravan.valririo.checkout.discount.request.CustomerPassProduct;
import cn.garravan.valririo.checkout.discount.request.PromotionPackage;
import cn.garravan.valririo.checkout.util.BasketItemSplitter;
import cn.garravan.valririo.checkout.util.DecimalUtil;
import cn.garravan.valririo.checkout.util.RoundingUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 折扣后的订单 把折扣后的订单项列表、可用的优惠券列表、可用的购物卡列表都封装了起来
 */
public class DiscountedBasket extends app.checkout.engine.discount.result.DiscountResult {

    /**
     * 可兑换商品项列表
     */
    private List<RedemptionBasketItem> redemptionBasketItems = new ArrayList<>();

    /**
     * Source of the basket, rates, user id, credential coupons and cards, and the handler context;
     * every derived amount here reads from it.
     */
    private DiscountContext discountContext;
    /**
     * 折扣执行器
     */
    private DiscountChain discountHandler;

    /**
     * 所有订单项列表
     */
    private List<BasketItem> basketItems;

    /**
     * Returns the live list held here, the same object pushed into the handler context's basket,
     * so changes made through it show up in both.
     */
    public List<BasketItem> getBasketItems2() {
        return basketItems;
    }

    /**
     * Filled through setCoupon; getCoupon runs the coupon manager before returning it.
     */
    private Coupon coupon;

    // 优惠券管理器
    private CouponManager couponManager;
    // 积分计算器
    private CustomerRewardPointCalculator rewardPointCalculator;
    // 点折管理器
    private PointDiscountHolder itemManager;
    // 单据属性
    private PropertyBag propertyBag;
    // 支付方式分配器，主要管储值卡
    private PaymentAllocator shoppingCardManager;

    // 附加价、兑换价
    private BigDecimal additionalPrice;
    private BigDecimal redemptionPrice;
    // 积分
    private BigDecimal customerRewardPoint;

    /**
     * Cache for getBasketItemDiscountGroups; null means the items have not been grouped yet.
     */
    private List<BasketItemDiscountGroup> basketItemDiscountGroups;

    // 构造器
    public DiscountedBasket(DiscountContext discountContext) {

        // 创建几个管理器
        this.couponManager = new CouponManager(this);
        // Every helper is given this object before initDiscounted runs; the payment allocator also
        // takes the context directly, since the discountContext field is still null at this point.
        this.rewardPointCalculator = new CustomerRewardPointCalculator(this);
        this.itemManager = new PointDiscountHolder(this);
        this.discountHandler=new DiscountChain(this);
        this.shoppingCardManager= new PaymentAllocator(discountContext, this);
        this.propertyBag = new PropertyBag();
        this.discountContext = discountContext;
        // Runs last because it reads discountContext, which is assigned on the line above.
        this.initDiscounted();
    }

    public DiscountChain getDiscountHandler() {
        return discountHandler;
    }

    /**
     * Replaces the chain built in the constructor; this setter does not hand this object to the
     * replacement.
     */
    public void setDiscountHandler(DiscountChain discountHandler) {
        this.discountHandler = discountHandler;
    }

    /**
     * @param basketItems 所有订单项列表
     */
    public void setBasketItems(List<BasketItem> basketItems) {
        this.basketItems = basketItems;
        // Keeps the handler context's basket on the same list, so both sides see identical items;
        // skipped when there is no handler context.
        if (discountContext.getHandlerContext() != null) {
            discountContext.getHandlerContext().getBasket().setBasketItems(this.basketItems);
        }
    }

    /**
     * 附加价
     */
    public void setAdditionalPrice(BigDecimal additionalPrice) {
        this.additionalPrice = additionalPrice;
    }

    public Coupon getCoupon() {
        // buildCoupon runs on every call before the field is read, so callers get whatever the
        // field holds after that call.
        couponManager.buildCoupon();
        return coupon;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    /**
     * Returns the live list, which starts empty at construction.
     */
    public List<RedemptionBasketItem> getRedemptionBasketItems() {
        return redemptionBasketItems;
    }

    public void setRedemptionPrice(BigDecimal redemptionPrice) {
        this.redemptionPrice = redemptionPrice;
    }

    public PointDiscountHolder getItemManager() {
        return itemManager;
    }

    public DiscountContext getDiscountContext() {
        return discountContext;
    }

    /**
     * 初始化折扣
     */
    public void initDiscounted() {

        // When the context has no basket or no items, basketItems keeps its previous value (null
        // on first construction), and every method here that loops over it needs setBasketItems
        // first.
        if (discountContext.getBasket() != null && discountContext.getBasket().getBasketItems() != null) {
            // Items are split first and then prepared with access to this result; the prepared
            // list replaces the split one, and only it is kept.
            this.basketItems = BasketItemSplitter.splitItems(discountContext.getBasket().getBasketItems());

            this.basketItems = BasketItemSplitter.prepareItems(this, this.basketItems);
            for (BasketItem basketItem : this.basketItems) {
                // Each prepared item gets its own initDiscounted call before the list is shared.
                basketItem.initDiscounted();
            }
            DiscountEngine handlerContext = discountContext.getHandlerContext();
            if (handlerContext != null) {
                // The handler context's basket is pointed at this same list object, not at a copy.
                handlerContext.getBasket().setBasketItems(basketItems);
            }
        }
    }

    /**
     * 计算最终应付金额
     */
    public BigDecimal getTotalAmountAfterDiscountAppliedWithAdditionalPrice() {
        BigDecimal totalMoney = getTotalMoneyWithTaxAndServiceFee();

        // Final payable is the tax-inclusive items plus the taxed service fee, minus rounding. For
        // example, 100.37 with a rounding of 0.37 gives 100.00. getRounding recomputes the same
        // total internally.
        return totalMoney.subtract(getRounding());
    }

    /**
     * 计算含税的订单项金额加上含税的服务费
     */
    public BigDecimal getTotalMoneyWithTaxAndServiceFee() {
        // A null mode is passed, as in every internal total here; what null selects is decided by
        // BasketItemSplitter.
        BigDecimal totalMoney = getTotalMoneyWithTax(null);
        totalMoney = totalMoney.add(getServiceFeeWithTax());

        return totalMoney;
    }

    public BigDecimal getTaxFee() {
        // Item tax plus the service fee's own tax, which is zero when the tax switch is off or no
        // tax rate is set.
        BigDecimal taxFee = getTotalTaxMoney(null).add(getServiceFeeTax());

        return taxFee;
    }

    /**
     * 计算含税的订单项金额
     */
    public BigDecimal getTotalMoneyWithTax(DiscountMode discountMode) {
        return BasketItemSplitter.getTotalMoneyWithTax(discountMode, basketItems);
    }

    /**
     * 计算未税的订单项金额
     */
    public BigDecimal getTotalMoneyWithoutTax(DiscountMode discountMode) {
        return BasketItemSplitter.getTotalMoneyWithoutTax(discountMode, basketItems);
    }

    public BigDecimal getTotalMoney(DiscountMode discountMode) {
        return BasketItemSplitter.getTotalMoney(discountMode, basketItems);
    }

    public BigDecimal getTotalOriginalMoneyWithTax(DiscountMode discountMode) {
        return BasketItemSplitter.getTotalOriginalMoneyWithTax(discountMode, basketItems);
    }

    public BigDecimal getTotalOriginalMoneyWithoutTax(DiscountMode discountMode) {
        return BasketItemSplitter.getTotalOriginalMoneyWithoutTax(discountMode, basketItems);
    }

    public BigDecimal getTotalTaxMoney(DiscountMode discountMode) {
        return BasketItemSplitter.getTotalTaxMoney(discountMode, basketItems);
    }

    public BigDecimal getServiceFeeWithTax() {

        // The untaxed fee plus its tax; each part is rounded on its own before they are added.
        return getServiceFee().add(getServiceFeeTax());
    }

    public BigDecimal getServiceFee() {
        BigDecimal result = BigDecimal.ZERO;
        // With no rate there is no service fee, so both the fee and its tax come out zero.
        if (discountContext.getServiceFeeRate() == null) return result;
        result = BigDecimal.ZERO;
        // The per-user switch picks the base: either discounted untaxed item money, or the
        // original untaxed money before any discount.
        BigDecimal amount = DiscountSwitch.serviceFeeBaseOnDiscountResult(discountContext.getUserId())
                ? getTotalMoneyWithoutTax(null)
                : getTotalOriginalMoneyWithoutTax(null);
        // Fee = base × rate ÷ RATE_BASE, then rounded; for example, a base of 200 and a rate equal
        // to a tenth of RATE_BASE gives 20.
        result = amount.multiply(discountContext.getServiceFeeRate()).divide(DecimalUtil.RATE_BASE);

        return DecimalUtil.round(result);
    }

    public BigDecimal getServiceFeeTax() {
        BigDecimal result = BigDecimal.ZERO;
        // Tax is added to the service fee only when the per-user switch allows it.
        if(!DiscountSwitch.serviceFeeLevyTax(discountContext.getUserId())) {

            return result;
        }
        if (discountContext.getTaxFeeRate() == null) return result;

        // The tax is taken on the already rounded fee, which getServiceFee recomputes on each
        // call.
        result = getServiceFee().multiply(discountContext.getTaxFeeRate()).divide(DecimalUtil.RATE_BASE);

        return DecimalUtil.round(result);
    }

    public BigDecimal getPaymentDiscountMoney(String paymentModelKey) {
        // Type 0 counts payment discounts of both signs.
        return getPaymentDiscount(paymentModelKey, 0);
    }

    /**
     * Sums the discount money of composites whose group model is a payment discount, limited to
     * one model key unless the key is null, and returns the sum negated. statisticType 1 keeps
     * only negative amounts, 2 keeps only positive ones, and any other value keeps all. With
     * composites −5 and +2, type 0 gives 3, type 1 gives 5 and type 2 gives −2.
     */
    public BigDecimal getPaymentDiscount(String paymentModelKey, int statisticType) {
        BigDecimal discountMoney = BigDecimal.ZERO;
        DiscountModel discountModel;
        for (BasketItem basketItem : basketItems) {
            List<DiscountComposite> discountComposites = basketItem.getDiscountComposites();
            for (DiscountComposite discountComposite : discountComposites) {
                discountModel = discountComposite.getDiscountCompositeGroup().getDiscountModel();
                if (discountModel.getDiscountModelType() != DiscountModelType.PAYMENT_DISCOUNT)
                    continue;

                if (null != paymentModelKey && !paymentModelKey.equals(discountModel.getModelKey()))
                    continue;
                BigDecimal compositeMoney = discountComposite.getDiscountMoney();

                if ((statisticType == 1 && compositeMoney.compareTo(BigDecimal.ZERO) >= 0)
                        || (statisticType == 2 && compositeMoney.compareTo(BigDecimal.ZERO) <= 0)) {
                    continue;
                }

                discountMoney = discountMoney.add(compositeMoney);
            }
        }
        return discountMoney.multiply(new BigDecimal(-1));
    }

    /**
     * Distinct groups in first-seen order across all items; duplicates are dropped through
     * List.contains, which uses equals, so the cost grows with groups times composites.
     */
    public List<DiscountCompositeGroup> getDiscountCompositeGroups() {
        List<DiscountCompositeGroup> discountCompositeGroups = new ArrayList<>();
        for (BasketItem basketItem : basketItems) {
            List<DiscountComposite> discountComposites = basketItem.getDiscountComposites();
            for (DiscountComposite discountComposite : discountComposites) {
                if (discountCompositeGroups.contains(discountComposite.getDiscountCompositeGroup()))
                    continue;
                discountCompositeGroups.add(discountComposite.getDiscountCompositeGroup());
            }
        }
        return discountCompositeGroups;
    }

    /**
     * Merges groups into one configuration per pair of snapshot and model type. Groups that all
     * have snapshot S, with types T, T, U and use counts 2, 1, 1, give two configurations: T with
     * used count 3 and two groups, and U with 1. New configuration objects are built on every
     * call.
     */
    public List<DiscountConfiguration> getDiscountConfigurations() {
        List<DiscountConfiguration> discountConfigurations = new ArrayList<>();

        List<DiscountCompositeGroup> groups = getDiscountCompositeGroups();

        for (DiscountCompositeGroup group : groups) {
            DiscountConfiguration discountConfiguration = null;
            DiscountModel discountModel = group.getDiscountModel();
            PromotionSnapshot rc = discountModel.getPromotionRuleConfiguration();
            for (DiscountConfiguration existing : discountConfigurations) {
                if (existing.getConfiguration().isSame(rc)
                        && existing.getDiscountModelType() == discountModel.getDiscountModelType()) {
                    discountConfiguration = existing;
                }
            }
            if (discountConfiguration == null) {
                discountConfiguration = new DiscountConfiguration(discountContext, this, discountModel.getDiscountModelType(), rc);
                discountConfigurations.add(discountConfiguration);
            }

            discountConfiguration.setUsedCount(discountConfiguration.getUsedCount() + group.getUseCount());
            discountConfiguration.getDiscountCompositeGroups().add(group);
        }

        return discountConfigurations;
    }

    /**
     * Totals expected counts per expected rule item across all groups, matching items by
     * reference; groups counting the same item 2 and 3 yield one entry with 5. Fresh entries are
     * created, so the groups' own items keep their counts.
     */
    public List<ExpectedMatchedRuleItem> getExpectedMatchedRuleItems() {
        List<DiscountCompositeGroup> groups = getDiscountCompositeGroups();
        List<ExpectedMatchedRuleItem> library = new ArrayList<ExpectedMatchedRuleItem>();
        for (DiscountCompositeGroup group : groups) {
            List<ExpectedMatchedRuleItem> items = group.getExpectedRuleItems();
            for (ExpectedMatchedRuleItem item : items) {
                ExpectedMatchedRuleItem found = null;

                for (ExpectedMatchedRuleItem existing : library) {
                    if (item.getExpectedRuleItem() == existing.getExpectedRuleItem()) {
                        found = existing;
                        break;
                    }
                }
                if (found != null) {
                    found.setExpectedCount(found.getExpectedCount() + item.getExpectedCount());
                } else {
                    library.add(new ExpectedMatchedRuleItem(item.getExpectedRuleItem(), item.getExpectedCount()));
                }
            }
        }

        return library;
    }

    public List<BasketItemDiscountGroup> getBasketItemDiscountGroups() {
        // Built once, then reused for the rest of this object's life.
        if (basketItemDiscountGroups != null) return basketItemDiscountGroups;

        BasketItemGrouper grouper = new BasketItemGrouper(this);
        basketItemDiscountGroups = grouper.groupItemDiscounts();

        return basketItemDiscountGroups;
    }


    /**
     * Flattens the cached groups' discounts into a new list, in group order.
     */
    public List<BasketItemDiscount> getBasketItemDiscounts() {
        List<BasketItemDiscount> discounts = new ArrayList<>();
        List<BasketItemDiscountGroup> groups = getBasketItemDiscountGroups();
        for (BasketItemDiscountGroup group : groups) {
            discounts.addAll(group.getBasketItemDiscounts());
        }
        return discounts;
    }


    /**
     * Gives a reason for credential coupons that were not used. A coupon whose rule uid is 0 gets
     * a not-found message keyed by its code. A reason recorded by the handler context comes next,
     * keyed as name(code). Otherwise a coupon gets CountLimit only if other coupons of the same
     * rule were used and it was not. Requires a handler context.
     */
    public Map<String, String> getCouponLimitReasons() {
        // 按活动统计已用的券
        Map<Long, List<String>> promCoupons = new HashMap<>();
        List<DiscountConfiguration> discountConfigurations = getDiscountConfigurations();
        for (DiscountConfiguration discountConfiguration : discountConfigurations) {
            Set<Coupon> coupons = discountConfiguration.getUsedCouponDiscountMoneys().keySet();
            for (Coupon coupon : coupons) {
                // Used codes are grouped by rule uid across all configurations.
                long promotionRuleUid = coupon.getPromotionCoupon().getPromotionRule().getUid();
                List<String> usedCouponCodes = promCoupons.get(promotionRuleUid);
                if (usedCouponCodes == null) {
                    usedCouponCodes = new ArrayList<>();
                    promCoupons.put(promotionRuleUid, usedCouponCodes);
                }
                usedCouponCodes.add(coupon.getCode());
            }
        }
        Map<String, String> couponsReasons = new HashMap<>();
        for (Coupon coupon : discountContext.getDiscountCredential().getCoupons()) {
            PromotionRule promotion = coupon.getPromotionCoupon().getPromotionRule();
            if (promotion.getUid() == 0) {
                couponsReasons.put(coupon.getCode(), "活动不存在");
                continue;
            }
            List<String> usedCouponCodes = promCoupons.get(promotion.getUid());

            PromotionReason promotionReason = discountContext.getHandlerContext().findReason(promotion);
            if (promotionReason != null) {
                couponsReasons.put(promotion.getName() + "(" + coupon.getCode() + ")", promotionReason.getReason());
                continue;
            }
            // Example: rule R used coupon A, but the credential also holds B; B gets CountLimit
            // and A gets no entry. If no coupon of a rule was used, none of its coupons gets an
            // entry.
            if (usedCouponCodes != null && !usedCouponCodes.contains(coupon.getCode())) {
                String reason = PromotionReasonType.CountLimit.getReason();
                couponsReasons.put(promotion.getName() + "(" + coupon.getCode() + ")", reason);
            }
        }

        return couponsReasons;
    }

    /**
     * Codes come from each configuration's used-coupon keys; a coupon found in two configurations
     * is listed twice.
     */
    public List<String> getUsedCouponCodes() {
        List<String> usedCouponCodes = new ArrayList<>();

        List<DiscountConfiguration> discountConfigurations = getDiscountConfigurations();
        for (DiscountConfiguration discountConfiguration : discountConfigurations) {
            Set<Coupon> coupons = discountConfiguration.getUsedCouponDiscountMoneys().keySet();
            for (Coupon coupon : coupons) {
                usedCouponCodes.add(coupon.getCode());
            }
        }

        return usedCouponCodes;
    }

    /**
     * Sums what each configuration records for this card; a configuration with no entry for it
     * adds zero.
     */
    public BigDecimal getUsedShoppingCardMoney(ShoppingCard shoppingCard) {
        BigDecimal usedMoney = BigDecimal.ZERO;

        List<DiscountConfiguration> discountConfigurations = getDiscountConfigurations();
        for (DiscountConfiguration discountConfiguration : discountConfigurations) {
            BigDecimal configurationMoney = discountConfiguration.getUsedShoppingCardUnpayMoneys().get(shoppingCard);
            if (configurationMoney == null)
                configurationMoney = BigDecimal.ZERO;
            usedMoney = usedMoney.add(configurationMoney);
        }

        return usedMoney;
    }

    public List<ShoppingCard> getShoppingCards() {
        // Allocation runs on every call, before the credential's cards are returned.
        shoppingCardManager.allocate();

        return discountContext.getDiscountCredential().getShoppingCards();
    }

    /**
     * A null configuration sums every configuration; otherwise only configurations with a matching
     * snapshot are summed.
     */
    public BigDecimal getUsedPromotionDiscountMoney(PromotionSnapshot configuration) {
        BigDecimal usedDiscountMoney = BigDecimal.ZERO;

        List<DiscountConfiguration> discountConfigurations = getDiscountConfigurations();
        for (DiscountConfiguration discountConfiguration : discountConfigurations) {
            if (configuration != null && !configuration.isSame(discountConfiguration.getConfiguration()))
                continue;
            usedDiscountMoney = usedDiscountMoney.add(discountConfiguration.getUsedPromotionDiscountMoney());
        }

        return usedDiscountMoney;
    }

    public int getPromotionUseCount(PromotionSnapshot configuration) {
        int promotionUseCount = 0;
        List<DiscountCompositeGroup> discountCompositeGroups = getDiscountCompositeGroups();
        for (DiscountCompositeGroup discountCompositeGroup : discountCompositeGroups) {
            PromotionSnapshot groupConfiguration = discountCompositeGroup.getDiscountModel().getPromotionRuleConfiguration();
            // isSame is called on the group's snapshot, with the argument passed in.
            if (!groupConfiguration.isSame(configuration))
                continue;
            promotionUseCount += discountCompositeGroup.getUseCount();
        }

        return promotionUseCount;
    }

    /**
     * Counts the uses of groups whose snapshot's package uid equals the pass product uid.
     */
    public int getCustomerPassProductUseCount(CustomerPassProduct customerPassProduct) {
        int promotionUseCount = 0;
        List<DiscountCompositeGroup> discountCompositeGroups = getDiscountCompositeGroups();
        for (DiscountCompositeGroup discountCompositeGroup : discountCompositeGroups) {
            PromotionSnapshot groupConfiguration = discountCompositeGroup.getDiscountModel().getPromotionRuleConfiguration();
            PromotionPackage promotionPackage = groupConfiguration.getPromotionPackage();
            if (customerPassProduct.getCustomerPassProductUid() != promotionPackage.getUid()) {
                continue;
            }
            promotionUseCount += discountCompositeGroup.getUseCount();
        }

        return promotionUseCount;
    }

    public BigDecimal getCustomerPassProductMoney() {
        BigDecimal paidMoney = BigDecimal.ZERO;
        for (BasketItem basketItem : basketItems) {
            // Tax-inclusive, after-discount money of items that carry a pass product discount;
            // getRounding leaves this money out of the amount it rounds.
            if (basketItem.hasDiscountType(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                paidMoney = paidMoney.add(basketItem.getSellMoneyAfterDiscountWithTax());
            }
        }

        return paidMoney;
    }

    public BigDecimal getCustomerRewardPoint() {
        // Computed once by the calculator and cached; later changes to the items do not update it.
        if (customerRewardPoint == null) {
            customerRewardPoint = rewardPointCalculator.calculate();
        }
        return customerRewardPoint;
    }

    public BigDecimal getRounding() {
        // Rounding is computed only on money not covered by pass products: a payable of 120 with
        // 20 of pass-product money is rounded on 100.
        BigDecimal paidMoney = getTotalMoneyWithTaxAndServiceFee().subtract(getCustomerPassProductMoney());
        BigDecimal roundingPrice = RoundingUtil.getRounding(discountContext, paidMoney);

        return roundingPrice;
    }

    public BigDecimal getAppliedCustomerPoint() {
        BigDecimal customerPoint = BigDecimal.ZERO;
        for (BasketItem basketItem : basketItems) {
            List<DiscountComposite> discountComposites = basketItem.getDiscountComposites();
            for (DiscountComposite discountComposite : discountComposites) {
                customerPoint = customerPoint.add(discountComposite.getCustomerPoint());
            }
        }

        return customerPoint;
    }

    public BigDecimal getAppliedMoneyFromCustomerPoint() {
        BigDecimal appliedMoney = BigDecimal.ZERO;
        for (BasketItem basketItem : basketItems) {
            List<DiscountComposite> discountComposites = basketItem.getDiscountComposites();
            for (DiscountComposite discountComposite : discountComposites) {
                appliedMoney = appliedMoney.add(discountComposite.getMoneyFromCustomerPoint());
            }
        }

        return appliedMoney;
    }

    /**
     * Same as getCustomerPassProductUseCount.
     */
    public int getPassProductUseCount(CustomerPassProduct customerPassProduct) {
        return getCustomerPassProductUseCount(customerPassProduct);
    }

    /**
     * The shopping cards with the money each pays (realUseAmount), as getShoppingCards.
     */
    public List<ShoppingCard> getShoppingCardUseMoney() {
        return getShoppingCards();
    }

    // ============ The names the selling screens use for the results above ============

    /** The reward points the customer earns (getCustomerRewardPoint). */
    @Override
    public BigDecimal getBasketAmount() {
        return getCustomerRewardPoint();
    }

    /** All tax: on the items and on the service fee (getTaxFee). */
    public BigDecimal getMoneyWithTax() {
        return getTaxFee();
    }

    /** The amount rounding takes off (getRounding). */
    public BigDecimal getRoundingAdjustment() {
        return getRounding();
    }

    /** What the customer pays (getTotalAmountAfterDiscountAppliedWithAdditionalPrice). */
    public BigDecimal getFinalPayable() {
        return getTotalAmountAfterDiscountAppliedWithAdditionalPrice();
    }

    /**
     * Alias of getAppliedCustomerPoint.
     */
    public BigDecimal getCustomerPoints() {
        return getAppliedCustomerPoint();
    }

    /**
     * Alias of getAppliedMoneyFromCustomerPoint.
     */
    public BigDecimal getCustomerPointMoney() {
        return getAppliedMoneyFromCustomerPoint();
    }

    /** The coupon the sale awards (getCoupon). */
    public Coupon getGiftCoupon() {
        return getCoupon();
    }

    /** The scene marketing matching of the sale (PointDiscountHolder.getRuleGroupList). */
    public PointDiscountHolder getMarketingResult() {
        return getItemManager();
    }
}
