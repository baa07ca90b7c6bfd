/*
 * Declares the data lookups the checkout rules read: promotion, coupon, point and customer rules,
 * mostly keyed by tenant, and for dated rules also by a day and a uid. Implementations supply the
 * abstract lookups. AbstractCheckoutQuery builds the gift and product availability filters on top
 * of the raw point exchange lookups, and CheckoutQueryImpl answers the rest from its DAOs. The
 * default methods give the same lookups the other names callers use. Every default but log passes
 * its arguments unchanged to one abstract method, so an implementation only has to provide the
 * abstract set.
 */
package cn.garravan.valririo.checkout.db;

import cn.garravan.valririo.checkout.model.CashBackRule;
import cn.garravan.valririo.checkout.discount.request.CashCouponRule;
import cn.garravan.valririo.checkout.discount.request.CategoryFestivalPointRule;
import cn.garravan.valririo.checkout.discount.request.CategoryPointRule;
import cn.garravan.valririo.checkout.model.CategoryRule;
import cn.garravan.valririo.checkout.discount.request.ComboPromotion;
import cn.garravan.valririo.checkout.discount.request.CustomerCategoryRule;
import cn.garravan.valririo.checkout.discount.request.CustomerManagement;
import cn.garravan.valririo.checkout.discount.request.CustomerPassProduct;
import cn.garravan.valririo.checkout.discount.request.DiscountInfo2;
import cn.garravan.valririo.checkout.discount.request.ExchangeTier;
import cn.garravan.valririo.checkout.discount.request.GiftPromotionRule;
import cn.garravan.valririo.checkout.discount.request.GradientDiscountRule;
import cn.garravan.valririo.checkout.discount.request.PointExchangeConfig;
import cn.garravan.valririo.checkout.discount.request.PointExchangeItem;
import cn.garravan.valririo.checkout.discount.request.PointExchangeRule;
import cn.garravan.valririo.checkout.discount.request.PointExchangeRule2;
import cn.garravan.valririo.checkout.discount.request.PromotionCoupon;
import cn.garravan.valririo.checkout.discount.request.PromotionLimitRule;
import cn.garravan.valririo.checkout.discount.request.PromotionRule;
import cn.garravan.valririo.checkout.discount.request.ProductDiscountRule;
import cn.garravan.valririo.checkout.discount.request.ProductSelectionRule;
import cn.garravan.valririo.checkout.discount.request.RedemptionRule;
import cn.garravan.valririo.checkout.discount.request.SecondProductRule;
import cn.garravan.valririo.checkout.discount.request.ShoppingCardRule;
import cn.garravan.valririo.checkout.model.StackableRule;
import cn.garravan.valririo.checkout.discount.request.TimeRestrictionRule;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface CheckoutQuery {
    
    /**
     * uid is a primitive long, so a caller holding a null Long fails with NullPointerException
     * while unboxing, before any implementation runs.
     */
    PromotionRule getPromotionRule(Integer tenant,long uid);

    /**
     * CheckoutQueryImpl returns null for a null categoryUid without querying anything.
     */
    CategoryPointRule getCategoryPointRule(Integer tenant,Long categoryUid);

    PointExchangeConfig getPointRule(Integer tenant);

    String describe(Integer tenant,Integer settingNumber);

    /**
     * AbstractCheckoutQuery implements this by keeping those results of
     * getPointExchangeRules(tenant, customerUid) whose gift uid is in giftUids.
     */
    List<PointExchangeRule2> getAvailableGifts(Integer tenant,Integer customerUid,List<Long> giftUids);

    List<GiftPromotionRule> getGiftPromotionRules(Integer tenant,Date today,Long uid);

    List<CustomerPassProduct> getCustomerPassProducts(Long customerUid,Integer tenant);

    /**
     * AbstractCheckoutQuery implements this by keeping those results of
     * getExchangeProducts(pointRuleUid, tenant) whose product uid is in productUids.
     */
    List<PointExchangeItem> getAvailableProducts(Long pointRuleUid,List<Long> productUids,Integer tenant);

    List<TimeRestrictionRule> getTimeRestrictionRules(Date today,Integer tenant);

    CustomerManagement getCustomerManagement(Integer tenant);

    /**
     * The raw, unfiltered rules for a customer, which the three-argument overload and
     * getAvailableGifts narrow down. The one-argument overload of the same name returns a
     * different type, PointExchangeRule, which it gets from getPointExchangeRule.
     */
    List<PointExchangeRule2> getPointExchangeRules(Integer tenant, Integer customerUid);

    List<ProductDiscountRule> getProductDiscounts(Integer tenant,Date today,Long uid);

    /**
     * The raw items of one point rule, which getAvailableProducts filters. In CheckoutQueryImpl a
     * null pointRuleUid gives an empty list, so the filter returns empty without touching
     * productUids.
     */
    List<PointExchangeItem> getExchangeProducts(Long pointRuleUid,Integer tenant);

    ProductSelectionRule getProductSelectionRule(Long selectionRuleUid,Integer tenant);

    /**
     * In CheckoutQueryImpl, maps that differ only in entry order give the same key, because
     * entries are put into a sorted map before serializing.
     */
    String toCacheKey(Map<String,Object> map);

    void clearCache(Object key);

    List<CategoryFestivalPointRule> getFestivalPointRules(Integer tenant);

    List<RedemptionRule> getProductRedemptions(Integer tenant,Date today,Long uid);

    List<CategoryRule> getCategoryRules(Integer tenant);

    List<SecondProductRule> getHalfPriceRules(Integer tenant,Date today,Long uid);

    List<ExchangeTier> getExchangeTiers(Integer tenant);

    List<ComboPromotion> getComboPromotions(Integer tenant,Date today,Long uid);

    List<CustomerCategoryRule> getCustomerCategoryRules(Integer tenant);

    List<PromotionLimitRule> getRedemptionRules(Integer tenant,Date today,Long uid);

    /**
     * Despite the singular name this returns a list, and the one-argument getPointExchangeRules
     * default forwards here. CheckoutQueryImpl answers it with an empty list.
     */
    List<PointExchangeRule> getPointExchangeRule(Integer tenant);

    List<CashBackRule> getCashBackRules(Integer tenant,Date today,Long uid);

    List<DiscountInfo2> getDiscountInfos(Integer tenant);

    List<GradientDiscountRule> getGradientDiscounts(Integer tenant,Date today,Long uid);

    List<StackableRule> getStackableRules(Integer tenant);

    List<PromotionCoupon> getPromotionCoupons(Integer tenant,Date today,Long uid);

    List<CashCouponRule> getCashCouponRules(Integer tenant,Date today,Long uid);

    List<ShoppingCardRule> getShoppingCardRules(Integer tenant,Date today,Long uid);

    // ============ The names the rules call the queries by; each reads through the query above ============

    /**
     * A numbered shop setting (describe); null or "" when the shop has none.
     */
    default String getSettingValue(Integer tenant, Integer settingNumber) {
        // Returns whatever describe returns, with no default put in for a missing setting.
        return describe(tenant, settingNumber);
    }

    /**
     * Hands a calculation's input to the implementation's log; the interface itself keeps none.
     */
    default void log(Object event) {
    }

    /**
     * Keeps the argument order of getCustomerPassProducts: customer first, then tenant.
     */
    default List<CustomerPassProduct> queryCustomerPassProducts(Long customerUid, Integer tenant) {
        return getCustomerPassProducts(customerUid, tenant);
    }

    default List<DiscountInfo2> findDiscountInfos(Integer tenant) {
        return getDiscountInfos(tenant);
    }

    default List<TimeRestrictionRule> findTimeRestrictionRules(Date today, Integer tenant) {
        return getTimeRestrictionRules(today, tenant);
    }

    /**
     * The types differ despite the similar names: findRedemptionRules gives PromotionLimitRule
     * from getRedemptionRules, while queryRedemptionRules gives RedemptionRule from
     * getProductRedemptions.
     */
    default List<PromotionLimitRule> findRedemptionRules(Integer tenant, Date today, Long uid) {
        return getRedemptionRules(tenant, today, uid);
    }

    /**
     * Reads getProductRedemptions, not getRedemptionRules.
     */
    default List<RedemptionRule> queryRedemptionRules(Integer tenant, Date today, Long uid) {
        return getProductRedemptions(tenant, today, uid);
    }

    /**
     * All four of these names return the whole rule from getProductSelectionRule. None of them
     * narrows it to scope or tag data, so callers pick the part they need out of the returned
     * rule.
     */
    default ProductSelectionRule findSelectionRules(Long selectionRuleUid, Integer tenant) {
        return getProductSelectionRule(selectionRuleUid, tenant);
    }

    default ProductSelectionRule getProductSelectionRules(Long selectionRuleUid, Integer tenant) {
        return getProductSelectionRule(selectionRuleUid, tenant);
    }

    default ProductSelectionRule queryScopeProducts(Long selectionRuleUid, Integer tenant) {
        return getProductSelectionRule(selectionRuleUid, tenant);
    }

    default ProductSelectionRule queryTagScopes(Long selectionRuleUid, Integer tenant) {
        return getProductSelectionRule(selectionRuleUid, tenant);
    }

    /**
     * The half price rules are the SecondProductRule list from getHalfPriceRules.
     */
    default List<SecondProductRule> getProductHalfPriceRules(Integer tenant, Date today, Long uid) {
        return getHalfPriceRules(tenant, today, uid);
    }

    default List<GiftPromotionRule> queryGiftRules(Integer tenant, Date today, Long uid) {
        return getGiftPromotionRules(tenant, today, uid);
    }

    default List<ComboPromotion> queryComboPromotions(Integer tenant, Date today, Long uid) {
        return getComboPromotions(tenant, today, uid);
    }

    default List<GradientDiscountRule> queryGradientDiscountRules(Integer tenant, Date today, Long uid) {
        return getGradientDiscounts(tenant, today, uid);
    }

    /**
     * Returns ProductDiscountRule items from getProductDiscounts, not PromotionRule. A single
     * PromotionRule by uid comes from findPromotionRule instead.
     */
    default List<ProductDiscountRule> queryPromotionRules(Integer tenant, Date today, Long uid) {
        return getProductDiscounts(tenant, today, uid);
    }

    default PointExchangeConfig getPointExchangeConfig(Integer tenant) {
        return getPointRule(tenant);
    }

    /**
     * Shares its name with the abstract two-argument lookup, but this one calls
     * getPointExchangeRule and returns PointExchangeRule, not PointExchangeRule2.
     */
    default List<PointExchangeRule> getPointExchangeRules(Integer tenant) {
        return getPointExchangeRule(tenant);
    }

    /**
     * The point exchange rules of the customer whose gift is one of the given products and not used
     * up (see getAvailableGifts).
     */
    default List<PointExchangeRule2> getPointExchangeRules(Integer tenant, Integer customerUid, List<Long> giftUids) {
        return getAvailableGifts(tenant, customerUid, giftUids);
    }

    /**
     * In CheckoutQueryImpl a null pointRuleUid makes this return an empty list whatever
     * productUids holds.
     */
    default List<PointExchangeItem> getPointExchangeItems(Long pointRuleUid, List<Long> productUids, Integer tenant) {
        return getAvailableProducts(pointRuleUid, productUids, tenant);
    }

    default List<CustomerCategoryRule> findCustomerCategories(Integer tenant) {
        return getCustomerCategoryRules(tenant);
    }

    default List<ShoppingCardRule> findShoppingCardRules(Integer tenant, Date today, Long uid) {
        return getShoppingCardRules(tenant, today, uid);
    }

    default PromotionRule findPromotionRule(Integer tenant, long uid) {
        return getPromotionRule(tenant, uid);
    }

    default List<CashCouponRule> findCashCouponRules(Integer tenant, Date today, Long uid) {
        return getCashCouponRules(tenant, today, uid);
    }

    default List<PromotionCoupon> findPromotionCoupons(Integer tenant, Date today, Long uid) {
        return getPromotionCoupons(tenant, today, uid);
    }
}
