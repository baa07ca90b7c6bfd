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
    List<QuantityDiscount> listDeliveries(
            Integer shopId,
            Date billTime,
            Long supplierId
            );
    List<SaleSummary> listAllowances(Integer shopId, Integer page);
    List<PromotionItem> listSubscriptions(Integer shopId, Long memberId);
    List<ValidityInfo> listRefunds(Integer shopId, Date payDate, Long memberId);
    /**
     * Member id comes before shop id here, as in listOrdersByIds, listInvoices and getAccount, the
     * reverse of most other methods.
     */
    List<BalanceRecord> listOrders(Long memberId, Integer shopId);
    /**
     * BaseApi implements this by filtering listOrders on each record's sequence.
     */
    List<BalanceRecord> listOrdersByIds(Long memberId, List<Long> orderIds, Integer shopId);
    List<PromotionItem> listSubscriptionHistory(Integer shopId, Long memberId);
    /**
     * Takes an Integer where the other member lookups take a Long; ApiImpl names it shopId and
     * does not forward it.
     */
    SaleStatistics getCard(Integer memberId);
    List<Coupon2> listLedgers(Integer shopId, Date payDate, Long memberId);
    List<LevelPriceDiscount> listTransfers(Integer shopId, Date payDate, Long memberId);
    List<PeriodRecord> listDevices(Integer shopId);
    List<BundleDiscount> listSessions(Integer shopId, Date payDate, Long memberId);
    PriceInfo getProfile(Integer shopId, Long memberId);
    List<LongPair> listCategories(Integer shopId);
    List<PromotionRule> listInvoices(Long memberId, Integer shopId);
    List<DiscountModelSpec> listTags(Integer shopId);

    List<ProductSale> listEvents(
        Integer shopId,
        Date payDate,
        Long customerId);
    String getLabel(Integer shopId, Integer lcdDisplayId);
    List<DiscountRule> listBranches(Integer shopId);
    void logEvent(Object catalogItem);
    String serialize(Object result);
    /**
     * The time comes first and the shop id second, unlike the other date-based lookups.
     */
    List<ProductScope> listShifts(Date syncTime, Integer shopId);
    List<DiscountModelRef> listSettings(Integer shopId);

    List<RedemptionDiscount> listNotices(Integer shopId, Date payDate, Long customerId);
    List<AmountBreakdown> listMemberships(Integer shopId);
    TagSettings getSummary(Integer shopId);
    List<PromotionEntry> listPayments(Integer shopId, Date payDate, Long customerId);
    List<TieredDiscount> listMessages(Integer shopId, Date payDate, Long customerId);
    List<ProportionalDiscount> listReviews(Integer shopId, Date payDate, Long customerId);
    /**
     * BaseApi implements this by filtering listAllowances: it keeps only listed customers whose
     * item count minus point count is above zero, or whose item count is null.
     */
    List<SaleSummary> listAllowancesFor(Integer shopId, Integer page, List<Long> customerIds);
    PromotionScope getAccount(Long openId, Integer shopId);
    List<ItemCollectionDiscount> listAlerts(Integer shopId, Date payDate, Long customerId);
    

    // ---- the names the discount engine calls these queries by (userId is the shopId argument)

    /** Category point rules. */
    default List<DiscountRule> findDiscountRules(Integer userId) { return listBranches(userId); }

    /** The customer point rule. */
    default SaleStatistics findSaleStatistics(Integer userId) { return getCard(userId); }

    default SaleStatistics fetchSaleStatistics(Integer userId) { return getCard(userId); }

    default SaleStatistics getStatistics(Integer userId) { return getCard(userId); }

    /** Pass products (times cards) of a customer. */
    default List<PromotionRule> getCustomerPassProducts(Long customerUid, Integer userId) { return listInvoices(customerUid, userId); }

    /** Settlement select rules. */
    default List<DiscountModelSpec> getModelSpecs(Integer userId) { return listTags(userId); }

    /** Settlement rules. */
    default List<DiscountModelRef> getModelRefs(Integer userId) { return listSettings(userId); }

    /** Point rule of a customer category. */
    default PriceInfo getPriceInfo(Integer userId, Long categoryUid) { return getProfile(userId, categoryUid); }

    /** Customer management settings. */
    default TagSettings getTagSettings(Integer userId) { return getSummary(userId); }

    /** Festival point rules. */
    default List<PeriodRecord> getPeriodRecords(Integer userId) { return listDevices(userId); }

    /** Scene marketing rules. */
    default List<ProductScope> getProductScopes(Date date, Integer userId) { return listShifts(date, userId); }

    /** Cash coupon rules. */
    default List<ValidityInfo> getCashCouponRules(Integer userId, Date date, Long uid) { return listRefunds(userId, date, uid); }

    default List<ValidityInfo> getValidityInfos(Integer userId, Date date, Long uid) { return listRefunds(userId, date, uid); }

    /** Customer categories a promotion rule is limited to (first: customer category, second: rule). */
    default List<cn.garravan.valririo.checkout.discount.request.CustomerCategoryRule> getCustomerCategories(Integer userId) {
        List<cn.garravan.valririo.checkout.discount.request.CustomerCategoryRule> rules = new java.util.ArrayList<>();
        List<LongPair> pairs = listCategories(userId);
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
    default List<PromotionEntry> getShoppingCardRules(Integer userId, Date date, Long uid) { return listPayments(userId, date, uid); }

    default String formatMessage(Object message) { return serialize(message); }

    default void writeLog(String message) { logEvent(message); }

    /** Exchange products of the given sales. */
    default List<BalanceRecord> fetchBalanceRecords(Long memberId, List<Long> productUids, Integer userId) { return listOrdersByIds(memberId, productUids, userId); }

    /** Point exchange rules for the products. */
    default List<SaleSummary> fetchSaleSummaries(Integer userId, Integer page, List<Long> productUids) { return listAllowancesFor(userId, page, productUids); }

    /** Point exchange amounts. */
    default List<AmountBreakdown> getAmountBreakdowns(Integer userId) { return listMemberships(userId); }

    /** Packages of a redemption promotion. */
    default List<PromotionItem> loadPromotionItems(Integer userId, Long targetId) { return listSubscriptionHistory(userId, targetId); }

    /** Products of a combo promotion. */
    default List<PromotionItem> getComboPromotionItems(Integer userId, Long comboUid) { return listSubscriptions(userId, comboUid); }

    /** Redemption groups. */
    default List<ProportionalDiscount> loadProportionalDiscounts(Integer userId, Date date, Long uid) { return listReviews(userId, date, uid); }

    /** Half-price (second item) groups. */
    default List<ProductSale> loadHalfPricePromotions(Integer userId, Date date, Long uid) { return listEvents(userId, date, uid); }

    /** Combo groups. */
    default List<BundleDiscount> getComboPromotions(Integer userId, Date date, Long uid) { return listSessions(userId, date, uid); }

    /** Product redemptions. */
    default List<RedemptionDiscount> loadRedemptionCoupons(Integer userId, Date date, Long uid) { return listNotices(userId, date, uid); }

    /** Product discounts. */
    default List<ItemCollectionDiscount> queryCoupons(Integer userId, Date date, Long uid) { return listAlerts(userId, date, uid); }

    /** Gift promotions. */
    default List<LevelPriceDiscount> queryCouponItems(Integer userId, Date date, Long uid) { return listTransfers(userId, date, uid); }

    /** Gradient discounts. */
    default List<QuantityDiscount> loadGradientCoupons(Integer userId, Date date, Long uid) { return listDeliveries(userId, date, uid); }

    /** A product selection rule (the products a promotion applies to), by its uid. */
    default PromotionScope loadTargetGroup(Long ruleUid, Integer userId) { return getAccount(ruleUid, userId); }

    default PromotionScope getGroupProducts(Long ruleUid, Integer userId) { return getAccount(ruleUid, userId); }

    default PromotionScope getCouponItems(Long ruleUid, Integer userId) { return getAccount(ruleUid, userId); }

    /** Cash back rules. */
    default List<TieredDiscount> getCouponItems(Integer userId, Date date, Long uid) { return listMessages(userId, date, uid); }

    default PromotionScope loadRuleItems(Long ruleUid, Integer userId) { return getAccount(ruleUid, userId); }

    default PromotionScope getRangeRules(Long ruleUid, Integer userId) { return getAccount(ruleUid, userId); }
}
