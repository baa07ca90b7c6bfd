/*
 * Picks at most one promotion coupon to hand out at checkout and stores it on the discount
 * session. awardCoupon first asks canAwardCoupon, then loads candidate coupons and either shuffles
 * them or sorts them by cost. It takes the first candidate that passes the eligibility test, wraps
 * it with toCoupon and sets it on the session. Apart from that one setCoupon call, the session is
 * only read.
 */
package app.checkout.discount;

import app.checkout.promotion.Coupon2;

import app.util.CodeEncoder;

import cn.garravan.valririo.checkout.vo.Coupon;
import cn.garravan.valririo.checkout.vo.DiscountSwitch;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class CouponAwarder {
    private DiscountSession context;
    /**
     * Encoder built over the digit alphabet; toCoupon uses it to turn the coupon's member level
     * into the reward code.
     */
    private CodeEncoder codec = new CodeEncoder("0123456789");

    public CouponAwarder(DiscountSession session) {
        this.context = session;
    }

    private Coupon toCoupon(Coupon2 coupon) {
        Coupon reward = new Coupon();
        reward.setPromotionCoupon(coupon);
        reward.setCode(codec.encode(coupon.getMemberLevel()));
        return reward;
    }

    /**
     * When the order already carries coupons, the per-user switch decides. With no coupons,
     * awarding is always allowed.
     */
    private boolean canAwardCoupon() {
        if (hasCoupons()) {
            return DiscountSwitch.rewardCouponWhenCouponApplied(context.getDiscountContext().getUserId());
        }
        return true;
    }

    /**
     * Yields 0 when no customer is attached, so callers treat a value of 0 or less as no known
     * customer.
     */
    private long customerUid() {
        return context.getDiscountContext().getCustomer() != null ? context.getDiscountContext().getCustomer().getUid() : 0;
    }

    private boolean hasCoupons() {
        return context.getDiscountContext().getDiscountCredential().getCoupons().size() > 0;
    }

    private void sortCoupons(List<Coupon2> coupons) {
        Collections.sort(coupons, new Comparator<Coupon2>() {
            // Coupons with rank 0 or no cost amount get key 0. Others get minus cost×1000, so cost
            // 12.5 gives -12500 and cost 3 gives -3000, and the 12.5 coupon sorts first. Key-0
            // coupons come after every coupon with a positive cost. Collections.sort is stable, so
            // ties keep their load order.
            private int sortKey(Coupon2 coupon) {
                if (coupon.getRank() == 0)
                    return 0;
                if (coupon.getCostAmount() == null)
                    return 0;
                /*金额越大越靠前*/
                return coupon.getCostAmount().multiply(BigDecimal.valueOf(1000)).intValue() * -1;
            }

            @Override
            public int compare(Coupon2 lhs, Coupon2 rhs) {
                return sortKey(lhs) - sortKey(rhs);
            }
        });
    }

    public void awardCoupon() {
        if (!canAwardCoupon())
            return;
        List<Coupon2> coupons = PromotionCalculator.getInstance().loadPromotionCoupons(context.getDiscountContext(), new ArrayList<Coupon2>());
        if (coupons.size() <= 0)
            return;
        if (context.getDiscountContext().isRewardRandomCoupon()) {
            Collections.shuffle(coupons);
        } else {
            sortCoupons(coupons);
        }
        BigDecimal finalMoney = context.getFinalPayable();
        for (Coupon2 coupon : coupons) {
            // A coupon qualifies when its used count is nonzero, the discount date is not after
            // its expiry, and its scope type is 1. A rank-1 coupon also needs a cost no higher
            // than the final payable, and a limit-count-1 coupon needs a known customer. The break
            // ensures that only the first qualifying coupon is set.
            if (coupon.getUsedCount() != 0 && !context.getDiscountContext().getDiscountDate().after(coupon.getExpireDate())
                    && coupon.getScopeType() == 1
                    && !(coupon.getRank() == 1 && coupon.getCostAmount() != null && coupon.getCostAmount().compareTo(finalMoney) > 0)
                    && !(coupon.getLimitCount() == 1 && customerUid() <= 0)) {
                Coupon successGain = toCoupon(coupon);
                context.setCoupon(successGain);
                break;
            }
        }
    }
}
