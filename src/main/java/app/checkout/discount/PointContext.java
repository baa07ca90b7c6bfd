/*
 * Provides a session recalculated with customer points applied, computed at most once per
 * instance, and matches the basket against point rules. resolveSession reuses the given session
 * when points are already applied or the customer has no positive point balance. Otherwise it
 * reruns PromotionCalculator with the apply flag switched on.
 */
package app.checkout.discount;

import app.checkout.promotion.Basket2;
import app.checkout.promotion.PromotionGroups;

import cn.garravan.valririo.checkout.vo.DiscountContext;

import java.math.BigDecimal;

public class PointContext {
    private DiscountSession session;

    private DiscountSession cachedSession;

    public PointContext(DiscountSession session) {
        this.session = session;
    }

    public DiscountSession resolveSession()
    {
        if(this.cachedSession == null)
        {
            DiscountContext context = session.getDiscountContext();
            if (context.getApplyCustomerPoint()) {
                this.cachedSession = this.session;
            }
            else {
                if (context.getCustomer() == null || context.getCustomer().getPoint() == null || context.getCustomer().getPoint().compareTo(BigDecimal.ZERO) <= 0) {
                    this.cachedSession = this.session;
                }
                else {
                    // recalculate once with customer points applied
                    context.setApplyCustomerPoint(true);

                    // The finally block sets the shared context's flag back to false even if
                    // calculate throws; in that case cachedSession stays null and the next call
                    // tries again.
                    try {
                        this.cachedSession = PromotionCalculator.getInstance().calculate(context);
                    }
                    finally {
                        context.setApplyCustomerPoint(false);
                    }
                }
            }
        }
        return this.cachedSession;
    }



    /**
     * Builds a Basket2 from the context's user id, discount date and basket items plus the
     * session's used coupon codes, and returns what RuleItemMatcher finds for it.
     */
    public PromotionGroups queryPoints()
    {
        DiscountContext context = session.getDiscountContext();
        Basket2 basket = new Basket2();
        basket.setVersion(context.getUserId());
        basket.setCreatedAt(context.getDiscountDate());
        basket.setItems(context.getBasket().getBasketItems());
        basket.setTags(session.getUsedCouponCodes());

        return RuleItemMatcher.getInstance().match(basket);
    }

}
