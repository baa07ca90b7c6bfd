package app.checkout.sale;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import app.checkout.engine.discount.result.DiscountResult;
import app.checkout.promotion.ProductScope;
import app.checkout.promotion.PromotionGroups;
import cn.garravan.valririo.checkout.discount.DiscountedBasket;
import cn.garravan.valririo.checkout.discount.PointDiscountHolder;
import cn.garravan.valririo.checkout.discount.request.RuleGroupList;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.BasketItemDiscountGroup;
import cn.garravan.valririo.checkout.vo.Coupon;
import cn.garravan.valririo.checkout.vo.DiscountContext;

/**
 * 折扣结果 as the selling screens read it: the discount engine's DiscountedBasket for one sale
 * (see DiscountCalculator), under the names the cart, checkout and hang-order code use.
 */
public class DiscountSession extends DiscountResult {

    private final DiscountedBasket basket;
    private PromotionState promotionState;

    public DiscountSession(DiscountedBasket basket) {
        this.basket = basket;
    }

    public DiscountedBasket getDiscountedBasket() {
        return basket;
    }

    public DiscountContext getDiscountContext() {
        return basket.getDiscountContext();
    }

    /**
     * The same sale priced with the customer's points applied, computed on demand
     * (resolveResult); used to offer paying by points.
     */
    public PointDiscountHolder getDiscountOptimization() {
        return basket.getItemManager();
    }

    public List<BasketItemDiscountGroup> getBasketItemDiscountGroups() {
        return basket.getBasketItemDiscountGroups();
    }

    public List<BasketItemDiscount> getBasketItemDiscounts() {
        return basket.getBasketItemDiscounts();
    }

    /** The coupon the sale awards, or null. */
    public Coupon getCoupon() {
        return basket.getCoupon();
    }

    public List<String> getUsedCouponCodes() {
        return basket.getUsedCouponCodes();
    }

    /** Why each entered coupon was not used: coupon code (or "promotion(code)") to the reason. */
    public Map<String, String> getUnUsedCouponReasons() {
        return basket.getCouponLimitReasons();
    }

    /** What the customer pays: goods, fees and service fee with tax, less rounding. */
    public BigDecimal getFinalPayable() {
        return basket.getTotalAmountAfterDiscountAppliedWithAdditionalPrice();
    }

    /** All tax of the sale: on the goods and on the service fee. */
    public BigDecimal getMoneyWithTax() {
        return basket.getTaxFee();
    }

    public BigDecimal getTaxFee() {
        return basket.getTaxFee();
    }

    public BigDecimal getServiceFee() {
        return basket.getServiceFee();
    }

    /** The tax on the service fee. */
    public BigDecimal getServiceFeeTax() {
        return basket.getServiceFeeTax();
    }

    /** The amount rounding takes off the payable. */
    public BigDecimal getRoundingAdjustment() {
        return basket.getRounding();
    }

    /** The points the customer earns with this sale. */
    @Override
    public BigDecimal getBasketAmount() {
        return basket.getCustomerRewardPoint();
    }

    public BigDecimal getCustomerRewardPoint() {
        return basket.getCustomerRewardPoint();
    }

    public BigDecimal getRounding() {
        return basket.getRounding();
    }

    public BigDecimal getAppliedCustomerPoint() {
        return basket.getAppliedCustomerPoint();
    }

    /**
     * The customer's side of the sale: what paying with points would give (see CustomerInfo).
     */
    public CustomerInfo getCustomerInfo() {
        return new CustomerInfo(basket.getItemManager());
    }

    /** Points the customer pays with. */
    public BigDecimal getCustomerPoints() {
        return basket.getAppliedCustomerPoint();
    }

    /** The money those points pay. */
    public BigDecimal getCustomerPointMoney() {
        return basket.getAppliedMoneyFromCustomerPoint();
    }

    /**
     * The scene marketing (time-limited) rules the basket's goods fall under; made once.
     */
    public PromotionState getPromotionState() {
        if (promotionState == null) {
            promotionState = new PromotionState(basket);
        }
        return promotionState;
    }

    /**
     * The scene marketing rules matched by the sale's goods, as promotion groups: each group
     * holds the goods of one rule, and the rule's scope carries the rule uid (scopeId) and the
     * rule's shop (mode).
     */
    public static class PromotionState {
        private final DiscountedBasket basket;
        private PromotionGroups promotionGroups;

        PromotionState(DiscountedBasket basket) {
            this.basket = basket;
        }

        public PromotionGroups getPromotionGroups() {
            if (promotionGroups == null) {
                PromotionGroups groups = new PromotionGroups();
                RuleGroupList ruleGroups = basket.getItemManager().requestPointResult();
                for (RuleGroupList.RuleGroupItem ruleGroup : ruleGroups.getItems()) {
                    ProductScope scope = new ProductScope();
                    scope.setScopeId(ruleGroup.getRule().getUid());
                    scope.setMode(ruleGroup.getRule().getUserId());
                    PromotionGroups.BasketGroup group = new PromotionGroups.BasketGroup();
                    group.setItems(ruleGroup.getBasketItems());
                    group.setRule(scope);
                    groups.getGroups().add(group);
                }
                promotionGroups = groups;
            }
            return promotionGroups;
        }
    }

    /**
     * The customer's points on this sale.
     */
    public static class CustomerInfo {
        private final PointDiscountHolder holder;

        CustomerInfo(PointDiscountHolder holder) {
            this.holder = holder;
        }

        /**
         * The sale priced with the customer's points applied (the sale itself when points are
         * already applied or the customer has none); null when it cannot be priced.
         */
        public DiscountSession getPointInfo() {
            DiscountedBasket result = holder.resolveResult();
            return result == null ? null : new DiscountSession(result);
        }
    }
}
