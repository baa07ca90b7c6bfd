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
    
}
