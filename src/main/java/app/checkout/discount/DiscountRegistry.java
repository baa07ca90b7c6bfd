/*
 * Holds one instance of each discount strategy it registers, keyed by the long id that strategy
 * reports, and builds ordered strategy lists for a checkout from fixed key lists plus per-user
 * data fetched through ApiProvider. getBaseDiscounts supplies a fixed starting list.
 * getDiscountsWithOverrides swaps in referenced strategies by model type. getMatchedDiscounts then
 * filters, reorders and optionally wraps that list according to the user's model specs.
 * getAllDiscounts concatenates the payment, matched and top-level lists, and getDiscountsOfType
 * filters that result. Strategies are created once when the class loads, so every returned list
 * shares the same strategy objects, while each list itself is new on every call.
 */
package app.checkout.discount;

import app.api.ApiProvider;
import app.checkout.discount.rule.point.CustomerPointDiscount;
import app.checkout.discount.rule.point.PointExchangeProductAndMoneyDiscount;
import app.checkout.discount.rule.point.PointExchangeProductDiscount;
import app.checkout.discount2.AdditionalRateDiscount;
import app.checkout.discount2.CustomerDiscountStrategy;
import app.checkout.discount2.CustomerPassProductStrategy;
import app.checkout.discount2.DiscountStrategy;
import app.checkout.discount2.EntireDiscountStrategy;
import app.checkout.discount2.ExpectedRuleItemStrategy;
import app.checkout.discount2.ManualDiscountStrategy;
import app.checkout.discount2.ShoppingCardDiscount;
import app.checkout.promotion.DiscountModelRef;
import app.checkout.promotion.DiscountModelSpec;
import app.discount.promotion.halfprice.CashBackPromotionDiscount;
import app.discount.promotion.halfprice.ComboPromotionDiscount;
import app.discount.promotion.halfprice.GradientDiscountStrategy;
import app.discount.promotion.halfprice.HalfPriceProductPromotion;
import app.discount.promotion.halfprice.ProductRedemptionDiscount;
import app.discount.promotion.halfprice.ProductRedemptionStrategy;
import app.discount.promotion.halfprice.PromotionGiftStrategy;
import app.discount.promotion.halfprice.PromotionProductDiscount;

import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscountRegistry {

    /**
     * Must stay declared above the static block. Static initializers run in source order, so the
     * block sees this instance here and not null.
     */
    private static DiscountRegistry instance = new DiscountRegistry();
    /**
     * Each key comes from the getter its strategy exposes (type flag, type id, type code,
     * promotion id, version code or id), not from one common method.
     */
    private Map<Long, DiscountStrategy> discountsById = new HashMap();

    static {
        instance.registerDiscounts();
    }

    /**
     * Private, so getInstance is the only way in and all callers share the one registry filled at
     * class load.
     */
    private DiscountRegistry() {
    }

    /**
     * For each matched strategy whose model type equals the spec's type, adds a wrapper carrying a
     * new selected rule item. That item's uid is the spec's sortOrder and its name is the spec's
     * label. Its only caller passes specs with a positive sortOrder, so the uid set here is above
     * zero.
     */
    private void addRuleMatches(List<DiscountStrategy> discountList, DiscountModelSpec spec, List<DiscountStrategy> matched) {
        for (DiscountStrategy item : matched) {
            if (spec.getType() != item.getModelType()) {
                continue;
            }
            ExpectedMatchingRuleItem rule = new ExpectedMatchingRuleItem();
            rule.setSelected(true);
            rule.setDiscountType(item.getModelType());
            rule.setRuleUid(spec.getSortOrder());
            rule.setRuleName(spec.getLabel());
            discountList.add(new ExpectedRuleItemStrategy(item, rule));
        }
    }

    /**
     * Adds the matched strategies of the spec's type unwrapped and in their order in matched. A
     * type that appears several times in matched is added each time.
     */
    private void addTypeMatches(List<DiscountStrategy> discountList, DiscountModelSpec spec, List<DiscountStrategy> matched) {
        for (DiscountStrategy item : matched) {
            if (spec.getType() == item.getModelType()) {
                discountList.add(item);
            }
        }
    }

    /**
     * HashMap.put replaces the value on a repeated key, so if two strategies report the same id,
     * the one registered later is the one kept.
     */
    private void registerDiscounts() {
        PointExchangeProductAndMoneyDiscount pointExchangeProductAndMoneyDiscount = new PointExchangeProductAndMoneyDiscount();
        discountsById.put(pointExchangeProductAndMoneyDiscount.getTypeFlag(), pointExchangeProductAndMoneyDiscount);
        ManualDiscountStrategy manualDiscountStrategy = new ManualDiscountStrategy();
        discountsById.put(manualDiscountStrategy.getTypeId(), manualDiscountStrategy);
        PointExchangeProductDiscount pointExchangeProductDiscount = new PointExchangeProductDiscount();
        discountsById.put(pointExchangeProductDiscount.getTypeFlag(), pointExchangeProductDiscount);
        CustomerPassProductStrategy customerPassProductStrategy = new CustomerPassProductStrategy();
        discountsById.put(customerPassProductStrategy.getTypeId(), customerPassProductStrategy);
        PromotionGiftStrategy promotionGiftStrategy = new PromotionGiftStrategy();
        discountsById.put(promotionGiftStrategy.getTypeCode(), promotionGiftStrategy);
        ComboPromotionDiscount comboPromotionDiscount = new ComboPromotionDiscount();
        discountsById.put(comboPromotionDiscount.getTypeCode(), comboPromotionDiscount);
        HalfPriceProductPromotion halfPriceProductPromotion = new HalfPriceProductPromotion();
        discountsById.put(halfPriceProductPromotion.getPromotionId(), halfPriceProductPromotion);
        PromotionProductDiscount promotionProductDiscount = new PromotionProductDiscount();
        discountsById.put(promotionProductDiscount.getTypeId(), promotionProductDiscount);
        GradientDiscountStrategy gradientDiscountStrategy = new GradientDiscountStrategy();
        discountsById.put(gradientDiscountStrategy.getTypeId(), gradientDiscountStrategy);
        ProductRedemptionDiscount productRedemptionDiscount = new ProductRedemptionDiscount();
        discountsById.put(productRedemptionDiscount.getTypeCode(), productRedemptionDiscount);
        ProductRedemptionStrategy productRedemptionStrategy = new ProductRedemptionStrategy();
        discountsById.put(productRedemptionStrategy.getTypeId(), productRedemptionStrategy);
        CashBackPromotionDiscount cashBackPromotionDiscount = new CashBackPromotionDiscount();
        discountsById.put(cashBackPromotionDiscount.getVersionCode(), cashBackPromotionDiscount);
        CustomerDiscountStrategy customerDiscountStrategy = new CustomerDiscountStrategy();
        discountsById.put(customerDiscountStrategy.getTypeId(), customerDiscountStrategy);
        EntireDiscountStrategy entireDiscountStrategy = new EntireDiscountStrategy();
        discountsById.put(entireDiscountStrategy.getTypeId(), entireDiscountStrategy);
        CustomerPointDiscount customerPointDiscount = new CustomerPointDiscount();
        discountsById.put(customerPointDiscount.getId(), customerPointDiscount);
        ShoppingCardDiscount shoppingCardDiscount = new ShoppingCardDiscount();
        discountsById.put(shoppingCardDiscount.getId(), shoppingCardDiscount);
        AdditionalRateDiscount additionalRateDiscount = new AdditionalRateDiscount();
        discountsById.put(additionalRateDiscount.getId(), additionalRateDiscount);
    }

    public static DiscountRegistry getInstance() {
        return instance;
    }

    /**
     * Starts from the override-applied list, then lets the user's model specs decide which
     * strategies survive and in what order. Specs are fetched anew on every call.
     */
    public List<DiscountStrategy> getMatchedDiscounts(DiscountContext discountContext) {
        List<DiscountStrategy> matched = getDiscountsWithOverrides(discountContext);
        List<DiscountModelSpec> specs = ApiProvider.getInstance().getModelSpecs(discountContext.getUserId());
        // With no specs the override list is returned untouched. Otherwise a strategy whose type
        // no spec names is dropped.
        if (specs.size() <= 0) {
            return matched;
        }
        ArrayList<DiscountStrategy> discountList = new ArrayList<>();
        // Specs drive the order. For example, matched [A of type X, B of type Y] with specs [{type
        // Y, sortOrder 0}, {type X, sortOrder 5, label L}] yields [B, wrapper of A with rule uid 5
        // and name L]. Two specs of one type add that strategy twice.
        for (DiscountModelSpec spec : specs) {
            if (spec.getSortOrder() > 0L) {
                addRuleMatches(discountList, spec, matched);
                continue;
            }
            addTypeMatches(discountList, spec, matched);
        }
        return discountList;
    }

    /**
     * Three fixed registry entries in this order. A key with no registered strategy gives a null
     * entry, because HashMap.get returns null for it.
     */
    public List<DiscountStrategy> getTopLevelDiscounts(DiscountContext discountContext) {
        List<DiscountStrategy> discountList = new ArrayList<>();
        discountList.add(this.discountsById.get(2000070000L));
        discountList.add(this.discountsById.get(2000020000L));
        discountList.add(this.discountsById.get(2000030000L));
        return discountList;
    }

    /**
     * Four fixed registry entries, returned in this order as a new list on each call.
     */
    public List<DiscountStrategy> getPaymentDiscounts(DiscountContext discountContext) {
        List<DiscountStrategy> discountList = new ArrayList<>();
        discountList.add(this.discountsById.get(4096L));
        discountList.add(this.discountsById.get(12288L));
        discountList.add(this.discountsById.get(20480L));
        discountList.add(this.discountsById.get(24576L));
        return discountList;
    }

    /**
     * Model refs are fetched per user on each call. With none, the base list comes back unchanged.
     */
    public List<DiscountStrategy> getDiscountsWithOverrides(DiscountContext discountContext) {
        List<DiscountStrategy> discountList = getBaseDiscounts(discountContext);
        List<DiscountModelRef> refs = ApiProvider.getInstance().getModelRefs(discountContext.getUserId());
        if (refs.size() <= 0) {
            return discountList;
        }
        // Each base discount of an overridden model type is replaced in place by the referenced discount.
        for (DiscountModelRef ref : refs) {
            // The replacement is looked up by the ref's model id, which is the same key space used
            // in registerDiscounts.
            DiscountStrategy item = this.discountsById.get(ref.getModelId());
            // Walks backwards so that removing index i never shifts entries not yet visited. Only
            // one copy of the replacement survives. For example, base [A of type X, B of type Y, C
            // of type X] with a ref of type X pointing to R gives [A, B, R] after C, then [B, R]
            // after A.
            for (int i = discountList.size() - 1; i >= 0; i--) {
                DiscountStrategy matched = discountList.get(i);
                if (ref.getModelType() == matched.getModelType()) {
                    discountList.remove(i);
                    if (!discountList.contains(item)) {
                        discountList.add(i, item);
                    }
                }
            }
        }
        return discountList;
    }

    /**
     * Returns a new list each call. getDiscountsWithOverrides edits that list in place, and the
     * registry map itself is left unchanged.
     */
    public List<DiscountStrategy> getBaseDiscounts(DiscountContext discountContext) {
        List<DiscountStrategy> discountList = new ArrayList<>();
        discountList.add(this.discountsById.get(1000010000L));
        discountList.add(this.discountsById.get(1000020000L));
        discountList.add(this.discountsById.get(1000030000L));
        discountList.add(this.discountsById.get(1000040000L));
        discountList.add(this.discountsById.get(1000050000L));
        discountList.add(this.discountsById.get(1000060000L));
        discountList.add(this.discountsById.get(1000070000L));
        discountList.add(this.discountsById.get(1000080000L));
        discountList.add(this.discountsById.get(2000050000L));
        discountList.add(this.discountsById.get(2000010000L));
        return discountList;
    }

    /**
     * One type per strategy in the same order, with duplicates kept. DiscountRuleMatcher uses it
     * to test membership.
     */
    public List<DiscountModelType> getModelTypes(List<DiscountStrategy> discountList) {
        List<DiscountModelType> types = new ArrayList<>();
        for (DiscountStrategy item : discountList) {
            types.add(item.getModelType());
        }
        return types;
    }

    /**
     * The order is payment discounts, then matched discounts, then top-level ones. Building the
     * matched part fetches both model refs and model specs through ApiProvider.
     */
    public List<DiscountStrategy> getAllDiscounts(DiscountContext discountContext) {
        List<DiscountStrategy> allDiscounts = new ArrayList<>();
        allDiscounts.addAll(getPaymentDiscounts(discountContext));
        allDiscounts.addAll(getMatchedDiscounts(discountContext));
        allDiscounts.addAll(getTopLevelDiscounts(discountContext));
        return allDiscounts;
    }

    /**
     * Keeps the order of getAllDiscounts and compares model types by identity. Each call rebuilds
     * the full list, including the per-user fetches.
     */
    public List<DiscountStrategy> getDiscountsOfType(DiscountContext discountContext, DiscountModelType modelType) {
        List<DiscountStrategy> filteredDiscounts = new ArrayList<>();
        List<DiscountStrategy> allDiscounts = getAllDiscounts(discountContext);
        for (DiscountStrategy discount : allDiscounts) {
            if (modelType == discount.getModelType()) {
                filteredDiscounts.add(discount);
            }
        }
        return filteredDiscounts;
    }
}
