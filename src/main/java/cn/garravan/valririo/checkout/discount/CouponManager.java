package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.db.QueryHolder;
import cn.garravan.valririo.checkout.discount.request.PromotionCoupon;
import cn.garravan.valririo.checkout.vo.Coupon;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountSwitch;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 送券: picks at most one promotion coupon to hand the customer after this sale and puts it on the
 * basket (DiscountedBasket.getCoupon).
 *
 * A coupon qualifies when it is enabled (enable 1) and printable, has not ended by the sale date,
 * needs no more than the paid amount (printingRequireAmount 1 with requiredAmount) and, when it
 * requires a customer (printingRequireCustomer 1), the sale has one. The dearest qualifying coupon
 * wins, or a random one when the context asks for random coupons. With coupons already used on the
 * sale, a coupon is given only when the shop's switch allows it. The code is codeLength random
 * digits (8 when not set).
 */
public class CouponManager {

    private final DiscountedBasket basket;
    private final SecureRandom random = new SecureRandom();
    private boolean built;

    public CouponManager(DiscountedBasket basket) {
        this.basket = basket;
    }

    /**
     * Runs once per basket; later calls keep the first choice.
     */
    public void buildCoupon() {
        if (built) {
            return;
        }
        built = true;
        DiscountContext context = basket.getDiscountContext();
        if (context == null || !canAwardCoupon(context)) {
            return;
        }
        Date date = context.getDiscountDate();
        List<PromotionCoupon> coupons = new ArrayList<>(QueryHolder.getQuery().getPromotionCoupons(context.getUserId(), date, null));
        if (coupons.isEmpty()) {
            return;
        }
        if (context.isRewardRandomCoupon()) {
            Collections.shuffle(coupons, random);
        } else {
            Collections.sort(coupons, new Comparator<PromotionCoupon>() {
                @Override
                public int compare(PromotionCoupon o1, PromotionCoupon o2) {
                    return amountOf(o2).compareTo(amountOf(o1));
                }
            });
        }
        BigDecimal paid = basket.getTotalAmountAfterDiscountAppliedWithAdditionalPrice();
        boolean hasCustomer = context.getCustomer() != null && context.getCustomer().getUid() > 0;
        for (PromotionCoupon coupon : coupons) {
            if (coupon.getEnable() != 1 || coupon.getPrintable() == 0) {
                continue;
            }
            Date end = coupon.getEndDate() != null ? coupon.getEndDate() : coupon.getAvaliableEndTime();
            if (end != null && date != null && date.after(end)) {
                continue;
            }
            if (coupon.getPrintingRequireAmount() == 1 && coupon.getRequiredAmount() != null
                    && coupon.getRequiredAmount().compareTo(paid) > 0) {
                continue;
            }
            if (coupon.getPrintingRequireCustomer() == 1 && !hasCustomer) {
                continue;
            }
            Coupon reward = new Coupon();
            reward.setPromotionCoupon(coupon);
            reward.setPromotionCouponUid(coupon.getUid());
            reward.setCode(newCode(coupon.getCodeLength()));
            reward.setExpiredDate(coupon.getAvaliableEndTime());
            basket.setCoupon(reward);
            return;
        }
    }

    private boolean canAwardCoupon(DiscountContext context) {
        if (!context.getDiscountCredential().getCoupons().isEmpty()) {
            return DiscountSwitch.rewardCouponWhenCouponApplied(context.getUserId());
        }
        return true;
    }

    private static BigDecimal amountOf(PromotionCoupon coupon) {
        return coupon.getRequiredAmount() == null ? BigDecimal.ZERO : coupon.getRequiredAmount();
    }

    private String newCode(int length) {
        int size = length > 0 ? length : 8;
        StringBuilder sb = new StringBuilder(size);
        for (int i = 0; i < size; i++) {
            sb.append((char) ('0' + random.nextInt(10)));
        }
        return sb.toString();
    }
}
