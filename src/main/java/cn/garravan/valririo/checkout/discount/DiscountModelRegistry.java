/*
 * Keeps discount models in a map keyed by model type and turns them into ordered groups of rule
 * appliers for one checkout. Models enter through register, which files them under a global key.
 * Lookups try a per-user key first and fall back to the global one. createDiscounts wraps each
 * model as a MatchApplier or GroupApplier, and the collect methods gather appliers for fixed lists
 * of types in a fixed order. buildDiscountPlan puts those lists into the plan's three groups,
 * after the promotion group has been narrowed and possibly re-wrapped by the discount infos stored
 * for the context's user.
 */
package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.discount.applier.DiscountPlan;
import cn.garravan.valririo.checkout.discount2.GroupApplier;
import cn.garravan.valririo.checkout.discount2.MatchApplier;
import cn.garravan.valririo.checkout.discount2.PromotionApplier;
import cn.garravan.valririo.checkout.discount2.RuleApplier;
import cn.garravan.valririo.checkout.discount3.AdditionalRateDiscount;
import cn.garravan.valririo.checkout.discount3.CustomerDiscount;
import cn.garravan.valririo.checkout.discount3.CustomerPassProductDiscount;
import cn.garravan.valririo.checkout.discount3.Discount;
import cn.garravan.valririo.checkout.discount3.DiscountRule;
import cn.garravan.valririo.checkout.discount3.EntireDiscountCalculator;
import cn.garravan.valririo.checkout.discount3.ManualDiscountCalculator;
import cn.garravan.valririo.checkout.discount3.ShoppingCardDiscount;
import cn.garravan.valririo.checkout.discount.rule.basic.AbstractPromotionStrategy;
import cn.garravan.valririo.checkout.discount.gift.ComboDiscount;
import cn.garravan.valririo.checkout.discount.gift.ProductHalfPriceDiscount;
import cn.garravan.valririo.checkout.discount.gift.ProductRedemptionDiscount;
import cn.garravan.valririo.checkout.discount.rule.basic.gift.PromotionCashBackDiscount;
import cn.garravan.valririo.checkout.discount.rule.basic.gift.PromotionFixedDiscount;
import cn.garravan.valririo.checkout.discount.gift.PromotionGiftDiscount;
import cn.garravan.valririo.checkout.discount.gift.PromotionGradientDiscount;
import cn.garravan.valririo.checkout.discount.gift.RedemptionDiscountModel;
import cn.garravan.valririo.checkout.discount.point.PointExchangeMoneyDiscount;
import cn.garravan.valririo.checkout.discount.point.PointExchangeProductAndMoneyRule;
import cn.garravan.valririo.checkout.discount.point.PointExchangeProductMoneyDiscount;
import cn.garravan.valririo.checkout.discount.point.PointExchangeProductRule;
import cn.garravan.valririo.checkout.db.QueryHolder;
import cn.garravan.valririo.checkout.discount.request.DiscountInfo2;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountModelType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按折扣类型登记折扣模型，并组装优惠计算计划
 */
public class DiscountModelRegistry {

    /**
     * Keep this above the static block: static initializers run in textual order, so getInstance
     * returns null to any code that runs during class setup before this line.
     */
    private static DiscountModelRegistry INSTANCE = new DiscountModelRegistry();

    /**
     * Global keys are "0_" plus the type's toString(); user keys are "1_", the user id, "_" and
     * the type, e.g. "1_12_" plus the type for user 12. The prefixes keep the two kinds of key
     * apart.
     */
    private Map<String, List<Discount>> discountsByKey;

    // 初始化这些引用就会自动创建实例
    static {
        // 会员积分兑换
        new PointExchangeMoneyDiscount();
        new PointExchangeProductMoneyDiscount();
        new PointExchangeProductAndMoneyRule();
        new PointExchangeProductRule();

        // 会员折扣
        new CustomerDiscount();
        new CustomerPassProductDiscount();

        // 整单折扣和手动折扣
        new EntireDiscountCalculator();
        new ManualDiscountCalculator();

        // 商品附加费
        new AdditionalRateDiscount();

        // 购物卡
        new ShoppingCardDiscount();

        // 优惠
        new PromotionFixedDiscount();
        new ComboDiscount();
        new PromotionGiftDiscount();
        new PromotionGradientDiscount();
        new PromotionCashBackDiscount();

        new RedemptionDiscountModel();
        new ProductRedemptionDiscount();
        // 第二件半价
        new ProductHalfPriceDiscount();
    }

    /**
     * Called only by the INSTANCE initializer, so every caller of getInstance shares this one map.
     */
    private DiscountModelRegistry() {
        discountsByKey = new HashMap<>();
    }

    public static DiscountModelRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Models are filed only under the global key of their own type, after any already registered
     * for it. Registering the same object twice lists it twice, and it then yields two appliers.
     */
    public void register(Discount discount) {
        String globalKey = globalKey(discount.getDiscountModelType());
        addToKey(globalKey, discount);
    }

    private String globalKey(DiscountModelType discountModelType) {
        return "0_" + discountModelType.toString();
    }

    private String userKey(int userId, DiscountModelType discountModelType) {
        return "1_" + userId + "_" + discountModelType.toString();
    }

    /**
     * The list is created on the first use of a key, so later models of the same type append to it
     * in registration order.
     */
    private void addToKey(String key, Discount discount) {
        List<Discount> mods = discountsByKey.get(key);
        if (mods == null) {
            mods = new ArrayList<>();
            discountsByKey.put(key, mods);
        }
        mods.add(discount);
    }

    /**
     * A user-specific list, when present, replaces the global one rather than being merged with
     * it. The list found is the map's own list, so changes a caller makes to it change the
     * registry. When neither key is set, a new empty list is returned.
     */
    public List<Discount> findDiscounts(DiscountContext discountContext, DiscountModelType discountModelType) {
        String userKey = userKey(discountContext.getRootUserId(), discountModelType);
        List<Discount> list = discountsByKey.get(userKey);
        if (list != null) {
            return list;
        }

        String globalKey = globalKey(discountModelType);
        list = discountsByKey.get(globalKey);
        if (list != null) {
            return list;
        }

        return new ArrayList<>();
    }

    /**
     * The DiscountRule test comes first, so a model that is both kinds becomes a MatchApplier, and
     * a model that is neither is dropped silently. Appliers follow the registration order of the
     * models.
     */
    public List<RuleApplier> createDiscounts(DiscountContext discountContext, DiscountModelType discountModelType) {
        List<RuleApplier> list = new ArrayList<>();
        List<Discount> discounts = findDiscounts(discountContext, discountModelType);
        for (Discount discount : discounts) {
            if (discount instanceof DiscountRule) {
                MatchApplier applier = new MatchApplier(discountContext, discount);
                list.add(applier);
            } else if (discount instanceof AbstractPromotionStrategy) {
                GroupApplier group = new GroupApplier(discountContext, discount);
                list.add(group);
            }
        }

        return list;
    }

    /**
     * 获取优惠规则计算器
     */
    public DiscountPlan buildDiscountPlan(DiscountContext discountContext) {
        // Groups are built customer first, then promotion, then payment, and each collect call
        // creates fresh appliers bound to this context.
        DiscountPlan discountPlan = new DiscountPlan();

        // 首先匹配第一组
        List<RuleApplier> first = collectCustomerDiscounts(discountContext);
        discountPlan.setFirstGroup(first);

        // 其次匹配第二组
        List<RuleApplier> second = collectPromotionDiscounts(discountContext);
        discountPlan.setSecondGroup(second);

        // 最后第三组
        List<RuleApplier> third = collectPaymentDiscounts(discountContext);
        discountPlan.setThirdGroup(third);

        // 初始化优惠规则
        discountPlan.init(discountContext);

        return discountPlan;
    }

    /**
     * 会员和销售员的优惠
     */
    public List<RuleApplier> collectCustomerDiscounts(DiscountContext discountContext) {
        // The order of the list is fixed by these calls: points for product and money, manual
        // discount, points for product, then the pass-product discount. A type with no models adds
        // nothing.
        List<RuleApplier> list = new ArrayList<>();

        // 积分兑换商品和现金
        list.addAll(createDiscounts(discountContext, DiscountModelType.CUSTOMER_POINT_EXCHANGE_PRODUCT_AND_MONEY));

        // 手动折扣
        list.addAll(createDiscounts(discountContext, DiscountModelType.MANUAL_DISCOUNT));

        // 积分兑换商品
        list.addAll(createDiscounts(discountContext, DiscountModelType.CUSTOMER_POINT_EXCHANGE_PRODUCT));

        list.addAll(createDiscounts(discountContext, DiscountModelType.CUSTOMER_PASS_PRODUCT_DISCOUNT));

        return list;
    }

    /**
     * 支付折扣、整单折扣和积分兑换现金
     */
    public List<RuleApplier> collectPaymentDiscounts(DiscountContext discountContext) {
        // Payment discount, entire-order discount, then points for money; this is the group set
        // last on the plan.
        List<RuleApplier> list = new ArrayList<>();

        // 支付优惠
        list.addAll(createDiscounts(discountContext, DiscountModelType.PAYMENT_DISCOUNT));

        // 整单折扣
        list.addAll(createDiscounts(discountContext, DiscountModelType.ENTIRE_DISCOUNT));

        // 积分兑换现金
        list.addAll(createDiscounts(discountContext, DiscountModelType.CUSTOMER_POINT_EXCHANGE_MONEY));

        return list;
    }

    /**
     * 促销优惠
     */
    public List<RuleApplier> collectPromotionDiscounts(DiscountContext discountContext) {
        // Appliers are found by the context's root user id, while the discount infos are queried
        // by getUserId.
        List<RuleApplier> list = collectBasicDiscounts(discountContext);
        List<DiscountInfo2> discountInfos = QueryHolder.getQuery().findDiscountInfos(discountContext.getUserId());

        // 没有配置优惠信息时使用全部基础优惠
        if (discountInfos.size() <= 0) {
            return list;
        }

        // With infos present, the result holds only appliers whose type some info names, in info
        // order, and types that no info names are left out. For example, infos (gift, uid 0) then
        // (combo, uid 7) give the gift appliers as they are, followed by the combo appliers
        // wrapped with promotion uid 7.
        List<RuleApplier> subList = new ArrayList<>();

        // 匹配优惠规则
        for (DiscountInfo2 discountInfo : discountInfos) {
            // A positive uid wraps the matches. Zero or less reuses the basic applier objects
            // themselves, so two infos of one type add the same applier twice.
            if (discountInfo.getPromotionRuleUid() > 0) {
                addPromotionDiscounts(subList, discountInfo, list);
                continue;
            }
            addMatchingDiscounts(subList, discountInfo, list);
        }

        return subList;
    }

    private void addMatchingDiscounts(List<RuleApplier> subList,
                                      DiscountInfo2 discountInfo,
                                      List<RuleApplier> list) {
        for (RuleApplier discount : list) {
            if (discount.getRule().getDiscountModelType() == discountInfo.getDiscountModelType()) {
                subList.add(discount);
            }
        }
    }

    private void addPromotionDiscounts(List<RuleApplier> subList,
                                       DiscountInfo2 discountInfo,
                                       List<RuleApplier> list) {
        for (RuleApplier discount : list) {
            if (discount.getRule().getDiscountModelType() != discountInfo.getDiscountModelType()) {
                continue;
            }

            // Each info gets its own wrapper carrying its uid, while the context and rule objects
            // are shared with the basic applier.
            PromotionApplier applier = new PromotionApplier(discount.getContext(), discount.getRule());
            applier.setPromotionUid(discountInfo.getPromotionRuleUid());
            subList.add(applier);
        }
    }

    /**
     * 收集基础优惠
     */
    public List<RuleApplier> collectBasicDiscounts(DiscountContext context) {
        // Order is gift, combo, half price, product discount, gradient, redemption, cash back,
        // shopping card, then customer discount. Filtering by infos keeps this relative order
        // within each info's matches.
        List<RuleApplier> list = new ArrayList<>();

        // 促销优惠和购物卡
        List<RuleApplier> list1 = createDiscounts(context, DiscountModelType.PROMOTION_GIFT);
        List<RuleApplier> list2 = createDiscounts(context, DiscountModelType.PROMOTION_COMBO);
        List<RuleApplier> list3 = createDiscounts(context, DiscountModelType.PROMOTION_PRODUCT_HALF_PRICE);
        List<RuleApplier> list4 = createDiscounts(context, DiscountModelType.PROMOTION_PRODUCT_DISCOUNT);
        List<RuleApplier> list5 = createDiscounts(context, DiscountModelType.PROMOTION_GRADIENT_DISCOUNT);
        List<RuleApplier> list6 = createDiscounts(context, DiscountModelType.PROMOTION_PRODUCT_REDEMPTION);
        List<RuleApplier> list7 = createDiscounts(context, DiscountModelType.PROMOTION_CASH_BACK);
        List<RuleApplier> list8 = createDiscounts(context, DiscountModelType.SHOPPING_CARD);

        list.addAll(list1);
        list.addAll(list2);
        list.addAll(list3);
        list.addAll(list4);
        list.addAll(list5);
        list.addAll(list6);
        list.addAll(list7);
        list.addAll(list8);

        // 会员折扣
        list.addAll(createDiscounts(context, DiscountModelType.CUSTOMER_DISCOUNT));

        return list;
    }

}
