/*
 * Turns the discounts recorded on a DiscountedBasket into a list of DiscountAnalysis entries, each
 * giving an activity type, a use count and an amount. getAnalyses builds the list once and caches
 * it. It fills the list first from the basket's discount configurations, dispatched by model type,
 * and then adds one payment surcharge entry and one rounding entry when those amounts are
 * non-zero. Every add method appends to the shared items field, so they only work after
 * getAnalyses has created it.
 */
package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.vo.ActivityType;
import cn.garravan.valririo.checkout.vo.DiscountAnalysis;
import cn.garravan.valririo.checkout.vo.DiscountConfiguration;
import cn.garravan.valririo.checkout.vo.DiscountContext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DiscountAnalysisBuilder {
    private DiscountedBasket discountResult;
    private DiscountContext context;
    /**
     * Cached result; it stays null until the first getAnalyses call.
     */
    private List<DiscountAnalysis> items;

    public DiscountAnalysisBuilder(DiscountContext context, DiscountedBasket discountResult) {
        this.context = context;
        this.discountResult = discountResult;
    }

    public List<DiscountAnalysis> getAnalyses() {
        // Later calls return the same list instance, so basket changes made after the first call
        // are not reflected.
        if (items != null) {
            return items;
        }

        // The list must exist before the add methods run, since each appends to it directly;
        // entries come out as configurations, then surcharge, then rounding.
        items = new ArrayList<>();
        analyzeConfigurations();
        addSurchargeAnalysis();
        addRoundingAnalysis();

        return items;
    }

    private void analyzeConfigurations() {
        List<DiscountConfiguration> configs = discountResult.getDiscountConfigurations();
        // Each configuration adds one entry, in configuration order; model types with no case add
        // nothing.
        for (DiscountConfiguration config : configs) {
            switch (config.getDiscountModelType()) {
                case CUSTOMER_POINT_EXCHANGE_PRODUCT_AND_MONEY:
                    addPointProductMoneyAnalysis(config);
                    break;
                case CUSTOMER_POINT_EXCHANGE_PRODUCT: //  积分兑换
                    addPointProductAnalysis(config);
                    break;
                case CUSTOMER_POINT_EXCHANGE_MONEY: // 积分抵现
                    addPointMoneyAnalysis(config);
                    break;
                case MANUAL_DISCOUNT: //单品折扣
                    addManualDiscountAnalysis(config);
                    break;
                case ENTIRE_DISCOUNT: //整单折扣
                    addEntireDiscountAnalysis(config);
                    break;
                case PROMOTION_GIFT: //赠送
                    addPromotionAnalysis(config, ActivityType.PROMOTION_GIFT);
                    break;
                case PROMOTION_COMBO: //捆绑
                    // A combo backed by a promotion package is reported as a customer pass,
                    // carrying the package uid instead of a promotion rule uid.
                    boolean hasPromotionPackage = config.getConfiguration().hasPromotionPackage();
                    if (hasPromotionPackage) {
                        //促销包则应该是次卡类型
                        addCustomerPassAnalysis(config);
                    } else {
                        addPromotionAnalysis(config, ActivityType.PROMOTION_COMBO);
                    }
                    break;
                case PROMOTION_PRODUCT_HALF_PRICE: //特价
                    addPromotionAnalysis(config, ActivityType.PROMOTION_PRODUCT_HALF_PRICE);
                    break;
                case PROMOTION_PRODUCT_DISCOUNT: //“打折” 可能是 “购物卡折扣”
                    // A product discount tied to a shopping card rule is reported as a shopping
                    // card discount with that card rule's uid.
                    boolean hasShoppingCard = config.getConfiguration().hasShoppingCardRule();
                    if (hasShoppingCard) {
                        //购物卡折扣
                        addShoppingCardAnalysis(config);
                    } else {
                        addPromotionAnalysis(config, ActivityType.PROMOTION_PRODUCT_DISCOUNT);
                    }
                    break;
                case PROMOTION_GRADIENT_DISCOUNT: //阶梯折扣
                    addPromotionAnalysis(config, ActivityType.PROMOTION_GRADIENT_DISCOUNT);
                    break;
                case PROMOTION_PRODUCT_REDEMPTION: //套购
                    addPromotionAnalysis(config, ActivityType.PROMOTION_PRODUCT_REDEMPTION);
                    break;
                case PROMOTION_CASH_BACK: //返现
                    addPromotionAnalysis(config, ActivityType.PROMOTION_CASH_BACK);
                    break;
                case CUSTOMER_DISCOUNT: //会员折扣
                    addCustomerDiscountAnalysis(config);
                    break;
                case CUSTOMER_PASS_PRODUCT_DISCOUNT: //次卡
                    addCustomerPassAnalysis(config);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 添加抹零的活动明细
     */
    private void addRoundingAnalysis() {
        BigDecimal rounding = discountResult.getRounding();
        // compareTo is used so that zero at any scale, such as 0 or 0.00, is skipped. The rounding
        // goes into the original amount, not the discount amount.
        if (rounding.compareTo(BigDecimal.ZERO) == 0) return;

        DiscountAnalysis analysis = new DiscountAnalysis();
        analysis.setActivityName("抹零");
        analysis.setActivityType(ActivityType.ROUND_DISCOUNT);
        analysis.setUsedTimes(1);
        analysis.setOriginalAmount(rounding);
        items.add(analysis);
    }

    /**
     * 添加支付工具的附加费/贴现
     */
    private void addSurchargeAnalysis() {
        BigDecimal discountMoney = discountResult.getPaymentDiscountMoney(null);
        // The payment discount money is negated before it is stored, so a value of 5 is recorded
        // as -5 and -5 as 5; a zero result adds no entry.
        discountMoney = discountMoney.negate();
        if (discountMoney.compareTo(BigDecimal.ZERO) == 0) return;

        DiscountAnalysis analysis = new DiscountAnalysis();
        analysis.setActivityName("支付附加费/折扣");
        analysis.setActivityType(ActivityType.SURCHARGE_FEE);
        analysis.setUsedTimes(1);
        analysis.setDiscountAmount(discountMoney);
        items.add(analysis);
    }

    /**
     * 购物卡打折
     */
    private void addShoppingCardAnalysis(DiscountConfiguration config) {
        // Uses the configuration's own used count and money, unlike the single-use entries below.
        DiscountAnalysis analysis = new DiscountAnalysis();
        analysis.setActivityName("购物卡折扣");
        analysis.setActivityType(ActivityType.SHOPPING_CARD_DISCOUNT);
        analysis.setRuleUid(config.getConfiguration().getShoppingCardRule().getUid());
        analysis.setUsedTimes(config.getUsedCount());
        analysis.setDiscountAmount(config.getUsedDiscountMoney(null));

        items.add(analysis);
    }

    /**
     * 次卡打折
     */
    private void addCustomerPassAnalysis(DiscountConfiguration config) {
        DiscountAnalysis analysis = new DiscountAnalysis();
        analysis.setActivityName("次卡折扣");
        analysis.setActivityType(ActivityType.CUSTOMER_PASS_PRODUCT_DISCOUNT);
        analysis.setRuleUid(config.getConfiguration().getPromotionPackage().getUid());
        analysis.setUsedTimes(config.getUsedCount());
        analysis.setDiscountAmount(config.getUsedDiscountMoney(null));

        items.add(analysis);
    }

    /**
     * Member, whole-order and manual discounts always record one use, whatever the configuration's
     * used count.
     */
    private void addCustomerDiscountAnalysis(DiscountConfiguration config) {
        DiscountAnalysis analysis = new DiscountAnalysis();
        analysis.setActivityName("会员折扣");
        analysis.setActivityType(ActivityType.CUSTOMER_DISCOUNT);
        analysis.setUsedTimes(1);
        analysis.setDiscountAmount(config.getUsedDiscountMoney(null));

        items.add(analysis);
    }

    private void addEntireDiscountAnalysis(DiscountConfiguration config) {
        DiscountAnalysis analysis = new DiscountAnalysis();
        analysis.setActivityName("整单折扣");
        analysis.setActivityType(ActivityType.ENTIRE_DISCOUNT);
        analysis.setUsedTimes(1);
        analysis.setDiscountAmount(config.getUsedDiscountMoney(null));

        items.add(analysis);
    }

    private void addManualDiscountAnalysis(DiscountConfiguration config) {
        DiscountAnalysis analysis = new DiscountAnalysis();
        analysis.setActivityName("单品折扣");
        analysis.setActivityType(ActivityType.MANUAL_DISCOUNT);
        analysis.setUsedTimes(1);
        analysis.setDiscountAmount(config.getUsedDiscountMoney(null));

        items.add(analysis);
    }

    private void addPromotionAnalysis(DiscountConfiguration config, ActivityType activityType) {
        DiscountAnalysis analysis = new DiscountAnalysis();
        // Name and rule uid come from the configuration's promotion rule, and the privilege card
        // id from its privilege card, so every type routed here needs both.
        analysis.setActivityName(config.getConfiguration().getPromotionRule().getName());
        analysis.setActivityType(activityType);
        analysis.setRuleUid(config.getConfiguration().getPromotionRule().getUid());

        // A gradient discount counts as a single use; every other promotion type takes the
        // configuration's used count.
        if (activityType == ActivityType.PROMOTION_GRADIENT_DISCOUNT) {
            analysis.setUsedTimes(1);
        } else {
            analysis.setUsedTimes(config.getUsedCount());
        }
        analysis.setDiscountAmount(config.getUsedDiscountMoney(null));
        analysis.setCustomerPrivilegeCardItemId(config.getConfiguration().getPrivilegeCard().getId());

        items.add(analysis);
    }


    private void addPointMoneyAnalysis(DiscountConfiguration config) {
        // Point-to-money entries carry no rule uid, only the used count and money.
        DiscountAnalysis analysis = new DiscountAnalysis();
        analysis.setActivityName("积分抵现");
        analysis.setActivityType(ActivityType.CUSTOMER_POINT_EXCHANGE_MONEY_DISCOUNT);
        analysis.setUsedTimes(config.getUsedCount());
        analysis.setDiscountAmount(config.getUsedDiscountMoney(null));

        items.add(analysis);
    }

    private void addPointProductAnalysis(DiscountConfiguration config) {
        DiscountAnalysis analysis = new DiscountAnalysis();
        analysis.setActivityName("积分兑换");
        analysis.setActivityType(ActivityType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT);
        analysis.setUsedTimes(config.getUsedCount());
        analysis.setDiscountAmount(config.getUsedDiscountMoney(null));

        items.add(analysis);
    }

    private void addPointProductMoneyAnalysis(DiscountConfiguration config) {
        // It has the same name and activity type as plain point exchange, and differs only in
        // carrying the promotion option uid as the rule uid.
        DiscountAnalysis analysis = new DiscountAnalysis();
        analysis.setActivityName("积分兑换");
        analysis.setActivityType(ActivityType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT);
        analysis.setRuleUid(config.getConfiguration().getPromotionOption().getUid());
        analysis.setUsedTimes(config.getUsedCount());
        analysis.setDiscountAmount(config.getUsedDiscountMoney(null));

        items.add(analysis);
    }

}
