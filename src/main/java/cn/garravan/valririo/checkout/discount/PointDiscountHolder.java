/*
 * Wraps one discount result and offers two views of it. The first is the result with the
 * customer's points applied, computed once on demand by recalculating through the engine. The
 * second is the marketing rule groups that match the basket, the coupon codes that result used and
 * the context's payment methods.
 */
package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.discount.request.DiscountContext2;
import cn.garravan.valririo.checkout.discount.request.RuleGroupList;
import cn.garravan.valririo.checkout.vo.DiscountContext;

import java.math.BigDecimal;

public class PointDiscountHolder {

    /**
     * Null until resolveResult first runs; after that it is returned without recalculating, so
     * later changes to the context are not seen.
     */
    private DiscountedBasket cachedResult;
    private DiscountedBasket discountResult;

    public PointDiscountHolder(DiscountedBasket discountedBasket) {
        this.discountResult = discountedBasket;
    }

    /**
     * 得到这个折扣的使用积分或者不使用积分的结果
     */
    public DiscountedBasket resolveResult() {
        if (cachedResult == null) {
            DiscountContext discountContext = discountResult.getDiscountContext();
            if (discountContext.getApplyCustomerPoint()) {
                cachedResult = discountResult;
            } else {
                if (discountContext.getCustomer() == null || discountContext.getCustomer().getPoint() == null
                        || discountContext.getCustomer().getPoint().compareTo(BigDecimal.ZERO) <= 0) {
                    // 会员没有积分，那么不需要继续计算
                    cachedResult = discountResult;
                } else {
                    // 临时启用积分重新计算，结束后恢复
                    discountContext.setApplyCustomerPoint(true);
                    // The finally block resets the flag, so the shared context is left with points
                    // off even if calculate throws.
                    try {
                        cachedResult = DiscountEngine.getInstance().calculate(discountContext);
                    } finally {
                        discountContext.setApplyCustomerPoint(false);
                    }
                }
            }
        }

        return cachedResult;
    }

    /**
     * 按当前购物篮和已用券码筛选优惠规则
     */
    public RuleGroupList requestPointResult() {
        DiscountContext discountContext = discountResult.getDiscountContext();
        // Only user, date, basket items, used coupon codes and payment methods are copied into the
        // request. Each call builds a new request and filters again.
        DiscountContext2 discountContext2 = new DiscountContext2();
        discountContext2.setUserId(discountContext.getUserId());
        discountContext2.setDiscountDate(discountContext.getDiscountDate());
        discountContext2.setBasketItems(discountContext.getBasket().getBasketItems());
        discountContext2.setCouponCodes(discountResult.getUsedCouponCodes());
        discountContext2.setPaymethods(discountContext.getPaymethods());
        return PromotionFilter.getInstance().filter(discountContext2);
    }

    /**
     * Same as requestPointResult: the scene marketing rules the basket's goods fall under.
     */
    public RuleGroupList getRuleGroupList() {
        return requestPointResult();
    }
}
