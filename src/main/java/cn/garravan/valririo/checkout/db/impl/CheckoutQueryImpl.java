/*
 * Answers the CheckoutQuery lookups from DAOs that each instance creates for itself, and inherits
 * the gift and product availability filters from AbstractCheckoutQuery. Most methods forward to
 * one DAO call. The dated promotion lookups pass tenant, day and uid straight through, while many
 * of the others call their DAO without the tenant. A few methods do more than forward: null uids
 * return early without a DAO call, category rules are copied into a new list, and toCacheKey
 * filters and sorts the map before serializing it.
 */
package cn.garravan.valririo.checkout.db.impl;

import cn.garravan.valririo.checkout.db.AbstractCheckoutQuery;
import cn.garravan.valririo.checkout.db.impl.dao.CashBackRuleDao;
import cn.garravan.valririo.checkout.promotion.query.CashCouponRuleDao;
import cn.garravan.valririo.checkout.promotion.query.CategoryFestivalPointRuleDao;
import cn.garravan.valririo.checkout.promotion.query.CategoryPointRuleDao;
import cn.garravan.valririo.checkout.db.impl.dao.ComboPromotionDao;
import cn.garravan.valririo.checkout.promotion.query.CustomerCategoryRuleDao;
import cn.garravan.valririo.checkout.promotion.query.CustomerManagementDao;
import cn.garravan.valririo.checkout.db.impl.dao.CustomerPassProductDao;
import cn.garravan.valririo.checkout.db.impl.dao.CustomerPassProductProvider;
import cn.garravan.valririo.checkout.db.impl.dao.DiscountInfoDao;
import cn.garravan.valririo.checkout.db.impl.dao.GiftPromotionRuleDao;
import cn.garravan.valririo.checkout.db.impl.dao.GradientDiscountRuleDao;
import cn.garravan.valririo.checkout.promotion.query.PointExchangeRuleDao;
import cn.garravan.valririo.checkout.promotion.query.PointRuleDao;
import cn.garravan.valririo.checkout.db.impl.dao.ProductDiscountRuleDao;
import cn.garravan.valririo.checkout.promotion.query.ProductSelectionRuleDao;
import cn.garravan.valririo.checkout.db.impl.dao.PromotionCouponDao;
import cn.garravan.valririo.checkout.db.impl.dao.PromotionLimitRuleDao;
import cn.garravan.valririo.checkout.promotion.query.PromotionRuleDao;
import cn.garravan.valririo.checkout.db.impl.dao.RedemptionRuleDao;
import cn.garravan.valririo.checkout.db.impl.dao.SecondProductRuleDao;
import cn.garravan.valririo.checkout.promotion.query.ShoppingCardRuleDao;
import cn.garravan.valririo.checkout.db.impl.dao.SpareConfigDao;
import cn.garravan.valririo.checkout.db.impl.dao.SparePromotionDao;
import cn.garravan.valririo.checkout.db.impl.dao.SpareRuleDao;
import cn.garravan.valririo.checkout.promotion.query.StackableRuleDao;
import cn.garravan.valririo.checkout.db.impl.dao.TimeRestrictionRuleDao;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CheckoutQueryImpl extends AbstractCheckoutQuery{
    /**
     * Every DAO here is built once, when the CheckoutQueryImpl is constructed, and kept for its
     * life, so two instances hold separate DAO objects.
     */
    private GiftPromotionRuleDao giftPromotionRuleDao = new GiftPromotionRuleDao();
    private RedemptionRuleDao redemptionRuleDao = new RedemptionRuleDao();
    private ProductDiscountRuleDao productDiscountRuleDao = new ProductDiscountRuleDao();
    private SecondProductRuleDao secondProductRuleDao = new SecondProductRuleDao();
    private ComboPromotionDao comboPromotionDao = new ComboPromotionDao();
    private CashBackRuleDao cashBackRuleDao = new CashBackRuleDao();
    private PromotionCouponDao promotionCouponDao = new PromotionCouponDao();
    private CustomerPassProductDao customerPassProductDao = new CustomerPassProductDao();
    private PointRuleDao pointRuleDao = new PointRuleDao();
    private PointExchangeRuleDao pointExchangeRuleDao = new PointExchangeRuleDao();
    private SpareRuleDao spareRuleDao = new SpareRuleDao();
    private SparePromotionDao sparePromotionDao = new SparePromotionDao();
    private PromotionLimitRuleDao promotionLimitRuleDao = new PromotionLimitRuleDao();
    private ProductSelectionRuleDao productSelectionRuleDao = new ProductSelectionRuleDao();
    private CustomerManagementDao customerManagementDao = new CustomerManagementDao();
    private CategoryPointRuleDao categoryPointRuleDao = new CategoryPointRuleDao();
    private CategoryFestivalPointRuleDao categoryFestivalPointRuleDao = new CategoryFestivalPointRuleDao();
    private GradientDiscountRuleDao gradientDiscountRuleDao = new GradientDiscountRuleDao();
    private CustomerCategoryRuleDao customerCategoryRuleDao = new CustomerCategoryRuleDao();
    private TimeRestrictionRuleDao timeRestrictionRuleDao = new TimeRestrictionRuleDao();
    private CashCouponRuleDao cashCouponRuleDao = new CashCouponRuleDao();
    private ShoppingCardRuleDao shoppingCardRuleDao = new ShoppingCardRuleDao();
    private SpareConfigDao spareConfigDao = new SpareConfigDao();
    private DiscountInfoDao discountInfoDao = new DiscountInfoDao();
    private PromotionRuleDao promotionRuleDao = new PromotionRuleDao();
    private StackableRuleDao stackableRuleDao = new StackableRuleDao();

    /**
     * The dated lookups from here down to getShoppingCardRules pass tenant, day and uid to the DAO
     * unchanged. Any filtering by those values happens in the DAO, not in this class.
     */
    @Override
    public List<GiftPromotionRule> getGiftPromotionRules(Integer tenant, Date today, Long uid) {
        return giftPromotionRuleDao.queryGiftPromotionRules(tenant, today, uid);
    }

    @Override
    public List<ProductDiscountRule> getProductDiscounts(Integer tenant, Date today, Long uid) {
        return productDiscountRuleDao.queryProductDiscountRules(tenant, today, uid);
    }

    @Override
    public List<RedemptionRule> getProductRedemptions(Integer tenant, Date today, Long uid) {
        return redemptionRuleDao.queryRedemptionRules(tenant, today, uid);
    }

    @Override
    public List<SecondProductRule> getHalfPriceRules(Integer tenant, Date today, Long uid) {
        return secondProductRuleDao.querySecondProductRules(tenant, today, uid);
    }

    @Override
    public List<ComboPromotion> getComboPromotions(Integer tenant, Date today, Long uid) {
        return comboPromotionDao.queryComboPromotions(tenant, today, uid);
    }

    @Override
    public List<CashBackRule> getCashBackRules(Integer tenant, Date today, Long uid) {
        return cashBackRuleDao.queryCashBackRules(tenant, today, uid);
    }

    /**
     * getRedemptionRules reads the promotion limit DAO, while getProductRedemptions above reads
     * the redemption DAO.
     */
    @Override
    public List<PromotionLimitRule> getRedemptionRules(Integer tenant, Date today, Long uid) {
        return promotionLimitRuleDao.queryPromotionLimitRules(tenant, today, uid);
    }

    @Override
    public List<GradientDiscountRule> getGradientDiscounts(Integer tenant, Date today, Long uid) {
        return gradientDiscountRuleDao.queryGradientDiscountRules(tenant, today, uid);
    }

    @Override
    public List<PromotionCoupon> getPromotionCoupons(Integer tenant, Date today, Long uid) {
        return promotionCouponDao.queryPromotionCoupons(tenant, today, uid);
    }

    @Override
    public List<CashCouponRule> getCashCouponRules(Integer tenant, Date today, Long uid) {
        // Cash coupon and shopping card rules come from the DAOs' load methods, with the same
        // three arguments passed through.
        return cashCouponRuleDao.loadCashCouponRules(tenant, today, uid);
    }

    @Override
    public List<ShoppingCardRule> getShoppingCardRules(Integer tenant, Date today, Long uid) {
        return shoppingCardRuleDao.loadShoppingCardRules(tenant, today, uid);
    }

    @Override
    public PromotionRule getPromotionRule(Integer tenant, long uid) {
        return promotionRuleDao.queryRuleByUid(tenant, uid);
    }

    /**
     * Only the customer uid reaches the DAO; the tenant is not passed on.
     */
    @Override
    public List<CustomerPassProduct> getCustomerPassProducts(Long uid, Integer tenant) {
        return customerPassProductDao.queryCustomerPassProducts(uid);
    }

    /**
     * The DAO is called with no arguments, so the tenant has no effect on which config is read.
     */
    @Override
    public PointExchangeConfig getPointRule(Integer tenant) {
        return pointRuleDao.getPointRule();
    }

    @Override
    public List<PointExchangeRule2> getPointExchangeRules(Integer tenant, Integer customerUid) {
        return pointExchangeRuleDao.loadPointExchangeRules(tenant, customerUid);
    }

    /**
     * Copies the DAO's list into a new ArrayList, so a caller who edits the result does not change
     * the list the DAO returned. A null from the DAO would make the constructor throw
     * NullPointerException.
     */
    @Override
    public List<CategoryRule> getCategoryRules(Integer tenant) {
        return new ArrayList<CategoryRule>(pointRuleDao.getCategoryRules(tenant));
    }

    @Override
    public List<ExchangeTier> getExchangeTiers(Integer tenant) {
        // The exchange tiers come from the point rule DAO's exchange amounts, with the tenant
        // passed on.
        return pointRuleDao.getExchangeAmounts(tenant);
    }

    /**
     * Only the selection rule uid reaches the DAO.
     */
    @Override
    public ProductSelectionRule getProductSelectionRule(Long uid, Integer tenant) {
        return productSelectionRuleDao.loadProductSelectionRule(uid);
    }

    // Builds a sorted key from the non-empty entries, skipping hang, combo group, tag and batch fields
    @Override
    public String toCacheKey(Map<String, Object> map) {
        // A TreeMap orders keys by natural String order, so {b=1, a=2} and {a=2, b=1} end up as
        // the same sorted map.
        Map<String, Object> sorted = new TreeMap<>();
        for (String key : map.keySet()) {
            // These five keys never enter the key, so maps that differ only in them match.
            if (!"hang_uid".equals(key) && !"hang_item_uid".equals(key) && !"combo_group_uid".equals(key)
                    && !"tags".equals(key) && !"productBatches".equals(key)) {
                Object value = map.get(key);
                // Null and the empty String are dropped. The check uses String equality, so other
                // empty values, such as an empty list, are kept. For example, {b=1, a="", tags=x}
                // leaves {b=1}.
                if (value != null && !"".equals(value)) {
                    sorted.put(key, value);
                }
            }
        }
        return serialize(sorted);
    }

    @Override
    public CustomerManagement getCustomerManagement(Integer tenant) {
        // The DAO gets no tenant.
        return customerManagementDao.loadCustomerManagement();
    }

    /**
     * A null category uid returns null without calling the DAO, and the tenant is not used.
     */
    @Override
    public CategoryPointRule getCategoryPointRule(Integer tenant, Long uid) {
        return uid == null ? null : categoryPointRuleDao.findByCategoryUid(uid);
    }

    @Override
    public List<CategoryFestivalPointRule> getFestivalPointRules(Integer tenant) {
        return categoryFestivalPointRuleDao.loadFestivalPointRules();
    }

    /**
     * A null rule uid gives a new empty list instead of a DAO call, so getAvailableProducts then
     * returns an empty list too.
     */
    @Override
    public List<PointExchangeItem> getExchangeProducts(Long uid, Integer tenant) {
        return uid == null ? new ArrayList<PointExchangeItem>() : pointRuleDao.getExchangeProducts(uid);
    }

    @Override
    public List<CustomerCategoryRule> getCustomerCategoryRules(Integer tenant) {
        return customerCategoryRuleDao.loadCustomerCategoryRules();
    }

    /**
     * Hands the provider to this instance's own pass product DAO, which is the one
     * getCustomerPassProducts reads through.
     */
    public void setCustomerPassProductProvider(CustomerPassProductProvider provider) {
        customerPassProductDao.setCustomerPassProductProvider(provider);
    }

    /**
     * Only the day reaches the DAO.
     */
    @Override
    public List<TimeRestrictionRule> getTimeRestrictionRules(Date today, Integer tenant) {
        return timeRestrictionRuleDao.queryTimeRestrictionRules(today);
    }

    /**
     * Returns a new empty list on each call, and the interface's one-argument
     * getPointExchangeRules forwards here.
     */
    @Override
    public List<PointExchangeRule> getPointExchangeRule(Integer tenant) {
        return new ArrayList<>(0);
    }

    @Override
    public List<DiscountInfo2> getDiscountInfos(Integer tenant) {
        return discountInfoDao.queryDiscountInfos();
    }

    /**
     * The tenant is passed on here, as it is in getPointExchangeRules, getCategoryRules and
     * getExchangeTiers.
     */
    @Override
    public List<StackableRule> getStackableRules(Integer tenant) {
        return stackableRuleDao.loadStackableRules(tenant);
    }

    @Override
    public void clearCache(Object key) {}

    public String serialize(Object value) {
        return null;
    }

    @Override
    public String describe(Integer tenant, Integer settingNumber) {
        return null;
    }
}
