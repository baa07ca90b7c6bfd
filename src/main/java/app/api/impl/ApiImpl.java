/*
 * Answers the DataApi queries by handing each one to a dedicated loader or DAO held in a field,
 * and returns that object's result unchanged. Callers also arrive through DataApi's default
 * aliases, which only rename the call, and through BaseApi, whose filtering methods call
 * loadExchangeProducts and findExchangeRules here first. The collaborators are created once in the
 * constructor and reused across calls. Some methods pass every argument on in order; others drop
 * some, so those results do not vary with the dropped values.
 */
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
 * shopId or other arguments.
 */
public class ApiImpl extends BaseApi {
    private PromotionGiftQuery promotionGiftQuery;
    private ProductRedemptionLoader productRedemptionLoader;
    private ProductDiscountLoader productDiscountLoader;
    private PromotionHalfPriceLoader promotionHalfPriceLoader;
    private PromotionComboQuery promotionComboQuery;
    private PromotionCashBackQuery promotionCashBackQuery;
    private PromotionCouponQuery promotionCouponQuery;
    private CustomerPassProductDao customerPassProductDao;
    private PointRuleDao pointRuleDao;
    private CustomerPointExchangeRuleDao customerPointExchangeRuleDao;
    private RedemptionGroupLoader redemptionGroupLoader;
    private ProductSelectionRuleLoader productSelectionRuleLoader;
    private CustomerManagementDao customerManagementDao;
    private CustomerCategoryPointRuleDao customerCategoryPointRuleDao;
    private CategoryFestivalPointRuleDao categoryFestivalPointRuleDao;
    private GradientDiscountLoader gradientDiscountLoader;
    private CustomerCategoryLoader customerCategoryLoader;
    private SceneMarketingLoader sceneMarketingLoader;
    private CashCouponRuleDao cashCouponRuleDao;
    private ShoppingCardRuleLoader shoppingCardRuleLoader;
    private SettlementRuleLoader settlementRuleLoader;
    private SettlementSelectRuleLoader settlementSelectRuleLoader;
    /**
     * Creates all twenty-two collaborators with no-argument constructors, so one ApiImpl owns its
     * own set; an exception from any of them aborts construction.
     */
    public ApiImpl() {
        promotionGiftQuery = new PromotionGiftQuery();
        productRedemptionLoader = new ProductRedemptionLoader();
        productDiscountLoader = new ProductDiscountLoader();
        promotionHalfPriceLoader = new PromotionHalfPriceLoader();
        promotionComboQuery = new PromotionComboQuery();
        promotionCashBackQuery = new PromotionCashBackQuery();
        promotionCouponQuery = new PromotionCouponQuery();
        customerPassProductDao = new CustomerPassProductDao();
        pointRuleDao = new PointRuleDao();
        customerPointExchangeRuleDao = new CustomerPointExchangeRuleDao();
        redemptionGroupLoader = new RedemptionGroupLoader();
        productSelectionRuleLoader = new ProductSelectionRuleLoader();
        customerManagementDao = new CustomerManagementDao();
        customerCategoryPointRuleDao = new CustomerCategoryPointRuleDao();
        categoryFestivalPointRuleDao = new CategoryFestivalPointRuleDao();
        gradientDiscountLoader = new GradientDiscountLoader();
        customerCategoryLoader = new CustomerCategoryLoader();
        sceneMarketingLoader = new SceneMarketingLoader();
        cashCouponRuleDao = new CashCouponRuleDao();
        shoppingCardRuleLoader = new ShoppingCardRuleLoader();
        settlementRuleLoader = new SettlementRuleLoader();
        settlementSelectRuleLoader = new SettlementSelectRuleLoader();
    }

    /**
     * All three arguments pass through; DataApi.loadGradientCoupons calls the supplierId slot uid.
     */
    @Override
    public List<QuantityDiscount> loadGradientDiscounts(Integer shopId, Date billTime, Long supplierId) {
        return gradientDiscountLoader.loadGradientDiscounts(shopId, billTime, supplierId);
    }

    /**
     * shopId and page both reach the exchange-rule DAO unchanged.
     */
    @Override
    public List<SaleSummary> findExchangeRules(Integer shopId, Integer page) {
        // Also feeds BaseApi.findExchangeRulesFor, which filters this result.
        return customerPointExchangeRuleDao.findExchangeRules(shopId, page);
    }

    /**
     * DataApi.getComboPromotionItems puts a combo uid in the memberId slot.
     */
    @Override
    public List<PromotionItem> findComboProducts(Integer shopId, Long memberId) {
        return promotionComboQuery.findComboProducts(shopId, memberId);
    }

    /**
     * All three pass through; DataApi.getCashCouponRules and getValidityInfos both end here.
     */
    @Override
    public List<ValidityInfo> findCashCouponRules(Integer shopId, Date payDate, Long memberId) {
        return cashCouponRuleDao.findCashCouponRules(shopId, payDate, memberId);
    }

    /**
     * DataApi.fetchBalanceRecords reaches this through BaseApi, so each id lookup first loads the
     * member's whole list.
     */
    @Override
    public List<BalanceRecord> loadExchangeProducts(Long memberId, Integer shopId) {
        // shopId is not forwarded; the result depends only on memberId, and
        // BaseApi.loadExchangeProductsByIds filters this list.
        return pointRuleDao.loadExchangeProducts(memberId);
    }

    /**
     * DataApi.loadPromotionItems passes its targetId as memberId.
     */
    @Override
    public List<PromotionItem> loadRedemptionPackages(Integer shopId, Long memberId) {
        return redemptionGroupLoader.loadRedemptionPackages(shopId,memberId);
    }

    /**
     * Sets the filter on the same DAO that findPassProducts reads from.
     */
    public void setPassProductFilter(ListTransformer transformer){
        // Affects this instance only, since each ApiImpl builds its own DAO in the constructor.
        customerPassProductDao.setFilter(transformer);
    }

    /**
     * The aliases findSaleStatistics, fetchSaleStatistics and getStatistics all end here, so the
     * shop they pass has no effect.
     */
    @Override
    public SaleStatistics loadCustomerPointRule(Integer shopId) {
        // Neither argument reaches the loader; pointRuleDao also serves loadExchangeProducts,
        // loadCategoryPointRules and loadExchangeAmounts.
        return pointRuleDao.loadCustomerPointRule();
    }

    /**
     * All three pass through; no DataApi default method calls this.
     */
    @Override
    public List<Coupon2> findCoupons(Integer shopId, Date payDate, Long customerId) {
        return promotionCouponQuery.findCoupons(shopId,payDate,customerId);
    }

    /**
     * All three pass through; DataApi.queryCouponItems is its alias.
     */
    @Override
    public List<LevelPriceDiscount> findGifts(Integer shopId, Date payDate, Long customerId) {
        return promotionGiftQuery.findGifts(shopId,payDate,customerId);
    }

    /**
     * shopId is dropped, so DataApi.getPeriodRecords ignores the shop it names.
     */
    @Override
    public List<PeriodRecord> findFestivalPointRules(Integer shopId) {
        return categoryFestivalPointRuleDao.findFestivalPointRules();
    }

    /**
     * All three pass through; DataApi.getComboPromotions is its alias.
     */
    @Override
    public List<BundleDiscount> findComboGroups(Integer shopId, Date payDate, Long customerId) {
        // The same query object also serves findComboProducts.
        return promotionComboQuery.findComboGroups(shopId,payDate,customerId);
    }

    /**
     * Only memberId is forwarded; through DataApi.getPriceInfo that slot holds a customer category
     * uid.
     */
    @Override
    public PriceInfo findCategoryPointRule(Integer shopId, Long memberId) {
        return customerCategoryPointRuleDao.findCategoryPointRule(memberId);
    }

    /**
     * DataApi.getCustomerCategories turns each LongPair returned here into a CustomerCategoryRule
     * and treats a null list as empty.
     */
    @Override
    public List<LongPair> loadCustomerCategories(Integer shopId) {
        // shopId is not forwarded; the loader takes no arguments, as in querySettlementSelectRules,
        // querySettlementRules and findCustomerManagement.
        return customerCategoryLoader.loadCustomerCategories();
    }

    /**
     * Only memberId is forwarded; DataApi.getCustomerPassProducts passes a customer uid there.
     */
    @Override
    public List<PromotionRule> findPassProducts(Long memberId, Integer shopId) {
        return customerPassProductDao.findPassProducts(memberId);
    }

    /**
     * shopId is dropped; DataApi.getModelSpecs is its alias.
     */
    @Override
    public List<DiscountModelSpec> querySettlementSelectRules(Integer shopId) {
        return settlementSelectRuleLoader.querySettlementSelectRules();
    }

    /**
     * All three pass through; projectId here is the customer id of the DataApi declaration.
     */
    @Override
    public List<ProductSale> queryHalfPriceGroups(Integer shopId, Date billTime, Long projectId) {
        return promotionHalfPriceLoader.queryHalfPriceGroups(shopId,billTime,projectId);
    }

    // Not provided by this implementation
    @Override
    public String getLabel(Integer shopId, Integer lcdDisplayId) {
        // AbstractMethodError is an Error, so callers' catch (Exception) blocks do not stop it.
        throw new AbstractMethodError();
    }

    /**
     * shopId reaches pointRuleDao here, unlike loadCustomerPointRule; DataApi.findDiscountRules is
     * its alias.
     */
    @Override
    public List<DiscountRule> loadCategoryPointRules(Integer shopId) {
        return pointRuleDao.loadCategoryPointRules(shopId);
    }

    // Not provided by this implementation
    @Override
    public void logEvent(Object catalogItem) {
        // DataApi.writeLog calls this, so writeLog throws too.
        throw new AbstractMethodError();
    }

    // Not provided by this implementation
    @Override
    public String serialize(Object result) {
        // DataApi.formatMessage calls this and fails the same way.
        throw new AbstractMethodError();
    }

    /**
     * Only the date reaches the loader; DataApi.getProductScopes passes the date first, matching
     * this order.
     */
    @Override
    public List<ProductScope> queryMarketingRules(Date payDate, Integer shopId) {
        return sceneMarketingLoader.queryMarketingRules(payDate);
    }

    /**
     * shopId is dropped; DataApi.getModelRefs is its alias.
     */
    @Override
    public List<DiscountModelRef> querySettlementRules(Integer shopId) {
        return settlementRuleLoader.querySettlementRules();
    }

    /**
     * All three pass through; DataApi.loadRedemptionCoupons calls the productId slot uid.
     */
    @Override
    public List<RedemptionDiscount> loadProductRedemptions(Integer shopId, Date billTime, Long productId) {
        return productRedemptionLoader.loadProductRedemptions(shopId,billTime,productId);
    }

    /**
     * shopId passes through; DataApi.getAmountBreakdowns is its alias.
     */
    @Override
    public List<AmountBreakdown> loadExchangeAmounts(Integer shopId) {
        return pointRuleDao.loadExchangeAmounts(shopId);
    }

    /**
     * shopId is dropped, so DataApi.getTagSettings ignores the shop it names.
     */
    @Override
    public TagSettings findCustomerManagement(Integer shopId) {
        return customerManagementDao.findCustomerManagement();
    }

    /**
     * All three pass through; DataApi.getShoppingCardRules is its alias.
     */
    @Override
    public List<PromotionEntry> queryShoppingCardRules(Integer shopId, Date billTime, Long customerId) {
        return shoppingCardRuleLoader.queryShoppingCardRules(shopId,billTime,customerId);
    }

    /**
     * DataApi.getCouponItems taking a Date lands here, while its overload taking a Long first goes
     * to loadSelectionRule.
     */
    @Override
    public List<TieredDiscount> findCashBackRules(Integer shopId, Date billTime, Long customerId) {
        return promotionCashBackQuery.findCashBackRules(shopId,billTime,customerId);
    }

    /**
     * All three pass through; DataApi.loadProportionalDiscounts is its alias.
     */
    @Override
    public List<ProportionalDiscount> loadRedemptionGroups(Integer shopId, Date billTime, Long customerId) {
        // redemptionGroupLoader also serves loadRedemptionPackages.
        return redemptionGroupLoader.loadRedemptionGroups(shopId,billTime,customerId);
    }

    /**
     * Only the id named openId is forwarded; loadTargetGroup, getGroupProducts, getCouponItems,
     * loadRuleItems and getRangeRules all pass their ruleUid into it.
     */
    @Override
    public PromotionScope loadSelectionRule(Long openId, Integer shopId) {
        return productSelectionRuleLoader.loadSelectionRule(openId);
    }

    /**
     * All three pass through; supplierId here is the uid from DataApi.queryCoupons.
     */
    @Override
    public List<ItemCollectionDiscount> loadProductDiscounts(Integer shopId, Date billTime, Long supplierId) {
        return productDiscountLoader.loadProductDiscounts(shopId,billTime,supplierId);
    }
}
