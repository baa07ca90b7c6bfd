package app.api;

import app.checkout.promotion.AmountBreakdown;
import app.checkout.promotion.BalanceRecord;
import app.checkout.promotion.BundleDiscount;
import app.checkout.promotion.Coupon2;
import app.checkout.promotion.DiscountModelRef;
import app.checkout.promotion.DiscountModelSpec;
import app.checkout.promotion.DiscountRule;
import app.checkout.promotion.ItemCollectionDiscount;
import app.checkout.promotion.LevelPriceDiscount;
import app.checkout.promotion.LongPair;
import app.checkout.promotion.PeriodRecord;
import app.checkout.promotion.PriceInfo;
import app.checkout.promotion.ProductSale;
import app.checkout.promotion.ProductScope;
import app.checkout.promotion.PromotionEntry;
import app.checkout.promotion.PromotionItem;
import app.checkout.promotion.PromotionRule;
import app.checkout.promotion.PromotionScope;
import app.checkout.promotion.ProportionalDiscount;
import app.checkout.promotion.QuantityDiscount;
import app.checkout.promotion.RedemptionDiscount;
import app.checkout.promotion.SaleStatistics;
import app.checkout.promotion.SaleSummary;
import app.checkout.promotion.TagSettings;
import app.checkout.promotion.TieredDiscount;
import app.checkout.promotion.ValidityInfo;

import java.util.Date;
import java.util.List;

/**
 * Checkout promotion data lookups, keyed mostly by shop id; an implementation may throw for
 * lookups it does not supply, as ApiImpl does for getLabel, logEvent and serialize.
 */
public interface DataApi {
    List<QuantityDiscount> loadGradientDiscounts(
            Integer shopId,
            Date billTime,
            Long supplierId
            );
    List<SaleSummary> findExchangeRules(Integer shopId, Integer page);
    List<PromotionItem> findComboProducts(Integer shopId, Long memberId);
    List<ValidityInfo> findCashCouponRules(Integer shopId, Date payDate, Long memberId);
    /**
     * Member id comes before shop id here, as in loadExchangeProductsByIds, findPassProducts and
     * loadSelectionRule, the reverse of most other methods.
     */
    List<BalanceRecord> loadExchangeProducts(Long memberId, Integer shopId);
    /**
     * BaseApi implements this by filtering loadExchangeProducts on each record's sequence.
     */
    List<BalanceRecord> loadExchangeProductsByIds(Long memberId, List<Long> orderIds, Integer shopId);
    List<PromotionItem> loadRedemptionPackages(Integer shopId, Long memberId);
    /**
     * ApiImpl does not forward shopId.
     */
    SaleStatistics loadCustomerPointRule(Integer shopId);
    List<Coupon2> findCoupons(Integer shopId, Date payDate, Long memberId);
    List<LevelPriceDiscount> findGifts(Integer shopId, Date payDate, Long memberId);
    List<PeriodRecord> findFestivalPointRules(Integer shopId);
    List<BundleDiscount> findComboGroups(Integer shopId, Date payDate, Long memberId);
    PriceInfo findCategoryPointRule(Integer shopId, Long memberId);
    List<LongPair> loadCustomerCategories(Integer shopId);
    List<PromotionRule> findPassProducts(Long memberId, Integer shopId);
    List<DiscountModelSpec> querySettlementSelectRules(Integer shopId);

    List<ProductSale> queryHalfPriceGroups(
        Integer shopId,
        Date payDate,
        Long customerId);
    String getLabel(Integer shopId, Integer lcdDisplayId);
    List<DiscountRule> loadCategoryPointRules(Integer shopId);
    void logEvent(Object catalogItem);
    String serialize(Object result);
    /**
     * The time comes first and the shop id second, unlike the other date-based lookups.
     */
    List<ProductScope> queryMarketingRules(Date syncTime, Integer shopId);
    List<DiscountModelRef> querySettlementRules(Integer shopId);

    List<RedemptionDiscount> loadProductRedemptions(Integer shopId, Date payDate, Long customerId);
    List<AmountBreakdown> loadExchangeAmounts(Integer shopId);
    TagSettings findCustomerManagement(Integer shopId);
    List<PromotionEntry> queryShoppingCardRules(Integer shopId, Date payDate, Long customerId);
    List<TieredDiscount> findCashBackRules(Integer shopId, Date payDate, Long customerId);
    List<ProportionalDiscount> loadRedemptionGroups(Integer shopId, Date payDate, Long customerId);
    /**
     * BaseApi implements this by filtering findExchangeRules: it keeps only listed customers whose
     * item count minus point count is above zero, or whose item count is null.
     */
    List<SaleSummary> findExchangeRulesFor(Integer shopId, Integer page, List<Long> customerIds);
    PromotionScope loadSelectionRule(Long openId, Integer shopId);
    List<ItemCollectionDiscount> loadProductDiscounts(Integer shopId, Date payDate, Long customerId);
    

    // ---- the names the discount engine calls these queries by (userId is the shopId argument)

    /** Category point rules. */
    default List<DiscountRule> findDiscountRules(Integer userId) { return loadCategoryPointRules(userId); }

    /** The customer point rule. */
    default SaleStatistics findSaleStatistics(Integer userId) { return loadCustomerPointRule(userId); }

    default SaleStatistics fetchSaleStatistics(Integer userId) { return loadCustomerPointRule(userId); }

    default SaleStatistics getStatistics(Integer userId) { return loadCustomerPointRule(userId); }

    /** Pass products (times cards) of a customer. */
    default List<PromotionRule> getCustomerPassProducts(Long customerUid, Integer userId) { return findPassProducts(customerUid, userId); }

    /** Settlement select rules. */
    default List<DiscountModelSpec> getModelSpecs(Integer userId) { return querySettlementSelectRules(userId); }

    /** Settlement rules. */
    default List<DiscountModelRef> getModelRefs(Integer userId) { return querySettlementRules(userId); }

    /** Point rule of a customer category. */
    default PriceInfo getPriceInfo(Integer userId, Long categoryUid) { return findCategoryPointRule(userId, categoryUid); }

    /** Customer management settings. */
    default TagSettings getTagSettings(Integer userId) { return findCustomerManagement(userId); }

    /** Festival point rules. */
    default List<PeriodRecord> getPeriodRecords(Integer userId) { return findFestivalPointRules(userId); }

    /** Scene marketing rules. */
    default List<ProductScope> getProductScopes(Date date, Integer userId) { return queryMarketingRules(date, userId); }

    /** Cash coupon rules. */
    default List<ValidityInfo> getCashCouponRules(Integer userId, Date date, Long uid) { return findCashCouponRules(userId, date, uid); }

    default List<ValidityInfo> getValidityInfos(Integer userId, Date date, Long uid) { return findCashCouponRules(userId, date, uid); }

    /** Customer categories a promotion rule is limited to (first: customer category, second: rule). */
    default List<cn.garravan.valririo.checkout.discount.request.CustomerCategoryRule> getCustomerCategories(Integer userId) {
        List<cn.garravan.valririo.checkout.discount.request.CustomerCategoryRule> rules = new java.util.ArrayList<>();
        List<LongPair> pairs = loadCustomerCategories(userId);
        if (pairs != null) {
            for (LongPair pair : pairs) {
                cn.garravan.valririo.checkout.discount.request.CustomerCategoryRule rule =
                        new cn.garravan.valririo.checkout.discount.request.CustomerCategoryRule();
                rule.setCustomerCategoryUid(pair.getFirst());
                rule.setPromotionRuleUid(pair.getSecond());
                rules.add(rule);
            }
        }
        return rules;
    }

    /** Promotion coupon definitions valid at the date (null: any), of one rule / coupon uid (null: all). */
    default List<cn.garravan.valririo.checkout.discount.request.PromotionCoupon> getPromotionCoupons(Integer userId, Date date, Long uid) {
        return new cn.garravan.valririo.checkout.db.impl.dao.PromotionCouponDao().queryPromotionCoupons(userId, date, uid);
    }

    /** Shopping card rules. */
    default List<PromotionEntry> getShoppingCardRules(Integer userId, Date date, Long uid) { return queryShoppingCardRules(userId, date, uid); }

    default String formatMessage(Object message) { return serialize(message); }

    default void writeLog(String message) { logEvent(message); }

    /** Exchange products of the given sales. */
    default List<BalanceRecord> fetchBalanceRecords(Long memberId, List<Long> productUids, Integer userId) { return loadExchangeProductsByIds(memberId, productUids, userId); }

    /** Point exchange rules for the products. */
    default List<SaleSummary> fetchSaleSummaries(Integer userId, Integer page, List<Long> productUids) { return findExchangeRulesFor(userId, page, productUids); }

    /** Point exchange amounts. */
    default List<AmountBreakdown> getAmountBreakdowns(Integer userId) { return loadExchangeAmounts(userId); }

    /** Packages of a redemption promotion. */
    default List<PromotionItem> loadPromotionItems(Integer userId, Long targetId) { return loadRedemptionPackages(userId, targetId); }

    /** Products of a combo promotion. */
    default List<PromotionItem> getComboPromotionItems(Integer userId, Long comboUid) { return findComboProducts(userId, comboUid); }

    /** Redemption groups. */
    default List<ProportionalDiscount> loadProportionalDiscounts(Integer userId, Date date, Long uid) { return loadRedemptionGroups(userId, date, uid); }

    /** Half-price (second item) groups. */
    default List<ProductSale> loadHalfPricePromotions(Integer userId, Date date, Long uid) { return queryHalfPriceGroups(userId, date, uid); }

    /** Combo groups. */
    default List<BundleDiscount> getComboPromotions(Integer userId, Date date, Long uid) { return findComboGroups(userId, date, uid); }

    /** Product redemptions. */
    default List<RedemptionDiscount> loadRedemptionCoupons(Integer userId, Date date, Long uid) { return loadProductRedemptions(userId, date, uid); }

    /** Product discounts. */
    default List<ItemCollectionDiscount> queryCoupons(Integer userId, Date date, Long uid) { return loadProductDiscounts(userId, date, uid); }

    /** Gift promotions. */
    default List<LevelPriceDiscount> queryCouponItems(Integer userId, Date date, Long uid) { return findGifts(userId, date, uid); }

    /** Gradient discounts. */
    default List<QuantityDiscount> loadGradientCoupons(Integer userId, Date date, Long uid) { return loadGradientDiscounts(userId, date, uid); }

    /** A product selection rule (the products a promotion applies to), by its uid. */
    default PromotionScope loadTargetGroup(Long ruleUid, Integer userId) { return loadSelectionRule(ruleUid, userId); }

    default PromotionScope getGroupProducts(Long ruleUid, Integer userId) { return loadSelectionRule(ruleUid, userId); }

    default PromotionScope getCouponItems(Long ruleUid, Integer userId) { return loadSelectionRule(ruleUid, userId); }

    /** Cash back rules. */
    default List<TieredDiscount> getCouponItems(Integer userId, Date date, Long uid) { return findCashBackRules(userId, date, uid); }

    default PromotionScope loadRuleItems(Long ruleUid, Integer userId) { return loadSelectionRule(ruleUid, userId); }

    default PromotionScope getRangeRules(Long ruleUid, Integer userId) { return loadSelectionRule(ruleUid, userId); }
}
