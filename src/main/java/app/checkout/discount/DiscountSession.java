/*
 * Holds the state of one discount calculation for a checkout: the split basket items with their
 * discount composites, the strategies in play, and a few lazily cached values. The constructor
 * splits the context's basket into items. Strategies then act on the session through apply, and
 * applyDiscountModel narrows the item list to run a single strategy on a subset. Totals such as
 * the payable amount, service fee, tax, rounding and payment discounts are recomputed from the
 * items on each call, mostly through BasketItemSplitter. Views such as composite groups,
 * configurations and expected rule items are rebuilt from the items' composites whenever they are
 * asked for.
 */
package app.checkout.discount;

import app.checkout.discount2.DiscountStrategy;
import app.checkout.promotion.PromotionRule;
import app.checkout.promotion.SaleContainer;
import cn.garravan.valririo.checkout.discount.request.PromotionPackage;
import cn.garravan.valririo.checkout.util.BasketItemSplitter;
import app.checkout.util.MoneyUtils;
import app.checkout.util.RoundingUtils;
import app.discount.chain.DiscountChain;

import cn.garravan.valririo.checkout.vo.Basket;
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
import cn.garravan.valririo.checkout.vo.PropertyBag;
import cn.garravan.valririo.checkout.vo.RedemptionBasketItem;
import cn.garravan.valririo.checkout.vo.ShoppingCard;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DiscountSession extends app.checkout.engine.discount.result.DiscountResult {

    /**
     * Built by DiscountGrouper on the first request and then kept, so later changes to the items
     * do not refresh it.
     */
    private List<BasketItemDiscountGroup> discountGroups;
    private Coupon coupon;
    /**
     * Filled from basketState.calculatePoints on the first read through getBasketAmount and reused
     * after that.
     */
    private BigDecimal basketAmount;
    private List<BasketItem> basketItems;
    private List<RedemptionBasketItem> redemptionItems = new ArrayList();
    /**
     * These helpers receive this session from field initializers, which run before the constructor
     * body. At that moment discountContext and discounts are still null.
     */
    private CouponAwarder couponState = new CouponAwarder(this);
    private PointContext promotionState = new PointContext(this);
    private PointRewardCalculator basketState = new PointRewardCalculator(this);
    private DiscountChain listener = new DiscountChain(this);
    private PropertyBag properties = new PropertyBag();
    private boolean recalculating = false;
    private DiscountContext discountContext;
    /**
     * Searched in order by findDiscountModel, where the first strategy of a model type wins and
     * null means none.
     */
    private List<DiscountStrategy> discounts;

    public DiscountSession(DiscountContext discountContext, List<DiscountStrategy> discounts) {
        // Both fields must be set before initBasketItems, which reads the basket from
        // discountContext.
        this.discountContext = discountContext;
        this.discounts = discounts;
        initBasketItems();
    }

    public BigDecimal getTotalWithService() {
        return getServiceFee().add(getTaxFee());
    }

    /**
     * Returns zero unless the user's switch enables tax on the service fee and a tax rate is set.
     * Otherwise the tax is the service fee times the rate, divided by MoneyUtils.PERCENT, then
     * rounded by MoneyUtils.
     */
    public BigDecimal getTaxFee() {
        BigDecimal taxFee = BigDecimal.ZERO;
        if (!DiscountSwitch.serviceFeeLevyTax(discountContext.getUserId())) {
            return taxFee;
        }
        if (discountContext.getTaxFeeRate() == null) {
            return taxFee;
        }
        taxFee = MoneyUtils.round(getServiceFee().multiply(discountContext.getTaxFeeRate()).divide(MoneyUtils.PERCENT));
        return taxFee;
    }

    /**
     * Adds up the unpaid amount recorded for this card across every configuration. A configuration
     * with no entry for the card counts as zero.
     */
    public BigDecimal getUsedCardUnpay(ShoppingCard card) {
        BigDecimal sum = BigDecimal.ZERO;
        for (DiscountConfiguration contact : getDiscountConfigurations()) {
            BigDecimal value = (BigDecimal) contact.getUsedShoppingCardUnpayMoneys().get(card);
            if (value == null) {
                value = BigDecimal.ZERO;
            }
            sum = sum.add(value);
        }
        return sum;
    }

    /**
     * Sums the discount over all items through BasketItemSplitter with a null mode, then adds the
     * tax on the service fee.
     */
    public BigDecimal getMoneyWithTax() {
        return getDiscountByMode(null).add(getTaxFee());
    }

    public BigDecimal getPaymentDiscount(String paymentType) {
        return sumPaymentDiscount(paymentType, 0);
    }

    /**
     * Sums the PAYMENT_DISCOUNT composites of all items, limited to one payment key unless
     * paymentType is null. priceType 1 keeps only negative amounts, 2 keeps only positive ones,
     * and any other value keeps all. For example, composites of -5 and +2 give 3 for priceType 0,
     * 5 for priceType 1 and -2 for priceType 2, since the sum is negated.
     */
    public BigDecimal sumPaymentDiscount(String paymentType, int priceType) {
        BigDecimal sum = BigDecimal.ZERO;
        for (BasketItem basketItem : basketItems) {
            for (DiscountComposite discountComposite : basketItem.getDiscountComposites()) {
                DiscountModel model = discountComposite.getDiscountCompositeGroup().getDiscountModel();
                if (model.getDiscountModelType() != DiscountModelType.PAYMENT_DISCOUNT ||
                        (paymentType != null && !paymentType.equals(model.getModelKey()))) {
                    continue;
                }
                BigDecimal discountMoney = discountComposite.getDiscountMoney();
                if ((priceType == 1 && discountMoney.compareTo(BigDecimal.ZERO) >= 0) ||
                        (priceType == 2 && discountMoney.compareTo(BigDecimal.ZERO) <= 0)) {
                    continue;
                }
                sum = sum.add(discountMoney);
            }
        }
        return sum.multiply(new BigDecimal(-1));
    }

    public BigDecimal getPayable() {
        // Subtotal with a null mode plus service fee and its tax. Both getFinalPayable and
        // getRoundingAdjustment build on this value.
        return getSubtotalByMode(null).add(getTotalWithService());
    }

    public BigDecimal getFinalPayable() {
        return getPayable().subtract(getRoundingAdjustment());
    }

    public BigDecimal getGrossByMode(DiscountMode mode) {
        return BasketItemSplitter.sumGross(mode, this.basketItems);
    }

    public BigDecimal getSubtotalByMode(DiscountMode mode) {
        return BasketItemSplitter.sumSubtotal(mode, this.basketItems);
    }

    public BigDecimal getNetByMode(DiscountMode mode) {
        return BasketItemSplitter.sumNet(mode, this.basketItems);
    }

    public BigDecimal getAfterDiscountByMode(DiscountMode mode) {
        return BasketItemSplitter.sumAfterDiscount(mode, this.basketItems);
    }

    public BigDecimal getDiscountByMode(DiscountMode mode) {
        return BasketItemSplitter.sumDiscount(mode, this.basketItems);
    }

    /**
     * One code per coupon key in each configuration. A coupon used under several configurations
     * appears once for each of them.
     */
    public List<String> getUsedCouponCodes() {
        List<String> codes = new ArrayList();
        for (DiscountConfiguration configuration : getDiscountConfigurations()) {
            for (Coupon coupon : configuration.getUsedCouponDiscountMoneys().keySet()) {
                codes.add(coupon.getCode());
            }
        }
        return codes;
    }

    public BigDecimal getUsedPromotionDiscount(SaleContainer promotionContainer) {
        BigDecimal promotionDiscount = BigDecimal.ZERO;
        for (DiscountConfiguration configuration : getDiscountConfigurations()) {
            // A null container sums every configuration. Otherwise only configurations equivalent
            // to it count.
            if (promotionContainer != null && !promotionContainer.isEquivalentTo(configuration.getConfiguration())) {
                continue;
            }
            promotionDiscount = promotionDiscount.add(configuration.getUsedPromotionDiscountMoney());
        }
        return promotionDiscount;
    }

    public void initBasketItems() {
        // Leaves basketItems unset when the context has no basket or no item list.
        if (discountContext.getBasket() == null || discountContext.getBasket().getBasketItems() == null) {
            return;
        }
        // The order matters: items are split first, then linked to this session, then each one
        // initializes its discounted state.
        basketItems = BasketItemSplitter.splitItems(discountContext.getBasket().getBasketItems());
        basketItems = BasketItemSplitter.attachSession(this, basketItems);
        for (BasketItem basketItem : basketItems) {
            basketItem.initDiscounted();
        }
    }

    public void setBasketItems(List<BasketItem> basketItems) {
        this.basketItems = basketItems;
    }

    public void setListener(DiscountChain listener) {
        this.listener = listener;
    }

    public void setRecalculating(boolean recalculating) {
        this.recalculating = recalculating;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    /** Applies the discount of the given model type to the given items only, then merges them back into the session items. */
    public void applyDiscountModel(DiscountModelType modelType, List<BasketItem> items) {
        DiscountStrategy forType = findDiscountModel(modelType);
        if (forType == null) {
            return;
        }
        // The backup is the session's own list object, so items added here are appended to it in
        // place. contains prevents duplicates when the given items are already in the session. The
        // backup is reinstated as the session list only after apply returns.
        List<BasketItem> backupItems = getBasketItems();
        setBasketItems(items);
        forType.apply(getDiscountContext(), this);
        for (BasketItem basketItem : items) {
            if (!backupItems.contains(basketItem)) {
                backupItems.add(basketItem);
            }
        }
        setBasketItems(backupItems);
    }

    public List<BasketItem> getItemsForModel(DiscountModel discountModel) {
        return BasketItemSplitter.filterByModel(this.basketItems, discountModel);
    }

    public List<BasketItem> getItemsForModels(DiscountModel discountModel, List<DiscountModel> discountModels) {
        return BasketItemSplitter.filterByModels(this.basketItems, discountModel, discountModels);
    }

    public List<BasketItem> getItemsWithModel(DiscountModel discountModel) {
        return BasketItemSplitter.filterItemsWithModel(this.basketItems, discountModel);
    }

    public BigDecimal getCustomerPoints() {
        // Adds the customer points of every composite on every item.
        BigDecimal sum = BigDecimal.ZERO;
        for (BasketItem item : basketItems) {
            for (DiscountComposite composite : item.getDiscountComposites()) {
                sum = sum.add(composite.getCustomerPoint());
            }
        }
        return sum;
    }

    public BigDecimal getCustomerPointMoney() {
        // Adds the money taken from customer points over every composite on every item.
        BigDecimal totalMoney = BigDecimal.ZERO;
        for (BasketItem basketItem : basketItems) {
            for (DiscountComposite discountComposite : basketItem.getDiscountComposites()) {
                totalMoney = totalMoney.add(discountComposite.getMoneyFromCustomerPoint());
            }
        }
        return totalMoney;
    }

    public Basket getBasket() {
        return discountContext.getBasket();
    }

    public List<BasketItemDiscountGroup> getBasketItemDiscountGroups() {
        if (this.discountGroups != null) {
            return this.discountGroups;
        }
        this.discountGroups = new DiscountGrouper(this).groupBasketItems();
        return this.discountGroups;
    }

    public List<BasketItemDiscount> getBasketItemDiscounts() {
        List<BasketItemDiscount> allDiscounts = new ArrayList();
        for (BasketItemDiscountGroup group : getBasketItemDiscountGroups()) {
            allDiscounts.addAll(group.getBasketItemDiscounts());
        }
        return allDiscounts;
    }

    public BigDecimal getBasketAmount() {
        if (this.basketAmount == null) {
            this.basketAmount = this.basketState.calculatePoints();
        }
        return this.basketAmount;
    }

    public List<BasketItem> getBasketItems() {
        return this.basketItems;
    }

    /**
     * Distinct groups in first-seen order across items, compared with equals through contains. The
     * list is rebuilt on each call, so later changes to composites show up in it.
     */
    public List<DiscountCompositeGroup> getDiscountCompositeGroups() {
        List<DiscountCompositeGroup> discountCompositeGroups = new ArrayList();
        for (BasketItem basketItem : this.basketItems) {
            for (DiscountComposite discountComposite : basketItem.getDiscountComposites()) {
                if (!discountCompositeGroups.contains(discountComposite.getDiscountCompositeGroup())) {
                    discountCompositeGroups.add(discountComposite.getDiscountCompositeGroup());
                }
            }
        }
        return discountCompositeGroups;
    }

    public DiscountContext getDiscountContext() {
        return this.discountContext;
    }

    public PointContext getPromotionState() {
        return this.promotionState;
    }

    public DiscountStrategy findDiscountModel(DiscountModelType type) {
        for (DiscountStrategy discount : this.discounts) {
            if (type == discount.getModelType()) {
                return discount;
            }
        }
        return null;
    }

    /**
     * Merges items from all groups that point to the very same rule item, compared by reference,
     * and adds their counts. For example, (R, 2) in one group and (R, 3) in another give one (R,
     * 5). New objects are created, so the groups' own counts stay unchanged.
     */
    public List<ExpectedMatchedRuleItem> getExpectedRuleItems() {
        List<DiscountCompositeGroup> discountCompositeGroups = getDiscountCompositeGroups();
        List<ExpectedMatchedRuleItem> rules = new ArrayList();
        for (DiscountCompositeGroup discountCompositeGroup : discountCompositeGroups) {
            for (ExpectedMatchedRuleItem item : discountCompositeGroup.getExpectedRuleItems()) {
                ExpectedMatchedRuleItem matched = null;
                for (ExpectedMatchedRuleItem rule : rules) {
                    if (item.getExpectedRuleItem() == rule.getExpectedRuleItem()) {
                        matched = rule;
                        break;
                    }
                }
                if (matched != null) {
                    matched.setExpectedCount(Integer.valueOf(matched.getExpectedCount().intValue() + item.getExpectedCount().intValue()));
                } else {
                    rules.add(new ExpectedMatchedRuleItem(item.getExpectedRuleItem(), item.getExpectedCount()));
                }
            }
        }
        return rules;
    }

    /**
     * Adds the use counts of groups whose pass product uid equals the value the promotion rule
     * returns from getExpireTime.
     */
    public int countUseCount(PromotionRule promotionRule) {
        int useCount = 0;
        for (DiscountCompositeGroup discountCompositeGroup : getDiscountCompositeGroups()) {
            PromotionPackage passProduct = discountCompositeGroup.getDiscountModel().getPromotionRuleConfiguration().getPassProduct();
            if (promotionRule.getExpireTime() == passProduct.getUid()) {
                useCount += discountCompositeGroup.getUseCount();
            }
        }
        return useCount;
    }

    public BigDecimal getCustomerPassProductAmount() {
        BigDecimal customerPassAmount = BigDecimal.ZERO;
        for (BasketItem basketItem : this.basketItems) {
            if (basketItem.hasDiscountType(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                customerPassAmount = customerPassAmount.add(basketItem.getSellMoneyAfterDiscountWithTax());
            }
        }
        return customerPassAmount;
    }

    public DiscountChain getListener() {
        return this.listener;
    }

    public boolean isRecalculating() {
        return this.recalculating;
    }

    /**
     * Adds the use counts of groups whose rule configuration is equivalent to the given container.
     */
    public int countUsesByConfig(SaleContainer saleContainer) {
        int useCount = 0;
        for (DiscountCompositeGroup discountCompositeGroup : getDiscountCompositeGroups()) {
            if (discountCompositeGroup.getDiscountModel().getPromotionRuleConfiguration()
                    .isEquivalentTo(saleContainer)) {
                useCount += discountCompositeGroup.getUseCount();
            }
        }
        return useCount;
    }

    /**
     * Builds new configurations on each call, one per pair of equivalent rule configuration and
     * model type. Each configuration accumulates the use counts and the groups that fall under it.
     */
    public List<DiscountConfiguration> getDiscountConfigurations() {
        List<DiscountConfiguration> contactList = new ArrayList();
        for (DiscountCompositeGroup discountCompositeGroup : getDiscountCompositeGroups()) {
            DiscountConfiguration configuration = null;
            DiscountModel discountModel = discountCompositeGroup.getDiscountModel();
            SaleContainer promotionRuleConfiguration = discountModel.getPromotionRuleConfiguration();
            for (DiscountConfiguration item : contactList) {
                if (item.getConfiguration().isEquivalentTo(promotionRuleConfiguration) &&
                        item.getDiscountModelType() == discountModel.getDiscountModelType()) {
                    configuration = item;
                }
            }
            if (configuration == null) {
                configuration = new DiscountConfiguration(discountContext, this, discountModel.getDiscountModelType(),
                        promotionRuleConfiguration);
                contactList.add(configuration);
            }
            configuration.setUsedCount(configuration.getUsedCount() + discountCompositeGroup.getUseCount());
            configuration.getDiscountCompositeGroups().add(discountCompositeGroup);
        }
        return contactList;
    }

    public PropertyBag getProperties() {
        return this.properties;
    }

    public Coupon getCoupon() {
        // Every read first runs the coupon awarder, so calling this getter can change coupon state
        // before the field is returned.
        this.couponState.awardCoupon();
        return this.coupon;
    }

    public List<RedemptionBasketItem> getRedemptionItems() {
        return this.redemptionItems;
    }

    public BigDecimal getRoundingAdjustment() {
        // Subtracts the total of items carrying the customer pass product discount from the
        // payable amount, then rounds what is left with the context's rounding type.
        // getFinalPayable subtracts the result from the full payable amount.
        BigDecimal afterCustomerPass = getPayable().subtract(getCustomerPassProductAmount());
        return RoundingUtils.round(afterCustomerPass, discountContext.getRoundingType());
    }

    /**
     * Returns zero when no service fee rate is set. The user's switch picks the base: the net
     * amount when it is on, the after-discount amount when it is off. That base is multiplied by
     * the rate, divided by MoneyUtils.PERCENT and rounded.
     */
    public BigDecimal getServiceFee() {
        BigDecimal fee = BigDecimal.ZERO;
        if (discountContext.getServiceFeeRate() == null) {
            return fee;
        }
        BigDecimal base = BigDecimal.ZERO;
        if (DiscountSwitch.serviceFeeBaseOnDiscountResult(discountContext.getUserId())) {
            base = getNetByMode(null);
        } else {
            base = getAfterDiscountByMode(null);
        }
        fee = MoneyUtils.round(base.multiply(discountContext.getServiceFeeRate()).divide(MoneyUtils.PERCENT));
        return fee;
    }

    public void setRoundingAdjustment(BigDecimal roundingAdj) {
    }

    public void setServiceAdjustment(BigDecimal serviceAdj) {
    }
}
