package app.api.impl;

import app.api.BaseApi;
import app.db.loyalty.CashCouponRuleDao;
import app.db.loyalty.CategoryFestivalPointRuleDao;
import app.db.loyalty.CustomerCategoryLoader;
import app.db.loyalty.CustomerCategoryPointRuleDao;
import app.db.loyalty.CustomerManagementDao;
import app.db.loyalty.CustomerPassProductDao;
import app.db.loyalty.CustomerPointExchangeRuleDao;
import app.db.loyalty.GradientDiscountLoader;
import app.db.loyalty.ListTransformer;
import app.db.loyalty.PointRuleDao;
import app.db.loyalty.ProductDiscountLoader;
import app.db.loyalty.ProductRedemptionLoader;
import app.db.loyalty.ProductSelectionRuleLoader;
import app.db.loyalty.PromotionCashBackQuery;
import app.db.loyalty.PromotionComboQuery;
import app.db.loyalty.PromotionCouponQuery;
import app.db.loyalty.PromotionGiftQuery;
import app.db.loyalty.PromotionHalfPriceLoader;
import app.db.loyalty.RedemptionGroupLoader;
import app.db.loyalty.SceneMarketingLoader;
import app.db.loyalty.SettlementRuleLoader;
import app.db.loyalty.SettlementSelectRuleLoader;
import app.db.loyalty.ShoppingCardRuleLoader;
import app.checkout.promotion.AmountBreakdown;
import app.checkout.promotion.BalanceRecord;
import app.checkout.promotion.BundleDiscount;
import app.checkout.promotion.Coupon2;
import app.checkout.promotion.DiscountModelRef;
import app.checkout.promotion.DiscountModelSpec;
import app.checkout.promotion.DiscountRule;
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
import app.checkout.promotion.ItemCollectionDiscount;

import java.util.Date;
import java.util.List;

/**
 * Forwards each DataApi call to a loader or DAO built in the constructor; several calls drop
 * shopId or other arguments, and the field names do not match the methods they serve.
 */
public class ApiImpl extends BaseApi {
    private PromotionGiftQuery transfers;
    private ProductRedemptionLoader notices;
    private ProductDiscountLoader deliveries;
    private PromotionHalfPriceLoader events;
    private PromotionComboQuery subscriptions;
    private PromotionCashBackQuery messages;
    private PromotionCouponQuery ledgers;
    private CustomerPassProductDao invoices;
    private PointRuleDao catalog;
    private CustomerPointExchangeRuleDao allowances;
    private RedemptionGroupLoader reviews;
    private ProductSelectionRuleLoader accounts;
    private CustomerManagementDao summaries;
    private CustomerCategoryPointRuleDao profiles;
    private CategoryFestivalPointRuleDao devices;
    private GradientDiscountLoader batches;
    private CustomerCategoryLoader categoriesStore;
    private SceneMarketingLoader shifts;
    private CashCouponRuleDao refunds;
    private ShoppingCardRuleLoader payments;
    private SettlementRuleLoader settings;
    private SettlementSelectRuleLoader tags;
    /**
     * Each instance builds its own loaders; nothing is shared between instances.
     */
    public ApiImpl() {
        transfers = new PromotionGiftQuery();
        notices = new ProductRedemptionLoader();
        deliveries = new ProductDiscountLoader();
        events = new PromotionHalfPriceLoader();
        subscriptions = new PromotionComboQuery();
        messages = new PromotionCashBackQuery();
        ledgers = new PromotionCouponQuery();
        invoices = new CustomerPassProductDao();
        catalog = new PointRuleDao();
        allowances = new CustomerPointExchangeRuleDao();
        reviews = new RedemptionGroupLoader();
        accounts = new ProductSelectionRuleLoader();
        summaries = new CustomerManagementDao();
        profiles = new CustomerCategoryPointRuleDao();
        devices = new CategoryFestivalPointRuleDao();
        batches = new GradientDiscountLoader();
        categoriesStore = new CustomerCategoryLoader();
        shifts = new SceneMarketingLoader();
        refunds = new CashCouponRuleDao();
        payments = new ShoppingCardRuleLoader();
        settings = new SettlementRuleLoader();
        tags = new SettlementSelectRuleLoader();
    }

    @Override
    public List<QuantityDiscount> listDeliveries(Integer shopId, Date billTime, Long supplierId) {
        // Backed by batches, not the field named deliveries.
        return batches.loadGradientDiscounts(shopId, billTime, supplierId);
    }

    @Override
    public List<SaleSummary> listAllowances(Integer shopId, Integer page) {
        // Also feeds BaseApi.listAllowancesFor, which filters this result.
        return allowances.findExchangeRules(shopId, page);
    }

    @Override
    public List<PromotionItem> listSubscriptions(Integer shopId, Long memberId) {
        return subscriptions.findComboProducts(shopId, memberId);
    }

    @Override
    public List<ValidityInfo> listRefunds(Integer shopId, Date payDate, Long memberId) {
        return refunds.findCashCouponRules(shopId, payDate, memberId);
    }

    @Override
    public List<BalanceRecord> listOrders(Long memberId, Integer shopId) {
        // shopId is not forwarded; the result depends only on memberId, and
        // BaseApi.listOrdersByIds filters this list.
        return catalog.loadExchangeProducts(memberId);
    }

    @Override
    public List<PromotionItem> listSubscriptionHistory(Integer shopId, Long memberId) {
        return reviews.loadRedemptionPackages(shopId,memberId);
    }

    /**
     * Sets the filter on the same DAO that listInvoices reads from.
     */
    public void addInvoiceItem(ListTransformer transformer){
        invoices.setFilter(transformer);
    }

    @Override
    public SaleStatistics getCard(Integer shopId) {
        // Neither argument reaches the loader; catalog also serves listOrders, listBranches and
        // listMemberships.
        return catalog.loadCustomerPointRule();
    }

    @Override
    public List<Coupon2> listLedgers(Integer shopId, Date payDate, Long customerId) {
        return ledgers.findCoupons(shopId,payDate,customerId);
    }

    @Override
    public List<LevelPriceDiscount> listTransfers(Integer shopId, Date payDate, Long customerId) {
        return transfers.findGifts(shopId,payDate,customerId);
    }

    @Override
    public List<PeriodRecord> listDevices(Integer shopId) {
        // shopId is not forwarded.
        return devices.findFestivalPointRules();
    }

    @Override
    public List<BundleDiscount> listSessions(Integer shopId, Date payDate, Long customerId) {
        // The same query object also serves listSubscriptions.
        return subscriptions.findComboGroups(shopId,payDate,customerId);
    }

    @Override
    public PriceInfo getProfile(Integer shopId, Long memberId) {
        // Only memberId is forwarded.
        return profiles.findCategoryPointRule(memberId);
    }

    @Override
    public List<LongPair> listCategories(Integer shopId) {
        // shopId is not forwarded; the loader takes no arguments, as in listTags, listSettings and
        // getSummary.
        return categoriesStore.loadCustomerCategories();
    }

    @Override
    public List<PromotionRule> listInvoices(Long memberId, Integer shopId) {
        return invoices.findPassProducts(memberId);
    }

    @Override
    public List<DiscountModelSpec> listTags(Integer shopId) {
        return tags.querySettlementSelectRules();
    }

    @Override
    public List<ProductSale> listEvents(Integer shopId, Date billTime, Long projectId) {
        // The third argument is named projectId here and customerId in the interface; it is passed
        // on by position.
        return events.queryHalfPriceGroups(shopId,billTime,projectId);
    }

    // Not provided by this implementation
    @Override
    public String getLabel(Integer shopId, Integer lcdDisplayId) {
        // AbstractMethodError is an Error, so callers catching Exception will not catch it.
        throw new AbstractMethodError();
    }

    @Override
    public List<DiscountRule> listBranches(Integer shopId) {
        return catalog.loadCategoryPointRules(shopId);
    }

    // Not provided by this implementation
    @Override
    public void logEvent(Object catalogItem) {
        // Throws an Error, as getLabel does.
        throw new AbstractMethodError();
    }

    // Not provided by this implementation
    @Override
    public String serialize(Object result) {
        // Throws an Error, as getLabel does.
        throw new AbstractMethodError();
    }

    @Override
    public List<ProductScope> listShifts(Date payDate, Integer shopId) {
        // Only payDate is forwarded; shopId is not.
        return shifts.queryMarketingRules(payDate);
    }

    @Override
    public List<DiscountModelRef> listSettings(Integer shopId) {
        return settings.querySettlementRules();
    }

    @Override
    public List<RedemptionDiscount> listNotices(Integer shopId, Date billTime, Long productId) {
        // The third argument is named productId here and customerId in the interface.
        return notices.loadProductRedemptions(shopId,billTime,productId);
    }

    @Override
    public List<AmountBreakdown> listMemberships(Integer shopId) {
        return catalog.loadExchangeAmounts(shopId);
    }

    @Override
    public TagSettings getSummary(Integer shopId) {
        return summaries.findCustomerManagement();
    }

    @Override
    public List<PromotionEntry> listPayments(Integer shopId, Date billTime, Long customerId) {
        return payments.queryShoppingCardRules(shopId,billTime,customerId);
    }

    @Override
    public List<TieredDiscount> listMessages(Integer shopId, Date billTime, Long customerId) {
        return messages.findCashBackRules(shopId,billTime,customerId);
    }

    @Override
    public List<ProportionalDiscount> listReviews(Integer shopId, Date billTime, Long customerId) {
        // reviews also serves listSubscriptionHistory.
        return reviews.loadRedemptionGroups(shopId,billTime,customerId);
    }

    @Override
    public PromotionScope getAccount(Long openId, Integer shopId) {
        // Only openId is forwarded; shopId is not.
        return accounts.loadSelectionRule(openId);
    }

    @Override
    public List<ItemCollectionDiscount> listAlerts(Integer shopId, Date billTime, Long supplierId) {
        // Uses the field named deliveries, while listDeliveries uses batches.
        return deliveries.loadProductDiscounts(shopId,billTime,supplierId);
    }
}
